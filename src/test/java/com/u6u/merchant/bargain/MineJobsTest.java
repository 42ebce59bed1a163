/*
 * Drives the hotel manager's account, staff, member and report screens under Robolectric and
 * checks what they show against the stub server's own answers. Each test starts the server and
 * logs in as admin first, and stops the server afterwards. The session from that login supplies
 * the token and hotel id that server() sends with every direct query. Screens are reached by
 * clicks and taken up from their started intents with next(). Lists are polled with waitUntil
 * because their data arrives after the screen is built. Most expected counts and texts are read
 * back from the server rather than fixed, so they follow its data.
 */
package com.u6u.merchant.bargain;

import static com.u6u.merchant.bargain.TestSupport.click;
import static com.u6u.merchant.bargain.TestSupport.next;
import static com.u6u.merchant.bargain.TestSupport.text;
import static com.u6u.merchant.bargain.TestSupport.latestTip;
import static com.u6u.merchant.bargain.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.u6u.merchant.bargain.activity.AccountActivity;
import com.u6u.merchant.bargain.activity.AddEmployeeActivity;
import com.u6u.merchant.bargain.activity.BidReportActivity;
import com.u6u.merchant.bargain.activity.DrawRecordActivity;
import com.u6u.merchant.bargain.activity.EditEmployeeActivity;
import com.u6u.merchant.bargain.activity.EmployeeActivity;
import com.u6u.merchant.bargain.activity.FilterReportActivity;
import com.u6u.merchant.bargain.activity.HotelActivity;
import com.u6u.merchant.bargain.activity.MemberActivity;
import com.u6u.merchant.bargain.activity.MemberDetailActivity;
import com.u6u.merchant.bargain.activity.QrcodeReportActivity;
import com.u6u.merchant.bargain.activity.ReportActivity;
import com.u6u.merchant.bargain.activity.UserPriceListActivity;
import com.u6u.merchant.bargain.domain.MemberInfo;
import com.u6u.merchant.bargain.domain.SessionInfo;
import com.u6u.merchant.bargain.utils.MemberComparator;
import com.u6u.merchant.bargain.widget.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** The mine area: account, staff, members and reports, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class MineJobsTest {

	/**
	 * Set by the login in setUp; server() reads its token and hotel id, so server() only works
	 * after setUp has run.
	 */
	private SessionInfo session;
	/**
	 * The report test locks this object around pause, resume and re-creation of its screen, so
	 * that work runs while the object's monitor is held.
	 */
	private StubServer stubServer;

	@Before
	public void setUp() {
		// Started before the login that follows it in this method.
		stubServer = TestSupport.startServer();
		session = TestSupport.login("admin", "123456");
	}

	@After
	public void tearDown() {
		// Runs after every test, including the one that has already stopped the server itself.
		TestSupport.stopServer();
	}

	/** The data of a server action for the logged-in hotel. */
	private JsonElement server(String module, String action, String... more) {
		// Four leading slots hold the token and hotel id pairs, and the caller's key/value pairs
		// are copied after them. For example, getReport with "type","1","user","0" gives the eight
		// entries token, t, hotelId, h, type, 1, user, 0.
		String[] kv = new String[4 + more.length];
		kv[0] = "token";
		kv[1] = session.token;
		kv[2] = "hotelId";
		kv[3] = session.info.hotelId;
		System.arraycopy(more, 0, kv, 4, more.length);
		JsonObject body = JsonParser.parseString(TestSupport.post(module, action, kv)).getAsJsonObject();
		// Any reply whose status is not 1 fails the test here instead of returning data.
		assertEquals(1, body.get("status").getAsInt());
		// Only the data member is returned; depending on the action, callers read it as an array
		// or as an object.
		return body.get("data");
	}




	/**
	 * Waits 510 ms so the following tap lands outside the 500 ms window in which a screen drops a
	 * click that follows another.
	 */
	private static void pastClickGuard() {
		try {
			Thread.sleep(510);
		} catch (InterruptedException e) {
			// The interrupt is rethrown unchecked, so callers need no throws clause.
			throw new RuntimeException(e);
		}
	}

	private static void clickRow(AdapterView<?> list, int position) {
		// performItemClick is given the child view, so that child must be laid out first. The
		// position counts laid-out children, so it matches the adapter position only while the
		// list is scrolled to the top.
		waitUntil(() -> list.getChildCount() > position);
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
	}

	private static ExpandableListView reportList(View root) {
		ExpandableListView list = (ExpandableListView) root.findViewById(R.id.report_list_id);
		// Waits for both an adapter and at least one laid-out row, because the months come from
		// the server after the screen is built.
		waitUntil(() -> list.getExpandableListAdapter() != null && list.getChildCount() > 0);
		return list;
	}

	/** Opens group g; waits for its days from the server. */
	private static void open(ExpandableListView list, int g) {
		// A group's flat position counts the open children above it. With group 0 open on three
		// days, group 1 sits at flat position 0 + 1 + 3 = 4, and that row is the one tapped.
		clickRow(list, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)));
		// Expansion is polled, since the group's days come from the server after the tap.
		waitUntil(() -> list.isGroupExpanded(g));
	}

	@Test
	public void accountShowsBalanceAndWithdrawals() {
		HotelActivity hotel = Robolectric.buildActivity(HotelActivity.class).setup().get();
		hotel.findViewById(R.id.hotel_account).performClick();
		AccountActivity account = next(hotel, AccountActivity.class);
		// The cash data is read now for the withdrawal list on the records screen. The balance is
		// matched as a fixed formatted figure, including its thousands comma.
		JsonObject cash = server("hotelManager", "getCash").getAsJsonObject();
		assertTrue(text(account.getWindow().getDecorView(), R.id.balance).endsWith("3,560.50"));

		account.findViewById(R.id.draw_record).performClick();
		DrawRecordActivity records = next(account, DrawRecordActivity.class);
		ListView list = (ListView) records.findViewById(R.id.cash_list_view);
		JsonArray getList = cash.getAsJsonArray("getList");
		// The records list holds exactly as many rows as the server's getList entries.
		assertEquals(getList.size(), list.getAdapter().getCount());
		// Row 1 must be laid out before its text is read; its amount is the server's getMoney
		// prefixed with ¥.
		waitUntil(() -> list.getChildCount() > 1);
		assertEquals("¥" + getList.get(1).getAsJsonObject().get("getMoney").getAsString(),
				text(list.getChildAt(1), R.id.cash_money));
	}

	@Test
	public void staffAreAddedEditedAndLeave() {
		// The controller is kept so the list screen can be paused and resumed later, after which
		// its list is expected to hold the added employee.
		ActivityController<EmployeeActivity> controller = Robolectric.buildActivity(EmployeeActivity.class).setup();
		EmployeeActivity staff = controller.get();
		ListView list = (ListView) staff.findViewById(R.id.employee_list_view);
		// Two employees exist before anything is added.
		waitUntil(() -> list.getCount() == 2);
		assertEquals("帐号    admin", text(staff.getWindow().getDecorView(), R.id.admin));

		staff.findViewById(R.id.title_btn_right).performClick();
		AddEmployeeActivity add = next(staff, AddEmployeeActivity.class);
		// The add screen shows the logged-in account plus a dot as a fixed prefix, so the suffix
		// typed below becomes the login admin.zhaomin.
		assertEquals("admin.", text(add.getWindow().getDecorView(), R.id.account_prefix));
		((EditText) add.findViewById(R.id.name)).setText("赵敏");
		((EditText) add.findViewById(R.id.account_suffix)).setText("zhaomin");
		((EditText) add.findViewById(R.id.phone)).setText("13800000009");
		add.findViewById(R.id.title_btn_right).performClick();
		// Finishing the add screen is taken as the sign that the save went through; the server's
		// list is then searched as raw JSON.
		waitUntil(add::isFinishing);
		assertTrue(server("hotelManager", "getEmplee").toString().contains("\"login\":\"admin.zhaomin\""));

		// After pause and resume the list reaches three rows, and the new employee is row index 2.
		controller.pause().resume();
		waitUntil(() -> list.getCount() == 3);
		clickRow(list, 2);
		EditEmployeeActivity edit = next(staff, EditEmployeeActivity.class);
		assertEquals("zhaomin", text(edit.getWindow().getDecorView(), R.id.account_suffix));
		((EditText) edit.findViewById(R.id.phone)).setText("13800000010");
		// The save button sits in a popup opened from the title bar, not on the screen itself.
		popupButton(edit, R.id.save).performClick();
		waitUntil(edit::isFinishing);
		assertTrue(server("hotelManager", "getEmplee").toString().contains("\"tel\":\"13800000010\""));

		// Row 2 is opened again, this time for delete; afterwards its login must be gone from the
		// server's list.
		EditEmployeeActivity leave = nextFromRow(staff, EditEmployeeActivity.class, list, 2);
		popupButton(leave, R.id.delete).performClick();
		waitUntil(leave::isFinishing);
		assertFalse(server("hotelManager", "getEmplee").toString().contains("admin.zhaomin"));
	}

	/** Taps row {@code row} of the staff list and sets up the edit screen it opens. */
	private static <T extends Activity> T nextFromRow(Activity from, Class<T> type, ListView list, int row) {
		clickRow(list, row);
		return next(from, type);
	}

	/** Opens the edit screen's bottom popup from the title bar and gives one of its buttons. */
	private static View popupButton(EditEmployeeActivity edit, int id) {
		// The title bar button is pressed with click rather than performClick. The popup is the
		// latest one the application shadow recorded, and it must be showing before its buttons
		// are looked up.
		click(edit.findViewById(R.id.title_btn_right));
		PopupWindow popup = shadowOf(edit.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// The wait falls between the title-bar tap and the caller's tap on the popup button, so
		// the second tap is not dropped.
		pastClickGuard();
		return popup.getContentView().findViewById(id);
	}

	@Test
	public void addAndEditRefuseEmptyFieldsWithTheirTips() {
		// The add screen is built directly from an intent carrying the accountPrefix extra, with
		// no list screen before it.
		Intent intent = new Intent().putExtra("accountPrefix", "admin");
		AddEmployeeActivity add = Robolectric.buildActivity(AddEmployeeActivity.class, intent).setup().get();
		View save = add.findViewById(R.id.title_btn_right);
		// Empty fields are refused in turn (name, then account, then phone), each with its own
		// tip. These tips are read at once without waitUntil, unlike the server's refusal further
		// down.
		click(save);
		assertEquals("请输入员工姓名", latestTip());
		((EditText) add.findViewById(R.id.name)).setText("赵敏");
		click(save);
		assertEquals("请输入员工帐号", latestTip());
		((EditText) add.findViewById(R.id.account_suffix)).setText("zhaomin");
		click(save);
		assertEquals("请输入手机号", latestTip());
		// a phone the server refuses: the tip, and the form stays
		((EditText) add.findViewById(R.id.phone)).setText("123");
		click(save);
		// The server's refusal of the phone arrives later, so its tip is polled, and the form must
		// stay open.
		waitUntil(() -> "保存员工信息失败".equals(latestTip()));
		assertFalse(add.isFinishing());

		ActivityController<EmployeeActivity> c = Robolectric.buildActivity(EmployeeActivity.class).setup();
		ListView list = (ListView) c.get().findViewById(R.id.employee_list_view);
		waitUntil(() -> list.getCount() == 2);
		EditEmployeeActivity edit = nextFromRow(c.get(), EditEmployeeActivity.class, list, 0);
		assertEquals("admin.", text(edit.getWindow().getDecorView(), R.id.account_prefix));
		((EditText) edit.findViewById(R.id.name)).setText(" ");
		popupButton(edit, R.id.save).performClick();
		assertEquals("请输入员工姓名", latestTip());
		assertFalse(edit.isFinishing());
	}

	@Test
	public void staffFailToLoadAndAddingIsRefused() {
		// With the server stopped before the screen is built, the staff load fails, which shows
		// the fail panel and hides the content.
		TestSupport.stopServer();
		EmployeeActivity staff = Robolectric.buildActivity(EmployeeActivity.class).setup().get();
		waitUntil(() -> staff.findViewById(R.id.fail_layout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, staff.findViewById(R.id.content_layout).getVisibility());
		// Adding is then refused with a tip, and no screen is started.
		staff.findViewById(R.id.title_btn_right).performClick();
		assertEquals("获取员工信息失败，不能添加员工", latestTip());
		assertEquals(null, shadowOf(staff).getNextStartedActivity());
	}

	@Test
	public void membersAreSortedWithTheSideIndexAndOpenTheirDetail() {
		MemberActivity members = Robolectric.buildActivity(MemberActivity.class).setup().get();
		ListView list = (ListView) members.findViewById(R.id.member_list_view);
		// The member count comes from the server; the list must reach that count and have at least
		// two rows laid out.
		int count = server("hotelManager", "getMembers").getAsJsonArray().size();
		waitUntil(() -> list.getCount() == count && list.getChildCount() > 1);
		List<String> letters = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			// Sort letters read in adapter order show the members ordered by initial.
			letters.add(((MemberInfo) list.getItemAtPosition(i)).getSortLetters());
		}
		assertEquals("[A, B, L, O, Z]", letters.toString());
		// a name that starts with no letter goes under "#", after Z
		MemberInfo other = new MemberInfo();
		other.memberName = "8号房客";
		// A member whose name starts with a digit must compare after the last member, the Z one.
		assertTrue(new MemberComparator().compare(other, (MemberInfo) list.getItemAtPosition(count - 1)) > 0);
		assertEquals("A", text(list.getChildAt(0), R.id.catalog));
		assertEquals("Anna Smith", text(list.getChildAt(0), R.id.name));

		// touching "Z" on the side index shows the letter and brings the Z row to the top
		SideBar side = (SideBar) members.findViewById(R.id.side_bar);
		// The index is taken as 27 equal bands, A to Z and then #. The middle of band 25, which is
		// Z, lies at 25.5/27 of the bar's height.
		float y = side.getHeight() * 25.5f / 27;
		// A single ACTION_DOWN at that height must be enough to select the letter and show it in
		// the side dialog.
		side.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, y, 0));
		assertEquals("Z", text(members.getWindow().getDecorView(), R.id.side_dialog));
		waitUntil(() -> list.getFirstVisiblePosition() > 0);
		// Once the list has scrolled, the Z row's child index is its adapter position minus the
		// first visible position. With five members and first visible 2, that is child 2.
		View last = list.getChildAt(count - 1 - list.getFirstVisiblePosition());
		assertEquals("Z", text(last, R.id.catalog));
		assertEquals("张伟", text(last, R.id.name));

		// The list is scrolled back to the top so that clickRow's child index 3 is adapter row 3.
		list.setSelection(0);
		waitUntil(() -> list.getFirstVisiblePosition() == 0);
		clickRow(list, 3);
		MemberDetailActivity detail = next(members, MemberDetailActivity.class);
		assertEquals("欧阳娜娜", text(detail.getWindow().getDecorView(), R.id.name));
		assertEquals("13900000005", text(detail.getWindow().getDecorView(), R.id.phone));
		// Tapping the phone row starts an intent whose data is a tel: URI of the shown number.
		detail.findViewById(R.id.user_phone_layout).performClick();
		assertEquals("tel:13900000005", shadowOf(detail).getNextStartedActivity().getDataString());
	}

	@Test
	public void reportMonthsOpenTheirDaysAndFollowTheEmployeeFilter() throws InterruptedException {
		ActivityController<ReportActivity> controller = Robolectric.buildActivity(ReportActivity.class).setup();
		ReportActivity report = controller.get();
		// Fragment 0's list is the one checked against type 1 reports.
		View all = report.getSupportFragmentManager().getFragments().get(0).getView();
		ExpandableListView list = reportList(all);
		JsonArray months = server("hotelManager", "getReport", "type", "1", "user", "0").getAsJsonArray();
		assertEquals(months.size(), list.getExpandableListAdapter().getGroupCount());
		// At least two months are needed, because the loop below opens groups 0 and 1.
		assertTrue(months.size() > 1);
		for (int g = 0; g < 2; g++) {
			JsonObject m = months.get(g).getAsJsonObject();
			open(list, g);
			// Each group's days are fetched with that group's own year and month.
			JsonArray days = server("hotelManager", "getReportChild", "type", "1", "user", "0", "year",
					m.get("year").getAsString(), "month", m.get("month").getAsString()).getAsJsonArray();
			assertEquals(days.size(), list.getExpandableListAdapter().getChildrenCount(g));
		}

		// the filter lists all staff, the logged-in account and the employees; one is chosen
		report.findViewById(R.id.title_btn_right).performClick();
		// The intent is peeked, not taken, so next() can still take it up; it is also kept so the
		// result can be returned to it.
		waitUntil(() -> shadowOf(report).peekNextStartedActivity() != null);
		Intent toFilter = shadowOf(report).peekNextStartedActivity();
		FilterReportActivity filter = next(report, FilterReportActivity.class);
		ListView people = (ListView) filter.findViewById(R.id.emploee_list_view);
		// Four entries: the all-staff entry, the logged-in account, and the two employees.
		assertEquals(4, people.getCount());
		// Choosing a row finishes the filter screen at once, with the choice as its result.
		clickRow(people, 2);
		assertTrue(filter.isFinishing());
		Intent chosen = shadowOf(filter).getResultIntent();
		// The result is handed back by hand, and pause/resume makes the screen reload. The
		// reload's month count must then match the server's list for user 2.
		shadowOf(report).receiveResult(toFilter, Activity.RESULT_OK, chosen);
		controller.pause().resume();
		JsonArray hers = server("hotelManager", "getReport", "type", "1", "user", "2").getAsJsonArray();
		waitUntil(() -> list.getExpandableListAdapter().getGroupCount() == hers.size());
		assertEquals(hers.get(0).getAsJsonObject().get("monthStr").getAsString(),
				text(list.getChildAt(0), R.id.month));

		// the online tab asks for type 2
		((RadioButton) report.findViewById(R.id.online_report)).setChecked(true);
		View online = report.getSupportFragmentManager().getFragments().get(1).getView();
		JsonArray paid = server("hotelManager", "getReport", "type", "2", "user", "2").getAsJsonArray();
		// Either the empty panel or the list must become visible, depending on whether the server
		// has any type 2 months.
		waitUntil(() -> online.findViewById(paid.size() == 0 ? R.id.empty_layout : R.id.report_list_id)
				.getVisibility() == View.VISIBLE);

		// re-created while its list is on its way, the screen takes back its three lists
		assertEquals(Collections.emptyList(), TestSupport.crashesOf(() -> {
			synchronized (stubServer) {
				controller.pause().resume();
				controller.recreate();
			}
		}));
		// Exactly three fragments: re-creation must restore the existing ones and add none.
		assertEquals(3, controller.get().getSupportFragmentManager().getFragments().size());
	}

	@Test
	public void bidReportOpensDaysAndTheDaysBids() {
		HotelActivity hotel = Robolectric.buildActivity(HotelActivity.class).setup().get();
		hotel.findViewById(R.id.hotel_bid).performClick();
		BidReportActivity bids = next(hotel, BidReportActivity.class);
		// The bid report's list sits in the activity's own layout, so the decor view is searched.
		ExpandableListView list = reportList(bids.getWindow().getDecorView());
		JsonArray months = server("hotelManager", "getUserPriceReport").getAsJsonArray();
		assertEquals(months.size(), list.getExpandableListAdapter().getGroupCount());
		JsonObject m = months.get(0).getAsJsonObject();
		open(list, 0);
		JsonArray days = server("hotelManager", "getUserPriceReportByMonth", "month",
				m.get("year").getAsString() + "-" + m.get("month").getAsString()).getAsJsonArray();
		assertEquals(days.size(), list.getExpandableListAdapter().getChildrenCount(0));

		JsonObject d = days.get(0).getAsJsonObject();
		// With group 0 open, flat position 1 is its first day, so this tap opens that day's bids.
		clickRow(list, 1);
		UserPriceListActivity day = next(bids, UserPriceListActivity.class);
		int n = server("hotelManager", "getUserPriceListByDay", "day", d.get("year").getAsString() + "-"
				+ d.get("month").getAsString() + "-" + d.get("day").getAsString()).getAsJsonArray().size();
		// The day screen receives its bids in the intent as a serializable list, sized like the
		// server's list for that day.
		assertEquals(n, ((List<?>) day.getIntent().getSerializableExtra("userPriceInfoList")).size());

		// a later month, tapped while the first is open, loads its own days
		JsonObject later = months.get(1).getAsJsonObject();
		// open() counts group 0's days when working out group 1's flat position, so the tap hits
		// the second month's header and not a day row.
		open(list, 1);
		assertEquals(server("hotelManager", "getUserPriceReportByMonth", "month", later.get("year").getAsString() + "-"
				+ later.get("month").getAsString()).getAsJsonArray().size(), list.getExpandableListAdapter().getChildrenCount(1));
	}

	@Test
	public void qrcodeReportOpensMonths() {
		QrcodeReportActivity qrcode = Robolectric.buildActivity(QrcodeReportActivity.class).setup().get();
		ExpandableListView list = reportList(qrcode.getWindow().getDecorView());
		// These reports come from the hotel module rather than hotelManager.
		JsonArray months = server("hotel", "getRegReport").getAsJsonArray();
		assertEquals(months.size(), list.getExpandableListAdapter().getGroupCount());
		for (int g = 0; g < 2; g++) {
			String month = months.get(g).getAsJsonObject().get("month").getAsString();
			open(list, g);
			JsonArray days = server("hotel", "getRegReportByMonth", "month",
					month.substring(0, 4) + "-" + month.substring(5, 7)).getAsJsonArray();
			assertEquals(days.size(), list.getExpandableListAdapter().getChildrenCount(g));
		}
		// After the loop, flat child 1 is the first day under the first month.
		assertNotNull(text(list.getChildAt(1), R.id.register_nums));
	}
}
