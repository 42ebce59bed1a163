/*
 * Shows which payment methods a hotel supports, from a String array of type codes received as the
 * "payType" extra. The array is saved in onSaveInstanceState and restored in onCreate. initContent
 * then marks online pay (code "2") and hotel pay (code "1") as supported or not, by scanning the
 * array.
 */
package com.u6u.merchant.bargain.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.u6u.merchant.bargain.BaseActivity;
import com.u6u.merchant.bargain.R;
import com.u6u.merchant.bargain.widget.TopMenuBar;

/**
 * 查看支付方式界面
 */
public class PayTypeActivity extends BaseActivity {

	/**
	 * Clicks within 500 ms of the last handled click are ignored.
	 */
	private long lastClickTime = 0; // 上一次点击事件的系统时间（限制点击事件的时间间隔）
	/**
	 * Payment type codes; "2" is read as online pay and "1" as hotel pay by initContent.
	 */
	private String[] payType = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TAG = PayTypeActivity.class.getSimpleName();
		setContentView(R.layout.activity_pay_type);

		if (getIntent().hasExtra("payType")) {
			payType = (String[]) getIntent().getSerializableExtra("payType");
		}

		// When the activity is recreated, the saved copy is applied after the intent extra, so it
		// takes precedence.
		if (savedInstanceState != null && savedInstanceState.containsKey("payType")) {
			payType = (String[]) savedInstanceState.getSerializable("payType");
		}

		initTitleBar();
		initContent();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The array is stored under the same key that onCreate checks when restoring.
		outState.putSerializable("payType", payType);

		super.onSaveInstanceState(outState);
	}

	/**
	 * 设置标题栏
	 */
	@Override
	protected void initTitleBar() {
		// 标题栏
		TopMenuBar topMenuBar = (TopMenuBar) findViewById(R.id.top_title_bar);
		topMenuBar.setTitle("支付方式");

		// 标题栏左功能按钮
		Button leftBtn = topMenuBar.getLeftButton();
		Drawable leftIcon = getResources().getDrawable(R.drawable.selector_icon_top_back);
		leftIcon.setBounds(0, 0, leftIcon.getIntrinsicWidth(), leftIcon.getIntrinsicHeight()); // 设置图标大小尺寸
		leftBtn.setCompoundDrawables(leftIcon, null, null, null); // 给按钮添加图标
		leftBtn.setOnClickListener(this);

		// 隐藏标题栏右功能按钮
		topMenuBar.hideRightButton();
	}

	/**
	 * 初始化页面内容
	 */
	private void initContent() {
		((TextView) findViewById(R.id.online_pay_flag)).setText((isHasThisPayType("2") ? "支持" : "不支持"));
		((TextView) findViewById(R.id.hotel_pay_flag)).setText((isHasThisPayType("1") ? "支持" : "不支持"));
	}

	/**
	 * 判断酒店是否有某种支付方式
	 * @return 有该支付方式时返回true
	 */
	private boolean isHasThisPayType(String type) {
		boolean isHas = false;
		// A linear scan that stops at the first exact string match; duplicate codes make no
		// difference.
		for (String item : payType) {
			if (item.equals(type)) {
				isHas = true;
				break;
			}
		}

		return isHas;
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
			default:
				break;
		}
	}

}
