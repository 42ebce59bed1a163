/*
 * Drives two WheelViews, year and month, that let the user pick a month from the current month
 * through the end of next year, and reports the choice as "year-MM". The constructor only splits
 * the initial text at its dashes. init must be called afterwards to find the wheels in the picker
 * view, build both lists and attach the listeners. Changing the year rebuilds the month list. Both
 * listeners keep selectYear and selectMonth in step with the wheels, so getSelectDate reflects the
 * current choice.
 */
package com.u6u.merchant.bargain.widget;

import android.content.Context;
import android.view.View;

import com.u6u.merchant.bargain.R;
import com.u6u.merchant.bargain.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DateWheel {
	
	private WheelView monthWheel;
	private WheelView yearWheel;
	private YearWheelAdapter yearAdapter = null;
	private MonthWheelAdapter monthAdapter = null;
	private Context context;
	private View pickerView;
	private String selectYear;
	private String selectMonth;
	
	public DateWheel(Context context, View pickerView, String select) {
		this.context = context;
		this.pickerView = pickerView;
		// select must contain a dash, because without one the access at index 1 throws.
		this.selectYear = select.split("-")[0];
		this.selectMonth = select.split("-")[1];
	}
	
	
	public String getSelectDate() {
		return selectYear + "-" + selectMonth;
	}
	
	
	private String format(int time) {
		// Pads to two digits, so 5 gives "05" and 12 gives "12".
		return time < 10 ? "0" + time : time + "";
	}
	
	
	public void init() {
		Calendar calendar = Calendar.getInstance();
		int currentYear = calendar.get(Calendar.YEAR);
		int currentMonth = calendar.get(Calendar.MONTH) + 1;
		
		int defaultYearItem = 0;
		int defaultMonthItem = 0;
		
		List<String> yearList = new ArrayList<String>();		
		// Only the current year and the next one are offered. A selectYear matching neither leaves
		// the wheel at index 0.
		for (int i = 0; i < 2; i++) {
			String yearStr = String.valueOf(currentYear + i);
			if (selectYear.equals(yearStr)) {
				defaultYearItem = i;
			}
			
			yearList.add(yearStr);
		}
		
		yearAdapter = new YearWheelAdapter(yearList);
		yearWheel = (WheelView) pickerView.findViewById(R.id.year_picker);
		yearWheel.setAdapter(yearAdapter);
		yearWheel.setCurrentItem(defaultYearItem);
		// The listener is added after setCurrentItem, so setting the initial year does not run it
		// and reset the chosen month.
		yearWheel.addChangingListener(new OnWheelChangedListener() {
				
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				selectYear = yearAdapter.getItem(newValue);
				int start = 1;
				if (selectYear.equals(String.valueOf(currentYear))) {
					start = currentMonth;
				}

				List<String> monthList = new ArrayList<String>();
				for (int i = start; i <= 12; i++) {
					monthList.add(format(i));
				}				
				// Reuses the same adapter object with a new list and resets the month to the first
				// entry. For the current year, that entry is the current month.
				monthAdapter.list = monthList;
				monthWheel.setAdapter(monthAdapter);
				monthWheel.setCurrentItem(0);
				selectMonth = monthList.get(0);				
			}
		});
		
		
		// For the current year, months before now are left out, so the wheel index is offset by
		// start. With current month 5 and selectMonth "07", start is 5 and the default item is 2.
		int start = 1;
		if (selectYear.equals(String.valueOf(currentYear))) {
			start = currentMonth;
		}
		
		List<String> monthList = new ArrayList<String>();
		for (int i = start; i <= 12; i++) {
			if (selectMonth.equals(format(i))) {
				defaultMonthItem = i - start;
			}
			
			monthList.add(format(i));
		}
		
		monthAdapter = new MonthWheelAdapter(monthList);
		monthWheel = (WheelView) pickerView.findViewById(R.id.month_picker);
		monthWheel.setAdapter(monthAdapter);
		monthWheel.setCurrentItem(defaultMonthItem);
		monthWheel.addChangingListener(new OnWheelChangedListener() {
				
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				selectMonth = monthAdapter.list.get(newValue);				
			}
		});

		yearWheel.TEXT_SIZE = DisplayUtils.sp2px(context, 16);
		monthWheel.TEXT_SIZE = DisplayUtils.sp2px(context, 16);
	}
	
	
	final class YearWheelAdapter implements WheelAdapter {
		private List<String> list = new ArrayList<String>();
		
		public YearWheelAdapter(){}
		
		public YearWheelAdapter(List<String> list) {
			this.list = list;
		}

		public int getMaximumLength() {
			int length = 0;
			for (String str: list) {
				if (str.length() > length) {
					length = str.length();
				}
			}
			
			return length;
		}

		public int getItemsCount() {
			return list.size();
		}

		public String getItem(int index) {
			if (index >= 0 && index < getItemsCount()) {
				return list.get(index);
			}
			
			return null;
		}
		
	}
	
	
	final class MonthWheelAdapter implements WheelAdapter {
		public List<String> list = new ArrayList<String>();
		
		public MonthWheelAdapter(){}
		
		public MonthWheelAdapter(List<String> list) {
			this.list = list;
		}

		public int getMaximumLength() {
			int length = 0;
			for (String str: list) {
				if (str.length() > length) {
					length = str.length();
				}
			}
			
			return length;
		}

		public int getItemsCount() {
			return list.size();
		}

		public String getItem(int index) {
			if (index >= 0 && index < getItemsCount()) {
				return list.get(index);
			}
			
			return null;
		}	
	}
}
