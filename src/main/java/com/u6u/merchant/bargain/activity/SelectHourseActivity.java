/*
 * Shows the room types passed in by the caller as a list, and opens the quote screen for the room
 * the user taps. The room list, demand info and credit flag arrive as Intent extras. After
 * recreation they are restored from the saved-instance bundle, and onSaveInstanceState writes them
 * back to it. initContent shows either an empty view or the list. A tapped row forwards that room
 * to QuoteActivity, together with the unchanged demand info and credit flag. The static instance
 * field lets other code reach this screen while it is alive.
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

import com.u6u.merchant.bargain.BaseActivity;
import com.u6u.merchant.bargain.R;
import com.u6u.merchant.bargain.adapter.SelectHourseAdapter;
import com.u6u.merchant.bargain.domain.DemandInfo;
import com.u6u.merchant.bargain.domain.HourseInfo;
import com.u6u.merchant.bargain.widget.TopMenuBar;

import java.io.Serializable;
import java.util.List;

// 选择报价房型
public class SelectHourseActivity extends BaseActivity {

	// 该Activity实例
	public static SelectHourseActivity instance = null;
	
	// 上次点击时间
	private long lastClickTime = 0;
	// 房型数据
	private List<HourseInfo> hourseList = null;
	private DemandInfo demandInfo = null;
	
	private LinearLayout contentLayout = null;
	private RelativeLayout emptyLayout = null;
	
	/**
	 * Stays "0" when neither the Intent nor the saved state supplies a value; this screen only
	 * passes it through to QuoteActivity.
	 */
	private String isCredit = "0";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = SelectHourseActivity.class.getSimpleName();
		// 设置布局
		setContentView(R.layout.activity_select_hourse);
		
		// Set here and cleared in onDestroy, so instance is non-null only between this screen's
		// creation and destruction.
		instance = this;
		
		if (getIntent() != null && getIntent().hasExtra("hourseList")) {// 通过Intent传递过来的数据
			hourseList  = (List<HourseInfo>)getIntent().getSerializableExtra("hourseList");
		}
		
		if (getIntent() != null && getIntent().hasExtra("demandInfo")) {
			demandInfo  = (DemandInfo)getIntent().getSerializableExtra("demandInfo");
		}
		if (getIntent() != null && getIntent().hasExtra("isCredit")) {
			isCredit  = getIntent().getStringExtra("isCredit");
		}	
		// These checks run after the Intent extras, so on recreation the saved values override
		// what the Intent carries.
		if(savedInstanceState != null && savedInstanceState.containsKey("hourseList")){// 通过onSaveInstanceState保存的数据
			hourseList  = (List<HourseInfo>) savedInstanceState.getSerializable("hourseList");
		}
		
		if(savedInstanceState != null && savedInstanceState.containsKey("demandInfo")){// 通过onSaveInstanceState保存的数据
			demandInfo  = (DemandInfo) savedInstanceState.getSerializable("demandInfo");
		}
		if(savedInstanceState != null && savedInstanceState.containsKey("isCredit")){// 通过onSaveInstanceState保存的数据
			isCredit  = savedInstanceState.getString("isCredit");
		}
		
		initTitleBar();
		// 初始化界面内容
		initContent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		instance = null;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("hourseList", (Serializable) hourseList);
		outState.putSerializable("demandInfo", demandInfo);
		outState.putString("isCredit", isCredit);
		super.onSaveInstanceState(outState);
	}
	
	// 初始化标题栏
	@Override
	protected void initTitleBar()
	{
		TopMenuBar topMenuBar = (TopMenuBar)findViewById(R.id.top_title_bar);
		topMenuBar.setTitle("选择房型");
		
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
		contentLayout = (LinearLayout)findViewById(R.id.content_layout);
		emptyLayout = (RelativeLayout)findViewById(R.id.empty_layout);
		// A null list and an empty list are treated alike: only the empty layout is shown, and the
		// ListView never gets an adapter or click listener.
		if(hourseList == null || hourseList.size() == 0) {
			emptyLayout.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.GONE);
			return;
		}
		emptyLayout.setVisibility(View.GONE);
		contentLayout.setVisibility(View.VISIBLE);
		// 初始化房型列表
		final ListView hourseListView = (ListView)findViewById(R.id.hourse_list_id);
		// overScrollMode从API Level 9(Android 2.3即Gingerbread)开始支持
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.GINGERBREAD) {
			hourseListView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		}
		// 为ListView添加单击事件处理器
		hourseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				
				// The tapped room, the demand info and the credit flag go to QuoteActivity under
				// the keys hourseInfo, demandInfo and isCredit.
				HourseInfo hourseInfo  = (HourseInfo)hourseListView.getItemAtPosition(position);
				Intent intent = new Intent(context, QuoteActivity.class);
				
				Bundle bundle = new Bundle();
				bundle.putSerializable("hourseInfo", hourseInfo);
				bundle.putSerializable("demandInfo", demandInfo);
				bundle.putString("isCredit", isCredit);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		// 传递参数给适配器
		SelectHourseAdapter containerAdapter = new SelectHourseAdapter(SelectHourseActivity.this, hourseList);
		hourseListView.setAdapter(containerAdapter); 
	}
	
	
	// 单击事件监听
	@Override
	public void onClick(View v) {	
		
		// Clicks less than 500 ms after the last accepted click are dropped and do not reset the
		// timer. With an accepted click at 1000 ms, one at 1300 ms is ignored and one at 1550 ms
		// goes through.
		if(System.currentTimeMillis() - lastClickTime < 500) {
			return;
		}
		lastClickTime = System.currentTimeMillis();
		
		switch(v.getId())
		{
			case R.id.title_btn_left:
				back();
				break;
		}
	}
	
}
