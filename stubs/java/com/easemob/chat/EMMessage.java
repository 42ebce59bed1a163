/*
 * setAttribute drops its value in this stub, and the stub has no getter for it, unlike the SDK's
 * EMMessage, which keeps such attributes on the message for getStringAttribute.
 */
package com.easemob.chat;

import java.util.UUID;

/**
 * Stand-in for the chat SDK's EMMessage: one text message between two accounts, as the chat
 * manager stores it (see EMChatManager) and as the server replacement carries it (from, to,
 * text, msgId, time).
 */
public class EMMessage {
	public enum Type {
		TXT
	}

	public enum Direct {
		SEND, RECEIVE
	}

	/** CREATE: written, not yet handed to EMChatManager.sendMessage. */
	public enum Status {
		SUCCESS, FAIL, INPROGRESS, CREATE
	}

	public enum ChatType {
		Chat
	}

	public Direct direct;
	public Status status;

	private String msgId;
	private String from;
	private String to;
	private long msgTime;
	private Type type;
	private ChatType chatType = ChatType.Chat;
	private TextMessageBody body;
	/** A received message stays unread until its conversation is marked read. */
	boolean unread;

	private EMMessage(Type type, Direct direct) {
		this.type = type;
		this.direct = direct;
	}

	/**
	 * A message written by the logged-in account, with a new id and the current time, waiting to
	 * be sent.
	 */
	public static EMMessage createSendMessage(Type type) {
		EMMessage message = new EMMessage(type, Direct.SEND);
		message.msgId = UUID.randomUUID().toString();
		message.from = EMChatManager.getInstance().getCurrentUser();
		message.msgTime = System.currentTimeMillis();
		message.status = Status.CREATE;
		return message;
	}

	/** A message the server replacement delivered to the logged-in account. */
	static EMMessage createReceivedTextMessage(String msgId, String from, String to, String text, long time) {
		EMMessage message = new EMMessage(Type.TXT, Direct.RECEIVE);
		message.msgId = msgId;
		message.from = from;
		message.to = to;
		message.msgTime = time;
		message.body = new TextMessageBody(text);
		message.status = Status.SUCCESS;
		message.unread = true;
		return message;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public void addBody(TextMessageBody body) {
		this.body = body;
	}

	public TextMessageBody getBody() {
		return body;
	}

	/** Sets the account the message goes to. */
	public void setReceipt(String to) {
		this.to = to;
	}

	/** Nothing reads a message's attributes: the server replacement carries only the text. */
	public void setAttribute(String name, String value) {
	}

	public String getMsgId() {
		return msgId;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public Type getType() {
		return type;
	}

	void setFrom(String from) {
		this.from = from;
	}
}
