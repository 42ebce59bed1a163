/*
 * Lets the merchant view and edit one room's daily prices for a chosen month. The room id comes
 * from the Intent or the saved state. The month starts as the current one and can be changed with
 * a wheel popup. Each change is sent on a background thread and its outcome handled on the UI
 * thread; a change is either a month-wide weekday/weekend batch for network or member price, or
 * both prices for a single day. After a successful save the month's list reloads, and when the
 * change covers today the open EditHourseActivity also gets the new price, worked out from today's
 * date and weekend flag fixed at start.
 */
package com.u6u.merchant.bargain.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.u6u.merchant.bargain.BaseActivity;
import com.u6u.merchant.bargain.R;
import com.u6u.merchant.bargain.adapter.ReferencePriceAdapter;
import com.u6u.merchant.bargain.domain.ReferencePriceInfo;
import com.u6u.merchant.bargain.http.HotelHttpTool;
import com.u6u.merchant.bargain.http.response.CommonResult;
import com.u6u.merchant.bargain.http.response.GetReferencePriceResult;
import com.u6u.merchant.bargain.utils.CommonUtils;
import com.u6u.merchant.bargain.utils.DisplayUtils;
import com.u6u.merchant.bargain.widget.BottomPopupWindow;
import com.u6u.merchant.bargain.widget.CustomProgressDialog;
import com.u6u.merchant.bargain.widget.DateWheel;
import com.u6u.merchant.bargain.widget.NumberEditText;
import com.u6u.merchant.bargain.widget.TopMenuBar;

import java.util.Calendar;

// 设置参考价
public class SetReferencePriceActivity extends BaseActivity{

	// 上次点击时间
	private long lastClickTime = 0;
	/**
	 * Used only to inflate the month picker layout.
	 */
	private LayoutInflater inflater = null;
	private TopMenuBar topMenuBar = null;
	private BottomPopupWindow dialog = null;
	/**
	 * Shared by the batch dialog and the single-day dialog; whichever was opened last is the one
	 * dismissed after a successful save.
	 */
	private AlertDialog ad = null;
	
	private TextView monthView  = null;
	/**
	 * Serves as the query month, the batch-set month and the wheel's starting value, and is
	 * replaced when the picker's OK button is pressed.
	 */
	private String currentMonth = null;
	private String today = null;
	/**
	 * Fixed at creation from the device clock. It decides whether a batch save pushes the weekend
	 * or the weekday price to the edit screen as today's price.
	 */
	private boolean isTodayWeekend = false;
	// 选择月份wheel
	private DateWheel monthWheel = null;

	private String houseId = null;
	
	private ListView priceListView = null;
	private ReferencePriceAdapter priceAdapter = null;
	private RelativeLayout failLayout = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = SetReferencePriceActivity.class.getSimpleName();
		
		inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setContentView(R.layout.activity_set_reference_price);

		if (getIntent() != null && getIntent().hasExtra("houseId")) {
			houseId = getIntent().getStringExtra("houseId");
		}
		// Read after the Intent extra, so a saved value wins on recreation.
		if(savedInstanceState != null && savedInstanceState.containsKey("houseId")) {
			houseId = savedInstanceState.getString("houseId");
		}
		
		initTitleBar();
		initContent();
	}

	// 初始化标题栏
	@Override
	protected void initTitleBar()
	{
		topMenuBar = (TopMenuBar)findViewById(R.id.top_title_bar);
		topMenuBar.setTitle("设置价格");
		
		Button leftBtn = topMenuBar.getLeftButton();
		// 向左的箭头指示
		Drawable leftDrawable = getResources().getDrawable(R.drawable.selector_icon_top_back);
		leftDrawable.setBounds(0, 0, leftDrawable.getIntrinsicWidth(), leftDrawable.getIntrinsicHeight());
		leftBtn.setCompoundDrawables(leftDrawable, null, null, null);
		leftBtn.setOnClickListener(this);
		
		topMenuBar.hideRightButton();
	}
	
	private void initContent()
	{
		findViewById(R.id.choose_month_layout).setOnClickListener(this);
		findViewById(R.id.batch_set_btn).setOnClickListener(this);
		findViewById(R.id.batch_set_vip_btn).setOnClickListener(this);
		
		Calendar calendar = Calendar.getInstance(); 
		// Calendar.MONTH is zero-based, hence the +1, and the month is zero-padded like the month
		// picker's and the server's ("2015-01"). The same string is sent as the month when querying
		// and batch-setting prices.
		currentMonth = calendar.get(Calendar.YEAR)+"-"+CommonUtils.formatNum(calendar.get(Calendar.MONTH)+1);
		// Month and day go through CommonUtils.formatNum. setDayPrice compares this string with
		// dates built in the item click handler, so both formats must agree for the edit screen to
		// be updated.
		today = calendar.get(Calendar.YEAR)+"-"+CommonUtils.formatNum(calendar.get(Calendar.MONTH)+1)+"-"+CommonUtils.formatNum(calendar.get(Calendar.DAY_OF_MONTH));
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so after subtracting 1 Sunday is 0 and
		// Saturday is 6. A Saturday gives 7-1=6 and sets the weekend flag.
		int weekDay = calendar.get(Calendar.DAY_OF_WEEK)-1;
		weekDay = weekDay < 0 ? 0 : weekDay;
		if(weekDay == 0 || weekDay == 6) {
			isTodayWeekend = true;
		}
		monthView = (TextView)findViewById(R.id.month);
		monthView.setText(currentMonth);
		
		failLayout = (RelativeLayout)findViewById(R.id.fail_layout);
		// 初始化价格列表
		priceListView = (ListView)findViewById(R.id.price_list_id);	
		// overScrollMode从API Level 9(Android 2.3即Gingerbread)开始支持
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.GINGERBREAD) {
			priceListView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		}
		// 为ListView添加单击事件处理器
		priceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				ReferencePriceInfo priceInfo  = (ReferencePriceInfo)priceListView.getItemAtPosition(position);
				// The row's year, month and day are joined with dashes into the date that
				// setDayPrice sends to the server and compares with today.
				showSetReferencePriceDialog(priceInfo.year+"-"+priceInfo.month+"-"+priceInfo.day);
			}
		});		
		// Starts without data; setList fills it each time loadPriceList succeeds.
		priceAdapter = new ReferencePriceAdapter(SetReferencePriceActivity.this, null);
		priceListView.setAdapter(priceAdapter);
		loadPriceList();
	}
	
	private void loadPriceList()
	{
		// Without a network only a tip is shown, and the current list and fail layout stay as they
		// are.
		if(CommonUtils.isNetworkAvailable(context)) {
			
			// 显示进度提示框
			final CustomProgressDialog dialog = CustomProgressDialog.show(SetReferencePriceActivity.this, "请稍候...", true, null);
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					// 获取当前月份的价格列表
					final GetReferencePriceResult result = HotelHttpTool.getSingleton().getPriceList(context, houseId, currentMonth);	
					// The HTTP call runs on a worker thread; its result is posted back here
					// because views and the adapter must be touched on the UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// 关闭进度提示框
							if(isValidContext(context) && dialog.isShowing()) {
								dialog.dismiss();
							}
							
							// A null result and a status other than 1 both hide the list and show
							// the fail layout. They differ only in the message: a fixed text for
							// null, the server's msg for a bad status.
							if(result == null) {
								showTipMsg("加载失败，请检查网络或稍后重试");
								priceListView.setVisibility(View.GONE);
								failLayout.setVisibility(View.VISIBLE);
								return;
							}
							
							if(result.status != 1) {
								showTipMsg(result.msg);
								priceListView.setVisibility(View.GONE);
								failLayout.setVisibility(View.VISIBLE);
								return;
							} 
							
							priceListView.setVisibility(View.VISIBLE);
							failLayout.setVisibility(View.GONE);
							// setList replaces the adapter's rows with result.data, and
							// notifyDataSetChanged makes the list redraw them.
							priceAdapter.setList(result.data);
							priceAdapter.notifyDataSetChanged();
						}
					});
				}
			}).start();
		} else {
			showTipMsg(getString(R.string.no_network_tip));
		}
	}
	
	private void showSetPriceDialog(final int type)
	{
		// type 0 means network price and 1 means member price; both the title and the endpoint
		// chosen in setMonthPrice follow it.
		ad  = new AlertDialog.Builder(context).create();
		
		// The dialog is shown first and its window content is set afterwards, so the custom layout
		// replaces the content the dialog created when shown.
		ad.show();
		
		Window window = ad.getWindow();
		// 允许对话框中的输入框获取焦点并弹出输入法
		window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		// 显示软键盘
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		window.setContentView(R.layout.view_set_price_alert_dialog);		
		// 为获取屏幕宽、高 
		WindowManager.LayoutParams p = window.getAttributes();
		// Width is 90% of the screen and minimum height is 60% of that width. For example, a 1080
		// px screen gives a dialog 972 px wide and at least 583 px tall.
		p.width  = (int) (DisplayUtils.getScreenWidth(SetReferencePriceActivity.this) * 0.9); 
			
		// 设置宽度
		window.setAttributes(p);
		
		LinearLayout rootView = (LinearLayout)window.findViewById(R.id.root_layout);
		rootView.setMinimumHeight((int)(p.width*0.6));
		
		TextView titleView = (TextView)window.findViewById(R.id.alert_dialog_title);
		titleView.setText(type == 0 ? "网络价批量设置(元/间夜)" : "会员价批量设置(元/间夜)");
		final NumberEditText normalPrice = (NumberEditText)window.findViewById(R.id.normal_price);
		final NumberEditText weekendPrice  = (NumberEditText)window.findViewById(R.id.weekend_price);
		
		window.findViewById(R.id.alert_confirm_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both the weekday and weekend prices are required. Confirming does not close the
				// dialog; it closes only after the server accepts, so a failed save can be retried
				// with the same input.
				if(normalPrice.getText().equals("") || weekendPrice.getText().equals("")) {
					showTipMsg("请输入价格");
					return;
				}
				
				setMonthPrice(type, normalPrice.getText(), weekendPrice.getText());
			}
		});
		window.findViewById(R.id.alert_cancel_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isValidContext(context) && ad.isShowing()) {
					ad.dismiss();
				}
			}
		});
	}
	
	// 批量设置当前月份的网络价或会员价(平日价、周末价)
	private void setMonthPrice(final int type, final String normalPrice, final String weekendPrice)
	{
		// Without a network nothing is sent and the batch dialog stays open.
		if(CommonUtils.isNetworkAvailable(context)) {
			
			// 显示进度提示框
			final CustomProgressDialog dialog = CustomProgressDialog.show(SetReferencePriceActivity.this, "请稍候...", true, null);
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					// 提交网络价或会员价
					final CommonResult result;
					// type picks the endpoint; both calls send the room, the month now shown and
					// the two prices.
					if(type == 0) {
						result = HotelHttpTool.getSingleton().setNetworkPrice(context, houseId, currentMonth, normalPrice, weekendPrice);	
					} else {
						result = HotelHttpTool.getSingleton().setVipPrice(context, houseId, currentMonth, normalPrice, weekendPrice);	
					}
					
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// 关闭进度提示框
							if(isValidContext(context) && dialog.isShowing()) {
								dialog.dismiss();
							}
							
							if(result == null) {
								showTipMsg("设置失败，请检查网络或稍后重试");
								return;
							}
							if(result.status != 1) {
								showTipMsg(result.msg);
								return;
							} 
							// On success the dialog held in ad is closed and the list is reloaded,
							// so the new prices appear for the shown month.
							showTipMsg("设置成功");
							if(isValidContext(context) && ad.isShowing()) {
								ad.dismiss();
							}
							// 如果编辑房型页面存在且设置的是当前月份
							if(EditHourseActivity.instance != null && today.indexOf(currentMonth) == 0){
								// 更新编辑房型页面的当日价格
								EditHourseActivity.instance.setCurrentDayPrice(type, isTodayWeekend?weekendPrice:normalPrice);
							}
							// 重新加载列表
							loadPriceList();
						}
					});
				}
			}).start();
		} else {
			showTipMsg(getString(R.string.no_network_tip));
		}
	}
	
	private void showSetReferencePriceDialog(final String day)
	{
		ad  = new AlertDialog.Builder(context).create();
		
		ad.show();
		
		Window window = ad.getWindow();
		// 允许对话框中的输入框获取焦点并弹出输入法
		window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		// 显示软键盘
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		window.setContentView(R.layout.view_set_day_price_alert_dialog);		
		// 为获取屏幕宽、高 
		WindowManager.LayoutParams p = window.getAttributes();
		p.width  = (int) (DisplayUtils.getScreenWidth(SetReferencePriceActivity.this) * 0.9); 
			
		// 设置宽度
		window.setAttributes(p);
		
		LinearLayout rootView = (LinearLayout)window.findViewById(R.id.root_layout);
		rootView.setMinimumHeight((int)(p.width*0.6));
		final NumberEditText priceView = (NumberEditText)window.findViewById(R.id.price);
		final NumberEditText vipPriceView  = (NumberEditText)window.findViewById(R.id.vip_price);
		
		window.findViewById(R.id.alert_confirm_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both network and member price must be entered, because the single-day save
				// always sends the pair together.
				if(priceView.getText().equals("") || vipPriceView.getText().equals("")) {
					showTipMsg("请输入价格");
					return;
				}
				
				setDayPrice(day, priceView.getText(), vipPriceView.getText());
			}
		});
		window.findViewById(R.id.alert_cancel_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isValidContext(context) && ad.isShowing()) {
					ad.dismiss();
				}
			}
		});
	}
	
	private void setDayPrice(final String day, final String price, final String vipPrice)
	{
		if(CommonUtils.isNetworkAvailable(context)) {
			
			// 显示进度提示框
			final CustomProgressDialog dialog = CustomProgressDialog.show(SetReferencePriceActivity.this, "请稍候...", true, null);
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					// 提交某天的网络价和会员价
					final CommonResult result = HotelHttpTool.getSingleton().setDayPrice(context, houseId, day, price, vipPrice);	
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// 关闭进度提示框
							if(isValidContext(context) && dialog.isShowing()) {
								dialog.dismiss();
							}
							
							if(result == null) {
								showTipMsg("设置失败，请检查网络或稍后重试");
								return;
							}
							if(result.status != 1) {
								showTipMsg(result.msg);
								return;
							} 
							showTipMsg("设置成功");
							if(isValidContext(context) && ad.isShowing()) {
								ad.dismiss();
							}
							// 如果编辑房型页面存在且设置的是今天
							if(EditHourseActivity.instance != null && day.equals(today)){
								// 更新编辑房型页面的当日价格
								EditHourseActivity.instance.setCurrentDayPrice(0, price);
								EditHourseActivity.instance.setCurrentDayPrice(1, vipPrice);
							}
							// 重新加载列表
							loadPriceList();
						}
					});
				}
			}).start();
		} else {
			showTipMsg(getString(R.string.no_network_tip));
		}
	}
	
	private void showMonthPicker()
	{
		View menuView = inflater.inflate(R.layout.view_month_picker, null);
		
		menuView.findViewById(R.id.ok_btn).setOnClickListener(monthMenuClickListener);
		menuView.findViewById(R.id.cancel_btn).setOnClickListener(monthMenuClickListener);
		// The wheel starts at currentMonth. monthMenuClickListener reads monthWheel, but its OK
		// button exists only inside this popup, so monthWheel is already set when it is read.
		monthWheel = new DateWheel(context, menuView, currentMonth);
		monthWheel.init();
		// The popup is anchored to the title bar's window and placed at the bottom of the screen,
		// centred horizontally.
		dialog = new BottomPopupWindow(context, menuView);
		// 显示窗口 
		dialog.showAtLocation(topMenuBar, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);	
	}
		
	private View.OnClickListener monthMenuClickListener  = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.ok_btn) {// 确定按钮
				
				// OK takes the wheel's month, shows it, closes the popup and reloads prices for
				// that month; Cancel only closes the popup and keeps month and list unchanged.
				currentMonth = monthWheel.getSelectDate();
				monthView.setText(currentMonth);
				if(isValidContext(context) && dialog.isShowing()) {
					dialog.dismiss();
				}
				loadPriceList();

			} else if(v.getId() == R.id.cancel_btn) {// 取消按钮
				if(isValidContext(context) && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		
		// The 500 ms guard covers the title back button, the month chooser and both batch buttons.
		// List rows and dialog buttons have their own listeners and are not throttled.
		if(System.currentTimeMillis() - lastClickTime < 500) {
			return;
		}
		lastClickTime = System.currentTimeMillis();
		
		switch(v.getId())
		{
			case R.id.title_btn_left:
				back();
				break;
			case R.id.choose_month_layout:
				showMonthPicker();
				break;
			case R.id.batch_set_btn:
				// 0 opens the network-price batch dialog and 1 the member-price one, matching the
				// type handled by setMonthPrice.
				showSetPriceDialog(0);
				break;
			case R.id.batch_set_vip_btn:
				showSetPriceDialog(1);
				break;
		}
	}
	
}
