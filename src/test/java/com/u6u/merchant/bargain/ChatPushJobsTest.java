package com.u6u.merchant.bargain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.u6u.merchant.bargain.activity.ChatActivity;
import com.u6u.merchant.bargain.db.HostDao;
import com.u6u.merchant.bargain.domain.DemandInfo;
import com.u6u.merchant.bargain.hx.utils.HXPreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import stubserver.StubServer;

/** J6 / J13 / J8: the chat notifier and its settings, and the push receiver. */
@RunWith(RobolectricTestRunner.class)
public class ChatPushJobsTest {

	private Application app;
	private StubServer server;
	private ShadowNotificationManager notifications;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		EMChatManager.getInstance().logout(null);
		TestSupport.stopServer();
	}

	/** The app's login, then the chat login with it, as LoginActivity does. */
	private void loginWithChat(String login) {
		TestSupport.login(login, "123456");
		final boolean[] done = { false };
		EMChatManager.getInstance().login(login, "EASEMOB_PASSWORD_PLACEHOLDER", new EMCallBack() {
			@Override
			public void onSuccess() {
				done[0] = true;
			}

			@Override
			public void onError(int code, String message) {
				throw new AssertionError(message);
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
		TestSupport.waitUntil(() -> done[0]);
	}

	/** A customer writes to the logged-in account through the server replacement. */
	private void customerSends(String from, String to, String msgId, String text) {
		TestSupport.post("chat", "send", "from", from, "to", to, "text", text, "msgId", msgId, "time",
				String.valueOf(System.currentTimeMillis()));
	}

	@Test
	public void receivedMessageRaisesNotificationAndUnread() {
		loginWithChat("admin");
		customerSends("kehu01", "admin", "m1", "还有大床房吗");

		TestSupport.waitUntil(() -> notifications.size() == 1);
		Notification notification = notifications.getAllNotifications().get(0);
		assertEquals("kehu01: 还有大床房吗", shadowOf(notification).getContentText().toString());
		assertEquals(1, EMChatManager.getInstance().getUnreadMsgsCount());
		assertEquals(1, EMChatManager.getInstance().getAllConversations().get("kehu01").getUnreadMsgCount());
		// tapping it opens the chat with that customer
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals("com.u6u.merchant.bargain.activity.ChatActivity", open.getComponent().getClassName());
		assertEquals("kehu01", open.getStringExtra("userId"));
		assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern().length > 0);

		// with a chat screen in front, messages raise no notification (m3 comes after m2 went through)
		Robolectric.buildActivity(ChatActivity.class, new Intent(app, ChatActivity.class).putExtra("userId", "kehu01")).setup();
		assertEquals(0, EMChatManager.getInstance().getUnreadMsgsCount());
		customerSends("kehu02", "admin", "m2", "在吗");
		TestSupport.waitUntil(() -> EMChatManager.getInstance().getUnreadMsgsCount() == 1);
		customerSends("kehu03", "admin", "m3", "在吗");
		TestSupport.waitUntil(() -> EMChatManager.getInstance().getUnreadMsgsCount() == 2);
		assertEquals("kehu01: 还有大床房吗", shadowOf(notifications.getAllNotifications().get(0)).getContentText().toString());
	}

	@Test
	public void notificationSettingsSurviveRestartAndSilenceTheNotifier() {
		loginWithChat("admin");
		HXPreferenceUtils.getInstance().setSettingMsgNotification(false);
		HXPreferenceUtils.getInstance().setSettingMsgVibrate(false);

		// the app starts again (on the server it was set to): the settings are read back and chat
		// logs in again by itself
		new HostDao(app).insertHost(server.url());
		((BargainApplication) app).onCreate();
		assertFalse(HXPreferenceUtils.getInstance().getSettingMsgNotification());
		assertTrue(HXPreferenceUtils.getInstance().getSettingMsgSound());
		assertFalse(HXPreferenceUtils.getInstance().getSettingMsgVibrate());

		customerSends("kehu02", "admin", "m2", "明天入住");
		// m3 is received only after m2 went through the notifier (silenced)
		TestSupport.waitUntil(() -> EMChatManager.getInstance().getUnreadMsgsCount() == 1);
		customerSends("kehu03", "admin", "m3", "有停车位吗");
		TestSupport.waitUntil(() -> EMChatManager.getInstance().getUnreadMsgsCount() == 2);
		assertEquals(0, notifications.size());

		// notification back on, vibration still off
		HXPreferenceUtils.getInstance().setSettingMsgNotification(true);
		customerSends("kehu02", "admin", "m4", "几点可以入住");
		TestSupport.waitUntil(() -> notifications.size() == 1 && "kehu02: 几点可以入住".equals(
				shadowOf(notifications.getAllNotifications().get(0)).getContentText().toString()));
		assertEquals(3, EMChatManager.getInstance().getUnreadMsgsCount());
		assertNull(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
	}

	/** What the push service delivers to the app: a text message or a shown notification. */
	private void push(String action, String feedbackType, String customContent) {
		Intent intent = new Intent(action).setPackage(app.getPackageName());
		intent.putExtra("title", "U6U").putExtra("content", "新消息").putExtra("custom_content", customContent);
		if (feedbackType != null) {
			intent.putExtra("feedback_type", feedbackType);
		}
		app.sendBroadcast(intent);
	}

	private Intent sentBroadcast(String action) {
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				return intent;
			}
		}
		return null;
	}

	@Test
	public void pushedDemandIsFetchedAndBroadcast() {
		TestSupport.login("admin", "123456");
		push("com.tencent.android.tpush.action.PUSH_MESSAGE", null, "{\"type\":\"hotelDemand\",\"demandId\":\"9001\"}");
		TestSupport.waitUntil(() -> sentBroadcast("com.u6u.merchant.bargain.UPDATE_DEMAND_ACTION") != null);
		DemandInfo demand = (DemandInfo) sentBroadcast("com.u6u.merchant.bargain.UPDATE_DEMAND_ACTION")
				.getSerializableExtra("demandInfo");
		assertEquals("9001", demand.demandId);
		assertEquals("大床房", demand.houseType);
		assertNull(sentBroadcast("com.u6u.merchant.bargain.USER_PAY_ACTION"));

		// a shown notification of any other type tells that a customer has paid
		push("com.tencent.android.tpush.action.FEEDBACK", "showed", "{\"type\":\"userPay\"}");
		TestSupport.waitUntil(() -> sentBroadcast("com.u6u.merchant.bargain.USER_PAY_ACTION") != null);
	}
}
