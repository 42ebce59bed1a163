/*
 * All mutable state here and in every EMConversation is guarded by the single LOCK. Listeners and
 * callbacks are never called while the lock is held; they get snapshots taken inside it. Each
 * login or init replaces the Session, and a polling thread changes shared state only while it is
 * still the current session, so a thread that outlives its session does nothing. Connection
 * listeners are told through a Handler on the main looper, while event listeners and callbacks run
 * on the background thread that did the work. Once a context is set, conversations are written to
 * the store after each added message and each status or read change.
 */
package com.easemob.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the chat SDK's EMChatManager, working against the chat part of the server
 * replacement (stubs/java/stubserver): a message sent is posted to SERVER?m=chat&a=send (from,
 * to, text, msgId, time), which keeps it for the other account; the messages are sent one after
 * another, in the order given. A login posts SERVER?m=chat&a=login (user), which starts the
 * account's one chat session on the server; while an account is logged in, a daemon thread posts
 * SERVER?m=chat&a=receive (user, session) about every 500 ms and every message it gets is stored
 * and handed to the event listeners as EventNewMessage. When the server refuses a receive, a
 * newer login of the account (another device) has ended this session: the connection listeners
 * are told onDisconnected(ERROR_CONNECTION_CONFLICT) and the receiving stops.
 *
 * Conversations are kept per account, in a JSON file of the app's files dir (emchat/ACCOUNT.json)
 * once init(Context) has given the manager a context. The logged-in account is remembered
 * across restarts of the app: init logs it in again.
 *
 * Stand-in-only members: setServerAddress(String) and init(Context).
 */
public class EMChatManager {
	/** Error code of a login or send that could not reach the server, and of a lost connection. */
	public static final int ERROR_SERVER_UNREACHABLE = -1001;
	/** Error code of a send while no account is logged in, or that the server refused. */
	public static final int ERROR_SEND_FAILED = -2001;
	/** Error code of a session that a login of the same account elsewhere has ended. */
	public static final int ERROR_CONNECTION_CONFLICT = -1014;

	static final Object LOCK = new Object();
	private static final long POLL_INTERVAL = 500;
	private static final String PREFS = "emchat";

	private static final EMChatManager instance = new EMChatManager();

	private final Gson gson = new Gson();
	/** Sends the messages one after another, in the order given. */
	private final ExecutorService sender = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable task) {
			Thread thread = new Thread(task, "emchat-send");
			thread.setDaemon(true);
			return thread;
		}
	});
	private volatile String serverAddress;
	private Context appContext;

	private String currentUser;
	private Session session;
	private boolean connected;
	/** account -> (other account -> conversation), for the accounts loaded so far. */
	private final Map<String, Map<String, EMConversation>> accounts = new LinkedHashMap<String, Map<String, EMConversation>>();
	private final Map<EMEventListener, Set<EMNotifierEvent.Event>> eventListeners = new LinkedHashMap<EMEventListener, Set<EMNotifierEvent.Event>>();
	private final List<EMConnectionListener> connectionListeners = new ArrayList<EMConnectionListener>();

	private EMChatManager() {
	}

	public static EMChatManager getInstance() {
		return instance;
	}

	/** Stand-in only: the server replacement's address, e.g. "http://127.0.0.1:18321/". */
	public void setServerAddress(String url) {
		this.serverAddress = url;
	}

	/**
	 * Stand-in only, called once when the app starts: drops whatever a previous start left in
	 * memory, keeps the context for the conversation store and, when an account was still logged
	 * in when the app last stopped, logs it in again (it connects in the background).
	 */
	public void init(Context context) {
		synchronized (LOCK) {
			endSession();
			appContext = context.getApplicationContext();
			accounts.clear();
			eventListeners.clear();
			connectionListeners.clear();
			SharedPreferences prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			String user = prefs.getString("user", null);
			if (user != null) {
				startSession(user, false, null);
			}
		}
	}

	/**
	 * Logs in on a thread of its own: the account is logged in once the server replacement has
	 * started its chat session; the callback is called on that thread.
	 */
	public void login(final String user, final String password, final EMCallBack callback) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String chatSession;
				try {
					chatSession = chatLogin(serverAddress, user);
				} catch (IOException e) {
					if (callback != null) {
						callback.onError(ERROR_SERVER_UNREACHABLE, "chat server unreachable: " + e.getMessage());
					}
					return;
				}
				synchronized (LOCK) {
					endSession();
					// The password is only stored in the preferences and is never checked, so any
					// password logs in here, unlike the SDK, whose login fails on a wrong
					// password.
					startSession(user, true, chatSession);
					if (appContext != null) {
						appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
								.putString("user", user).putString("password", password).commit();
					}
				}
				notifyConnected(connectionListenersSnapshot());
				if (callback != null) {
					callback.onSuccess();
				}
			}
		}, "emchat-login");
		thread.setDaemon(true);
		thread.start();
	}

	/** Logs the account out: its receiving stops and it is not logged in again at the next start. */
	public void logout(EMCallBack callback) {
		synchronized (LOCK) {
			endSession();
			currentUser = null;
			if (appContext != null) {
				appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().commit();
			}
		}
		if (callback != null) {
			callback.onSuccess();
		}
	}

	/** The logged-in account, or null. */
	public String getCurrentUser() {
		synchronized (LOCK) {
			return currentUser;
		}
	}

	/** Reads the logged-in account's conversations from its store, if that was not done yet. */
	public void loadAllConversations() {
		synchronized (LOCK) {
			conversations();
		}
	}

	/** The logged-in account's conversation with user, a new empty one the first time. */
	public EMConversation getConversationByType(String user, EMConversation.EMConversationType type) {
		synchronized (LOCK) {
			Map<String, EMConversation> conversations = conversations();
			EMConversation conversation = conversations.get(user);
			if (conversation == null) {
				conversation = new EMConversation(currentUser, user, new ArrayList<EMMessage>(), 0);
				if (currentUser != null) {
					conversations.put(user, conversation);
				}
			}
			return conversation;
		}
	}

	/** The logged-in account's conversations by the other account's name. */
	public Hashtable<String, EMConversation> getAllConversations() {
		synchronized (LOCK) {
			return new Hashtable<String, EMConversation>(conversations());
		}
	}

	/** Unread received messages in all of the logged-in account's conversations. */
	public int getUnreadMsgsCount() {
		synchronized (LOCK) {
			int count = 0;
			for (EMConversation conversation : conversations().values()) {
				count += conversation.getUnreadMsgCount();
			}
			return count;
		}
	}

	/**
	 * Keeps the message in its conversation and posts it to the server replacement on a thread
	 * of its own; status becomes INPROGRESS, then SUCCESS or FAIL, and the callback is called on
	 * that thread.
	 */
	public void sendMessage(final EMMessage message, final EMCallBack callback) {
		final String user = getCurrentUser();
		if (user == null) {
			message.status = EMMessage.Status.FAIL;
			if (callback != null) {
				callback.onError(ERROR_SEND_FAILED, "not logged in");
			}
			return;
		}
		if (message.getFrom() == null) {
			message.setFrom(user);
		}
		getConversationByType(message.getTo(), EMConversation.EMConversationType.Chat).addMessage(message);
		message.status = EMMessage.Status.INPROGRESS;
		sender.execute(new Runnable() {
			@Override
			public void run() {
				int error = 0;
				String errorMessage = null;
				try {
					JsonObject answer = post(serverAddress, "send", "from", message.getFrom(), "to", message.getTo(), "text",
							message.getBody().getMessage(), "msgId", message.getMsgId(), "time",
							String.valueOf(message.getMsgTime()));
					if (!answer.has("status") || answer.get("status").getAsInt() != 1) {
						error = ERROR_SEND_FAILED;
						errorMessage = answer.has("msg") ? answer.get("msg").getAsString() : "refused";
					}
				} catch (IOException e) {
					error = ERROR_SERVER_UNREACHABLE;
					errorMessage = e.getMessage();
				}
				synchronized (LOCK) {
					message.status = error == 0 ? EMMessage.Status.SUCCESS : EMMessage.Status.FAIL;
					save(user);
				}
				if (callback != null) {
					if (error == 0) {
						callback.onSuccess();
					} else {
						callback.onError(error, errorMessage);
					}
				}
			}
		});
	}

	/** Registers the listener for the events of filter, in place of any filter it had. */
	public void registerEventListener(EMEventListener listener, EMNotifierEvent.Event[] filter) {
		synchronized (LOCK) {
			eventListeners.put(listener, filter.length == 0 ? EnumSet.noneOf(EMNotifierEvent.Event.class)
					: EnumSet.copyOf(Arrays.asList(filter)));
		}
	}

	public void unregisterEventListener(EMEventListener listener) {
		synchronized (LOCK) {
			eventListeners.remove(listener);
		}
	}

	/** Adds the listener; while connected it is told so at once (on the main thread). */
	public void addConnectionListener(EMConnectionListener listener) {
		boolean tell;
		synchronized (LOCK) {
			connectionListeners.add(listener);
			tell = connected;
		}
		if (tell) {
			List<EMConnectionListener> one = new ArrayList<EMConnectionListener>();
			one.add(listener);
			notifyConnected(one);
		}
	}

	public void removeConnectionListener(EMConnectionListener listener) {
		synchronized (LOCK) {
			connectionListeners.remove(listener);
		}
	}

	/** Writes an account's conversations to its store (caller holds LOCK). */
	void save(String account) {
		if (account == null || appContext == null || !accounts.containsKey(account)) {
			return;
		}
		Map<String, List<EMMessage>> stored = new LinkedHashMap<String, List<EMMessage>>();
		for (Map.Entry<String, EMConversation> entry : accounts.get(account).entrySet()) {
			stored.put(entry.getKey(), entry.getValue().getStoredMessages());
		}
		File file = storeFile(account);
		file.getParentFile().mkdirs();
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				out.write(gson.toJson(stored).getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** The logged-in account's conversations, read from its store the first time (caller holds LOCK). */
	private Map<String, EMConversation> conversations() {
		if (currentUser == null) {
			return new LinkedHashMap<String, EMConversation>();
		}
		Map<String, EMConversation> conversations = accounts.get(currentUser);
		if (conversations == null) {
			conversations = new LinkedHashMap<String, EMConversation>();
			for (Map.Entry<String, List<EMMessage>> entry : readStore(currentUser).entrySet()) {
				// Like a fresh start of the SDK: only each conversation's newest message is in memory.
				conversations.put(entry.getKey(), new EMConversation(currentUser, entry.getKey(), entry.getValue(), 1));
			}
			accounts.put(currentUser, conversations);
		}
		return conversations;
	}

	private Map<String, List<EMMessage>> readStore(String account) {
		Map<String, List<EMMessage>> stored = null;
		if (appContext != null && storeFile(account).exists()) {
			try {
				InputStream in = new FileInputStream(storeFile(account));
				try {
					stored = gson.fromJson(new String(readAll(in), "UTF-8"),
							new TypeToken<LinkedHashMap<String, ArrayList<EMMessage>>>() {
							}.getType());
				} finally {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return stored != null ? stored : new LinkedHashMap<String, List<EMMessage>>();
	}

	private File storeFile(String account) {
		return new File(new File(appContext.getFilesDir(), "emchat"), account + ".json");
	}

	/** Caller holds LOCK; chatSession is null when the session is still to log in. */
	private void startSession(String user, boolean isConnected, String chatSession) {
		currentUser = user;
		connected = isConnected;
		session = new Session(user, chatSession);
		Thread poller = new Thread(session, "emchat-receive");
		poller.setDaemon(true);
		session.thread = poller;
		poller.start();
	}

	/** Caller holds LOCK. */
	private void endSession() {
		if (session != null) {
			session.running = false;
			session.thread.interrupt();
			session = null;
		}
		connected = false;
	}

	/** Stores the messages a receive brought and hands each to the listeners of EventNewMessage. */
	private void deliver(Session from, List<EMMessage> received) {
		for (EMMessage message : received) {
			List<EMEventListener> listeners = new ArrayList<EMEventListener>();
			synchronized (LOCK) {
				if (from != session) {
					return;
				}
				EMConversation conversation = getConversationByType(message.getFrom(), EMConversation.EMConversationType.Chat);
				int before = conversation.getAllMsgCount();
				conversation.addMessage(message);
				if (conversation.getAllMsgCount() == before) {
					continue;
				}
				for (Map.Entry<EMEventListener, Set<EMNotifierEvent.Event>> entry : eventListeners.entrySet()) {
					if (entry.getValue().contains(EMNotifierEvent.Event.EventNewMessage)) {
						listeners.add(entry.getKey());
					}
				}
			}
			for (EMEventListener listener : listeners) {
				listener.onEvent(new EMNotifierEvent(EMNotifierEvent.Event.EventNewMessage, message));
			}
		}
	}

	private List<EMConnectionListener> connectionListenersSnapshot() {
		synchronized (LOCK) {
			return new ArrayList<EMConnectionListener>(connectionListeners);
		}
	}

	private void notifyConnected(final List<EMConnectionListener> listeners) {
		mainHandler().post(new Runnable() {
			@Override
			public void run() {
				for (EMConnectionListener listener : listeners) {
					listener.onConnected();
				}
			}
		});
	}

	private void notifyDisconnected(final List<EMConnectionListener> listeners, final int error) {
		mainHandler().post(new Runnable() {
			@Override
			public void run() {
				for (EMConnectionListener listener : listeners) {
					listener.onDisconnected(error);
				}
			}
		});
	}

	private Handler mainHandler() {
		return new Handler(Looper.getMainLooper());
	}

	/** Starts the account's chat session on the server replacement; its id. */
	private String chatLogin(String server, String user) throws IOException {
		JsonObject answer = post(server, "login", "user", user);
		if (!answer.has("data") || !answer.get("data").isJsonObject()) {
			throw new IOException(answer.has("msg") ? answer.get("msg").getAsString() : "refused");
		}
		return answer.getAsJsonObject("data").get("session").getAsString();
	}

	/**
	 * The messages the server replacement kept for user (it hands them over once), or null when it
	 * refuses the chat session, which a newer login of the account has ended.
	 */
	private List<EMMessage> receive(String server, String user, String chatSession) throws IOException {
		JsonObject answer = post(server, "receive", "user", user, "session", chatSession);
		if (!answer.has("status") || answer.get("status").getAsInt() != 1) {
			return null;
		}
		List<EMMessage> received = new ArrayList<EMMessage>();
		JsonElement data = answer.get("data");
		if (data != null && data.isJsonArray()) {
			JsonArray array = data.getAsJsonArray();
			for (JsonElement element : array) {
				JsonObject item = element.getAsJsonObject();
				received.add(EMMessage.createReceivedTextMessage(item.get("msgId").getAsString(),
						item.get("from").getAsString(), user, item.get("text").getAsString(),
						item.get("time").getAsLong()));
			}
		}
		return received;
	}

	/** A form POST to SERVER?m=chat&a=ACTION; the answer's JSON object. */
	private JsonObject post(String server, String action, String... keyValues) throws IOException {
		if (server == null) {
			throw new IOException("no chat server address set");
		}
		StringBuilder form = new StringBuilder();
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(keyValues[i], "UTF-8")).append('=')
					.append(URLEncoder.encode(keyValues[i + 1] == null ? "" : keyValues[i + 1], "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(server + "?m=chat&a=" + action).openConnection();
		try {
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			try {
				out.write(form.toString().getBytes("UTF-8"));
			} finally {
				out.close();
			}
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			InputStream in = connection.getInputStream();
			try {
				JsonObject answer = gson.fromJson(new String(readAll(in), "UTF-8"), JsonObject.class);
				if (answer == null) {
					throw new IOException("empty answer");
				}
				return answer;
			} catch (RuntimeException e) {
				throw new IOException("not a JSON answer", e);
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toByteArray();
	}

	/** One logged-in account's receiving, until logout (or the next login or start). */
	private class Session implements Runnable {
		final String user;
		/** The server the session started with: a receive still under way when it ends takes nothing from the next one's. */
		final String server = serverAddress;
		/** The server's id of this chat session; null until it has logged in. */
		String chatSession;
		volatile boolean running = true;
		Thread thread;

		Session(String user, String chatSession) {
			this.user = user;
			this.chatSession = chatSession;
		}

		@Override
		public void run() {
			while (running) {
				try {
					Thread.sleep(POLL_INTERVAL);
				} catch (InterruptedException e) {
					return;
				}
				if (!running) {
					return;
				}
				List<EMMessage> received;
				try {
					if (chatSession == null) {
						chatSession = chatLogin(server, user);
					}
					received = receive(server, user, chatSession);
				} catch (IOException e) {
					boolean lost;
					synchronized (LOCK) {
						lost = session == this && connected;
						if (lost) {
							connected = false;
						}
					}
					if (lost) {
						notifyDisconnected(connectionListenersSnapshot(), ERROR_SERVER_UNREACHABLE);
					}
					continue;
				}
				if (received == null) {
					boolean ended;
					synchronized (LOCK) {
						ended = session == this;
						if (ended) {
							endSession();
						}
					}
					if (ended) {
						notifyDisconnected(connectionListenersSnapshot(), ERROR_CONNECTION_CONFLICT);
					}
					return;
				}
				boolean regained;
				synchronized (LOCK) {
					regained = session == this && !connected;
					if (regained) {
						connected = true;
					}
				}
				if (regained) {
					notifyConnected(connectionListenersSnapshot());
				}
				deliver(this, received);
			}
		}
	}
}
