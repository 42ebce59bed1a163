/*
 * Binds a single-column WheelView, found as R.id.info_picker inside the given picker view, to a
 * fixed list of eight labels and tracks which label is chosen. The constructor stores the initial
 * selection and runs init. init builds the list, matches the selection to a wheel index and
 * installs the inner adapter. It also adds a change listener that writes each newly chosen label
 * back into bedType, which is what getBedType returns.
 */
package com.u6u.merchant.bargain.widget;

import android.content.Context;
import android.view.View;

import com.u6u.merchant.bargain.R;
import com.u6u.merchant.bargain.utils.DisplayUtils;
import com.u6u.merchant.bargain.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class BedTypeWheel {
	
	private static final String TAG = BedTypeWheel.class.getSimpleName();
	
	private WheelView wheel;
	private Context context;
	private BedTypeWheelAdapter adapter = null;
	
	private String bedType;
	
	public BedTypeWheel(Context context, View pickerView, String select) {
		this.context = context;
		this.bedType = select;
		init(pickerView);
	}
	
	
	public String getBedType() {
		return this.bedType;
	}
	
	public void init(View pickerView) {
		List<String> list = new ArrayList<String>();
		list.add("大床/单床");
		list.add("双床");
		list.add("三床");
		list.add("电脑房");
		list.add("棋牌房");
		list.add("套房");
		list.add("个性房(圆床、水床、情侣床)");
		list.add("其它");
		
		// A null or empty selection falls back to the first label. Otherwise the first label equal
		// to the selection sets the starting wheel index.
		int defaultItem = 0;
		if (bedType == null || bedType.equals("")) {
			this.bedType = list.get(0);
		} else {
			for (int i = 0; i < list.size(); i++) {
				if (bedType.equals(list.get(i))) {
					defaultItem = i;
					this.bedType = list.get(i);
					break;
				}
			}
		}
		
		this.adapter = new BedTypeWheelAdapter(list);
		this.wheel = (WheelView) pickerView.findViewById(R.id.info_picker);
		this.wheel.setAdapter(adapter);
		this.wheel.setCurrentItem(defaultItem);
		this.wheel.addChangingListener(new OnWheelChangedListener() {
				
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				LogUtils.debug(TAG, "adapter.list.get(newIndex)===>" + adapter.list.get(newValue));
				bedType = adapter.list.get(newValue);
			}
		});

		// The 15 sp size is converted to pixels for the current screen density.
		this.wheel.TEXT_SIZE = DisplayUtils.sp2px(context, 15);
	}
	
	
	final class BedTypeWheelAdapter implements WheelAdapter {
		private List<String> list = new ArrayList<String>();
		
		public BedTypeWheelAdapter(List<String> list) {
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
