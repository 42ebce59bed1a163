package com.tencent.android.tpush;

/**
 * Stand-in for the push SDK's XGPushShowedResult: a push notification that was shown, as the SDK
 * reports it to XGPushBaseReceiver.onNotifactionShowedResult (nothing here shows notifications).
 */
public class XGPushShowedResult {
	private final String title;
	private final String content;
	private final String customContent;

	public XGPushShowedResult(String title, String content, String customContent) {
		this.title = title;
		this.content = content;
		this.customContent = customContent;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	/** The app's own JSON sent along with the notification. */
	public String getCustomContent() {
		return customContent;
	}
}
