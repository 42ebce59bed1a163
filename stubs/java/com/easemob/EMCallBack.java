package com.easemob;

/**
 * Stand-in for the chat SDK's EMCallBack: the result of a login, logout or message send,
 * called on the thread that did the work (not the main thread).
 */
public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
