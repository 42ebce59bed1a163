/*
 * List adapter for the employee list, showing each employee's name, login account and phone. The
 * list starts unset, and no rows appear until setList is called.
 */
package com.u6u.merchant.bargain.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.u6u.merchant.bargain.R;
import com.u6u.merchant.bargain.domain.EmpleeInfo.EmpleeExtraInfo;

import java.util.List;

/**
 * 员工列表的适配器
 */
public class EmployeeAdapter extends BaseAdapter {

	private Context context = null;
	private List<EmpleeExtraInfo> list = null;

	/**
	 * No list is taken here; getCount returns 0 until setList supplies one.
	 */
	public EmployeeAdapter(Context context) {
		this.context = context;
	}

	/**
	 * 更新列表数据
	 * 
	 * @param list
	 */
	public void setList(List<EmpleeExtraInfo> list) {
		// Swaps the reference only; notifyDataSetChanged must follow.
		this.list = list;
	}

	@Override
	public int getCount() {
		return (list != null ? list.size() : 0);
	}

	@Override
	public EmpleeExtraInfo getItem(int position) {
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
			// With a null parent, the layout params of the row root are dropped.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_employee, null);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
			viewHolder.accountView = (TextView) convertView.findViewById(R.id.account);
			viewHolder.phoneView = (TextView) convertView.findViewById(R.id.phone);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		EmpleeExtraInfo info = getItem(position);
		// 员工姓名、登录帐号、手机号
		viewHolder.nameView.setText(info.name);
		viewHolder.accountView.setText(info.login);
		viewHolder.phoneView.setText(info.tel);

		return convertView;
	}

	final static class ViewHolder {
		TextView nameView;
		TextView accountView;
		TextView phoneView;
	}
}
