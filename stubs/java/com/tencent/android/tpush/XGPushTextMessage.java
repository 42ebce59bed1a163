package com.tencent.android.tpush;

/**
 * Stand-in for the push SDK's XGPushTextMessage: a pushed text ("pass-through") message, as the
 * PUSH_MESSAGE broadcast of XGPushBaseReceiver carries it.
 */
public class XGPushTextMessage {
	private final String title;
	private final String content;
	private final String customContent;

	public XGPushTextMessage(String title, String content, String customContent) {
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

	/** The app's own JSON sent along with the message. */
	public String getCustomContent() {
		return customContent;
	}
}
