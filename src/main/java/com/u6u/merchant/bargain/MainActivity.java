/*
 * Hosts five tab pages as child activities inside one window, using a LocalActivityManager keyed
 * by the name constants below. The checked RadioGroup button decides which child's decor view
 * fills the container. It also listens to the chat SDK for messages and connection changes, and to
 * app broadcasts for new demands, and forwards them to BusinessActivity.instance to update badges
 * and lists. On every resume it may check for an app upgrade. When the same account logs in on
 * another device, it logs out and returns to LoginActivity, including after the activity is
 * recreated.
 */
package com.u6u.merchant.bargain;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.EMNotifierEvent.Event;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.util.NetUtils;
import com.jauker.widget.BadgeView;
import com.tencent.android.tpush.XGPushManager;
import com.u6u.merchant.bargain.activity.BillActivity;
import com.u6u.merchant.bargain.activity.BusinessActivity;
import com.u6u.merchant.bargain.activity.HotelActivity;
import com.u6u.merchant.bargain.activity.HourseActivity;
import com.u6u.merchant.bargain.activity.LoginActivity;
import com.u6u.merchant.bargain.activity.MineActivity;
import com.u6u.merchant.bargain.domain.DemandInfo;
import com.u6u.merchant.bargain.domain.VersionInfo;
import com.u6u.merchant.bargain.http.BaseHttpTool;
import com.u6u.merchant.bargain.http.response.GetVersionResult;
import com.u6u.merchant.bargain.hx.controller.HXSDKHelper;
import com.u6u.merchant.bargain.utils.CommonUtils;
import com.u6u.merchant.bargain.utils.LogUtils;
import com.u6u.merchant.bargain.widget.CustomAlertDialog;

/**
 * 主页面
 */
public class MainActivity extends ActivityGroup implements EMEventListener {
    private static final String TAG = MainActivity.class.getSimpleName();
    public static MainActivity instance = null;

    /**
     * Keys under which each tab's child activity is registered in activityManager; onResume and
     * setContainerView must use the same strings to find an already started child.
     */
    private static String BUSINESS_ACTIVITY_NAME = "BusinessActivity";
    private static String BILL_ACTIVITY_NAME = "BillActivity";
    private static String HOURSE_ACTIVITY_NAME = "HourseActivity";
    private static String HOTEL_ACTIVITY_NAME = "HotelActivity";
    private static String MINE_ACTIVITY_NAME = "MineActivity";

    /**
     * Both this and activityManager are filled lazily by the first setContainerView call and
     * reused afterwards.
     */
    private ViewGroup activityContainer = null;
    private LocalActivityManager activityManager = null;
    private RadioGroup menu = null;

    /* 消息提示角标 */
    public BadgeView businessBadgeView = null;

    /** 判断当前onResume是否是即将走到前台 */
    private boolean resumeFlag = false;

    /** 是否帐号冲突 */
    public boolean isAccountConflict = false;

    /**
     * Created in onCreate and released in onDestroy; they stay null when onCreate returns early on
     * the account-conflict path, which is why onDestroy checks them.
     */
    private BargainConnectionListener connectionListener = null;
    private DemandBroadcastReceiver demandBroadcastReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* 被踢出后重新登陆 */
        if (savedInstanceState != null && savedInstanceState.getBoolean("ACCOUNT_CONFLICT", false)) {
            /* 清楚登陆信息 */
            BaseHttpTool.getSingleton().deleteLoginInfo(this);
            /* 清除登陆账号信息 */
            BargainApplication.getInstance().logout(null);
            /* 清除信鸽推送绑定 */
            XGPushManager.registerPush(this, "*");
            /* 跳转到登陆页面 */
            finish();
            startActivity(new Intent(this, LoginActivity.class));
            // Returning here skips setContentView and all listener registration, so this instance
            // only finishes; menu is never set on this path.
            return;
        }

        /* 帐号冲突时提示下线 */
        if (getIntent().getBooleanExtra("ACCOUNT_CONFLICT", false) && !isAccountConflict) {
            // The dialog is built before the layout is set, and isAccountConflict becomes true so
            // onSaveInstanceState will carry the conflict forward.
            showAccountConflictDialog();
        }

        setContentView(R.layout.activity_main);
        instance = this;

        // The first onResume after onCreate sees false and only flips it, because
        // initTabBarButtons has just loaded the current tab; later resumes refresh the visible tab
        // instead.
        resumeFlag = false;

        // Needs the layout above, and selects and shows the initial tab.
        initTabBarButtons(savedInstanceState);

        connectionListener = new BargainConnectionListener();
        EMChatManager.getInstance().addConnectionListener(connectionListener);

        demandBroadcastReceiver = new DemandBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.u6u.merchant.bargain.UPDATE_DEMAND_ACTION");
        // Both actions reach the same receiver, but onReceive acts only on the update action.
        filter.addAction("com.u6u.merchant.bargain.USER_PAY_ACTION");
        // Only a sender holding the app's signature permission (the app itself) reaches it.
        registerReceiver(demandBroadcastReceiver, filter, "com.u6u.merchant.bargain.permission.DEMAND_BROADCAST", null);

    }

    /**
     * Registers for chat events while visible, refreshes the badge and checks for an upgrade each
     * time; onStop undoes the registration and the helper push.
     */
    @Override
    protected void onResume() {
        super.onResume();
        BargainHXSDKHelper sdkHelper = (BargainHXSDKHelper) BargainHXSDKHelper.getInstance();
        // Paired with popActivity in onStop so the helper keeps a stack of the activities in the
        // foreground.
        sdkHelper.pushActivity(this);
        EMChatManager.getInstance().registerEventListener(this,
                new EMNotifierEvent.Event[] { Event.EventNewMessage, Event.EventOfflineMessage, Event.EventConversationListChanged });

        if (BusinessActivity.instance != null) {
            /* 设置消息角标 */
            BusinessActivity.instance.setBusinessMenuBadge();
        }

        /* 检测升级 */
        versionCheck();

        // Maps the checked tab back to its child key; for example, with the bill button checked,
        // BillActivity's child is looked up and refreshed.
        if (resumeFlag) { // 刷新页面
            String activityName = null;
            switch (menu.getCheckedRadioButtonId()) {
            case R.id.main_tab_business_menu:
                activityName = BUSINESS_ACTIVITY_NAME;
                break;
            case R.id.main_tab_bill_menu:
                activityName = BILL_ACTIVITY_NAME;
                break;
            case R.id.main_tab_hourse_menu:
                activityName = HOURSE_ACTIVITY_NAME;
                break;
            case R.id.main_tab_hotel_menu:
                activityName = HOTEL_ACTIVITY_NAME;
                break;
            case R.id.main_tab_mine_menu:
                activityName = MINE_ACTIVITY_NAME;
                break;
            }

            Activity activity = activityManager.getActivity(activityName);
            // Children that extend AbstractActivity refresh through the common method; the others
            // are refreshed through their static instance.
            if (activity instanceof AbstractActivity) {
                ((AbstractActivity) activity).refreshPage(null);
            } else {
                // Only the business, hourse and bill names have a fallback here, so a hotel or
                // mine child that is not an AbstractActivity is not refreshed.
                if (BUSINESS_ACTIVITY_NAME.equals(activityName)) {
                    BusinessActivity.instance.refreshPage();
                } else if (HOURSE_ACTIVITY_NAME.equals(activityName)) {
                    HourseActivity.instance.refreshPage();
                } else if (BILL_ACTIVITY_NAME.equals(activityName)) {
                    BillActivity.instance.refreshPage();
                }
            }
        } else {
            resumeFlag = true;
        }

    }

    /**
     * Unregisters in the reverse order of onResume before the superclass stops the activity.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onStop() {
        EMChatManager.getInstance().unregisterEventListener(this);
        BargainHXSDKHelper sdkHelper = (BargainHXSDKHelper) BargainHXSDKHelper.getInstance();
        sdkHelper.popActivity(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Removes the listener added in onCreate so the chat SDK holds no reference to a destroyed
        // activity.
        if (connectionListener != null) {
            EMChatManager.getInstance().removeConnectionListener(connectionListener);
        }

        if (demandBroadcastReceiver != null) {
            // Cleared after unregistering so a second call cannot unregister the same receiver
            // twice.
            unregisterReceiver(demandBroadcastReceiver);
            demandBroadcastReceiver = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Read back by initTabBarButtons, which treats 0 as nothing saved; the conflict flag makes
        // the next onCreate log out at once.
        outState.putInt("selectTabId", menu.getCheckedRadioButtonId());
        outState.putBoolean("ACCOUNT_CONFLICT", isAccountConflict);
        super.onSaveInstanceState(outState);
    }

    /**
     * 推送点击时按标志切换Tab
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // Reached when SplashActivity reopens an existing instance with a push flag; the flag
        // selects the tab, as initTabBarButtons does on first creation.
        if (intent != null && intent.hasExtra("flag")) {
            if (intent.getStringExtra("flag").equals("com.u6u.merchant.bargain.FORWARD_TO_DEMAND_ACTION")) {
                menu.check(R.id.main_tab_business_menu);
                // Checking a RadioGroup button in code does not fire the buttons' click listeners,
                // so the listener is called directly to swap the container's content.
                onClickListener.onClick(null);
            } else if (intent.getStringExtra("flag").equals("com.u6u.merchant.bargain.FORWARD_TO_HOTEL_ACTION")) {
                menu.check(R.id.main_tab_hotel_menu);
                onClickListener.onClick(null);
            }
        }
    }

    /**
     * A saved tab id wins over the intent flag; with neither, the layout's own default check
     * stays, and the final onClick call shows that tab.
     */
    private void initTabBarButtons(Bundle savedInstanceState) {
        menu = (RadioGroup) findViewById(R.id.main_tab_radio_group);

        /* 恢复上次选中的Tab，否则按跳转标志选择Tab */
        if (savedInstanceState != null && savedInstanceState.getInt("selectTabId") != 0) {
            menu.check(savedInstanceState.getInt("selectTabId"));
        } else {
            if (getIntent().hasExtra("flag") && getIntent().getStringExtra("flag").equals("com.u6u.merchant.bargain.FORWARD_TO_DEMAND_ACTION")) {
                menu.check(R.id.main_tab_business_menu);
            } else if (getIntent().hasExtra("flag") && getIntent().getStringExtra("flag").equals("com.u6u.merchant.bargain.FORWARD_TO_HOTEL_ACTION")) {
                menu.check(R.id.main_tab_hotel_menu);
            }

        }

        findViewById(R.id.main_tab_business_menu).setOnClickListener(onClickListener);
        // The badge attaches to the business menu's message button and starts from the chat SDK's
        // current unread count; refreshUI keeps it updated through BusinessActivity.
        businessBadgeView = new BadgeView(this);
        businessBadgeView.setTargetView(findViewById(R.id.business_menu_new_msg_btn));
        businessBadgeView.setBadgeCount(EMChatManager.getInstance().getUnreadMsgsCount()); // 消息角标
        businessBadgeView.setBadgeGravity(Gravity.TOP | Gravity.RIGHT); // 消息位置

        findViewById(R.id.main_tab_bill_menu).setOnClickListener(onClickListener);
        findViewById(R.id.main_tab_hourse_menu).setOnClickListener(onClickListener);
        findViewById(R.id.main_tab_hotel_menu).setOnClickListener(onClickListener);
        findViewById(R.id.main_tab_mine_menu).setOnClickListener(onClickListener);

        // Loads the initial child into the container, since no click has happened yet.
        onClickListener.onClick(null);
    }

    /**
     * tab button的click响应方法
     */
    private OnClickListener onClickListener = new OnClickListener() {
        // Ignores the clicked view and reads the checked id instead, so callers may pass null.
        @Override
        public void onClick(View v) {
            switch (menu.getCheckedRadioButtonId()) {
            case R.id.main_tab_business_menu:
                setContainerView(BUSINESS_ACTIVITY_NAME, BusinessActivity.class);
                break;
            case R.id.main_tab_bill_menu:
                setContainerView(BILL_ACTIVITY_NAME, BillActivity.class);
                break;
            case R.id.main_tab_hourse_menu:
                setContainerView(HOURSE_ACTIVITY_NAME, HourseActivity.class);
                break;
            case R.id.main_tab_hotel_menu:
                setContainerView(HOTEL_ACTIVITY_NAME, HotelActivity.class);
                break;
            case R.id.main_tab_mine_menu:
                setContainerView(MINE_ACTIVITY_NAME, MineActivity.class);
                break;
            }
        }
    };

    /**
     * 改变视图内容
     * 
     * @param activityName
     * @param activityClassType
     */
    protected void setContainerView(String activityName, Class<?> activityClassType) {
        // The manager is resumed once when first obtained so the children it starts reach the
        // resumed state with this group.
        if (activityManager == null) {
            activityManager = this.getLocalActivityManager();
            activityManager.dispatchResume();
        }
        if (activityContainer == null) {
            activityContainer = (ViewGroup) findViewById(R.id.activity_container);
        }
        // Only one child view is shown at a time; the previous child's view is detached but its
        // activity stays in the manager.
        activityContainer.removeAllViews();

        Activity contentActivity = activityManager.getActivity(activityName);
        if (contentActivity == null) {
            // The first visit to a tab starts its child under its name; later visits reuse the
            // same child and only refresh it.
            Intent intent = new Intent(this, activityClassType).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activityManager.startActivity(activityName, intent);
        } else {
            if (contentActivity instanceof AbstractActivity) {
                ((AbstractActivity) contentActivity).refreshPage(null);
            } else {
                if (BUSINESS_ACTIVITY_NAME.equals(activityName)) {
                    BusinessActivity.instance.refreshPage();
                } else if (HOURSE_ACTIVITY_NAME.equals(activityName)) {
                    HourseActivity.instance.refreshPage();
                } else if (BILL_ACTIVITY_NAME.equals(activityName)) {
                    BillActivity.instance.refreshPage();
                }
            }
        }
        // Looked up again because on a first visit contentActivity was still null before
        // startActivity.
        contentActivity = activityManager.getActivity(activityName);
        // The child's window decor view is placed into this activity's container, filling it in
        // both directions.
        activityContainer.addView(contentActivity.getWindow().getDecorView(), new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Back finishes the whole group at once rather than letting the shown child handle it;
     * returning true consumes the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            try {
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**********************************************************/
    /**** 处理环信消息 ******/
    @Override
    public void onEvent(EMNotifierEvent event) {
        // Every handled event ends in refreshUI, which moves the work onto the UI thread, so this
        // callback may come from any thread.
        switch (event.getEvent()) {
        case EventNewMessage: // 接收新的消息
            // 获取到message
            EMMessage message = (EMMessage) event.getData();

            // 调用sdk的声音提示
            HXSDKHelper.getInstance().getNotifier().onNewMsg(message);

            refreshUI();
            break;

        case EventOfflineMessage: // 接收离线消息
            refreshUI();
            break;

        case EventConversationListChanged: // 对话列表发生变化
            LogUtils.debug(TAG, "会话列表发生变化");

            refreshUI();
            break;
        }
    }

    /**
     * 刷新
     */
    private void refreshUI() {
        // Posted to the UI thread because it touches views of this activity and of
        // BusinessActivity.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (BusinessActivity.instance != null) {
                    BusinessActivity.instance.setBusinessMenuBadge();
                    // The badge is always updated, but the conversation list is only updated while
                    // the business tab is shown.
                    if (menu.getCheckedRadioButtonId() == R.id.main_tab_business_menu) {
                        BusinessActivity.instance.addNewConversationMessage();
                    }
                }
            }
        });
    }

    /**********************************************************/
    /**** 处理环信事件 ******/
    /**
     * connect to the server, If the server disconnected, it will report this
     * method
     */
    private class BargainConnectionListener implements EMConnectionListener {
        /**
         * Shows a tip and logs, then calls the chat helper's notify on a new thread rather than on
         * the callback's thread.
         */
        @Override
        public void onConnected() {
            CommonUtils.showTipMsg(getApplicationContext(), "连接聊天服务器成功");
            LogUtils.debug(TAG, "连接聊天服务器成功");

            new Thread() {
                @Override
                public void run() {
                    HXSDKHelper.getInstance().notifyForRecevingEvents();
                }
            }.start();
        }

        @Override
        public void onDisconnected(final int error) {
            // The UI work runs on the UI thread because it shows tips and a dialog.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only -1014 leads to the forced logout dialog; -1023 is only logged, and any
                    // other code shows one of two tips depending on whether the device has a
                    // network.
                    if (error == -1023) {
                        LogUtils.error(TAG, "显示帐号已经被移除");
                    } else if (error == -1014) {
                        LogUtils.error(TAG, "帐号在其他设备登陆");
                        showAccountConflictDialog();
                    } else {
                        if (NetUtils.hasNetwork(MainActivity.this)) {
                            CommonUtils.showTipMsg(getApplicationContext(), "连接聊天服务器失败");
                        } else {
                            CommonUtils.showTipMsg(getApplicationContext(), "当前网络不可用，请检查网络设置");
                        }
                    }
                }
            });
        }
    }

    /**
     * 显示帐号在别处登录dialog
     */
    public void showAccountConflictDialog() {
        // No dialog is built once the activity is finishing, and the conflict flag is not set
        // either.
        if (!isFinishing()) {
            isAccountConflict = true;
            final CustomAlertDialog dialog = new CustomAlertDialog(this);
            // Not cancelable, so the user can only leave through the confirm button, which logs
            // out.
            dialog.setCancelable(false);
            dialog.setTitle("下线通知");
            dialog.setMessage("同一帐号已在其他设备登录");
            // Repeats the logout steps from onCreate, dismisses the dialog, then opens
            // LoginActivity before finishing this activity.
            dialog.setButton("确定", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    /* 清楚登陆信息 */
                    BaseHttpTool.getSingleton().deleteLoginInfo(MainActivity.this);
                    /* 清除登陆账号信息 */
                    BargainApplication.getInstance().logout(null);
                    /* 清除信鸽推送绑定 */
                    XGPushManager.registerPush(MainActivity.this, "*");

                    dialog.dismiss();
                    /* 跳转到登陆页面 */
                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                    MainActivity.this.finish();
                }
            });
        }
    }

    /**
     * 版本检测
     */
    private void versionCheck() {
        // Does nothing offline; otherwise the HTTP request runs on a new thread and only the
        // dialog is posted back to the UI thread.
        boolean isNetworkAvailable = CommonUtils.isNetworkAvailable(this);
        if (isNetworkAvailable) {
            final BargainApplication app = (BargainApplication) getApplication();
            boolean isIgnore = app.isIgnoreUpgradeInfo();
            long currentTime = System.currentTimeMillis();
            long ignoreTime = app.getIgnoreTime();

            // 忽略升级后一天内不再检测
            if (!isIgnore || (currentTime - ignoreTime) >= 86400000L) {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        GetVersionResult versionResult = BaseHttpTool.getSingleton().getVersion();
                        // A null result or any status other than 1 ends the check silently.
                        if (versionResult != null && versionResult.status == 1) {
                            final VersionInfo data = versionResult.data;
                            // An upgrade is offered only when the server's versionNum is strictly
                            // greater than the stored localVersion; equal numbers show nothing.
                            if (data.versionNum > app.getIntAppParam("localVersion")) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showUpgradeDialog(data);
                                    }
                                });
                            }
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * 显示更新弹框
     * 
     * @param data
     */
    private void showUpgradeDialog(final VersionInfo data) {
        // isMust equal to 1 turns the second button into exit, which finishes this activity,
        // instead of ignore.
        final BargainApplication app = (BargainApplication) getApplication();
        String secondButtonText = "忽略";
        if (data.isMust == 1) {
            secondButtonText = "退出";
        }

        final CustomAlertDialog dialog = new CustomAlertDialog(this);
        dialog.setTitle(data.getVersionName() + "更新提示");
        dialog.setMessage(data.content);
        // Any dismissal, including the one after pressing update, marks upgrade info as ignored,
        // which versionCheck reads on later resumes.
        dialog.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                app.setIgnoreUpgradeInfo(true);
            }
        });
        dialog.setButton("更新", new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The download URL is stored in the application parameters before the upgrade
                // service is started by its action name.
                app.putAppParam("downloadUrl", data.getUrl());
                Intent serviceIntent = new Intent("com.u6u.merchant.bargain.service.AppUpgradeService");
                startService(serviceIntent);
                dialog.dismiss();
            }
        }, secondButtonText, new OnClickListener() {

            @Override
            public void onClick(View v) {
                // For a forced upgrade the second button finishes this activity; otherwise it
                // records the ignore, as the dismiss listener also does.
                if (data.isMust == 1) {
                    finish();
                } else {
                    app.setIgnoreUpgradeInfo(true);
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * 新订单发布广播
     */
    private class DemandBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Passes the serialized DemandInfo extra to BusinessActivity only when that page
            // exists; if it does not, the broadcast is dropped.
            if (intent.getAction().equals("com.u6u.merchant.bargain.UPDATE_DEMAND_ACTION") && BusinessActivity.instance != null) {
                BusinessActivity.instance.addNewDemand((DemandInfo) intent.getSerializableExtra("demandInfo"));
            }
        }
    }
}
