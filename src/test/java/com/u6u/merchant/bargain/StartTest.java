/*
 * Drives the app end to end in Robolectric against a stub HTTP server that is started before each
 * test and stopped after it. launchAndWait builds SplashActivity from a launch intent and checks
 * its fade and its started service. It then waits until the splash finishes, and callers read the
 * next activity it started. The two shadows in @Config are needed for the service check
 * (ShadowTargetSdkContextImpl) and for MainActivity's embedded tabs (ShadowLocalActivityManager).
 */
package com.u6u.merchant.bargain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.u6u.merchant.bargain.activity.BusinessActivity;
import com.u6u.merchant.bargain.activity.HotelActivity;
import com.u6u.merchant.bargain.activity.LoginActivity;
import com.u6u.merchant.bargain.service.LocationService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubserver.StubServer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README: mvn -q test -Dtest=StartTest): the server replacement on loopback, the app
 * from its launcher (SplashActivity) in Robolectric; the screen it reaches is saved as
 * target/start-*.png. Also the splash's service, its choice of screen and a clicked push.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi", shadows = { ShadowLocalActivityManager.class, ShadowTargetSdkContextImpl.class })
public class StartTest {

	private StubServer server;

	/** The server replacement where the app's server_hosts setting points it (port 18321). */
	@Before
	public void setUp() {
		// The port comes from the URI in BargainApplication.SERVER_HOSTS, so the stub always
		// listens where the app's configured host points.
		server = StubServer.start(java.net.URI.create(BargainApplication.SERVER_HOSTS).getPort());
	}

	@After
	public void tearDown() {
		// Stopping after every test frees the port for the next setUp.
		server.stop();
	}

	/** The launcher's activity, started as the launcher starts it; it opens the next screen after 2 s. */
	static Activity launchAndWait(Intent launch) {
		// Fails early if the launcher intent no longer resolves to the splash.
		assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
		ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, launch).create();
		SplashActivity splash = controller.get();
		// fades in
		assertEquals(1500, splash.findViewById(R.id.splash_root).getAnimation().getDuration());
		// The rest of the lifecycle runs here, so the splash's delayed step and its service start
		// both happen before the checks below.
		controller.start().postCreate(null).resume().visible();
		// The service intent is resolved through the package manager to prove that it maps to
		// LocationService; the action-only intent is accepted only because of
		// ShadowTargetSdkContextImpl.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(LocationService.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveService(service, 0).serviceInfo.name);
		TestSupport.waitUntil(splash::isFinishing);
		return splash;
	}

	// This is the same intent the home launcher uses, so the manifest's launcher entry is covered
	// too.
	static Intent launcherIntent() {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		return pm.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
	}

	/** Draws the activity's window at 480x800 into target/NAME. */
	static void savePng(Activity activity, String name) throws IOException {
		// The decor view is measured and laid out at exactly 480x800 even though it is not
		// attached to a real screen, so every PNG has the same size; with NATIVE graphics the
		// pixels are really drawn.
		View view = activity.getWindow().getDecorView();
		view.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File("target", name);
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		try {
			// PNG is lossless, so the quality value has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			// Closing in finally releases the file even when compress throws.
			out.close();
		}
		System.out.println("start: " + activity.getClass().getSimpleName() + " saved as " + file.getAbsolutePath());
	}

	@Test
	public void withoutStoredLoginTheStartReachesLogin() throws IOException {
		// With no stored login, the splash goes to LoginActivity.
		Activity splash = launchAndWait(launcherIntent());
		Activity login = TestSupport.next(splash, LoginActivity.class);
		assertTrue(login.findViewById(R.id.login_btn).isShown());
		savePng(login, "start-login.png");
	}

	@Test
	public void withStoredLoginTheStartReachesMainsFirstTab() throws IOException {
		// The login is stored before launch; the assertion below checks that the splash binds the
		// push account to it.
		TestSupport.login("admin", "123456");
		Activity splash = launchAndWait(launcherIntent());
		assertEquals("admin", XGPushManager.getBoundAccount(splash));
		MainActivity main = TestSupport.next(splash, MainActivity.class);
		ViewGroup container = (ViewGroup) main.findViewById(R.id.activity_container);
		Activity business = main.getLocalActivityManager().getActivity("BusinessActivity");
		assertTrue(business instanceof BusinessActivity);
		// Shows that the window returned by ShadowLocalActivityManager.startActivity ended up as
		// the container's first child.
		assertEquals(business.getWindow().getDecorView(), container.getChildAt(0));
		View demands = business.findViewById(R.id.demand_list_id);
		// The list is filled asynchronously from the stub server, so the test waits for at least
		// one row rather than asserting at once.
		TestSupport.waitUntil(() -> demands.isShown() && ((android.widget.ListView) demands).getAdapter().getCount() > 0);
		savePng(main, "start-main.png");
	}

	@Test
	public void leavingTheSplashDuringItsWait() throws InterruptedException {
		// away and back within the 2 s (stopped right after its start, with no first layout or draw
		// in between, so a slow machine stays inside the wait): the next screen opens once
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launcherIntent())
				.create().start().resume();
		// The stop comes straight after start, with no layout in between, so it still falls inside
		// the 2 s wait.
		splash.pause().stop();
		splash.restart().resume();
		TestSupport.waitUntil(splash.get()::isFinishing);
		// Sleeping past the 2 s gives a second timer time to fire; the null check after that
		// proves only one screen was opened.
		Thread.sleep(2500);
		assertEquals(LoginActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(splash.get()).getNextStartedActivity());

		// Back during the wait: nothing opens
		ActivityController<SplashActivity> back = Robolectric.buildActivity(SplashActivity.class, launcherIntent())
				.create().start().resume();
		// The splash is backed out and destroyed within the wait, so no screen may open
		// afterwards.
		back.get().onBackPressed();
		back.pause().stop().destroy();
		Thread.sleep(2500);
		assertNull(shadowOf(back.get()).getNextStartedActivity());
	}

	@Test
	public void aClickedPushOpensMainOnItsTab() {
		TestSupport.login("admin", "123456");
		Intent launch = launcherIntent().putExtra(XGPushManager.EXTRA_CLICKED_RESULT,
				new XGPushClickedResult("新消息", "", "{\"type\":\"userPay\"}"));
		Intent toMain = shadowOf(launchAndWait(launch)).getNextStartedActivity();
		// setup runs create through visible, so the tab host and its embedded activities exist
		// before the tab is checked.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, toMain).setup();
		RadioGroup tabs = (RadioGroup) main.get().findViewById(R.id.main_tab_radio_group);
		assertEquals(R.id.main_tab_hotel_menu, tabs.getCheckedRadioButtonId());
		assertTrue(main.get().getLocalActivityManager().getCurrentActivity() instanceof HotelActivity);

		launch = launcherIntent().putExtra(XGPushManager.EXTRA_CLICKED_RESULT,
				new XGPushClickedResult("新出价单", "", "{\"type\":\"hotelDemand\",\"demandId\":\"9001\"}"));
		toMain = shadowOf(launchAndWait(launch)).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
		// Main is already open (CLEAR_TOP | SINGLE_TOP): its tab follows the new intent
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, toMain.getFlags());
		// The intent goes to the same controller, so tabs still refers to the live RadioGroup.
		main.newIntent(toMain);
		assertEquals(R.id.main_tab_business_menu, tabs.getCheckedRadioButtonId());
		ViewGroup container = (ViewGroup) main.get().findViewById(R.id.activity_container);
		assertEquals(main.get().getLocalActivityManager().getActivity("BusinessActivity").getWindow().getDecorView(),
				container.getChildAt(0));

		// a push with no type goes to the hotel tab like any other type; one that can't be read, to Main as it is
		String[][] pushes = { { "{}", "com.u6u.merchant.bargain.FORWARD_TO_HOTEL_ACTION" }, { "新消息", null } };
		for (String[] push : pushes) {
			launch = launcherIntent().putExtra(XGPushManager.EXTRA_CLICKED_RESULT, new XGPushClickedResult("新消息", "", push[0]));
			assertEquals(push[1], shadowOf(launchAndWait(launch)).getNextStartedActivity().getStringExtra("flag"));
		}
	}
}
