/*
 * Edits up to three hotel phone numbers, held in the global BargainApplication hotel info.
 * initContent fills the three fields from that array. The right title button calls
 * updateHotelPhone, which gathers the non-blank trimmed entries and sends them as JSON on a worker
 * thread. Only on a status 1 reply does it write the list back to the global info and close;
 * otherwise it shows a tip.
 */
package com.u6u.merchant.bargain.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.u6u.merchant.bargain.BargainApplication;
import com.u6u.merchant.bargain.BaseActivity;
import com.u6u.merchant.bargain.R;
import com.u6u.merchant.bargain.http.HotelHttpTool;
import com.u6u.merchant.bargain.http.response.CommonResult;
import com.u6u.merchant.bargain.utils.CommonUtils;
import com.u6u.merchant.bargain.widget.CustomProgressDialog;
import com.u6u.merchant.bargain.widget.TopMenuBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑酒店电话界面
 */
public class PhoneActivity extends BaseActivity {

	/**
	 * Clicks within 500 ms of the last handled click are ignored, which also stops a double tap
	 * from sending the save twice.
	 */
	private long lastClickTime = 0; // 上一次点击事件的系统时间（限制点击事件的时间间隔）
	private EditText onePhoneView;
	private EditText twoPhoneView;
	private EditText threePhoneView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		TAG = PhoneActivity.class.getSimpleName();
		setContentView(R.layout.activity_phone);
		
		initTitleBar();
		initContent();
	}

	/**
	 * 设置标题栏
	 */
	@Override
	protected void initTitleBar() {
		// 标题栏
		TopMenuBar topMenuBar = (TopMenuBar) findViewById(R.id.top_title_bar);
		topMenuBar.setTitle("编辑酒店电话");

		// 标题栏左功能按钮
		Button leftBtn = topMenuBar.getLeftButton();
		Drawable leftIcon = getResources().getDrawable(R.drawable.selector_icon_top_back);
		leftIcon.setBounds(0, 0, leftIcon.getIntrinsicWidth(), leftIcon.getIntrinsicHeight()); // 设置图标大小尺寸
		leftBtn.setCompoundDrawables(leftIcon, null, null, null); // 给按钮添加图标
		leftBtn.setOnClickListener(this);

		// 标题栏右功能按钮
		topMenuBar.getRightButton().setText("保存");
		topMenuBar.getRightButton().setOnClickListener(this);
	}

	/**
	 * 初始化页面内容
	 */
	private void initContent() {
		// Entries fill the fields in order; a missing array fills none, and entries past the third
		// are not shown.
		String[] phone = BargainApplication.instance.myHotelInfo.tels;
		onePhoneView = (EditText) findViewById(R.id.one_phone);
		if (phone != null && phone.length > 0) {
			onePhoneView.setText(phone[0]);
		}
		twoPhoneView = (EditText) findViewById(R.id.two_phone);
		if (phone != null && phone.length > 1) {
			twoPhoneView.setText(phone[1]);
		}
		threePhoneView = (EditText) findViewById(R.id.three_phone);
		if (phone != null && phone.length > 2) {
			threePhoneView.setText(phone[2]);
		}
	}

	/**
	 * 保存酒店电话
	 */
	private void updateHotelPhone() {
		// Blank fields are skipped and the rest keep their order; e.g. "123", "", " 456 " gives
		// ["123", "456"].
		final List<String> phoneList = new ArrayList<String>();
		if (!TextUtils.isEmpty(onePhoneView.getText().toString().trim())) {
			phoneList.add(onePhoneView.getText().toString().trim());
		}
		if (!TextUtils.isEmpty(twoPhoneView.getText().toString().trim())) {
			phoneList.add(twoPhoneView.getText().toString().trim());
		}
		if (!TextUtils.isEmpty(threePhoneView.getText().toString().trim())) {
			phoneList.add(threePhoneView.getText().toString().trim());
		}

		// Without a network only a tip is shown and nothing is sent.
		if (CommonUtils.isNetworkAvailable(context)) {
			final CustomProgressDialog loadingDialog = CustomProgressDialog.show(context, "请稍候...", true, null);
			loadingDialog.show();
			new Thread(new Runnable() {

				@Override
				public void run() {
					// Gson turns the list into a JSON array of strings, e.g. ["123","456"]; an
					// empty list becomes [].
					final CommonResult result = HotelHttpTool.getSingleton().setHotelTel(context, new Gson().toJson(phoneList));
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (isValidContext(context) && loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}

							// Only a non-null result with status 1 counts as success.
							if (result != null && result.status == 1) {
								// 设置酒店电话成功，关闭页面
								BargainApplication.instance.myHotelInfo.tels = phoneList.toArray(new String[phoneList.size()]);
								back();
							} else {
								// 网络异常等原因，导致保存酒店电话失败，给出提示信息
								showTipMsg("酒店电话保存失败");
							}
						}
					});
				}
			}).start();
		} else {
			// 网络异常
			showTipMsg(getString(R.string.no_network_tip));
		}
	}

	/**
	 * 页面监听器
	 */
	@Override
	public void onClick(android.view.View v) {
		// 限制时间间隔内这些点击事件只响应一次
		if ((System.currentTimeMillis() - lastClickTime) < 500) {
			return;
		}
		lastClickTime = System.currentTimeMillis();
		
		switch (v.getId()) {
			case R.id.title_btn_left: {
				// 点击标题栏左按钮
				back();
				break;
			}
			case R.id.title_btn_right: {
				// 点击标题栏右按钮，保存设置的酒店电话
				updateHotelPhone();
				break;
			}
			default:
				break;
		}
	}

}
