/*
 * Walks the hotel tab's screens under Robolectric against the stub server: each test starts the
 * server, logs the merchant in and clears the application's cached hotel, then clicks through
 * screens and compares what they show, what the server returns afterwards and what
 * BargainApplication.instance.myHotelInfo holds. Moving between screens means reading the next
 * started intent from the shadow activity and opening a screen with that intent, so the new screen
 * gets exactly the extras its caller sent. Tests that need other data write an edited copy of
 * stubs/seed.json to a temp file, restart the server from it and log in again. The later tests
 * check refusals and failures: empty input, a status other than 1, and a stopped server.
 */
package com.u6u.merchant.bargain;

import static com.u6u.merchant.bargain.TestSupport.click;
import static com.u6u.merchant.bargain.TestSupport.next;
import static com.u6u.merchant.bargain.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.u6u.merchant.bargain.activity.*;
import com.u6u.merchant.bargain.domain.AuthInfo;
import com.u6u.merchant.bargain.domain.CashInfo;
import com.u6u.merchant.bargain.domain.FacilityInfo;
import com.u6u.merchant.bargain.domain.PictureItem;
import com.u6u.merchant.bargain.domain.SessionInfo;
import com.u6u.merchant.bargain.http.BaseHttpTool;
import com.u6u.merchant.bargain.http.HotelHttpTool;
import com.u6u.merchant.bargain.utils.FacilityComparator;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The hotel tab through its screens, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class HotelJobsTest {

	/**
	 * Replaced on every login or restart; server() reads its token and hotel id.
	 */
	private SessionInfo session;

	@Before
	public void setUp() {
		TestSupport.startServer();
		session = TestSupport.login("admin", "123456");
		// The cached hotel is cleared, so each test starts with nothing cached and the hotel tab
		// must load it again.
		BargainApplication.instance.myHotelInfo = null;
	}

	@After
	public void tearDown() {
		TestSupport.stopServer();
	}

	// ---- helpers ----

	private JsonObject server(String module, String action, String... more) {
		// copyOf pads the four fixed entries with nulls up to the full length, and arraycopy fills
		// the rest; four extra strings give eight entries.
		String[] kv = Arrays.copyOf(new String[] { "token", session.token, "hotelId", session.info.hotelId }, 4 + more.length);
		System.arraycopy(more, 0, kv, 4, more.length);
		return JsonParser.parseString(TestSupport.post(module, action, kv)).getAsJsonObject();
	}

	private JsonObject serverHotel() {
		// The data object of getHotel is what the tests compare screen contents and saved edits
		// with.
		return server("hotelManager", "getHotel").getAsJsonObject("data");
	}

	private static <T extends Activity> ActivityController<T> open(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup();
	}



	private static Intent started(Activity a) {
		Intent[] i = new Intent[1];
		// The one-slot array lets the lambda hand the intent out; getNextStartedActivity removes
		// the intent it returns, so every started intent is read once and a second call waits for
		// the next one.
		TestSupport.waitUntil(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
		return i[0];
	}



	private static void save(Activity a) {
		// The right title button is the save button of the editors; a screen that finishes has had
		// its save accepted, while the failure test sees failed saves leave the screen open.
		click(a, R.id.title_btn_right);
		TestSupport.waitUntil(a::isFinishing);
	}

	private static View item(AdapterView<?> list, int position) {
		// The row is built fresh with no view to reuse, so positions off screen can be read too.
		return list.getAdapter().getView(position, null, list);
	}

	/** Clicks a button of the latest bottom menu. */
	private static void menu(int id) {
		// The menus are popup windows, so the button is looked up in the content of the latest
		// popup.
		click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id));
	}

	/** A picture on the device, as the album hands it back. */
	private static ArrayList<PictureItem> album() throws Exception {
		// The nano time keeps names apart, so the eight calls in the eight-picture test give eight
		// files.
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick" + System.nanoTime() + ".png");
		FileOutputStream out = new FileOutputStream(f);
		// The fixed bytes decoded from the Base64 literal are written to the file.
		out.write(Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAYAAAAf8/9hAAAAGUlEQVR42mOwqr76nxLMMGrAqAGjBgwXAwBEu4kf999HAwAAAABJRU5ErkJggg=="));
		out.close();
		// A mutable ArrayList, since the list travels as an extra and callers addAll into it.
		return new ArrayList<PictureItem>(Arrays.asList(new PictureItem(f.getPath())));
	}

	private static void pick(Activity a, ArrayList<PictureItem> pictures) {
		Intent request = started(a);
		// The next started screen must be the album; its result then comes back with RESULT_OK and
		// the pictures under selectImageList.
		assertEquals(AlbumActivity.class.getName(), request.getComponent().getClassName());
		shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("selectImageList", pictures));
	}

	private static JsonObject seed() throws Exception {
		// Read from disk on every call, so each test edits its own copy.
		return JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/seed.json")), "UTF-8")).getAsJsonObject();
	}

	/** Restarts the server from the given seed and logs in again. */
	private void restart(JsonObject seed) throws Exception {
		File file = File.createTempFile("seed", ".json");
		Files.write(file.toPath(), seed.toString().getBytes("UTF-8"));
		// The property is set only around the start, so later starts read the default seed.
		System.setProperty("stub.seed", file.getPath());
		TestSupport.startServer();
		System.clearProperty("stub.seed");
		// A fresh server needs a fresh login, and the new session replaces the old one.
		session = TestSupport.login("admin", "123456");
	}

	/** The hotel tab's settings entry: loads the hotel into the cache and opens the settings. */
	private ActivityController<HotelSettingActivity> settings() {
		// Opening the tab and clicking its settings entry is what fills the cache, so settings
		// screens opened here find the hotel cached.
		HotelActivity hotel = open(HotelActivity.class, null).get();
		click(hotel, R.id.hotel_setting);
		Intent i = started(hotel);
		return open(HotelSettingActivity.class, i);
	}

	// ---- the screens' main paths ----

	@Test
	public void hotelTabLoadsTheHotelAndOpensItsScreens() {
		HotelActivity hotel = open(HotelActivity.class, null).get();
		assertEquals("西湖悦居酒店", text(hotel, R.id.title_text));
		assertEquals(View.VISIBLE, hotel.findViewById(R.id.hotel_emplee).getVisibility());

		click(hotel, R.id.hotel_setting);
		HotelSettingActivity setting = next(hotel, HotelSettingActivity.class);
		// The cache was cleared in setUp, so the hotel name here proves the settings click loaded
		// it.
		assertEquals("西湖悦居酒店", BargainApplication.instance.myHotelInfo.hotelName);
		assertEquals("3张", text(setting, R.id.album_num));
		assertEquals("0571-87001234，0571-87005678", text(setting, R.id.phone));
		assertEquals("免费WiFi，餐厅，健身房", text(setting, R.id.facility));
		assertEquals("18:00", text(setting, R.id.limit_time));

		click(hotel, R.id.hotel_pay_type);
		PayTypeActivity payType = next(hotel, PayTypeActivity.class);
		assertEquals("支持", text(payType, R.id.online_pay_flag));
		assertEquals("支持", text(payType, R.id.hotel_pay_flag));

		click(hotel, R.id.hotel_account);
		Intent account = started(hotel);
		assertEquals(AccountActivity.class.getName(), account.getComponent().getClassName());
		// The account screen is not opened; the balance is read from the CashInfo extra of its
		// intent.
		assertEquals("3560.50", ((CashInfo) account.getSerializableExtra("cashInfo")).leftMoney);

		click(hotel, R.id.hotel_bid);
		// started() reads each intent once, so the bid and comment checks each see only their own
		// click.
		assertEquals(BidReportActivity.class.getName(), started(hotel).getComponent().getClassName());
		click(hotel, R.id.hotel_comment);
		assertEquals(CommentListActivity.class.getName(), started(hotel).getComponent().getClassName());
	}

	@Test
	public void settingsTextEditorsSaveToServerAndCache() {
		ActivityController<HotelSettingActivity> settings = settings();
		HotelSettingActivity s = settings.get();
		// Parallel arrays by index: the k-th row layout with its editor's text field id, editor
		// class and server field; for k = 3 these are the tip row, the tip field, TipActivity and
		// "tips".
		int[][] rows = { { R.id.hotel_desc_layout, R.id.desc }, { R.id.circum_info_layout, R.id.desc },
				{ R.id.vip_info_layout, R.id.desc }, { R.id.hotel_tip_layout, R.id.tip } };
		Class<?>[] editors = { DescActivity.class, CircumActivity.class, VipActivity.class, TipActivity.class };
		String[] fields = { "content", "circumInfo", "vipInfo", "tips" };
		for (int k = 0; k < rows.length; k++) {
			click(s, rows[k][0]);
			Activity editor = next(s, editors[k].asSubclass(Activity.class));
			EditText edit = (EditText) editor.findViewById(rows[k][1]);
			// Each editor opens with the value the server holds for its field.
			assertEquals(serverHotel().get(fields[k]).getAsString(), edit.getText().toString());
			// The padding on both sides is there to show that the save trims it, as the next
			// assertion expects.
			edit.setText("  新的" + fields[k] + " ");
			save(editor);
			assertEquals("新的" + fields[k], serverHotel().get(fields[k]).getAsString());
		}
		// The cache changed along with the server.
		assertEquals("新的content", BargainApplication.instance.myHotelInfo.content);

		click(s, R.id.hotel_phone_layout);
		PhoneActivity phone = next(s, PhoneActivity.class);
		((EditText) phone.findViewById(R.id.one_phone)).setText(" ");
		((EditText) phone.findViewById(R.id.three_phone)).setText("0571-11112222");
		save(phone);
		// The blank first phone is dropped and the others keep their order: the seeded second
		// number, then the new third one.
		assertEquals("[\"0571-87005678\",\"0571-11112222\"]", serverHotel().get("tels").toString());

		click(s, R.id.hotel_limit_time_layout);
		LimitTimeActivity limit = next(s, LimitTimeActivity.class);
		AdapterView<?> times = (AdapterView<?>) limit.findViewById(R.id.limit_time_list_view);
		// Position 2 is marked because it is the seeded 18:00; choosing position 4 saves 20:00.
		assertEquals(View.VISIBLE, item(times, 2).findViewById(R.id.select).getVisibility());
		times.performItemClick(item(times, 4), 4, 4);
		assertEquals(View.VISIBLE, item(times, 4).findViewById(R.id.select).getVisibility());
		save(limit);
		assertEquals("20:00", serverHotel().get("limitTime").getAsString());

		// Pausing and resuming makes the settings screen redraw from the cache, so all three edits
		// show without a reload.
		settings.pause().resume();
		assertEquals("新的vipInfo", text(s, R.id.vip_info));
		// The phones are joined with a full-width comma.
		assertEquals("0571-87005678，0571-11112222", text(s, R.id.phone));
		assertEquals("20:00", text(s, R.id.limit_time));
	}

	@Test
	public void facilitiesAndAddressSaveToServer() {
		HotelSettingActivity s = settings().get();
		click(s, R.id.hotel_facility_layout);
		FacilityActivity facility = next(s, FacilityActivity.class);
		AdapterView<?> list = (AdapterView<?>) facility.findViewById(R.id.facility_list_view);
		// Facilities load in the background, so the test waits for all eight rows before reading
		// them.
		TestSupport.waitUntil(() -> list.getAdapter().getCount() == 8);
		int wifi = -1, parking = -1;
		// Positions are looked up by name because the list is sorted, not kept in seed order.
		for (int i = 0; i < 8; i++) {
			String name = ((TextView) item(list, i).findViewById(R.id.name)).getText().toString();
			if (name.equals("免费WiFi")) wifi = i;
			if (name.equals("停车场")) parking = i;
		}
		// sorted by initial, the initial heading only its first facility (健身房, 接机服务)
		assertEquals("C", ((TextView) item(list, 0).findViewById(R.id.catalog)).getText().toString());
		// Rows 2 and 3 share an initial, so only row 2 shows the heading.
		assertEquals(View.VISIBLE, item(list, 2).findViewById(R.id.catalog).getVisibility());
		assertEquals(View.GONE, item(list, 3).findViewById(R.id.catalog).getVisibility());
		// a name that starts with no letter goes under "#", after Z
		FacilityInfo other = new FacilityInfo();
		other.name = "24小时热水";
		// A positive result means the digit-leading name sorts after the last of the eight rows.
		assertTrue(new FacilityComparator().compare(other, (FacilityInfo) list.getAdapter().getItem(7)) > 0);
		list.performItemClick(item(list, wifi), wifi, wifi);
		list.performItemClick(item(list, parking), parking, parking);
		// One facility off and one on, so the count stays at the seeded three.
		assertEquals(3, BargainApplication.instance.myHotelInfo.faclity.size());
		save(facility);
		StringBuilder ids = new StringBuilder();
		for (JsonElement e : serverHotel().getAsJsonArray("faclity")) ids.append(e.getAsJsonObject().get("id").getAsString());
		// The server keeps the facility ids in the cache's order, with the newly chosen facility
		// last.
		assertEquals("352", ids.toString());
		assertEquals("停车场", BargainApplication.instance.myHotelInfo.faclity.get(2).name);

		click(s, R.id.hotel_address_layout);
		AddressActivity address = next(s, AddressActivity.class);
		assertEquals("西湖景区", text(address, R.id.area));
		assertEquals("杭州市西湖区北山路88号", text(address, R.id.address));
		View map = address.findViewById(R.id.map_view);
		long t = SystemClock.uptimeMillis();
		// A drag from (100, 100) to (160, 180) moves the map point.
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 160, 180, 0));
		// The address text is replaced by a coordinate text, which the save then stores as the
		// address.
		TestSupport.waitUntil(() -> text(address, R.id.address).startsWith("纬度30.26"));
		String moved = text(address, R.id.address);
		save(address);
		JsonObject h = serverHotel();
		assertEquals(moved, h.get("address").getAsString());
		assertEquals(moved, BargainApplication.instance.myHotelInfo.address);
		// A latitude more than 0.0005 away from the seeded one shows the drag moved the saved
		// point.
		assertTrue(Math.abs(Double.parseDouble(h.get("lat").getAsString()) - 30.26241) > 0.0005);
	}

	@Test
	public void photosByKindDeletedAndAdded() throws Exception {
		HotelSettingActivity s = settings().get();
		click(s, R.id.hotel_album_layout);
		HotelImageActivity album = next(s, HotelImageActivity.class);
		AdapterView<?> grid = (AdapterView<?>) album.findViewById(R.id.image_grid_view);
		// The tab labels carry counts: three in all and two outdoor, which leaves one indoor
		// photo.
		assertEquals("全部(3)", text(album, R.id.all_btn));
		assertEquals("外景(2)", text(album, R.id.outside_btn));
		assertEquals(3, grid.getAdapter().getCount());
		click(album, R.id.inner_btn);
		assertEquals(1, grid.getAdapter().getCount());
		grid.performItemClick(item(grid, 0), 0, 0);
		Intent pager = started(album);
		// The pager gets full addresses, the server host in front of the stored relative path.
		assertEquals(Arrays.asList(BargainApplication.SERVER_HOSTS + "uploads/hotel_in1.png"), pager.getStringArrayListExtra("image_urls"));

		click(album, R.id.all_btn);
		// The title button first opens a menu; choosing edit turns the button into delete.
		click(album, R.id.title_btn_right);
		menu(R.id.edit_hotel_image);
		assertEquals("删除", text(album, R.id.title_btn_right));
		// The second photo of the full list is an outdoor one that is not the cover, so the cover
		// stays as it was.
		click(item(grid, 1).findViewById(R.id.select));
		click(album, R.id.title_btn_right);
		TestSupport.waitUntil(() -> "全部(2)".equals(text(album, R.id.all_btn)));
		assertEquals("删除成功", TestSupport.latestTip());
		assertEquals(1, serverHotel().getAsJsonObject("imgs").getAsJsonArray("out").size());
		assertEquals("uploads/hotel_cover.png", BargainApplication.instance.myHotelInfo.litpic);

		// After the delete, the title button opens the menu again.
		click(album, R.id.title_btn_right);
		menu(R.id.add_hotel_image);
		AddHotelImageActivity add = next(album, AddHotelImageActivity.class);
		click(add, R.id.hotel_album_layout);
		menu(R.id.inside);
		assertEquals("内景", text(add, R.id.album_name));
		AdapterView<?> pictures = (AdapterView<?>) add.findViewById(R.id.image_grid_view);
		// Item 0 is the "+" item; after one picture is chosen the grid holds that picture and the
		// "+", two items.
		pictures.performItemClick(item(pictures, 0), 0, 0);
		menu(R.id.album);
		pick(add, album());
		assertEquals(2, pictures.getAdapter().getCount());
		click(add, R.id.title_btn_right);
		TestSupport.waitUntil(add::isFinishing);
		assertEquals("添加照片成功", TestSupport.latestTip());
		JsonArray inside = serverHotel().getAsJsonObject("imgs").getAsJsonArray("inside");
		assertEquals(2, inside.size());
		// The cache holds the same new photo address that the server stored.
		assertEquals(inside.get(1).getAsJsonObject().get("url").getAsString(),
				BargainApplication.instance.myHotelInfo.imgs.inside[1].url);

		// a hotel without outdoor photos: that filter shows none
		JsonObject seed = seed();
		// The outdoor key is removed entirely rather than emptied.
		seed.getAsJsonArray("hotels").get(0).getAsJsonObject().getAsJsonObject("imgs").remove("out");
		restart(seed);
		// The cache is cleared again so the settings entry loads the hotel from the restarted
		// server.
		BargainApplication.instance.myHotelInfo = null;
		HotelSettingActivity again = settings().get();
		click(again, R.id.hotel_album_layout);
		HotelImageActivity bare = next(again, HotelImageActivity.class);
		click(bare, R.id.outside_btn);
		// A hotel with no outdoor key shows an empty grid under the outdoor filter.
		assertEquals(0, ((AdapterView<?>) bare.findViewById(R.id.image_grid_view)).getAdapter().getCount());
	}

	@Test
	public void publishedActivityIsListedAndShown() throws Exception {
		HotelActivity hotel = open(HotelActivity.class, null).get();
		click(hotel, R.id.hotel_activity);
		PublishActivity publish = next(hotel, PublishActivity.class);
		((EditText) publish.findViewById(R.id.title)).setText("端午特惠");
		((EditText) publish.findViewById(R.id.content)).setText("端午入住送粽子");
		AdapterView<?> grid = (AdapterView<?>) publish.findViewById(R.id.image_grid_view);
		// Item 0 is the "+" item, which opens the picture menu.
		grid.performItemClick(item(grid, 0), 0, 0);
		menu(R.id.album);
		pick(publish, album());
		click(publish, R.id.sure_btn);
		TestSupport.waitUntil(publish::isFinishing);
		// The new message is the first entry of the server's list.
		JsonObject sent = server("hotelManager", "getMsg").getAsJsonArray("data").get(0).getAsJsonObject();
		assertEquals("端午特惠", sent.get("title").getAsString());
		assertEquals(1, sent.getAsJsonArray("imgs").size());

		// The title button opens the history of published messages.
		click(publish, R.id.title_btn_right);
		HotelMessageActivity history = next(publish, HotelMessageActivity.class);
		TestSupport.waitUntil(() -> history.findViewById(R.id.content_layout).getVisibility() == View.VISIBLE);
		AdapterView<?> list = (AdapterView<?>) history.findViewById(R.id.hotel_message_list_view);
		// The list holds three entries, with the new message at the top.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("端午特惠", ((TextView) item(list, 0).findViewById(R.id.title)).getText().toString());
		list.performItemClick(item(list, 0), 0, 0);
		HotelMessageDetailActivity detail = next(history, HotelMessageDetailActivity.class);
		assertEquals("端午入住送粽子", text(detail, R.id.content));
		AdapterView<?> imgs = (AdapterView<?>) detail.findViewById(R.id.hotel_message_img_list_view);
		assertEquals(1, imgs.getAdapter().getCount());
	}

	@Test
	public void qrcodeShowsTheHotelAndSavesItsImage() throws Exception {
		HotelActivity hotel = open(HotelActivity.class, null).get();
		click(hotel, R.id.qrcode);
		QrcodeActivity qrcode = next(hotel, QrcodeActivity.class);
		assertEquals("西湖悦居酒店", text(qrcode, R.id.hotel_name));
		assertEquals("0571-87001234", text(qrcode, R.id.hotel_tel));
		click(qrcode, R.id.download);
		TestSupport.waitUntil(() -> "已下载到手机相册".equals(TestSupport.latestTip()));
		File saved = new File(android.os.Environment.getExternalStorageDirectory(), "YiKan/1001.jpg");
		// The image is looked for in external storage first, then in the app's files folder.
		if (!saved.exists()) saved = new File(qrcode.getFilesDir(), "YiKan/1001.jpg");
		// the saved image is a QR code of the hotel's channel address
		BufferedImage image = ImageIO.read(saved);
		// The pixels are read into an array as the RGB source that the reader decodes.
		int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
		String code = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)))).getText();
		// The channel value in the code matches the file name the image was saved under.
		assertTrue(code.endsWith("ch=1001"));
	}

	@Test
	public void commentsComePageByPage() throws Exception {
		// a seed whose location scores differ from the facility scores
		JsonObject seed = seed();
		// Every location score is set to "1", so that figure cannot be confused with the facility
		// score.
		for (JsonElement c : seed.getAsJsonArray("comments")) c.getAsJsonObject().addProperty("sendTimeScore", "1");
		restart(seed);
		CommentListActivity comments = open(CommentListActivity.class, null).get();
		assertEquals(View.GONE, comments.findViewById(R.id.title_btn_right).getVisibility());
		AdapterView<?> list = (AdapterView<?>) comments.findViewById(R.id.comment_list_id);
		// Twenty comments plus one footer row.
		TestSupport.waitUntil(() -> list.getAdapter().getCount() == 20 + 1);
		// The expected figures come from the server's own first-page overview.
		JsonObject overview = server("hotel", "getHotelComment", "page", "1", "pageSize", "20").getAsJsonObject("data")
				.getAsJsonObject("overview");
		assertEquals("总分" + overview.get("averageScore").getAsString(), text(comments, R.id.total_score));
		// The location score shows one decimal, so "1" becomes "1.0" after the label and four
		// spaces.
		assertEquals("位置    1.0", text(comments, R.id.time_score));
		assertEquals("设施    " + overview.get("bargainScore").getAsString(), text(comments, R.id.facility_score));
		// The footer is row 20, right after the first twenty comments.
		View more = item(list, 20).findViewById(R.id.xlistview_footer_content);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		// The second page adds three comments, and the footer hides because nothing is left to
		// load.
		TestSupport.waitUntil(() -> list.getAdapter().getCount() == 23 + 1);
		assertEquals(View.GONE, more.getVisibility());
	}

	@Test
	public void authorityShowsTheCertification() {
		AuthInfo auth = new AuthInfo();
		// Type "1" shows as a travel agency, and the padded name shows trimmed.
		auth.comType = "1";
		auth.comName = " 环球旅行社 ";
		auth.comUserName = "Anna Smith";
		auth.comFiles = Arrays.asList("uploads/auth_c1.png", "uploads/face_c1.png");
		AuthorityActivity a = open(AuthorityActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AuthorityActivity.class).putExtra("authInfo", auth)).get();
		assertEquals("旅行社", text(a, R.id.organization_type));
		assertEquals("环球旅行社", text(a, R.id.organization_name));
		AdapterView<?> grid = (AdapterView<?>) a.findViewById(R.id.image_grid_view);
		// Two files give two items and no "+" item.
		assertEquals(2, grid.getAdapter().getCount());
		// read only: no "+" item and no delete marks
		assertEquals(View.GONE, item(grid, 1).findViewById(R.id.delete).getVisibility());
	}

	// ---- rules and error paths ----

	@Test
	public void editorsChangeTheCacheOnlyWhenTheServerAccepts() throws Exception {
		HotelSettingActivity s = settings().get();
		click(s, R.id.hotel_facility_layout);
		FacilityActivity facility = next(s, FacilityActivity.class);
		AdapterView<?> list = (AdapterView<?>) facility.findViewById(R.id.facility_list_view);
		TestSupport.waitUntil(() -> list.getAdapter().getCount() == 8);
		for (int i = 0; i < 8; i++) {
			View row = item(list, i);
			// Every selected facility is clicked, leaving none chosen.
			if (row.findViewById(R.id.select).getVisibility() == View.VISIBLE) list.performItemClick(row, i, i);
		}
		click(facility, R.id.title_btn_right);
		assertEquals("设施不能为空", TestSupport.latestTip());
		// Three is the seeded count, so the refused deselections never reached the cache.
		assertEquals(3, BargainApplication.instance.myHotelInfo.faclity.size());

		click(s, R.id.hotel_phone_layout);
		PhoneActivity phone = next(s, PhoneActivity.class);
		((EditText) phone.findViewById(R.id.one_phone)).setText("");
		((EditText) phone.findViewById(R.id.two_phone)).setText("");
		click(phone, R.id.title_btn_right);
		TestSupport.waitUntil(() -> "酒店电话保存失败".equals(TestSupport.latestTip()));
		assertFalse(phone.isFinishing());
		// The cache still holds the two seeded phones.
		assertEquals(2, BargainApplication.instance.myHotelInfo.tels.length);

		// answered with another status than 1, the address is not saved
		click(s, R.id.hotel_address_layout);
		AddressActivity address = next(s, AddressActivity.class);
		// Only the top-level status is given, and -1 makes the save fail.
		TestSupport.whileServerAnswers("{\"status\":-1,\"msg\":\"\"}", () -> {
			click(address, R.id.title_btn_right);
			TestSupport.waitUntil(() -> "编辑地址失败，请检查网络或稍后重试".equals(TestSupport.latestTip()));
			assertFalse(address.isFinishing());
		});

		click(s, R.id.hotel_desc_layout);
		DescActivity desc = next(s, DescActivity.class);
		// The server stops after the editor has opened, so only the save meets the dead server.
		TestSupport.stopServer();
		((EditText) desc.findViewById(R.id.desc)).setText("不会保存");
		click(desc, R.id.title_btn_right);
		TestSupport.waitUntil(() -> "酒店介绍保存失败".equals(TestSupport.latestTip()));
		assertFalse(desc.isFinishing());
		// The cache keeps the seeded description.
		assertEquals("西湖悦居酒店位于西湖北岸，步行可达断桥残雪。", BargainApplication.instance.myHotelInfo.content);
	}

	@Test
	public void failedLoadsShowTheirTipOrPanel() throws Exception {
		JsonObject seed = seed();
		// An empty messages list makes the history show its empty panel.
		seed.add("messages", new JsonArray());
		restart(seed);
		HotelMessageActivity none = open(HotelMessageActivity.class, null).get();
		TestSupport.waitUntil(() -> none.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);

		TestSupport.stopServer();
		HotelActivity hotel = open(HotelActivity.class, null).get();
		click(hotel, R.id.hotel_setting);
		TestSupport.waitUntil(() -> "加载酒店信息失败".equals(TestSupport.latestTip()));
		// A failed load starts no settings screen.
		assertEquals(null, shadowOf(hotel).getNextStartedActivity());

		// The comment list reports its failure by a tip rather than a panel.
		open(CommentListActivity.class, null);
		TestSupport.waitUntil(() -> "加载失败，请检查网络或稍后重试".equals(TestSupport.latestTip()));

		HotelMessageActivity history = open(HotelMessageActivity.class, null).get();
		TestSupport.waitUntil(() -> history.findViewById(R.id.fail_layout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, history.findViewById(R.id.content_layout).getVisibility());
	}

	@Test
	public void staffSeeNoEmployeeEntry() {
		// Logging in as the staff account replaces the session before the tab opens.
		session = TestSupport.login("admin.staff01", "123456");
		HotelActivity hotel = open(HotelActivity.class, null).get();
		assertEquals(View.GONE, hotel.findViewById(R.id.hotel_emplee).getVisibility());
	}

	@Test
	public void deletingTheCoverPhotoClearsTheCover() {
		HotelSettingActivity s = settings().get();
		click(s, R.id.hotel_album_layout);
		HotelImageActivity album = next(s, HotelImageActivity.class);
		AdapterView<?> grid = (AdapterView<?>) album.findViewById(R.id.image_grid_view);
		click(album, R.id.title_btn_right);
		menu(R.id.edit_hotel_image);
		// Item 0 of the full list is the cover photo.
		click(item(grid, 0).findViewById(R.id.select));
		click(album, R.id.title_btn_right);
		TestSupport.waitUntil(() -> "全部(2)".equals(text(album, R.id.all_btn)));
		assertEquals("", BargainApplication.instance.myHotelInfo.litpic);
		assertEquals("", serverHotel().get("litpic").getAsString());
		// Deleting the cover clears it in the cache, on the server and in the login info's face.
		assertEquals("", BaseHttpTool.getSingleton().getLoginInfo(album).info.face);
	}

	@Test
	public void setHotelCoverSetsTheServersCover() {
		assertEquals(1, HotelHttpTool.getSingleton().setHotelCover(RuntimeEnvironment.getApplication(), "uploads/hotel_in1.png").status);
		assertEquals("uploads/hotel_in1.png", serverHotel().get("litpic").getAsString());
	}

	@Test
	public void plusItemAddsUpToEightPictures() throws Exception {
		HotelActivity hotel = open(HotelActivity.class, null).get();
		click(hotel, R.id.hotel_activity);
		PublishActivity publish = next(hotel, PublishActivity.class);
		click(publish, R.id.sure_btn);
		// An empty title is refused before anything is sent.
		assertEquals("请输入活动标题", TestSupport.latestTip());
		AdapterView<?> grid = (AdapterView<?>) publish.findViewById(R.id.image_grid_view);
		// With no pictures the grid holds only the "+" item, and it has no delete mark.
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals(View.GONE, item(grid, 0).findViewById(R.id.delete).getVisibility());
		grid.performItemClick(item(grid, 0), 0, 0);
		menu(R.id.album);
		ArrayList<PictureItem> eight = new ArrayList<PictureItem>();
		for (int i = 0; i < 8; i++) eight.addAll(album());
		Intent request = started(publish);
		// The album is asked for at most eight, since none are chosen yet.
		assertEquals(8, request.getIntExtra("maxSelectNumber", 0));
		shadowOf(publish).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("selectImageList", eight));
		// eight pictures: the "+" item is gone, each picture has its delete mark
		assertEquals(8, grid.getAdapter().getCount());
		assertEquals(View.VISIBLE, item(grid, 7).findViewById(R.id.delete).getVisibility());
		click(item(grid, 3).findViewById(R.id.delete));
		// After one delete, seven pictures plus the returned "+" still make eight items, and the
		// last one, the "+", has no delete mark.
		assertEquals(8, grid.getAdapter().getCount());
		assertEquals(View.GONE, item(grid, 7).findViewById(R.id.delete).getVisibility());
		// a room type's eight album photos leave no "+" either
		EditHourseActivity room = open(EditHourseActivity.class, null).get();
		AdapterView<?> roomGrid = (AdapterView<?>) room.findViewById(R.id.image_grid_view);
		roomGrid.performItemClick(item(roomGrid, 0), 0, 0);
		menu(R.id.album);
		shadowOf(room).receiveResult(started(room), Activity.RESULT_OK, new Intent().putExtra("selectImageList", eight));
		assertEquals(8, roomGrid.getAdapter().getCount());

		AddHotelImageActivity add = open(AddHotelImageActivity.class, null).get();
		click(add, R.id.title_btn_right);
		// The add-photo screen refuses to save with no picture chosen.
		assertEquals("请选择照片", TestSupport.latestTip());
	}

	@Test
	public void aCameraPhotoArrivesAfterTheScreenIsRecreated() {
		for (Class<? extends Activity> screen : Arrays.asList(PublishActivity.class, AddHotelImageActivity.class, EditHourseActivity.class)) {
			ActivityController<? extends Activity> controller = open(screen, null);
			TestSupport.mediaStore(controller.get());
			AdapterView<?> grid = (AdapterView<?>) controller.get().findViewById(R.id.image_grid_view);
			grid.performItemClick(item(grid, 0), 0, 0);
			menu(R.id.take_photo);
			ShadowActivity.IntentForResult camera = shadowOf(controller.get()).getNextStartedActivityForResult();
			// The path the camera was asked to write to is kept for comparison after recreation.
			String shot = ((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
			// Recreation builds a new instance, and the result goes to it; the chosen path must
			// survive the rebuild.
			Activity again = controller.recreate().get();
			shadowOf(again).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
			AdapterView<?> pictures = (AdapterView<?>) again.findViewById(R.id.image_grid_view);
			// The screen's name is the assertion message, so a failure names the screen.
			assertEquals(screen.getSimpleName(), shot, ((PictureItem) pictures.getAdapter().getItem(0)).getImagePath());
		}
	}
}
