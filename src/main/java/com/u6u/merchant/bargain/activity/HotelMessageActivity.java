/*
 * Lists the hotel's messages under the title "历史活动". A `GetHotelMessagesTask` runs once on
 * creation and fetches them off the UI thread behind a progress dialog. Its result decides which
 * one of three layouts is shown: failure, empty or the message list. Tapping a message opens
 * `HotelMessageDetailActivity` with that `MessageInfo` in the intent extras.
 */
package com.u6u.merchant.bargain.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.u6u.merchant.bargain.BaseActivity;
import com.u6u.merchant.bargain.R;
import com.u6u.merchant.bargain.adapter.HotelMessageAdapter;
import com.u6u.merchant.bargain.domain.MessageInfo;
import com.u6u.merchant.bargain.http.HotelHttpTool;
import com.u6u.merchant.bargain.http.response.GetMsgResult;
import com.u6u.merchant.bargain.utils.CommonUtils;
import com.u6u.merchant.bargain.widget.CustomProgressDialog;
import com.u6u.merchant.bargain.widget.TopMenuBar;

import java.util.List;

/**
 * 酒店消息
 */
public class HotelMessageActivity extends BaseActivity {
	
	/**
	 * Time of the last accepted click; `onClick` ignores clicks that come within 500 ms of it.
	 */
	private long lastClickTime = 0;
	
	private HotelMessageAdapter hotelMessageAdapter = null;		// 酒店消息列表
	
	/**
	 * After a load, `onPostExecute` shows exactly one of `contentLayout`, `emptyLayout` and
	 * `failLayout`, and hides the other two.
	 */
	private LinearLayout contentLayout = null;		// 酒店消息列表
	private RelativeLayout emptyLayout = null;
	private RelativeLayout failLayout = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		TAG = HotelMessageActivity.class.getSimpleName();
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_hotel_message);
		initTitleBar();
		
		initHotelMessageList();
	}

	@Override
	protected void initTitleBar() {
		TopMenuBar topMenuBar = (TopMenuBar)findViewById(R.id.top_title_bar);
		topMenuBar.setTitle("历史活动");
		Button titleLeftButton = topMenuBar.getLeftButton();
		Drawable icon = getResources().getDrawable(R.drawable.selector_icon_top_back);
		icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
		titleLeftButton.setCompoundDrawables(icon, null, null, null);
		titleLeftButton.setOnClickListener(this);
		topMenuBar.hideRightButton();
	}

	// 初始化酒店消息列表
	private void initHotelMessageList() {
		contentLayout = (LinearLayout)findViewById(R.id.content_layout);
		emptyLayout = (RelativeLayout)findViewById(R.id.empty_layout);
		failLayout = (RelativeLayout)findViewById(R.id.fail_layout);
		final ListView listView = (ListView)findViewById(R.id.hotel_message_list_view);
		// `Build.VERSION.SDK` is a string, so it is parsed before the comparison; over-scroll is
		// turned off from GINGERBREAD on.
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.GINGERBREAD) {
			listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(context, HotelMessageDetailActivity.class);
				Bundle bundle = new Bundle();
				// `getItemAtPosition` returns the adapter's item, so the cast relies on the
				// adapter holding `MessageInfo` objects; the item is passed as a `Serializable`
				// under "hotelMessageInfo".
				bundle.putSerializable("hotelMessageInfo", (MessageInfo)listView.getItemAtPosition(position));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		// The adapter starts with a null list until the task fills it in.
		hotelMessageAdapter = new HotelMessageAdapter(
				this, 
				null);
		listView.setAdapter(hotelMessageAdapter);

		// The thread pool executor lets this task run alongside other tasks instead of queuing
		// behind them on the default serial executor.
		new GetHotelMessagesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	// ========================================
	// 用户交互
	// ========================================
	@Override
	public void onClick(View v) {
		if ((System.currentTimeMillis() - lastClickTime) >= 500) {
			lastClickTime = System.currentTimeMillis();
		} else {
			return;
		}
		
		switch (v.getId()) {
		case R.id.title_btn_left:	// 返回按钮
			back();
			break;
		default:
			break;
		}
	}
	
	class GetHotelMessagesTask extends AsyncTask<Void, Void, GetMsgResult> {
		/**
		 * Set in `doInBackground` and read in `onPostExecute`, so the UI can tell a lost network
		 * apart from a failed request.
		 */
		private boolean isNetworkAvailable = false;
		private CustomProgressDialog dialog = null;
		
		@Override
		protected void onCancelled() {
			// `onPostExecute` also calls this method to dismiss the dialog; it sets the dialog to
			// null after dismissing it.
			if (dialog != null && isValidContext(context) && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
		}

		@Override
		protected void onPreExecute() {
			if (isValidContext(context)) {
				dialog = CustomProgressDialog.show(context, "请稍后...", true, null);
				dialog.setCancelable(true);
			}
		}

		@Override
		protected GetMsgResult doInBackground(Void... params) {
			GetMsgResult result = null;
			// The check runs on the background thread; with no network, no request is made and the
			// result stays null.
			isNetworkAvailable = CommonUtils.isNetworkAvailable(context);
			if (isNetworkAvailable) {
				result = HotelHttpTool.getSingleton().getMsg(context);
			}
			return result;
		}

		@Override
		protected void onPostExecute(GetMsgResult result) {
			onCancelled();
			// Failure layout: no network, a null result, or a status other than 1. Empty layout:
			// status 1 with null or empty data. List: status 1 with at least one message.
			if (!isNetworkAvailable) {
				failLayout.setVisibility(View.VISIBLE);
				emptyLayout.setVisibility(View.GONE);
				contentLayout.setVisibility(View.GONE);
			} else {
				if (result == null) {
					failLayout.setVisibility(View.VISIBLE);
					emptyLayout.setVisibility(View.GONE);
					contentLayout.setVisibility(View.GONE);
				} else {
					if (result.status != 1) {
						failLayout.setVisibility(View.VISIBLE);
						emptyLayout.setVisibility(View.GONE);
						contentLayout.setVisibility(View.GONE);
					} else {
						if (result.data == null || result.data.size() == 0) {
							failLayout.setVisibility(View.GONE);
							emptyLayout.setVisibility(View.VISIBLE);
							contentLayout.setVisibility(View.GONE);
						} else {
							failLayout.setVisibility(View.GONE);
							emptyLayout.setVisibility(View.GONE);
							contentLayout.setVisibility(View.VISIBLE);
							
							List<MessageInfo> list = result.data;
							hotelMessageAdapter.setList(list);
							hotelMessageAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		}
	}
	
}
