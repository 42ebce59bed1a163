/*
 * List adapter for room types on either the on-shelf or the off-shelf tab, chosen by type at
 * construction. Each row shows the name, prices, today's stock and a thumbnail, and wires four
 * actions. Those actions are: toggling shelf status through the live HourseActivity instance,
 * opening the stock editor, opening the room editor with the whole HourseInfo, and opening the
 * reference price scheme from the price. All listeners are rebuilt on every bind, so recycled rows
 * act on their current room.
 */
package com.u6u.merchant.bargain.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.u6u.merchant.bargain.BargainApplication;
import com.u6u.merchant.bargain.R;
import com.u6u.merchant.bargain.activity.EditHourseActivity;
import com.u6u.merchant.bargain.activity.HourseActivity;
import com.u6u.merchant.bargain.activity.ReferencePriceSchemeActivity;
import com.u6u.merchant.bargain.activity.SetRepertoryActivity;
import com.u6u.merchant.bargain.domain.HourseInfo;

import java.util.List;

/**
 * 房型列表适配器（已上架 / 已下架）
 */
@SuppressLint("InflateParams")
public class HourseAdapter extends BaseAdapter {

	private Activity context = null;
	private List<HourseInfo> list = null;
	/** 1:已上架房型	0:已下架房型 (与 ShelfHourseFragment 的 type 相同) */
	private int type = 1;

	public HourseAdapter(Activity context, List<HourseInfo> list, int type) {
		this.context = context;
		this.list = list;
		this.type = type;
	}

	public void setList(List<HourseInfo> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public HourseInfo getItem(int position) {
		// Returns null for a null list; getView reads the list directly instead.
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// With a null parent, the root layout params in item_hourse are not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_hourse, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final HourseInfo hourse = list.get(position);
		holder.nameView.setText(hourse.name);
		// Prices are concatenated as given, e.g. 199 and 179 give 网络价￥199  会员价￥179.
		holder.priceView.setText("网络价￥" + hourse.price + "  会员价￥" + hourse.vipPrice);
		// A null depotNum shows as 今日库存：0间.
		holder.repertoryView.setText("今日库存：" + (hourse.depotNum != null ? hourse.depotNum : "0") + "间");

		// 第一张图作为小图；没有图片时清掉复用行上的旧图
		if (hourse.imgs != null && hourse.imgs.length > 0) {
			// Only imgs[0] is used, appended straight to SERVER_HOSTS.
			ImageLoader.getInstance().displayImage(BargainApplication.SERVER_HOSTS + hourse.imgs[0], holder.thumbView);
		} else {
			// Cancelling first stops a slower load for the row's previous room from filling the
			// cleared view.
			ImageLoader.getInstance().cancelDisplayTask(holder.thumbView);
			holder.thumbView.setImageDrawable(null);
		}

		// 已上架的房型可下架（发送 "0"），已下架的可上架（发送 "1"）
		holder.shelfButton.setText(type == 1 ? "下架" : "上架");
		holder.shelfButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing happens unless HourseActivity.instance is set.
				if (HourseActivity.instance != null) {
					// Sends the target status: "0" from the on-shelf tab (type 1) and "1" from the
					// off-shelf tab.
					HourseActivity.instance.shelfHourse(hourse.houseId, type == 1 ? "0" : "1");
				}
			}
		});
		holder.repertoryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the room id is passed, under houseId.
				context.startActivity(new Intent(context, SetRepertoryActivity.class).putExtra("houseId", hourse.houseId));
			}
		});
		holder.editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The whole HourseInfo goes into the intent, which requires it to be Serializable
				// or Parcelable.
				context.startActivity(new Intent(context, EditHourseActivity.class).putExtra("hourseInfo", hourse));
			}
		});
		// 点击价格查看当前参考价方案
		holder.priceView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, ReferencePriceSchemeActivity.class).putExtra("houseId", hourse.houseId));
			}
		});
		return convertView;
	}

	final static class ViewHolder {
		ImageView thumbView = null;
		TextView nameView = null;
		TextView priceView = null;
		TextView repertoryView = null;
		Button shelfButton = null;
		Button repertoryButton = null;
		Button editButton = null;

		/**
		 * Looks up all seven views once for each inflated row.
		 */
		public ViewHolder(View view) {
			thumbView = (ImageView) view.findViewById(R.id.thumb);
			nameView = (TextView) view.findViewById(R.id.hourse_name);
			priceView = (TextView) view.findViewById(R.id.price);
			repertoryView = (TextView) view.findViewById(R.id.current_repertory);
			shelfButton = (Button) view.findViewById(R.id.shelf_btn);
			repertoryButton = (Button) view.findViewById(R.id.repertory_btn);
			editButton = (Button) view.findViewById(R.id.edit_btn);
		}
	}
}
