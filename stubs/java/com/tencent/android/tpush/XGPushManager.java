package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the push SDK's XGPushManager. There is no push service here: registerPush records
 * the account the device is bound to (in SharedPreferences; "*" unbinds) and answers with the
 * REGISTER feedback broadcast of XGPushBaseReceiver; a clicked push reaches the activity it opens
 * as the intent extra EXTRA_CLICKED_RESULT.
 *
 * Stand-in-only members: EXTRA_CLICKED_RESULT and getBoundAccount(Context).
 */
public class XGPushManager {
	/** Stand-in only: intent extra (an XGPushClickedResult) of an activity opened by a clicked push. */
	public static final String EXTRA_CLICKED_RESULT = "com.tencent.android.tpush.CLICKED_RESULT";

	private static final String PREFS = "xg_push";
	private static final String UNBIND = "*";

	/** Binds the device's push to account; "*" unbinds it from any account. */
	public static void registerPush(Context context, String account) {
		if (UNBIND.equals(account)) {
			context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove("account").commit();
		} else {
			context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("account", account).commit();
		}
		Intent feedback = new Intent(XGPushBaseReceiver.ACTION_FEEDBACK);
		feedback.setPackage(context.getPackageName());
		feedback.putExtra(XGPushBaseReceiver.EXTRA_FEEDBACK_TYPE, XGPushBaseReceiver.FEEDBACK_REGISTER);
		// Error code 0 is always sent here and no service is contacted, whereas the SDK registers
		// with its push service and reports that request's own code.
		feedback.putExtra(XGPushBaseReceiver.EXTRA_ERROR_CODE, 0);
		context.sendBroadcast(feedback);
	}

	/** Stand-in only: the account push is bound to, or null. */
	public static String getBoundAccount(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("account", null);
	}

	/** The clicked push that opened the activity, or null; reported once (see onActivityStoped). */
	public static XGPushClickedResult onActivityStarted(Activity activity) {
		Intent intent = activity.getIntent();
		if (intent == null) {
			return null;
		}
		return (XGPushClickedResult) intent.getSerializableExtra(EXTRA_CLICKED_RESULT);
	}

	/** The activity's clicked push has been handled: a later start does not report it again. */
	public static void onActivityStoped(Activity activity) {
		Intent intent = activity.getIntent();
		if (intent != null) {
			intent.removeExtra(EXTRA_CLICKED_RESULT);
		}
	}
}
