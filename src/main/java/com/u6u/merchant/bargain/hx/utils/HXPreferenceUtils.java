package com.u6u.merchant.bargain.hx.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 聊天消息提醒设置（新消息通知、声音、振动），保存在SharedPreferences中，默认全部开启
 */
public class HXPreferenceUtils {
	private static final String PREFERENCE_NAME = "hx_settings";
	private static final String SHARED_KEY_SETTING_NOTIFICATION = "shared_key_setting_notification";
	private static final String SHARED_KEY_SETTING_SOUND = "shared_key_setting_sound";
	private static final String SHARED_KEY_SETTING_VIBRATE = "shared_key_setting_vibrate";

	private static HXPreferenceUtils instance = null;

	private final SharedPreferences preferences;

	private HXPreferenceUtils(Context context) {
		preferences = context.getApplicationContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 在getInstance之前调用；重复调用时换成新context的设置
	 */
	public static synchronized void init(Context context) {
		instance = new HXPreferenceUtils(context);
	}

	public static synchronized HXPreferenceUtils getInstance() {
		return instance;
	}

	public boolean getSettingMsgNotification() {
		return preferences.getBoolean(SHARED_KEY_SETTING_NOTIFICATION, true);
	}

	public void setSettingMsgNotification(boolean enabled) {
		preferences.edit().putBoolean(SHARED_KEY_SETTING_NOTIFICATION, enabled).commit();
	}

	public boolean getSettingMsgSound() {
		return preferences.getBoolean(SHARED_KEY_SETTING_SOUND, true);
	}

	public void setSettingMsgSound(boolean enabled) {
		preferences.edit().putBoolean(SHARED_KEY_SETTING_SOUND, enabled).commit();
	}

	public boolean getSettingMsgVibrate() {
		return preferences.getBoolean(SHARED_KEY_SETTING_VIBRATE, true);
	}

	public void setSettingMsgVibrate(boolean enabled) {
		preferences.edit().putBoolean(SHARED_KEY_SETTING_VIBRATE, enabled).commit();
	}
}
