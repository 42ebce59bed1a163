/*
 * Holds the month list and a parallel list of per-day lists for an expandable report, leaving only
 * the row views to subclasses.
 */
package com.u6u.merchant.bargain.adapter;

import android.content.Context;
import android.widget.BaseExpandableListAdapter;

import java.util.List;

/**
 * 按月分组的报表适配器：每月一组，组内为该月每天的统计（打开该月时才加载）。
 * 营业、出价和推广报表只在各自的行视图上不同。
 */
public abstract class MonthDayReportAdapter<G, C> extends BaseExpandableListAdapter {

	protected Context context = null;
	protected List<G> group = null;
	/**
	 * 与group同下标：第i项为第i个月的每天统计
	 */
	protected List<List<C>> child = null;

	public MonthDayReportAdapter(Context context, List<G> group, List<List<C>> child) {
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
		// A month whose day list is still null counts as having no children; child must have at
		// least as many entries as group or this lookup throws.
		List<C> days = child.get(groupPosition);
		return (days != null ? days.size() : 0);
	}

	@Override
	public G getGroup(int groupPosition) {
		return group.get(groupPosition);
	}

	@Override
	public C getChild(int groupPosition, int childPosition) {
		return child.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Only unique within one month, which is acceptable because hasStableIds returns false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
}
