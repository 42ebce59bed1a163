/*
 * Settings screen with three message switches (notification, sound, vibrate) stored through
 * HXPreferenceUtils, a row that checks the server for a newer version, the installed version name,
 * and a logout button that is shown only when login info is stored. Button clicks go through
 * onClick, which ignores repeat clicks within 500 ms. The switches use their own listener, which
 * saves the new state at once. The version check runs as an AsyncTask. Logout runs on a plain
 * thread and hands its result back with runOnUiThread; a successful logout clears the stored
 * login, re-registers push, and returns to LoginActivity.
 */
package com.u6u.merchant.bargain.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.tencent.android.tpush.XGPushManager;
import com.u6u.merchant.bargain.BargainApplication;
import com.u6u.merchant.bargain.BaseActivity;
import com.u6u.merchant.bargain.MainActivity;
import com.u6u.merchant.bargain.R;
import com.u6u.merchant.bargain.domain.VersionInfo;
import com.u6u.merchant.bargain.http.BaseHttpTool;
import com.u6u.merchant.bargain.http.response.CommonResult;
import com.u6u.merchant.bargain.http.response.GetVersionResult;
import com.u6u.merchant.bargain.hx.utils.HXPreferenceUtils;
import com.u6u.merchant.bargain.utils.CommonUtils;
import com.u6u.merchant.bargain.widget.CustomAlertDialog;
import com.u6u.merchant.bargain.widget.CustomProgressDialog;
import com.u6u.merchant.bargain.widget.TopMenuBar;

/**
 * 设置页
 */
public class SettingActivity extends BaseActivity {

	/**上次点击时间**/
	private long lastClickTime = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = SettingActivity.class.getSimpleName();
		setContentView(R.layout.activity_setting);
		// Both init methods call findViewById, so they must run after setContentView.
		initTitleBar();
		initContentLayout();
	}
	
	@Override
	protected void initTitleBar() {
		TopMenuBar topMenuBar = (TopMenuBar)findViewById(R.id.top_title_bar);
		topMenuBar.setTitle("设置");
		
		Button leftButton = topMenuBar.getLeftButton();
		Drawable drawable = getResources().getDrawable(R.drawable.selector_icon_top_back);
		// setCompoundDrawables draws the drawable at its current bounds, so the bounds are set to
		// the intrinsic size first; without them the icon has no size.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		leftButton.setCompoundDrawables(drawable, null, null, null);
		// The click reaches onClick, whose back branch is keyed on R.id.title_btn_left.
		leftButton.setOnClickListener(this);
		
		topMenuBar.hideRightButton();
	}
	
	/**
	 * 初始化内容部分
	 */
	private void initContentLayout() {
		// init must come before getInstance; the switch listener calls it again for the same
		// reason.
		HXPreferenceUtils.init(context);
		// 接收通知的设置
		ToggleButton messageButton = (ToggleButton)findViewById(R.id.message_switch);
		// A click listener is used instead of a checked-change listener, so the setChecked call
		// just below sets the starting state without writing it back to the preferences.
		messageButton.setOnClickListener(toggleButtonClickListener);
		messageButton.setChecked(HXPreferenceUtils.getInstance().getSettingMsgNotification());
		
		ToggleButton voiceButton = (ToggleButton)findViewById(R.id.voice_switch);
		voiceButton.setOnClickListener(toggleButtonClickListener);
		voiceButton.setChecked(HXPreferenceUtils.getInstance().getSettingMsgSound());
		
		ToggleButton shockButton = (ToggleButton)findViewById(R.id.shock_switch);
		shockButton.setOnClickListener(toggleButtonClickListener);
		shockButton.setChecked(HXPreferenceUtils.getInstance().getSettingMsgVibrate());
		
		// 检测升级
		LinearLayout layout = (LinearLayout)findViewById(R.id.upgrade_layout);
		layout.setOnClickListener(this);
		
		// 版本
		TextView versionView = (TextView)findViewById(R.id.version_info);
		versionView.setText(((BargainApplication)getApplication()).getStringAppParam(
				"localVersionName"));
		
		// 登出按钮
		Button logoutButton = (Button)findViewById(R.id.logout_btn);
		logoutButton.setOnClickListener(this);
		// Visibility is decided once, when the screen is created; with no stored login info the
		// button is hidden.
		if (BaseHttpTool.getSingleton().getLoginInfo(context) != null) {
			logoutButton.setVisibility(View.VISIBLE);
		} else {
			logoutButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 开关按钮点击事件
	 */
	private OnClickListener toggleButtonClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			HXPreferenceUtils.init(context);
			switch (v.getId()) {
				case R.id.message_switch: {
					// ToggleButton flips its state before it calls the click listener, so
					// isChecked() is already the new value to store.
					HXPreferenceUtils.getInstance().setSettingMsgNotification(((ToggleButton)v).isChecked());
					break;
				}
				case R.id.voice_switch: {
					HXPreferenceUtils.getInstance().setSettingMsgSound(((ToggleButton)v).isChecked());
					break;
				}
				case R.id.shock_switch: {
					HXPreferenceUtils.getInstance().setSettingMsgVibrate(((ToggleButton)v).isChecked());
					break;
				}
				default:
					break;
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		// Debounce shared by every button routed here: with the last accepted click at t=1000, a
		// click at t=1300 is dropped and one at t=1600 is accepted. Dropped clicks leave
		// lastClickTime unchanged.
		if (System.currentTimeMillis() - lastClickTime < 500) {
			return;
		}
		lastClickTime = System.currentTimeMillis();
		
		switch (v.getId()) {
			case R.id.title_btn_left: {
				back();
				break;
			}
			case R.id.upgrade_layout: {
				// 检测版本更新
				new VersionCheckTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				break;
			}
			case R.id.logout_btn: {
				if (CommonUtils.isNetworkAvailable(context)) {
					final CustomProgressDialog loadingDialog = CustomProgressDialog.show(
		        			context, "请稍候...", true, null);
			        loadingDialog.show();
			        // The logout request runs off the UI thread; dialog and navigation work is
			        // posted back with runOnUiThread.
			        new Thread(new Runnable() {
						
						@Override
						public void run() {
							final CommonResult result = BaseHttpTool.getSingleton().logout(context);
							
							// Status 1 is a successful logout. A null result or any other status
							// keeps the local login info and only shows the failure tip.
							if (result != null && result.status == 1) {
								// 退出成功后，删除本地用户登录信息，并且退出聊天，重新注册推送
								BaseHttpTool.getSingleton().deleteLoginInfo(context);
								BargainApplication.getInstance().logout(null);
				        		XGPushManager.registerPush(context,"*");
								
				        		runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										// The dialog is dismissed only while the activity is still
										// alive, because the request may finish after the screen
										// has closed.
										if (!isFinishing() && loadingDialog.isShowing()) {
							        		loadingDialog.dismiss();
							        	}
										
										showTipMsg("退出成功");
										// 返回登录
										startActivity(new Intent(context, LoginActivity.class));
										// MainActivity.instance is a static reference; finishing
										// it keeps the main screen from staying under the login
										// screen.
										if (MainActivity.instance != null) {
											MainActivity.instance.finish();
										}
										finish();
									}
								});
							} else {
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										if (!isFinishing() && loadingDialog.isShowing()) {
								    		loadingDialog.dismiss();
								    	}
										
										showTipMsg("退出失败，请检查网络或稍后重试");
									}
								});
							}
						}
					}).start();
				} else {
					showTipMsg(getString(R.string.no_network_tip));
				}
				
				break;
			}
			default:
				break;
		}
	}

	/**
	 * 版本检测升级
	 */
	final class VersionCheckTask extends AsyncTask<Void, Void, GetVersionResult> {

		/**
		 * Created only in onPreExecute and only for a valid context, so it can stay null;
		 * onCancelled checks for that.
		 */
		private CustomProgressDialog dialog = null;
		
		/**
		 * Written in doInBackground and read in onPostExecute; AsyncTask makes the value visible
		 * across the two threads.
		 */
		private boolean isNetworkAvailable = false;
		
		@Override
		protected void onPreExecute() {
			if(isValidContext(context)) {
				dialog = CustomProgressDialog.show(context, "请稍后...", true, null);
			}
		}
		
		@Override
		protected void onCancelled() {
			// Also used by onPostExecute as a dismiss helper; setting dialog to null makes a
			// second call do nothing.
			if(dialog != null && isValidContext(context) && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
		}
		
		@Override
		protected GetVersionResult doInBackground(Void... params) {
			isNetworkAvailable = CommonUtils.isNetworkAvailable(context);
			// Offline gives null without a request, and the flag lets onPostExecute tell that
			// apart from a null server reply.
			return  isNetworkAvailable ? BaseHttpTool.getSingleton().getVersion() : null;
		}
		
		@Override
		protected void onPostExecute(GetVersionResult result) {
			// Dismisses the progress dialog before any tip or update dialog appears.
			onCancelled();
			if(!isNetworkAvailable) {
				showTipMsg(getString(R.string.no_network_tip));
			} else if(result == null) {
				showTipMsg(getString(R.string.request_return_exception_tip));
			} else if(result.status != 1) {
				showTipMsg(result.msg);
			} else {
				// 检测版本更新
				final VersionInfo data = result.data;
				int localVersion = ((BargainApplication)getApplication()).getIntAppParam("localVersion");
				// With a status of 1, data is used without a null check. Example: server
				// versionNum 12 against local 11 opens the update dialog, while 11 or lower shows
				// the up-to-date tip.
				if(data.versionNum <= localVersion) {
					showTipMsg("当前已为最新版本");
				} else {
					// This local dialog hides the task's progress-dialog field, which onCancelled
					// has already dismissed.
					final CustomAlertDialog dialog = new CustomAlertDialog(SettingActivity.this);
					dialog.setTitle(data.getVersionName() + "更新提示");
					dialog.setMessage(data.content);
					dialog.setButton("确定", new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// 开始下载升级
							BargainApplication app = ((BargainApplication)getApplication());
							// The intent carries no extras; the download URL is passed through the
							// application's parameters, which are set before the service starts.
							app.putAppParam("downloadUrl", data.getUrl());
							Intent intent = new Intent("com.u6u.merchant.bargain.service.AppUpgradeService");
							startService(intent);
							dialog.dismiss();
						}
					}, "取消", new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				}
			}
		}
	}
}
