/*
 * Shows one member's name, phone and portrait, using the MemberInfo that the list screen passes as
 * the "member" extra. Tapping the phone row dials that number, and the back button leaves the
 * screen. Both clicks go through a 500 ms throttle.
 */
package com.u6u.merchant.bargain.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.u6u.merchant.bargain.BargainApplication;
import com.u6u.merchant.bargain.BaseActivity;
import com.u6u.merchant.bargain.R;
import com.u6u.merchant.bargain.domain.MemberInfo;
import com.u6u.merchant.bargain.utils.CommonUtils;
import com.u6u.merchant.bargain.widget.RoundImageView;
import com.u6u.merchant.bargain.widget.TopMenuBar;

/**
 * 会员详情界面
 */
public class MemberDetailActivity extends BaseActivity {

	/**
	 * Clicks within 500 ms of the last handled click are ignored.
	 */
	private long lastClickTime = 0; // 上一次点击事件的系统时间（限制点击事件的时间间隔）
	/**
	 * Filled in initContent and read again in onClick to dial the member's tel.
	 */
	private MemberInfo memberInfo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TAG = MemberDetailActivity.class.getSimpleName();
		setContentView(R.layout.activity_member_detail);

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
		topMenuBar.setTitle("会员资料");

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
		findViewById(R.id.user_phone_layout).setOnClickListener(this);

		// There is no null check, so this screen needs the "member" extra to be present when it is
		// started.
		memberInfo = (MemberInfo) getIntent().getSerializableExtra("member");

		TextView nameView = (TextView) findViewById(R.id.name);
		nameView.setText(memberInfo.memberName);
		TextView phoneView = (TextView) findViewById(R.id.phone);
		phoneView.setText(memberInfo.tel);

		// With no face path, no load is requested and the portrait view keeps its layout image;
		// otherwise the URL is SERVER_HOSTS followed by the trimmed path.
		if (memberInfo.face != null) {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.icon_portrait) // 设置图片在下载期间显示的图片
					.showImageOnFail(R.drawable.icon_portrait) // 设置图片加载/解码过程中错误时候显示的图片
					.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
					.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			RoundImageView portraitView = (RoundImageView) findViewById(R.id.portrait);
			// icon_portrait is shown while loading and on failure; RGB_565 stores 2 bytes per
			// pixel, half of ARGB_8888.
			ImageLoader.getInstance().displayImage(BargainApplication.SERVER_HOSTS + memberInfo.face.trim(), portraitView, options);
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
			case R.id.user_phone_layout: {
				// 点击用户电话行，则给该会员拨打电话
				CommonUtils.tel(this, memberInfo.tel);
				break;
			}
			default:
				break;
		}
	}

}
