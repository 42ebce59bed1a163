package com.u6u.merchant.bargain.hx.controller;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Vibrator;

import com.easemob.chat.EMMessage;
import com.u6u.merchant.bargain.hx.utils.HXPreferenceUtils;

/**
 * 新消息提醒：应用没有界面在前台时发通知栏通知，并按设置响铃、振动。
 * 新消息通知关闭时不做任何提醒。
 */
public class HXNotifier {
	private static final int NOTIFICATION_ID = 341;
	private static final String CHANNEL_ID = "chat_message";
	// 一秒内的多条消息只响铃振动一次
	private static final long TONE_INTERVAL = 1000;
	private static final long[] VIBRATE_PATTERN = new long[] { 0, 180, 80, 120 };

	private final Context appContext;
	private final HXSDKHelper helper;
	private long lastToneTime = 0;

	HXNotifier(Context appContext, HXSDKHelper helper) {
		this.appContext = appContext;
		this.helper = helper;
	}

	/**
	 * 收到新消息
	 */
	public synchronized void onNewMsg(EMMessage message) {
		if (!HXPreferenceUtils.getInstance().getSettingMsgNotification()) {
			return;
		}
		viberateAndPlayTone(message);
		if (!helper.hasForegroundActivities()) {
			sendNotification(message);
		}
	}

	/**
	 * 按设置响铃、振动
	 */
	public synchronized void viberateAndPlayTone(EMMessage message) {
		HXPreferenceUtils settings = HXPreferenceUtils.getInstance();
		if (!settings.getSettingMsgNotification()) {
			return;
		}
		long now = System.currentTimeMillis();
		if (now - lastToneTime < TONE_INTERVAL) {
			return;
		}
		lastToneTime = now;

		if (settings.getSettingMsgSound()) {
			Ringtone ringtone = RingtoneManager.getRingtone(appContext,
					RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			if (ringtone != null) {
				ringtone.play();
			}
		}
		if (settings.getSettingMsgVibrate()) {
			Vibrator vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
			if (vibrator != null) {
				vibrator.vibrate(VIBRATE_PATTERN, -1);
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void sendNotification(EMMessage message) {
		NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
		String text = message.getType() == EMMessage.Type.TXT ? message.getBody().getMessage() : "";
		String title = appContext.getApplicationInfo().loadLabel(appContext.getPackageManager()).toString();
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		PendingIntent contentIntent = PendingIntent.getActivity(appContext, NOTIFICATION_ID,
				helper.getNotificationIntent(message), flags);

		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "聊天消息", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(appContext, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(appContext);
		}
		builder.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(title)
				.setContentText(message.getFrom() + ": " + text)
				.setTicker(message.getFrom() + ": " + text)
				.setWhen(message.getMsgTime())
				.setAutoCancel(true)
				.setContentIntent(contentIntent);
		manager.notify(NOTIFICATION_ID, builder.build());
	}
}
