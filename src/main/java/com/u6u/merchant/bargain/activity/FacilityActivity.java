/*
 * Lets the user pick a hotel's service facilities from the full list fetched from the server, then
 * save that choice back. The selection list starts as a copy of the facilities stored on the
 * application's hotel info. The adapter holds that same list, and each row tap edits it. The
 * fetched list is sorted with FacilityComparator before display, and touching a letter on the side
 * bar jumps the list to the matching section. Saving sends the selection as JSON on a background
 * thread and, only on success, replaces the stored facility list and closes the screen.
 */
package com.u6u.merchant.bargain.activity;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.u6u.merchant.bargain.BargainApplication;
import com.u6u.merchant.bargain.BaseActivity;
import com.u6u.merchant.bargain.R;
import com.u6u.merchant.bargain.adapter.FacilityAdapter;
import com.u6u.merchant.bargain.domain.FacilityInfo;
import com.u6u.merchant.bargain.http.HotelHttpTool;
import com.u6u.merchant.bargain.http.response.CommonResult;
import com.u6u.merchant.bargain.http.response.GetFacilityResult;
import com.u6u.merchant.bargain.utils.CommonUtils;
import com.u6u.merchant.bargain.utils.FacilityComparator;
import com.u6u.merchant.bargain.widget.CustomProgressDialog;
import com.u6u.merchant.bargain.widget.SideBar;
import com.u6u.merchant.bargain.widget.TopMenuBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 功能:设施编辑列表
 *
 */
public class FacilityActivity extends BaseActivity
{
	/**
	 * Time of the last accepted click, used by onClick to ignore taps under 500 ms apart.
	 */
	private long lastClickTime = 0;
	/**
	 * The facilities currently chosen. It starts from a copy of the hotel's stored list when one
	 * exists, otherwise empty, so the stored list changes only when a save succeeds.
	 */
	private List<FacilityInfo> select = new ArrayList<FacilityInfo>();
	
	/**
	 * Orders the fetched facilities before they reach the adapter, which the side bar's section
	 * lookup then works against.
	 */
	private FacilityComparator facilityComparator = null;
	private FacilityAdapter adapter = null; // 适配器
	
    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		TAG = FacilityActivity.class.getSimpleName();
		setContentView(R.layout.activity_facility);
		
		facilityComparator = new FacilityComparator();
    	
    	if (BargainApplication.instance.myHotelInfo.faclity != null)
			select = new ArrayList<FacilityInfo>(BargainApplication.instance.myHotelInfo.faclity);
		
		initTitleBar();
		initContent();
	}
	
    /**
     * 功能:初始化标题栏
     */
	@Override
	protected void initTitleBar()
	{
		TopMenuBar topMenuBar = (TopMenuBar) findViewById(R.id.top_title_bar);
		topMenuBar.setTitle("编辑服务设施");
		Drawable d = null;
		Button btn = topMenuBar.getLeftButton();
		d = getResources().getDrawable(R.drawable.selector_icon_top_back);
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		btn.setCompoundDrawables(d, null, null, null);
		btn.setOnClickListener(this);
		
		topMenuBar.getRightButton().setText("保存");
		topMenuBar.getRightButton().setOnClickListener(this);
	}
    
    private void initContent()
    {
		final LinearLayout contentLayout = (LinearLayout) findViewById(R.id.content_layout);
		final RelativeLayout failLayout = (RelativeLayout) findViewById(R.id.fail_layout);
		
		// The adapter receives the same select list object that the tap handler later edits and
		// hands back through setSelect.
		adapter = new FacilityAdapter(context, select);
		
		final ListView listView = (ListView) findViewById(R.id.facility_list_view);
		// Build.VERSION.SDK is the API level as a string. Over-scroll mode exists only from
		// GINGERBREAD (level 9), so it is set only on those devices.
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.GINGERBREAD)
			listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// 修改选中的部分
				FacilityInfo info = (FacilityInfo) listView.getItemAtPosition(position);
				// Whether the row counts as chosen is read from the visibility of its select
				// indicator, not from the select list.
				int visible = view.findViewById(R.id.select).getVisibility();
				
				if (visible == View.VISIBLE)
				{ // 已经选中，去除
					// Entries are matched by id rather than by reference, because stored and
					// fetched entries may be different objects. The loop breaks right after
					// remove, since going on with the for-each after a removal would throw
					// ConcurrentModificationException.
					for (FacilityInfo chosen : select)
						if (chosen.id.equals(info.id))
						{
							select.remove(chosen);
							break;
						}
					adapter.setSelect(select);
					adapter.notifyDataSetChanged();
				}
				else
				{ // 未选中，插入
					// The fetched object itself is added, with no duplicate check. This relies on
					// the row having shown as unselected.
					select.add(info);
					adapter.setSelect(select);
					adapter.notifyDataSetChanged();
				}
			}
		});
		listView.setAdapter(adapter);
		
		// 索引行
		TextView contactDialogTip = (TextView) findViewById(R.id.side_dialog);
		SideBar contactSideBar = (SideBar) findViewById(R.id.side_bar);
		contactSideBar.setTextView(contactDialogTip);
		contactSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener()
		{
			@Override
			public void onTouchingLetterChanged(String s)
			{
				// Only the first character of the touched letter is used. A result of -1 means no
				// position was found, and the list stays where it is.
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1)
					listView.setSelection(position);
			}
		});
		
		if (CommonUtils.isNetworkAvailable(context))
		{
			final CustomProgressDialog loadingDialog = CustomProgressDialog.show(context, "请稍候...", true, null);
			loadingDialog.show();
			
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					final GetFacilityResult result = HotelHttpTool.getSingleton().getAllFaclitys(context);
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							// isValidContext guards the dismiss so a dialog is not touched after
							// the screen has gone.
							if (isValidContext(context) && loadingDialog.isShowing())
								loadingDialog.dismiss();
							
							if (result != null && result.status == 1)
							{
								// 刷新数据
								contentLayout.setVisibility(View.VISIBLE);
								failLayout.setVisibility(View.GONE);
								
								// Sorts the fetched list in place, then hands that same list to
								// the adapter.
								Collections.sort(result.data, facilityComparator);
								adapter.setList(result.data);
								adapter.notifyDataSetChanged();
							}
							else
							{
								contentLayout.setVisibility(View.GONE);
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
			failLayout.setVisibility(View.VISIBLE);
		}
    	
    }
    
    private void updateHotelFacility()
    {
    	// An empty selection is rejected before any network work, so an empty facility list is
    	// never sent.
    	if (select.size() == 0)
		{
			showTipMsg("设施不能为空");
			return;
		}
    	
    	if (CommonUtils.isNetworkAvailable(context))
		{
			final CustomProgressDialog loadingDialog = CustomProgressDialog.show(context, "请稍候...", true, null);
			loadingDialog.show();
			
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					// Gson serialises the current selection as a JSON array of FacilityInfo for
					// the request body.
					final CommonResult result = HotelHttpTool.getSingleton().setHotelFacility(context, new Gson().toJson(select));
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							if (isValidContext(context) && loadingDialog.isShowing())
								loadingDialog.dismiss();
							if (result != null && result.status == 1)
							{
								// The selection list itself, not a copy, becomes the hotel's
								// stored facilities, but only after the server reports status 1.
								BargainApplication.instance.myHotelInfo.faclity = select;
								
								back();
							}
							else
								showTipMsg("服务设施保存失败");
						}
					});
				}
			}).start();
		}
		else
			showTipMsg(getString(R.string.no_network_tip));
    }
    
    /**
	 * 功能:响应点击事件
	 */
	@Override
	public void onClick(View v)
	{
		// Same 500 ms debounce as the other screens. This also stops a double tap on save from
		// starting two uploads.
		if (System.currentTimeMillis() - lastClickTime < 500)
			return;
		lastClickTime = System.currentTimeMillis();
		
		switch (v.getId())
		{
			case R.id.title_btn_left:
			{
				back();
				break;
			}
			case R.id.title_btn_right:
			{
				updateHotelFacility();
				break;
			}
			default :
				break;
		}
	}
}
