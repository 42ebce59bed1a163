package com.easemob;

/**
 * Stand-in for the chat SDK's EMEventListener: receives the events it was registered for with
 * EMChatManager.registerEventListener, on the chat manager's own thread.
 */
public interface EMEventListener {
	void onEvent(EMNotifierEvent event);
}
