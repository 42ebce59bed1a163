/*
 * Shows the admin's name and login above a list of employees, and reloads them from the server
 * each time the screen resumes. refresh checks the network and shows a progress dialog. It then
 * fetches on a background thread and switches back to the UI thread to fill the header and
 * adapter, or to show the failure layout. The admin login is kept as accountPrefix, and the add
 * button opens the add screen only after a successful load has set it. Tapping an employee opens
 * the edit screen with that employee passed as a serializable extra.
 */
package com.u6u.merchant.bargain.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.u6u.merchant.bargain.BaseActivity;
import com.u6u.merchant.bargain.R;
import com.u6u.merchant.bargain.adapter.EmployeeAdapter;
import com.u6u.merchant.bargain.domain.EmpleeInfo;
import com.u6u.merchant.bargain.http.HotelHttpTool;
import com.u6u.merchant.bargain.http.response.GetEmpleeResult;
import com.u6u.merchant.bargain.utils.CommonUtils;
import com.u6u.merchant.bargain.widget.CustomProgressDialog;
import com.u6u.merchant.bargain.widget.TopMenuBar;

/**
 * 功能:员工管理
 *
 */
public class EmployeeActivity extends BaseActivity
{
	/**
	 * Time of the last accepted click. onClick drops any tap that comes less than 500 ms after it.
	 */
	private long lastClickTime = 0;
	/**
	 * Set from the admin login on a successful load and null until then. A later failed load
	 * leaves the previous value in place.
	 */
	private String accountPrefix = null; // 添加员工需要用到
	
	private EmployeeAdapter adapter;
	private LinearLayout contentLayout = null;
	private TextView nameView;
	private TextView adminView;
	private RelativeLayout emptyLayout = null;
	private RelativeLayout failLayout = null;
	
    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		TAG = EmployeeActivity.class.getSimpleName();
		setContentView(R.layout.activity_employee);
		
		initTitleBar();
		initContent();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Reloading here rather than in onCreate means coming back from the edit or add screens
		// shows fresh data.
		refresh();
	}
    
    /**
     * 功能:初始化标题栏
     */
	@Override
	protected void initTitleBar()
	{
		TopMenuBar topMenuBar = (TopMenuBar) findViewById(R.id.top_title_bar);
		topMenuBar.setTitle("员工管理");
		Drawable d = null;
		Button btn = topMenuBar.getLeftButton();
		d = getResources().getDrawable(R.drawable.selector_icon_top_back);
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		btn.setCompoundDrawables(d, null, null, null);
		btn.setOnClickListener(this);
		
		topMenuBar.getRightButton().setText("+添加");
		topMenuBar.getRightButton().setOnClickListener(this);
	}
	
	/**
	 * 功能:初始化显示内容
	 */
	private void initContent()
	{
		contentLayout = (LinearLayout) findViewById(R.id.content_layout);
		emptyLayout = (RelativeLayout) findViewById(R.id.empty_layout);
		failLayout = (RelativeLayout) findViewById(R.id.fail_layout);
		
		nameView = (TextView) findViewById(R.id.name);
		adminView = (TextView) findViewById(R.id.admin);
		
		final ListView listView = (ListView) findViewById(R.id.employee_list_view);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// 进入编辑员工
				EmpleeInfo.EmpleeExtraInfo info = (EmpleeInfo.EmpleeExtraInfo) listView.getItemAtPosition(position);
				// The tapped row's EmpleeExtraInfo travels under the key "empleeExtraInfo", so it
				// must stay serializable.
				Intent intent = new Intent(context, EditEmployeeActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("empleeExtraInfo", info);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		adapter = new EmployeeAdapter(context);
		listView.setAdapter(adapter);
	}
	
	private void refresh()
	{
		if (CommonUtils.isNetworkAvailable(this))
		{
			final CustomProgressDialog loadingDialog = CustomProgressDialog.show(this, "请稍候...", true, null);
			loadingDialog.show();
			
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					// The blocking network call runs off the UI thread. Its result is only used
					// inside runOnUiThread, because views may only be changed on the UI thread.
					final GetEmpleeResult result = HotelHttpTool.getSingleton().getEmploee(context);
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							// The dismiss is skipped if the activity is finishing, so a screen
							// closed during the request does not touch its dialog.
							if (!isFinishing() && loadingDialog.isShowing())
								loadingDialog.dismiss();
							
							// A null result or any status other than 1 counts as a failure. The
							// empty layout is hidden in both branches.
							if (result != null && result.status == 1)
							{
								// 刷新数据
								contentLayout.setVisibility(View.VISIBLE);
								emptyLayout.setVisibility(View.GONE);
								failLayout.setVisibility(View.GONE);
								
								accountPrefix = result.data.admin.login;
								nameView.setText(result.data.admin.name);
								adminView.setText("帐号    " + result.data.admin.login);
								
								adapter.setList(result.data.list);
								adapter.notifyDataSetChanged();
							}
							else
							{
								contentLayout.setVisibility(View.GONE);
								emptyLayout.setVisibility(View.GONE);
								failLayout.setVisibility(View.VISIBLE);
							}
						}
					});
				}
			}).start();
			
		}
		else
		{
			contentLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.GONE);
			failLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 功能:响应点击事件
	 */
	@Override
	public void onClick(View v)
	{
		// Debounce: a tap at 1000 ms followed by one at 1300 ms is ignored because 300 < 500. Only
		// accepted taps move lastClickTime forward.
		if (System.currentTimeMillis() - lastClickTime < 500)
			return;
		
		lastClickTime = System.currentTimeMillis();
		switch (v.getId())
		{
		// 返回
			case R.id.title_btn_left:
			{
				back();
				break;
			}
			case R.id.title_btn_right:
				// accountPrefix is null until the first successful load, so the add screen cannot
				// open without the login it needs.
				if (accountPrefix != null)
				{
					Intent intent = new Intent(context, AddEmployeeActivity.class);
					intent.putExtra("accountPrefix", accountPrefix);
					startActivity(intent);
				}
				else
					showTipMsg("获取员工信息失败，不能添加员工");
				break;
			default :
				break;
		}
	}
	
}
