/*
 * Shows the hotel's member list and opens a detail screen for the tapped member. onCreate builds
 * the title bar and list, then, if the network is up, fetches members on a worker thread behind a
 * progress dialog. Back on the UI thread, the result picks one of three layouts: the sorted list,
 * an empty notice, or a failure notice. A letter sidebar jumps the list to the first member in the
 * touched section. The back button goes through a shared 500 ms click throttle.
 */
package com.u6u.merchant.bargain.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.u6u.merchant.bargain.BaseActivity;
import com.u6u.merchant.bargain.R;
import com.u6u.merchant.bargain.adapter.MemberAdapter;
import com.u6u.merchant.bargain.domain.MemberInfo;
import com.u6u.merchant.bargain.http.HotelHttpTool;
import com.u6u.merchant.bargain.http.response.GetMembersResult;
import com.u6u.merchant.bargain.utils.CommonUtils;
import com.u6u.merchant.bargain.utils.MemberComparator;
import com.u6u.merchant.bargain.widget.CustomProgressDialog;
import com.u6u.merchant.bargain.widget.SideBar;
import com.u6u.merchant.bargain.widget.TopMenuBar;

import java.util.Collections;

/**
 * 会员管理界面
 */
public class MemberActivity extends BaseActivity {

	/**
	 * onClick ignores any click less than 500 ms after the last accepted one; e.g. accepted at
	 * 10000 ms, a click at 10300 is dropped and one at 10600 is handled.
	 */
	private long lastClickTime = 0; // 上一次点击事件的系统时间（限制点击事件的时间间隔）
	private MemberComparator memberComparator = null;
	private MemberAdapter adapter = null;
	private LinearLayout contentLayout = null;
	private RelativeLayout emptyLayout = null;
	private RelativeLayout failLayout = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TAG = MemberActivity.class.getSimpleName();
		setContentView(R.layout.activity_member);

		// Created before initContent because the background callback sorts the fetched list with
		// this comparator.
		memberComparator = new MemberComparator();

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
		topMenuBar.setTitle("会员管理");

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
		contentLayout = (LinearLayout) findViewById(R.id.content_layout);
		emptyLayout = (RelativeLayout) findViewById(R.id.empty_layout);
		failLayout = (RelativeLayout) findViewById(R.id.fail_layout);

		adapter = new MemberAdapter(context);
		final ListView membersView = (ListView) findViewById(R.id.member_list_view);

		// 去掉Android 9及其以上版本ListView默认显示的拉绿光的效果
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.GINGERBREAD) {
			membersView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}

		// 设置列表项的点击事件监听器
		membersView.setOnItemClickListener(new ListView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 点击会员列表项，则，跳转到会员详情页面
				MemberInfo tempMemberInfo = (MemberInfo) membersView.getItemAtPosition(position);
				Intent intent = new Intent(context, MemberDetailActivity.class);
				Bundle extras = new Bundle();
				extras.putSerializable("member", tempMemberInfo);
				intent.putExtras(extras);
				startActivity(intent);
			}
		});
		membersView.setAdapter(adapter);

		// 设置右侧[A-Z]快速导航栏触摸监听
		TextView membersDialog = (TextView) findViewById(R.id.side_dialog);
		SideBar membersSideBar = (SideBar) findViewById(R.id.side_bar);
		membersSideBar.setTextView(membersDialog);
		membersSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					membersView.setSelection(position);
				}
			}
		});

		// Without a network the request is never made and the failure layout is shown at once.
		if (CommonUtils.isNetworkAvailable(context)) {
			final CustomProgressDialog loadingDialog = CustomProgressDialog.show(context, "请稍候...", true, null);
			loadingDialog.show();
			new Thread(new Runnable() {

				@Override
				public void run() {
					// The HTTP call runs off the UI thread; its result is handed to runOnUiThread
					// because the views below may only be changed on the UI thread.
					final GetMembersResult result = HotelHttpTool.getSingleton().getMembers(context);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// The activity may be finishing by the time the request returns, so
							// the dialog is dismissed only while the context is valid and the
							// dialog is still visible.
							if (isValidContext(context) && loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}

							// Only a non-null result with status 1 counts as success; anything
							// else, including a null result, shows the failure layout.
							if (result != null && result.status == 1) {
								if (result.data.size() == 0) {
									// 显示会员为空的提示界面
									contentLayout.setVisibility(View.GONE);
									emptyLayout.setVisibility(View.VISIBLE);
									failLayout.setVisibility(View.GONE);
								} else {
									// 会员信息列表不为空，则首先要对会员信息列表进行排序
									Collections.sort(result.data, memberComparator);
									// 显示会员信息列表
									adapter.setList(result.data);
									adapter.notifyDataSetChanged();
								}
							} else {
								// 网络异常等原因，导致获取会员信息失败，显示获取会员信息失败的提示界面
								contentLayout.setVisibility(View.GONE);
								emptyLayout.setVisibility(View.GONE);
								failLayout.setVisibility(View.VISIBLE);
							}
						}
					});
				}
			}).start();
		} else {
			// 网络异常
			contentLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.GONE);
			failLayout.setVisibility(View.VISIBLE);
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
			default:
				break;
		}
	}

}
