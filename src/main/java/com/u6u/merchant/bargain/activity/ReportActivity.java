/*
 * Report screen with three ReportFragment tabs, tagged 1, 2 and 3, of which a radio group shows
 * one at a time. It also holds the employee filter, starting as all employees with id 0, which
 * getSelect and the static instance expose while the activity lives. The right title button loads
 * the employee list once, puts the logged-in user first and opens FilterReportActivity for a
 * result; a confirmed result replaces the filter.
 */
package com.u6u.merchant.bargain.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;

import com.u6u.merchant.bargain.R;
import com.u6u.merchant.bargain.domain.EmpleeInfo;
import com.u6u.merchant.bargain.domain.EmpleeInfo.EmpleeExtraInfo;
import com.u6u.merchant.bargain.domain.SessionInfo;
import com.u6u.merchant.bargain.fragment.ReportFragment;
import com.u6u.merchant.bargain.http.BaseHttpTool;
import com.u6u.merchant.bargain.http.HotelHttpTool;
import com.u6u.merchant.bargain.http.response.GetEmpleeResult;
import com.u6u.merchant.bargain.utils.CommonUtils;
import com.u6u.merchant.bargain.widget.CustomProgressDialog;

import java.io.Serializable;
import java.util.List;

public class ReportActivity extends FragmentActivity implements View.OnClickListener{
	public static final int TO_SELECT_EMPLOEE = 1;
	/**
	 * Points at the live activity from onCreate until onDestroy clears it, so it is null before
	 * and after.
	 */
	public static ReportActivity instance = null;
	
	private ReportFragment allReportFragment;
	private ReportFragment onlineReportFragment;
	private ReportFragment hotelReportFragment;
	
	private List<EmpleeExtraInfo> emploeeList = null;
	/**
	 * EmpleeExtraInfo is a non-static inner class, so creating it needs an EmpleeInfo instance;
	 * onCreate then fills in the default name and id.
	 */
	private EmpleeExtraInfo select = (new EmpleeInfo()).new EmpleeExtraInfo();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);
		select.name = "全部员工";
		select.id = "0";
		instance = this;
		initTitleBar();		
		initContent();
	}
 
	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	public EmpleeExtraInfo getSelect() {
		return select;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == TO_SELECT_EMPLOEE && resultCode == RESULT_OK ) {
			// Only a RESULT_OK reply to the employee request replaces the filter, read from the
			// empleeExtraInfo extra; any other reply keeps the current one.
			select = (EmpleeExtraInfo) data.getSerializableExtra("empleeExtraInfo");
		}
	}
	private void initTitleBar() {
		
		findViewById(R.id.title_btn_left).setOnClickListener(this);
		findViewById(R.id.title_btn_right).setOnClickListener(this);
		
		RadioGroup billMenu =  (RadioGroup) findViewById(R.id.bill_meun);
		billMenu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
				// Each radio button's tag must be an integer string: 0 shows allReportFragment, 1
				// shows onlineReportFragment and any other value shows hotelReportFragment, with
				// the other two hidden.
				int index = Integer.parseInt(findViewById(checkedId).getTag().toString());
				if (index == 0){ 
					trx.hide(onlineReportFragment);
					trx.hide(hotelReportFragment);
					trx.show(allReportFragment).commit();
				}else if(index == 1){ 
					trx.hide(allReportFragment);
					trx.hide(hotelReportFragment);
					trx.show(onlineReportFragment).commit();
				} else {
					trx.hide(allReportFragment);
					trx.hide(onlineReportFragment);
					trx.show(hotelReportFragment).commit();
				}
			}
		});
	}
	
	private void initContent() {
		// A re-created screen takes back the fragments that the manager restored, by their tags.
		allReportFragment = (ReportFragment) getSupportFragmentManager().findFragmentByTag("1");
		onlineReportFragment = (ReportFragment) getSupportFragmentManager().findFragmentByTag("2");
		hotelReportFragment = (ReportFragment) getSupportFragmentManager().findFragmentByTag("3");
		// Only the first fragment is checked; when it is missing, all three are created, added
		// under their tags and left with only allReportFragment visible.
		if (allReportFragment == null) {
			allReportFragment = ReportFragment.newInstance("1");
			onlineReportFragment = ReportFragment.newInstance("2");
			hotelReportFragment = ReportFragment.newInstance("3");
 
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, allReportFragment, "1")
			.add(R.id.fragment_container, onlineReportFragment, "2")
			.add(R.id.fragment_container, hotelReportFragment, "3")
			.hide(onlineReportFragment).hide(hotelReportFragment)
			.show(allReportFragment).commit();
		}
		}
 
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.title_btn_left) {
			ReportActivity.this.finish();
		} else if (view.getId() == R.id.title_btn_right) {
			// The list is fetched only while it is null; after one success it is cached and later
			// clicks open the filter screen straight away.
			if (emploeeList == null) {
				if (CommonUtils.isNetworkAvailable(ReportActivity.this)) {
					final CustomProgressDialog loadingDialog = CustomProgressDialog.show(ReportActivity.this, "请稍候...", true, null);
					loadingDialog.show();
					new Thread(new Runnable() {
						@Override
						public void run() {
							final GetEmpleeResult result = HotelHttpTool.getSingleton().getEmploee(getApplicationContext());
							ReportActivity.this.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									// Dismisses only while the activity is not finishing and the
									// dialog is still up.
									if (! isFinishing()  && loadingDialog.isShowing()) {
										loadingDialog.dismiss();
									}
									if (result != null && result.status == 1 ) {
										emploeeList = result.data.list;
										SessionInfo session = BaseHttpTool.getSingleton().getLoginInfo(getApplicationContext());
										EmpleeExtraInfo mineInfo = (new EmpleeInfo()).new EmpleeExtraInfo();
										mineInfo.name = session.info.name;
										mineInfo.login = session.info.login;
										mineInfo.tel = session.info.tel;
										mineInfo.id = session.info.id;
										// The logged-in user, copied field by field from the
										// session, goes to index 0; since the list is cached after
										// this, the insert happens once per activity.
										emploeeList.add(0, mineInfo);
										Intent intent = new Intent(ReportActivity.this, FilterReportActivity.class);
										Bundle bundle = new Bundle();
										// The list and the current filter travel in one bundle
										// under the keys emploeeList and select.
										bundle.putSerializable("emploeeList", (Serializable) emploeeList);
										bundle.putSerializable("select", select);
										intent.putExtras(bundle);
										startActivityForResult(intent, TO_SELECT_EMPLOEE);
									} else {
										CommonUtils.showTipMsg(ReportActivity.this, "加载员工信息失败，请检查网络或稍后重试");
									}
								}
							});
						}
					}).start();
				} else {
					CommonUtils.showTipMsg(ReportActivity.this, getString(R.string.no_network_tip));
				}
			} else {
				Intent intent = new Intent(ReportActivity.this, FilterReportActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("emploeeList", (Serializable) emploeeList);
				bundle.putSerializable("select", select);
				intent.putExtras(bundle);
				startActivityForResult(intent, TO_SELECT_EMPLOEE);
			}
		}
	}
}
