/*
 * Hosts two ShelfHourseFragment lists in one container, switched by a radio group in the title
 * bar, with one visible at a time. currentSelectMenu records which is showing, and refreshPage
 * refreshes only that one on each resume and tab change. The static instance lets other code call
 * shelfHourse, which hands the request to a fragment chosen by status.
 */
package com.u6u.merchant.bargain.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;

import com.u6u.merchant.bargain.R;
import com.u6u.merchant.bargain.fragment.ShelfHourseFragment;

public class HourseActivity extends FragmentActivity implements
		View.OnClickListener {

	private static final String TAG = HourseActivity.class.getSimpleName();
	/**
	 * Set in onCreate and cleared in onDestroy, so it is null whenever no HourseActivity is alive.
	 */
	public static HourseActivity instance = null;

	private ShelfHourseFragment onShelfHourseFragment = null;
	private ShelfHourseFragment offShelfHourseFragment = null;

	/**
	 * 1 means the on-shelf list and 0 the off-shelf list, matching the arguments given to
	 * newInstance.
	 */
	private int currentSelectMenu = 1;// 默认显示已上架房型页面

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hourse);
		instance = this;
		initTitleBar();
		initContent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshPage();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	/**
	 * 初始化标题栏
	 */
	protected void initTitleBar() {
		findViewById(R.id.title_btn_right).setOnClickListener(this);
		RadioGroup nav_radioGroup = (RadioGroup) findViewById(R.id.bill_meun);
		nav_radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						// fragment的管理类
						FragmentManager fragmentManager = getSupportFragmentManager();
						// 开启事务
						FragmentTransaction trx = fragmentManager
								.beginTransaction();
						// Each radio button's tag must be a numeric string; tag 0 picks the
						// on-shelf list and any other number the off-shelf list.
						int index = Integer.valueOf(findViewById(checkedId)
								.getTag().toString());
						if (index == 0) {
							trx.hide(offShelfHourseFragment);
							// Allows the commit after state has been saved instead of throwing.
							trx.show(onShelfHourseFragment).commitAllowingStateLoss();
							currentSelectMenu = 1;
						} else {
							trx.hide(onShelfHourseFragment);
							trx.show(offShelfHourseFragment).commitAllowingStateLoss();
							currentSelectMenu = 0;
						}
						refreshPage();
					}
				});
	}

	/**
	 * 初始化主要内容
	 */
	private void initContent() {
		// Both fragments are created, or taken back by their tags when the manager restored them
		// on re-creation, before the first onResume, so refreshPage never sees nulls.
		onShelfHourseFragment = (ShelfHourseFragment) getSupportFragmentManager().findFragmentByTag("onShelf");
		offShelfHourseFragment = (ShelfHourseFragment) getSupportFragmentManager().findFragmentByTag("offShelf");
		// Both fragments are added in one transaction, so checking one tag tells whether both
		// exist.
		if (onShelfHourseFragment == null) {
			onShelfHourseFragment = ShelfHourseFragment.newInstance(1);
			offShelfHourseFragment = ShelfHourseFragment.newInstance(0);
			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.fragment_container, onShelfHourseFragment, "onShelf")
					.add(R.id.fragment_container, offShelfHourseFragment, "offShelf")
					.hide(offShelfHourseFragment).show(onShelfHourseFragment)
					.commit();
		}
	}

	public void refreshPage() {
		// Refreshes only the visible list; the hidden one is refreshed when its tab is chosen or
		// on a later resume while it is showing.
		if (currentSelectMenu == 1) {
			onShelfHourseFragment.refresh();
		} else {
			offShelfHourseFragment.refresh();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_btn_right: { //添加房型
			startActivity(new Intent(instance, EditHourseActivity.class)); 
		}
		break;
		default:
			break;
		}
	}

	//上下架
	public void shelfHourse(String id, String status) {
		// status must be non-null; 0 goes to the on-shelf fragment and every other value to the
		// off-shelf one.
		if (status.equals("0")) {
			this.onShelfHourseFragment.shelfHourse(id, status);
		} else {
			this.offShelfHourseFragment.shelfHourse(id, status);
		}
	}
}
