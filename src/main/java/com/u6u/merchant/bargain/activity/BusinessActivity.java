/*
 * Hosts two tabs in one container, a demand list and a chat conversation list, and switches
 * between them with a radio group. The tab index is kept so that refresh calls reach only the
 * visible fragment. Badges on each tab, and on MainActivity's bottom menu, show "New" when there
 * are unread chat messages or pending demands. The live screen is published in a static field
 * while it exists, so other code can push new demands and messages into it.
 */
package com.u6u.merchant.bargain.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioGroup;

import com.easemob.chat.EMChatManager;
import com.jauker.widget.BadgeView;
import com.u6u.merchant.bargain.MainActivity;
import com.u6u.merchant.bargain.R;
import com.u6u.merchant.bargain.domain.DemandInfo;
import com.u6u.merchant.bargain.domain.UserInfo;
import com.u6u.merchant.bargain.fragment.ConversationFragment;
import com.u6u.merchant.bargain.fragment.DemandFragment;

import java.util.Map;

public class BusinessActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * Set in onCreate and cleared in onDestroy, so it is null whenever no live screen exists.
	 */
	public static BusinessActivity instance = null;

	private static final String TAG = BusinessActivity.class.getSimpleName();
	private DemandFragment demandFragment = null;
	private ConversationFragment conversationFragment = null;
	private BadgeView conversationBadgeView = null;
	private BadgeView demandBadgeView;

	/**
	 * 0 means the demand tab, any other value the conversation tab; the refresh methods choose a
	 * fragment by it.
	 */
	private int currentSelectMenu = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_business);
		instance = this;
		// Must run before initContent: setBusinessMenuBadge, called from there, uses the badge
		// views created here.
		this.initTitleBar();
		this.initContent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	protected void initTitleBar() {
		this.findViewById(R.id.title_btn_right).setOnClickListener(this);

		((RadioGroup) this.findViewById(R.id.business_meun))
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						FragmentTransaction trx = BusinessActivity.this
								.getSupportFragmentManager().beginTransaction();
						// The checked button's tag must be a numeric string, or valueOf throws.
						// Tag "0" shows the demand tab; any other number shows conversations.
						int index = Integer.valueOf(BusinessActivity.this
								.findViewById(checkedId).getTag().toString());
						BusinessActivity.this.currentSelectMenu = index;
						if (index == 0) {
							trx.hide(BusinessActivity.this.conversationFragment);
							// commitAllowingStateLoss does not throw after the state is saved, but
							// the hide/show may then be lost if the screen is restored.
							trx.show(BusinessActivity.this.demandFragment).commitAllowingStateLoss();
						} else {
							trx.hide(BusinessActivity.this.demandFragment);
							trx.show(BusinessActivity.this.conversationFragment).commitAllowingStateLoss();
						}

						// The newly shown tab reloads right after the switch.
						BusinessActivity.this.refreshPage();
					}
				});
		this.demandBadgeView = new BadgeView(this);
		this.demandBadgeView.setTargetView(this.findViewById(R.id.demand_new_msg_btn));
		this.demandBadgeView.setBadgeCount(0);
		this.demandBadgeView.setBadgeGravity(Gravity.TOP | Gravity.LEFT);
		this.conversationBadgeView = new BadgeView(this);
		this.conversationBadgeView.setTargetView(this.findViewById(R.id.conversation_new_msg_btn));
		this.conversationBadgeView.setBadgeCount(0);
		this.conversationBadgeView.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);
	}

	private void initContent() {
		// A re-created screen takes back the fragments that the manager restored, by their tags.
		this.demandFragment = (DemandFragment) this.getSupportFragmentManager().findFragmentByTag("demand");
		this.conversationFragment = (ConversationFragment) this.getSupportFragmentManager().findFragmentByTag("conversation");
		// Both fragments are added in one transaction, so finding the demand fragment is taken to
		// mean the conversation fragment was restored too.
		if (this.demandFragment == null) {
			this.demandFragment = new DemandFragment();
			this.conversationFragment = new ConversationFragment();
			// The conversation tab starts hidden and the demand tab shown, matching
			// currentSelectMenu's initial 0.
			this.getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment_container, this.demandFragment, "demand")
					.add(R.id.fragment_container, this.conversationFragment, "conversation")
					.hide(this.conversationFragment).show(this.demandFragment).commit();
		}

		this.setBusinessMenuBadge();
	}

	/**
	 * Each tab's badge reads "New" when it has something pending and is reset to count 0
	 * otherwise. MainActivity's bottom badge reads "New" if either tab had something, and is
	 * skipped while MainActivity.instance is null.
	 */
	public void setBusinessMenuBadge() {
		boolean isBottomBusinessBadge = false;
		if (EMChatManager.getInstance().getUnreadMsgsCount() > 0) {
			this.conversationBadgeView.setText("New");
			isBottomBusinessBadge = true;
		} else {
			this.conversationBadgeView.setBadgeCount(0);
		}

		// getDemandList must return a non-null list here.
		if (this.demandFragment.getDemandList().size() > 0) {
			this.demandBadgeView.setText("New");
			isBottomBusinessBadge = true;
		} else {
			this.demandBadgeView.setBadgeCount(0);
		}

		if (isBottomBusinessBadge && MainActivity.instance != null) {
			MainActivity.instance.businessBadgeView.setText("New");
		} else if (MainActivity.instance != null) {
			MainActivity.instance.businessBadgeView.setBadgeCount(0);
		}
	}

	public void refreshPage() {
		if (this.currentSelectMenu == 0) {
			this.demandFragment.refresh();
		} else {
			this.conversationFragment.refresh();
		}
	}

	public void refreshUserPriceTip() {
		// Price info is refreshed only while the demand tab is showing.
		if (this.currentSelectMenu == 0) {
			this.demandFragment.refreshUserPriceInfo();
		}
	}

	public void addNewDemand(DemandInfo demandInfo) {
		// The demand is passed on whichever tab is showing.
		this.demandFragment.addNewDemand(demandInfo);
	}

	public void addNewConversationMessage() {
		// The conversation list is refreshed only while its tab is showing.
		if (this.currentSelectMenu == 1) {
			this.conversationFragment.refresh();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn_right:
			this.startActivity(new Intent(this, QuoteHistoryActivity.class));
			break;

		default:
			break;
		}
	}

	public Map<String, UserInfo> getCachedUserMap() {
		// Delegates to the conversation fragment's map; that fragment must exist, which
		// initContent guarantees after onCreate.
		return this.conversationFragment.getUserMap();
	}
}
