package com.u6u.merchant.bargain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.u6u.merchant.bargain.activity.ChatActivity;
import com.u6u.merchant.bargain.hx.controller.HXSDKHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The business tab (J10-J14) against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class BusinessJobsTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		TestSupport.startServer();
		TestSupport.login("admin", "123456");
		if (HXSDKHelper.getInstance() == null) {
			new BargainHXSDKHelper().onInit(app);
		}
		EMChatManager.getInstance().init(app);
		EMChatManager.getInstance().setServerAddress(BargainApplication.SERVER_HOSTS);
		EMChatManager.getInstance().login("admin", "pwd", null);
		TestSupport.waitUntil(() -> "admin".equals(EMChatManager.getInstance().getCurrentUser()));
	}

	@After
	public void tearDown() {
		EMChatManager.getInstance().logout(null);
		TestSupport.stopServer();
	}

	private static void customerSays(String customer, String msgId, String text) {
		TestSupport.post("chat", "send", "from", customer, "to", "admin", "text", text, "msgId", msgId, "time",
				String.valueOf(System.currentTimeMillis()));
	}

	private static EMConversation conversation(String user) {
		return EMChatManager.getInstance().getConversationByType(user, EMConversation.EMConversationType.Chat);
	}

	private static String rowText(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.tv_chatcontent)).getText().toString();
	}

	@Test
	public void j14ChatShowsSendsAndReceives() {
		customerSays("kehu01", "c1", "有大床房吗");
		TestSupport.waitUntil(() -> conversation("kehu01").getAllMsgCount() == 1);

		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
				new Intent(app, ChatActivity.class).putExtra("userId", "kehu01")).setup().get();
		ListView list = (ListView) chat.findViewById(R.id.message_list_id);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("有大床房吗", rowText(list, 0));
		assertEquals(0, EMChatManager.getInstance().getUnreadMsgsCount());

		EditText input = (EditText) chat.findViewById(R.id.chat_message);
		View send = chat.findViewById(R.id.send_button);
		assertTrue(!send.isEnabled());
		input.setText("有的，欢迎入住");
		assertTrue(send.isEnabled());
		send.performClick();
		assertEquals("", input.getText().toString());
		TestSupport.waitUntil(() -> TestSupport.post("chat", "receive", "user", "kehu01").contains("有的，欢迎入住"));
		assertEquals(2, list.getAdapter().getCount());

		// a customer's message while the chat is open
		customerSays("kehu01", "c2", "好的");
		TestSupport.waitUntil(() -> list.getAdapter().getCount() == 3);
		assertEquals("好的", rowText(list, 2));
	}
}
