/*
 * Drives the quote screen and the quote history screen under Robolectric against the stub server
 * that BusinessTestBase starts and logs into before each test. The quote test opens QuoteActivity
 * on the demand the server returns for id 9003 and keeps that one screen through every step, so
 * the price typed early is still in the field later. The history tests open QuoteHistoryActivity
 * against the seeded, an emptied and a stopped server and check which of its content, empty and
 * fail panels comes up.
 */
package com.u6u.merchant.bargain;

import static com.u6u.merchant.bargain.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.u6u.merchant.bargain.activity.QuoteActivity;
import com.u6u.merchant.bargain.activity.QuoteHistoryActivity;
import com.u6u.merchant.bargain.domain.HourseInfo;
import com.u6u.merchant.bargain.http.BusinessHttpTool;
import com.u6u.merchant.bargain.widget.NumberEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The quote's refusals: quoting an expired demand or without a price; the quote history. */
@RunWith(RobolectricTestRunner.class)
public class BusinessQuoteTest extends BusinessTestBase {

	/**
	 * The steps share one screen in order: button state with no price, a refused send with "200"
	 * typed, a send the server answers with a failure status, then the digit cap. A later step
	 * relies on the field as the earlier one left it.
	 */
	@Test
	public void quoteRefusals() throws Exception {
		// an expired demand: checkDemand refuses it with its tip and nothing is sent
		Intent intent = new Intent(app, QuoteActivity.class)
				.putExtra("demandInfo", BusinessHttpTool.getSingleton().getDemandById(app, "9003").data)
				.putExtra("hourseInfo", new HourseInfo());
		// setup() runs the activity through create, start and resume, so its views exist and can
		// be found at once.
		QuoteActivity quote = Robolectric.buildActivity(QuoteActivity.class, intent).setup().get();
		View sure = quote.findViewById(R.id.sure_btn);
		// no price: the button stays off; a price typed then deleted turns it off again
		assertFalse(sure.isEnabled());
		// type() sets one character per key, so a single "2" is already a price and enables the
		// button.
		type(quote, "2");
		assertTrue(sure.isEnabled());
		// One delete on ACTION_UP takes off the only digit, so the price is empty again and the
		// button turns off.
		quote.findViewById(R.id.whcd_ye_number_input).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
		assertFalse(sure.isEnabled());
		type(quote, "200");
		TestSupport.click(sure);
		// The refusal is checked by its tip, not by a server answer; the screen must stay open
		// afterwards.
		TestSupport.waitUntil(() -> "该需求已过期，不能报价".equals(TestSupport.latestTip()));
		assertFalse(quote.isFinishing());
		// The server still lists the three seeded quotes, so the refused quote added none.
		assertEquals(3, ask("demand", "getQuote").getAsJsonArray("data").size());

		// answered with another status than 1, the quote fails
		TestSupport.whileServerAnswers("{\"status\":-1,\"msg\":\"\",\"data\":{\"status\":\"1\"}}", () -> {
			TestSupport.click(sure);
			TestSupport.waitUntil(() -> "报价失败，请检查网络或稍后重试".equals(TestSupport.latestTip()));
			assertFalse(quote.isFinishing());
		});

		// digits that arrive at once fill the four places and no more, and delete still takes one off
		NumberEditText price = (NumberEditText) quote.findViewById(R.id.price);
		EditText input = (EditText) quote.findViewById(R.id.whcd_ye_number_input);
		// The "200" typed earlier is still in the field; three deletes, one digit each, empty it,
		// so the next text starts from nothing.
		for (int i = 0; i < 3; i++) {
			input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
		}
		// Unlike type(), five characters arrive in a single setText.
		input.setText("12345");
		// The field keeps at most four digits: "12345" becomes "1234" and the fifth is dropped.
		assertEquals("1234", price.getText());
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
		assertEquals("123", price.getText());
	}

	@Test
	public void quoteHistory() {
		// Against the seed, the history shows the same three quotes that the quote test counts on
		// the server.
		QuoteHistoryActivity history = Robolectric.buildActivity(QuoteHistoryActivity.class).setup().get();
		// The content panel becoming visible marks the end of the load, so rows are read only
		// after it.
		TestSupport.waitUntil(() -> history.findViewById(R.id.content_layout).getVisibility() == View.VISIBLE);
		ListView list = list(history, R.id.demand_list_id);
		assertEquals(3, list.getCount());
		assertEquals("豪华大床房", text(row(list, 0), R.id.quote_hourse_type));
		assertEquals("250元/间夜", text(row(list, 0), R.id.quote_price));
		// Either invoice wording passes, so the check does not depend on the first quote's invoice
		// flag.
		assertTrue(text(row(list, 0), R.id.demand_ticket).matches("发票：(不)?开发票"));
	}

	@Test
	public void quoteHistoryEmptyAndFailed() throws Exception {
		// Only the quotes list is replaced with an empty array; the rest of the seed stays.
		restartServerWith(db -> db.add("quotes", new JsonArray()));
		QuoteHistoryActivity empty = Robolectric.buildActivity(QuoteHistoryActivity.class).setup().get();
		TestSupport.waitUntil(() -> empty.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
		// An empty answer shows the empty panel and keeps the content panel hidden.
		assertEquals(View.GONE, empty.findViewById(R.id.content_layout).getVisibility());

		// With the server stopped the load fails, and the fail panel shows instead of the empty
		// one.
		TestSupport.stopServer();
		QuoteHistoryActivity failed = Robolectric.buildActivity(QuoteHistoryActivity.class).setup().get();
		TestSupport.waitUntil(() -> failed.findViewById(R.id.fail_layout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, failed.findViewById(R.id.empty_layout).getVisibility());
	}
}
