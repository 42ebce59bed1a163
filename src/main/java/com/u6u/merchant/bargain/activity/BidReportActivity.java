/*
 * Shows bid statistics as an expandable list with months as groups and days as children, where
 * each day opens that day's bids. refresh loads the month report on a worker thread and builds
 * dayList with one empty list per month, which it passes to the adapter with the months.
 * onGroupClick does not let the list expand a group itself: it fetches that month's days, stores
 * them in dayList at the group's index, and only then expands the group. onChildClick fetches one
 * day's bids and opens UserPriceListActivity with them. Every request shows a progress dialog and
 * handles its result on the UI thread through runOnUiThread.
 */
package com.u6u.merchant.bargain.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.u6u.merchant.bargain.BaseActivity;
import com.u6u.merchant.bargain.R;
import com.u6u.merchant.bargain.adapter.BidReportAdapter;
import com.u6u.merchant.bargain.domain.UserPriceDayReportInfo;
import com.u6u.merchant.bargain.domain.UserPriceMonthReportInfo;
import com.u6u.merchant.bargain.http.HotelHttpTool;
import com.u6u.merchant.bargain.http.response.GetUserPriceDayReportResult;
import com.u6u.merchant.bargain.http.response.GetUserPriceListByDayResult;
import com.u6u.merchant.bargain.http.response.GetUserPriceMonthReportResult;
import com.u6u.merchant.bargain.utils.CommonUtils;
import com.u6u.merchant.bargain.widget.CustomProgressDialog;
import com.u6u.merchant.bargain.widget.TopMenuBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BidReportActivity extends BaseActivity implements ExpandableListView.OnGroupClickListener,
		ExpandableListView.OnChildClickListener {

	/**
	 * Static reference to the live screen, set in onCreate and cleared in onDestroy.
	 */
	public static BidReportActivity instance = null;

	private long lastClickTime = 0;
	private ExpandableListView reportListView = null;
	private BidReportAdapter adapter = null;
	private RelativeLayout emptyLayout, failLayout;

	/**
	 * Day lists indexed like the month groups. Each starts empty and is replaced by onGroupClick.
	 * The field stays null until refresh gets a non-empty report.
	 */
	private List<List<UserPriceDayReportInfo>> dayList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_bid_report);
		instance = this;

		initTitleBar();
		initContent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	@Override
	protected void initTitleBar() {
		TopMenuBar titleBar = (TopMenuBar) findViewById(R.id.top_title_bar);
		titleBar.setTitle("出价统计");

		Button leftButton = titleBar.getLeftButton();
		Drawable leftDrawable = getResources().getDrawable(R.drawable.selector_icon_top_back);
		leftDrawable.setBounds(0, 0, leftDrawable.getIntrinsicWidth(), leftDrawable.getIntrinsicHeight());
		leftButton.setCompoundDrawables(leftDrawable, null, null, null);
		leftButton.setOnClickListener(this);

		titleBar.hideRightButton();
	}

	private void initContent() {
		reportListView = (ExpandableListView) findViewById(R.id.report_list_id);
		reportListView.setOnGroupClickListener(this);
		reportListView.setOnChildClickListener(this);

		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.GINGERBREAD) // 设置滚动模式需要 API 9 及以上
		{
			reportListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}

		emptyLayout = (RelativeLayout) findViewById(R.id.empty_layout);
		failLayout = (RelativeLayout) findViewById(R.id.fail_layout);

		refresh();
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		// A collapsed group always returns true, which consumes the click so the list does not
		// expand it. Expansion happens later in the callback, once the days have arrived. An
		// expanded group returns false, so the list collapses it as usual.
		if (!parent.isGroupExpanded(groupPosition)) {
			if (CommonUtils.isNetworkAvailable(context)) {
				final UserPriceMonthReportInfo reportInfo = (UserPriceMonthReportInfo) parent
						.getExpandableListAdapter().getGroup(groupPosition);
				final CustomProgressDialog loadingDialog = CustomProgressDialog.show(context, "请稍候...", true, null);
				loadingDialog.show();
				new Thread(new Runnable() {
					public void run() {
						// The month key joins the year and month fields with a hyphen, and no
						// padding is added here.
						final GetUserPriceDayReportResult result = HotelHttpTool.getSingleton().getUserPriceDayReport(
								context, reportInfo.year + "-" + reportInfo.month);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The dismiss is skipped when isValidContext returns false or the
								// dialog is no longer showing.
								if (isValidContext(context) && loadingDialog.isShowing())
									loadingDialog.dismiss();
								if (result != null && result.status == 1) {
									// The group's placeholder is replaced before expanding so the
									// adapter has the day rows when it draws the children.
									// groupPosition indexes the dayList built by the latest
									// refresh.
									dayList.set(groupPosition, result.data);
									parent.expandGroup(groupPosition);
								} else {
									showTipMsg("加载失败，请检查网络或稍后重试");
								}
							}
						});
					}
				}).start();
			} else {
				showTipMsg(getString(R.string.no_network_tip));
			}
			return true;
		} else
			return false;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// Children are read from the adapter's day lists, which are the ones onGroupClick filled.
		final UserPriceDayReportInfo reportInfo = adapter.getChild().get(groupPosition)
				.get(childPosition);
		// The day key joins the year, month and day fields with hyphens.
		final String day = reportInfo.year + "-" + reportInfo.month + "-" + reportInfo.day;
		if (CommonUtils.isNetworkAvailable(context)) {
			final CustomProgressDialog loadingDialog = CustomProgressDialog.show(context, "请稍候...", true, null);
			loadingDialog.show();
			new Thread(new Runnable() {
				public void run() {
					final GetUserPriceListByDayResult result = HotelHttpTool.getSingleton().getUserPriceListByDay(context,
							day);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (isValidContext(context) && loadingDialog.isShowing())
								loadingDialog.dismiss();
							if (result != null && result.status == 1) {// 成功获取出价列表
								Intent intent = new Intent(context, UserPriceListActivity.class);
								Bundle bundle = new Bundle();
								// result.data is cast to Serializable for the Bundle, so its
								// runtime list type must be serializable.
								bundle.putSerializable("userPriceInfoList", (Serializable) result.data);
								intent.putExtras(bundle);
								startActivity(intent);
							} else {// 获取出价详细列表失败
								showTipMsg("加载失败，请检查网络或稍后重试");
							}
						}
					});
				}
			}).start();
		} else {
			showTipMsg(getString(R.string.no_network_tip));
		}
		// Returns true whether the request starts, fails or is skipped for lack of network.
		return true;
	}

	private void refresh() {
		if (CommonUtils.isNetworkAvailable(context)) {
			final CustomProgressDialog loadingDialog = CustomProgressDialog.show(context, "请稍候...", true, null);
			loadingDialog.show();
			new Thread(new Runnable() {
				public void run() {
					final GetUserPriceMonthReportResult result = HotelHttpTool.getSingleton().getUserPriceMonthReport(
							context);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (isValidContext(context) && loadingDialog.isShowing())
								loadingDialog.dismiss();
							if (result != null && result.status == 1) {// 成功获取出价统计列表
								// Each outcome leaves exactly one of three views visible: the
								// empty layout for a successful but empty report, the list when
								// there is data, and the fail layout for a failed request or no
								// network.
								if (result.data == null || result.data.size() == 0) {
									reportListView.setVisibility(View.GONE);
									emptyLayout.setVisibility(View.VISIBLE);
									failLayout.setVisibility(View.GONE);
								} else {
									reportListView.setVisibility(View.VISIBLE);
									emptyLayout.setVisibility(View.GONE);
									failLayout.setVisibility(View.GONE);
									List<UserPriceMonthReportInfo> monthList = result.data;
									// Every successful load builds a new dayList with one empty
									// list per month and sets a new adapter. Days loaded earlier
									// are dropped, and the indexes line up with the new groups.
									dayList = new ArrayList<List<UserPriceDayReportInfo>>();
									if (monthList != null) {
										for (int i = 0; i < monthList.size(); i++) {
											List<UserPriceDayReportInfo> dayItem = new ArrayList<UserPriceDayReportInfo>();
											dayList.add(dayItem);
										}
									}
									adapter = new BidReportAdapter(context, monthList, dayList);
									reportListView.setAdapter(adapter);
								}
							} else {// 获取出价统计列表失败
								reportListView.setVisibility(View.GONE);
								emptyLayout.setVisibility(View.GONE);
								failLayout.setVisibility(View.VISIBLE);
							}
						}
					});
				}
			}).start();
		} else {
			reportListView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.GONE);
			failLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// The same 500 ms throttle as in the other screens: clicks closer than that to the last
		// accepted one are ignored.
		if (System.currentTimeMillis() - lastClickTime < 500)
			return;
		lastClickTime = System.currentTimeMillis();
		switch (v.getId()) {
		case R.id.title_btn_left:
			back();
			break;
		default:
			break;
		}
	}
}
