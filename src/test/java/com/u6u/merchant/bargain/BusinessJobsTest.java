/*
 * Exercises the business tab's demand list, quoting, full-house and signing actions, the price tip
 * and bid list, and the conversation tab, all against a local server whose data can be reseeded
 * with restartServerWith and queried directly with ask. Each test builds BusinessActivity, either
 * on its own or through MainActivity, which exposes it through BusinessActivity.instance. It then
 * waits for the asynchronous loads and drives rows, dialogs and started activities by hand.
 * Server-side results such as stored quotes are read back to check what the screens sent. Holding
 * the server object's monitor delays answers, which is how the lifecycle tests destroy screens
 * while requests are still pending.
 */
package com.u6u.merchant.bargain;

import static com.u6u.merchant.bargain.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;
import java.time.Duration;
import java.util.Collections;

import com.easemob.chat.EMChatManager;
import com.google.gson.JsonObject;
import com.u6u.merchant.bargain.activity.BusinessActivity;
import com.u6u.merchant.bargain.activity.ChatActivity;
import com.u6u.merchant.bargain.activity.QuoteActivity;
import com.u6u.merchant.bargain.activity.SelectHourseActivity;
import com.u6u.merchant.bargain.activity.UserPriceListActivity;
import com.u6u.merchant.bargain.domain.DemandInfo;
import com.u6u.merchant.bargain.domain.UserPriceInfo;
import com.u6u.merchant.bargain.http.BusinessHttpTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The business tab against the server replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
public class BusinessJobsTest extends BusinessTestBase {

	@Test
	public void demandsCountdownPriceTipAndPush() {
		Robolectric.buildActivity(MainActivity.class).setup();
		// Setting up MainActivity also creates the business tab, which is reachable only through
		// the static instance.
		BusinessActivity business = BusinessActivity.instance;
		TestSupport.waitUntil(() -> list(business, R.id.demand_list_id).getCount() == 2);
		ListView list = list(business, R.id.demand_list_id);
		assertEquals("张伟", text(row(list, 0), R.id.customer_name));
		assertEquals("Anna Smith", text(row(list, 1), R.id.customer_name));
		assertEquals("260元/间夜", text(row(list, 0), R.id.price));
		// The time left is shown as two-digit minutes and seconds, as in 05:30后结束.
		assertTrue(text(row(list, 0), R.id.left_time).matches("\\d\\d:\\d\\d后结束"));
		assertEquals("New", badgeOf(business.findViewById(R.id.demand_new_msg_btn)).getText().toString());

		// a countdown for each: one tick a second
		DemandInfo first = (DemandInfo) list.getItemAtPosition(0);
		// expireSeconds is kept as a string on the demand itself; one simulated second must lower
		// it by exactly one, for example from 300 to 299.
		int seconds = Integer.parseInt(first.expireSeconds);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(seconds - 1, Integer.parseInt(first.expireSeconds));

		// today's price tip, as the server counts
		JsonObject today = ask("hotelManager", "getUserPriceByDay").getAsJsonObject("data");
		TextView tip = (TextView) business.findViewById(R.id.user_price_tip);
		TestSupport.waitUntil(() -> tip.isShown());
		// The expected text is built from the totalNum and sendNum fields of the day's answer, so
		// it follows whatever the seeded data holds.
		assertEquals("今日收到客户出价" + today.get("totalNum").getAsString() + "份，已报价" + today.get("sendNum").getAsString() + "份",
				tip.getText().toString());
		tip.performClick();
		TestSupport.waitUntil(() -> shadowOf(business).peekNextStartedActivity() != null);
		Intent bids = shadowOf(business).getNextStartedActivity();
		UserPriceListActivity bidList = Robolectric.buildActivity(UserPriceListActivity.class, bids).setup().get();
		ListView bidRows = list(bidList, R.id.demand_list_id);
		// The bid list must hold as many rows as getUserPriceListByDay returns for the day named
		// in the tip's data, and each row's name must match its own item.
		assertEquals(ask("hotelManager", "getUserPriceListByDay", "day", today.get("day").getAsString()).getAsJsonArray("data").size(),
				bidRows.getCount());
		for (int i = 0; i < bidRows.getCount(); i++) {
			assertEquals(((UserPriceInfo) bidRows.getItemAtPosition(i)).customerName, text(row(bidRows, i), R.id.custom_name));
		}

		// a pushed demand goes on top, counts down with the rest and is dropped at its end
		DemandInfo pushed = BusinessHttpTool.getSingleton().getDemandById(app, "9002").data;
		// A copy of demand 9002 with a new id and name, so it cannot be confused with the rows
		// already shown.
		pushed.demandId = "9100";
		pushed.customerName = "新客户";
		pushed.expireSeconds = "2";
		app.sendBroadcast(new Intent("com.u6u.merchant.bargain.UPDATE_DEMAND_ACTION").putExtra("demandInfo", pushed));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("新客户", text(row(list, 0), R.id.customer_name));
		// One tick has already taken the pushed demand from 2 to 1, and one more second takes it
		// to 0, which removes it, so the rows go from 3 back to 2.
		assertEquals("1", pushed.expireSeconds);
		assertEquals(3, list.getAdapter().getCount());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("张伟", text(row(list, 0), R.id.customer_name));
	}

	@Test
	public void quoteSingleAndMultiDemands() throws Exception {
		restartServerWith(db -> {
			// The added demand is a copy of the second one with no houseId and 不限房型, so it becomes
			// a third demand that is open to any room type.
			JsonObject multi = db.getAsJsonArray("demands").get(1).getAsJsonObject().deepCopy();
			multi.addProperty("demandId", "9008");
			multi.addProperty("houseId", "");
			multi.addProperty("houseType", "不限房型");
			db.getAsJsonArray("demands").add(multi);
		});
		BusinessActivity business = Robolectric.buildActivity(BusinessActivity.class).setup().get();
		TestSupport.waitUntil(() -> list(business, R.id.demand_list_id).getCount() == 3);
		ListView list = list(business, R.id.demand_list_id);

		// a demand for one room type is quoted straight away
		row(list, 0).findViewById(R.id.quote_btn).performClick();
		QuoteActivity quote = Robolectric.buildActivity(QuoteActivity.class, shadowOf(business).getNextStartedActivity())
				.setup().get();
		// A demand for a single room type opens QuoteActivity with that room type already filled
		// in.
		assertEquals("豪华大床房", text(quote.getWindow().getDecorView(), R.id.hourse_name));
		type(quote, "280");
		assertEquals("0", text(quote.getWindow().getDecorView(), R.id.whcd_ye_number_input_text_four));
		((EditText) quote.findViewById(R.id.remark)).setText("含早");
		quote.findViewById(R.id.sure_btn).performClick();
		TestSupport.waitUntil(() -> quote.isFinishing());
		assertEquals("报价成功", TestSupport.latestTip());
		// Stored quotes are read newest first: index 0 is the quote just sent, which each later
		// check relies on.
		JsonObject sent = ask("demand", "getQuote").getAsJsonArray("data").get(0).getAsJsonObject();
		assertEquals("280", sent.get("quotePrice").getAsString());
		// The stored money, 560, is double the 280 quote price, so the amount is worked out from
		// the price rather than typed in.
		assertEquals("560", sent.get("money").getAsString());

		// a demand open to any room type: the room type is picked first
		row(list, 2).findViewById(R.id.quote_btn).performClick();
		TestSupport.waitUntil(() -> shadowOf(business).peekNextStartedActivity() != null);
		SelectHourseActivity select = Robolectric.buildActivity(SelectHourseActivity.class,
				shadowOf(business).getNextStartedActivity()).setup().get();
		ListView houses = list(select, R.id.hourse_list_id);
		assertEquals(2, houses.getCount());
		assertEquals("标准双床房", text(row(houses, 1), R.id.hourse_name));
		// Picking the second room type opens QuoteActivity from the selection screen, and a
		// successful quote closes both screens.
		shadowOf(houses).performItemClick(1);
		QuoteActivity quote2 = Robolectric.buildActivity(QuoteActivity.class, shadowOf(select).getNextStartedActivity())
				.setup().get();
		type(quote2, "320");
		quote2.findViewById(R.id.sure_btn).performClick();
		TestSupport.waitUntil(() -> quote2.isFinishing());
		assertTrue(select.isFinishing());
		sent = ask("demand", "getQuote").getAsJsonArray("data").get(0).getAsJsonObject();
		assertEquals("标准双床房", sent.get("houseName").getAsString());
		assertEquals("320", sent.get("quotePrice").getAsString());

		// agreeing to a customer's price quotes it from the list, which then drops the demand
		row(list, 1).findViewById(R.id.agree_demand_btn).performClick();
		// Agreeing asks for confirmation; only the dialog's confirm button sends the quote.
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_confirm_button).performClick();
		TestSupport.waitUntil(() -> list.getCount() == 2);
		assertEquals("报价成功", TestSupport.latestTip());
		sent = ask("demand", "getQuote").getAsJsonArray("data").get(0).getAsJsonObject();
		// The quote takes the customer's own price, 300, and the demand's room type, without
		// QuoteActivity being opened.
		assertEquals("300", sent.get("quotePrice").getAsString());
		assertEquals("双床房", sent.get("houseType").getAsString());

	}

	@Test
	public void fullHouseNamesNoRoomType() throws Exception {
		BusinessActivity business = Robolectric.buildActivity(BusinessActivity.class).setup().get();
		TestSupport.waitUntil(() -> list(business, R.id.demand_list_id).getCount() == 2);
		ListView list = list(business, R.id.demand_list_id);
		int quoted = ask("demand", "getQuote").getAsJsonArray("data").size();
		// answered with another status than 1, the full house fails and the demand stays
		TestSupport.whileServerAnswers("{\"status\":-1,\"msg\":\"\",\"data\":{\"status\":\"1\"}}", () -> {
			row(list, 0).findViewById(R.id.reject_btn).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.alert_confirm_button).performClick();
			TestSupport.waitUntil(() -> "操作失败，请检查网络或稍后重试".equals(TestSupport.latestTip()));
			assertEquals(2, list.getCount());
		});
		row(list, 0).findViewById(R.id.reject_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_confirm_button).performClick();
		TestSupport.waitUntil(() -> list.getCount() == 1);
		assertEquals("操作成功", TestSupport.latestTip());
		// A full house that succeeds is stored as one more quote entry, so the count rises by
		// exactly one.
		assertEquals(quoted + 1, ask("demand", "getQuote").getAsJsonArray("data").size());
	}

	@Test
	public void signSwitchStaysWithItsDemand() throws Exception {
		// Only the first demand is marked as a credit demand, so it alone offers signing.
		restartServerWith(db -> db.getAsJsonArray("demands").get(0).getAsJsonObject().addProperty("isCredit", "1"));
		BusinessActivity business = Robolectric.buildActivity(BusinessActivity.class).setup().get();
		TestSupport.waitUntil(() -> list(business, R.id.demand_list_id).getCount() == 2);
		ListView list = list(business, R.id.demand_list_id);
		View reused = row(list, 0);
		ToggleButton sign = (ToggleButton) reused.findViewById(R.id.sign_switch);
		sign.performClick();
		assertTrue(sign.isChecked());
		// the row scrolled away and reused for the other credit demand: not signed there
		list.getAdapter().getView(1, reused, list);
		assertFalse(sign.isChecked());
		reused.findViewById(R.id.quote_btn).performClick();
		// The quote intent passes the state as the string "0" or "1" in isCredit.
		assertEquals("0", shadowOf(business).getNextStartedActivity().getStringExtra("isCredit"));
		// and back on the first one, still signed
		list.getAdapter().getView(0, reused, list);
		assertTrue(sign.isChecked());
		reused.findViewById(R.id.quote_btn).performClick();
		assertEquals("1", shadowOf(business).getNextStartedActivity().getStringExtra("isCredit"));
	}

	@Test
	public void leavingDemandsWhileTheyLoad() throws InterruptedException {
		// crashesOf must collect no exceptions: answers that arrive after a screen is destroyed
		// may not touch it.
		assertEquals(Collections.emptyList(), TestSupport.crashesOf(() -> {
			// the demands and today's price tip still on their way
			synchronized (server) {
				// The whole lifecycle runs while the server is held, so the demand and tip answers
				// come only after destroy.
				ActivityController<BusinessActivity> left = Robolectric.buildActivity(BusinessActivity.class).setup();
				left.get().finish();
				left.pause().stop().destroy();
			}
			// the day's bids, asked for from the tip
			ActivityController<BusinessActivity> business = Robolectric.buildActivity(BusinessActivity.class).setup();
			TextView tip = (TextView) business.get().findViewById(R.id.user_price_tip);
			TestSupport.waitUntil(() -> tip.isShown());
			// The tip is clicked and the screen destroyed before the bid request can be answered.
			synchronized (server) {
				tip.performClick();
				business.get().finish();
				business.pause().stop().destroy();
			}
		}));
	}

	@Test
	public void conversationsWithNamesUnreadAndBadge() throws InterruptedException {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		BusinessActivity business = BusinessActivity.instance;
		business.findViewById(R.id.conversation).performClick();
		ListView list = (ListView) business.findViewById(R.id.conversation_list_view);
		View empty = ((View) list.getParent()).findViewById(R.id.empty_layout);
		TextView tabBadge = badgeOf(business.findViewById(R.id.conversation_new_msg_btn));
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(View.GONE, tabBadge.getVisibility());

		customerSays("kehu01", "a1", "在吗");
		customerSays("kehu01", "a2", "还有房吗");
		// kehu01's two messages make the unread count 2, and kehu02's one makes it 3; each wait
		// orders the arrivals so that kehu02 is newest.
		TestSupport.waitUntil(() -> EMChatManager.getInstance().getUnreadMsgsCount() == 2);
		customerSays("kehu02", "b1", "Hello");
		TestSupport.waitUntil(() -> EMChatManager.getInstance().getUnreadMsgsCount() == 3);
		TestSupport.waitUntil(() -> empty.getVisibility() == View.GONE);
		assertEquals("New", tabBadge.getText().toString());
		assertEquals("New", main.businessBadgeView.getText().toString());
		// newest first; names and faces come from getUserByLogins
		TestSupport.waitUntil(() -> business.getCachedUserMap().size() == 2);
		// Forces the list to build its rows, which the adapter does not do on its own under
		// Robolectric.
		shadowOf(list).populateItems();
		assertEquals(2, list.getCount());
		assertEquals("Anna Smith", ((TextView) row(list, 0).findViewById(R.id.name)).getText().toString());
		assertEquals("张伟", ((TextView) row(list, 1).findViewById(R.id.name)).getText().toString());
		// kehu01's row counts its own two unread messages and shows the last of them.
		assertEquals("2", badgeOf(row(list, 1).findViewById(R.id.avatar)).getText().toString());
		assertEquals("还有房吗", ((TextView) row(list, 1).findViewById(R.id.message)).getText().toString());

		// opening a conversation reads it: its unread count and then the tab badge go
		shadowOf(list).performItemClick(1);
		Intent opened = shadowOf(business).getNextStartedActivity();
		assertEquals("kehu01", opened.getStringExtra("userId"));
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, opened).setup().get();
		assertEquals("张伟", ((TextView) chat.findViewById(R.id.title_text)).getText().toString());
		// Only kehu02's single message is still unread after the chat with kehu01 opens.
		assertEquals(1, EMChatManager.getInstance().getUnreadMsgsCount());
		conversation("kehu02").markAllMessagesAsRead();
		// The badge is refreshed by an explicit call here, after kehu02 is marked read, and it
		// then hides.
		business.setBusinessMenuBadge();
		assertEquals(View.GONE, tabBadge.getVisibility());

		// a row that showed a tagged customer, reused for one not known yet, shows no tag
		View reused = row(list, 0);
		assertEquals(View.VISIBLE, reused.findViewById(R.id.customer_flag).getVisibility());
		customerSays("kehu09", "c1", "你好");
		TestSupport.waitUntil(() -> list.getAdapter().getCount() == 3);
		list.getAdapter().getView(0, reused, list);
		// A customer with no cached profile is shown by the id itself, and the tag left over from
		// the earlier row must be cleared.
		assertEquals("kehu09", ((TextView) reused.findViewById(R.id.name)).getText().toString());
		assertEquals(View.GONE, reused.findViewById(R.id.customer_flag).getVisibility());

		// re-created while the customers' names are on their way, the screen takes back its two
		// tabs' lists
		BusinessActivity[] again = new BusinessActivity[1];
		assertEquals(Collections.emptyList(), TestSupport.crashesOf(() -> {
			synchronized (server) {
				// Recreating while the server is held leaves the profile request unanswered across
				// the restart.
				again[0] = Robolectric.buildActivity(BusinessActivity.class).setup().recreate().get();
			}
		}));
		// Exactly two fragments after recreation shows that the restored tabs were reused rather
		// than added a second time.
		assertEquals(2, again[0].getSupportFragmentManager().getFragments().size());
	}
}
