/*
 * Signs the merchant in with account and password, then logs into the chat service through
 * EMChatManager using the returned login name, before opening the main screen. A tap on the login
 * button runs BaseHttpTool's login on a worker thread; a successful reply with no hotel id is
 * refused, otherwise the chat login runs and its callbacks move their work to the UI thread. Only
 * after the chat login succeeds are the credentials stored on BargainApplication, the login data
 * saved, push registered and MainActivity started; any failure keeps this screen open with a tip.
 */
package com.u6u.merchant.bargain.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.tencent.android.tpush.XGPushManager;
import com.u6u.merchant.bargain.BargainApplication;
import com.u6u.merchant.bargain.BaseActivity;
import com.u6u.merchant.bargain.MainActivity;
import com.u6u.merchant.bargain.R;
import com.u6u.merchant.bargain.http.BaseHttpTool;
import com.u6u.merchant.bargain.http.response.LoginResult;
import com.u6u.merchant.bargain.utils.CommonUtils;
import com.u6u.merchant.bargain.widget.CustomProgressDialog;

/** 登录 */
public class LoginActivity extends BaseActivity {

	private long lastClickTime = 0;
	
	private EditText accountView = null;   // 帐号
	private EditText pwdView = null;   // 密码
	private Button loginButton = null;   // 登录按钮
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = LoginActivity.class.getSimpleName();
		setContentView(R.layout.activity_login);
		
		initContent();
	}
	
	@Override
	protected void initTitleBar() {
	}
	
	private void initContent() {
		accountView = (EditText) findViewById(R.id.account);
		pwdView = (EditText) findViewById(R.id.pwd);
		loginButton = (Button) findViewById(R.id.login_btn);
		loginButton.setOnClickListener(this);
		
		View registerButton = findViewById(R.id.register_btn);
		registerButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if (System.currentTimeMillis() - lastClickTime >= 500) {
			lastClickTime = System.currentTimeMillis();
			
			switch (v.getId()) {
			case R.id.title_btn_left:   // 返回
				back();
				break;
			case R.id.login_btn:   // 登录
				final String account = accountView.getText().toString().trim();
				final String pwd = pwdView.getText().toString().trim();
				// If either trimmed field is empty the tap does nothing and shows no message.
				if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(pwd)) {
					if (CommonUtils.isNetworkAvailable(context)) {
						final CustomProgressDialog loginingDialog = CustomProgressDialog.show(context, "请稍候...", true, null);
						// Cancelable, so the user can close the dialog while the request is still
						// running.
						loginingDialog.setCancelable(true);
						
						new Thread(new Runnable() {
							@Override
							public void run() {
								final LoginResult result = 
										BaseHttpTool.getSingleton().login(account, pwd);
								
								// Status 1 is success; anything else, or a null result, goes to
								// the failure branch below.
								if (result != null && result.status == 1) {
									// A reply whose hotelId is null or blank ends here with "帐号异常"
									// and no chat login.
									if (result.data.info.hotelId == null || result.data.info.hotelId.trim().equals("")) {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												if (isValidContext(context)) {
													if (loginingDialog.isShowing()) {
														loginingDialog.dismiss();
													}
												}
												
												showTipMsg("帐号异常");
											}
										});
									} else {
										// Chat login uses the server's login name; each callback
										// hands its view work to runOnUiThread.
										EMChatManager.getInstance().login(
												result.data.info.login, "EASEMOB_PASSWORD_PLACEHOLDER", new EMCallBack() {
											
													@Override
													public void onSuccess() {
														runOnUiThread(new Runnable() {
															@Override
															public void run() {
																if (isValidContext(context)) {
																	if(loginingDialog.isShowing()) {
																		loginingDialog.dismiss();
																	}
																}
																
																// The chat credentials are stored on the application
																// before conversations are loaded and the login data
																// is saved.
																BargainApplication.getInstance().setUserName(result.data.info.login);
												        				BargainApplication.getInstance().setPassword("EASEMOB_PASSWORD_PLACEHOLDER");
																EMChatManager.getInstance().loadAllConversations();

																BaseHttpTool.getSingleton().saveLoginInfo(context, result.data);
																
																// Push registration uses the same login name as the
																// chat account.
																XGPushManager.registerPush(context, result.data.info.login);

																showTipMsg("登录成功");
																
																// 跳转到首页
																Intent intent = new Intent(LoginActivity.this, MainActivity.class);
												        				// CLEAR_TOP with SINGLE_TOP reuses an existing
												        				// MainActivity below in the stack, clearing
												        				// activities above it instead of creating a new one.
												        				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												        				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
																startActivity(intent);
																
																// Finishing removes the login screen so back does
																// not return to it.
																finish();
															}
														});
													}
													
													@Override
													public void onProgress(int progress, String status) {
													}
													
													@Override
													public void onError(int code, String message) {
														runOnUiThread(new Runnable() {
															@Override
															public void run() {
																if (isValidContext(context)) {
																	if (loginingDialog.isShowing()) {
																		loginingDialog.dismiss();
																	}
																}
																
																showTipMsg("登录失败，" +  "请检查网络或稍后重试");
															}
														});
													}
										});
									}
								} else {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if (isValidContext(context)) {
												if (loginingDialog.isShowing()) {
													loginingDialog.dismiss();
												}
											}
											
											// A null result has no server message, so a generic
											// network hint is shown; otherwise the server's msg is
											// shown.
											if (result == null) {
												showTipMsg("登录失败，" +  "请检查网络或稍后重试");
											} else {
												showTipMsg(result.msg);
											}
										}
									});
								}
							}
						}).start();
					} else {
						CommonUtils.showTipMsg(context, getString(R.string.no_network_tip));
					}
				}
				break;
			case R.id.register_btn:   // 注册
				// Registration opens on top of this screen, which stays in the back stack.
				startActivity(new Intent(context, RegisterActivity.class));
				break;
			default:
				break;
			}
		}
	}
	
}
