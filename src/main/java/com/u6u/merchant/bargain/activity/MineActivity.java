/*
 * Builds the "Mine" tab: a title bar with both side buttons hidden, the logged-in user's portrait
 * and name, and four rows that each open a settings screen. The portrait and name come from the
 * stored login session through refreshPage, which initContent calls once on creation. Row clicks
 * share a 500 ms throttle before the switch picks the target screen.
 */
package com.u6u.merchant.bargain.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.u6u.merchant.bargain.AbstractActivity;
import com.u6u.merchant.bargain.BargainApplication;
import com.u6u.merchant.bargain.R;
import com.u6u.merchant.bargain.domain.SessionInfo;
import com.u6u.merchant.bargain.http.BaseHttpTool;
import com.u6u.merchant.bargain.widget.RoundImageView;
import com.u6u.merchant.bargain.widget.TopMenuBar;

/**
 * “我的”界面
 */
public class MineActivity extends AbstractActivity {

	/**
	 * Clicks within 500 ms of the last handled click are ignored.
	 */
	private long lastClickTime = 0; // 上一次点击事件的系统时间（限制点击事件的时间间隔）
	private RoundImageView portraitView;
	private TextView nameView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TAG = MineActivity.class.getSimpleName();
		setContentView(R.layout.activity_mine);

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
		topMenuBar.setTitle("我的");

		// 隐藏标题栏左右功能按钮
		topMenuBar.hideRightButton().hideLeftButton();
	}

	/**
	 * 初始化页面内容
	 */
	private void initContent() {
		findViewById(R.id.portrait_layout).setOnClickListener(this);
		findViewById(R.id.update_password).setOnClickListener(this);
		findViewById(R.id.update_phone).setOnClickListener(this);
		findViewById(R.id.setting).setOnClickListener(this);

		portraitView = (RoundImageView) findViewById(R.id.portrait);
		nameView = (TextView) findViewById(R.id.name);

		// The first fill goes through the same refreshPage hook; its argument is not read.
		refreshPage(null);
	}

	/**
	 * 刷新页面数据
	 */
	@Override
	protected void refreshPage(Object obj) {
		// Each call rereads the login info from BaseHttpTool, so the page shows whatever session
		// data is stored at that moment.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_portrait) // 设置图片在下载期间显示的图片
				.showImageOnFail(R.drawable.icon_portrait) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		SessionInfo sessionInfo = BaseHttpTool.getSingleton().getLoginInfo(context);
		// The image URL is SERVER_HOSTS concatenated with the session's face path.
		ImageLoader.getInstance().displayImage(BargainApplication.SERVER_HOSTS + sessionInfo.info.face, portraitView, options);
		nameView.setText(sessionInfo.info.name);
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
			// Each row starts its own screen with a plain intent; no result is expected back.
			case R.id.portrait_layout: {
				// 点击头像，跳转到修改真实姓名界面
				startActivity(new Intent(context, UpdateNameActivity.class));
				break;
			}
			case R.id.update_password: {
				// 点击修改密码，跳转到修改密码界面
				startActivity(new Intent(context, UpdatePasswordActivity.class));
				break;
			}
			case R.id.update_phone: {
				// 点击修改登记手机号，跳转到修改登记手机号界面
				startActivity(new Intent(context, UpdatePhoneActivity.class));
				break;
			}
			case R.id.setting: {
				// 点击设置，跳转到设置界面
				startActivity(new Intent(context, SettingActivity.class));
				break;
			}
			default:
				break;
		}
	}

}
