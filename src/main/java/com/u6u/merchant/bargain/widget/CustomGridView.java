/*
 * A GridView that measures itself to the full height of all its rows, for use inside a scrolling
 * parent.
 */
package com.u6u.merchant.bargain.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在 ScrollView 里的 GridView：按全部行的高度测量，不再自己滚动
 */
public class CustomGridView extends GridView {

	public CustomGridView(Context context) {
		super(context);
	}

	public CustomGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度取最大可用值（AT_MOST），GridView 便量出所有行的总高度
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// The size above is shifted right by two because a MeasureSpec keeps its mode in the top
		// two bits, which leaves 30 bits for the size.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
