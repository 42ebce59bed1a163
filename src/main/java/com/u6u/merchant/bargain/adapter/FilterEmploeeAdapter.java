/*
 * Lists employees by name for a filter choice. The row whose id matches the selected employee
 * given at construction is shown in green, and every other row in black.
 */
package com.u6u.merchant.bargain.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.u6u.merchant.bargain.R;
import com.u6u.merchant.bargain.domain.EmpleeInfo.EmpleeExtraInfo;

import java.util.List;

/**
 * 筛选员工的适配器
 */
public class FilterEmploeeAdapter extends BaseAdapter {

	private Activity context = null;
	private List<EmpleeExtraInfo> list = null;
	/**
	 * Compared by id with each row; null highlights no row.
	 */
	private EmpleeExtraInfo select = null;

	public FilterEmploeeAdapter(Activity context, List<EmpleeExtraInfo> list, EmpleeExtraInfo select) {
		this.context = context;
		this.list = list;
		this.select = select;
	}
	
	/**
	 * 更新列表数据
	 * 
	 * @param list
	 */
	public void setList(List<EmpleeExtraInfo> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return (list != null ? list.size() : 0);
	}

	@Override
	public Object getItem(int position) {
		// Returns null when no list has been set.
		return (list != null ? list.get(position) : null);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_emploee, null);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.emploee_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		EmpleeExtraInfo member = list.get(position);

		viewHolder.nameView.setText(member.name);
		// Both colors are set explicitly because a recycled row may still carry the green of the
		// previously highlighted employee.
		if (select != null && member.id.equals(select.id)) {
			viewHolder.nameView.setTextColor(context.getResources().getColor(
					R.color.green_color));
		} else {
			viewHolder.nameView.setTextColor(context.getResources().getColor(
					R.color.black_font_color));
		}

		return convertView;
	}

	final static class ViewHolder {
		TextView nameView;
	}
}
