package com.u6u.merchant.bargain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.u6u.merchant.bargain.activity.ChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J14: the chat screen against the chat relay of the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class BusinessChatTest extends BusinessTestBase {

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

	@Test
	public void messageRowsAndResendAfterAFailedSend() {
		customerSays("kehu02", "r1", "Hi");
		TestSupport.waitUntil(() -> conversation("kehu02").getAllMsgCount() == 1);
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
				new Intent(app, ChatActivity.class).putExtra("userId", "kehu02")).setup().get();
		ListView list = (ListView) chat.findViewById(R.id.message_list_id);

		TestSupport.stopServer();
		((EditText) chat.findViewById(R.id.chat_message)).setText("请稍等");
		chat.findViewById(R.id.send_button).performClick();
		TestSupport.waitUntil(() -> conversation("kehu02").getLastMessage().status == EMMessage.Status.FAIL);
		// a received row on the left without sending state, a sent row on the right with it
		View received = list.getAdapter().getView(0, null, list);
		View sent = list.getAdapter().getView(1, null, list);
		assertNull(received.findViewById(R.id.msg_status));
		assertEquals(View.VISIBLE, sent.findViewById(R.id.msg_status).getVisibility());
		assertEquals(View.GONE, sent.findViewById(R.id.pb_sending).getVisibility());

		// the failure mark sends it again
		TestSupport.startServer();
		sent.findViewById(R.id.msg_status).performClick();
		TestSupport.waitUntil(() -> conversation("kehu02").getLastMessage().status == EMMessage.Status.SUCCESS);
		assertTrue(TestSupport.post("chat", "receive", "user", "kehu02").contains("请稍等"));
	}
}
