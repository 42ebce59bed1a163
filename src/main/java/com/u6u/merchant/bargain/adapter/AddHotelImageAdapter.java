/*
 * Grid adapter for a hotel picture list. An ICON-typed item acts as the add button; other items
 * are LOCAL files or REMOTE server paths. Cells stay square by copying the grid's column width
 * into their height once the grid has been laid out. The adapter holds the page's list by
 * reference, so any change the page makes needs notifyDataSetChanged to appear.
 */
package com.u6u.merchant.bargain.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.u6u.merchant.bargain.BargainApplication;
import com.u6u.merchant.bargain.R;
import com.u6u.merchant.bargain.domain.PictureItem;
import com.u6u.merchant.bargain.domain.PictureType;

import java.util.List;

/**
 * 待上传（或已上传）图片的列表。ICON类型的一项是"+"按钮，只显示添加图标、没有删除按钮；
 * 其余图片设置了删除监听时显示删除按钮。本地图片按文件加载，远程图片加上SERVER_HOSTS加载。
 */
public class AddHotelImageAdapter extends BaseAdapter {

	/**
	 * 点击图片的删除按钮时回调，由页面把该项移出列表
	 */
	public interface DeleteSelectPictureListener {
		/**
		 * Receives the same PictureItem instance that the list holds, so the page can remove it by
		 * identity.
		 */
		void onDelete(PictureItem pictureItem);
	}

	private LayoutInflater inflater = null;
	private List<PictureItem> list = null;
	private GridView gridView = null;
	private DeleteSelectPictureListener listener = null;

	public AddHotelImageAdapter(Context context, List<PictureItem> list, GridView gridView) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		// The grid is kept only so its column width can be read while binding.
		this.gridView = gridView;
	}

	public void setList(List<PictureItem> list) {
		// Replaces the reference only; callers still need to call notifyDataSetChanged.
		this.list = list;
	}

	/**
	 * 没有监听（只查看图片）时不显示删除按钮
	 */
	public void setListener(DeleteSelectPictureListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// A null list shows an empty grid.
		return list != null ? list.size() : 0;
	}

	@Override
	public PictureItem getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_add_hotel_image, parent, false);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.image);
			holder.deleteView = (ImageView) convertView.findViewById(R.id.delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 图片宽高一致：高度取列宽（未布局时列宽为0，保持布局里的高度）
		if (gridView.getColumnWidth() > 0) {
			// Changes the recycled view's existing params, e.g. a 240 px column gives a 240 px
			// tall cell.
			convertView.getLayoutParams().height = gridView.getColumnWidth();
		}

		final PictureItem item = getItem(position);
		if (item.getImageType() == PictureType.ICON.getIndex()) {
			// "+"按钮
			ImageLoader.getInstance().cancelDisplayTask(holder.imageView);
			holder.imageView.setImageResource(R.drawable.icon_add_image);
			holder.deleteView.setVisibility(View.GONE);
			// The listener is cleared so the old delete handler of a recycled cell cannot fire.
			holder.deleteView.setOnClickListener(null);
			return convertView;
		}

		// Types other than LOCAL and REMOTE use the stored path unchanged.
		String uri = item.getImagePath();
		if (item.getImageType() == PictureType.LOCAL.getIndex()) {
			uri = "file://" + uri;
		} else if (item.getImageType() == PictureType.REMOTE.getIndex()) {
			// Plain concatenation: no separator is added between SERVER_HOSTS and the stored path.
			uri = BargainApplication.SERVER_HOSTS + uri;
		}
		ImageLoader.getInstance().displayImage(uri, holder.imageView);

		if (listener != null) {
			holder.deleteView.setVisibility(View.VISIBLE);
			holder.deleteView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// item is final, so each cell's listener reports the item bound at that time.
					listener.onDelete(item);
				}
			});
		} else {
			holder.deleteView.setVisibility(View.GONE);
			holder.deleteView.setOnClickListener(null);
		}
		return convertView;
	}

	static final class ViewHolder {
		ImageView imageView;
		ImageView deleteView;
	}
}
