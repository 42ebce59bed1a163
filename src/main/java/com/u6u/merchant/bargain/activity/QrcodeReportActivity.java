/*
 * Shows a two-level report: months as groups of an ExpandableListView, and under each month its
 * per-day rows, which are fetched only when that month is opened. initContent calls refresh, which
 * loads the month list on a background thread. Back on the UI thread, refresh shows exactly one of
 * the list, the empty layout or the fail layout, and builds dayList with one empty placeholder per
 * month. onGroupClick intercepts a tap on a collapsed month, fetches that month's days, stores
 * them at the same index in dayList and then expands the group itself.
 */
package com.u6u.merchant.bargain.activity;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.u6u.merchant.bargain.BaseActivity;
import com.u6u.merchant.bargain.R;
import com.u6u.merchant.bargain.adapter.QrcodeReportAdapter;
import com.u6u.merchant.bargain.domain.QrcodeDayReportInfo;
import com.u6u.merchant.bargain.domain.QrcodeMonthReportInfo;
import com.u6u.merchant.bargain.http.HotelHttpTool;
import com.u6u.merchant.bargain.http.response.GetQrcodeDayReportResult;
import com.u6u.merchant.bargain.http.response.GetQrcodeMonthReportResult;
import com.u6u.merchant.bargain.utils.CommonUtils;
import com.u6u.merchant.bargain.widget.CustomProgressDialog;
import com.u6u.merchant.bargain.widget.TopMenuBar;

import java.util.ArrayList;
import java.util.List;

public class QrcodeReportActivity extends BaseActivity implements ExpandableListView.OnGroupClickListener {

	/**
	 * Time of the last accepted click; onClick compares against it to drop taps that arrive within
	 * 500 ms.
	 */
	private long lastClickTime = 0;
	
	private ExpandableListView reportListView = null;
	private QrcodeReportAdapter adapter = null;
	
	/**
	 * Day rows per month, indexed like the month list; each slot starts empty in refresh and is
	 * replaced when its group is opened.
	 */
	private List<List<QrcodeDayReportInfo>> dayList = null;
	
	private RelativeLayout emptyLayout;
	private RelativeLayout failLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = QrcodeReportActivity.class.getSimpleName();
		setContentView(R.layout.activity_qrcode_report);
		
		initTitleBar();
        initContent();
	}
	
	@Override
	protected void initTitleBar() {
		TopMenuBar titleBar = (TopMenuBar) findViewById(R.id.top_title_bar);
		titleBar.setTitle("酒店推广");
		
		Button titleLeftButton = titleBar.getLeftButton();
		Drawable leftIcon = getResources().getDrawable(R.drawable.selector_icon_top_back);
		leftIcon.setBounds(0, 0, leftIcon.getIntrinsicWidth(), leftIcon.getIntrinsicHeight());
		titleLeftButton.setCompoundDrawables(leftIcon, null, null, null);
		titleLeftButton.setOnClickListener(this);
		
		titleBar.hideRightButton();
	}
	
	private void initContent() {
		reportListView = (ExpandableListView) findViewById(R.id.report_list_id);
		reportListView.setOnGroupClickListener(this);
	 
		// setOverScrollMode exists from API level 9, so the over-scroll effect is turned off only
		// on those versions; the SDK string is parsed to an int to compare it.
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.GINGERBREAD) {
			reportListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		
		emptyLayout = (RelativeLayout) findViewById(R.id.empty_layout);
		failLayout = (RelativeLayout) findViewById(R.id.fail_layout);
		
		refresh();
	}
	
	@Override
	public boolean onGroupClick(final ExpandableListView parent, View v,
			final int groupPosition, long id) {
		// A collapsed group consumes the click by returning true, so the list does not expand it
		// before its data is there. An expanded group returns false and the list collapses it as
		// usual, so reopening that month fetches its days again.
		if(!parent.isGroupExpanded(groupPosition)) {
			// Day data is loaded first; the group is expanded once it arrives
			if(CommonUtils.isNetworkAvailable(context)) {
				final QrcodeMonthReportInfo reportInfo = (QrcodeMonthReportInfo) parent.getExpandableListAdapter().getGroup(groupPosition);
				final CustomProgressDialog dialog = CustomProgressDialog.show(context, "请稍候...", true, null);
				dialog.show();
				new Thread(new Runnable() {
					public void run() {
						// Takes characters 0-3 and 5-6 of the month and joins them with a dash, so
						// a value shaped like yyyy?MM becomes yyyy-MM for the request.
						final String month = reportInfo.month.substring(0, 4) + "-" + reportInfo.month.substring(5, 7);
						final GetQrcodeDayReportResult result = HotelHttpTool.getSingleton().getQrcodeDayReport(context, month);
						runOnUiThread(new Runnable() {
							public void run() {
								if(isValidContext(context) && dialog.isShowing()) {
									dialog.dismiss();
								}
								if(result != null && result.status == 1) {
									// Replaces the placeholder at this group's index in the list
									// that refresh passed to the adapter, then expands the group.
									dayList.set(groupPosition, result.data);
									parent.expandGroup(groupPosition);
								}else {
									showTipMsg("加载失败，请检查网络或稍后重试");
								}
							}
						});
					}
				}).start();
			}else {
				showTipMsg(getString(R.string.no_network_tip));
			}
			return true;
		}
		return false;
	}

	private void refresh() {
		if(CommonUtils.isNetworkAvailable(context)) {
			final CustomProgressDialog dialog = CustomProgressDialog.show(context, "请稍候...", true, null);
			dialog.show();
			new Thread(new Runnable() {
				public void run() {
					final GetQrcodeMonthReportResult result = HotelHttpTool.getSingleton().getQrcodeMonthReport(QrcodeReportActivity.this.context);
					runOnUiThread(new Runnable() {
						public void run() {
							if(isValidContext(context) && dialog.isShowing()) {
								dialog.dismiss();
							}
							if(result != null && result.status == 1) {
								// A successful reply with a null or empty month list shows the
								// empty layout, while a failed reply or no network shows the fail
								// layout.
								if(result.data != null && result.data.size() != 0) {
									reportListView.setVisibility(View.VISIBLE);
									emptyLayout.setVisibility(View.GONE);
									failLayout.setVisibility(View.GONE);
									
									List<QrcodeMonthReportInfo> monthList = result.data;
									// A fresh dayList is built on each successful load so its size
									// matches the new month list; onGroupClick writes into it by
									// group index.
									dayList = new ArrayList<List<QrcodeDayReportInfo>>();
									if(monthList != null) {
										for(int i = 0; i < monthList.size(); i++) {
											List<QrcodeDayReportInfo> dayItem = new ArrayList<QrcodeDayReportInfo>();
											dayList.add(dayItem);
										}
									}
									adapter = new QrcodeReportAdapter(context, monthList, dayList);
									reportListView.setAdapter(adapter);
								}else {
									reportListView.setVisibility(View.GONE);
									emptyLayout.setVisibility(View.VISIBLE);
									failLayout.setVisibility(View.GONE);
								}
							}else {
								reportListView.setVisibility(View.GONE);
								emptyLayout.setVisibility(View.GONE);
								failLayout.setVisibility(View.VISIBLE);
							}
						}
					});
				}
			}).start();
		}else {
			reportListView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.GONE);
			failLayout.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Taps less than 500 ms after the last accepted one are ignored, e.g. taps at 0, 300 and
		// 600 ms act only at 0 and 600.
		if ((System.currentTimeMillis() - lastClickTime) >= 500) {
			lastClickTime = System.currentTimeMillis();
			switch (v.getId()) {
			case R.id.title_btn_left:
				back();
				break;
			}
		}
	}

}
