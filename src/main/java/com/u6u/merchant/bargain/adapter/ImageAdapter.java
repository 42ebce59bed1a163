/*
 * Fills a grid with square thumbnails loaded from SERVER_HOSTS plus each relative path. In delete
 * mode each cell shows a check mark whose state is read from and written to the owning
 * HotelImageActivity, keyed by the relative path. The activity owns the selection, so every rebind
 * redraws it correctly. setList and setInDeleteMode only swap state; the view changes on the next
 * getView, after the caller asks the grid to redraw.
 */
package com.u6u.merchant.bargain.adapter;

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
import com.u6u.merchant.bargain.activity.HotelImageActivity;

/**
 * 酒店相册的图片列表。删除模式下每张图片上显示选中标记，点击标记把图片加入或移出页面的删除列表。
 */
public class ImageAdapter extends BaseAdapter {

	/**
	 * Typed as HotelImageActivity rather than a plain Context because the selection list lives
	 * there.
	 */
	private HotelImageActivity context = null;
	private LayoutInflater inflater = null;
	/** 图片的相对地址，显示时加上SERVER_HOSTS */
	private String[] list = null;
	private GridView gridView = null;
	private boolean isInDeleteMode = false;

	public ImageAdapter(HotelImageActivity context, String[] list, GridView gridView, boolean isInDeleteMode) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.gridView = gridView;
		this.isInDeleteMode = isInDeleteMode;
	}

	/**
	 * Does not notify the grid; the caller must call notifyDataSetChanged for the new paths to
	 * show.
	 */
	public void setList(String[] list) {
		this.list = list;
	}

	public void setInDeleteMode(boolean isInDeleteMode) {
		this.isInDeleteMode = isInDeleteMode;
	}

	@Override
	public int getCount() {
		return list != null ? list.length : 0;
	}

	@Override
	public String getItem(int position) {
		return list[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_hotel_image, parent, false);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.image);
			holder.selectView = (ImageView) convertView.findViewById(R.id.select);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 图片宽高一致：高度取列宽（未布局时列宽为0，保持布局里的高度）
		if (gridView.getColumnWidth() > 0) {
			convertView.getLayoutParams().height = gridView.getColumnWidth();
		}

		final String url = getItem(position);
		ImageLoader.getInstance().displayImage(BargainApplication.SERVER_HOSTS + url, holder.imageView);

		if (isInDeleteMode) {
			holder.selectView.setVisibility(View.VISIBLE);
			// The mark is set from the activity's list on every bind, so a recycled cell never
			// keeps another image's check state.
			holder.selectView.setImageResource(context.isInSelectList(url) ? R.drawable.icon_checked : R.drawable.icon_not_check);
			// 选中标记盖住整张图片，删除模式下点击图片只切换选中状态
			holder.selectView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (context.isInSelectList(url)) {
						context.removeFromSelectList(url);
						holder.selectView.setImageResource(R.drawable.icon_not_check);
					} else {
						context.addToSelectList(url);
						holder.selectView.setImageResource(R.drawable.icon_checked);
					}
				}
			});
		} else {
			holder.selectView.setVisibility(View.GONE);
			// Clearing the listener keeps a recycled cell from toggling selection once delete mode
			// is off.
			holder.selectView.setOnClickListener(null);
		}
		return convertView;
	}

	static final class ViewHolder {
		ImageView imageView;
		ImageView selectView;
	}
}
