/*
 * List adapter for customer reviews. It binds each CommentItemInfo's user, date, room type name,
 * text and average score into a recycled row. The score arrives as a string and is parsed on every
 * bind.
 */
package com.u6u.merchant.bargain.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.u6u.merchant.bargain.R;
import com.u6u.merchant.bargain.domain.CommentItemInfo;

import java.util.List;

/**
 * 客户点评列表：用户、日期、房型、平均分和点评内容
 */
public class CommentAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	/** 与页面共用同一个列表，页面追加数据后调用notifyDataSetChanged */
	private List<CommentItemInfo> list = null;

	public CommentAdapter(Context context, List<CommentItemInfo> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public CommentItemInfo getItem(int position) {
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
			// Inflated against parent without attaching, so the row keeps its layout params.
			convertView = inflater.inflate(R.layout.item_comment, parent, false);
			holder = new ViewHolder();
			holder.userNameView = (TextView) convertView.findViewById(R.id.user_name);
			holder.createTimeView = (TextView) convertView.findViewById(R.id.create_time);
			holder.scoreBar = (RatingBar) convertView.findViewById(R.id.score_bar);
			holder.hourseNameView = (TextView) convertView.findViewById(R.id.hourse_name);
			holder.contentView = (TextView) convertView.findViewById(R.id.content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CommentItemInfo info = getItem(position);
		holder.userNameView.setText(info.userName);
		holder.createTimeView.setText(info.createTime);
		// 分数为空或不是数字时显示0分
		float score = 0;
		try {
			// "4.5" shows four and a half stars, subject to the bar's step size; null or "abc"
			// throws, is logged and leaves the score at 0.
			score = Float.parseFloat(info.averageScore);
		} catch (Exception e) {
			e.printStackTrace();
		}
		holder.scoreBar.setRating(score);
		holder.hourseNameView.setText(info.houseName);
		holder.contentView.setText(info.content);
		return convertView;
	}

	/**
	 * One field per view in item_comment, filled once when the row is inflated.
	 */
	static final class ViewHolder {
		TextView userNameView;
		TextView createTimeView;
		RatingBar scoreBar;
		TextView hourseNameView;
		TextView contentView;
	}
}
