package com.u6u.merchant.bargain.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.u6u.merchant.bargain.R;
import com.u6u.merchant.bargain.domain.DayReportInfo;
import com.u6u.merchant.bargain.domain.MonthReportInfo;

import java.util.List;

/**
 * 营业报表的适配器：每月一组，组内为该月每天的统计（打开该月时才加载）
 */
public class ReportAdapter extends BaseExpandableListAdapter {

	private Context context = null;
	private List<MonthReportInfo> group = null;
	/**
	 * 与group同下标：第i项为第i个月的每天统计
	 */
	private List<List<DayReportInfo>> child = null;

	public ReportAdapter(Context context, List<MonthReportInfo> group, List<List<DayReportInfo>> child) {
		this.context = context;
		this.group = group;
		this.child = child;
	}

	@Override
	public int getGroupCount() {
		return (group != null ? group.size() : 0);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<DayReportInfo> days = child.get(groupPosition);
		return (days != null ? days.size() : 0);
	}

	@Override
	public MonthReportInfo getGroup(int groupPosition) {
		return group.get(groupPosition);
	}

	@Override
	public DayReportInfo getChild(int groupPosition, int childPosition) {
		return child.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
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
		DayReportInfo info = getChild(groupPosition, childPosition);
		((TextView) convertView.findViewById(R.id.day)).setText(info.dayStr);
		((TextView) convertView.findViewById(R.id.num)).setText(info.billNums + "单");
		((TextView) convertView.findViewById(R.id.money)).setText("¥" + info.totalMoney);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
}
