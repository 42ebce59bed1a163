/*
 * List adapter for hotel search results, showing each hotel name with a bind button. The button
 * hands the row's BindHotelInfo back to the owning BindHotelActivity, which does the binding. The
 * adapter keeps the activity both for that call and for inflating rows.
 */
package com.u6u.merchant.bargain.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.u6u.merchant.bargain.R;
import com.u6u.merchant.bargain.activity.BindHotelActivity;
import com.u6u.merchant.bargain.domain.BindHotelInfo;

import java.util.List;

/**
 * 绑定酒店搜索结果：每行一个酒店名和绑定按钮，点击绑定交给BindHotelActivity.bindHotel
 */
public class BindHotelAdapter extends BaseAdapter {

	private BindHotelActivity activity = null;
	private List<BindHotelInfo> list = null;

	public BindHotelAdapter(BindHotelActivity activity, List<BindHotelInfo> list) {
		this.activity = activity;
		this.list = list;
	}

	/**
	 * 更新列表数据
	 * 
	 * @param list
	 */
	public void setList(List<BindHotelInfo> list) {
		// Swaps the reference only; call notifyDataSetChanged afterwards to redraw.
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list shows no rows.
		return (list != null ? list.size() : 0);
	}

	@Override
	public BindHotelInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_bind_hotel, parent, false);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.hotel_name);
			viewHolder.bindButton = (Button) convertView.findViewById(R.id.bind_btn);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final BindHotelInfo info = getItem(position);
		viewHolder.nameView.setText(info.hotelName);
		// A new listener is set on every bind, so a recycled button always binds the hotel of its
		// current row.
		viewHolder.bindButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.bindHotel(info);
			}
		});
		return convertView;
	}

	final static class ViewHolder {
		TextView nameView;
		Button bindButton;
	}

}
