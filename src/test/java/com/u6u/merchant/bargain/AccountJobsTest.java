/*
 * Robolectric tests that drive the registration, login, account, settings and Main screens end to
 * end against a StubServer that setUp starts and tearDown stops for every test. Most steps click a
 * view and then poll with TestSupport.waitUntil or waitTip, because server replies arrive
 * asynchronously; field checks made before any request are asserted at once from
 * TestSupport.latestTip. Server state is read back through account, a fresh login, rather than
 * through the app's stored session, so both sides of each change are checked.
 */
package com.u6u.merchant.bargain;

import static com.u6u.merchant.bargain.TestSupport.click;
import static com.u6u.merchant.bargain.TestSupport.next;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.easemob.chat.EMChatManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushManager;
import com.u6u.merchant.bargain.activity.BillActivity;
import com.u6u.merchant.bargain.activity.BindHotelActivity;
import com.u6u.merchant.bargain.activity.BusinessActivity;
import com.u6u.merchant.bargain.activity.HotelActivity;
import com.u6u.merchant.bargain.activity.HourseActivity;
import com.u6u.merchant.bargain.activity.LoginActivity;
import com.u6u.merchant.bargain.activity.MineActivity;
import com.u6u.merchant.bargain.activity.RegisterActivity;
import com.u6u.merchant.bargain.activity.SettingActivity;
import com.u6u.merchant.bargain.activity.UpdateNameActivity;
import com.u6u.merchant.bargain.activity.UpdatePasswordActivity;
import com.u6u.merchant.bargain.activity.UpdatePhoneActivity;
import com.u6u.merchant.bargain.db.HostDao;
import com.u6u.merchant.bargain.domain.DemandInfo;
import com.u6u.merchant.bargain.domain.SessionInfo;
import com.u6u.merchant.bargain.http.BaseHttpTool;
import com.u6u.merchant.bargain.hx.utils.HXPreferenceUtils;
import com.u6u.merchant.bargain.service.AppUpgradeService;
import com.u6u.merchant.bargain.utils.CommonUtils;
import com.u6u.merchant.bargain.widget.RoundImageView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import stubserver.StubServer;

/** The account screens and Main against the server replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowLocalActivityManager.class, ShadowTargetSdkContextImpl.class })
public class AccountJobsTest {

	// Kept for its db field, which exposes what the server recorded, such as the verification code
	// sent to a phone number.
	private StubServer server;

	@Before
	public void setUp() {
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		TestSupport.stopServer();
	}


	/** Types text into the view id of a. */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}


	/** A customer's chat message to admin, received once admin has unread of them. */
	static void customerSays(String msgId, int unread) {
		// Callers pass the running unread total (1, 2, 3 and so on), since waiting on that count
		// is how the test knows the message has arrived.
		BusinessTestBase.customerSays("kehu01", msgId, "在吗");
		TestSupport.waitUntil(() -> EMChatManager.getInstance().getUnreadMsgsCount() == unread);
	}

	static void waitTip(String tip) {
		// Polls instead of asserting, because tips from server replies appear only after the
		// request completes.
		TestSupport.waitUntil(() -> tip.equals(TestSupport.latestTip()));
	}

	/** The showing CustomAlertDialog with this title, or null. */
	static Dialog shownDialog(String title) {
		// getShownDialogs also lists dialogs already dismissed, hence the isShowing check; dialogs
		// with no title view of this layout are skipped.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			TextView titleView = (TextView) dialog.findViewById(R.id.alert_dialog_title);
			if (dialog.isShowing() && titleView != null && title.equals(titleView.getText().toString())) {
				return dialog;
			}
		}
		return null;
	}

	/** The account as the server now holds it (a fresh login). */
	static JsonObject account(String login, String pwd) {
		JsonObject o = JsonParser.parseString(TestSupport.post("passport", "loginByLogin", "login", login, "pwd", pwd))
				.getAsJsonObject();
		// Any status other than 1 means the login was refused, for example after a password
		// change, and yields null.
		return o.get("status").getAsInt() == 1 ? o.getAsJsonObject("data").getAsJsonObject("info") : null;
	}

	@Test
	public void registerThenFindAndBindTheHotel() {
		// Registration finishing is the sign that the server accepted it; BindHotelActivity is
		// then the next screen started.
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(register, R.id.phone, "13900001111");
		type(register, R.id.account, "newstaff");
		type(register, R.id.pwd, "abc123");
		click(register, R.id.register_btn);
		TestSupport.waitUntil(register::isFinishing);
		BindHotelActivity bind = next(register, BindHotelActivity.class);

		EditText key = (EditText) bind.findViewById(R.id.key);
		key.setText("没有这家");
		// The search runs from the keyboard's search action, not from a button.
		key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		View empty = bind.findViewById(R.id.empty_layout);
		TestSupport.waitUntil(() -> empty.getVisibility() == View.VISIBLE);

		key.setText("西湖");
		key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView list = (ListView) bind.findViewById(R.id.hotel_list_view);
		// Waits for both the list's visibility and its single row, since the empty layout from the
		// previous search has to hide.
		TestSupport.waitUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 1);
		assertEquals(View.GONE, empty.getVisibility());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("西湖悦居酒店", ((TextView) row.findViewById(R.id.hotel_name)).getText().toString());
		row.findViewById(R.id.bind_btn).performClick();
		waitTip("绑定成功");
		assertTrue(bind.isFinishing());
		// The binding is confirmed on the server, not only by the tip.
		assertEquals("1001", account("newstaff", "abc123").get("hotelId").getAsString());
	}

	@Test
	public void mineShowsTheAccountAndItsScreensChangeIt() {
		TestSupport.login("admin", "123456");
		MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
		assertEquals("王经理", ((TextView) mine.findViewById(R.id.name)).getText().toString());
		assertTrue(mine.findViewById(R.id.portrait) instanceof RoundImageView);
		click(mine, R.id.portrait_layout);
		UpdateNameActivity name = next(mine, UpdateNameActivity.class);
		assertEquals("王经理", ((EditText) name.findViewById(R.id.name)).getText().toString());
		type(name, R.id.name, "王总");
		click(name, R.id.sure_btn);
		waitTip("修改成功");
		// The new name is also written into the session stored on the device.
		assertEquals("王总", BaseHttpTool.getSingleton().getLoginInfo(name).info.name);

		click(mine, R.id.update_password);
		UpdatePasswordActivity pwd = next(mine, UpdatePasswordActivity.class);
		type(pwd, R.id.old_password, "123456");
		type(pwd, R.id.new_password, "654321");
		click(pwd, R.id.sure_btn);
		// The password is changed to 654321 here, which is why the final server check logs in with
		// it.
		TestSupport.waitUntil(pwd::isFinishing);

		click(mine, R.id.update_phone);
		UpdatePhoneActivity phone = next(mine, UpdatePhoneActivity.class);
		type(phone, R.id.phone, "13811112222");
		click(phone, R.id.code_btn);
		waitTip("发送成功");
		// The code button is disabled once a code has been sent.
		assertTrue(!phone.findViewById(R.id.code_btn).isEnabled());
		// The code comes from the server's record of texts sent to this number.
		type(phone, R.id.code, server.db.getAsJsonObject("smsSent").get("13811112222").getAsString());
		click(phone, R.id.sure_btn);
		TestSupport.waitUntil(phone::isFinishing);
		assertEquals("13811112222", BaseHttpTool.getSingleton().getLoginInfo(phone).info.tel);

		JsonObject held = account("admin", "654321");
		assertEquals("王总", held.get("name").getAsString());
		assertEquals("13811112222", held.get("tel").getAsString());
	}

	@Test
	public void accountFormsCheckFieldsAndShowRefusals() throws Exception {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		click(register, R.id.register_btn);
		// Empty-field checks run before any request, so the tip is asserted at once without
		// waiting.
		assertEquals("请输入电话", TestSupport.latestTip());
		type(register, R.id.phone, "13900001111");
		click(register, R.id.register_btn);
		assertEquals("请输入帐号", TestSupport.latestTip());
		type(register, R.id.account, "admin");
		type(register, R.id.pwd, "x");
		click(register, R.id.register_btn);
		// The server refuses an account name that is already taken, and no next screen opens.
		waitTip("该用户名已被注册");
		assertNull(shadowOf(register).getNextStartedActivity());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.account, "admin");
		click(login, R.id.login_btn);
		// Without a password no login is attempted and nothing starts.
		assertNull(shadowOf(login).getNextStartedActivity());
		type(login, R.id.pwd, "wrong");
		click(login, R.id.login_btn);
		waitTip("用户名或密码错误");
		assertNull(BaseHttpTool.getSingleton().getLoginInfo(login));

		TestSupport.login("admin", "123456");
		UpdateNameActivity name = Robolectric.buildActivity(UpdateNameActivity.class).setup().get();
		type(name, R.id.name, "  ");
		click(name, R.id.sure_btn);
		assertEquals("姓名不能为空", TestSupport.latestTip());

		UpdatePasswordActivity pwd = Robolectric.buildActivity(UpdatePasswordActivity.class).setup().get();
		type(pwd, R.id.old_password, "wrong");
		type(pwd, R.id.new_password, "654321");
		click(pwd, R.id.sure_btn);
		// A wrong old password gives the generic failure tip and keeps the screen open.
		waitTip("修改密码失败，请检查网络或稍后重试");
		assertTrue(!pwd.isFinishing());

		// answered with another status than 1, a new name or password is refused
		TestSupport.whileServerAnswers("{\"status\":-1,\"msg\":\"\"}", () -> {
			type(name, R.id.name, "新名字");
			click(name, R.id.sure_btn);
			waitTip("修改姓名失败，请检查网络或稍后重试");
			// The stored name stays as before, because the session changes only on status 1.
			assertEquals("王经理", BaseHttpTool.getSingleton().getLoginInfo(name).info.name);
			type(pwd, R.id.old_password, "123456");
			click(pwd, R.id.sure_btn);
			waitTip("修改密码失败，请检查网络或稍后重试");
			assertTrue(!pwd.isFinishing());
		});

		UpdatePhoneActivity phone = Robolectric.buildActivity(UpdatePhoneActivity.class).setup().get();
		click(phone, R.id.code_btn);
		assertEquals("手机号不能为空", TestSupport.latestTip());
		type(phone, R.id.phone, "13811112222");
		type(phone, R.id.code, "0000");
		click(phone, R.id.sure_btn);
		waitTip("验证码错误");
		// The wrong code leaves the phone number held by the server unchanged.
		assertEquals("13800000001", account("admin", "123456").get("tel").getAsString());
	}

	@Test
	public void theAppReachesTheServerThatHostDaoStores() {
		// The current address, which points at the running test server, is saved first because the
		// next onCreate replaces it.
		String url = BargainApplication.SERVER_HOSTS;
		// with no address stored the start takes the server_hosts setting
		RuntimeEnvironment.getApplication().onCreate();
		assertEquals(RuntimeEnvironment.getApplication().getString(RuntimeEnvironment.getApplication().getResources()
				.getIdentifier("server_hosts", "string", "com.u6u.merchant.bargain")), BargainApplication.SERVER_HOSTS);
		// Storing the address through HostDao is what makes the next start pick it over the
		// resource value.
		new HostDao(RuntimeEnvironment.getApplication()).insertHost(url);
		// A different address is set so the assertion below proves that onCreate restored the
		// stored one.
		BargainApplication.SERVER_HOSTS = "http://127.0.0.1:1/";
		// the app's start reads the stored address
		RuntimeEnvironment.getApplication().onCreate();
		assertEquals(url, BargainApplication.SERVER_HOSTS);

		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(register, R.id.phone, "13900002222");
		type(register, R.id.account, "hoststaff");
		type(register, R.id.pwd, "abc123");
		click(register, R.id.register_btn);
		TestSupport.waitUntil(register::isFinishing);
		// A registration that reaches the server under the restored address shows that requests
		// really go there.
		assertEquals("13900002222", account("hoststaff", "abc123").get("tel").getAsString());
	}

	@Test
	public void logInStoresTheSessionLogsInToChatAndBindsPush() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.account, "admin");
		type(login, R.id.pwd, "123456");
		click(login, R.id.login_btn);
		TestSupport.waitUntil(login::isFinishing);
		// A successful login finishes the login screen and opens MainActivity.
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals("王经理", BaseHttpTool.getSingleton().getLoginInfo(login).info.name);
		// the password is not kept on the device
		assertFalse(login.getSharedPreferences(CommonUtils.PRE_LOGIN_TAB, Context.MODE_PRIVATE).getAll().containsValue("123456"));
		// Logging in also signs the same account into the chat client and binds it for push.
		assertEquals("admin", EMChatManager.getInstance().getCurrentUser());
		assertEquals("admin", XGPushManager.getBoundAccount(login));
	}

	@Test
	public void mainsTabsRefreshBadgeAndConflict() {
		SessionInfo session = TestSupport.login("admin", "123456");
		// Set so that no update dialog interrupts the tab checks.
		BargainApplication.getInstance().setIgnoreUpgradeInfo(true);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		ViewGroup container = (ViewGroup) main.findViewById(R.id.activity_container);
		int[] tabs = { R.id.main_tab_bill_menu, R.id.main_tab_hourse_menu, R.id.main_tab_hotel_menu, R.id.main_tab_mine_menu,
				R.id.main_tab_business_menu };
		Class<?>[] screens = { BillActivity.class, HourseActivity.class, HotelActivity.class, MineActivity.class,
				BusinessActivity.class };
		// Each tab's screen runs in Main's LocalActivityManager under its simple class name, and
		// that screen's window decor view becomes the container's first child.
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			Activity shown = main.getLocalActivityManager().getActivity(screens[i].getSimpleName());
			assertTrue(screens[i].isInstance(shown));
			assertEquals(shown.getWindow().getDecorView(), container.getChildAt(0));
		}

		// the shown tab (mine) refreshes when Main comes back
		main.findViewById(R.id.main_tab_mine_menu).performClick();
		Activity mine = main.getLocalActivityManager().getActivity("MineActivity");
		session.info.name = "王总";
		// The stored session changes while the screen is showing; only the restart cycle below can
		// bring the new name onto it.
		BaseHttpTool.getSingleton().saveLoginInfo(main, session);
		// Pause, stop, restart, start and resume mimic Main coming back to the foreground.
		controller.pause().stop().restart().start().resume();
		assertEquals("王总", ((TextView) mine.findViewById(R.id.name)).getText().toString());

		// a chat message from a customer puts the badge on the business tab
		EMChatManager.getInstance().login("admin", "x", null);
		TestSupport.waitUntil(() -> "admin".equals(EMChatManager.getInstance().getCurrentUser()));
		BusinessTestBase.customerSays("kehu01", "m1", "有房吗");
		// Waits for both the badge text and its being shown, since the message arrives
		// asynchronously.
		TestSupport.waitUntil(() -> "New".equals(main.businessBadgeView.getText().toString()) && main.businessBadgeView.isShown());

		// the same account logs in to chat on another device: the offline notice logs out and opens LoginActivity
		TestSupport.post("chat", "login", "user", "admin");
		TestSupport.waitUntil(() -> shownDialog("下线通知") != null);
		Dialog dialog = shownDialog("下线通知");
		assertEquals("同一帐号已在其他设备登录", ((TextView) dialog.findViewById(R.id.alert_dialog_content)).getText().toString());
		dialog.findViewById(R.id.alert_ok_button).performClick();
		// Confirming the notice clears the stored session and the push binding before Login opens.
		assertNull(BaseHttpTool.getSingleton().getLoginInfo(main));
		assertNull(XGPushManager.getBoundAccount(main));
		assertTrue(main.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aNewerVersionOffersTheUpgradeAndIgnoreHoldsADay() throws Exception {
		TestSupport.login("admin", "123456");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// setIgnoreUpgradeInfo is not called here, so Main's start offers the server's newer
		// version.
		TestSupport.waitUntil(() -> shownDialog("V2.1.0更新提示") != null);
		shownDialog("V2.1.0更新提示").findViewById(R.id.alert_confirm_button).performClick();

		// "更新" starts AppUpgradeService, which downloads the server's file
		Intent upgrade = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Resolving the intent checks that it targets AppUpgradeService, whatever form the intent
		// takes.
		assertEquals(AppUpgradeService.class.getName(),
				RuntimeEnvironment.getApplication().getPackageManager().resolveService(upgrade, 0).serviceInfo.name);
		// The service is created and started by hand because Robolectric only records started
		// services.
		Robolectric.buildService(AppUpgradeService.class, upgrade).create().startCommand(0, 1);
		File apk = new File(BargainApplication.getInstance().getStringAppParam("projectPath"), "bargain.apk");
		// The test takes an activity started by the service as the end of the download before
		// comparing the files.
		TestSupport.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		byte[] served;
		try (InputStream in = new URL(BargainApplication.SERVER_HOSTS + "files/merchant_v2.1.0.apk").openStream()) {
			served = in.readAllBytes();
		}
		// The saved file has to match the server's bytes exactly.
		assertArrayEquals(served, Files.readAllBytes(apk.toPath()));

		// dismissed: no check for a day, then the offer again
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		// The sleep between the two idles gives an asynchronous version check time to show a
		// dialog if it were going to.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shownDialog("V2.1.0更新提示"));
		// Moving ignore_time back 86400000 ms (24 hours) ends the ignore window, so the next
		// resume offers the upgrade again.
		RuntimeEnvironment.getApplication().getSharedPreferences("app_info", Context.MODE_PRIVATE).edit()
				.putLong("ignore_time", System.currentTimeMillis() - 86400000L).commit();
		controller.pause().resume();
		TestSupport.waitUntil(() -> shownDialog("V2.1.0更新提示") != null);
	}

	@Test
	public void settingsSwitchesVersionAndLogout() throws Exception {
		SessionInfo session = TestSupport.login("admin", "123456");
		// The push account is bound first so that the logout's unbinding can be observed.
		XGPushManager.registerPush(RuntimeEnvironment.getApplication(), "admin");
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("1.0", ((TextView) setting.findViewById(R.id.version_info)).getText().toString());
		for (int id : new int[] { R.id.message_switch, R.id.voice_switch, R.id.shock_switch }) {
			assertTrue(((ToggleButton) setting.findViewById(id)).isChecked());
			// All three switches start on, and each click turns one off.
			setting.findViewById(id).performClick();
		}
		HXPreferenceUtils settings = HXPreferenceUtils.getInstance();
		assertFalse(settings.getSettingMsgNotification() || settings.getSettingMsgSound() || settings.getSettingMsgVibrate());
		// switched off, customers' chat messages are not notified (m2 comes after m1 went through)
		ShadowNotificationManager notifications = shadowOf((NotificationManager) setting.getSystemService(Context.NOTIFICATION_SERVICE));
		EMChatManager.getInstance().login("admin", "x", null);
		TestSupport.waitUntil(() -> "admin".equals(EMChatManager.getInstance().getCurrentUser()));
		// m1 is awaited as well as m2, so any notifications for both would already have been
		// posted before the count is checked.
		customerSays("m1", 1);
		customerSays("m2", 2);
		assertEquals(0, notifications.size());
		// messages on again: notified, vibration still off
		setting.findViewById(R.id.message_switch).performClick();
		customerSays("m3", 3);
		TestSupport.waitUntil(() -> notifications.size() == 1);
		// A null pattern means nothing vibrated, because the vibrate switch stayed off.
		assertNull(shadowOf((Vibrator) setting.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());

		// the version check of the settings offers the newer version
		click(setting, R.id.upgrade_layout);
		TestSupport.waitUntil(() -> shownDialog("V2.1.0更新提示") != null);
		shownDialog("V2.1.0更新提示").findViewById(R.id.alert_cancel_button).performClick();
		assertNull(shownDialog("V2.1.0更新提示"));

		// a logout that the server answers with another status than 1 fails: the login stays
		TestSupport.whileServerAnswers("{\"status\":-1,\"msg\":\"\"}", () -> {
			click(setting, R.id.logout_btn);
			waitTip("退出失败，请检查网络或稍后重试");
			assertNotNull(BaseHttpTool.getSingleton().getLoginInfo(setting));
		});

		click(setting, R.id.logout_btn);
		waitTip("退出成功");
		// A successful logout clears the session and the push binding and opens Login.
		assertNull(BaseHttpTool.getSingleton().getLoginInfo(setting));
		assertNull(XGPushManager.getBoundAccount(setting));
		assertEquals(LoginActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
		// the server ended the session
		assertTrue(TestSupport.post("mine", "setName", "token", session.token, "name", "x").contains("\"status\":0"));
	}

	@Test
	public void aPushedDemandReachesMainsDemandList() {
		SessionInfo session = TestSupport.login("admin", "123456");
		// 9001 and 9002, quoted from elsewhere, are not listed; then they are pushed
		for (String demandId : new String[] { "9001", "9002" }) {
			TestSupport.post("demand", "sendQuote", "token", session.token, "hotelId", "1001", "demandId", demandId, "houseId",
					"201", "quotePrice", "280");
		}
		BargainApplication.getInstance().setIgnoreUpgradeInfo(true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Activity business = main.getLocalActivityManager().getActivity("BusinessActivity");
		ListView demands = (ListView) business.findViewById(R.id.demand_list_id);
		// An empty list is hidden, so GONE confirms the initial load listed nothing.
		TestSupport.waitUntil(() -> demands.getVisibility() == View.GONE);

		// the push stand-in's message reaches the manifest's BargainPushReceiver
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE)
				.putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, "{\"type\":\"hotelDemand\",\"demandId\":\"9001\"}"));
		// The count rising to 1 shows that the demandId in the custom content reached Main's list.
		TestSupport.waitUntil(() -> demands.getAdapter().getCount() == 1);
		// so does a notification that the push service has shown
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_FEEDBACK)
				.putExtra(XGPushBaseReceiver.EXTRA_FEEDBACK_TYPE, XGPushBaseReceiver.FEEDBACK_SHOWED)
				.putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, "{\"type\":\"hotelDemand\",\"demandId\":\"9002\"}"));
		TestSupport.waitUntil(() -> demands.getAdapter().getCount() == 2);
		// The most recently pushed demand is placed first.
		assertEquals("9002", ((DemandInfo) demands.getAdapter().getItem(0)).demandId);
		// any other type tells that a customer has paid
		assertFalse(sentBroadcast("com.u6u.merchant.bargain.USER_PAY_ACTION"));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE)
				.putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, "{\"type\":\"userPay\"}"));
		TestSupport.waitUntil(() -> sentBroadcast("com.u6u.merchant.bargain.USER_PAY_ACTION"));
		// both go to the app alone, and Main takes them only from a holder of its permission
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> i.getAction().startsWith("com.u6u.merchant.bargain."))
				.allMatch(i -> "com.u6u.merchant.bargain".equals(i.getPackage())));
		// Main's receiver for UPDATE_DEMAND_ACTION is registered with this permission, so
		// broadcasts from senders without it are not delivered to it.
		assertEquals("com.u6u.merchant.bargain.permission.DEMAND_BROADCAST", shadowOf(RuntimeEnvironment.getApplication())
				.getRegisteredReceivers().stream().filter(w -> w.intentFilter.hasAction("com.u6u.merchant.bargain.UPDATE_DEMAND_ACTION"))
				.findFirst().get().broadcastPermission);
		// a push with empty, typeless or unreadable custom content is not a demand
		for (String content : new String[] { "", "{}", "新出价单" }) {
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE)
					.putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, content));
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_FEEDBACK)
					.putExtra(XGPushBaseReceiver.EXTRA_FEEDBACK_TYPE, XGPushBaseReceiver.FEEDBACK_SHOWED)
					.putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, content));
			// Idling the main looper after each pair lets any receiver run before the count is
			// checked.
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(2, demands.getAdapter().getCount());
	}

	private static boolean sentBroadcast(String action) {
		// Searches every broadcast the application has sent so far, not only recent ones.
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(i -> action.equals(i.getAction()));
	}
}
