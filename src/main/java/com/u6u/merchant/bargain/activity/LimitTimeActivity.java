/*
 * Lets the merchant pick how long a reservation is held on arrival from nine fixed times and save
 * it to the server. The choice starts from BargainApplication.instance.myHotelInfo.limitTime and
 * lives in select; tapping a row replaces select and redraws the list so the adapter moves the
 * green text and check mark. The title bar's save button sends select through updateHotelLimitTime
 * on a worker thread, and a reply with status 1 writes it back to the shared hotel info and leaves
 * the screen.
 */
package com.u6u.merchant.bargain.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.u6u.merchant.bargain.BargainApplication;
import com.u6u.merchant.bargain.BaseActivity;
import com.u6u.merchant.bargain.R;
import com.u6u.merchant.bargain.http.HotelHttpTool;
import com.u6u.merchant.bargain.http.response.CommonResult;
import com.u6u.merchant.bargain.utils.CommonUtils;
import com.u6u.merchant.bargain.widget.CustomProgressDialog;
import com.u6u.merchant.bargain.widget.TopMenuBar;

/** 到店保留时间 */
public class LimitTimeActivity extends BaseActivity {
	private long lastClickTime = 0;
	
	/**
	 * While null no row is marked and the save button sends nothing.
	 */
	private String select = null;   // 被选中的项
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = LimitTimeActivity.class.getSimpleName();
		setContentView(R.layout.activity_limit_time);
		
		select = BargainApplication.instance.myHotelInfo.limitTime;
		
		initTitleBar();
		initContent();
	}
	
	@Override
	protected void initTitleBar() {
		TopMenuBar topMenuBar = (TopMenuBar) findViewById(R.id.top_title_bar);
		topMenuBar.setTitle("到店保留时间");
		
		Button leftButton = topMenuBar.getLeftButton();
		Drawable leftDrawable = getResources().getDrawable(R.drawable.selector_icon_top_back);
		leftDrawable.setBounds(0, 0, leftDrawable.getIntrinsicWidth(), leftDrawable.getIntrinsicHeight());
		leftButton.setCompoundDrawables(leftDrawable, null, null, null);
		leftButton.setOnClickListener(this);
		
		topMenuBar.getRightButton().setText("保存");
		topMenuBar.getRightButton().setOnClickListener(this);
	}
	
	private void initContent() {
		final LimitTimeAdapter adapter = new LimitTimeAdapter();
		
		final ListView listView = (ListView) findViewById(R.id.limit_time_list_view);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The row's string comes from the adapter's getItem, e.g. position 2 gives
				// "18:00".
				String limitTime = (String) listView.getItemAtPosition(position);
				
				select = limitTime;
				// Rebinds every visible row so getView moves the mark from the old choice to the
				// new one.
				adapter.notifyDataSetChanged();
			}
		});
		
		listView.setAdapter(adapter);
	}
	
	private void updateHotelLimitTime(final String limitTime) {
		// Without a network only a tip is shown and no request is made.
		if (CommonUtils.isNetworkAvailable(context)) {
			final CustomProgressDialog loadingDialog = CustomProgressDialog.show(context, "请稍候...", true, null);
			loadingDialog.show();
			
			// The HTTP call runs off the main thread, and its result is handed back through
			// runOnUiThread for all view work.
			new Thread(new Runnable() {
				@Override
				public void run() {
					final CommonResult result = 
							HotelHttpTool.getSingleton().setLimitTime(context, limitTime);
					
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The dialog is dismissed only while the activity is still usable.
							if (isValidContext(context)) {
								if (loadingDialog.isShowing()) {
									loadingDialog.dismiss();
								}
							}
							
							// On a null result or any other status the tip is shown and the screen
							// stays open with the selection kept.
							if (result != null && result.status == 1) {
								BargainApplication.instance.myHotelInfo.limitTime = limitTime;
								back();
							} else {
								showTipMsg("到店保留时间保存失败");
							}
						}
					});
				}
			}).start();
		} else {
			showTipMsg(getString(R.string.no_network_tip));
		}
	}
	
	@Override
	public void onClick(View v) {
		if (System.currentTimeMillis() - lastClickTime >= 500) {
			lastClickTime = System.currentTimeMillis();
			
			switch (v.getId()) {
			case R.id.title_btn_left:   // 返回
				back();
				break;
			case R.id.title_btn_right:   // 保存
				if (select != null) {
					updateHotelLimitTime(select);
				}
				break;
			default:
				break;
			}
		}
	}
	
	class LimitTimeAdapter extends BaseAdapter {
		/**
		 * Rows are matched to select by string equality, so a stored value outside these nine
		 * leaves no row marked.
		 */
		private String[] list = {
				"16:00", "17:00", "18:00", "19:00", 
				"20:00", "21:00", "22:00", "23:00", "24:00"};
		
		@Override
		public int getCount() {
			return list.length;
		}
		
		@Override
		public String getItem(int position) {
			return list[position];
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Rows are recycled; the holder caches the two child views so findViewById runs once
			// per inflated row.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_limit_time, null);
				
				viewHolder.limitView = (TextView) convertView.findViewById(R.id.limit_time);
				viewHolder.selectView = (ImageView) convertView.findViewById(R.id.select);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			viewHolder.limitView.setText(getItem(position));
			
			// Both non-matching branches reset colour and mark, since a recycled row may still
			// show a previous selection.
			if (select != null) {
				if (getItem(position).equals(select)) {
					viewHolder.limitView.setTextColor(context.getResources().getColor(R.color.green_color));
					viewHolder.selectView.setVisibility(View.VISIBLE);
				} else {
					viewHolder.limitView.setTextColor(context.getResources().getColor(R.color.black_font_color));
					viewHolder.selectView.setVisibility(View.GONE);
				}
			} else {
				viewHolder.limitView.setTextColor(context.getResources().getColor(R.color.black_font_color));
				viewHolder.selectView.setVisibility(View.GONE);
			}
			
			return convertView;
		}
	}
	
	static final class ViewHolder {
		TextView limitView = null;
		ImageView selectView = null;
	}
}
