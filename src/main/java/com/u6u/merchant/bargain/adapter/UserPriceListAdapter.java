/*
 * Shows user price requests in a list, choosing one of four row layouts from two tests: whether
 * typeStatus is "1" (quoted) and whether the first hotel entry has a blank houseId (multi-room).
 * getItemViewType and createViewByInfo apply the same two tests, so a recycled view always has the
 * layout its new row needs. getView first fills the fields every layout shares and then only the
 * fields of the chosen layout. Tapping the customer badge opens AuthorityActivity with the auth
 * data, but only when auth status is "2".
 */
package com.u6u.merchant.bargain.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.u6u.merchant.bargain.R;
import com.u6u.merchant.bargain.activity.AuthorityActivity;
import com.u6u.merchant.bargain.domain.UserPriceInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * <b>Description: 用户报价信息显示适配器</b><br/>
 * <b>ClassName:</b> UserPriceListAdapter<br/>
 */
@SuppressLint("SimpleDateFormat")
public class UserPriceListAdapter extends BaseAdapter {

	/** Description: 单房间未报价 */
	private static final int MESSAGE_TYPE_NOT_QUOTE_SINGLE = 0;
	/** Description: 多房间未报价 */
	private static final int MESSAGE_TYPE_NOT_QUOTE_MULT = 1;
	/** Description: 单房间已报价 */
	private static final int MESSAGE_TYPE_QUOTE_SINGLE = 2;
	/** Description: 多房间已报价 */
	private static final int MESSAGE_TYPE_QUOTE_MULT = 3;
	/** Description:输出显示格式 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	/** Description: 当前上下文对象 */
	private Activity context = null;
	/** Description: 当前打气布局对象 */
	private LayoutInflater inflater = null;
	/** Description: 用户价格信息列表对象 */
	private List<UserPriceInfo> list = null;

	/**
	 * 初始化构造
	 * 
	 * @param context
	 * @param list
	 */
	public UserPriceListAdapter(Activity context, List<UserPriceInfo> list) {
		super();
		this.context = context;
		// The inflater is created once here and used by createViewByInfo for every new row.
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	/**
	 * Description: 刷新数据
	 * 
	 * @param list
	 */
	public void setList(List<UserPriceInfo> list) {
		this.list = list;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return list != null ? list.size() : 0;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public UserPriceInfo getItem(int position) {
		return list != null ? list.get(position) : null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 根据类型获取当前视图
	 * 
	 * @return
	 */
	private View createViewByInfo(final UserPriceInfo info, int position) {

		View convertView = null;
		// typeStatus "1" picks a quoted layout and any other value picks a not-quoted one. This
		// must stay in step with getItemViewType, or the list would hand back views with the wrong
		// layout.
		if (info.typeStatus.equals("1")) {
			if (isMultDemand(info)) {
				convertView = inflater.inflate(R.layout.item_quote_mult_history, null);
			} else {
				convertView = inflater.inflate(R.layout.item_quote_single_history, null);
			}
		} else {
			if (isMultDemand(info)) {
				convertView = inflater.inflate(R.layout.item_not_quote_mult_history, null);
			} else {
				convertView = inflater.inflate(R.layout.item_not_quote_single_history, null);
			}
		}
		return convertView;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getViewTypeCount() {
		// One type for each of the four layout constants 0 to 3.
		return 4;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getItemViewType(int position) {

		final UserPriceInfo info = getItem(position);
		if (info == null) {
			// -1 equals Adapter.IGNORE_ITEM_VIEW_TYPE, so a null item's view is not recycled.
			return -1;
		}

		if (info.typeStatus.equals("1")) {// 已报价
			if (isMultDemand(info)) {// 多房间
				return MESSAGE_TYPE_QUOTE_MULT;
			} else {
				return MESSAGE_TYPE_QUOTE_SINGLE;
			}
		} else {// 未报价
			if (isMultDemand(info)) {// 多房间
				return MESSAGE_TYPE_NOT_QUOTE_MULT;
			} else {
				return MESSAGE_TYPE_NOT_QUOTE_SINGLE;
			}
		}
	}

	/**
	 * 判断是否时多需求
	 * 
	 * @return
	 */
	private boolean isMultDemand(UserPriceInfo info) {
		// Reads element 0, so every info passed in needs at least one hotel entry. A null or ""
		// houseId counts as multi-room.
		String hourseId = info.hotel.get(0).houseId;
		return hourseId == null || hourseId.equals("");
	}

	/**
	 * 根据用户信息返回对应的标识
	 * 
	 * @param info
	 * @return
	 */
	private Drawable getCustomTag(UserPriceInfo info) {

		Drawable drawable = null;
		// Auth status "2" wins: comType "1" gives the travel agency icon and any other comType
		// gives the company icon. Otherwise a non-blank memberName gives the VIP icon, and a null
		// result hides the badge.
		if (info.auth.status.equals("2")) {
			if (info.auth.comType.equals("1")) {// 旅行社
				drawable = context.getResources().getDrawable(R.drawable.icon_travel_agency);
			} else {
				drawable = context.getResources().getDrawable(R.drawable.icon_company);
			}
		} else if (info.vip.memberName != null && !info.vip.memberName.trim().equals("")) {
			drawable = context.getResources().getDrawable(R.drawable.icon_vip);
		}
		return drawable;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// 初始化布局对象
		ViewHolder holder = null;

		final UserPriceInfo info = getItem(position);
		// A non-null convertView comes from the same view type, so its tagged holder matches this
		// row's layout.
		if (convertView == null) {
			convertView = createViewByInfo(info, position);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.customerName.setText(info.customerName);

		// 设置客户标识
		Drawable drawable = getCustomTag(info);
		if (drawable != null) {
			holder.customerFlag.setVisibility(View.VISIBLE);
			holder.customerFlag.setImageDrawable(drawable);
		} else {
			holder.customerFlag.setVisibility(View.GONE);
		}

		// 设置点击监听
		holder.customerFlag.setOnClickListener(new View.OnClickListener() {

			/**
			 * {@inheritDoc}
			 */
			@Override
			public void onClick(View v) {
				if (info.auth.status.equals("2")) {
					// 跳转认证界面
					Intent intent = new Intent(context, AuthorityActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("authInfo", info.auth);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			}
		});

		try {
			Date startDate = dateFormat.parse(info.startDay);
			Date endDate = dateFormat.parse(info.endDay);
			// Dividing the millisecond gap by 86,400,000 gives whole days. For example, a start
			// and end three days apart give "startDay至endDay    (3晚)".
			long nights = (endDate.getTime() - startDate.getTime()) / (1000 * 60 * 60 * 24);
			holder.checkLeaveTime.setText(info.startDay + "至" + info.endDay + "    " + "(" + nights + "晚)");
		} catch (ParseException e) {
			e.printStackTrace();
		}

		holder.hourseNum.setText(info.nums);
		holder.demandPrice.setText(info.price + "元/间夜");
		// Only isTicket "1" shows 需要; null or any other value shows 不需要.
		holder.demandTicket.setText("发票：" + (info.isTicket != null && info.isTicket.equals("1") ? "需要" : "不需要"));
		holder.demandTotal.setText(info.money + "元");
		// The sign area is shown only when isCredit is "1".
		holder.signLayout.setVisibility(info.isCredit.equals("1") ? View.VISIBLE : View.GONE);

		// Multi-room layouts show breakfast and room type in separate views. Single-room layouts
		// join them in hourseInfo and add the first hotel's housePrice as the reference price.
		if (isMultDemand(info)) {
			holder.breakfast.setText(info.breakfast);
			holder.hourseType.setText(info.houseType);
		}
		if (!isMultDemand(info)) {
			holder.hourseInfo.setText(info.houseType + "    " + info.breakfast);
			holder.referencePrice.setText("网络价：￥" + info.hotel.get(0).housePrice);
		}

		// Not-quoted rows show createTime as the request time, while quoted rows show it as the
		// quote time further down.
		if (!info.typeStatus.equals("1")) {
			holder.demandTime.setText(info.createTime);
		}

		if (info.typeStatus.equals("1")) {
			// A null or blank houseName shows 无.
			holder.quoteHourseType.setText(info.houseName == null || info.houseName.trim().equals("") ? "无" : info.houseName);
			// The exact string "10000" shows 满房. Otherwise, for example, quotePrice 300 and
			// quoteMoney 900 give "300元/间夜【合计：900元】".
			holder.quotePrice.setText(info.quotePrice.equals("10000") ? "满房" : info.quotePrice + "元/间夜【合计：" + info.quoteMoney + "元】");
			holder.quotePerson.setText(info.saler);
			// The memo area appears only for a non-blank memo, and the memo is shown trimmed.
			if (info.memo != null && !info.memo.trim().equals("")) {
				holder.quoteMemoLayout.setVisibility(View.VISIBLE);
				holder.quoteMemo.setText(info.memo.trim());
			} else {
				holder.quoteMemoLayout.setVisibility(View.GONE);
			}
			holder.quoteTime.setText(info.createTime);
			holder.quoteSignLayout.setVisibility(info.isCredit.equals("1") ? View.VISIBLE : View.GONE);
			// Only sendIsCredit "1" shows 支持.
			holder.quoteSign.setText(info.sendIsCredit.equals("1") ? "支持" : "不支持");
		}
		return convertView;
	}

	/**
	 * The constructor looks up every field id whatever the layout is. Ids missing from the
	 * inflated layout leave their field null, since findViewById returns null, and getView touches
	 * layout-specific fields only in the branch for that row type.
	 */
	final static class ViewHolder {

		/** Description: 客户名称视图 */
		TextView customerName = null;
		/** Description: 客户标识 */
		ImageView customerFlag = null;
		/** Description: 入离视图 */
		TextView checkLeaveTime = null;
		/** Description: 需求房间数量视图 */
		TextView hourseNum = null;
		/** Description: 房间价格视图 */
		TextView demandPrice = null;
		/** Description: 是否需要发票 */
		TextView demandTicket = null;
		/** Description: 总金额 */
		TextView demandTotal = null;
		/** Description: 需求创建时间 */
		TextView demandTime = null;
		/** Description: 当前需求状态 */
		TextView demandStatus;

		/** Description: 早餐信息 */
		TextView breakfast = null;
		/** Description: 房间类型 */
		TextView hourseType = null;
		/** Description: 酒店房间信息 */
		TextView hourseInfo = null;
		/** Description: 网络参考价格 */
		TextView referencePrice = null;
		/** Description: 签署是否支持 */
		LinearLayout signLayout = null;

		/** Description: 报价类型视图 */
		TextView quoteHourseType = null;
		/** Description: 报价金额 */
		TextView quotePrice = null;
		/** Description: 回复人员 */
		TextView quotePerson = null;
		/** Description: 备注区域 */
		LinearLayout quoteMemoLayout = null;
		/** Description: 备注信息 */
		TextView quoteMemo = null;
		/** Description: 报价时间 */
		TextView quoteTime = null;
		/** Description: 签署信息区域 */
		LinearLayout quoteSignLayout = null;
		/** Description: 报价是否支持 */
		TextView quoteSign = null;

		/**
		 * 初始化数据
		 * 
		 * @param view
		 */
		public ViewHolder(View view) {
			super();
			customerName = (TextView) view.findViewById(R.id.custom_name);
			customerFlag = (ImageView) view.findViewById(R.id.customer_flag);
			checkLeaveTime = (TextView) view.findViewById(R.id.check_leave_time);
			hourseNum = (TextView) view.findViewById(R.id.hourse_num);
			demandPrice = (TextView) view.findViewById(R.id.demand_price);
			demandTicket = (TextView) view.findViewById(R.id.demand_ticket);
			demandTotal = (TextView) view.findViewById(R.id.demand_total);
			breakfast = (TextView) view.findViewById(R.id.breakfast);
			hourseType = (TextView) view.findViewById(R.id.hourse_type);
			hourseInfo = (TextView) view.findViewById(R.id.hourse_info);
			referencePrice = (TextView) view.findViewById(R.id.reference_price);
			demandTime = (TextView) view.findViewById(R.id.demand_time);
			demandStatus = (TextView) view.findViewById(R.id.demand_status);
			signLayout = (LinearLayout) view.findViewById(R.id.sign_layout);

			quoteHourseType = (TextView) view.findViewById(R.id.quote_hourse_type);
			quotePrice = (TextView) view.findViewById(R.id.quote_price);
			quotePerson = (TextView) view.findViewById(R.id.quote_person);
			quoteMemoLayout = (LinearLayout) view.findViewById(R.id.quote_memo_layout);
			quoteMemo = (TextView) view.findViewById(R.id.quote_memo);
			quoteTime = (TextView) view.findViewById(R.id.quote_time);
			quoteSignLayout = (LinearLayout) view.findViewById(R.id.quote_sign_layout);
			quoteSign = (TextView) view.findViewById(R.id.quote_sign);
		}
	}
}
