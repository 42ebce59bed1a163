/*
 * Lets a merchant submit a price for a customer's room demand using a chosen room type. The
 * demand, the room and a credit flag arrive as intent extras, are restored from saved state after
 * recreation, and are saved again in onSaveInstanceState. initContent fills the room header and
 * ties the confirm button to the entered number. Tapping confirm passes the price to quoteDemand,
 * which on a background thread first checks that the demand can still be quoted, then computes the
 * total and sends the quote. On success it closes both the room selection screen and this one.
 */
package com.u6u.merchant.bargain.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.u6u.merchant.bargain.BargainApplication;
import com.u6u.merchant.bargain.BaseActivity;
import com.u6u.merchant.bargain.R;
import com.u6u.merchant.bargain.domain.DemandInfo;
import com.u6u.merchant.bargain.domain.HourseInfo;
import com.u6u.merchant.bargain.http.BusinessHttpTool;
import com.u6u.merchant.bargain.http.response.CheckDemandResult;
import com.u6u.merchant.bargain.http.response.CommonResult;
import com.u6u.merchant.bargain.utils.CommonUtils;
import com.u6u.merchant.bargain.widget.CustomProgressDialog;
import com.u6u.merchant.bargain.widget.NumberEditText;
import com.u6u.merchant.bargain.widget.TopMenuBar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class QuoteActivity extends BaseActivity {
	
	/**
	 * Parses the demand's startDay and endDay as year-month-day so the nights between them can be
	 * counted.
	 */
	private static final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

	private long lastClickTime = 0;
	
	private DemandInfo demandInfo;
	private HourseInfo hourseInfo;
	
	/**
	 * Sent unchanged with the quote; stays "0" when neither the intent nor the saved state
	 * supplies it.
	 */
	private String isCredit = "0";
	
	NumberEditText quotePriceView;
	EditText remarkView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = QuoteActivity.class.getSimpleName();
		setContentView(R.layout.activity_quote);
		
		if (getIntent() != null && getIntent().hasExtra("demandInfo")) {
			demandInfo = (DemandInfo) getIntent().getSerializableExtra("demandInfo");
		}
		
		if (getIntent() != null && getIntent().hasExtra("hourseInfo")) {
			hourseInfo = (HourseInfo) getIntent().getSerializableExtra("hourseInfo");
		}
		
		if (getIntent() != null && getIntent().hasExtra("isCredit")) {
			isCredit = getIntent().getStringExtra("isCredit");
		}
		
		// Saved state is read after the intent extras, so values restored after recreation win
		// over the ones the intent first carried.
		if (savedInstanceState != null && savedInstanceState.containsKey("demandInfo")) {
			demandInfo = (DemandInfo) savedInstanceState.getSerializable("demandInfo");
		}
		
		if (savedInstanceState != null && savedInstanceState.containsKey("hourseInfo")) {
			hourseInfo = (HourseInfo) savedInstanceState.getSerializable("hourseInfo");
		}
		
		if (savedInstanceState != null && savedInstanceState.containsKey("isCredit")) {
			isCredit = savedInstanceState.getString("isCredit");
		}
		
		initTitleBar();
        initContent();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stores the same three keys that onCreate reads back, so the screen can be rebuilt with
		// the state it had.
		outState.putSerializable("demandInfo", demandInfo);
		outState.putSerializable("hourseInfo", hourseInfo);
		outState.putString("isCredit", isCredit);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void initTitleBar() {
		TopMenuBar titleBar = (TopMenuBar) findViewById(R.id.top_title_bar);
		titleBar.setTitle("报价");
		
		Button titleLeftButton = titleBar.getLeftButton();
		Drawable leftIcon = getResources().getDrawable(R.drawable.selector_icon_top_back);
		leftIcon.setBounds(0, 0, leftIcon.getIntrinsicWidth(), leftIcon.getIntrinsicHeight());
		titleLeftButton.setCompoundDrawables(leftIcon, null, null, null);
		titleLeftButton.setOnClickListener(this);
		
		titleBar.hideRightButton();
	}
	
	private void initContent() {
		ImageView portraitView = (ImageView) findViewById(R.id.portrait);
		// hourseInfo must be set by this point. Only the first image is shown, loaded from the
		// server host plus its path, and nothing is loaded when the room has no images.
		if(hourseInfo.imgs != null && hourseInfo.imgs.length > 0) {
			ImageLoader.getInstance().displayImage(BargainApplication.SERVER_HOSTS + hourseInfo.imgs[0], portraitView);
		}
		
		TextView hourseNameView = (TextView) findViewById(R.id.hourse_name);
		hourseNameView.setText(hourseInfo.name);
		
		TextView hourseSpecView = (TextView) findViewById(R.id.hourse_spec);
		// Html.fromHtml turns the non-breaking spaces into a visible gap between the breakfast and
		// bed texts.
		hourseSpecView.setText(Html.fromHtml(hourseInfo.breakfast + "&nbsp;&nbsp;&nbsp;&nbsp;" + hourseInfo.bed));
		
		TextView hoursePriceView = (TextView) findViewById(R.id.hourse_price);
		hoursePriceView.setText("网络价：￥" + hourseInfo.price + "  会员价：￥" + hourseInfo.vipPrice);
		
		final Button sureButton = (Button) findViewById(R.id.sure_btn);
		sureButton.setOnClickListener(this);
		quotePriceView = (NumberEditText) findViewById(R.id.price);
		// The confirm button follows the entered number: enabled for any value above 0, disabled
		// for 0 or below.
		quotePriceView.setOnNumberChangeListener(new NumberEditText.OnNumberChangeListener() {
			@Override
			public void onChange(int num) {
				sureButton.setEnabled(num > 0);
			}
		});
		
		remarkView = (EditText) findViewById(R.id.remark);
	}
	
	/**
	 * Runs two requests in sequence on one worker thread: the demand check, then the quote itself.
	 * Each exit posts back to the UI thread to close the progress dialog and show a message.
	 */
	private void quoteDemand(final int quotePrice) {
		final CustomProgressDialog dialog = CustomProgressDialog.show(context, "请稍候...", true, null);
		dialog.show();
		if(CommonUtils.isNetworkAvailable(context)) {
			new Thread(new Runnable() {
				public void run() {
					final CheckDemandResult checkResult = BusinessHttpTool.getSingleton().checkDemandById(context, demandInfo.demandId);
					// No reply, a status other than 1 or a missing data object all show the same
					// generic failure.
					if(checkResult == null || checkResult.status != 1 || checkResult.data == null){
						runOnUiThread(new Runnable() {
							public void run() {
								if(isValidContext(context) && dialog.isShowing()) {
									dialog.dismiss();
								}
								CommonUtils.showTipMsg(context, "报价失败，请检查网络或稍后重试");
							}
						});
						return;
					}
					// Status "0" means the demand can no longer be quoted
					if(checkResult.data.status.equals("0")) {
						runOnUiThread(new Runnable() {
							public void run() {
								if(isValidContext(context) && dialog.isShowing()) {
									dialog.dismiss();
								}
								CommonUtils.showTipMsg(context, checkResult.data.msg);
							}
						});
						return;
					}else {
						long nights = 0;
						try {
							Date checkInDay = format.parse(demandInfo.startDay);
							Date leaveDay = format.parse(demandInfo.endDay);
							// Whole days between the two dates, rounded so that a daylight-saving
							// hour does not change them, e.g. check-in and leave dates three days
							// apart give 3 nights.
							nights = Math.round((leaveDay.getTime() - checkInDay.getTime()) / (1000 * 60 * 60 * 24.0));
						} catch (ParseException e) {
							e.printStackTrace();
						}
						// The total is room count × nights × quoted price, e.g. nums "2", 3 nights
						// and price 150 send 900. A date that fails to parse leaves nights at 0
						// and so sends a total of 0. The other values are passed on from the
						// demand and the room as received.
						final CommonResult quoteResult = BusinessHttpTool.getSingleton().quoteDemand(context, demandInfo.demandUserId,
								                               demandInfo.startDay, demandInfo.endDay, demandInfo.nums, demandInfo.price, demandInfo.isTicket, demandInfo.customerId,
								                               demandInfo.customerName, demandInfo.demandId, hourseInfo.houseId, hourseInfo.name, String.valueOf(quotePrice), String.valueOf(Integer.parseInt(demandInfo.nums) * nights * quotePrice),
								                               remarkView.getText().toString().trim(), demandInfo.customerTel, isCredit, demandInfo.quoteId, "0");
						if (quoteResult == null || quoteResult.status != 1) {
							runOnUiThread(new Runnable() {
								public void run() {
									if(isValidContext(context) && dialog.isShowing()) {
										dialog.dismiss();
									}
									CommonUtils.showTipMsg(context, "报价失败，请检查网络或稍后重试");
								}
							});
							return;
						}else{
							runOnUiThread(new Runnable() {
								public void run() {
									if(isValidContext(context) && dialog.isShowing()) {
										dialog.dismiss();
									}
									showTipMsg("报价成功");
									// On success the room selection screen is finished too when
									// its static instance is set, so both screens close together.
									if(SelectHourseActivity.instance != null){
										SelectHourseActivity.instance.finish();
									}
									finish();
								}
							});
						}
					}
				}
			}).start();
		}else {
			// Without network the dialog shown above is closed at once and no request starts.
			if(dialog.isShowing()) {
				dialog.dismiss();
			}
			CommonUtils.showTipMsg(context, context.getString(R.string.no_network_tip));
		}
	}
	
	@Override
	public void onClick(View v) {
		if ((System.currentTimeMillis() - lastClickTime) >= 500) {
			lastClickTime = System.currentTimeMillis();
			switch (v.getId()) {
			case R.id.title_btn_left:
				back();
				break;
			case R.id.sure_btn:
				// The field's text is parsed as an int; quoteDemand sends it as the unit price and
				// also uses it in the total.
				int quotePrice = Integer.parseInt(quotePriceView.getText());
				quoteDemand(quotePrice);
				break;
			}
		}
	}

}
