/*
 * Home screen for a hotel account: a set of entries where each click opens another screen. The
 * hotel setting, QR code, pay type and account entries first fetch data on a background thread
 * behind a loading dialog. Back on the UI thread they either store the result in the
 * application-wide hotel info or pass it as a serializable extra, or show a failure tip. The
 * static instance is set in onCreate and cleared in onDestroy, so other code can reach the live
 * screen. initContent must run after setContentView, and refreshPage needs empleeLayout assigned
 * before it runs.
 */
package com.u6u.merchant.bargain.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.u6u.merchant.bargain.AbstractActivity;
import com.u6u.merchant.bargain.BargainApplication;
import com.u6u.merchant.bargain.R;
import com.u6u.merchant.bargain.domain.SessionInfo;
import com.u6u.merchant.bargain.http.BaseHttpTool;
import com.u6u.merchant.bargain.http.HotelHttpTool;
import com.u6u.merchant.bargain.http.response.GetCashResult;
import com.u6u.merchant.bargain.http.response.GetHotelResult;
import com.u6u.merchant.bargain.http.response.GetPayTypeResult;
import com.u6u.merchant.bargain.utils.CommonUtils;
import com.u6u.merchant.bargain.widget.CustomProgressDialog;
import com.u6u.merchant.bargain.widget.TopMenuBar;

public class HotelActivity extends AbstractActivity {
    
    /**
     * Points at the live screen only between onCreate and onDestroy, and is null otherwise, so any
     * caller must null-check it.
     */
    public static HotelActivity instance = null;

    /**
     * Time in milliseconds of the last accepted click; onClick drops any click that comes less
     * than 500 ms after it.
     */
    private long lastClickTime = 0;//记录上次触发事件的时间

    /**
     * Employee entry, assigned in initContent; refreshPage relies on it already being set.
     */
    private LinearLayout empleeLayout = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = HotelActivity.class.getSimpleName();
        setContentView(R.layout.activity_hotel);
        // Published only after the layout is set, so a holder of instance sees a screen whose
        // views exist.
        instance = this;
        // 初始化页面
        initTitleBar();
        // Both init steps look views up with findViewById, so they only work after setContentView
        // has inflated the layout.
        initContent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing it stops the static field from keeping a destroyed screen reachable.
        instance = null;
    }

    /**
     * refreshPage(刷新页面)
     * 酒店用户不显示员工入口
     * @param obj
     */
    @Override
    public void refreshPage(Object obj) {
        // A session type of exactly "hoteluser" hides the employee entry, and any other value
        // shows it; the stored type must be non-null for equals to be called on it.
        if (BaseHttpTool.getSingleton().getLoginInfo(context).info.type.equals("hoteluser")) {
            empleeLayout.setVisibility(View.GONE);
        } else {
            empleeLayout.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    protected void initTitleBar() {
        SessionInfo sessionInfo = BaseHttpTool.getSingleton().getLoginInfo(context);
        TopMenuBar topBar = (TopMenuBar) findViewById(R.id.top_title_bar);
        // The title is the hotel name from the saved login session, and both side buttons of the
        // bar are hidden.
        topBar.setTitle(sessionInfo.info.hotelName);
        topBar.hideRightButton().hideLeftButton();
    }

    /**
     * initContent(初始化页面)
     */
    private void initContent() {
        findViewById(R.id.hotel_setting).setOnClickListener(this);
        findViewById(R.id.qrcode).setOnClickListener(this);
        findViewById(R.id.hotel_pay_type).setOnClickListener(this);
        findViewById(R.id.hotel_bid).setOnClickListener(this);
        findViewById(R.id.hotel_comment).setOnClickListener(this);
        findViewById(R.id.hotel_report).setOnClickListener(this);
        findViewById(R.id.hotel_account).setOnClickListener(this);
        findViewById(R.id.hotel_activity).setOnClickListener(this);
        findViewById(R.id.hotel_member).setOnClickListener(this);
        empleeLayout = (LinearLayout) findViewById(R.id.hotel_emplee);
        empleeLayout.setOnClickListener(this);
        // Applies the employee-entry visibility once the layout reference exists; the argument is
        // ignored by refreshPage.
        refreshPage(null);
    }

    @Override
    public void onClick(View v) {
        // Example: an accepted click at 1000 ms and a new one at 1300 ms gives 300 < 500, so it is
        // dropped and lastClickTime stays 1000. A click at 1600 gives 600, so it is handled and
        // stored. Dropped clicks never move the window.
        if ((System.currentTimeMillis() - lastClickTime) < 500) {
            return;
        } else {
            lastClickTime = System.currentTimeMillis();
        }
        switch (v.getId()) {
            case R.id.title_btn_left:
                back();
                break;
            case R.id.hotel_setting:
                if (CommonUtils.isNetworkAvailable(context)) {
                    // The dialog is put up before the thread starts and is taken down in the UI
                    // callback, whatever the result.
                    final CustomProgressDialog loadingDialog = CustomProgressDialog.show(context, "请稍候...", true, null);
                    loadingDialog.show();
                    new Thread(new Runnable() {
                        public void run() {
                            // Blocking network call kept off the UI thread; its result is passed
                            // back through runOnUiThread because dismissing dialogs and starting
                            // activities must happen on the UI thread.
                            final GetHotelResult result = HotelHttpTool.getSingleton().getHotel(context);
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    // The dialog is dismissed only while the context is still
                                    // valid, but the result below is handled either way.
                                    if (isValidContext(context)) {
                                        if (loadingDialog.isShowing()) {
                                            loadingDialog.dismiss();
                                        }
                                    }
                                    // A status of 1 counts as success; a null result or any other
                                    // status only shows a tip. On success the hotel info goes into
                                    // the application singleton, which is where
                                    // HotelSettingActivity gets it instead of from the intent.
                                    if (null != result && result.status == 1) {
                                        BargainApplication.instance.myHotelInfo = result.data;
                                        startActivity(new Intent(context, HotelSettingActivity.class));
                                    } else {
                                        showTipMsg("加载酒店信息失败");
                                    }
                                }
                            });
                        }
                    }).start();
                } else {
                    showTipMsg(getString(R.string.no_network_tip));
                }
                break;
            case R.id.qrcode:
                // Hotel info that was already loaded, for example by the setting entry, is reused
                // and no request is made; the break here leaves the switch.
                if (BargainApplication.instance.myHotelInfo != null) {
                    startActivity(new Intent(context, QrcodeActivity.class));
                    break;
                }
                if (CommonUtils.isNetworkAvailable(context)) {
                    // Unlike the other branches, show() is not called again here, so this relies
                    // on the static factory showing the dialog.
                    final CustomProgressDialog dialog = CustomProgressDialog.show(context, "请稍候...", true, null);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Same fetch as the setting entry, and on success it fills the same
                            // application-wide field, so later QR code clicks skip the network.
                            final GetHotelResult result = HotelHttpTool.getSingleton().getHotel(context);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isValidContext(context)) {
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    }
                                    if (null != result && result.status == 1) {
                                        BargainApplication.instance.myHotelInfo = result.data;
                                        startActivity(new Intent(context, QrcodeActivity.class));
                                    } else {
                                        showTipMsg("加载酒店信息失败");
                                    }
                                }
                            });
                        }
                    }).start();
                } else {
                    showTipMsg(getString(R.string.no_network_tip));
                }
                break;
            case R.id.hotel_pay_type:
                if (CommonUtils.isNetworkAvailable(context)) {
                    final CustomProgressDialog loadingDialog = CustomProgressDialog.show(context, "请稍候...", true, null);
                    loadingDialog.show();
                    new Thread(new Runnable() {
                        public void run() {
                            // Pay types are fetched fresh on every click and are not cached.
                            final GetPayTypeResult result = HotelHttpTool.getSingleton().getHotelPayType(context);
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    if (isValidContext(context)) {
                                        if (loadingDialog.isShowing()) {
                                            loadingDialog.dismiss();
                                        }
                                    }
                                    if (null != result && result.status == 1) {
                                        Intent intent = new Intent(context, PayTypeActivity.class);
                                        Bundle args = new Bundle();
                                        // Passed under the key "payType", so PayTypeActivity must
                                        // read the same key.
                                        args.putSerializable("payType", result.data);
                                        intent.putExtras(args);
                                        startActivity(intent);
                                    } else {
                                        showTipMsg("加载支付方式失败");
                                    }
                                }
                            });
                        }
                    }).start();
                } else {
                    showTipMsg(getString(R.string.no_network_tip));
                }
                break;
            // This entry and the ones below that need no data up front just open their screen.
            case R.id.hotel_bid:
                startActivity(new Intent(context, BidReportActivity.class));
                break;
            case R.id.hotel_comment:
                startActivity(new Intent(context, CommentListActivity.class));
                break;
            case R.id.hotel_report:
                startActivity(new Intent(context, ReportActivity.class));
                break;
            case R.id.hotel_account:
                // This branch uses this instead of context and checks isFinishing instead of
                // isValidContext before dismissing the dialog.
                if (CommonUtils.isNetworkAvailable(this)) {
                    final CustomProgressDialog loadingDialog = CustomProgressDialog.show(this, "请稍候...", true, null);
                    loadingDialog.show();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final GetCashResult result = HotelHttpTool.getSingleton().getCash(context);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isFinishing()) {
                                        if (loadingDialog.isShowing()) {
                                            loadingDialog.dismiss();
                                        }
                                    }
                                    if (null != result && result.status == 1) {
                                        Intent intent = new Intent(context, AccountActivity.class);
                                        Bundle args = new Bundle();
                                        // Cash info goes to AccountActivity under the key
                                        // "cashInfo".
                                        args.putSerializable("cashInfo", result.data);
                                        intent.putExtras(args);
                                        startActivity(intent);
                                    } else {
                                        // Uses the static CommonUtils tip helper, not the
                                        // activity's showTipMsg.
                                        CommonUtils.showTipMsg(context, "加载账户信息失败");
                                    }
                                }
                            });
                        }
                    }).start();
                } else {
                    CommonUtils.showTipMsg(this, getString(R.string.no_network_tip));
                }
                break;
            case R.id.hotel_activity:
                startActivity(new Intent(context, PublishActivity.class));
                break;
            case R.id.hotel_member:
                startActivity(new Intent(context, MemberActivity.class));
                break;
            // Only reachable when refreshPage left the entry visible, that is, for a session type
            // other than "hoteluser", because a GONE view receives no clicks.
            case R.id.hotel_emplee:
                startActivity(new Intent(context, EmployeeActivity.class));
                break;
        }
    }
}
