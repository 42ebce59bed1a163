/*
 * Fills the shared month and day report rows with business totals. Each month row shows its label,
 * order count and amount, and each expanded day row shows the same for one day, read through
 * getGroup and getChild of the base class.
 */
package com.u6u.merchant.bargain.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.u6u.merchant.bargain.R;
import com.u6u.merchant.bargain.domain.DayReportInfo;
import com.u6u.merchant.bargain.domain.MonthReportInfo;

import java.util.List;

/**
 * 营业报表的适配器：每月一组，组内为该月每天的统计（打开该月时才加载）
 */
public class ReportAdapter extends MonthDayReportAdapter<MonthReportInfo, DayReportInfo> {

	public ReportAdapter(Context context, List<MonthReportInfo> group, List<List<DayReportInfo>> child) {
		super(context, group, child);
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are recycled only by reusing convertView; every text is rewritten on each bind.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_report, null);
		}
		MonthReportInfo info = getGroup(groupPosition);
		((TextView) convertView.findViewById(R.id.month)).setText(info.monthStr);
		((TextView) convertView.findViewById(R.id.num)).setText(info.billNums + "单");
		((TextView) convertView.findViewById(R.id.money)).setText("¥" + info.totalMoney);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_day_report, null);
		}
		// getChildrenCount returns zero for a month whose days are not loaded, so this is only
		// reached for loaded days.
		DayReportInfo info = getChild(groupPosition, childPosition);
		((TextView) convertView.findViewById(R.id.day)).setText(info.dayStr);
		((TextView) convertView.findViewById(R.id.num)).setText(info.billNums + "单");
		((TextView) convertView.findViewById(R.id.money)).setText("¥" + info.totalMoney);
		return convertView;
	}
}
