package com.easemob.chat;

/**
 * Stand-in for the chat SDK's TextMessageBody: the text of a text message.
 */
public class TextMessageBody {
	private final String message;

	public TextMessageBody(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
