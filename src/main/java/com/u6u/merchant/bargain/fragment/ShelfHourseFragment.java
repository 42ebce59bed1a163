/*
 * Lists the HourseInfo entries of one type and lets the user switch the whole hotel's shelf state
 * with a toggle. refresh() fetches the entries and the hotel status on a worker thread, then on
 * the UI thread sets the toggle and switches between the content, empty and fail layouts. A toggle
 * click sends the new state and flips the toggle back if the request fails. shelfHourse() changes
 * a single entry and reloads through refresh() on success. Tapping an entry opens
 * HourseDetailActivity. Only type 1 loads when the view is created; other types wait for an
 * outside call to refresh().
 */
package com.u6u.merchant.bargain.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.u6u.merchant.bargain.R;
import com.u6u.merchant.bargain.activity.HourseDetailActivity;
import com.u6u.merchant.bargain.adapter.HourseAdapter;
import com.u6u.merchant.bargain.domain.HourseInfo;
import com.u6u.merchant.bargain.http.HotelHttpTool;
import com.u6u.merchant.bargain.http.response.CommonResult;
import com.u6u.merchant.bargain.http.response.GetHourseResult;
import com.u6u.merchant.bargain.utils.CommonUtils;
import com.u6u.merchant.bargain.widget.CustomProgressDialog;

public class ShelfHourseFragment extends Fragment
{
	private static final String TAG = ShelfHourseFragment.class.getSimpleName();

	private HourseAdapter adapter = null;

	private LinearLayout contentLayout = null;
	private RelativeLayout emptyLayout = null;
	private RelativeLayout failLayout = null;

	/**
	 * Read from the arguments in onCreateView. It is sent as a string to getHourse and also passed
	 * to the adapter.
	 */
	private int type = 1;

	private ToggleButton switchShelfButton = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		type = getArguments().getInt("type");
		View rootView = inflater.inflate(R.layout.fragment_shelf_hourse, container, false);
		return rootView;
	}

	public static ShelfHourseFragment newInstance(int type)
	{
		ShelfHourseFragment fragment = new ShelfHourseFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		contentLayout = (LinearLayout)getView().findViewById(R.id.content_layout);
		emptyLayout = (RelativeLayout)getView().findViewById(R.id.empty_layout);
		failLayout = (RelativeLayout)getView().findViewById(R.id.fail_layout);

		switchShelfButton = (ToggleButton)getView().findViewById(R.id.shelf_switch);
		switchShelfButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// A ToggleButton flips its checked state before onClick runs, so this is the state
				// being requested. On failure the code restores !isChecked.
				final boolean isChecked = switchShelfButton.isChecked();
				if(CommonUtils.isNetworkAvailable(getActivity()))
				{
					final CustomProgressDialog loadingDialog = CustomProgressDialog.show(getActivity(), "请稍候...", true, null);
					loadingDialog.show();

					// Taken once here: the fragment may be detached, and getActivity() null, before the
					// answer comes.
					final Activity activity = getActivity();
					new Thread(new Runnable()
					{
						public void run()
						{
							// Sends "1" to switch on and "0" to switch off.
							final CommonResult result = HotelHttpTool.getSingleton().setHotelShelf(activity, isChecked? "1" : "0");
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

									// On success the toggle already shows the new state, so
									// nothing more is done.
									if((result != null) && (result.status == 1))
									{
									}
									else
									{
										CommonUtils.showTipMsg(activity, "操作失败，请检查网络或稍后重试");
										// For example, the user turns the toggle on (true), the
										// request fails, and the toggle is set back to false.
										switchShelfButton.setChecked(!isChecked);
									}
								}
							});
						}
					}).start();
				}
				else
				{
					CommonUtils.showTipMsg(getActivity(), getActivity().getString(R.string.no_network_tip));
					switchShelfButton.setChecked(!isChecked);
				}
			}
		});

		final ListView hourseListView = (ListView)getView().findViewById(R.id.hourse_list_id);
		// 处理尾部拖动
		if(Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.GINGERBREAD)
		{
			hourseListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		// 列表点击事件
		hourseListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The adapter item is passed to the detail screen as a Serializable extra under
				// "hourseInfo".
				HourseInfo hourseInfo = (HourseInfo)hourseListView.getItemAtPosition(position);
				Intent intent = new Intent(getActivity(), HourseDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("hourseInfo", hourseInfo);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		// The adapter starts with a null list; refresh() fills it through setList.
		adapter = new HourseAdapter(getActivity(), null, type);
		hourseListView.setAdapter(adapter);

		// Only type 1 loads here; other types stay blank until refresh() is called from outside.
		if(type == 1)
		{
			// 刷新列表
			refresh();
		}
	}

	public void refresh()
	{
		if(CommonUtils.isNetworkAvailable(getActivity()))
		{
			final CustomProgressDialog loadingDialog = CustomProgressDialog.show(getActivity(), "请稍候...", true, null);
			loadingDialog.show();

			// Taken once here: the fragment may be detached, and getActivity() null, before the
			// answer comes.
			final Activity activity = getActivity();
			new Thread(new Runnable()
			{
				public void run()
				{
					final GetHourseResult result = HotelHttpTool.getSingleton().getHourse(activity, String.valueOf(type), null);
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

							// A status-1 answer is read directly for data.size() and hotelStatus,
							// so it must carry both.
							if((result != null) && (result.status == 1))
							{
								if(result.data.size() == 0)
								{
									// The toggle follows hotelStatus in both branches, so it
									// matches the server even when there are no entries.
									switchShelfButton.setChecked(result.hotelStatus.equals("1"));
									contentLayout.setVisibility(View.GONE);
									emptyLayout.setVisibility(View.VISIBLE);
									failLayout.setVisibility(View.GONE);
								}
								else
								{
									switchShelfButton.setChecked(result.hotelStatus.equals("1"));
									contentLayout.setVisibility(View.VISIBLE);
									emptyLayout.setVisibility(View.GONE);
									failLayout.setVisibility(View.GONE);
									// The adapter list is replaced only when entries exist. An
									// empty answer leaves the earlier list in the adapter, hidden
									// behind the empty layout.
									adapter.setList(result.data);
									adapter.notifyDataSetChanged();
								}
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
	 * hourseId and type are forwarded to setHouseShelf. This type parameter shadows the field, so
	 * the refresh() that follows still loads the field's type.
	 */
	public void shelfHourse(final String hourseId, final String type)
	{
		if(CommonUtils.isNetworkAvailable(getActivity()))
		{
			final CustomProgressDialog loadingDialog = CustomProgressDialog.show(getActivity(), "请稍候...", true, null);
			loadingDialog.show();

			new Thread(new Runnable()
			{
				public void run()
				{
					final CommonResult result = HotelHttpTool.getSingleton().setHouseShelf(getActivity(), hourseId, type);
					getActivity().runOnUiThread(new Runnable()
					{
						public void run()
						{
							// 关闭提示框
							if(!getActivity().isFinishing())
							{
								if(loadingDialog.isShowing())
								{
									loadingDialog.dismiss();
								}
							}

							if((result != null) && (result.status == 1))
							{
								// On success the whole list is reloaded, and that reload opens its
								// own progress dialog.
								refresh();
							}
							else
							{
								CommonUtils.showTipMsg(getActivity(), "操作失败，请检查网络或稍后重试");
							}
						}
					});
				}
			}).start();
		}
		else
		{
			// Without a network no request is made and the list is left as it is.
			CommonUtils.showTipMsg(getActivity(), getActivity().getString(R.string.no_network_tip));
		}
	}
}
