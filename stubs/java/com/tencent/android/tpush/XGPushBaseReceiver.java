package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the push SDK's XGPushBaseReceiver: the app's push receiver, declared in the
 * manifest for the two actions below, gets the broadcasts this stand-in defines as callbacks.
 * <ul>
 * <li>ACTION_PUSH_MESSAGE, extras "title", "content", "custom_content": onTextMessage.</li>
 * <li>ACTION_FEEDBACK with extra "feedback_type": "showed" or "clicked" (extras title, content,
 * custom_content): onNotifactionShowedResult / onNotifactionClickedResult; "register" (extras
 * error_code, account): onRegisterResult; "unregister" (error_code): onUnregisterResult;
 * "set_tag" / "delete_tag" (error_code, tag_name): onSetTagResult / onDeleteTagResult.</li>
 * </ul>
 */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {
	public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
	public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";

	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_CONTENT = "content";
	public static final String EXTRA_CUSTOM_CONTENT = "custom_content";
	public static final String EXTRA_FEEDBACK_TYPE = "feedback_type";
	public static final String EXTRA_ERROR_CODE = "error_code";
	public static final String EXTRA_ACCOUNT = "account";
	public static final String EXTRA_TAG_NAME = "tag_name";

	public static final String FEEDBACK_SHOWED = "showed";
	public static final String FEEDBACK_CLICKED = "clicked";
	public static final String FEEDBACK_REGISTER = "register";
	public static final String FEEDBACK_UNREGISTER = "unregister";
	public static final String FEEDBACK_SET_TAG = "set_tag";
	public static final String FEEDBACK_DELETE_TAG = "delete_tag";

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
			} else if (FEEDBACK_CLICKED.equals(type)) {
				onNotifactionClickedResult(context, new XGPushClickedResult(title, content, customContent));
			} else if (FEEDBACK_REGISTER.equals(type)) {
				onRegisterResult(context, errorCode, new XGPushRegisterResult(intent.getStringExtra(EXTRA_ACCOUNT)));
			} else if (FEEDBACK_UNREGISTER.equals(type)) {
				onUnregisterResult(context, errorCode);
			} else if (FEEDBACK_SET_TAG.equals(type)) {
				onSetTagResult(context, errorCode, intent.getStringExtra(EXTRA_TAG_NAME));
			} else if (FEEDBACK_DELETE_TAG.equals(type)) {
				onDeleteTagResult(context, errorCode, intent.getStringExtra(EXTRA_TAG_NAME));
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
