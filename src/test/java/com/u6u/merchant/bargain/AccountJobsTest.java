package com.u6u.merchant.bargain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.u6u.merchant.bargain.activity.BindHotelActivity;
import com.u6u.merchant.bargain.activity.RegisterActivity;
import com.u6u.merchant.bargain.activity.UpdateNameActivity;
import com.u6u.merchant.bargain.activity.UpdatePasswordActivity;
import com.u6u.merchant.bargain.activity.UpdatePhoneActivity;
import com.u6u.merchant.bargain.db.DbOpenHelper;
import com.u6u.merchant.bargain.db.HostDao;
import com.u6u.merchant.bargain.http.BaseHttpTool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs J2-J9: the account screens against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	@After
	public void tearDown() throws Exception {
		TestSupport.stopServer();
		// DbOpenHelper's singleton would outlive this test's application and its database
		java.lang.reflect.Field helper = DbOpenHelper.class.getDeclaredField("instance");
		helper.setAccessible(true);
		helper.set(null, null);
	}

	/** The activity that a started; its intent's class must be cls. */
	static <T extends Activity> T next(Activity a, Class<T> cls) {
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Types text into the view id of a. */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Clicks the view id of a; waits out the screens' 500 ms double-click guard first. */
	static void click(Activity a, int id) {
		try {
			Thread.sleep(510);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		a.findViewById(id).performClick();
	}

	static void waitTip(String tip) {
		TestSupport.waitUntil(() -> tip.equals(TestSupport.latestTip()));
	}

	/** The account as the server now holds it (a fresh login). */
	static JsonObject account(String login, String pwd) {
		JsonObject o = JsonParser.parseString(TestSupport.post("passport", "loginByLogin", "login", login, "pwd", pwd))
				.getAsJsonObject();
		return o.get("status").getAsInt() == 1 ? o.getAsJsonObject("data").getAsJsonObject("info") : null;
	}

	@Test
	public void j3RegisterThenFindAndBindTheHotel() {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(register, R.id.phone, "13900001111");
		type(register, R.id.account, "newstaff");
		type(register, R.id.pwd, "abc123");
		click(register, R.id.register_btn);
		TestSupport.waitUntil(register::isFinishing);
		BindHotelActivity bind = next(register, BindHotelActivity.class);

		EditText key = (EditText) bind.findViewById(R.id.key);
		key.setText("没有这家");
		key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		View empty = bind.findViewById(R.id.empty_layout);
		TestSupport.waitUntil(() -> empty.getVisibility() == View.VISIBLE);

		key.setText("西湖");
		key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView list = (ListView) bind.findViewById(R.id.hotel_list_view);
		TestSupport.waitUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 1);
		assertEquals(View.GONE, empty.getVisibility());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("西湖悦居酒店", ((android.widget.TextView) row.findViewById(R.id.hotel_name)).getText().toString());
		row.findViewById(R.id.bind_btn).performClick();
		waitTip("绑定成功");
		assertTrue(bind.isFinishing());
		assertEquals("1001", account("newstaff", "abc123").get("hotelId").getAsString());
	}

	@Test
	public void j7UpdateNamePasswordAndPhone() {
		TestSupport.login("admin", "123456");
		UpdateNameActivity name = Robolectric.buildActivity(UpdateNameActivity.class).setup().get();
		assertEquals("王经理", ((EditText) name.findViewById(R.id.name)).getText().toString());
		type(name, R.id.name, "王总");
		click(name, R.id.sure_btn);
		waitTip("修改成功");
		assertEquals("王总", BaseHttpTool.getSingleton().getLoginInfo(name).info.name);

		UpdatePasswordActivity pwd = Robolectric.buildActivity(UpdatePasswordActivity.class).setup().get();
		type(pwd, R.id.old_password, "123456");
		type(pwd, R.id.new_password, "654321");
		click(pwd, R.id.sure_btn);
		TestSupport.waitUntil(pwd::isFinishing);

		UpdatePhoneActivity phone = Robolectric.buildActivity(UpdatePhoneActivity.class).setup().get();
		type(phone, R.id.phone, "13811112222");
		click(phone, R.id.code_btn);
		waitTip("发送成功");
		assertTrue(!phone.findViewById(R.id.code_btn).isEnabled());
		type(phone, R.id.code, "8888");
		click(phone, R.id.sure_btn);
		TestSupport.waitUntil(phone::isFinishing);
		assertEquals("13811112222", BaseHttpTool.getSingleton().getLoginInfo(phone).info.tel);

		JsonObject held = account("admin", "654321");
		assertEquals("王总", held.get("name").getAsString());
		assertEquals("13811112222", held.get("tel").getAsString());
	}

	@Test
	public void accountFormsCheckFieldsAndShowRefusals() {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		click(register, R.id.register_btn);
		assertEquals("请输入电话", TestSupport.latestTip());
		type(register, R.id.phone, "13900001111");
		click(register, R.id.register_btn);
		assertEquals("请输入帐号", TestSupport.latestTip());
		type(register, R.id.account, "admin");
		type(register, R.id.pwd, "x");
		click(register, R.id.register_btn);
		waitTip("该用户名已被注册");
		assertNull(shadowOf(register).getNextStartedActivity());

		TestSupport.login("admin", "123456");
		UpdateNameActivity name = Robolectric.buildActivity(UpdateNameActivity.class).setup().get();
		type(name, R.id.name, "  ");
		click(name, R.id.sure_btn);
		assertEquals("姓名不能为空", TestSupport.latestTip());

		UpdatePasswordActivity pwd = Robolectric.buildActivity(UpdatePasswordActivity.class).setup().get();
		type(pwd, R.id.old_password, "wrong");
		type(pwd, R.id.new_password, "654321");
		click(pwd, R.id.sure_btn);
		waitTip("修改密码失败，请检查网络或稍后重试");
		assertTrue(!pwd.isFinishing());

		UpdatePhoneActivity phone = Robolectric.buildActivity(UpdatePhoneActivity.class).setup().get();
		click(phone, R.id.code_btn);
		assertEquals("手机号不能为空", TestSupport.latestTip());
		type(phone, R.id.phone, "13811112222");
		type(phone, R.id.code, "0000");
		click(phone, R.id.sure_btn);
		waitTip("验证码错误");
		assertEquals("13800000001", account("admin", "123456").get("tel").getAsString());
	}

	@Test
	public void j9TheAppReachesTheServerThatHostDaoStores() {
		String url = BargainApplication.SERVER_HOSTS;
		new HostDao(RuntimeEnvironment.getApplication()).insertHost(url);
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
		assertEquals("13900002222", account("hoststaff", "abc123").get("tel").getAsString());
	}
}
