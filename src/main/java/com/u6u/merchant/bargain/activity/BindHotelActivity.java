/*
 * Searches hotels by keyword and binds the chosen one to the account that the token identifies.
 * The token comes from the intent or from saved state and is sent with every request. A search
 * runs when the IME search action or Enter is pressed with non-empty text. Each request runs on
 * its own thread and then switches to the UI thread to close the progress dialog and update the
 * screen. A search result puts the screen in one of three states: list, empty or failed. bindHotel
 * reports the outcome and closes the screen on success.
 */
package com.u6u.merchant.bargain.activity;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.u6u.merchant.bargain.BaseActivity;
import com.u6u.merchant.bargain.R;
import com.u6u.merchant.bargain.adapter.BindHotelAdapter;
import com.u6u.merchant.bargain.domain.BindHotelInfo;
import com.u6u.merchant.bargain.http.BaseHttpTool;
import com.u6u.merchant.bargain.http.response.CommonResult;
import com.u6u.merchant.bargain.http.response.SearchBindHotelResult;
import com.u6u.merchant.bargain.utils.CommonUtils;
import com.u6u.merchant.bargain.widget.CustomProgressDialog;
import com.u6u.merchant.bargain.widget.TopMenuBar;

import java.util.ArrayList;
import java.util.List;

public class BindHotelActivity extends BaseActivity {

	/**
	 * Time of the last tap that onClick accepted, used for its 500 ms debounce.
	 */
	private long lastClickTime = 0L;
	private TopMenuBar titleBar = null;
	/**
	 * Passed to every BaseHttpTool call; it stays null if neither the intent nor saved state
	 * supplies it.
	 */
	private String token = null;

	ListView hotelListView;
	RelativeLayout emptyLayout;
	RelativeLayout failLayout;
	/**
	 * Starts with an empty list; each search that returns hotels replaces the list through
	 * setList.
	 */
	BindHotelAdapter bindHotelAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = BindHotelActivity.class.getSimpleName();
		this.setContentView(R.layout.activity_bind_hotel);

		if (this.getIntent() != null && this.getIntent().hasExtra("token")) {
			this.token = this.getIntent().getStringExtra("token");
		}

		// Read after the intent, so the saved value wins.
		if (savedInstanceState != null && savedInstanceState.containsKey("token")) {
			this.token = savedInstanceState.getString("token");
		}

		this.initTitleBar();
		this.initContent();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("token", this.token);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void initTitleBar() {
		this.titleBar = (TopMenuBar) this.findViewById(R.id.top_title_bar);
		this.titleBar.setTitle("绑定酒店");

		Button leftButton = this.titleBar.getLeftButton();
		Drawable leftDrawable = this.getResources().getDrawable(
				R.drawable.selector_icon_top_back);
		leftDrawable.setBounds(0, 0, leftDrawable.getIntrinsicWidth(),
				leftDrawable.getIntrinsicHeight());
		leftButton.setCompoundDrawables(leftDrawable, null, null, null);
		leftButton.setOnClickListener(this);

		this.titleBar.hideRightButton();
	}

	private void initContent() {
		this.hotelListView = (ListView) this.findViewById(R.id.hotel_list_view);
		this.emptyLayout = (RelativeLayout) this.findViewById(R.id.empty_layout);
		this.failLayout = (RelativeLayout) this.findViewById(R.id.fail_layout);
		// Build.VERSION.SDK is a string, so it is parsed before the comparison; on Gingerbread and
		// later the list is set never to over-scroll.
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.GINGERBREAD) {
			this.hotelListView
					.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}

		List<BindHotelInfo> hotelList = new ArrayList<BindHotelInfo>();
		this.bindHotelAdapter = new BindHotelAdapter(this, hotelList);
		this.hotelListView.setAdapter(this.bindHotelAdapter);

		final EditText keyView = (EditText) this.findViewById(R.id.key);
		keyView.requestFocus();
		keyView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Both the IME search action and a hardware Enter key trigger the search. The
				// event is null for IME actions, so it is checked before use; of a key's down and
				// up, only the down searches.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null
						&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					String keyWords = keyView.getText().toString().trim();
					if (!TextUtils.isEmpty(keyWords) && (event == null || event.getAction() == KeyEvent.ACTION_DOWN)) {
						BindHotelActivity.this.searchBindHotel(keyWords);
					}
					// Any search or Enter event is consumed, even when empty text or a key-up
					// caused no search; other keys return false and go on to default handling.
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Runs one keyword search. With no network, the failure layout is shown at once and no dialog
	 * opens.
	 */
	private void searchBindHotel(final String keyWords) {
		if (CommonUtils.isNetworkAvailable(this.context)) {
			final CustomProgressDialog loadingDialog = CustomProgressDialog.show(
					this.context, "请稍候...", true, null);
			loadingDialog.show();

			// The HTTP call runs off the main thread; the views are then changed only inside
			// runOnUiThread.
			new Thread(new Runnable() {

				@Override
				public void run() {
					final SearchBindHotelResult result = BaseHttpTool.getSingleton()
							.searchBindHotel(BindHotelActivity.this.token, keyWords);
					BindHotelActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// The dialog is closed only when isValidContext accepts the context,
							// but the result below is applied either way.
							if (BindHotelActivity.this
									.isValidContext(BindHotelActivity.this.context)) {
								if (loadingDialog.isShowing()) {
									loadingDialog.dismiss();
								}
							}
							// Status 1 with data shows the list. Status 1 with null or empty data
							// shows the empty layout. A null result or any other status shows the
							// failure layout. Each branch makes exactly one of the three views
							// visible.
							if (result != null && result.status == 1) {
								if (result.data != null && result.data.size() != 0) {
									BindHotelActivity.this.hotelListView
											.setVisibility(View.VISIBLE);
									BindHotelActivity.this.failLayout
											.setVisibility(View.GONE);
									BindHotelActivity.this.emptyLayout
											.setVisibility(View.GONE);
									// The new list is set first, then notifyDataSetChanged redraws
									// the rows from it.
									BindHotelActivity.this.bindHotelAdapter
											.setList(result.data);
									BindHotelActivity.this.bindHotelAdapter
											.notifyDataSetChanged();
								} else {
									BindHotelActivity.this.hotelListView
											.setVisibility(View.GONE);
									BindHotelActivity.this.failLayout
											.setVisibility(View.GONE);
									BindHotelActivity.this.emptyLayout
											.setVisibility(View.VISIBLE);
								}
							} else {
								BindHotelActivity.this.hotelListView
										.setVisibility(View.GONE);
								BindHotelActivity.this.failLayout
										.setVisibility(View.VISIBLE);
								BindHotelActivity.this.emptyLayout
										.setVisibility(View.GONE);
							}
						}
					});
				}
			}).start();
		} else {
			this.hotelListView.setVisibility(View.GONE);
			this.failLayout.setVisibility(View.VISIBLE);
			this.emptyLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Sends the token with the hotel's id and name. A null result shows a generic failure tip, and
	 * a status other than 1 shows the server's msg. Status 1 shows a success tip and finishes the
	 * screen.
	 */
	public void bindHotel(final BindHotelInfo hotelInfo) {
		if (CommonUtils.isNetworkAvailable(this.context)) {
			final CustomProgressDialog loadingDialog = CustomProgressDialog.show(
					this.context, "请稍候...", true, null);
			loadingDialog.show();

			new Thread(new Runnable() {

				@Override
				public void run() {
					final CommonResult result = BaseHttpTool.getSingleton().bindHotel(
							BindHotelActivity.this.token, hotelInfo.hotelId,
							hotelInfo.hotelName);
					BindHotelActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (BindHotelActivity.this
									.isValidContext(BindHotelActivity.this.context)) {
								if (loadingDialog.isShowing()) {
									loadingDialog.dismiss();
								}
							}
							if (result == null) {
								BindHotelActivity.this.showTipMsg("绑定失败，请检查网络或稍后重试");
							} else if (result.status != 1) {
								BindHotelActivity.this.showTipMsg(result.msg);
							} else {
								BindHotelActivity.this.showTipMsg("绑定成功");
								BindHotelActivity.this.finish();
							}
						}
					});
				}
			}).start();
		} else {
			// With no network, no request or dialog starts; only the tip is shown.
			this.showTipMsg(this.getString(R.string.no_network_tip));
		}
	}

	@Override
	public void onClick(View v) {
		// Taps less than 500 ms after the last accepted one are ignored.
		if (System.currentTimeMillis() - this.lastClickTime >= 500) {
			this.lastClickTime = System.currentTimeMillis();
			switch (v.getId()) {
			case R.id.title_btn_left:
				this.back();
				break;
			default:
				break;
			}
		}
	}
}
