/*
 * Suppresses status-bar notifications while any registered page is in the foreground, and builds
 * the intent that a notification opens. Pages register in onResume through pushActivity and leave
 * in onStop through popActivity. Every access locks the list itself.
 */
package com.u6u.merchant.bargain;

import android.app.Activity;
import android.content.Intent;

import com.easemob.chat.EMMessage;
import com.u6u.merchant.bargain.hx.controller.HXSDKHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用的聊天帮助类。BargainApplication启动时创建一次并调用onInit(context)；
 * 监听聊天消息的界面在onResume中pushActivity、在onStop中popActivity，有这样的界面在前台时不发通知栏通知。
 */
public class BargainHXSDKHelper extends HXSDKHelper {
	/** 点击通知打开的聊天界面 */
	private static final String CHAT_ACTIVITY = "com.u6u.merchant.bargain.activity.ChatActivity";

	/** 前台的界面 */
	private final List<Activity> activityList = new ArrayList<Activity>();

	public void pushActivity(Activity activity) {
		synchronized (activityList) {
			if (!activityList.contains(activity)) {
				// Duplicates are skipped, so a page resumed twice still needs only one pop; the
				// newest page goes to index 0.
				activityList.add(0, activity);
			}
		}
	}

	public void popActivity(Activity activity) {
		synchronized (activityList) {
			activityList.remove(activity);
		}
	}

	@Override
	protected boolean hasForegroundActivities() {
		synchronized (activityList) {
			return !activityList.isEmpty();
		}
	}

	@Override
	protected Intent getNotificationIntent(EMMessage message) {
		Intent intent = new Intent();
		// The chat page is named by string, so renaming or moving ChatActivity will not fail at
		// compile time; userId carries the sender.
		intent.setClassName(appContext, CHAT_ACTIVITY);
		intent.putExtra("userId", message.getFrom());
		// NEW_TASK lets the intent start from a non-Activity context; SINGLE_TOP reuses a chat
		// page that is already on top.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intent;
	}
}
