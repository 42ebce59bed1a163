/*
 * Changes the account password from an old-password and a new-password field. Confirm trims both,
 * requires each to be non-empty (the old one is checked first), checks the network, and then calls
 * MineHttpTool.updatePassword on a background thread. The reply is handled on the UI thread, where
 * success closes the screen and any other result shows a retry tip.
 */
package com.u6u.merchant.bargain.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.u6u.merchant.bargain.BaseActivity;
import com.u6u.merchant.bargain.R;
import com.u6u.merchant.bargain.http.MineHttpTool;
import com.u6u.merchant.bargain.http.response.CommonResult;
import com.u6u.merchant.bargain.utils.CommonUtils;
import com.u6u.merchant.bargain.widget.CustomProgressDialog;
import com.u6u.merchant.bargain.widget.TopMenuBar;

/**
 * 修改密码
 */
public class UpdatePasswordActivity extends BaseActivity {

	/**上次点击时间**/
	private long lastClickTime = 0;
	
	/**原密码**/
	private EditText oldPassView;
	
	/**新密码**/
	private EditText newPassView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = UpdatePasswordActivity.class.getSimpleName();
		setContentView(R.layout.activity_update_password);
		initTitleBar();
		initContent();
	}
	
	@Override
	protected void initTitleBar() {
		TopMenuBar topMenuBar = (TopMenuBar)findViewById(R.id.top_title_bar);
		topMenuBar.setTitle("修改密码");
		
		Button leftButton = topMenuBar.getLeftButton();
		Drawable drawable = getResources().getDrawable(R.drawable.selector_icon_top_back);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		leftButton.setCompoundDrawables(drawable, null, null, null);
		leftButton.setOnClickListener(this);
		
		// Submission goes through the sure_btn button set up in initContent, not the title bar.
		topMenuBar.hideRightButton();
	}
	
	/**
	 * 初始化页面内容
	 */
	private void initContent() {
		oldPassView = (EditText)findViewById(R.id.old_password);
		newPassView = (EditText)findViewById(R.id.new_password);
		
		findViewById(R.id.sure_btn).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Clicks less than 500 ms after the last accepted one are ignored, which stops a double
		// tap from sending the change twice.
		if (System.currentTimeMillis() - lastClickTime < 500) {
			return;
		}
		lastClickTime = System.currentTimeMillis();
		
		switch (v.getId()) {
			case R.id.title_btn_left: {
				UpdatePasswordActivity.this.back();
				break;
			}
			case R.id.sure_btn: {
				// Both values are trimmed before checking and sending, so " abc123 " is sent as
				// "abc123".
				final String oldPass = oldPassView.getText().toString().trim();
				final String newPass = newPassView.getText().toString().trim();
				// Only one error is shown at a time; when both fields are empty, only the
				// old-password message appears.
				if (TextUtils.isEmpty(oldPass)) {
					showTipMsg("原密码不能为空");
					return;
				}
				if (TextUtils.isEmpty(newPass)) {
					showTipMsg("新密码不能为空");
					return;
				}
				
				if (CommonUtils.isNetworkAvailable(context)) {
					final CustomProgressDialog loadingDialog = CustomProgressDialog.show(
		        			context, "请稍候...", true, null);
			        loadingDialog.show();
			        new Thread(new Runnable() {
						
						@Override
						public void run() {
							// Runs off the UI thread; the old and new passwords are final captures
							// of the values that passed validation.
							final CommonResult result = MineHttpTool.getSingleton().updatePassword(
									context, oldPass, newPass);
							
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									// The dialog is dismissed only while the activity is alive,
									// because the reply may come after the screen has closed.
									if (!isFinishing() && loadingDialog.isShowing()) {
										loadingDialog.dismiss();
									}
									// Status 1 is success. No local state is changed; the screen
									// just closes.
									if (result != null && result.status == 1) {
										showTipMsg("修改成功");
										finish();
									} else {
										// A null result and any status other than 1 are handled
										// the same way, and the screen stays open for another try.
										CommonUtils.showTipMsg(context, "修改密码失败，请检查网络或稍后重试");
									}
								}
							});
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
}
