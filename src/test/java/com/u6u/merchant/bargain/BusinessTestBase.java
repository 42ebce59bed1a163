/*
 * Shared setup for the business tab's tests: before each one it takes the Robolectric application,
 * starts the stub server, logs the merchant in through TestSupport and logs the same user in to
 * the chat manager, waiting until the chat manager reports that user. After each test it logs out
 * of chat and then stops the server. The helpers let a test act as a customer through the server's
 * chat module, query the server as the logged-in merchant, restart the server from an edited seed,
 * and read rows and badges of screens on show. ask reads the session field and restartServerWith
 * replaces it, so setUp must run first and calls after a restart use the new login.
 */
package com.u6u.merchant.bargain;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.Consumer;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.u6u.merchant.bargain.domain.SessionInfo;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** What the business tab's tests share: the server, the merchant logged in, and in to chat. */
public abstract class BusinessTestBase {

	protected Application app;
	/**
	 * Holds the token and hotel id that ask() sends; restartServerWith() replaces it because a
	 * fresh server needs a fresh login.
	 */
	protected SessionInfo session;
	protected StubServer server;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		server = TestSupport.startServer();
		session = TestSupport.login("admin", "123456");
		// The chat login is given no callback, so the next line polls the chat manager until it
		// reports the user.
		EMChatManager.getInstance().login("admin", "pwd", null);
		TestSupport.waitUntil(() -> "admin".equals(EMChatManager.getInstance().getCurrentUser()));
	}

	@After
	public void tearDown() {
		// Chat is logged out before the server stops.
		EMChatManager.getInstance().logout(null);
		TestSupport.stopServer();
	}

	/**
	 * Posts a chat message from the customer to the merchant, stamped with the current time; the
	 * arguments after the module and action alternate key and value.
	 */
	protected static void customerSays(String customer, String msgId, String text) {
		TestSupport.post("chat", "send", "from", customer, "to", "admin", "text", text, "msgId", msgId, "time",
				String.valueOf(System.currentTimeMillis()));
	}

	/** What the customer's chat takes from the server: it logs in to chat, as its app does, then receives. */
	protected static String customerReceives(String customer) {
		// The receive call needs the chat session from the login answer's data object, so the
		// customer logs in first on every call.
		String chatSession = JsonParser.parseString(TestSupport.post("chat", "login", "user", customer)).getAsJsonObject()
				.getAsJsonObject("data").get("session").getAsString();
		return TestSupport.post("chat", "receive", "user", customer, "session", chatSession);
	}

	protected static EMConversation conversation(String user) {
		return EMChatManager.getInstance().getConversationByType(user, EMConversation.EMConversationType.Chat);
	}

	/**
	 * Builds the row from the adapter with no view to reuse, so it also works for positions that
	 * are not on screen.
	 */
	protected static String rowText(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.tv_chatcontent)).getText().toString();
	}

	/** The BadgeView that BusinessActivity / ConversationAdapter put beside a view. */
	protected static TextView badgeOf(View target) {
		// The badge is taken to be the last child of the target's parent; if none was added there,
		// this returns whatever view is last.
		ViewGroup frame = (ViewGroup) target.getParent();
		return (TextView) frame.getChildAt(frame.getChildCount() - 1);
	}

	/** The server's answer to a hotel action of the logged-in merchant. */
	protected JsonObject ask(String module, String action, String... keyValues) {
		// Four leading slots carry the token and hotel id pairs, then the caller's pairs follow;
		// for example ask("demand", "getQuote") posts exactly four entries, and one extra pair
		// makes six.
		String[] all = new String[keyValues.length + 4];
		all[0] = "token";
		all[1] = session.token;
		all[2] = "hotelId";
		all[3] = session.info.hotelId;
		System.arraycopy(keyValues, 0, all, 4, keyValues.length);
		return JsonParser.parseString(TestSupport.post(module, action, all)).getAsJsonObject();
	}

	/** A fresh server from the seed as change leaves it, the merchant logged in again. */
	protected void restartServerWith(Consumer<JsonObject> change) throws IOException {
		// The seed is read from the working directory as UTF-8 each time, so edits never touch the
		// file on disk.
		JsonObject db = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/seed.json")), "UTF-8"))
				.getAsJsonObject();
		change.accept(db);
		File seed = File.createTempFile("seed", ".json");
		Files.write(seed.toPath(), db.toString().getBytes("UTF-8"));
		// The property points the next server start at the temp copy; it is cleared in finally so
		// later starts read the default seed even if this start throws.
		System.setProperty("stub.seed", seed.getPath());
		try {
			TestSupport.startServer();
		} finally {
			System.clearProperty("stub.seed");
		}
		// A fresh server knows no earlier login, so the merchant logs in again and the new session
		// replaces the old one.
		session = TestSupport.login("admin", "123456");
	}

	protected static ListView list(Activity activity, int listId) {
		return (ListView) activity.findViewById(listId);
	}

	/** The row the list's adapter makes for a position. */
	protected static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}


	/** Types digits into a NumberEditText as the keyboard does, one key at a time. */
	protected static void type(Activity activity, String digits) {
		// Each setText replaces the whole text with one character, which the widget takes as one
		// key; "200" thus arrives as three separate digits.
		EditText input = (EditText) activity.findViewById(R.id.whcd_ye_number_input);
		for (char c : digits.toCharArray()) {
			input.setText(String.valueOf(c));
		}
	}
}
