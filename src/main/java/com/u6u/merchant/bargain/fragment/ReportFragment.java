/*
 * Shows a month-by-month report in an expandable list and loads the day rows of a month only when
 * its group is opened. refresh() runs on resume and each time the fragment is shown again. It
 * fetches the months on a worker thread, then on the UI thread switches between the list, the
 * empty layout and the fail layout, and builds dayList with one empty day list per month.
 * onGroupClick() fetches one month's days, stores them at that group's index in dayList and then
 * expands the group. The report type comes from the arguments set by newInstance(), and the
 * employee filter comes from the hosting ReportActivity's getSelect(), so the host must be a
 * ReportActivity.
 */
package com.u6u.merchant.bargain.fragment;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.u6u.merchant.bargain.R;
import com.u6u.merchant.bargain.activity.ReportActivity;
import com.u6u.merchant.bargain.adapter.ReportAdapter;
import com.u6u.merchant.bargain.domain.DayReportInfo;
import com.u6u.merchant.bargain.domain.MonthReportInfo;
import com.u6u.merchant.bargain.http.HotelHttpTool;
import com.u6u.merchant.bargain.http.response.GetDayReportResult;
import com.u6u.merchant.bargain.http.response.GetMonthReportResult;
import com.u6u.merchant.bargain.utils.CommonUtils;
import com.u6u.merchant.bargain.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class ReportFragment extends Fragment implements ExpandableListView.OnGroupClickListener
{
	/**
	 * Shown in place of the list when the month request succeeds with no rows; failLayout is shown
	 * when the request fails or there is no network.
	 */
	RelativeLayout emptyLayout;
	RelativeLayout failLayout;

	/**
	 * The default is replaced in onCreateView by the "reportType" argument.
	 */
	private String reportType = "1";
	private ExpandableListView reportListView = null;
	private ReportAdapter adapter = null;
	/**
	 * Runs parallel to the month list: index i holds the days of month group i. It is rebuilt on
	 * each refresh and handed to the adapter together with the months.
	 */
	private List<List<DayReportInfo>> dayList = null;

	/**
	 * Holds the last value from onHiddenChanged, so onResume does not reload a fragment that is
	 * hidden.
	 */
	private boolean isHidden = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Requires the arguments Bundle set by newInstance; a fragment built another way has no
		// arguments here.
		reportType = getArguments().getString("reportType");
		View rootView = inflater.inflate(R.layout.fragment_report, container, false);
		return rootView;
	}

	public static ReportFragment newInstance(String reportType)
	{
		ReportFragment fragment = new ReportFragment();
		Bundle bundle = new Bundle();
		bundle.putString("reportType", reportType);
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
		isHidden = hidden;
		// Reloads only when the fragment becomes visible, not when it is being hidden.
		if(!isHidden)
		{
			refresh();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if(!isHidden)
		{
			refresh();
		}
	}

	@Override
	public boolean onGroupClick(final ExpandableListView parent, View v, final int groupPosition, long id)
	{
		// Returning true consumes the click, so the list does not expand the group by itself;
		// expansion waits for the day data. An already expanded group returns false, so the
		// default handling collapses it.
		boolean ret = false;
		if(!parent.isGroupExpanded(groupPosition))
		{
			ret = true;
			if(CommonUtils.isNetworkAvailable(getActivity()))
			{
				// The group object at this position supplies the year and month sent with the day
				// request.
				final MonthReportInfo reportInfo = (MonthReportInfo)parent.getExpandableListAdapter().getGroup(groupPosition);

				final CustomProgressDialog loadingDialog = CustomProgressDialog.show(getActivity(), "请稍候...", true, null);
				loadingDialog.show();

				// Taken once here: the fragment may be detached, and getActivity() null, before the
				// answer comes. The employee filter is read from it too, not from the static instance,
				// which a re-created screen clears.
				final Activity activity = getActivity();
				new Thread(new Runnable()
				{
					public void run()
					{
						final GetDayReportResult result = HotelHttpTool.getSingleton().getDayReport(activity, reportType, ((ReportActivity) activity).getSelect().id, reportInfo.year, reportInfo.month);
						activity.runOnUiThread(new Runnable()
						{
							public void run()
							{
								// 关闭提示框
								if(!activity.isFinishing())
								{
									if(loadingDialog.isShowing())
									{
										loadingDialog.dismiss();
									}
								}

								// Only status 1 counts as success. A null result or any other
								// status shows a tip and leaves the group collapsed, so clicking
								// again retries.
								if((result != null) && (result.status == 1))
								{
									// Stores the days at the clicked group's index before
									// expanding, so the expanded group has children to show. Each
									// collapse followed by an expand fetches the days again.
									dayList.set(groupPosition, result.data);
									parent.expandGroup(groupPosition);
								}
								else
								{
									CommonUtils.showTipMsg(activity, "加载失败，请检查网络或稍后重试");
								}
							}
						});
					}
				}).start();
			}
			else
			{
				// The click is still consumed, so without a network the group stays collapsed.
				CommonUtils.showTipMsg(getActivity(), getActivity().getString(R.string.no_network_tip));
			}
		}

		return ret;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Views are looked up here, before onResume calls refresh(), which uses them.
		reportListView = (ExpandableListView)getView().findViewById(R.id.report_list_id);
		reportListView.setOnGroupClickListener(this);
		// 处理尾部拖动
		if(Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.GINGERBREAD)
		{
			reportListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}

		emptyLayout = (RelativeLayout)getView().findViewById(R.id.empty_layout);
		failLayout = (RelativeLayout)getView().findViewById(R.id.fail_layout);
	}

	private void refresh()
	{
		if(CommonUtils.isNetworkAvailable(getActivity()))
		{
			final CustomProgressDialog loadingDialog = CustomProgressDialog.show(getActivity(), "请稍候...", true, null);
			loadingDialog.show();

			// Taken once here: the fragment may be detached, and getActivity() null, before the
			// answer comes. The employee filter is read from it too, not from the static instance,
			// which a re-created screen clears.
			final Activity activity = getActivity();
			new Thread(new Runnable()
			{
				public void run()
				{
					final GetMonthReportResult result = HotelHttpTool.getSingleton().getMonthReport(activity, reportType, ((ReportActivity) activity).getSelect().id);
					activity.runOnUiThread(new Runnable()
					{
						public void run()
						{
							// 关闭提示框
							if(!activity.isFinishing())
							{
								if(loadingDialog.isShowing())
								{
									loadingDialog.dismiss();
								}
							}

							if((result != null) && (result.status == 1))
							{
								// A successful answer with no months shows the empty layout
								// instead of the list.
								if((result.data == null) || (result.data.size() == 0))
								{
									reportListView.setVisibility(View.GONE);
									emptyLayout.setVisibility(View.VISIBLE);
									failLayout.setVisibility(View.GONE);
								}
								else
								{
									reportListView.setVisibility(View.VISIBLE);
									emptyLayout.setVisibility(View.GONE);
									failLayout.setVisibility(View.GONE);

									List<MonthReportInfo> monthList = result.data;

									// For example, three months give three empty day lists, so
									// every group starts with no children until it is clicked.
									dayList = new ArrayList<List<DayReportInfo>>();
									if(monthList != null)
									{
										for(int i = 0; i < monthList.size(); i++)
										{
											List<DayReportInfo> dayItem = new ArrayList<DayReportInfo>();
											dayList.add(dayItem);
										}
									}

									// Builds a new adapter on each refresh, so day lists loaded
									// earlier are dropped.
									adapter = new ReportAdapter(activity, monthList, dayList);
									reportListView.setAdapter(adapter);
								}
							}
							else
							{
								reportListView.setVisibility(View.GONE);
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
			// Without a network no request is made and the fail layout is shown at once.
			reportListView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.GONE);
			failLayout.setVisibility(View.VISIBLE);
		}
	}
}
