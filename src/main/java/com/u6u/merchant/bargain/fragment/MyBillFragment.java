/*
 * Shows a bill list in one of three exclusive states: the list, an empty view or a failure view.
 * onActivityCreated only binds the views and the row click, so a caller must invoke refresh to
 * load anything. refresh fetches with an empty filter string on a background thread, then sets the
 * state on the UI thread. Tapping a row opens the bill detail screen with that row's bill.
 */
package com.u6u.merchant.bargain.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.u6u.merchant.bargain.R;
import com.u6u.merchant.bargain.activity.BillDetailActivity;
import com.u6u.merchant.bargain.adapter.BillAdapter;
import com.u6u.merchant.bargain.domain.BillDateInfo;
import com.u6u.merchant.bargain.http.HotelHttpTool;
import com.u6u.merchant.bargain.http.response.GetBillsResult;
import com.u6u.merchant.bargain.utils.CommonUtils;
import com.u6u.merchant.bargain.widget.CustomProgressDialog;

import java.util.Map;

public class MyBillFragment extends Fragment
{
	/**
	 * Set in onActivityCreated. Both paths of refresh use these fields, so refresh must not be
	 * called before that.
	 */
	RelativeLayout emptyLayout = null;
	RelativeLayout failLayout = null;

	ListView billListView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_my_bill, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		emptyLayout = (RelativeLayout) getView().findViewById(R.id.empty_layout);
		failLayout = (RelativeLayout) getView().findViewById(R.id.fail_layout);

		billListView = (ListView) getView().findViewById(R.id.bill_list_id);
		// Over-scroll mode can be set only from API 9, hence the check against the parsed SDK
		// level.
		if (Integer.parseInt(android.os.Build.VERSION.SDK) >= android.os.Build.VERSION_CODES.GINGERBREAD)
		{
			billListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}

		billListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Adapter items must be Maps with the bill stored under "bill"; any other item
				// type breaks this cast.
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) billListView.getItemAtPosition(position);

				final BillDateInfo.BillDateDetailInfo bill = (BillDateInfo.BillDateDetailInfo) map.get("bill");

				Intent intent = new Intent(getActivity(), BillDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("billDetailInfo", bill);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	public void refresh()
	{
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
					final GetBillsResult result = HotelHttpTool.getSingleton().getBills(activity, "");

					// The network call runs off the UI thread, so view changes are posted back
					// through the activity.
					activity.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							if (!activity.isFinishing() && loadingDialog.isShowing())
							{
								loadingDialog.dismiss();
							}

							// A null result, a status other than 1 or null data all lead to the
							// failure view, the same one shown when there is no network.
							if (result != null && result.status == 1 && result.data != null)
							{
								if (result.data.size() == 0)
								{
									billListView.setVisibility(View.GONE);
									emptyLayout.setVisibility(View.VISIBLE);
									failLayout.setVisibility(View.GONE);
								}
								else
								{
									billListView.setVisibility(View.VISIBLE);
									emptyLayout.setVisibility(View.GONE);
									failLayout.setVisibility(View.GONE);

									// A fresh adapter replaces any earlier one on each successful
									// load.
									BillAdapter adapter = new BillAdapter(activity, result.data);
									billListView.setAdapter(adapter);
								}
							}
							else
							{
								billListView.setVisibility(View.GONE);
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
			billListView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.GONE);
			failLayout.setVisibility(View.VISIBLE);
		}
	}

}
