/*
 * Lists past quotes, one recycled row per QuoteHistoryInfo, reusing the quote row layout.
 * ViewHolder finds the text views and hides the unused sections once, when the row is inflated;
 * since nothing shows them again, recycled rows stay hidden. getView then fills stay dates, night
 * count, demand and quoted prices from the info fields as plain text.
 */
package com.u6u.merchant.bargain.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.u6u.merchant.bargain.R;
import com.u6u.merchant.bargain.domain.QuoteHistoryInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 历史报价列表适配器。行布局与出价列表的已报价单房型行相同，报价历史没有的客户、签单、备注和回复部分隐藏。
 */
@SuppressLint("SimpleDateFormat")
public class QuoteHistoryAdapter extends BaseAdapter {

	/**
	 * Shared by all rows; parses the yyyy-MM-dd start and end days.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	private LayoutInflater inflater = null;
	private List<QuoteHistoryInfo> list = null;

	public QuoteHistoryAdapter(Activity context, List<QuoteHistoryInfo> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	/**
	 * 刷新数据
	 * 
	 * @param list
	 */
	public void setList(List<QuoteHistoryInfo> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public QuoteHistoryInfo getItem(int position) {
		// Returns null only when no list is set, which getCount already turns into zero rows.
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// Inflated against the parent without attaching, so the row's layout parameters apply.
			convertView = inflater.inflate(R.layout.item_quote_single_history, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		QuoteHistoryInfo info = getItem(position);
		try {
			// 入住与离店之间的整晚数
			Date startDate = dateFormat.parse(info.startDay);
			Date endDate = dateFormat.parse(info.endDay);
			// Milliseconds between the two midnights divided by 86400000 and truncated; example:
			// 259200000 ms gives 3 nights.
			long nights = (endDate.getTime() - startDate.getTime()) / (1000 * 60 * 60 * 24);
			holder.checkLeaveTime.setText(info.startDay + "至" + info.endDay + "    " + "(" + nights + "晚)");
		} catch (ParseException e) {
			// On a parse failure the date line is skipped and the remaining fields are still
			// filled.
			e.printStackTrace();
		}
		holder.hourseNum.setText(info.nums);
		// Example: price "300" shows 300元/间夜 and money "600" shows 600元.
		holder.demandPrice.setText(info.price + "元/间夜");
		// isTicket与breakfast返回的是文字描述
		holder.demandTicket.setText("发票：" + info.isTicket);
		holder.demandTotal.setText(info.money + "元");
		holder.hourseInfo.setText(info.houseType + "    " + info.breakfast);
		holder.referencePrice.setText("网络价：￥" + info.housePrice);
		// A null or blank room name shows 无.
		holder.quoteHourseType.setText(info.houseName == null || info.houseName.trim().equals("") ? "无" : info.houseName);
		// 报价10000表示满房
		holder.quotePrice.setText("10000".equals(info.quotePrice) ? "满房" : info.quotePrice + "元/间夜");
		return convertView;
	}

	static final class ViewHolder {
		TextView checkLeaveTime;
		TextView hourseNum;
		TextView demandPrice;
		TextView demandTicket;
		TextView demandTotal;
		TextView hourseInfo;
		TextView referencePrice;
		TextView quoteHourseType;
		TextView quotePrice;

		public ViewHolder(View v) {
			checkLeaveTime = (TextView) v.findViewById(R.id.check_leave_time);
			hourseNum = (TextView) v.findViewById(R.id.hourse_num);
			demandPrice = (TextView) v.findViewById(R.id.demand_price);
			demandTicket = (TextView) v.findViewById(R.id.demand_ticket);
			demandTotal = (TextView) v.findViewById(R.id.demand_total);
			hourseInfo = (TextView) v.findViewById(R.id.hourse_info);
			referencePrice = (TextView) v.findViewById(R.id.reference_price);
			quoteHourseType = (TextView) v.findViewById(R.id.quote_hourse_type);
			quotePrice = (TextView) v.findViewById(R.id.quote_price);
			// 报价历史不含客户、签单、备注与回复人信息
			((View) v.findViewById(R.id.custom_name).getParent()).setVisibility(View.GONE);
			v.findViewById(R.id.sign_layout).setVisibility(View.GONE);
			v.findViewById(R.id.quote_sign_layout).setVisibility(View.GONE);
			v.findViewById(R.id.quote_memo_layout).setVisibility(View.GONE);
			((View) v.findViewById(R.id.quote_person).getParent()).setVisibility(View.GONE);
		}
	}
}
