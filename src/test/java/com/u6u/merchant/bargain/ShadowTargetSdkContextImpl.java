/*
 * Replaces the platform's service-intent check so that it depends on the app's own
 * targetSdkVersion.
 */
package com.u6u.merchant.bargain;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The host's ContextImpl as Android treats an app that targets API 19 (the manifest's
 * targetSdkVersion): a service intent with only an action (SplashActivity, MainActivity,
 * SettingActivity) is accepted, as before Android 5; Robolectric refuses it whatever the target.
 */
@Implements(className = "android.app.ContextImpl")
public class ShadowTargetSdkContextImpl extends ShadowContextImpl {

	@Override
	protected void validateServiceIntent(Intent service) {
		// Only a target of Lollipop or later runs the stock check; a lower target skips validation
		// entirely, so any service intent is allowed.
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
			super.validateServiceIntent(service);
		}
	}
}
