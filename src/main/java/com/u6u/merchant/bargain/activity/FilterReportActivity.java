/*
 * Shows a panel at the right edge, full screen height and 80% of the width, listing employees to
 * filter records by. An added "全部员工" entry with id "0" sits at the top of the list. The caller
 * passes the employee list and the current choice as serializable extras. Tapping a row returns
 * that employee with RESULT_OK and closes the panel, while cancel closes it without setting a
 * result.
 */
package com.u6u.merchant.bargain.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.u6u.merchant.bargain.BaseActivity;
import com.u6u.merchant.bargain.R;
import com.u6u.merchant.bargain.adapter.FilterEmploeeAdapter;
import com.u6u.merchant.bargain.domain.EmpleeInfo;
import com.u6u.merchant.bargain.utils.DisplayUtils;
import com.u6u.merchant.bargain.widget.TopMenuBar;

import java.util.List;

/**
 * 功能:记录筛选
 *
 */
public class FilterReportActivity extends BaseActivity
{
	private long lastClickTime = 0;
	
    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// 设置窗口属性
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.height = DisplayUtils.getScreenHeight(this);
		// Width is truncated to an int. For example, a 1080-pixel-wide screen gives 864.
		params.width = (int) (DisplayUtils.getScreenWidth(this) * 0.8);
		params.gravity = Gravity.RIGHT;
		getWindow().setAttributes(params);
		
		setContentView(R.layout.activity_filter_report);
		
		initTitleBar();
		initContent();
	}
	
    @Override
    protected void initTitleBar()
    {
		TopMenuBar topMenuBar = (TopMenuBar) findViewById(R.id.top_title_bar);
		topMenuBar.setTitle("员工");
		topMenuBar.getLeftButton().setText("取消");
		topMenuBar.getLeftButton().setOnClickListener(this);
		
		topMenuBar.hideRightButton();
    }
    
    private void initContent()
    {
		// EmpleeExtraInfo is an inner class, so it needs an enclosing EmpleeInfo instance to be
		// created.
		EmpleeInfo.EmpleeExtraInfo allEmploee = new EmpleeInfo().new EmpleeExtraInfo();
		allEmploee.name = "全部员工";
		allEmploee.id = "0";
		
		@SuppressWarnings("unchecked")
		List<EmpleeInfo.EmpleeExtraInfo> emploeeList = (List<EmpleeInfo.EmpleeExtraInfo>) getIntent().getSerializableExtra("emploeeList");
		// Inserting at index 0 puts the "all" entry first, ahead of every real employee. The
		// "emploeeList" extra must be supplied, or this call has no list to work on.
		emploeeList.add(0, allEmploee);
		
		// 初始化人员列表
		final ListView listView = (ListView) findViewById(R.id.emploee_list_view);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// 选择员工并返回
				EmpleeInfo.EmpleeExtraInfo info = (EmpleeInfo.EmpleeExtraInfo) listView.getItemAtPosition(position);
				
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("empleeExtraInfo", info);
				
				intent.putExtras(bundle);
				// The chosen employee goes back under "empleeExtraInfo". Picking the first row
				// returns the id "0" entry.
				setResult(Activity.RESULT_OK, intent);
				back();
			}
		});
		// "select" is the currently chosen employee, handed to the adapter alongside the list.
		FilterEmploeeAdapter adapter = new FilterEmploeeAdapter(this, emploeeList, (EmpleeInfo.EmpleeExtraInfo) getIntent().getSerializableExtra("select"));
		listView.setAdapter(adapter);
    }
    
    /**
	 * 功能:响应点击事件
	 */
	@Override
	public void onClick(View v)
	{
		// Taps within 500 ms of the last accepted one are ignored.
		if (System.currentTimeMillis() - lastClickTime < 500)
			return;
		
		lastClickTime = System.currentTimeMillis();
		switch (v.getId())
		{
			case R.id.title_btn_left :
			{ // 关闭Dialog页面
				back();
				break;
			}
			default :
				break;
		}
	}
}
