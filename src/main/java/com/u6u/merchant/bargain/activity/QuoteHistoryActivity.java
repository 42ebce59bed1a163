/*
 * Lists the merchant's past quotes. initContent attaches an adapter that starts with no list. If
 * the network is up, it loads the history on a background thread, then on the UI thread shows
 * exactly one of the content, empty or fail layouts, and hands rows to the adapter only when there
 * are some. The load runs once, from onCreate, and the title bar's back button goes through a 500
 * ms click debounce.
 */
package com.u6u.merchant.bargain.activity;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.u6u.merchant.bargain.BaseActivity;
import com.u6u.merchant.bargain.R;
import com.u6u.merchant.bargain.adapter.QuoteHistoryAdapter;
import com.u6u.merchant.bargain.http.BusinessHttpTool;
import com.u6u.merchant.bargain.http.response.GetQuoteHistoryResult;
import com.u6u.merchant.bargain.utils.CommonUtils;
import com.u6u.merchant.bargain.widget.CustomProgressDialog;
import com.u6u.merchant.bargain.widget.TopMenuBar;

public class QuoteHistoryActivity extends BaseActivity {
	
	private long lastClickTime = 0;
	
	private RelativeLayout emptyLayout;
	private LinearLayout contentLayout = null;
	private RelativeLayout failLayout = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = QuoteHistoryActivity.class.getSimpleName();
		setContentView(R.layout.activity_quote_history);

		initTitleBar();
		initContent();
	}

	@Override
	protected void initTitleBar() {
		TopMenuBar titleBar = (TopMenuBar) findViewById(R.id.top_title_bar);
		titleBar.setTitle("历史报价");

		Button titleLeftButton = titleBar.getLeftButton();
		Drawable leftIcon = getResources().getDrawable(R.drawable.selector_icon_top_back);
		leftIcon.setBounds(0, 0, leftIcon.getIntrinsicWidth(), leftIcon.getIntrinsicHeight());
		titleLeftButton.setCompoundDrawables(leftIcon, null, null, null);
		titleLeftButton.setOnClickListener(this);

		titleBar.hideRightButton();
	}
	
	private void initContent() {
		contentLayout = (LinearLayout) findViewById(R.id.content_layout);
		emptyLayout = (RelativeLayout) findViewById(R.id.empty_layout);
		failLayout = (RelativeLayout) findViewById(R.id.fail_layout);
		
		ListView quoteListView = (ListView) findViewById(R.id.demand_list_id);
		
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.GINGERBREAD) {
			quoteListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		
		// Created empty so the list has an adapter before data arrives; setList plus
		// notifyDataSetChanged fill it later.
		final QuoteHistoryAdapter adapter = new QuoteHistoryAdapter(this, null);
		quoteListView.setAdapter(adapter);
		
		if(CommonUtils.isNetworkAvailable(context)) {
			final CustomProgressDialog dialog = CustomProgressDialog.show(context, "请稍候...", true, null);
			dialog.show();
			new Thread(new Runnable() {
				public void run() {
					final GetQuoteHistoryResult result = BusinessHttpTool.getSingleton().getQuoteHistory(context);
					runOnUiThread(new Runnable() {
						public void run() {
							if(isValidContext(context) && dialog.isShowing()) {
								dialog.dismiss();
							}
							// A successful reply with zero rows shows the empty layout; a failed
							// or missing reply shows the fail layout, the same as having no
							// network.
							if(result != null && result.status == 1) {
								if (result.data.size() == 0) {
									failLayout.setVisibility(View.GONE);
									emptyLayout.setVisibility(View.VISIBLE);
									contentLayout.setVisibility(View.GONE);
								} else {
									failLayout.setVisibility(View.GONE);
									emptyLayout.setVisibility(View.GONE);
									contentLayout.setVisibility(View.VISIBLE);
									adapter.setList(result.data);
									adapter.notifyDataSetChanged();
								}
							} else {
								failLayout.setVisibility(View.VISIBLE);
								emptyLayout.setVisibility(View.GONE);
								contentLayout.setVisibility(View.GONE);
							}
						}
					});
				}
			}).start();
		} else {
			failLayout.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
			contentLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Taps within 500 ms of the last accepted one are dropped, so a quick double tap on back
		// runs back() once.
		if ((System.currentTimeMillis() - lastClickTime) >= 500) {
			lastClickTime = System.currentTimeMillis();
			switch (v.getId()) {
			case R.id.title_btn_left:
				back();
				break;
			}
		}
	}

}
