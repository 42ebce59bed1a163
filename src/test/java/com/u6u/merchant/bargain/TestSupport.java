/*
 * Static helpers that tests use to run the app against a local HTTP server and to watch what it
 * does. startServer replaces any running server and points both BargainApplication.SERVER_HOSTS
 * and the chat manager at the new URL. The static server field is shared by startServer,
 * stopServer and post, so post needs startServer to have run first. waitUntil drives the main
 * looper while the app's background threads work, and next builds on it. The other helpers click
 * past the screens' debounce, read texts and tips, and stand in for the media provider.
 */
package com.u6u.merchant.bargain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.u6u.merchant.bargain.domain.SessionInfo;
import com.u6u.merchant.bargain.http.AbstractHttpTool;
import com.u6u.merchant.bargain.http.BaseHttpTool;
import com.u6u.merchant.bargain.http.response.LoginResult;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * What the tests share: the server replacement of stubs/ on loopback with the app pointed at it,
 * a real login, waiting for the app's background threads, and the latest tip shown.
 */
public final class TestSupport {

	/**
	 * Set by startServer and null again after stopServer; post reads its URL, so calling post
	 * while it is null throws a NullPointerException.
	 */
	private static StubServer server;

	private TestSupport() {
	}

	/** A fresh server from the seed, on a free loopback port; the app's SERVER_HOSTS points at it. */
	public static StubServer startServer() {
		// Stopping first means a second call does not leave the earlier server running beside the
		// new one.
		stopServer();
		server = StubServer.start(0);
		// The app's HTTP tools and the chat manager each keep their own address, so both are
		// repointed before any request is made.
		BargainApplication.SERVER_HOSTS = server.url();
		EMChatManager.getInstance().setServerAddress(server.url());
		return server;
	}

	public static void stopServer() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	/** Logs in through BaseHttpTool and stores the session as LoginActivity does. */
	public static SessionInfo login(String login, String pwd) {
		LoginResult result = BaseHttpTool.getSingleton().login(login, pwd);
		// A status other than 1 fails the test here, before anything is stored.
		assertEquals(1, result.status);
		// Stores the session where the screens read it later, so tests can open logged-in screens
		// directly.
		BaseHttpTool.getSingleton().saveLoginInfo(RuntimeEnvironment.getApplication(), result.data);
		return result.data;
	}

	/** Idles the main looper until the condition holds; fails after 10 s. */
	public static void waitUntil(BooleanSupplier condition) {
		// The deadline is 10000 ms from the first call.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Each round first runs the tasks already posted to the main looper, so results that
			// background threads hand to the main thread can make the condition true.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// The deadline is checked after the condition, so a condition that becomes true in the
			// last round still passes; fail throws, which ends the loop.
			if (System.currentTimeMillis() > end) {
				fail("condition not met within 10 s");
			}
			try {
				// The short sleep gives the background threads time to run instead of spinning the
				// loop.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Static, so the guard also spaces out clicks made by different tests in the same JVM.
	 */
	private static long lastClick;

	/** Clicks past the screens' 500 ms double-tap guard. */
	public static void click(View v) {
		// For example, a last click at 1000 ms and a call at 1200 ms give a wait of 310 ms; 510
		// leaves 10 ms over the 500 ms guard, and a negative wait is clamped to 0 below.
		long wait = lastClick + 510 - System.currentTimeMillis();
		try {
			Thread.sleep(Math.max(0, wait));
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		lastClick = System.currentTimeMillis();
		v.performClick();
	}

	public static void click(Activity a, int id) {
		click(a.findViewById(id));
	}

	/** The screen that from started (once it has), set up as the system sets it up. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		// peek leaves the intent in place; getNextStartedActivity then takes it off, so the next
		// call waits for the screen started after this one.
		waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup() takes the new activity through its lifecycle to resumed and visible, with the
		// intent it was started with.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The text of the latest tip (CommonUtils.showTipMsg), or null when none was shown. */
	public static String latestTip() {
		Toast toast = ShadowToast.getLatestToast();
		View view = toast == null ? null : toast.getView();
		// A toast with no view gives null. A tip's view is expected to hold a TextView with id
		// text; without one, a NullPointerException is thrown here.
		return view == null ? null : ((TextView) view.findViewById(R.id.text)).getText().toString();
	}

	/** A raw form POST to the server (keyValues: name, value, name, value...); returns the body. */
	public static String post(String module, String action, String... keyValues) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// Names and values are paired in order; an odd trailing name is dropped, so three strings
		// give one pair.
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			pairs.add(new BasicNameValuePair(keyValues[i], keyValues[i + 1]));
		}
		// Goes through the app's own form POST (Http below), so the request is built the way the
		// app builds it.
		return new Http().post(server.url() + "?m=" + module + "&a=" + action, pairs);
	}

	/**
	 * A stand-in for the device's media provider: it lists the album's photos and answers the scan
	 * of a camera intent's file (Intent.migrateExtraStreamToClipData) with the file's own uri.
	 */
	public static void mediaStore(Context context, File... album) {
		ContentProvider media = new ContentProvider() {
			public Bundle call(String method, String arg, Bundle extras) {
				Bundle out = new Bundle();
				out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
				return out;
			}
			public boolean onCreate() { return true; }
			// Every query gets the same single-column cursor with the album's absolute paths,
			// whatever its uri, projection or selection.
			public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
				MatrixCursor images = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
				for (File photo : album) {
					images.addRow(new Object[] { photo.getAbsolutePath() });
				}
				return images;
			}
			public String getType(Uri u) { return null; }
			public Uri insert(Uri u, ContentValues v) { return null; }
			public int delete(Uri u, String s, String[] a) { return 0; }
			public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		};
		ProviderInfo info = new ProviderInfo();
		info.authority = MediaStore.AUTHORITY;
		// attachInfo records the authority and runs onCreate, so the provider is ready before it
		// is registered for MediaStore.AUTHORITY.
		media.attachInfo(context, info);
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
	}

	/** What the app's background threads threw while the action ran and in the second after. */
	public static List<Throwable> crashesOf(Runnable action) throws InterruptedException {
		// Copy-on-write because the handler adds from the crashing background threads while the
		// test thread builds and returns the list.
		List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// A thread that dies without a handler of its own ends up here, so its exception is
		// recorded instead of reported.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			action.run();
			// Gives background work started by the action a second to finish or fail, then runs
			// what it posted to the main thread.
			Thread.sleep(1000);
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			// Restored in finally, so a throwing action does not leave the recording handler in
			// place for later tests.
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		return crashes;
	}

	/**
	 * Runs the steps with the app pointed at a server on loopback that gives every request the same
	 * JSON answer; the app's server is restored after.
	 */
	public static void whileServerAnswers(String json, Runnable steps) throws IOException {
		// Port 0 lets the system choose a free port; backlog 0 means the system default.
		HttpServer bare = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		bare.createContext("/", exchange -> {
			byte[] body = json.getBytes("UTF-8");
			// The length sent is that of the UTF-8 bytes, not the characters, so non-ASCII JSON is
			// sent whole.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		bare.start();
		// Only SERVER_HOSTS is switched; the chat manager keeps its own address, so chat traffic
		// still goes to the StubServer.
		String hosts = BargainApplication.SERVER_HOSTS;
		BargainApplication.SERVER_HOSTS = "http://127.0.0.1:" + bare.getAddress().getPort() + "/";
		try {
			steps.run();
		} finally {
			// stop(0) closes the server at once without waiting for open exchanges, and the saved
			// address is put back even when the steps throw.
			bare.stop(0);
			BargainApplication.SERVER_HOSTS = hosts;
		}
	}

	/** AbstractHttpTool's form POST, reached as its subclasses reach it. */
	static class Http extends AbstractHttpTool {
		/**
		 * Reaches doPost from outside the app's tool classes, with a URL the test chooses.
		 */
		String post(String url, List<NameValuePair> pairs) {
			return doPost(url, pairs);
		}
	}
}
