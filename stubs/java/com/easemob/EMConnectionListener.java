package com.easemob;

/**
 * Stand-in for the chat SDK's EMConnectionListener: told on the main thread when the chat
 * manager reaches the chat server replacement again (onConnected) or loses it (onDisconnected,
 * with EMChatManager.ERROR_SERVER_UNREACHABLE).
 */
public interface EMConnectionListener {
	void onConnected();

	void onDisconnected(int error);
}
