/*
 * Hosts two bill list fragments in one container, one for all bills and one for the user's own,
 * and a radio group switches between them. Both fragments are added once and afterwards only shown
 * or hidden, so each keeps its own state. currentSelectMenu records which tab is visible, and
 * refreshPage reloads only that one. sureBill sends a bill confirmation with a status on a worker
 * thread and refreshes the current tab when the server returns status 1. A static instance field
 * holds the live screen between onCreate and onDestroy.
 */
package com.u6u.merchant.bargain.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.u6u.merchant.bargain.R;
import com.u6u.merchant.bargain.fragment.AllBillFragment;
import com.u6u.merchant.bargain.fragment.MyBillFragment;
import com.u6u.merchant.bargain.http.HotelHttpTool;
import com.u6u.merchant.bargain.http.response.CommonResult;
import com.u6u.merchant.bargain.utils.CommonUtils;
import com.u6u.merchant.bargain.widget.CustomProgressDialog;

public class BillActivity extends FragmentActivity {

	public static BillActivity instance = null;

	/**
	 * Both fields are set in initContent, either from restored fragments or new ones. refreshPage
	 * and the tab listener use them without null checks. currentSelectMenu is 0 for all bills and
	 * 1 for the user's own.
	 */
	private AllBillFragment allBillFragment;
	private MyBillFragment myBillFragment;

	// 当前选中的菜单
	private int currentSelectMenu = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bill);
		instance = this;
		initTitleBar();
		initContent();
	}

	@Override
	protected void onDestroy() {
		instance = null;
		super.onDestroy();
	}

	private void initTitleBar() {
		RadioGroup group = (RadioGroup) findViewById(R.id.bill_meun);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
				// Each radio button's tag holds its tab index as text. Only 0 shows all bills, and
				// any other number shows the user's bills. A tag that is not numeric makes
				// Integer.valueOf throw.
				int index = Integer.valueOf(findViewById(checkedId).getTag().toString());
				if (index == 0) {
					trx.hide(myBillFragment);
					// commitAllowingStateLoss lets the switch commit even after state has been
					// saved.
					trx.show(allBillFragment).commitAllowingStateLoss();
					currentSelectMenu = 0;
				} else {
					trx.hide(allBillFragment);
					trx.show(myBillFragment).commitAllowingStateLoss();
					currentSelectMenu = 1;
				}
				refreshPage();
			}
		});
	}

	private void initContent() {
		// A re-created screen takes back the fragments that the manager restored, by their tags.
		allBillFragment = (AllBillFragment) getSupportFragmentManager().findFragmentByTag("all");
		myBillFragment = (MyBillFragment) getSupportFragmentManager().findFragmentByTag("mine");
		// Only the all-bills fragment is checked, so both fragments are created together or
		// restored together.
		if (allBillFragment == null) {
			allBillFragment = new AllBillFragment();
			myBillFragment = new MyBillFragment();

			// Both fragments are added under the tags the restore path looks up. The user's list
			// starts hidden, which matches the initial currentSelectMenu of 0.
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, allBillFragment, "all")
					.add(R.id.fragment_container, myBillFragment, "mine").hide(myBillFragment).show(allBillFragment).commit();
		}

	}

	public void refreshPage() {
		if (currentSelectMenu == 0)
			allBillFragment.refresh();
		else
			myBillFragment.refresh();
	}

	/**
	 * 确认账单
	 */
	public void sureBill(final String billId, final String status) {
		// The dialog is shown before the network check, so the no-network branch has to dismiss it
		// at once.
		final CustomProgressDialog dialog = CustomProgressDialog.show(this, "请稍候...", true, null);
		dialog.show();
		if (CommonUtils.isNetworkAvailable(this)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					final CommonResult result = HotelHttpTool.getSingleton().sureBill(getApplicationContext(), billId,
							status);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!isFinishing() && dialog.isShowing())
								dialog.dismiss();

							// A null result is a request failure, and any status but 1 shows the
							// server's msg. Status 1 is success and reloads the current tab.
							if (result == null)
								CommonUtils.showTipMsg(BillActivity.this, "操作失败，请检查网络或稍后重试");
							else {
								if (result.status != 1)
									CommonUtils.showTipMsg(BillActivity.this, result.msg);
								else {
									refreshPage();
								}
							}
						}
					});
				}
			}).start();
		} else {
			dialog.dismiss();
			CommonUtils.showTipMsg(this, getString(R.string.no_network_tip));
		}
	}
}
