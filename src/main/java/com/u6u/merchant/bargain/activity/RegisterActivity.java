/*
 * Registration screen that takes a phone number, account and password and registers them in the
 * background. The register button checks the trimmed fields in the order phone, account, password
 * and stops at the first empty one with a tip. With a network, a cancelable progress dialog covers
 * the request; failure dismisses it and shows a message, while success opens BindHotelActivity
 * with the returned token and finishes this screen.
 */
package com.u6u.merchant.bargain.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.u6u.merchant.bargain.BaseActivity;
import com.u6u.merchant.bargain.R;
import com.u6u.merchant.bargain.http.BaseHttpTool;
import com.u6u.merchant.bargain.http.response.LoginResult;
import com.u6u.merchant.bargain.utils.CommonUtils;
import com.u6u.merchant.bargain.widget.CustomProgressDialog;
import com.u6u.merchant.bargain.widget.TopMenuBar;

/**
 * 注册界面
 * */
public class RegisterActivity extends BaseActivity {

	/**
	 * Last accepted click time; onClick ignores clicks within 500 ms of it.
	 */
	private long lastClickTime = 0;
	private TopMenuBar titleBar = null;
	EditText phoneView ;
	EditText accountView ;
	EditText pwdView ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = RegisterActivity.class.getSimpleName();
		setContentView(R.layout.activity_register);
		
		initTitleBar();
		initContent();
	}

	@Override
	protected void initTitleBar() {
		titleBar = (TopMenuBar) findViewById(R.id.top_title_bar);
		titleBar.setTitle("注册");
		
		Button titleLeftButton = titleBar.getLeftButton();
		Drawable drawable = getResources().getDrawable(R.drawable.selector_icon_top_back);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		titleLeftButton.setCompoundDrawables(drawable, null, null, null);
		titleLeftButton.setOnClickListener(this);
		
		titleBar.hideRightButton();
	}
	
	private void initContent() {
		phoneView = (EditText) findViewById(R.id.phone);
		accountView = (EditText) findViewById(R.id.account);
		pwdView = (EditText) findViewById(R.id.pwd);
		
		findViewById(R.id.register_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Only accepted clicks move the timestamp, so with clicks at 0, 300 and 600 ms the second
		// is dropped and the third accepted.
		if (System.currentTimeMillis() - lastClickTime < 500) {
			return;
		} else {
			lastClickTime = System.currentTimeMillis();
		}
		
		switch (view.getId()) {

			case R.id.title_btn_left:
				back();
				break;

			case R.id.register_btn:
				final String phone = phoneView.getText().toString().trim();
				final String account = accountView.getText().toString().trim();
				// Trimming also applies to the password, so leading and trailing spaces never
				// reach the register call.
				final String pwd = pwdView.getText().toString().trim();
				
				if (TextUtils.isEmpty(phone)) {
					showTipMsg("请输入电话");
					return;
				}
				
				if (TextUtils.isEmpty(account)) {
					showTipMsg("请输入帐号");
					return;
				}
				
				if (TextUtils.isEmpty(pwd)) {
					showTipMsg("请输入密码");
					return;
				}
				
				if (CommonUtils.isNetworkAvailable(context)) {
					final CustomProgressDialog loadingDialog = CustomProgressDialog.show(context, "请稍候...", true, null);
					// Cancelable, so the user can close the dialog while the request keeps running
					// on its thread.
					loadingDialog.setCancelable(true);
					
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							final LoginResult result = BaseHttpTool.getSingleton().register(phone, account, pwd);
							
							// A null result gets fixed failure text; any status other than 1 shows
							// the server's msg instead.
							if (result == null || result.status != 1) {
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										
										if (isValidContext(context) && loadingDialog.isShowing()) {
											loadingDialog.dismiss();
										}
										
										if (result == null) {
											showTipMsg("注册失败，请检查网络或稍后重试");
										} else {
											showTipMsg(result.msg);
										}
									}
								});
							} else  {
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										if (isValidContext(context) && loadingDialog.isShowing()) {
											loadingDialog.dismiss();
										}
										
										// The token from the register result goes to
										// BindHotelActivity under the key token, and finish
										// removes this screen so back does not return to the form.
										startActivity(new Intent(context, BindHotelActivity.class).putExtra("token", result.data.token));
										finish();
									}
								});
							}
						}
						
					}).start();
					
				} else {
					CommonUtils.showTipMsg(context, getString(R.string.no_network_tip));
				}
				
				break;
				
		}
	}
	
}
