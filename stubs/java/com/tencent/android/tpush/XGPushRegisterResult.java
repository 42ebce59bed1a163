package com.tencent.android.tpush;

/**
 * Stand-in for the push SDK's XGPushRegisterResult: the outcome of XGPushManager.registerPush.
 */
public class XGPushRegisterResult {
}
