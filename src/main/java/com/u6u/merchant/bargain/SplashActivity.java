/*
 * Shows a fading splash screen, then after a two second wait opens MainActivity for a stored login
 * or LoginActivity otherwise. Each onStart starts the location service, registers push for the
 * stored login, and starts a new wait thread; onStop interrupts it, so leaving the screen during
 * the wait opens nothing. When the app was opened from a push notification, its custom content
 * picks a flag that MainActivity maps to the demand or hotel tab.
 */
package com.u6u.merchant.bargain;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;

import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.u6u.merchant.bargain.activity.LoginActivity;
import com.u6u.merchant.bargain.domain.PulishInfo;
import com.u6u.merchant.bargain.domain.SessionInfo;
import com.u6u.merchant.bargain.http.BaseHttpTool;
import com.u6u.merchant.bargain.receiver.BargainPushReceiver;
import com.u6u.merchant.bargain.utils.CommonUtils;
import com.u6u.merchant.bargain.utils.LogUtils;

/**
 * 闪屏
 */
public class SplashActivity extends BaseActivity {
    /**
     * Wait in milliseconds before the next screen opens; it is longer than the 1500 ms fade, so
     * the fade ends first.
     */
    private static final int sleepTime = 2000; // 2秒

    private SharedPreferences preferences = null;

    /** The wait started by onStart; onStop interrupts it, and the next onStart starts a new one. */
    private Thread startThread = null;

    /**
     * Left empty; the splash screen sets up no title bar.
     */
    @Override
    protected void initTitleBar() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = SplashActivity.class.getSimpleName();

        // Getting the user sharing preferences
        preferences = getSharedPreferences(CommonUtils.PRE_LOGIN_TAB, MODE_PRIVATE);

        setContentView(R.layout.activity_splash);
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.splash_root);

        /* 设置闪屏背景透明效果 */
        AlphaAnimation alpha = new AlphaAnimation(0.3f, 1.0f);
        // Alpha rises from 0.3 to 1.0 over 1500 ms on the root layout.
        alpha.setDuration(1500);
        rl.startAnimation(alpha);

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with onActivityStarted in the wait thread for the push SDK's click tracking.
        XGPushManager.onActivityStoped(this);
        // The user left (or pressed Back) during the wait: nothing opens from this wait.
        startThread.interrupt();
    }

    @Override
    protected void onStart() {
        super.onStart();
        /* 在启动页面开启位置监听服务 */
        Intent serviceIntent = new Intent("com.u6u.merchant.bargain.service.LocationService");
        // Started on every onStart, including when returning to this screen.
        startService(serviceIntent);

        // Read in onStart, so a restart reflects the latest stored login; the final local is
        // captured by the wait thread.
        final SessionInfo session = BaseHttpTool.getSingleton().getLoginInfo(context);
        if (session != null) {
            LogUtils.debug(TAG, "session.info.login====>" + session.info.login);
            // Binds push to the stored login name; the logout paths in MainActivity rebind with
            // "*".
            XGPushManager.registerPush(context, session.info.login);
        }

        startThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // If interrupted (by onStop), the wait ends and nothing is opened.
                try {
                    // 2秒后执行
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }

                // Saves the app's localVersion as curVersion in the login preferences file before
                // leaving.
                BargainApplication app = (BargainApplication) getApplication();
                int curVersion = app.getIntAppParam("localVersion");
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("curVersion", curVersion);
                editor.commit();

                // 启动
                Intent intent;
                // 判断是否登录过
                if (session != null) {
                    // With CLEAR_TOP and SINGLE_TOP, an existing MainActivity on top receives this
                    // intent in onNewIntent instead of being created again, so the flag still
                    // switches its tab.
                    intent = new Intent(SplashActivity.this, MainActivity.class);
                    // 找到home activity
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // 已在栈顶时复用，不重复创建
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    // Returns a result only when the app was opened by clicking a notification;
                    // otherwise no flag is added and MainActivity keeps its default tab.
                    XGPushClickedResult click = XGPushManager.onActivityStarted(SplashActivity.this);
                    // 如果点击了推送
                    if (click != null) {
                        PulishInfo info = BargainPushReceiver.readPulishInfo(click.getCustomContent());
                        if (info != null) {
                            // 订单详情
                            if ("hotelDemand".equals(info.type)) {
                                // Only the type "hotelDemand" opens the demand tab; any other
                                // parsed type goes to the hotel tab, and unparsable content adds
                                // no flag.
                                intent.putExtra("flag", "com.u6u.merchant.bargain.FORWARD_TO_DEMAND_ACTION");
                            }
                            // 酒店信息
                            else {
                                intent.putExtra("flag", "com.u6u.merchant.bargain.FORWARD_TO_HOTEL_ACTION");
                            }
                        }

                    }

                } else {
                    intent = new Intent(SplashActivity.this, LoginActivity.class);
                }
                // Runs on the wait thread once the sleep ends uninterrupted; the splash finishes
                // so Back does not return to it.
                startActivity(intent);
                finish();
            }
        });
        startThread.start();
    }

}
