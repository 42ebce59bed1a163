/*
 * Edits the hotel policy text kept in BargainApplication.instance.myHotelInfo.tips. The text is
 * loaded into an EditText, and Save trims it and sends it through HotelHttpTool on a background
 * thread. Only after the server answers with status 1 is the in-memory copy replaced and the
 * screen closed; any other answer keeps the old text and shows a failure tip.
 */
package com.u6u.merchant.bargain.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.u6u.merchant.bargain.BargainApplication;
import com.u6u.merchant.bargain.BaseActivity;
import com.u6u.merchant.bargain.R;
import com.u6u.merchant.bargain.http.HotelHttpTool;
import com.u6u.merchant.bargain.http.response.CommonResult;
import com.u6u.merchant.bargain.utils.CommonUtils;
import com.u6u.merchant.bargain.widget.CustomProgressDialog;
import com.u6u.merchant.bargain.widget.TopMenuBar;

/**
 * 编辑酒店政策页面
 */
public class TipActivity extends BaseActivity {

	/***上次点击时间**/
	private long lastClickTime = 0;
	
	/*** 政策视图 **/
	private EditText tipView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = TipActivity.class.getSimpleName();
		setContentView(R.layout.activity_tip);
		initTitleBar();
		initContent();
	}
	
	@Override
	protected void initTitleBar() {
		TopMenuBar topMenuBar = (TopMenuBar)findViewById(R.id.top_title_bar);
		topMenuBar.setTitle("编辑酒店政策");
		
		Button leftButton = topMenuBar.getLeftButton();
		Drawable drawable = getResources().getDrawable(R.drawable.selector_icon_top_back);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		leftButton.setCompoundDrawables(drawable, null, null, null);
		leftButton.setOnClickListener(this);
		
		// The right title button becomes Save, which onClick handles under R.id.title_btn_right.
		topMenuBar.getRightButton().setText("保存");
		topMenuBar.getRightButton().setOnClickListener(this);
	}
	
	/**
	 * 初始化页面内容
	 */
	private void initContent() {
		String tip = BargainApplication.instance.myHotelInfo.tips;
		
		tipView = (EditText)findViewById(R.id.tip);
		tipView.setText(tip);
		// Puts the cursor after the last character. It calls tip.length(), so tips must be
		// non-null when this screen opens.
		tipView.setSelection(tip.length());
	}
	
	@Override
	public void onClick(View v) {
		// Same 500 ms debounce as the other screens: clicks less than 500 ms after the last
		// accepted click are dropped.
		if (System.currentTimeMillis() - lastClickTime < 500) {
			return;
		}
		lastClickTime = System.currentTimeMillis();
		
		switch (v.getId()) {
			case R.id.title_btn_left: {
				back();
				break;
			}
			case R.id.title_btn_right: {
				String tip = "";
				// Leading and trailing spaces are removed before sending, for example "  free wifi
				// " becomes "free wifi", and text of only spaces is sent as "".
				if (!TextUtils.isEmpty(tipView.getText().toString().trim())) {
					tip = tipView.getText().toString().trim();
				}
				
				// 后台修改数据
				updateHotelTip(tip);
				break;
			}
			default:
				break;
		}
	}
	
	/**
	 * 修改酒店政策
	 */
	private void updateHotelTip(final String tip) {
		if (CommonUtils.isNetworkAvailable(context)) {
			final CustomProgressDialog loadingDialog = CustomProgressDialog.show(
        			context, "请稍候...", true, null);
	        loadingDialog.show();
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					final CommonResult result = HotelHttpTool.getSingleton().setHotelTips(context, tip);
					
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// The dialog is dismissed only when the context is still valid, since
							// the request may outlive the screen.
							if (isValidContext(context) && loadingDialog.isShowing()) {
				        		loadingDialog.dismiss();
				        	}
							
							if (result != null && result.status == 1) {
								// The local copy changes only after the server confirms, so a
								// failed save leaves the previous policy in place.
								BargainApplication.instance.myHotelInfo.tips = tip;
								// 保存成功，关闭当前页面
								TipActivity.this.back();
							} else {
								showTipMsg("酒店政策保存失败");
							}
						}
					});
				}
			}).start();
		} else {
			showTipMsg(getString(R.string.no_network_tip));
		}
	}
}
