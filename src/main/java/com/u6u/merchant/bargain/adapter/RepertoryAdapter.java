/*
 * Fills a list of dated stock rows, each showing the day as month, day and weekday plus the
 * entry's depotNum, with weekend rows in orange. Each row view is inflated once and then reused,
 * with its child views cached in a ViewHolder kept as the view's tag. setList and setClickable
 * only replace fields, and getView reads those fields every time it binds a row.
 */
package com.u6u.merchant.bargain.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.u6u.merchant.bargain.R;
import com.u6u.merchant.bargain.domain.ReferencePriceInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@SuppressLint({ "InflateParams", "SimpleDateFormat" })
public class RepertoryAdapter extends BaseAdapter {

	private Activity context = null;
	private List<ReferencePriceInfo> list = null;
	// Parses the "year-month-day" string that getView builds from the model, so the weekday can be
	// worked out.
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	// Indexed by getWeekIndex, where 0 is Sunday and 6 is Saturday.
	private String[] weekOfDays = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
	// When true, getView adds a right arrow and a selector background to each row; it starts as
	// true.
	private boolean isClickable = true;

	/**
	 * 初始化构造
	 * 
	 * @param context
	 * @param list
	 */
	public RepertoryAdapter(Activity context, List<ReferencePriceInfo> list) {
		super();
		this.context = context;
		this.list = list;
	}

	/**
	 * Description:刷新数据
	 * 
	 * @param list
	 */
	public void setList(List<ReferencePriceInfo> list) {
		this.list = list;
	}

	/**
	 * Description:设置是否可以点击
	 * 
	 * @param isClickable
	 */
	public void setClickable(boolean isClickable) {
		this.isClickable = isClickable;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return list != null ? list.size() : 0;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ReferencePriceInfo getItem(int position) {
		return list != null ? list.get(position) : null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// 初始化布局对象
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_repertory, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ReferencePriceInfo model = list.get(position);
		try {
			// If parsing throws, the day text and colours are not updated, so a reused row keeps
			// its earlier values.
			Date currentDate = format.parse(model.year + "-" + model.month + "-" + model.day);

			int weekIndex = getWeekIndex(currentDate);
			// Both branches set colours because a recycled view keeps the colour from its last
			// row.
			if (weekIndex == 0 || weekIndex == 6) {
				holder.dayView.setTextColor(context.getResources().getColor(R.color.orange_color));
				holder.repertoryView.setTextColor(context.getResources().getColor(R.color.orange_color));
			} else {
				holder.dayView.setTextColor(context.getResources().getColor(R.color.black_font_color));
				holder.repertoryView.setTextColor(context.getResources().getColor(R.color.black_font_color));
			}

			// For example, month 5 and day 3 falling on a Sunday give "5月3日(周日)".
			holder.dayView.setText(model.month + "月" + model.day + "日(" + weekOfDays[weekIndex] + ")");
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Set outside the try, so the count still shows when the date fails to parse.
		holder.repertoryView.setText(model.depotNum);

		// When the row is not clickable, the drawable stays null and the background stays white,
		// which also clears the arrow from a reused view.
		Drawable drawable = null;
		int resId = R.color.white_bg_color;
		if (isClickable) {
			drawable = context.getResources().getDrawable(R.drawable.icon_right_arrow);
			// setCompoundDrawables draws nothing unless bounds are set, so the intrinsic size is
			// used.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			resId = R.drawable.selector_item_bg;
		}

		holder.repertoryView.setCompoundDrawables(null, null, drawable, null);
		holder.itemLayout.setBackgroundResource(resId);
		return convertView;
	}

	/**
	 * 获取星期索引（0为周日）
	 * 
	 * @param date
	 * @return
	 */
	private int getWeekIndex(Date date) {

		// With a null date the calendar keeps the current time, giving today's weekday.
		Calendar calendar = Calendar.getInstance();
		if (date != null) {
			calendar.setTime(date);
		}

		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), which becomes 0 to 6 here.
		int index = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		if (index < 0) {
			index = 0;
		}

		return index;
	}

	// Holds the three child views found once for each inflated row.
	final static class ViewHolder {

		LinearLayout itemLayout = null;
		TextView dayView = null;
		TextView repertoryView = null;

		/**
		 * 初始化构造
		 * 
		 * @param view
		 */
		public ViewHolder(View view) {
			super();
			itemLayout = (LinearLayout) view.findViewById(R.id.item_layout);
			dayView = (TextView) view.findViewById(R.id.day);
			repertoryView = (TextView) view.findViewById(R.id.money);
		}
	}
}
