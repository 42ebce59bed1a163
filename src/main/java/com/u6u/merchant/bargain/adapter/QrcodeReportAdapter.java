/*
 * Fills the shared month and day report rows with promotion counts. Both getGroupView and
 * getChildView set their date label and then pass the order and sign-up counts to bind, so both
 * row layouts must contain the money, register_nums and num views.
 */
package com.u6u.merchant.bargain.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.u6u.merchant.bargain.R;
import com.u6u.merchant.bargain.domain.QrcodeDayReportInfo;
import com.u6u.merchant.bargain.domain.QrcodeMonthReportInfo;

import java.util.List;

/**
 * 酒店推广（二维码）统计的适配器：每月一组，组内为该月每天的订单量和注册人数
 */
public class QrcodeReportAdapter extends MonthDayReportAdapter<QrcodeMonthReportInfo, QrcodeDayReportInfo> {

	public QrcodeReportAdapter(Context context, List<QrcodeMonthReportInfo> group,
			List<List<QrcodeDayReportInfo>> child) {
		super(context, group, child);
	}

	/**
	 * 显示订单量、注册人数（不显示金额）
	 */
	private View bind(View view, String billNums, String regNums) {
		// Visibility is set on every bind, so a recycled row looks the same whatever layout
		// defaults it started with.
		view.findViewById(R.id.money).setVisibility(View.GONE);
		TextView regView = (TextView) view.findViewById(R.id.register_nums);
		regView.setVisibility(View.VISIBLE);
		// Example: regNums "3" and billNums "12" show 注册3人 and 12单.
		regView.setText("注册" + regNums + "人");
		((TextView) view.findViewById(R.id.num)).setText(billNums + "单");
		return view;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without a parent, so the layout's root parameters are ignored.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_report, null);
		}
		QrcodeMonthReportInfo info = getGroup(groupPosition);
		((TextView) convertView.findViewById(R.id.month)).setText(info.month);
		return bind(convertView, info.billNums, info.regNums);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_day_report, null);
		}
		QrcodeDayReportInfo info = getChild(groupPosition, childPosition);
		((TextView) convertView.findViewById(R.id.day)).setText(info.day);
		return bind(convertView, info.billNums, info.regNums);
	}
}
