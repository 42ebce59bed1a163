/*
 * Shows the full bill list in one of three exclusive states: the list, an empty view or a failure
 * view. Once the activity exists, the views and the row click are bound and refresh runs at once.
 * refresh fetches bills on a background thread, then goes back to the UI thread to dismiss the
 * loading dialog and pick the state. Tapping a row opens the bill detail screen with that row's
 * bill attached.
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

public class AllBillFragment extends Fragment
{
	/**
	 * Shown alone when a load succeeds with zero bills. failLayout is shown alone when there is no
	 * network, or when the answer is null, has a status other than 1, or has no data.
	 */
	RelativeLayout emptyLayout = null;
	RelativeLayout failLayout = null;

	ListView billListView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_all_bill, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		emptyLayout = (RelativeLayout) getView().findViewById(R.id.empty_layout);
		failLayout = (RelativeLayout) getView().findViewById(R.id.fail_layout);

		billListView = (ListView) getView().findViewById(R.id.bill_list_id);
		// setOverScrollMode exists only from API 9 on, so the call is guarded by the SDK level
		// parsed from the string field.
		if (Integer.parseInt(android.os.Build.VERSION.SDK) >= android.os.Build.VERSION_CODES.GINGERBREAD)
		{
			billListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}

		billListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Each adapter item must be a Map holding the bill under the key "bill"; any other
				// item type fails this cast.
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

		// Loading starts only here, after every view field is set, because refresh reads those
		// fields directly.
		refresh();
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
					final GetBillsResult result = HotelHttpTool.getSingleton().getBills(activity, "all");

					// Views may be changed only on the UI thread, so the result is handed back
					// there before any visibility change.
					activity.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							// Dismissing is skipped once the activity is finishing.
							if (!activity.isFinishing() && loadingDialog.isShowing())
							{
								loadingDialog.dismiss();
							}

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

									// Each successful refresh builds a new adapter and replaces
									// the old one rather than updating it.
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
