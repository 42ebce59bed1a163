/*
 * Expandable list adapter for monthly bid statistics. Each group row is a month and its children
 * are that month's days, each showing sent, unsent and total counts. Data storage, getGroup and
 * getChild come from MonthDayReportAdapter; this class only builds the row views and makes day
 * rows clickable.
 */
package com.u6u.merchant.bargain.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.u6u.merchant.bargain.R;
import com.u6u.merchant.bargain.domain.UserPriceDayReportInfo;
import com.u6u.merchant.bargain.domain.UserPriceMonthReportInfo;

import java.util.List;

/**
 * 出价统计的适配器：每月一组，组内为该月每天的出价统计，点击某天查看当天的出价列表
 */
public class BidReportAdapter extends MonthDayReportAdapter<UserPriceMonthReportInfo, UserPriceDayReportInfo> {

	public BidReportAdapter(Context context, List<UserPriceMonthReportInfo> group,
			List<List<UserPriceDayReportInfo>> child) {
		super(context, group, child);
	}

	/**
	 * 每月的每天统计列表
	 */
	public List<List<UserPriceDayReportInfo>> getChild() {
		// Returns the base class's child list itself, not a copy.
		return child;
	}

	/**
	 * 已发送、未发送、总数
	 */
	private String countText(String sendNum, String noSendNum, String totalNum) {
		// For example, 5, 2 and 7 give 已发送5  未发送2  共7; values are used as given, so a null prints
		// as null.
		return "已发送" + sendNum + "  未发送" + noSendNum + "  共" + totalNum;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The money field of the report layout is hidden once at inflation; recycled group
			// views keep it hidden.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_report, null);
			convertView.findViewById(R.id.money).setVisibility(View.GONE);
		}
		UserPriceMonthReportInfo info = getGroup(groupPosition);
		((TextView) convertView.findViewById(R.id.month)).setText(info.year + "年" + info.month + "月");
		((TextView) convertView.findViewById(R.id.num)).setText(countText(info.sendNum, info.noSendNum, info.totalNum));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			// There is no view holder, so views are looked up by id on every bind.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_bid_day_report, null);
		}
		UserPriceDayReportInfo info = getChild(groupPosition, childPosition);
		((TextView) convertView.findViewById(R.id.day)).setText(info.month + "月" + info.day + "日");
		((TextView) convertView.findViewById(R.id.num)).setText(countText(info.sendNum, info.noSendNum, info.totalNum));
		return convertView;
	}

	/**
	 * Without true here, the expandable list does not deliver child clicks.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// 点击某天进入当天的出价列表
		return true;
	}
}
