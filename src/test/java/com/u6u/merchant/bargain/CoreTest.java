package com.u6u.merchant.bargain;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.sun.net.httpserver.HttpServer;
import com.u6u.merchant.bargain.db.HostDao;
import com.u6u.merchant.bargain.http.FileHttpTool;
import com.u6u.merchant.bargain.utils.CommonUtils;
import com.u6u.merchant.bargain.widget.TopMenuBar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The core classes: the server address, the HTTP base class, tips and the title bar. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {

	private HttpServer echo;
	private String echoUrl;
	private byte[] lastUpload;

	@Before
	public void startEcho() throws Exception {
		// answers a POST with its body; keeps a multipart upload's bytes; serves /file.bin
		echo = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		echo.createContext("/", exchange -> {
			byte[] body = readAll(exchange.getRequestBody());
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			byte[] answer = body;
			if ("GET".equals(exchange.getRequestMethod())) {
				answer = new byte[] {0, 1, 2, (byte) 0xff, 10, 13};
			} else if (type != null && type.startsWith("multipart/")) {
				lastUpload = body;
				answer = "uploaded".getBytes("UTF-8");
			}
			exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
			OutputStream out = exchange.getResponseBody();
			out.write(answer);
			out.close();
		});
		echo.start();
		echoUrl = "http://127.0.0.1:" + echo.getAddress().getPort() + "/";
	}

	@After
	public void stopEcho() {
		echo.stop(0);
	}

	@Test
	public void serverHostsFollowsTheStoredAddress() {
		BargainApplication app = (BargainApplication) RuntimeEnvironment.getApplication();
		assertEquals(app.getString(app.getResources().getIdentifier("server_hosts", "string", app.getPackageName())),
				BargainApplication.SERVER_HOSTS);
		new HostDao(app).insertHost("http://127.0.0.1:9/");
		app.onCreate();
		assertEquals("http://127.0.0.1:9/", BargainApplication.SERVER_HOSTS);
	}

	@Test
	public void postSendsItsPairsAndMovesFilesIntact() throws Exception {
		TestSupport.Http tool = new TestSupport.Http();
		assertEquals("name=%E9%85%92%E5%BA%97&n=1", tool.post(echoUrl, Arrays.<org.apache.http.NameValuePair>asList(
				new BasicNameValuePair("name", "酒店"), new BasicNameValuePair("n", "1"))));
		// an empty body and a server that can't be reached give null
		assertNull(tool.post(echoUrl, new java.util.ArrayList<org.apache.http.NameValuePair>()));
		assertNull(tool.post("http://127.0.0.1:1/", Arrays.<org.apache.http.NameValuePair>asList(new BasicNameValuePair("a", "b"))));

		File src = File.createTempFile("upload", ".bin");
		byte[] bytes = new byte[3000];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) (i * 7);
		}
		Files.write(src.toPath(), bytes);
		assertEquals("uploaded", tool.postFile(echoUrl, src.getAbsolutePath()));
		String upload = new String(lastUpload, "ISO-8859-1");
		assertTrue(upload.contains("name=\"file\"; filename=\"" + src.getName() + "\""));
		assertTrue(upload.contains(new String(bytes, "ISO-8859-1")));

		File saved = new File(src.getParentFile(), "down/file.bin");
		assertTrue(FileHttpTool.getSingleton().doGetFile(echoUrl + "file.bin", saved.getAbsolutePath()));
		assertArrayEquals(new byte[] {0, 1, 2, (byte) 0xff, 10, 13}, Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void tipAndTitleBarShowTheirText() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CommonUtils.showTipMsg(activity, "保存成功");
		assertEquals("保存成功", TestSupport.latestTip());

		TopMenuBar titleBar = new TopMenuBar(activity, null);
		titleBar.setTitle("我的").hideRightButton();
		assertEquals("我的", titleBar.getTitle().getText().toString());
		assertEquals(View.GONE, titleBar.getRightButton().getVisibility());
		assertEquals(View.VISIBLE, titleBar.getLeftButton().getVisibility());
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
