/*
 * Binds a list of hotel booking demands to ListView rows and carries out the merchant's response
 * to each one. getView picks one of two row layouts by whether the demand's first hotel entry
 * names a house, fills the row and wires its buttons. Those buttons open the quote screens or,
 * after a confirmation dialog, call fullHourse or agreeDemand. Both of those check the demand with
 * the server on a worker thread, then either drop it or send a quote, and post every UI change
 * back with runOnUiThread. Finished demands are removed from the list the caller passed in, and
 * per-demand switch state is kept in signedDemandIds rather than in the recycled rows.
 */
package com.u6u.merchant.bargain.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.u6u.merchant.bargain.R;
import com.u6u.merchant.bargain.activity.AuthorityActivity;
import com.u6u.merchant.bargain.activity.BusinessActivity;
import com.u6u.merchant.bargain.activity.QuoteActivity;
import com.u6u.merchant.bargain.activity.SelectHourseActivity;
import com.u6u.merchant.bargain.domain.DemandInfo;
import com.u6u.merchant.bargain.domain.HourseInfo;
import com.u6u.merchant.bargain.http.BusinessHttpTool;
import com.u6u.merchant.bargain.http.HotelHttpTool;
import com.u6u.merchant.bargain.http.response.CheckDemandResult;
import com.u6u.merchant.bargain.http.response.CommonResult;
import com.u6u.merchant.bargain.http.response.GetHourseResult;
import com.u6u.merchant.bargain.utils.CommonUtils;
import com.u6u.merchant.bargain.utils.DisplayUtils;
import com.u6u.merchant.bargain.widget.CustomAlertDialog;
import com.u6u.merchant.bargain.widget.CustomProgressDialog;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class DemandAdapter extends BaseAdapter {

	/**
	 * This must be an Activity because the worker threads post results with runOnUiThread and
	 * check isFinishing before dismissing dialogs.
	 */
	private Activity context = null;
	private LayoutInflater inflater = null;
	private List<DemandInfo> list = null;
	private ListView demandListView = null;
	private RelativeLayout emptyLayout = null;
	/**
	 * Shared by every instance and used only from getView, which ListView calls on the UI thread.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/** Demands whose sign switch is on. */
	private Set<String> signedDemandIds = new HashSet<String>();
	
	public DemandAdapter(Activity context,List<DemandInfo> list,ListView demandListView,RelativeLayout emptyLayout){
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		// The list is held by reference, so removals made by fullHourse and agreeDemand change the
		// caller's list too.
		this.list = list;
		this.demandListView = demandListView;
		this.emptyLayout = emptyLayout;
	}
	
	/**
	 * A null list counts as empty, so the ListView shows no rows.
	 */
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	/**
	 * Returns null only when the list is null; otherwise an out-of-range position throws from
	 * List.get.
	 */
	public DemandInfo getItem(int position) {
		return list != null ? list.get(position) : null;
	}

	/**
	 * Positions double as ids, so an id moves to another demand once an earlier one is removed.
	 */
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * A non-empty houseId on the first hotel entry means a single-house demand and gets
	 * item_single_demand; a null or empty one gets item_mult_demand. The hotel list must hold at
	 * least one entry or get(0) throws.
	 */
	private View createViewByDemand(DemandInfo demandInfo){
		String houseId = demandInfo.hotel.get(0).houseId;
		return houseId != null && !houseId.equals("") ? inflater.inflate(R.layout.item_single_demand,null) : inflater.inflate(R.layout.item_mult_demand,null);
	}
	
	@Override
	public int getViewTypeCount() {
		// Two layouts: type 0 for multi-house rows and type 1 for single-house rows, as
		// getItemViewType returns them.
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Uses the same houseId test as createViewByDemand, so a recycled convertView has the
		// layout the demand needs: houseId "H1" gives 1, while "" or null gives 0.
		DemandInfo demandInfo = getItem(position);
		if(demandInfo == null){
			return -1;
		}
		String houseId = demandInfo.hotel.get(0).houseId;
		return houseId != null && !houseId.equals("") ? 1 : 0;
	}
	
	/**
	 * The inverse of the single-house test: true when the first hotel entry's houseId is null or
	 * empty.
	 */
	private boolean isMultDemand(DemandInfo demandInfo){
		String houseId = demandInfo.hotel.get(0).houseId;
		return houseId == null || houseId.equals("");
	}
	
	/**
	 * Returns the badge for the row's customer, or null when the customer is neither authenticated
	 * (auth.status "2") nor a VIP with a non-blank memberName; getView hides the flag on null. For
	 * authenticated customers comType "1" picks the travel-agency icon and any other value the
	 * company icon.
	 */
	private Drawable getCustomTag(DemandInfo demandInfo){
		Drawable flagDrawable = null;
		
		//认证通过时优先显示认证标识，否则VIP显示VIP标识
		if(demandInfo.auth.status.equals("2")){
			if(demandInfo.auth.comType.equals("1")){
				flagDrawable = context.getResources().getDrawable(R.drawable.icon_travel_agency);
			}
			else{
				flagDrawable = context.getResources().getDrawable(R.drawable.icon_company);
			}
		}
		else if(demandInfo.vip.memberName != null && !demandInfo.vip.memberName.trim().equals("")){//是VIP
			flagDrawable = context.getResources().getDrawable(R.drawable.icon_vip);
		}
		return flagDrawable;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final DemandInfo demandInfo = getItem(position);
		final ViewHolder holder;
		// Rows are reused: a new view is inflated and its ViewHolder stored as the tag only when
		// ListView offers no convertView; otherwise the holder from the earlier inflate is taken
		// back.
		if (convertView == null) {
			convertView = createViewByDemand(demandInfo);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.customerName.setText(demandInfo.customerName);
		
		Drawable flagDrawable = getCustomTag(demandInfo);
		
		if(flagDrawable != null){
			holder.customerFlag.setVisibility(View.VISIBLE);
			holder.customerFlag.setImageDrawable(flagDrawable);
		}
		else{
			holder.customerFlag.setVisibility(View.GONE);
		}
		
		// A listener is set on every bind so a reused row does not keep the previous demand's
		// handler. It opens AuthorityActivity with the auth object only for authenticated
		// customers; other clicks do nothing.
		holder.customerFlag.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				if(demandInfo.auth.status.equals("2")){
					Intent intent = new Intent(context,AuthorityActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("authInfo", demandInfo.auth);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			}
		});

		holder.checkTime.setText(demandInfo.startDay);
		holder.leaveTime.setText(demandInfo.endDay);
		try {
			// Both days use the "yyyy-MM-dd" format. Nights are the millisecond gap divided by
			// 86,400,000, rounded, so a daylight-saving hour does not change them. Days three
			// apart give 259,200,000 / 86,400,000 = 3.
			Date startDate = dateFormat.parse(demandInfo.startDay);
			Date endDate = dateFormat.parse(demandInfo.endDay);
			holder.night.setText("(" + Math.round((endDate.getTime() - startDate.getTime())
					/ (1000 * 60 * 60 * 24.0)) + "晚)");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		holder.hourseNum.setText(demandInfo.nums);
		holder.price.setText(demandInfo.price + "元/间夜");
		holder.ticket.setText("发票："
				+ (demandInfo.isTicket != null && demandInfo.isTicket.equals("1") ? "需要" : "不需要"));
		holder.money.setText(demandInfo.money + "元");
		
		// expireSeconds arrives as a string; a non-numeric value throws NumberFormatException out
		// of getView. 125 seconds splits into formatNum(2) minutes and formatNum(5) seconds.
		int expireSeconds = Integer.parseInt(demandInfo.expireSeconds);
        String hourseLeftTime = CommonUtils.formatNum(expireSeconds / 60) + ":" + CommonUtils.formatNum(expireSeconds % 60) + "后结束";
        SpannableString ss = new SpannableString(hourseLeftTime);  
        // The 18sp size covers characters 0 to 5, which is the whole minutes:seconds part only
        // when each formatted number is two characters wide.
        ss.setSpan(new AbsoluteSizeSpan(DisplayUtils.sp2px(context, 18)), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.leftTime.setText(ss);
		
		// The sign switch is shown only for demands whose isCredit is "1".
		holder.signLayout.setVisibility(demandInfo.isCredit
				.equals("1") ? View.VISIBLE : View.GONE);
		// The switch's state belongs to the demand, not to the row, which is reused for others.
		holder.signSwitch.setOnCheckedChangeListener(null);
		// The previous listener was cleared just above, so restoring this demand's state does not
		// add or remove the id of whatever demand the row showed before.
		holder.signSwitch.setChecked(signedDemandIds.contains(demandInfo.demandId));
		holder.signSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					signedDemandIds.add(demandInfo.demandId);
				} else {
					signedDemandIds.remove(demandInfo.demandId);
				}
			}
		});
		// The credit flag is read from the switch when the user confirms, not when the row is
		// bound; it is "1" only if the demand's isCredit is "1" and the switch is on.
		holder.rejectBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				final CustomAlertDialog dialog = new CustomAlertDialog(context);
				dialog.setTitle("提示");
				
				dialog.setMessage("是否确认满房间？");
				
				dialog.setButton("确认满房", new OnClickListener() {

					@Override
					public void onClick(View v) {
						fullHourse(demandInfo,demandInfo.isCredit
								.equals("1") && holder.signSwitch.isChecked() ? "1" : "0");
						dialog.dismiss();
					}
				}, "点错了", new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}
		});

		holder.quoteBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				
				// Multi-house demands need the merchant to pick a house first, so the house list
				// is fetched; single-house demands go straight to the quote screen.
				if(isMultDemand(demandInfo)){

					if (CommonUtils.isNetworkAvailable(context)) {

						final CustomProgressDialog loadingDialog = CustomProgressDialog
								.show(context, "请稍候...", true, null);
						loadingDialog.show();

						// The HTTP call runs off the UI thread; back on it, the dialog is
						// dismissed only if the activity is not finishing and the dialog is still
						// showing.
						new Thread(new Runnable() {
							public void run() {
								final GetHourseResult result = HotelHttpTool
										.getSingleton().getHourse(context, "1",
												demandInfo.startDay);
								context.runOnUiThread(new Runnable() {
									public void run() {
										if (!context.isFinishing()
												&& loadingDialog.isShowing()) {
											loadingDialog.dismiss();
										}
										// A reply counts as success only when it is non-null with
										// status 1.
										if (result != null && result.status == 1) {
											Intent intent = new Intent(context,
													SelectHourseActivity.class);
											Bundle bundle = new Bundle();
											bundle.putSerializable("hourseList",
													(Serializable) result.data);
											bundle.putSerializable(
													"demandInfo", demandInfo);
											bundle.putString(
													"isCredit",
													demandInfo.isCredit
															.equals("1") && holder.signSwitch.isChecked() ? "1"
															: "0");
											intent.putExtras(bundle);
											context.startActivity(intent);
										} else {
											CommonUtils.showTipMsg(context, "房型列表加载失败，请检查网络或稍后重试");
										}

									}
								});
							}
						}).start();
					} else {
						CommonUtils.showTipMsg(context,
								context.getString(R.string.no_network_tip));
					}
				}
				else{
					// Builds the house from the demand's first hotel entry and its room fields;
					// imgs stays unset when litpic is null or empty.
					HourseInfo hourseInfo = new HourseInfo();
					hourseInfo.houseId = demandInfo.hotel.get(0).houseId;
					hourseInfo.name = demandInfo.hotel.get(0).houseName;
					if(demandInfo.litpic != null && !demandInfo.litpic.equals("")){
						hourseInfo.imgs = new String[]{demandInfo.litpic};
					}
					hourseInfo.breakfast = demandInfo.breakfast;
					hourseInfo.area = demandInfo.area;
					hourseInfo.bed = demandInfo.bed;
					hourseInfo.price = demandInfo.hotel.get(0).housePrice;
					hourseInfo.vipPrice = demandInfo.hotel.get(0).houseVipPrice;
					
					Intent intent = new Intent(context,QuoteActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("hourseInfo", hourseInfo);
					bundle.putSerializable("demandInfo", demandInfo);
					bundle.putString("isCredit", demandInfo.isCredit.equals("1") && holder.signSwitch.isChecked() ? "1" : "0");
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			}
		});
		
		// findViewById yields null for ids the inflated layout lacks, so each branch fills only
		// the views its layout has and skips the group when its first view is null.
		if(isMultDemand(demandInfo)){
			if(holder.breakfast != null){
				holder.breakfast.setText(demandInfo.breakfast);
				holder.hourseType.setText(demandInfo.houseType);
			}
		}
		else{
			if(holder.hourseInfo != null){
				holder.hourseInfo.setText(demandInfo.houseType + "    " + demandInfo.breakfast);
				holder.referencePrice.setText("网络价：￥" + demandInfo.hotel.get(0).housePrice);
				// Agree asks for confirmation and then calls agreeDemand, with the same credit
				// rule as the reject button.
				holder.agreeButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						final CustomAlertDialog dialog = new CustomAlertDialog(context);
						dialog.setTitle("提示");
						
						dialog.setMessage("确定同意？");
						
						dialog.setButton("确定", new OnClickListener() {

							@Override
							public void onClick(View v) {
								agreeDemand(demandInfo,demandInfo.isCredit
										.equals("1") && holder.signSwitch.isChecked() ? "1" : "0");
								dialog.dismiss();
							}
						}, "取消", new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
					}
				});
			}
		}

		return convertView;
	}
	
	/**
	 * Runs the full-house response for one demand. The progress dialog is shown before the network
	 * check and dismissed on every path. The worker thread first asks the server for the demand's
	 * state, then either drops the demand or sends a quote; all list and view changes happen
	 * inside runOnUiThread because the ListView reads the same list on the UI thread.
	 */
	private void fullHourse(final DemandInfo demandInfo,final String isCredit){
		final CustomProgressDialog loadingDialog = CustomProgressDialog
				.show(context, "请稍候...", true, null);
		loadingDialog.show();
		
		if (CommonUtils.isNetworkAvailable(context))
        {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					final CheckDemandResult result = BusinessHttpTool.getSingleton().checkDemandById(context, demandInfo.demandId);
					// A null reply, a status other than 1 or a missing data object all end with
					// the failure tip and no quote sent.
					if(result == null || result.status != 1 || result.data == null){
						context.runOnUiThread(new Runnable() {
	                        public void run() {
	                            if (!context.isFinishing() && loadingDialog.isShowing())
	                            {
	                                loadingDialog.dismiss();
	                            }
	                            CommonUtils.showTipMsg(context, "操作失败，请检查网络或稍后重试");
	                        }
	                    });
						return;
					}
					// Status "0" from the check takes the demand off the list without quoting, and
					// the server's own message is shown as the tip.
					if(result.data.status.equals("0")){
						context.runOnUiThread(new Runnable() {
	                        public void run() {
	                            if (!context.isFinishing() && loadingDialog.isShowing())
	                            {
	                                loadingDialog.dismiss();
	                            }
	                            CommonUtils.showTipMsg(context, result.data.msg);
	                            // Removes only the first entry with the same demandId, then stops.
	                            Iterator<DemandInfo> iter = list.iterator();
		        				while(iter.hasNext()){
		        					DemandInfo info = iter.next();
		        					if(info.demandId.equals(demandInfo.demandId)){
		        						iter.remove();
		        						break;
		        					}
		        				}
		        				// When the last demand is gone the list view is hidden and the
		        				// empty layout shown in place of notifying the adapter.
		        				if(list.size() > 0){
		        					notifyDataSetChanged();
		        				}
		        				else{
		        					demandListView.setVisibility(View.GONE);
		        					emptyLayout.setVisibility(View.VISIBLE);
		        				}
		        				
		        				if(BusinessActivity.instance != null){
		        					BusinessActivity.instance.setBusinessMenuBadge();
		        				}
	                        }
	                    });
					}
					else{
						// Null house fields are sent as empty strings; for a multi-house demand
						// both are empty.
						String hourseId = demandInfo.hotel.get(0).houseId != null && !demandInfo.hotel.get(0).houseId.equals("")
	                            ? demandInfo.hotel.get(0).houseId : "";
	                    String hourseName = demandInfo.hotel.get(0).houseName != null && !demandInfo.hotel.get(0).houseName.equals("")
	                            ? demandInfo.hotel.get(0).houseName : "";
	                    
	                    // Runs on the worker thread straight after the check. This call differs
	                    // from agreeDemand's in passing the fixed "10000" where agreeDemand passes
	                    // the price, and "1" instead of "0" as the last argument.
	                    final CommonResult quoteResult = BusinessHttpTool.getSingleton()
	                            .quoteDemand(context, demandInfo.demandUserId, demandInfo.startDay, demandInfo.endDay,
	                                    demandInfo.nums, demandInfo.price, demandInfo.isTicket, demandInfo.customerId,
	                                    demandInfo.customerName, demandInfo.demandId, hourseId, hourseName, "10000",
	                                    demandInfo.money, null, demandInfo.customerTel,isCredit , demandInfo.quoteId, "1");
	                    
	                    // Only a non-null reply with status 1 removes the demand; success also
	                    // refreshes the price tip and the menu badge when
	                    // BusinessActivity.instance is set.
	                    if(quoteResult != null && quoteResult.status == 1){
	                    	context.runOnUiThread(new Runnable() {
		                        public void run() {
		                            if (!context.isFinishing() && loadingDialog.isShowing())
		                            {
		                                loadingDialog.dismiss();
		                            }
		                            CommonUtils.showTipMsg(context, "操作成功");
		                            
		                            Iterator<DemandInfo> iter = list.iterator();
		        					while(iter.hasNext()){
		        						DemandInfo info = iter.next();
		        						if(info.demandId.equals(demandInfo.demandId)){
		        							iter.remove();
		        							break;
		        						}
		        					}
		        					if(list.size() > 0){
		        						notifyDataSetChanged();
		        					}
		        					else{
		        						demandListView.setVisibility(View.GONE);
		        						emptyLayout.setVisibility(View.VISIBLE);
		        					}
		        					
		        					if(BusinessActivity.instance != null){
		        						BusinessActivity.instance.refreshUserPriceTip();
		        						BusinessActivity.instance.setBusinessMenuBadge();
		        					}
		                        }
		                    });
	                    }
	                    else{
	                    	context.runOnUiThread(new Runnable() {
		                        public void run() {
		                            if (!context.isFinishing() && loadingDialog.isShowing())
		                            {
		                                loadingDialog.dismiss();
		                            }
		                            CommonUtils.showTipMsg(context,
		                                    "操作失败，请检查网络或稍后重试");
		                        }
		                    });
	                    }
					}
				}
			}).start();
        }
        else
        {
        	// Without a network the dialog shown above is closed at once and no thread starts.
        	loadingDialog.dismiss();
        	CommonUtils.showTipMsg(context, context.getString(R.string.no_network_tip));
        }
	}
	
	/**
	 * Follows the same check-then-quote path as fullHourse, with its own failure and success tips.
	 */
	private void agreeDemand(final DemandInfo demandInfo,final String isCredit){
		
		final CustomProgressDialog loadingDialog = CustomProgressDialog
				.show(context, "请稍候...", true, null);
		loadingDialog.show();
		
		if (CommonUtils.isNetworkAvailable(context))
        {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					final CheckDemandResult result = BusinessHttpTool.getSingleton().checkDemandById(context, demandInfo.demandId);
					if(result == null || result.status != 1 || result.data == null){
						context.runOnUiThread(new Runnable() {
	                        public void run() {
	                            if (!context.isFinishing() && loadingDialog.isShowing())
	                            {
	                                loadingDialog.dismiss();
	                            }
	                            CommonUtils.showTipMsg(context, "报价失败，请检查网络或稍后重试");
	                        }
	                    });
						return;
					}
					if(result.data.status.equals("0")){
						context.runOnUiThread(new Runnable() {
	                        public void run() {
	                            if (!context.isFinishing() && loadingDialog.isShowing())
	                            {
	                                loadingDialog.dismiss();
	                            }
	                            CommonUtils.showTipMsg(context, result.data.msg);
	                            Iterator<DemandInfo> iter = list.iterator();
		        				while(iter.hasNext()){
		        					DemandInfo info = iter.next();
		        					if(info.demandId.equals(demandInfo.demandId)){
		        						iter.remove();
		        						break;
		        					}
		        				}
		        				if(list.size() > 0){
		        					notifyDataSetChanged();
		        				}
		        				else{
		        					demandListView.setVisibility(View.GONE);
		        					emptyLayout.setVisibility(View.VISIBLE);
		        				}
		        				
		        				if(BusinessActivity.instance != null){
		        					BusinessActivity.instance.setBusinessMenuBadge();
		        				}
	                        }
	                    });
					}
					else{
                        // Unlike fullHourse, houseId and houseName are passed as they are, null or
                        // empty included.
                        String hourseId = demandInfo.hotel.get(0).houseId;
                        String hourseName = demandInfo.hotel.get(0).houseName;
                        
                        // Passes demandInfo.price in the slot where fullHourse passes "10000", and
                        // "0" as the last argument.
                        final CommonResult quoteResult = BusinessHttpTool.getSingleton().quoteDemand(context, demandInfo.demandUserId,
        						demandInfo.startDay, demandInfo.endDay, demandInfo.nums,
        						demandInfo.price, demandInfo.isTicket, demandInfo.customerId,demandInfo.customerName,
        						demandInfo.demandId, hourseId, hourseName, demandInfo.price, demandInfo.money, null, demandInfo.customerTel,isCredit, demandInfo.quoteId, "0");
                        
                        // As in fullHourse, only a non-null reply with status 1 counts as success
                        // and removes the demand.
                        if(quoteResult != null && quoteResult.status == 1){
                        	context.runOnUiThread(new Runnable() {
		                        public void run() {
		                            if (!context.isFinishing() && loadingDialog.isShowing())
		                            {
		                                loadingDialog.dismiss();
		                            }
		                            CommonUtils.showTipMsg(context, "报价成功");
		                            
		                            Iterator<DemandInfo> iter = list.iterator();
		        					while(iter.hasNext()){
		        						DemandInfo info = iter.next();
		        						if(info.demandId.equals(demandInfo.demandId)){
		        							iter.remove();
		        							break;
		        						}
		        					}
		        					if(list.size() > 0){
		        						notifyDataSetChanged();
		        					}
		        					else{
		        						demandListView.setVisibility(View.GONE);
		        						emptyLayout.setVisibility(View.VISIBLE);
		        					}
		        					
		        					if(BusinessActivity.instance != null){
		        						BusinessActivity.instance.refreshUserPriceTip();
		        						BusinessActivity.instance.setBusinessMenuBadge();
		        					}
		                        }
		                    });
                        }
                        else{
                        	context.runOnUiThread(new Runnable() {
		                        public void run() {
		                            if (!context.isFinishing() && loadingDialog.isShowing())
		                            {
		                                loadingDialog.dismiss();
		                            }
		                            CommonUtils.showTipMsg(context,
		                                    "报价失败，请检查网络或稍后重试");
		                        }
		                    });
                        }
					}
				}
			}).start();
        }
        else
        {
        	loadingDialog.dismiss();
        	CommonUtils.showTipMsg(context, context.getString(R.string.no_network_tip));
        }
		
	}
	
	/**
	 * Caches the row's views once per inflated row so rebinding a reused row needs no lookups.
	 * Fields whose ids the inflated layout lacks stay null; getView uses breakfast and hourseType
	 * only for multi-house rows and hourseInfo, referencePrice and agreeButton only for
	 * single-house rows.
	 */
	static final class ViewHolder {
		
		TextView 								customerName;
		ImageView 								customerFlag;
		TextView 								checkTime;
		TextView 								leaveTime;
		TextView 								night;
		TextView 								hourseNum;
		TextView 								price;
		TextView 								ticket;
		TextView 								money;
		TextView 								leftTime;
		RelativeLayout							signLayout;
		ToggleButton							signSwitch;
		Button									quoteBtn;
		Button									rejectBtn;
		
		TextView								breakfast;
		TextView								hourseType;
		
		TextView								hourseInfo;
		TextView								referencePrice;
		Button									agreeButton;
		
		public ViewHolder(View v) {
			customerName = (TextView) v.findViewById(R.id.customer_name);
			customerFlag = (ImageView) v.findViewById(R.id.customer_flag);
			checkTime = (TextView) v.findViewById(R.id.check_time);
			leaveTime = (TextView) v.findViewById(R.id.leave_time);
			night = (TextView) v.findViewById(R.id.night);
			hourseNum = (TextView) v.findViewById(R.id.hourse_num);
			price = (TextView) v.findViewById(R.id.price);
			ticket = (TextView) v.findViewById(R.id.ticket);
			money = (TextView) v.findViewById(R.id.money);
			leftTime = (TextView) v.findViewById(R.id.left_time);
			signLayout = (RelativeLayout) v.findViewById(R.id.sign_layout);
			signSwitch = (ToggleButton) v.findViewById(R.id.sign_switch);
			quoteBtn = (Button) v.findViewById(R.id.quote_btn);
			rejectBtn = (Button) v.findViewById(R.id.reject_btn);
			
			breakfast = (TextView) v.findViewById(R.id.breakfast);
			hourseType = (TextView) v.findViewById(R.id.hourse_type);
			
			hourseInfo = (TextView) v.findViewById(R.id.hourse_info);
			referencePrice = (TextView) v.findViewById(R.id.reference_price);
			agreeButton = (Button) v.findViewById(R.id.agree_demand_btn);
		}
	}

}
