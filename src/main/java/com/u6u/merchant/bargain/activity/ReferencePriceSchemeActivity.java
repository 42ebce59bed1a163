/*
 * Shows a house's reference prices for one month in a list and lets the user pick another month.
 * onCreate reads the house id, then initContent sets the current month and runs the first load.
 * Each load fetches on a background thread using houseId and currentMonth, then either fills the
 * adapter or shows the failure layout on the UI thread. Confirming a month in the bottom popup
 * updates currentMonth and the label, then loads again.
 */
package com.u6u.merchant.bargain.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.u6u.merchant.bargain.BaseActivity;
import com.u6u.merchant.bargain.R;
import com.u6u.merchant.bargain.adapter.ReferencePriceAdapter;
import com.u6u.merchant.bargain.http.HotelHttpTool;
import com.u6u.merchant.bargain.http.response.GetReferencePriceResult;
import com.u6u.merchant.bargain.utils.CommonUtils;
import com.u6u.merchant.bargain.widget.BottomPopupWindow;
import com.u6u.merchant.bargain.widget.CustomProgressDialog;
import com.u6u.merchant.bargain.widget.DateWheel;
import com.u6u.merchant.bargain.widget.TopMenuBar;

import java.util.Calendar;

/**
 * 当前参考价方案 Activity
 * 
 * */
public class ReferencePriceSchemeActivity extends BaseActivity {
	
	/**
	 * Time of the last accepted click; onClick drops any click that comes within 500 ms of it.
	 */
	private long lastClickTime = 0;
	
	private LayoutInflater inflater = null;
	
	private TopMenuBar topMenuBar = null;
	private BottomPopupWindow dialog = null;
	
	private TextView monthView = null;
	
	/**
	 * Month shown on screen and sent to the server: the year, a dash and the month number without
	 * padding, so the third month ends in -3.
	 */
	private String currentMonth = null;
	private String today = null;
	private boolean isTodayWeekend = false;
	
	private DateWheel monthWheel = null;
	
	private String houseId = null;
	
	private ListView priceListView = null;
	private ReferencePriceAdapter priceAdapter = null;
	
	private RelativeLayout failLayout = null;
	
	private View.OnClickListener monthMenuClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			// OK takes the wheel's month first, so the reload below already requests the newly
			// chosen month.
			if (view.getId() == R.id.ok_btn) {
				currentMonth = monthWheel.getSelectDate();
				monthView.setText(currentMonth);
				
				if (isValidContext(context) && dialog.isShowing()) {
					dialog.dismiss();
				}
				
				loadReferencePriceList();
			} else if (view.getId() == R.id.cancel_btn) {
				if (isValidContext(context) && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		TAG = ReferencePriceSchemeActivity.class.getSimpleName();
		
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		setContentView(R.layout.activity_reference_price_scheme);
		
		if (getIntent() != null && getIntent().hasExtra("houseId")) {
			houseId = getIntent().getStringExtra("houseId");
		}
		
		// When both the intent and the saved state hold a house id, the saved one wins because it
		// is read second.
		if (savedInstanceState != null && savedInstanceState.containsKey("houseId")) {
			houseId = savedInstanceState.getString("houseId");
		}
		
		initTitleBar();
		initContent();
	}

	@Override
	protected void initTitleBar() {
		topMenuBar = (TopMenuBar) findViewById(R.id.top_title_bar);
		topMenuBar.setTitle("当前参考价");
		
		Button titleLeftButton = topMenuBar.getLeftButton();
		Drawable drawable = getResources().getDrawable(R.drawable.selector_icon_top_back);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		titleLeftButton.setCompoundDrawables(drawable, null, null, null);
		titleLeftButton.setOnClickListener(this);
		
		topMenuBar.hideRightButton();
	}
	
	private void initContent() {
		findViewById(R.id.choose_month_layout).setOnClickListener(this);
		
		Calendar calendar = Calendar.getInstance();
		currentMonth = String.valueOf(calendar.get(Calendar.YEAR)) + "-" + (calendar.get(Calendar.MONTH) + 1);
		// Same year and month as above, plus the day of month passed through
		// CommonUtils.formatNum; only the day gets that formatting.
		today = String.valueOf(calendar.get(Calendar.YEAR)) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + CommonUtils.formatNum(calendar.get(Calendar.DAY_OF_MONTH));
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so after subtracting one, 0 is
		// Sunday and 6 is Saturday.
		int week = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		if (week < 0) {
			week = 0;
		}
		
		if (week == 0 || week == 6) {
			isTodayWeekend = true;
		}
		
		monthView = (TextView) findViewById(R.id.month);
		monthView.setText(currentMonth);
		
		failLayout = (RelativeLayout) findViewById(R.id.fail_layout);
		
		priceListView = (ListView) findViewById(R.id.price_list_id);
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.GINGERBREAD) {
			priceListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		priceAdapter = new ReferencePriceAdapter(this, null);
		priceAdapter.setClickable(false);
		priceListView.setAdapter(priceAdapter);
		
		loadReferencePriceList();
	}
	
	private void loadReferencePriceList() {
		if (CommonUtils.isNetworkAvailable(context)) {
			// This local progress dialog shadows the popup field of the same name, so the dismiss
			// below only affects the progress dialog.
			final CustomProgressDialog dialog = CustomProgressDialog.show(this, "请稍候...", true, null);
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					final GetReferencePriceResult result = HotelHttpTool.getSingleton().getPriceList(context, houseId, currentMonth);
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if (isValidContext(context) && dialog.isShowing()) {
								dialog.dismiss();
							}
							
							// A null result and a status other than 1 both hide the list and show
							// the failure layout; only the message differs, fixed text for null
							// and the server's msg otherwise.
							if (result == null) {
								showTipMsg("加载失败，请检查网络或稍后重试");
								
								priceListView.setVisibility(View.GONE);
								failLayout.setVisibility(View.VISIBLE);
							} else if (result.status != 1) {
								showTipMsg(result.msg);
								
								priceListView.setVisibility(View.GONE);
								failLayout.setVisibility(View.VISIBLE);
							} else {
								priceListView.setVisibility(View.VISIBLE);
								failLayout.setVisibility(View.GONE);
								
								priceAdapter.setList(result.data);
								priceAdapter.notifyDataSetChanged();
							}
						}
					});
				}
			}).start();
		} else {
			// Without a network only a tip appears; the list and failure layout keep whatever
			// visibility they had.
			showTipMsg(getString(R.string.no_network_tip));
		}
	}
	
	private void showMonthPicker() {
		View popView = inflater.inflate(R.layout.view_month_picker, null);
		
		popView.findViewById(R.id.ok_btn).setOnClickListener(monthMenuClickListener);
		popView.findViewById(R.id.cancel_btn).setOnClickListener(monthMenuClickListener);
		
		// The wheel and popup are rebuilt on every opening, and the wheel is seeded with
		// currentMonth so it opens on the month now shown.
		monthWheel = new DateWheel(context, popView, currentMonth);
		monthWheel.init();
		
		dialog = new BottomPopupWindow(context, popView);
		dialog.showAtLocation(topMenuBar, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	@Override
	public void onClick(View view) {
		// The timestamp moves only on accepted clicks: with clicks at 0, 300 and 600 ms, the one
		// at 300 is dropped and the one at 600 goes through, since 600 minus 0 is not below 500.
		if (System.currentTimeMillis() - lastClickTime < 500) {
			return;
		} else {
			lastClickTime = System.currentTimeMillis();
		}
		
		switch (view.getId()) {
			case R.id.title_btn_left:
				back();
				break;
			case R.id.choose_month_layout:
				showMonthPicker();
				break;
		}
	}
	
}
