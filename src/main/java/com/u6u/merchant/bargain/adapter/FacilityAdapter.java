/*
 * Shows facilities in a list ordered by their sort letters, with a letter header above the first
 * facility of each letter. The header test uses the SectionIndexer methods: a row shows its header
 * only if it is the first row whose uppercased first letter equals its own section. Selection is
 * checked by comparing each facility's id with the select list, and selected rows show a mark and
 * a green name. The constructor takes only the selection, so the list stays empty until setList is
 * called.
 */
package com.u6u.merchant.bargain.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.u6u.merchant.bargain.R;
import com.u6u.merchant.bargain.domain.FacilityInfo;

import java.util.List;

public class FacilityAdapter extends BaseAdapter implements SectionIndexer {

	private Context context = null;
	private List<FacilityInfo> list = null;
	/**
	 * Matched by id, so a separate object with the same id still counts as selected.
	 */
	private List<FacilityInfo> select = null;

	public FacilityAdapter(Context context, List<FacilityInfo> select) {
		this.context = context;
		this.select = select;
	}

	// -----------------私有方法start----------------------

	private boolean isFacilitySelect(String id) {
		// A linear scan; a null select list means nothing is selected.
		boolean isSelect = false;
		if (select != null) {
			for (FacilityInfo item : select) {
				if (item.id.equals(id)) {
					isSelect = true;
					break;
				}
			}
		}
		return isSelect;
	}

	// -----------------私有方法end----------------------
	// ====================公有方法start=======================

	/**
	 * 更新列表数据
	 * 
	 * @param list
	 */
	public void setList(List<FacilityInfo> list) {
		// Rows are not redrawn until notifyDataSetChanged is called; the same holds for setSelect.
		this.list = list;
	}

	/**
	 * 更新已选择的数据
	 * 
	 * @param select
	 */
	public void setSelect(List<FacilityInfo> select) {
		this.select = select;
	}

	@Override
	public int getCount() {
		return (list != null ? list.size() : 0);
	}

	@Override
	public FacilityInfo getItem(int position) {
		return list.get(position);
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

			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_facility, null);
			viewHolder.catalogView = (TextView) convertView
					.findViewById(R.id.catalog);
			viewHolder.nameView = (TextView) convertView
					.findViewById(R.id.name);
			viewHolder.selectView = (ImageView) convertView
					.findViewById(R.id.select);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// With sort letters "A", "A", "B", rows 0 and 2 show the headers "A" and "B".
		final int section = getSectionForPosition(position);
		if (position == getPositionForSection(section)) {
			viewHolder.catalogView.setVisibility(View.VISIBLE);
			viewHolder.catalogView.setText(getItem(position).getSortLetters());
		} else {
			viewHolder.catalogView.setVisibility(View.GONE);
		}

		boolean isSelect = isFacilitySelect(getItem(position).id);
		viewHolder.selectView.setVisibility(isSelect ? View.VISIBLE : View.GONE);

		viewHolder.nameView.setText(this.getItem(position).name);
		if (isSelect) {
			viewHolder.nameView.setTextColor(context.getResources().getColor(
					R.color.green_color));
		} else {
			viewHolder.nameView.setTextColor(context.getResources().getColor(
					R.color.black_font_color));
		}

		return convertView;
	}

	@Override
	public int getSectionForPosition(int position) {
		// The section is the character code of the first sort letter, so "B" gives 66.
		return getItem(position).getSortLetters().charAt(0);
	}

	@Override
	public int getPositionForSection(int section) {
		// Scans from the top, so the first matching row is returned, or -1 if none matches.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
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
		ImageView selectView;
	}

}
