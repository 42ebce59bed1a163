/*
 * Returns chat text as a Spannable from the platform's default Spannable.Factory, adding no spans
 * of its own.
 */
package com.u6u.merchant.bargain.utils;

import android.content.Context;
import android.text.Spannable;

/**
 * 聊天文字转成可显示的Spannable。应用没有表情图片，文字原样显示
 */
public class SmileUtils {
	private static final Spannable.Factory spannableFactory = Spannable.Factory.getInstance();

	public static Spannable getSmiledText(Context context, CharSequence text) {
		return spannableFactory.newSpannable(text);
	}
}
