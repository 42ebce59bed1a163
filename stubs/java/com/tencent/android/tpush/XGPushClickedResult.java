package com.tencent.android.tpush;

import java.io.Serializable;

/**
 * Stand-in for the push SDK's XGPushClickedResult: a push notification the user clicked, as the
 * activity it opened holds it (intent extra XGPushManager.EXTRA_CLICKED_RESULT, read by
 * XGPushManager.onActivityStarted).
 */
public class XGPushClickedResult implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String title;
	private final String content;
	private final String customContent;

	public XGPushClickedResult(String title, String content, String customContent) {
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
