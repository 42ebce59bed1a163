/*
 * Drives the chat screen end to end against a local chat relay: customers' messages come in
 * through customerSays, and what the merchant sends is read back with customerReceives. Each test
 * first waits for the local conversation to hold the incoming messages, then builds ChatActivity
 * for that customer's userId and acts on its list, input and send button. Holding the server
 * object's monitor pauses the relay's replies, which the first test uses to queue several sends at
 * once. The tests share the chat manager's conversations, so each uses its own customer id.
 */
package com.u6u.merchant.bargain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import java.lang.reflect.Field;
import java.time.Duration;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.u6u.merchant.bargain.activity.ChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.robolectric.Shadows.shadowOf;

/** The chat screen against the chat relay of the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class BusinessChatTest extends BusinessTestBase {

	@Test
	public void chatShowsSendsAndReceives() throws InterruptedException {
		customerSays("kehu01", "c1", "有大床房吗");
		// The notification is checked only after the message is stored, because it is raised from
		// the same arrival.
		TestSupport.waitUntil(() -> conversation("kehu01").getAllMsgCount() == 1);
		// with no chat or main screen in front it is notified, and the notification opens this chat
		ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		TestSupport.waitUntil(() -> notifications.size() == 1);
		Notification notification = notifications.getAllNotifications().get(0);
		assertEquals("kehu01: 有大床房吗", shadowOf(notification).getContentText().toString());
		// The notification's saved intent carries the same userId extra that ChatActivity is
		// started with below.
		assertEquals("kehu01", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("userId"));

		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
				new Intent(app, ChatActivity.class).putExtra("userId", "kehu01")).setup().get();
		ListView list = (ListView) chat.findViewById(R.id.message_list_id);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("有大床房吗", rowText(list, 0));
		// Opening the chat marks its messages read, so the earlier unread message no longer
		// counts.
		assertEquals(0, EMChatManager.getInstance().getUnreadMsgsCount());

		EditText input = (EditText) chat.findViewById(R.id.chat_message);
		View send = chat.findViewById(R.id.send_button);
		// The send button stays disabled while the input is empty and is enabled as soon as text
		// is typed.
		assertTrue(!send.isEnabled());
		input.setText("有的，欢迎入住");
		assertTrue(send.isEnabled());
		send.performClick();
		assertEquals("", input.getText().toString());
		TestSupport.waitUntil(() -> customerReceives("kehu01").contains("有的，欢迎入住"));
		// Two rows now: the customer's question and the merchant's reply.
		assertEquals(2, list.getAdapter().getCount());

		// texts sent quickly, while the server is slow to answer, reach the customer in the order they were sent
		synchronized (server) { // the server answers nothing meanwhile
			for (int i = 1; i <= 3; i++) {
				chat.sendTextMessage("第" + i + "条");
				shadowOf(Looper.getMainLooper()).idle(); // its row is drawn, which sends it
			}
			// Holding the lock for 300 ms keeps all three sends waiting on the relay together, so
			// their order depends on the client's queue, not on timing.
			Thread.sleep(300);
		}
		// Five messages: one received, one reply and three queued; all of them must reach SUCCESS
		// before the order is checked.
		TestSupport.waitUntil(() -> conversation("kehu01").getAllMsgCount() == 5
				&& conversation("kehu01").getAllMessages().stream().allMatch(m -> m.status == EMMessage.Status.SUCCESS));
		String received = customerReceives("kehu01");
		// Compares neighbours 1 with 2 and 2 with 3, which covers the whole order of the three
		// texts.
		for (int i = 1; i < 3; i++) {
			assertTrue(received.indexOf("第" + i + "条") < received.indexOf("第" + (i + 1) + "条"));
		}

		// a customer's message while the chat is open, not notified
		customerSays("kehu01", "c2", "好的");
		// Six rows: the five earlier messages plus the new one, appended at position 5.
		TestSupport.waitUntil(() -> list.getAdapter().getCount() == 6);
		assertEquals("好的", rowText(list, 5));
		// The only notification still holds the first text, so nothing was notified for the
		// message that arrived while the chat was open.
		assertEquals("kehu01: 有大床房吗", shadowOf(notifications.getAllNotifications().get(0)).getContentText().toString());
	}

	@Test
	public void messageRowsAndResendAfterAFailedSend() {
		customerSays("kehu02", "r1", "Hi");
		TestSupport.waitUntil(() -> conversation("kehu02").getAllMsgCount() == 1);
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
				new Intent(app, ChatActivity.class).putExtra("userId", "kehu02")).setup().get();
		ListView list = (ListView) chat.findViewById(R.id.message_list_id);

		// With the relay stopped, the next send must end in FAIL instead of hanging.
		TestSupport.stopServer();
		((EditText) chat.findViewById(R.id.chat_message)).setText("请稍等");
		chat.findViewById(R.id.send_button).performClick();
		TestSupport.waitUntil(() -> conversation("kehu02").getLastMessage().status == EMMessage.Status.FAIL);
		// a received row on the left without sending state, a sent row on the right with it
		View received = list.getAdapter().getView(0, null, list);
		View sent = list.getAdapter().getView(1, null, list);
		// Received rows use a layout without a status view at all, so the lookup returns null.
		assertNull(received.findViewById(R.id.msg_status));
		assertEquals(View.VISIBLE, sent.findViewById(R.id.msg_status).getVisibility());
		assertEquals(View.GONE, sent.findViewById(R.id.pb_sending).getVisibility());

		// the failure mark sends it again
		TestSupport.startServer();
		// The click listener survives on a row built outside the list, so clicking its status view
		// resends the failed message now that the relay is back.
		sent.findViewById(R.id.msg_status).performClick();
		TestSupport.waitUntil(() -> conversation("kehu02").getLastMessage().status == EMMessage.Status.SUCCESS);
		assertTrue(customerReceives("kehu02").contains("请稍等"));
	}

	@Test
	public void olderMessagesOnPull() throws Exception {
		for (int i = 1; i <= 25; i++) {
			customerSays("kehu03", "p" + i, "消息" + i);
		}
		TestSupport.waitUntil(() -> conversation("kehu03").getAllMsgCount() == 25);
		// a fresh start of the chat manager: only each conversation's newest message is in memory
		EMChatManager.getInstance().init(app);
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
				new Intent(app, ChatActivity.class).putExtra("userId", "kehu03")).setup().get();
		ListView list = (ListView) chat.findViewById(R.id.message_list_id);
		// 21 rows are shown, 消息5 to 消息25; the four oldest wait for a pull.
		assertEquals(21, list.getAdapter().getCount());
		assertEquals("消息5", rowText(list, 0));

		// scrolled to the top, a pull down loads the older ones
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) chat.findViewById(R.id.chat_swipe_layout);
		long t = SystemClock.uptimeMillis();
		// The finger goes down at y=50 and moves in 30-pixel steps to 450, a 400-pixel drag that
		// is far enough for the widget to start refreshing.
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		for (int y = 60; y <= 450; y += 30) {
			swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 450, 0));
		assertTrue(swipe.isRefreshing());
		// the widget tells its listener when the spinner's animation ends, which Robolectric does not play
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(swipe.isRefreshing());
		// The remaining four messages are inserted above, giving 25 rows with 消息1 first.
		assertEquals(25, list.getAdapter().getCount());
		assertEquals("消息1", rowText(list, 0));
		// a short page was the last one
		((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("没有更多的消息了", TestSupport.latestTip());
	}
}
