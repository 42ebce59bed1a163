/*
 * Shows members as name and phone rows, with a letter header above the first row of each letter
 * group. The header decision ties getView to the SectionIndexer methods: a row's section is its
 * sort letter's char code, and the row starts a group when the first row with that code is itself.
 * This only holds if setList receives a list already sorted by sort letter.
 */
package com.u6u.merchant.bargain.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.u6u.merchant.bargain.R;
import com.u6u.merchant.bargain.domain.MemberInfo;

import java.util.List;

/**
 * 会员列表的适配器：会员按首字母分组，每组第一项上方显示该字母
 */
public class MemberAdapter extends BaseAdapter implements SectionIndexer {

	private Context context = null;
	private List<MemberInfo> list = null;

	public MemberAdapter(Context context) {
		this.context = context;
	}

	/**
	 * 更新列表数据（须已按首字母排序）
	 * 
	 * @param list
	 */
	public void setList(List<MemberInfo> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return (list != null ? list.size() : 0);
	}

	@Override
	public MemberInfo getItem(int position) {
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
			// Inflating with a null parent means the row layout's root layout parameters are
			// ignored.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_member, null);
			viewHolder.catalogView = (TextView) convertView.findViewById(R.id.catalog);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
			viewHolder.phoneView = (TextView) convertView.findViewById(R.id.phone);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		MemberInfo member = getItem(position);
		// 该组第一项显示分组字母
		int section = getSectionForPosition(position);
		// Example: for letters A, A, B, row 2 has section 66 and the first row with 66 is row 2,
		// so it shows the B header; row 1 maps to row 0 and hides its header.
		if (position == getPositionForSection(section)) {
			viewHolder.catalogView.setVisibility(View.VISIBLE);
			viewHolder.catalogView.setText(member.getSortLetters());
		} else {
			viewHolder.catalogView.setVisibility(View.GONE);
		}
		viewHolder.nameView.setText(member.memberName);
		viewHolder.phoneView.setText(member.tel);

		return convertView;
	}

	@Override
	public int getSectionForPosition(int position) {
		// 分组即首字母的字符值
		return getItem(position).getSortLetters().charAt(0);
	}

	@Override
	public int getPositionForSection(int section) {
		// 该字母首次出现的位置，没有则返回-1
		for (int i = 0; i < getCount(); i++) {
			char firstChar = list.get(i).getSortLetters().toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	final static class ViewHolder {
		TextView catalogView;
		TextView nameView;
		TextView phoneView;
	}
}
