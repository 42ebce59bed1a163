/*
 * A popup that spans the full width and is as tall as its content, is focusable, closes on outside
 * touches and slides in with the platform's input-method animation; where it appears is left to
 * the caller.
 */
package com.u6u.merchant.bargain.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 从底部弹出的菜单窗口，内容由调用者提供
 *
 */
public class BottomPopupWindow extends PopupWindow {

	public BottomPopupWindow(Context context, View contentView) {
		// The final true makes the window focusable, so it takes key input such as back.
		super(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOutsideTouchable(true);
		setAnimationStyle(android.R.style.Animation_InputMethod);
	}
}
