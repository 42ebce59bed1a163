package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the push SDK's XGPushBaseReceiver: the app's push receiver, declared in the
 * manifest for the two actions below, gets the broadcasts this stand-in defines as callbacks.
 * <ul>
 * <li>ACTION_PUSH_MESSAGE, extras "title", "content", "custom_content": onTextMessage.</li>
 * <li>ACTION_FEEDBACK with extra "feedback_type" "showed" (extras title, content, custom_content),
 * a notification the push service has shown: onNotifactionShowedResult.</li>
 * <li>ACTION_FEEDBACK with extra "feedback_type" "register" (extra error_code), the answer of
 * XGPushManager.registerPush: onRegisterResult.</li>
 * </ul>
 * Nothing here sends the SDK's other feedback (a notification clicked, unregister, tags).
 */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {
	public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
	public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";

	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_CONTENT = "content";
	public static final String EXTRA_CUSTOM_CONTENT = "custom_content";
	public static final String EXTRA_FEEDBACK_TYPE = "feedback_type";
	public static final String EXTRA_ERROR_CODE = "error_code";

	public static final String FEEDBACK_SHOWED = "showed";
	public static final String FEEDBACK_REGISTER = "register";

	@Override
	public final void onReceive(Context context, Intent intent) {
		String title = intent.getStringExtra(EXTRA_TITLE);
		String content = intent.getStringExtra(EXTRA_CONTENT);
		String customContent = intent.getStringExtra(EXTRA_CUSTOM_CONTENT);
		if (ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
			onTextMessage(context, new XGPushTextMessage(title, content, customContent));
		} else if (ACTION_FEEDBACK.equals(intent.getAction())) {
			String type = intent.getStringExtra(EXTRA_FEEDBACK_TYPE);
			int errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, 0);
			if (FEEDBACK_SHOWED.equals(type)) {
				onNotifactionShowedResult(context, new XGPushShowedResult(title, content, customContent));
			} else if (FEEDBACK_REGISTER.equals(type)) {
				// The result is always empty in this stub; the SDK's XGPushRegisterResult carries
				// the device token.
				onRegisterResult(context, errorCode, new XGPushRegisterResult());
			}
		}
	}

	public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult registerMessage);

	public abstract void onUnregisterResult(Context context, int errorCode);

	public abstract void onSetTagResult(Context context, int errorCode, String tagName);

	public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

	public abstract void onTextMessage(Context context, XGPushTextMessage message);

	public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

	public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt);
}
