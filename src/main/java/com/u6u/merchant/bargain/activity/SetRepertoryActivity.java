/*
 * Shows one room type's daily inventory for a chosen month and lets the merchant change it for a
 * single day or for the whole month. The room type id comes from the launching intent or saved
 * state, and currentMonth starts at the present month. Every server call runs on a worker thread
 * and hands its result to the UI thread through runOnUiThread, with a progress dialog covering the
 * wait. A successful day or month update dismisses the alert held in ad and reloads the list for
 * currentMonth. Picking a new month in the bottom popup also rewrites currentMonth and reloads the
 * list.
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
import com.u6u.merchant.bargain.adapter.RepertoryAdapter;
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

/**
 * 房间可预订数设置
 * @ClassName: SetRepertoryActivity
 */
public class SetRepertoryActivity extends BaseActivity {
    /**最后一次点击按钮时间（防重复点击）*/
    private long lastClickTime = 0;
    /**
     * Used only by showMonthPicker to inflate the month picker layout.
     */
    private LayoutInflater inflater = null;
    /**顶部标题栏*/
    private TopMenuBar topMenuBar = null;
    /**
     * Month picker popup, replaced each time the picker opens and dismissed by
     * monthMenuClickListener; the local progress dialogs in the loaders shadow this name.
     */
    private BottomPopupWindow dialog = null;
    /**
     * The inventory alert shown most recently; both dialog builders overwrite it, and the setters
     * dismiss it only when the server reports success.
     */
    private AlertDialog ad = null;
    /**当前月份文本*/
    private TextView monthView = null;
    /**
     * Year and month joined by "-" with the month not zero-padded, so March gives "<year>-3"; sent
     * as the month argument for list loading and for month-wide updates.
     */
    private String currentMonth = null;
    /**
     * Same form as currentMonth plus a day padded by CommonUtils.formatNum.
     */
    private String today = null;
    /**
     * Set in initContent when today is Saturday or Sunday.
     */
    private boolean isTodayWeekend = false;
    /**
     * Wheel created by showMonthPicker and read when its OK button is pressed.
     */
    private DateWheel monthWheel = null;
    /**
     * Sent with every list, day and month request to pick the room type.
     */
    private String houseId = null;//房型ID
    /**房间库存列表*/
    private ListView repertoryListView = null;
    /**房间库存适配器*/
    private RepertoryAdapter repertoryAdapter = null;
    /**获取数据失败布局*/
    private RelativeLayout failLayout = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = SetRepertoryActivity.class.getSimpleName();
        inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setContentView(R.layout.activity_set_repertory);
        
        if(getIntent() != null && getIntent().hasExtra("houseId")) {
            houseId = getIntent().getStringExtra("houseId");
        }
        
        // Read after the intent extra, so a value in the saved state wins over the intent.
        if (savedInstanceState != null && savedInstanceState.containsKey("houseId")) {
            houseId = savedInstanceState.getString("houseId");
        }
        
        // The title bar is wired before the content, and initContent starts the first load.
        initTitleBar();
        
        initContent();
    }
    
    @Override
    protected void initTitleBar() {
        topMenuBar = (TopMenuBar)findViewById(R.id.top_title_bar);
        topMenuBar.setTitle("设置库存数");
        Button titleLeftButton = topMenuBar.getLeftButton();
        // The back icon is set on the left button from a selector drawable.
        Drawable drawable = getResources().getDrawable(R.drawable.selector_icon_top_back);
        // setCompoundDrawables draws a drawable only if it has bounds, so the intrinsic size is
        // applied here.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        titleLeftButton.setCompoundDrawables(drawable, null, null, null);
        // Routes the back button through onClick, which applies the double-tap guard.
        titleLeftButton.setOnClickListener(this);
        topMenuBar.hideRightButton();
    }
    
    /*
     * 初始化页面内容
     */
    private void initContent() {
        findViewById(R.id.choose_month_layout).setOnClickListener(this);
        findViewById(R.id.batch_set_btn).setOnClickListener(this);
        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH counts from 0, hence the +1 to get the calendar month.
        currentMonth = cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1);
        today = cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + CommonUtils.formatNum(cal.get(Calendar.DATE));
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so after subtracting 1, 0 means
        // Sunday and 6 means Saturday.
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if(dayOfWeek < 0) dayOfWeek = 0;
        if(dayOfWeek == 0 || dayOfWeek == 6) {
            isTodayWeekend = true;
        }
        
        monthView = (TextView)findViewById(R.id.month);
        monthView.setText(currentMonth);
        
        failLayout = (RelativeLayout)findViewById(R.id.fail_layout);
        
        repertoryListView = (ListView)findViewById(R.id.repertory_list_id);
        // Build.VERSION.SDK is a string and is parsed before the comparison; over-scroll mode is
        // only set from Gingerbread on.
        if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.GINGERBREAD) {  
            repertoryListView.setOverScrollMode(View.OVER_SCROLL_NEVER); //去除ListView上下滑到边界的阴影
        }
        repertoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each row is a ReferencePriceInfo; its year, month and day fields form the day
                // string that the day dialog passes to setDayRepertory.
                ReferencePriceInfo priceInfo = (ReferencePriceInfo)repertoryListView.getItemAtPosition(position);
                showSetRepertoryDialog(priceInfo.year + "-" + priceInfo.month + "-" + priceInfo.day);
            }
        });
        // The adapter starts with a null list and gets its rows when loadRepertoryList succeeds.
        repertoryAdapter = new RepertoryAdapter(this, null);
        repertoryListView.setAdapter(repertoryAdapter);
        loadRepertoryList();
    }
    
    /*
     * 加载房间库存列表
     */
    private void loadRepertoryList() {
        if(CommonUtils.isNetworkAvailable(context)) {
            // The progress dialog is shown on the UI thread before the worker starts, and the
            // worker's UI callback dismisses it.
            final CustomProgressDialog dialog = CustomProgressDialog.show(this, "请稍候...", true, null);
            new Thread(new Runnable(){
                @Override
                public void run() {
                    // Blocking network call; it runs off the main thread, so currentMonth is read
                    // when the thread runs, not when the load was asked for.
                    final GetReferencePriceResult result = HotelHttpTool.getSingleton().getPriceList(context,
                            houseId, currentMonth);
                    // View updates must run on the main thread, so the result is posted back here.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // isValidContext is checked before dismissing, so a closed activity's
                            // dialog is left alone.
                            if (isValidContext(context) && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            // A null result means the request itself failed; the list is hidden
                            // and the failure layout is shown instead.
                            if (result == null) {
                                showTipMsg("加载失败，请检查网络或稍后重试");
                                repertoryListView.setVisibility(View.GONE);
                                failLayout.setVisibility(View.VISIBLE);
                            }
                            else if (result.status != 1) {
                                // A status other than 1 is a server-side refusal, and the server's
                                // own msg is shown.
                                showTipMsg(result.msg);
                                repertoryListView.setVisibility(View.GONE);
                                failLayout.setVisibility(View.VISIBLE);
                            }
                            else {
                                repertoryListView.setVisibility(View.VISIBLE);
                                failLayout.setVisibility(View.GONE);
                                // The adapter gets the new rows and is told to redraw them.
                                repertoryAdapter.setList(result.data);
                                repertoryAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }).start();
    	}
    	else {
    		// With no network nothing is requested, and the list and failure layout keep their
    		// state.
    		showTipMsg(getString(R.string.no_network_tip));
    	}
    }
    
    /*
     * 显示设置整月库存数提示框
     */
    private void showSetRepertoryDialog() {
        // A fresh AlertDialog is built on every tap and stored in ad, so the setters dismiss this
        // newest one.
        ad = new AlertDialog.Builder(context).create();
        // The dialog is shown before its window is changed, and the window's content is replaced
        // with the custom layout afterwards.
        ad.show();
        Window window = ad.getWindow();
        // Clearing these two flags lets the input field in the custom view take focus and the soft
        // keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        window.setContentView(R.layout.view_set_day_repertory_alert_dialog);
        WindowManager.LayoutParams params = window.getAttributes();
        // Width is 90% of the screen and minimum height 60% of that width; a 1080px-wide screen
        // gives 972px wide and at least 583px tall.
        params.width = (int)(DisplayUtils.getScreenWidth(this) * 0.9);
        window.setAttributes(params);
        LinearLayout rootLayout = (LinearLayout)window.findViewById(R.id.root_layout);
        rootLayout.setMinimumHeight((int)(params.width * 0.6));
        
        TextView alertTitleView = (TextView)window.findViewById(R.id.alert_dialog_title);
        alertTitleView.setText("设置房型库存(间/日)");
        // Reuses the day dialog layout, so the inventory field keeps that layout's normal_price
        // id.
        final NumberEditText repertoryView = (NumberEditText)window.findViewById(R.id.normal_price);
        View confirmBtn = window.findViewById(R.id.alert_confirm_button);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exactly empty string is refused; anything else is sent as typed.
                if(repertoryView.getText().equals("")) {
                    showTipMsg("请输入库存数");
                } else {
                    // Applies to the whole of currentMonth as it stands when the confirm button is
                    // pressed.
                    setMonthRepertory(repertoryView.getText());
                }
            }
        });
        View cancelBtn = window.findViewById(R.id.alert_cancel_button);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isValidContext(context) && ad.isShowing()) {
                    ad.dismiss();
                }
            }
        });
    }
    
    /**
     * 设置整月库存数
     * @Title: setMonthRepertory
     * @param repertory 库存数设置
     */
    private void setMonthRepertory(final String repertory) {
        if(CommonUtils.isNetworkAvailable(context)) {
            final CustomProgressDialog dialog = CustomProgressDialog.show(this, "请稍候...", true, null);
            new Thread(new Runnable(){
                @Override
                public void run() {
                    // The server sets the same count for every day of currentMonth for this room
                    // type.
                    final CommonResult result = HotelHttpTool.getSingleton().setMonthRepertory(context, houseId, currentMonth, repertory);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isValidContext(context) && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            if(result == null) {
                                showTipMsg("设置失败，请检查网络或稍后重试");
                            }
                            else if (result.status == 1) {
                                showTipMsg("设置成功");
                                // The alert closes only on success, so after a failure the user
                                // can edit the value and retry.
                                if (isValidContext(context) && ad.isShowing()) {
                                    ad.dismiss();
                                }
                                // Reloads so the list shows the new counts.
                                loadRepertoryList();
                            } 
                            else {
                                showTipMsg(result.msg);
                            }
                        }
                    });
                }
            }).start();
        }
        else {
            showTipMsg(getString(R.string.no_network_tip));
        }
    }
    
    /*
     * 显示设置日库存数提示框
     */
    private void showSetRepertoryDialog(final String day) {
        ad = new AlertDialog.Builder(context).create();
        ad.show();
        Window window = ad.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // Same layout and sizing as the month dialog; only the confirm action differs, sending the
        // tapped day.
        window.setContentView(R.layout.view_set_day_repertory_alert_dialog);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int)(DisplayUtils.getScreenWidth(this) * 0.9);
        window.setAttributes(params);
        LinearLayout rootLayout = (LinearLayout)window.findViewById(R.id.root_layout);
        rootLayout.setMinimumHeight((int)(params.width * 0.6));
        
        TextView alertTitleView = (TextView)window.findViewById(R.id.alert_dialog_title);
        alertTitleView.setText("设置房型库存(间/日)");
        final NumberEditText repertoryView = (NumberEditText)window.findViewById(R.id.normal_price);
        View confirmBtn = window.findViewById(R.id.alert_confirm_button);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(repertoryView.getText().equals("")) {
                    showTipMsg("请输入库存数");
                } else {
                    // day has the form "year-month-day" built from the tapped row.
                    setDayRepertory(day, repertoryView.getText());
                }
            }
        });
        View cancelBtn = window.findViewById(R.id.alert_cancel_button);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isValidContext(context) && ad.isShowing()) {
                    ad.dismiss();
                }
            }
        });
    }
    
    /**
     * 设置某一天房间库存数
     * @Title: setDayRepertory
     * @param day 日
     * @param repertory 库存房间数
     */
    private void setDayRepertory(final String day, final String repertory) {
        if(CommonUtils.isNetworkAvailable(context)) {
            final CustomProgressDialog dialog = CustomProgressDialog.show(this, "请稍候...", true, null);
            new Thread(new Runnable(){
                @Override
                public void run() {
                    // Updates a single day for this room type; repertory is the raw text from the
                    // field.
                    final CommonResult result = HotelHttpTool.getSingleton().setDayRepertory(context, houseId, day, repertory);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isValidContext(context) && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            if(result == null) {
                                showTipMsg("设置失败，请检查网络或稍后重试");
                            } 
                            else if (result.status == 1) {
                                showTipMsg("设置成功");
                                // As with the month update, the alert stays open after a failure.
                                if (isValidContext(context) && ad.isShowing()) {
                                    ad.dismiss();
                                }
                                // Reloads the whole month so the changed day shows its new count.
                                loadRepertoryList();
                            } 
                            else {
                                showTipMsg(result.msg);
                            }
                        }
                    });
                }
            }).start();
        }
        else {
            showTipMsg(getString(R.string.no_network_tip));
        }
    }
    
    /*
     * 显示选择月份框
     */
    private void showMonthPicker() {
        View popView = inflater.inflate(R.layout.view_month_picker, null);
        popView.findViewById(R.id.ok_btn).setOnClickListener(monthMenuClickListener);
        popView.findViewById(R.id.cancel_btn).setOnClickListener(monthMenuClickListener);
        // The wheel starts at currentMonth, so reopening the picker shows the month last chosen.
        monthWheel = new DateWheel(context, popView, currentMonth);
        monthWheel.init();
        
        dialog = new BottomPopupWindow(context, popView);
        // topMenuBar only supplies the window to attach to; the popup appears at the bottom,
        // centred.
        dialog.showAtLocation(topMenuBar, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
    
    /**
     * 月份选择框底部菜单点击事件
     */
    private View.OnClickListener monthMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.ok_btn) {
                // The selection becomes currentMonth, which later loads and month-wide updates
                // then use.
                currentMonth = monthWheel.getSelectDate();
                monthView.setText(currentMonth);
                if (isValidContext(context) && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // The popup is dismissed before the reload so the progress dialog is not hidden
                // behind it.
                loadRepertoryList();
            }
            else if(v.getId() == R.id.cancel_btn) {
                if (isValidContext(context) && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }
    };
    
    @Override
    public void onClick(View v) {
        // Taps less than 500 ms after the last accepted one are ignored; with an accepted tap at 0
        // ms, taps at 300 ms are dropped and a tap at 500 ms goes through. Only accepted taps
        // reset the timer.
        if (System.currentTimeMillis() - lastClickTime >= 500) {
            lastClickTime = System.currentTimeMillis();
            switch (v.getId()) {
                case R.id.title_btn_left:
                    back();
                    break;
                case R.id.choose_month_layout:
                    showMonthPicker();
                    break;
                case R.id.batch_set_btn://设置整月库存数
                    // The no-argument overload opens the month-wide dialog.
                    showSetRepertoryDialog();
                    break;
                default:
                    break;
            }
        }
    }
}
