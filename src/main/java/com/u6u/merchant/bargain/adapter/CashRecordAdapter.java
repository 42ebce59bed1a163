/*
 * List adapter for balance withdrawal records, showing each record's time and amount in one row.
 */
package com.u6u.merchant.bargain.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.u6u.merchant.bargain.R;
import com.u6u.merchant.bargain.domain.CashInfo.CashRecord;

import java.util.List;

/**
 * 余额提取记录的适配器
 */
public class CashRecordAdapter extends BaseAdapter {

	private Context context = null;
	private List<CashRecord> list = null;

	public CashRecordAdapter(Context context, List<CashRecord> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list shows no rows.
		return (list != null ? list.size() : 0);
	}

	@Override
	public CashRecord getItem(int position) {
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
			// Inflated with a null parent, so the layout params of the layout's root are not
			// applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_draw_record, null);
			viewHolder.timeView = (TextView) convertView.findViewById(R.id.cash_time);
			viewHolder.moneyView = (TextView) convertView.findViewById(R.id.cash_money);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		CashRecord record = getItem(position);
		// 提取时间、提取金额
		viewHolder.timeView.setText(record.getTime);
		// The amount is shown as given after a ¥ sign, e.g. 100.00 becomes ¥100.00; a null amount
		// prints as ¥null.
		viewHolder.moneyView.setText("¥" + record.getMoney);

		return convertView;
	}

	final static class ViewHolder {
		TextView timeView;
		TextView moneyView;
	}
}
