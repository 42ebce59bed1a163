/*
 * Shows a merchant's bills grouped by month as one flat scrolling list. The groups keep their own
 * bill lists, so getCount adds up their sizes and getItem walks the groups until it reaches a flat
 * position, returning that bill with its group's month and nums. getView picks one of two row
 * layouts by the bill's status, shows a month header on the first row of each group and fills in
 * the bill's fields. For bills with status "6" it also sets up two buttons, each of which opens a
 * confirmation dialog and then calls sureBill on the hosting BillActivity.
 */
package com.u6u.merchant.bargain.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.u6u.merchant.bargain.R;
import com.u6u.merchant.bargain.activity.BillActivity;
import com.u6u.merchant.bargain.domain.BillDateInfo;
import com.u6u.merchant.bargain.domain.BillDateInfo.BillDateDetailInfo;
import com.u6u.merchant.bargain.utils.CommonUtils;
import com.u6u.merchant.bargain.widget.CustomAlertDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("SimpleDateFormat")
public class BillAdapter extends BaseAdapter {

	/**
	 * Must be a BillActivity when status "6" rows are shown, because the dialog confirm handlers
	 * cast it to call sureBill.
	 */
	private Activity context = null;
	private LayoutInflater inflater = null;
	/**
	 * Month groups; the bills of each group are in its own inner list.
	 */
	private List<BillDateInfo> list = null;

	public BillAdapter(Activity context, List<BillDateInfo> list) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	/**
	 * Only the reference is replaced; the rows are not redrawn until notifyDataSetChanged is
	 * called.
	 */
	public void setList(List<BillDateInfo> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// The total is the number of bills, not groups: groups of 3 and 2 bills give 5 rows.
		int cnt = 0;
		if (list != null) {
			for (BillDateInfo info : list) {
				cnt += info.list.size();
			}
			return cnt;
		} else {
			return 0;
		}
	}

	@Override
	public Map<String, Object> getItem(int position) {
		// The search takes time proportional to the position on every call. With groups of 3 and 2
		// bills, positions 0 to 2 fall in group 0 and 3 to 4 in group 1, so position 4 gives i=1,
		// j=1.
		Map<String, Object> item = new HashMap<String, Object>();
		int pos = 0;
		for (int i = 0; i < list.size(); i++) {
			for (int j = 0; j < list.get(i).list.size(); j++) {
				if (pos == position) {
					item.put("month", list.get(i).month);
					item.put("nums", list.get(i).nums);
					item.put("bill", list.get(i).list.get(j));
					return item;
				}
				pos++;
			}
		}
		// Reached only when the position is at or beyond getCount(); the map is then empty.
		return item;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 根据账单状态创建待处理或已处理账单的View
	 * 
	 * @param model
	 * @param position
	 * @return
	 */
	private View createViewByStatus(Map<String, Object> model, int position) {
		// The layout is chosen by the same status test that getItemViewType uses, so a recycled
		// view always has the layout its type promises.
		BillDateDetailInfo bill = (BillDateDetailInfo) getItem(position).get(
				"bill");
		if (!bill.status.equals("6")) {
			return inflater.inflate(R.layout.item_bill, null);
		}
		return inflater.inflate(R.layout.item_not_pay_bill, null);
	}

	@Override
	public int getViewTypeCount() {
		// Must stay equal to the number of distinct values getItemViewType returns, and those
		// values must lie in 0 to 1.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		BillDateDetailInfo bill = (BillDateDetailInfo) getItem(position).get(
				"bill");
		// Any status other than "6", including other non-"6" codes, counts as PAYED_BILL.
		if (!bill.status.equals("6")) {
			return PAYED_BILL;
		}
		return NOT_PAY_BILL;
	}

	private static final int NOT_PAY_BILL = 0;
	private static final int PAYED_BILL = 1;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		Map<String, Object> curItem = getItem(position);
		final BillDateDetailInfo bill = (BillDateDetailInfo) curItem
				.get("bill");
		// The list only passes back a view of the same view type, so a cached holder always
		// matches this row's layout. An id the inflated layout lacks leaves its holder field null.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = createViewByStatus(curItem, position);
			viewHolder.dateLayout = (FrameLayout) convertView
					.findViewById(R.id.date_layout);
			viewHolder.dateView = (TextView) convertView
					.findViewById(R.id.date);
			viewHolder.hourseNameView = (TextView) convertView
					.findViewById(R.id.hourse_name);
			viewHolder.hourseNumView = (TextView) convertView
					.findViewById(R.id.hourse_num);
			viewHolder.orderUserView = (TextView) convertView
					.findViewById(R.id.order_user);
			viewHolder.contactUserView = (TextView) convertView
					.findViewById(R.id.contact);
			viewHolder.contactPhoneView = (TextView) convertView
					.findViewById(R.id.phone);
			viewHolder.orderTimeView = (TextView) convertView
					.findViewById(R.id.bill_time);
			viewHolder.moneyView = (TextView) convertView
					.findViewById(R.id.money);
			viewHolder.payTypeView = (TextView) convertView
					.findViewById(R.id.pay_type);
			viewHolder.salerView = (TextView) convertView
					.findViewById(R.id.saller);
			viewHolder.noHourseBtn = (Button) convertView
					.findViewById(R.id.no_hourse_btn);
			viewHolder.hasHourseBtn = (Button) convertView
					.findViewById(R.id.has_hourse_btn);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// A header appears where the month text differs from the previous row's. With groups of 3
		// and 2 bills, rows 0 and 3 get headers.
		if (position == 0) {
			viewHolder.dateLayout.setVisibility(View.VISIBLE);
			viewHolder.dateView.setText(curItem.get("month").toString() + "("
					+ curItem.get("nums").toString() + "单)");
		} else {
			Map<String, Object> preItem = getItem(position - 1);
			if (!curItem.get("month").toString()
					.equals(preItem.get("month").toString())) {
				viewHolder.dateLayout.setVisibility(View.VISIBLE);
				viewHolder.dateView.setText(curItem.get("month").toString() + "("
						+ curItem.get("nums").toString() + "单)");
			} else {
				// Hiding must be explicit because a recycled view may still show a header from its
				// earlier row.
				viewHolder.dateLayout.setVisibility(View.GONE);
			}
		}

		viewHolder.hourseNameView.setText(bill.houseName);
		viewHolder.hourseNumView.setText(bill.nums + "间");
		viewHolder.orderUserView.setText("预定人：" + bill.customerName);
		viewHolder.contactUserView.setText("联系人：" + bill.contact.name);
		viewHolder.contactPhoneView.setText("手机：" + bill.contact.contactTel);
		// Cuts the time at its last colon, so "10:05:30" shows as "10:05".
		viewHolder.orderTimeView.setText("订单时间："
				+ bill.createTime.substring(0, bill.createTime.lastIndexOf(":")));
		viewHolder.moneyView.setText("￥" + bill.money);
		// Pay type and seller are filled only on the paid layout. The other layout gets fresh
		// listeners on every bind, so each listener captures this row's bill and not the bill of
		// the view's earlier row.
		if (!bill.status.equals("6")) {
			viewHolder.payTypeView.setText(CommonUtils
					.getPayTypeName(bill.payType));
			viewHolder.salerView.setText("销售员：" + bill.saler);
		} else {
			viewHolder.noHourseBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each click builds a new dialog. Confirming dismisses it and then sends the
					// bill id with "1"; the other button sends "2".
					final CustomAlertDialog dialog = new CustomAlertDialog(
							context);
					dialog.setTitle("提示");
					dialog.setMessage("确认回复满房？\n满房即表示该单不能成交");
					dialog.setButton("确定", new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							((BillActivity) context).sureBill(bill.billId, "1");
						}
					}, "取消", new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				}
			});
			viewHolder.hasHourseBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					final CustomAlertDialog dialog = new CustomAlertDialog(
							context);
					dialog.setTitle("提示");
					dialog.setMessage("确认允许该单可预订？");
					dialog.setButton("确定", new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							((BillActivity) context).sureBill(bill.billId, "2");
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
		return convertView;
	}

	/**
	 * Caches the row's child views, stored as the row's tag so they are not looked up again.
	 */
	static final class ViewHolder {
		FrameLayout dateLayout;
		TextView dateView;
		TextView hourseNameView;
		TextView hourseNumView;
		TextView orderUserView;
		TextView contactUserView;
		TextView contactPhoneView;
		TextView orderTimeView;
		TextView moneyView;
		TextView payTypeView;
		TextView salerView;
		Button noHourseBtn;
		Button hasHourseBtn;
	}
}
