/*
 * Keeps a live list of customer demands, each counting its expireSeconds down once a second until
 * it drops off, plus a tip line with today's price counts. refresh replaces the list from the
 * server on a background thread and restarts the countdown; addNewDemand puts one new demand at
 * the head. Both also reload the tip. A Handler message with what 1 drives the countdown: each
 * tick decrements, drops expired entries, notifies the adapter and posts the next tick a second
 * later.
 */
package com.u6u.merchant.bargain.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.u6u.merchant.bargain.R;
import com.u6u.merchant.bargain.activity.BusinessActivity;
import com.u6u.merchant.bargain.activity.UserPriceListActivity;
import com.u6u.merchant.bargain.adapter.DemandAdapter;
import com.u6u.merchant.bargain.domain.BusinessPriceInfo;
import com.u6u.merchant.bargain.domain.DemandInfo;
import com.u6u.merchant.bargain.http.BusinessHttpTool;
import com.u6u.merchant.bargain.http.HotelHttpTool;
import com.u6u.merchant.bargain.http.response.GetBusinessPriceResult;
import com.u6u.merchant.bargain.http.response.GetDemandsResult;
import com.u6u.merchant.bargain.http.response.GetUserPriceListByDayResult;
import com.u6u.merchant.bargain.utils.CommonUtils;
import com.u6u.merchant.bargain.widget.CustomProgressDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressLint("HandlerLeak")
public class DemandFragment extends Fragment
{
	private List<DemandInfo> demandList = new ArrayList<DemandInfo>();
	private ListView demandListView = null;
	private DemandAdapter demandAdapter = null;

	private RelativeLayout emptyLayout = null;

	private LinearLayout userPriceTipLayout = null;
	private TextView userPriceTipView = null;

	/**
	 * Set only by a successful refreshUserPriceInfo; the tip's click handler reads its day.
	 */
	private BusinessPriceInfo userPriceInfo = null;

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the fragment, so
	 * ticks run there. Each tick posts at most one follow-up, so callers remove pending what-1
	 * messages before starting a new chain, which keeps ticks from doubling up.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 1:
				{
					// Stays false when the list is empty or holds only nulls; then no next tick is
					// posted and the views are left as they are.
					boolean isNeedCountTime = false;
					for (Iterator<DemandInfo> iter = demandList.iterator(); iter.hasNext();)
					{
						DemandInfo info = iter.next();
						if (info != null)
						{
							isNeedCountTime = true;

							int time = Integer.parseInt(info.expireSeconds);

							// Example: an entry at "3" becomes "2", then "1", and is removed on
							// the third tick, so no entry ever reaches 0 in the list.
							if (time > 1)
							{
								info.expireSeconds = String.valueOf(time - 1);
							}
							else
							{
								// Removal goes through the iterator, since removing from
								// demandList inside this loop would throw
								// ConcurrentModificationException.
								iter.remove();
							}
						}
					}

					if (isNeedCountTime)
					{
						if (demandList.size() != 0)
						{

							demandAdapter.notifyDataSetChanged();
							// Rescheduling only here keeps the once-a-second chain alive just
							// while entries remain.
							handler.sendEmptyMessageDelayed(1, 1000);
						}
						else
						{
							demandListView.setVisibility(View.GONE);
							emptyLayout.setVisibility(View.VISIBLE);
						}
					}

					// The badge is updated on every tick, whether or not any entry changed.
					if (BusinessActivity.instance != null)
					{
						BusinessActivity.instance.setBusinessMenuBadge();
					}
				}
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_demand, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		userPriceTipLayout = (LinearLayout) getView().findViewById(R.id.user_price_tip_layout);
		userPriceTipView = (TextView) getView().findViewById(R.id.user_price_tip);
		userPriceTipView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				loadUserPriceDetail(userPriceInfo.day);
			}
		});

		emptyLayout = (RelativeLayout) getView().findViewById(R.id.empty_layout);

		demandListView = (ListView) getView().findViewById(R.id.demand_list_id);
		if (Integer.parseInt(android.os.Build.VERSION.SDK) >= android.os.Build.VERSION_CODES.GINGERBREAD)
		{
			demandListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}

		demandAdapter = new DemandAdapter(getActivity(), demandList, demandListView, emptyLayout);
		demandListView.setAdapter(demandAdapter);

		refresh();
	}

	public void refresh()
	{
		// Stops any running countdown before the list is replaced; the success branch starts a
		// fresh one.
		handler.removeMessages(1);

		if (CommonUtils.isNetworkAvailable(getActivity()))
		{
			final CustomProgressDialog loadingDialog = CustomProgressDialog.show(getActivity(), "请稍候...", true, null);
			loadingDialog.show();
			// Taken once here: the fragment may be detached, and getActivity() null, before the
			// answer comes.
			final Activity activity = getActivity();

			new Thread(new Runnable()
			{

				@Override
				public void run()
				{
					final GetDemandsResult result = BusinessHttpTool.getSingleton().getDemand(activity);

					activity.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							if (!activity.isFinishing() && loadingDialog.isShowing())
							{
								loadingDialog.dismiss();
							}

							// A success with zero entries, a failure and no network all end the
							// same way: the list is cleared, the badge is updated and the empty
							// view is shown. Failure and no network also show a tip.
							if (result != null && result.status == 1)
							{
								if (result.data.size() == 0)
								{
									demandList.clear();
									if (BusinessActivity.instance != null)
									{
										BusinessActivity.instance.setBusinessMenuBadge();
									}

									demandListView.setVisibility(View.GONE);
									emptyLayout.setVisibility(View.VISIBLE);
								}
								else
								{
									demandListView.setVisibility(View.VISIBLE);
									emptyLayout.setVisibility(View.GONE);

									demandList.clear();
									demandList.addAll(result.data);
									// The adapter learns of the new entries from this first tick,
									// which runs right away, and that tick also takes one second
									// off every fresh entry.
									handler.sendEmptyMessage(1);
								}
							}
							else
							{
								CommonUtils.showTipMsg(activity, "出价单加载失败");

								demandList.clear();
								if (BusinessActivity.instance != null)
								{
									BusinessActivity.instance.setBusinessMenuBadge();
								}

								demandListView.setVisibility(View.GONE);
								emptyLayout.setVisibility(View.VISIBLE);
							}
						}
					});
				}

			}).start();
		}
		else
		{
			CommonUtils.showTipMsg(getActivity(), getString(R.string.no_network_tip));

			demandList.clear();
			if (BusinessActivity.instance != null)
			{
				BusinessActivity.instance.setBusinessMenuBadge();
			}

			demandListView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		}

		// Runs whatever the outcome above and checks the network on its own, so the tip reload is
		// tried even when the list load cannot start.
		refreshUserPriceInfo();
	}

	@Override
	public void onDestroy()
	{
		// Ends the countdown chain, which would otherwise tick on for a screen that is gone.
		handler.removeMessages(1);
		super.onDestroy();
	}

	/**
	 * Matches by demandId. A duplicate leaves the list and the countdown untouched. A new demand
	 * goes to the head and restarts the chain, so the next tick comes at once rather than at the
	 * pending second.
	 */
	public void addNewDemand(DemandInfo demandInfo)
	{
		boolean isExist = false;
		for (DemandInfo currentDemand : demandList)
		{
			if (currentDemand.demandId.equals(demandInfo.demandId))
			{
				isExist = true;
				break;
			}
		}

		if (!isExist)
		{
			emptyLayout.setVisibility(View.GONE);
			demandListView.setVisibility(View.VISIBLE);

			handler.removeMessages(1);
			demandList.add(0, demandInfo);
			handler.sendEmptyMessage(1);
		}

		refreshUserPriceInfo();
	}

	/**
	 * Returns the live list itself, not a copy, so callers see and can change what the countdown
	 * edits.
	 */
	public List<DemandInfo> getDemandList()
	{
		return demandList;
	}

	/**
	 * Fetches today's counts without a loading dialog; on failure nothing changes, so the tip
	 * keeps its last text and visibility.
	 */
	public void refreshUserPriceInfo()
	{
		if (CommonUtils.isNetworkAvailable(getActivity()))
		{
			final Activity activity = getActivity();
			new Thread(new Runnable()
			{

				@Override
				public void run()
				{
					final GetBusinessPriceResult result = HotelHttpTool.getSingleton().getBusinessPrice(activity);

					activity.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							if (result != null && result.status == 1)
							{
								if (!userPriceTipLayout.isShown())
								{
									userPriceTipLayout.setVisibility(View.VISIBLE);
								}
								userPriceInfo = result.data;

								String text = "今日收到客户出价" + userPriceInfo.totalNum + "份，已报价" + userPriceInfo.sendNum + "份";
								SpannableString span = new SpannableString(text);
								// Each span colours one count. For totals 12 and 3 the text is 17
								// chars; the first span covers [8,10) between "出价" and "份，", and
								// the second covers [15,16), from after "报价" up to but not
								// including the final "份".
								span.setSpan(new ForegroundColorSpan(Color.parseColor("#ff5959")), text.indexOf("出价") + 2, text.indexOf("份，"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								span.setSpan(new ForegroundColorSpan(Color.parseColor("#ff5959")), text.indexOf("报价") + 2, text.length() - 1,
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

								userPriceTipView.setText(span);
							}
						}
					});
				}

			}).start();
		}
	}

	/**
	 * Loads the price list for one day and, on success, opens UserPriceListActivity with it; on
	 * failure it shows a tip and stays put.
	 */
	private void loadUserPriceDetail(final String day)
	{
		if (CommonUtils.isNetworkAvailable(getActivity()))
		{
			final CustomProgressDialog loadingDialog = CustomProgressDialog.show(getActivity(), "请稍候...", true, null);
			loadingDialog.show();
			final Activity activity = getActivity();

			new Thread(new Runnable()
			{

				@Override
				public void run()
				{
					final GetUserPriceListByDayResult result = HotelHttpTool.getSingleton().getUserPriceListByDay(activity, day);

					activity.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							if (!activity.isFinishing() && loadingDialog.isShowing())
							{
								loadingDialog.dismiss();
							}

							if (result != null && result.status == 1)
							{
								Intent intent = new Intent(activity, UserPriceListActivity.class);

								Bundle bundle = new Bundle();
								// The cast needs the runtime list type of result.data to implement
								// Serializable, or it throws ClassCastException.
								bundle.putSerializable("userPriceInfoList", (Serializable) result.data);
								intent.putExtras(bundle);

								activity.startActivity(intent);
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
			CommonUtils.showTipMsg(getActivity(), getString(R.string.no_network_tip));
		}
	}
}
