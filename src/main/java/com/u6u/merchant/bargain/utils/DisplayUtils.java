/*
 * Converts dp and sp sizes to pixels and reads the screen size, all from the Context's
 * DisplayMetrics.
 */
package com.u6u.merchant.bargain.utils;

import android.content.Context;

/**
 * 屏幕尺寸与单位换算
 *
 */
public class DisplayUtils {

	/**
	 * Adding 0.5 before the int cast rounds positive results to the nearest pixel: 11 dp at
	 * density 1.5 is 16.5 + 0.5, which casts to 17 px.
	 */
	public static int dip2px(Context context, float dipValue) {
		return (int) (dipValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int sp2px(Context context, float spValue) {
		return (int) (spValue * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
