/*
 * Edits the user's display name. The field is filled from the stored session's info.name. On
 * confirm, the trimmed name must be non-empty and the network available; then
 * MineHttpTool.updateName runs on a background thread. The result is handled on the UI thread, and
 * on success the stored session is updated so the new name persists before the screen closes.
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
import com.u6u.merchant.bargain.domain.SessionInfo;
import com.u6u.merchant.bargain.http.BaseHttpTool;
import com.u6u.merchant.bargain.http.MineHttpTool;
import com.u6u.merchant.bargain.http.response.CommonResult;
import com.u6u.merchant.bargain.utils.CommonUtils;
import com.u6u.merchant.bargain.widget.CustomProgressDialog;
import com.u6u.merchant.bargain.widget.TopMenuBar;

/**
 * 修改姓名
 */
public class UpdateNameActivity extends BaseActivity {

	/**上次点击时间**/
	private long lastClickTime = 0;
	
	/** 姓名**/
	private EditText nameView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = UpdateNameActivity.class.getSimpleName();
		setContentView(R.layout.activity_update_name);
		initTitleBar();
		initContent();
	}
	
	@Override
	protected void initTitleBar() {
		TopMenuBar topMenuBar = (TopMenuBar)findViewById(R.id.top_title_bar);
		topMenuBar.setTitle("修改姓名");
		
		Button leftButton = topMenuBar.getLeftButton();
		Drawable drawable = getResources().getDrawable(R.drawable.selector_icon_top_back);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		leftButton.setCompoundDrawables(drawable, null, null, null);
		leftButton.setOnClickListener(this);
		
		// This screen uses its own confirm button instead of the title bar's right button.
		topMenuBar.hideRightButton();
	}
	
	/**
	 * 初始化页面内容
	 */
	private void initContent() {
		nameView = (EditText)findViewById(R.id.name);
		SessionInfo session = BaseHttpTool.getSingleton().getLoginInfo(context);
		// Precondition: a stored session with non-null info must exist, or this line throws before
		// the screen is usable.
		String name = session.info.name;
		nameView.setText(name);
		// Puts the cursor after the last character of the current name.
		nameView.setSelection(name.length());
		
		findViewById(R.id.sure_btn).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Drops clicks less than 500 ms after the last accepted one, so a double tap cannot send
		// two update requests.
		if (System.currentTimeMillis() - lastClickTime < 500) {
			return;
		}
		lastClickTime = System.currentTimeMillis();
		
		switch (v.getId()) {
			case R.id.title_btn_left: {
				UpdateNameActivity.this.back();
				break;
			}
			case R.id.sure_btn: {
				final String name = nameView.getText().toString().trim();
				// Checked after trimming, so input such as "   " is rejected without a network
				// call.
				if (TextUtils.isEmpty(name)) {
					showTipMsg("姓名不能为空");
					return;
				}
				
				if (CommonUtils.isNetworkAvailable(context)) {
					final CustomProgressDialog loadingDialog = CustomProgressDialog.show(
		        			context, "请稍候...", true, null);
			        loadingDialog.show();
			        new Thread(new Runnable() {
						
						@Override
						public void run() {
							// The name is captured as final so the background thread sends exactly
							// the value that passed validation.
							final CommonResult result = MineHttpTool.getSingleton().updateName(context, name);
							
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									// The dialog is dismissed only while the activity is alive,
									// because the reply can arrive after the screen closes.
									if (!isFinishing() && loadingDialog.isShowing()) {
										loadingDialog.dismiss();
									}
									// Status 1 is success. The stored session is read again, given
									// the new name and saved, so later reads of the login info see
									// the change.
									if (result != null && result.status == 1) {
										SessionInfo session = BaseHttpTool.getSingleton().getLoginInfo(UpdateNameActivity.this.context);
										session.info.name = name;
										BaseHttpTool.getSingleton().saveLoginInfo(UpdateNameActivity.this.context, session);
										showTipMsg("修改成功");
										finish();
									} else {
										// Failure covers both a null result and any status other
										// than 1; the screen stays open so the user can retry.
										CommonUtils.showTipMsg(context, "修改姓名失败，请检查网络或稍后重试");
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
