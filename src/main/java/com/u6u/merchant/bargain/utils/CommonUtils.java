package com.u6u.merchant.bargain.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.u6u.merchant.bargain.R;

/**
 * 公共工具类
 *
 */
public class CommonUtils {

	/** 登录信息保存的 SharedPreferences 名称及各项的键 */
	public static final String PRE_LOGIN_TAB = "login_info";
	public static final String PRE_TOKEN = "token";
	public static final String PRE_USER_ID = "user_id";
	public static final String PRE_USER_LOGIN = "user_login";
	public static final String PRE_USER_NAME = "user_name";
	public static final String PRE_USER_PWD = "user_pwd";
	public static final String PRE_USER_TYPE = "user_type";
	public static final String PRE_USER_PHONE = "user_phone";
	public static final String PRE_USER_FACE = "user_face";
	public static final String PRE_HOTEL_ID = "hotel_id";
	public static final String PRE_HOTEL_NAME = "hotel_name";

	/**
	 * 网络是否可用
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 显示提示信息（view_toast_layout）
	 */
	public static void showTipMsg(Context context, String msg) {
		View layout = LayoutInflater.from(context).inflate(R.layout.view_toast_layout, null);
		((TextView) layout.findViewById(R.id.text)).setText(msg);
		Toast toast = new Toast(context.getApplicationContext());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * 一位数前补0，如 5 → "05"
	 */
	public static String formatNum(int num) {
		return num < 10 && num >= 0 ? "0" + num : String.valueOf(num);
	}

	/**
	 * 拨打电话
	 */
	public static void tel(Context context, String phone) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * ListView 嵌在 ScrollView 中时，按所有行的高度设置其高度
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
		listView.setLayoutParams(params);
	}

	/**
	 * 支付方式名称：1现付 2客到付款 3第三方
	 */
	public static String getPayTypeName(String payType) {
		if ("1".equals(payType)) {
			return "现付";
		} else if ("2".equals(payType)) {
			return "客到付款";
		} else if ("3".equals(payType)) {
			return "第三方支付";
		}
		return "";
	}
}
