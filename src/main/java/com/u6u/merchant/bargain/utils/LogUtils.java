/*
 * Thin wrappers over android.util.Log, in which String.valueOf turns a null message into the text
 * "null".
 */
package com.u6u.merchant.bargain.utils;

import android.util.Log;

/**
 * 日志工具类
 *
 */
public class LogUtils {

	public static void debug(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void error(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void error(String tag, String msg, Throwable e) {
		Log.e(tag, String.valueOf(msg), e);
	}
}
