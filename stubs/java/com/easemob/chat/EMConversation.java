/*
 * The in-memory part is the tail from messages.size() - loadedCount to the end, and positions are
 * counted from its start. For example, with five stored messages and loadedCount 1, only the fifth
 * shows. loadMoreMsgFromDB with its id and pageSize 2 gives end 4 and start 2, returns the third
 * and fourth, and raises loadedCount to 3.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the chat SDK's EMConversation: the messages the logged-in account exchanged with
 * one other account, oldest first. All of them are kept in the account's store (EMChatManager,
 * "DB" below); the newest getMsgCount() of them are "in memory", the part getAllMessages and
 * getMessage show. loadMoreMsgFromDB widens that part towards older messages.
 */
public class EMConversation {
	public enum EMConversationType {
		Chat
	}

	private final String account;
	private final String userName;
	private final List<EMMessage> messages;
	/** How many of the newest messages are in memory. */
	private int loadedCount;

	EMConversation(String account, String userName, List<EMMessage> messages, int loadedCount) {
		this.account = account;
		this.userName = userName;
		this.messages = messages;
		this.loadedCount = Math.min(loadedCount, messages.size());
	}

	/** The other account of this conversation. */
	public String getUserName() {
		return userName;
	}

	/** The messages in memory, oldest first. */
	public List<EMMessage> getAllMessages() {
		synchronized (EMChatManager.LOCK) {
			return new ArrayList<EMMessage>(messages.subList(messages.size() - loadedCount, messages.size()));
		}
	}

	/** The message at a position of getAllMessages. */
	public EMMessage getMessage(int position) {
		synchronized (EMChatManager.LOCK) {
			return messages.get(messages.size() - loadedCount + position);
		}
	}

	/** How many messages are in memory. */
	public int getMsgCount() {
		synchronized (EMChatManager.LOCK) {
			return loadedCount;
		}
	}

	/** How many messages the store holds for this conversation. */
	public int getAllMsgCount() {
		synchronized (EMChatManager.LOCK) {
			return messages.size();
		}
	}

	public EMMessage getLastMessage() {
		synchronized (EMChatManager.LOCK) {
			return messages.isEmpty() ? null : messages.get(messages.size() - 1);
		}
	}

	public int getUnreadMsgCount() {
		synchronized (EMChatManager.LOCK) {
			int count = 0;
			for (EMMessage message : messages) {
				if (message.unread) {
					count++;
				}
			}
			return count;
		}
	}

	public void markAllMessagesAsRead() {
		synchronized (EMChatManager.LOCK) {
			for (EMMessage message : messages) {
				message.unread = false;
			}
			EMChatManager.getInstance().save(account);
		}
	}

	/**
	 * Puts up to pageSize messages older than startMsgId (or the newest ones, when startMsgId is
	 * null) in memory and returns them, oldest first. An id the conversation does not hold gives
	 * an empty list.
	 */
	public List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
		synchronized (EMChatManager.LOCK) {
			int end = startMsgId == null ? messages.size() : indexOf(startMsgId);
			if (end < 0) {
				return new ArrayList<EMMessage>();
			}
			int start = Math.max(0, end - pageSize);
			loadedCount = Math.max(loadedCount, messages.size() - start);
			return new ArrayList<EMMessage>(messages.subList(start, end));
		}
	}

	/**
	 * Keeps a message (one written here or one received) at the end of the conversation, in
	 * memory; a message already kept (same id) is not added again.
	 */
	public void addMessage(EMMessage message) {
		synchronized (EMChatManager.LOCK) {
			if (indexOf(message.getMsgId()) < 0) {
				messages.add(message);
				loadedCount++;
				EMChatManager.getInstance().save(account);
			}
		}
	}

	private int indexOf(String msgId) {
		for (int i = 0; i < messages.size(); i++) {
			if (messages.get(i).getMsgId().equals(msgId)) {
				return i;
			}
		}
		return -1;
	}

	List<EMMessage> getStoredMessages() {
		return messages;
	}
}
