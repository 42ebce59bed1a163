/*
 * Drives the bill and room-type screens under Robolectric against the stub server. The tests cover
 * listing and confirming bills, shelving and editing room types with photos, and setting stock and
 * prices by day and month. Each test starts the server and logs in as admin. The login's token is
 * sent by data() with hotel id 1001, and the helpers bill, house and month use data() to read the
 * server's state back after a screen has changed it. Screens are driven by clicks, the next screen
 * is built from the intent the previous one started, and results are delivered by hand through the
 * activity shadow. Many taps follow a 510 ms sleep, because the screens drop a click within 500 ms
 * of the previous one.
 */
package com.u6u.merchant.bargain;

import static com.u6u.merchant.bargain.TestSupport.text;
import static com.u6u.merchant.bargain.TestSupport.latestTip;
import static com.u6u.merchant.bargain.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.u6u.merchant.bargain.activity.AlbumActivity;
import com.u6u.merchant.bargain.activity.BillActivity;
import com.u6u.merchant.bargain.activity.BillDetailActivity;
import com.u6u.merchant.bargain.activity.EditHourseActivity;
import com.u6u.merchant.bargain.activity.HourseActivity;
import com.u6u.merchant.bargain.activity.HourseDetailActivity;
import com.u6u.merchant.bargain.activity.ImagePagerActivity;
import com.u6u.merchant.bargain.activity.ReferencePriceSchemeActivity;
import com.u6u.merchant.bargain.activity.SetReferencePriceActivity;
import com.u6u.merchant.bargain.activity.SetRepertoryActivity;
import com.u6u.merchant.bargain.adapter.BillAdapter;
import com.u6u.merchant.bargain.domain.BillDateInfo;
import com.u6u.merchant.bargain.domain.HourseInfo;
import com.u6u.merchant.bargain.utils.CommonUtils;
import com.u6u.merchant.bargain.widget.WheelView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Bills and rooms tabs through their screens against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class RoomsJobsTest {

	/**
	 * Image bytes written to the temporary album file and to the camera's output file in the photo
	 * test.
	 */
	private static final byte[] PNG = Base64.decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==", Base64.DEFAULT);

	/**
	 * Token from the admin login in setUp; data() sends it with every query.
	 */
	private String token;
	/**
	 * Tests lock this object while building or re-creating screens, so that work runs while its
	 * monitor is held.
	 */
	private StubServer server;

	@Before
	public void setUp() {
		server = TestSupport.startServer();
		token = TestSupport.login("admin", "123456").token;
	}

	@After
	public void tearDown() {
		// Runs after every test, including those that stopped and restarted the server themselves.
		TestSupport.stopServer();
	}

	@Test
	public void billsListOpenAndConfirm() {
		BillActivity a = Robolectric.buildActivity(BillActivity.class).setup().get();
		ListView list = a.findViewById(R.id.bill_list_id);
		waitUntil(() -> list.getAdapter() != null);
		// The all-bills list shows 7 bills once its adapter is set.
		assertEquals(7, list.getAdapter().getCount());
		// Rows are found by bill id rather than by fixed positions.
		int pending = position(list, "7006");
		// getView with no convert view builds a fresh row, so its buttons can be pressed without
		// the row being on screen.
		View row = list.getAdapter().getView(pending, null, list);
		assertEquals("湖景套房", text(row, R.id.hourse_name));
		assertEquals("联系人：刘洋", text(row, R.id.contact));

		row.findViewById(R.id.has_hourse_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.alert_confirm_button).performClick();
		// Confirming through the dialog must set the bill's server status to 2. The rebuilt row
		// then has no confirm button, so looking it up gives null.
		waitUntil(() -> "2".equals(bill("7006").get("status").getAsString()));
		waitUntil(() -> list.getAdapter().getView(position(list, "7006"), null, list).findViewById(R.id.has_hourse_btn) == null);

		int done = position(list, "7002");
		// A null view is enough for the list's item listener; the detail screen is then built from
		// the intent it started.
		list.performItemClick(null, done, done);
		Intent detail = shadowOf(a).getNextStartedActivity();
		BillDetailActivity d = Robolectric.buildActivity(BillDetailActivity.class, detail).setup().get();
		assertEquals("U6700201", text(d, R.id.bill_coder));
		assertEquals("Anna Smith", text(d, R.id.contact_name));
		assertEquals("是", text(d, R.id.ticket));

		// "my bills" are the logged-in saler's own
		((RadioGroup) a.findViewById(R.id.bill_meun)).check(R.id.my_bill);
		// Fragment 1's view holds the my-bills list once its tab is checked.
		ListView mine = a.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.bill_list_id);
		waitUntil(() -> mine.getAdapter() != null);
		// Three of the seven bills belong to the logged-in saler.
		assertEquals(3, mine.getAdapter().getCount());

		// re-created, the screen takes back its two lists
		BillActivity again = Robolectric.buildActivity(BillActivity.class).setup().recreate().get();
		// Even a freshly set-up screen that is then re-created must end with exactly two
		// fragments.
		assertEquals(2, again.getSupportFragmentManager().getFragments().size());
	}

	@Test
	public void billsLeftWhileLoadingOrAnsweredWithoutAList() throws Exception {
		// both lists still on their way when the screen is left
		assertEquals(Collections.emptyList(), TestSupport.crashesOf(() -> {
			// With the server's monitor held, the screen is finished and destroyed while both
			// loads are pending, and nothing may be thrown.
			synchronized (server) {
				ActivityController<BillActivity> left = Robolectric.buildActivity(BillActivity.class).setup();
				((RadioGroup) left.get().findViewById(R.id.bill_meun)).check(R.id.my_bill);
				left.get().finish();
				left.pause().stop().destroy();
			}
		}));

		// a success that brings no list shows the fail panels
		TestSupport.whileServerAnswers("{\"status\":1,\"msg\":\"\"}", () -> {
			BillActivity a = Robolectric.buildActivity(BillActivity.class).setup().get();
			((RadioGroup) a.findViewById(R.id.bill_meun)).check(R.id.my_bill);
			View all = a.getSupportFragmentManager().getFragments().get(0).getView();
			View mine = a.getSupportFragmentManager().getFragments().get(1).getView();
			waitUntil(() -> all.findViewById(R.id.fail_layout).getVisibility() == View.VISIBLE
					&& mine.findViewById(R.id.fail_layout).getVisibility() == View.VISIBLE);
		});
	}

	@Test
	public void roomListShelvesAndDetail() throws InterruptedException {
		HourseActivity a = Robolectric.buildActivity(HourseActivity.class).setup().get();
		ListView list = a.findViewById(R.id.hourse_list_id);
		// Two room types are on the shelf.
		waitUntil(() -> list.getAdapter().getCount() == 2);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("豪华大床房", text(row, R.id.hourse_name));
		// startsWith is used because the price text continues past the network price.
		assertTrue(text(row, R.id.price).startsWith("网络价￥318"));
		assertEquals("今日库存：3间", text(row, R.id.current_repertory));
		// the row leads to the type's price scheme, its stock and its editing (latest first)
		row.findViewById(R.id.price).performClick();
		row.findViewById(R.id.repertory_btn).performClick();
		row.findViewById(R.id.edit_btn).performClick();
		assertEquals("豪华大床房", ((HourseInfo) started(a, EditHourseActivity.class).getSerializableExtra("hourseInfo")).name);
		assertEquals("201", started(a, SetRepertoryActivity.class).getStringExtra("houseId"));
		assertEquals("201", started(a, ReferencePriceSchemeActivity.class).getStringExtra("houseId"));
		// The title button starts the edit screen with no hourseInfo extra.
		a.findViewById(R.id.title_btn_right).performClick();
		assertTrue(!started(a, EditHourseActivity.class).hasExtra("hourseInfo"));

		ToggleButton hotelSwitch = a.findViewById(R.id.shelf_switch);
		assertTrue(hotelSwitch.isChecked());
		// Tapping the checked hotel switch must make the server report hotelStatus 0.
		hotelSwitch.performClick();
		waitUntil(() -> "0".equals(house("0").get("hotelStatus").getAsString()));

		row.findViewById(R.id.shelf_btn).performClick();
		waitUntil(() -> list.getAdapter().getCount() == 1);
		// Type 0 is the off-shelf list. It now holds two types, the same count the off-shelf tab
		// shows below.
		assertEquals(2, house("0").getAsJsonArray("data").size());
		// the shelf tabs switch both ways, with only the shown list's tab marked
		RadioGroup tabs = a.findViewById(R.id.bill_meun);
		View onShelf = a.getSupportFragmentManager().getFragments().get(0).getView();
		View offShelf = a.getSupportFragmentManager().getFragments().get(1).getView();
		tabs.getChildAt(1).performClick();
		ListView off = offShelf.findViewById(R.id.hourse_list_id);
		waitUntil(() -> off.getAdapter().getCount() == 2);
		tabs.getChildAt(0).performClick();
		// Switching back must show only the on-shelf view and check only its tab.
		waitUntil(() -> onShelf.isShown() && !offShelf.isShown());
		assertTrue(((RadioButton) tabs.getChildAt(0)).isChecked() && !((RadioButton) tabs.getChildAt(1)).isChecked());

		// Row 0 is tapped and the detail screen is built from the intent it starts.
		list.performItemClick(null, 0, 0);
		HourseDetailActivity d = Robolectric.buildActivity(HourseDetailActivity.class, shadowOf(a).getNextStartedActivity())
				.setup().get();
		assertEquals("早餐：双早", text(d, R.id.breakfast));
		assertEquals("楼层：2-5", text(d, R.id.floor));
		assertEquals(1, ((LinearLayout) d.findViewById(R.id.dot_layout)).getChildCount());

		// re-created while its lists are on their way, the screen takes back its two shelf lists
		HourseActivity[] again = new HourseActivity[1];
		assertEquals(Collections.emptyList(), TestSupport.crashesOf(() -> {
			synchronized (server) {
				again[0] = Robolectric.buildActivity(HourseActivity.class).setup().recreate().get();
			}
		}));
		assertEquals(2, again[0].getSupportFragmentManager().getFragments().size());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void editNewAndExistingRoomType() throws Exception {
		EditHourseActivity e = Robolectric.buildActivity(EditHourseActivity.class).setup().get();
		((EditText) e.findViewById(R.id.hourse_name)).setText("商务大床房");
		// The breakfast wheel's index 2 must be shown as the chosen text.
		pick(e, R.id.breakfast, 2);
		assertEquals("双早", text(e, R.id.breakfast));
		((EditText) e.findViewById(R.id.area)).setText("28");
		((EditText) e.findViewById(R.id.start_floor)).setText("2");
		((EditText) e.findViewById(R.id.end_floor)).setText("4");
		e.findViewById(R.id.increase_person_num).performClick();
		pick(e, R.id.bed_type, 1);
		((EditText) e.findViewById(R.id.bed_width)).setText("1.5");
		// Prices are entered through type(), which writes into the NumberEditText's inner input.
		type(e.findViewById(R.id.price), "268");
		type(e.findViewById(R.id.min_price), "238");

		// a photo from the album, one from the camera, then shown full screen
		File photo = File.createTempFile("room", ".png");
		Files.write(photo.toPath(), PNG);
		// The temporary image is handed to TestSupport.mediaStore with the screen, so the album
		// screen has a photo to list.
		TestSupport.mediaStore(e, photo);
		GridView grid = e.findViewById(R.id.image_grid_view);
		// Grid cell 0 opens the source popup. The grid always holds the photos plus one more cell,
		// as the counts 2 and 3 below show.
		grid.performItemClick(null, 0, 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.album).performClick();
		ShadowActivity.IntentForResult album = shadowOf(e).getNextStartedActivityForResult();
		assertEquals(AlbumActivity.class.getName(), album.intent.getComponent().getClassName());
		// The album is started for a result with maxSelectNumber 8.
		assertEquals(8, album.intent.getIntExtra("maxSelectNumber", 0));
		AlbumActivity albumScreen = Robolectric.buildActivity(AlbumActivity.class, album.intent).setup().get();
		((GridView) albumScreen.findViewById(R.id.photo_grid_view)).performItemClick(null, 0, 0);
		albumScreen.findViewById(R.id.send_button).performClick();
		// The album's result is delivered by hand, which grows the grid to one photo plus the
		// extra cell.
		shadowOf(e).receiveResult(album.intent, Activity.RESULT_OK, shadowOf(albumScreen).getResultIntent());
		assertEquals(2, grid.getAdapter().getCount());
		grid.performItemClick(null, 1, 1);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.take_photo).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(e).getNextStartedActivityForResult();
		// The camera intent names its output file. The test writes the image there itself, and the
		// result comes back with no data.
		File shot = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Files.write(shot.toPath(), PNG);
		shadowOf(e).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertEquals(3, grid.getAdapter().getCount());
		// Cell 1 now holds the second photo, so the tap opens the pager at it, hence "2/2".
		grid.performItemClick(null, 1, 1);
		Intent pager = shadowOf(e).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
		assertTrue(pager.getStringArrayListExtra("image_urls").get(0).startsWith("file://"));
		assertEquals("2/2", text(Robolectric.buildActivity(ImagePagerActivity.class, pager).setup().get(), R.id.indicator));

		// the camera's photo was decoded and written back as a JPEG
		byte[] kept = Files.readAllBytes(shot.toPath());
		// 0xFF 0xD8 are the JPEG start-of-image marker.
		assertTrue(kept[0] == (byte) 0xFF && kept[1] == (byte) 0xD8);

		save(e);
		waitUntil(e::isFinishing);
		// A new type lands in the type 1 list, the on-shelf one.
		JsonObject added = find(house("1"), "商务大床房");
		assertEquals("268", added.get("price").getAsString());
		assertEquals("238", added.get("vipPrice").getAsString());
		ListView rows = Robolectric.buildActivity(HourseActivity.class).setup().get().findViewById(R.id.hourse_list_id);
		// The on-shelf list must reach three types, with the new one last and both its prices in
		// its row.
		waitUntil(() -> rows.getAdapter().getCount() == 3);
		assertTrue(text(rows.getAdapter().getView(2, null, rows), R.id.price).startsWith("网络价￥268  会员价￥238"));
		assertEquals("双早", added.get("breakfast").getAsString());
		assertEquals("2-4", added.get("floor").getAsString());
		assertEquals("双床", added.get("bed").getAsString());
		// Both photos were sent with the type.
		assertEquals(2, added.getAsJsonArray("imgs").size());
		// the server holds the photos as sent: first the camera's, compressed where it was taken
		try (InputStream in = new URL(BargainApplication.SERVER_HOSTS + added.getAsJsonArray("imgs").get(0).getAsString()).openStream()) {
			assertArrayEquals(Files.readAllBytes(shot.toPath()), in.readAllBytes());
		}

		// an existing type keeps its prices and photos and takes the edited name
		HourseInfo suite = new Gson().fromJson(find(house("0"), "湖景套房"), HourseInfo.class);
		EditHourseActivity edit = Robolectric.buildActivity(EditHourseActivity.class,
				new Intent().putExtra("hourseInfo", suite)).setup().get();
		assertEquals("7", text(edit, R.id.end_floor));
		assertEquals("浴缸", text(edit, R.id.shower_facility));
		((EditText) edit.findViewById(R.id.hourse_name)).setText("湖景大套房");
		save(edit);
		waitUntil(edit::isFinishing);
		// Saving only a new name must leave price 688 and the original vipPrice in place.
		assertEquals("688", find(house("0"), "湖景大套房").get("price").getAsString());
		assertEquals(suite.vipPrice, find(house("0"), "湖景大套房").get("vipPrice").getAsString());
	}

	@Test
	public void stockOfADayAndOfTheMonth() throws Exception {
		SetRepertoryActivity s = Robolectric.buildActivity(SetRepertoryActivity.class,
				new Intent().putExtra("houseId", "201")).setup().get();
		ListView list = s.findViewById(R.id.repertory_list_id);
		Calendar c = Calendar.getInstance();
		// today is zero-based, so on the first of the month it is row 0.
		int days = c.getActualMaximum(Calendar.DAY_OF_MONTH), today = c.get(Calendar.DAY_OF_MONTH) - 1;
		waitUntil(() -> list.getAdapter().getCount() == days);
		assertEquals("3", text(list.getAdapter().getView(today, null, list), R.id.money));

		list.performItemClick(null, today, today);
		// The stock number is typed into the dialog's normal_price field.
		type(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.normal_price), "7");
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.alert_confirm_button).performClick();
		waitUntil(() -> "7".equals(text(list.getAdapter().getView(today, null, list), R.id.money)));
		JsonArray month = month("201");
		assertEquals("7", month.get(today).getAsJsonObject().get("depotNum").getAsString());
		// The day two ahead wraps within the month and still holds 5. On day index 29 of 31, (29 +
		// 2) % 31 = 0, the first day.
		assertEquals("5", month.get((today + 2) % days).getAsJsonObject().get("depotNum").getAsString());

		// A batch set to 9 must reach every day of the month on the server.
		s.findViewById(R.id.batch_set_btn).performClick();
		type(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.normal_price), "9");
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.alert_confirm_button).performClick();
		waitUntil(() -> "设置成功".equals(latestTip()) && !ShadowAlertDialog.getLatestAlertDialog().isShowing());
		for (JsonElement day : month("201")) {
			assertEquals("9", day.getAsJsonObject().get("depotNum").getAsString());
		}

		// the next month, picked on the year and month wheels, is read from the server
		Thread.sleep(510);
		s.findViewById(R.id.choose_month_layout).performClick();
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Outside December, item 1 is chosen on the month wheel; in December the year wheel is
		// moved instead. Either way, the header must then read the calendar month after the
		// current one.
		boolean december = c.get(Calendar.MONTH) == Calendar.DECEMBER;
		((WheelView) pop.findViewById(december ? R.id.year_picker : R.id.month_picker)).setCurrentItem(1);
		pop.findViewById(R.id.ok_btn).performClick();
		c.add(Calendar.MONTH, 1);
		// Calendar months are zero-based, hence the +1 before formatNum.
		assertEquals(c.get(Calendar.YEAR) + "-" + CommonUtils.formatNum(c.get(Calendar.MONTH) + 1), text(s, R.id.month));
		// The wait checks both the new month's day count and row 0's day text, since a stale list
		// could have the same length.
		waitUntil(() -> list.getAdapter().getCount() == c.getActualMaximum(Calendar.DAY_OF_MONTH)
				&& text(list.getAdapter().getView(0, null, list), R.id.day).startsWith(CommonUtils.formatNum(c.get(Calendar.MONTH) + 1)));
		assertEquals("5", text(list.getAdapter().getView(0, null, list), R.id.money));
	}

	@Test
	public void pricesByMonthAndDay() throws Exception {
		// The type is taken from the on-shelf list; its month prices are read under houseId 202.
		HourseInfo twin = new Gson().fromJson(find(house("1"), "标准双床房"), HourseInfo.class);
		EditHourseActivity e = Robolectric.buildActivity(EditHourseActivity.class,
				new Intent().putExtra("hourseInfo", twin)).setup().get();
		e.findViewById(R.id.set_price_layout).performClick();
		SetReferencePriceActivity p = Robolectric.buildActivity(SetReferencePriceActivity.class,
				shadowOf(e).getNextStartedActivityForResult().intent).setup().get();
		ListView list = p.findViewById(R.id.price_list_id);
		// More than 27 rows means a whole month is shown, since every month has at least 28 days.
		waitUntil(() -> list.getAdapter().getCount() > 27);

		setMonth(p, R.id.batch_set_btn, "300", "400");
		// The sleep keeps the second batch button outside the 500 ms click guard.
		Thread.sleep(510);
		setMonth(p, R.id.batch_set_vip_btn, "250", "350");
		Calendar c = Calendar.getInstance();
		// Only Saturday and Monday to Thursday are checked: Saturday must carry the second figure,
		// and the other four the first. Friday and Sunday are not checked.
		for (JsonElement d : month("202")) {
			JsonObject day = d.getAsJsonObject();
			// The server's month is one-based, while Calendar.set takes a zero-based month.
			c.set(Integer.parseInt(day.get("year").getAsString()), Integer.parseInt(day.get("month").getAsString()) - 1,
					Integer.parseInt(day.get("day").getAsString()));
			int w = c.get(Calendar.DAY_OF_WEEK);
			if (w == Calendar.SATURDAY || w >= Calendar.MONDAY && w <= Calendar.THURSDAY) {
				assertEquals(w == Calendar.SATURDAY ? "400" : "300", day.get("price").getAsString());
				assertEquals(w == Calendar.SATURDAY ? "350" : "250", day.get("vipPrice").getAsString());
			}
		}

		int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1;
		// Tapping today's row opens a dialog to change that single day.
		list.performItemClick(null, today, today);
		type(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.price), "111");
		type(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.vip_price), "99");
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.alert_confirm_button).performClick();
		// The single-day change must show in the row, in the server's data, and in the edit
		// screen's price summary.
		waitUntil(() -> text(list.getAdapter().getView(today, null, list), R.id.price).equals("网络价111"));
		assertEquals("99", month("202").get(today).getAsJsonObject().get("vipPrice").getAsString());
		assertEquals("网络价111元", text(e, R.id.set_price));
		assertEquals("会员价99元", text(e, R.id.set_min_price));

		ReferencePriceSchemeActivity scheme = Robolectric.buildActivity(ReferencePriceSchemeActivity.class,
				new Intent().putExtra("houseId", "202")).setup().get();
		ListView shown = scheme.findViewById(R.id.price_list_id);
		waitUntil(() -> shown.getAdapter().getCount() > 27);
		// The price scheme screen reads the same day's member price from the server.
		assertEquals("会员价99", text(shown.getAdapter().getView(today, null, shown), R.id.vip_price));
	}

	@Test
	public void checksRefusalsAndPanels() throws Exception {
		// a missing name or price is refused before sending
		EditHourseActivity e = Robolectric.buildActivity(EditHourseActivity.class).setup().get();
		// With nothing filled in, the name is the first field refused.
		save(e);
		assertEquals("请填写房型名称", latestTip());
		((EditText) e.findViewById(R.id.hourse_name)).setText("钟点房");
		pick(e, R.id.breakfast, 0);
		((EditText) e.findViewById(R.id.area)).setText("20");
		((EditText) e.findViewById(R.id.start_floor)).setText("1");
		((EditText) e.findViewById(R.id.end_floor)).setText("1");
		pick(e, R.id.bed_type, 0);
		((EditText) e.findViewById(R.id.bed_width)).setText("1.8");
		save(e);
		// With all other fields filled in, the reference price is refused next, and then the
		// second price.
		assertEquals("请填写参考价", latestTip());
		type(e.findViewById(R.id.price), "99");
		save(e);
		assertEquals("请填写保护价", latestTip());
		// Nothing was saved, so find returns null.
		assertEquals(null, find(house("1"), "钟点房"));

		// a bill already handled: the server's refusal is shown
		BillActivity a = Robolectric.buildActivity(BillActivity.class).setup().get();
		ListView list = a.findViewById(R.id.bill_list_id);
		waitUntil(() -> list.getAdapter() != null);
		// The bill is marked as handled directly on the server, while the list still offers its
		// buttons.
		TestSupport.post("hotelManager", "setBillStatus", "token", token, "hotelId", "1001", "billId", "7001", "status", "1");
		list.getAdapter().getView(position(list, "7001"), null, list).findViewById(R.id.no_hourse_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.alert_confirm_button).performClick();
		waitUntil(() -> "该订单已处理".equals(latestTip()));
		// answered with another status than 1, the server's message is shown
		TestSupport.whileServerAnswers("{\"status\":-1,\"msg\":\"稍后再试\"}", () -> {
			a.sureBill("7001", "1");
			waitUntil(() -> "稍后再试".equals(latestTip()));
		});
		// offline, the confirmation's wait closes with the network tip
		ShadowConnectivityManager network = shadowOf(a.getSystemService(ConnectivityManager.class));
		NetworkInfo online = a.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
		// The active network is removed. The tip must appear at once, with no waitUntil, and the
		// latest dialog must be closed. The network is restored afterwards.
		network.setActiveNetworkInfo(null);
		list.getAdapter().getView(position(list, "7001"), null, list).findViewById(R.id.no_hourse_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.alert_confirm_button).performClick();
		assertEquals(a.getString(R.string.no_network_tip), latestTip());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		network.setActiveNetworkInfo(online);

		// a saler with no bills sees the empty panel; a failed load shows the fail panel
		TestSupport.post("hotelManager", "saveEmplee", "token", token, "hotelId", "1001", "name", "赵六", "login", "zhao6",
				"pwd", "123456", "tel", "13800000009");
		TestSupport.login("admin.zhao6", "123456");
		((RadioGroup) a.findViewById(R.id.bill_meun)).check(R.id.my_bill);
		View mine = a.getSupportFragmentManager().getFragments().get(1).getView();
		waitUntil(() -> mine.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
		// With the server stopped, refreshPage reloads, and the list must be hidden behind the
		// fail panel.
		TestSupport.stopServer();
		a.refreshPage();
		waitUntil(() -> mine.findViewById(R.id.fail_layout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, mine.findViewById(R.id.bill_list_id).getVisibility());

		// stock of a room type the hotel doesn't have: refused with its tip
		TestSupport.startServer();
		TestSupport.login("admin", "123456");
		SetRepertoryActivity s = Robolectric.buildActivity(SetRepertoryActivity.class,
				new Intent().putExtra("houseId", "999")).setup().get();
		waitUntil(() -> s.findViewById(R.id.fail_layout).getVisibility() == View.VISIBLE);
		assertEquals("房型不存在", latestTip());
	}

	private static Intent started(Activity a, Class<?> screen) {
		// Takes the latest started intent, which removes it, and fails unless it targets the given
		// screen.
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}



	/** Digits into a NumberEditText, as its hidden input receives them. */
	private static void type(View numberEditText, String digits) {
		((EditText) numberEditText.findViewById(R.id.whcd_ye_number_input)).setText(digits);
	}

	/** Opens a wheel picker of EditHourseActivity, drags it to the index and confirms. */
	private static void pick(Activity a, int id, int index) throws InterruptedException {
		Thread.sleep(510); // the screen drops clicks within 500 ms of the last
		a.findViewById(id).performClick();
		// The wheel lives in the latest popup the application recorded.
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		WheelView wheel = (WheelView) pop.findViewById(R.id.info_picker);
		// dragged up (down) by an item's height, two text sizes, for each item, and a quarter more
		int item = wheel.TEXT_SIZE * 2, by = index - wheel.getCurrentItem();
		if (by != 0) {
			// Worked example with TEXT_SIZE 20, going from index 0 to 2: item = 40 and by = 2, so
			// to = 200 - 80 - 10 = 110, an upward drag from 200. When by is 0 there is no drag.
			float to = 200 - by * item - Math.signum(by) * item / 4;
			long t = SystemClock.uptimeMillis();
			// Down, move and up events are spaced 50 ms apart, all at x 100.
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, to, 0));
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, to, 0));
		}
		// Fails if the drag did not settle on the wanted index.
		assertEquals(index, wheel.getCurrentItem());
		pop.findViewById(R.id.ok_btn).performClick();
	}

	private static void save(Activity a) throws InterruptedException {
		// The screen drops a click within 500 ms of the previous one.
		Thread.sleep(510);
		a.findViewById(R.id.title_btn_right).performClick();
	}

	private void setMonth(Activity p, int button, String normal, String weekend) {
		p.findViewById(button).performClick();
		type(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.normal_price), normal);
		type(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.weekend_price), weekend);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.alert_confirm_button).performClick();
		waitUntil(() -> "设置成功".equals(latestTip()) && !ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// Clears the tips, so the next setMonth's wait cannot match this call's success tip.
		ShadowToast.reset();
	}

	private static int position(ListView list, String billId) {
		// Each adapter item is a map whose "bill" entry holds the bill; -1 is returned when no row
		// has the id.
		BillAdapter adapter = (BillAdapter) list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (((BillDateInfo.BillDateDetailInfo) adapter.getItem(i).get("bill")).billId.equals(billId)) {
				return i;
			}
		}
		return -1;
	}

	private JsonObject bill(String billId) {
		// Walks every month group and then that month's bill list; null when the id is not found.
		for (JsonElement m : data("hotelManager", "getBills", "type", "all").getAsJsonArray("data")) {
			for (JsonElement b : m.getAsJsonObject().getAsJsonArray("list")) {
				if (b.getAsJsonObject().get("billId").getAsString().equals(billId)) {
					return b.getAsJsonObject();
				}
			}
		}
		return null;
	}

	private JsonObject house(String shelf) {
		// The shelf value is sent as the type: "1" gives the on-shelf list and "0" the off-shelf
		// one.
		return data("business", "getHouse", "type", shelf);
	}

	private JsonArray month(String houseId) {
		Calendar c = Calendar.getInstance();
		// The month is not zero-padded, so March is sent as "-3".
		return data("hotelManager", "getHousePriceByMonth", "houseId", houseId, "month",
				c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1)).getAsJsonArray("data");
	}

	/**
	 * Returns null when no type has that name, which the refusal test relies on.
	 */
	private static JsonObject find(JsonObject houses, String name) {
		for (JsonElement h : houses.getAsJsonArray("data")) {
			if (h.getAsJsonObject().get("name").getAsString().equals(name)) {
				return h.getAsJsonObject();
			}
		}
		return null;
	}

	/**
	 * Unlike the other test's server(), the hotel id is fixed at 1001, the status is not checked,
	 * and the whole body is returned, so callers pick out "data" themselves.
	 */
	private JsonObject data(String module, String action, String... more) {
		String[] kv = new String[more.length + 4];
		kv[0] = "token";
		kv[1] = token;
		kv[2] = "hotelId";
		kv[3] = "1001";
		System.arraycopy(more, 0, kv, 4, more.length);
		return JsonParser.parseString(TestSupport.post(module, action, kv)).getAsJsonObject();
	}
}
