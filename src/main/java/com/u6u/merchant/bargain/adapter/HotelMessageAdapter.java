/*
 * List adapter for the hotel's published activities, showing title, content and a short month-day
 * date. createTime is parsed with the server pattern and reformatted as MM月dd日. A missing or
 * unparsable time leaves the date blank.
 */
package com.u6u.merchant.bargain.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.u6u.merchant.bargain.R;
import com.u6u.merchant.bargain.domain.MessageInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 酒店发布过的活动列表：标题、发布日期和内容
 */
@SuppressLint("SimpleDateFormat")
public class HotelMessageAdapter extends BaseAdapter {

	/** 服务器的createTime格式 */
	private static final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Produces a two-digit month and day, e.g. month 3, day 8 becomes 03月08日; both formatters are
	 * static and shared by all instances.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");

	private LayoutInflater inflater = null;
	private List<MessageInfo> list = null;

	public HotelMessageAdapter(Context context, List<MessageInfo> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	public void setList(List<MessageInfo> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public MessageInfo getItem(int position) {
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
			convertView = inflater.inflate(R.layout.item_hotel_message, parent, false);
			holder = new ViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.title);
			holder.createTimeView = (TextView) convertView.findViewById(R.id.create_time);
			holder.contentView = (TextView) convertView.findViewById(R.id.content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MessageInfo info = getItem(position);
		holder.titleView.setText(info.title);
		// 解析失败时不显示日期
		String date = "";
		try {
			if (info.createTime != null) {
				// parse reads only the leading part that matches, so text after the seconds is
				// ignored; a string that does not match throws ParseException.
				date = sdf.format(format.parse(info.createTime));
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Always set, so a recycled row never keeps the previous item's date.
		holder.createTimeView.setText(date);
		holder.contentView.setText(info.content);
		return convertView;
	}

	static final class ViewHolder {
		TextView titleView;
		TextView createTimeView;
		TextView contentView;
	}
}
