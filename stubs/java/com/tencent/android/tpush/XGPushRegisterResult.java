package com.tencent.android.tpush;

/**
 * Stand-in for the push SDK's XGPushRegisterResult: the outcome of XGPushManager.registerPush,
 * with the account the device is now bound to ("*": none).
 */
public class XGPushRegisterResult {
	private final String account;

	public XGPushRegisterResult(String account) {
		this.account = account;
	}

	public String getAccount() {
		return account;
	}
}
