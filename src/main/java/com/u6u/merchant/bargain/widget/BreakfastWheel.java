/*
 * Binds a single-column WheelView, found as R.id.info_picker inside the given picker view, to a
 * fixed list of four labels and tracks which label is chosen. The constructor stores the initial
 * selection and runs init. init builds the list, matches the selection to a wheel index and
 * installs the inner adapter. It also adds a change listener that copies each newly chosen label
 * into breakfast, which is what getBreakfast returns.
 */
package com.u6u.merchant.bargain.widget;

import android.content.Context;
import android.view.View;

import com.u6u.merchant.bargain.R;
import com.u6u.merchant.bargain.utils.DisplayUtils;
import com.u6u.merchant.bargain.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class BreakfastWheel {
	
	private static final String TAG = BreakfastWheel.class.getSimpleName();
	
	private WheelView wheel;
	private Context context;
	private BreakfastWheelAdapter adapter = null;
	
	private String breakfast;
	
	public BreakfastWheel(Context context, View pickerView, String select) {
		this.context = context;
		this.breakfast = select;
		init(pickerView);
	}
	
	
	public String getBreakfast() {
		return this.breakfast;
	}
	
	public void init(View pickerView) {
		List<String> list = new ArrayList<String>();
		list.add("无早");
		list.add("含早");
		list.add("双早");
		list.add("多早");
		
		// A null or empty selection falls back to the first label. Otherwise the first label equal
		// to the selection sets the starting wheel index.
		int defaultItem = 0;
		if (breakfast == null || breakfast.equals("")) {
			this.breakfast = list.get(0);
		} else {
			for (int i = 0; i < list.size(); i++) {
				if (breakfast.equals(list.get(i))) {
					defaultItem = i;
					this.breakfast = list.get(i);
					break;
				}
			}
		}
		
		this.adapter = new BreakfastWheelAdapter(list);
		this.wheel = (WheelView) pickerView.findViewById(R.id.info_picker);
		this.wheel.setAdapter(adapter);
		this.wheel.setCurrentItem(defaultItem);
		this.wheel.addChangingListener(new OnWheelChangedListener() {
				
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				LogUtils.debug(TAG, "adapter.list.get(newIndex)===>" + adapter.list.get(newValue));
				breakfast = adapter.list.get(newValue);
			}
		});

		// The 15 sp size is converted to pixels for the current screen density.
		this.wheel.TEXT_SIZE = DisplayUtils.sp2px(context, 15);
	}
	
	
	final class BreakfastWheelAdapter implements WheelAdapter {
		private List<String> list = new ArrayList<String>();
		
		public BreakfastWheelAdapter(List<String> list) {
			this.list = list;
		}

		/**
		 * Returns the character count of the longest label, not its pixel width.
		 */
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
