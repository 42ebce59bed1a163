/*
 * Shows the details of one order, read-only. The order record comes from the "billDetailInfo"
 * intent extra, or from saved state when the screen is re-created, and it is written back on save
 * so the restored screen shows the same record. onCreate sets up the title bar, then initContent
 * copies the record's fields into the views, then posts a scroll back to the top. A small list
 * adapter and view holder render an array of guest names, one name per row.
 */
package com.u6u.merchant.bargain.activity;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.u6u.merchant.bargain.BaseActivity;
import com.u6u.merchant.bargain.R;
import com.u6u.merchant.bargain.domain.BillDateInfo;
import com.u6u.merchant.bargain.utils.CommonUtils;
import com.u6u.merchant.bargain.utils.LogUtils;
import com.u6u.merchant.bargain.widget.TopMenuBar;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class BillDetailActivity extends BaseActivity {
	/**
	 * Time of the last tap that onClick accepted; taps less than 500 ms after it are ignored.
	 */
	private long lastClickTime = 0L;
	/**
	 * The callback handles no message (it returns false), so this handler serves only to queue the
	 * scroll-to-top runnable from onCreate on the main thread.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			return false;
		}
	});
	/**
	 * Stays null until onCreate reads it; initContent uses its fields without null checks, so the
	 * screen needs a record with every field it reads.
	 */
	private BillDateInfo.BillDateDetailInfo billDetailInfo = null;

	// 交易单号
	TextView billCoderView;
	// 支付类型
	TextView payTypeView;
	// 金额
	TextView moneyView;
	// 电子发票
	TextView ticketView;
	// 交易日期
	TextView createTimeView;
	// 销售
	TextView salerView;
	// 酒店及房型信息
	TextView hourseView;
	// 入住/离店 几晚
	TextView checkLeaveView;
	// 房间数
	TextView numView;
	// 限制变更
	TextView limitTimeView;
	// 联系人姓名
	TextView contactNameView;
	// 联系人手机
	TextView contactPhoneView;
	// 入住人
	TextView checkInPersonView;
	// 入住人列表
	ListView checkInPersonListView;
	// 入住人手机号列表
	ListView phoneListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = BillDetailActivity.class.getSimpleName();
		this.setContentView(R.layout.activity_bill_detail);

		if (this.getIntent().hasExtra("billDetailInfo")) {
			this.billDetailInfo = (BillDateInfo.BillDateDetailInfo) this.getIntent().getSerializableExtra("billDetailInfo");
		}
		// Read after the intent, so a saved record wins when both are present.
		if (savedInstanceState != null
				&& savedInstanceState.getSerializable("billDetailInfo") != null) {
			this.billDetailInfo = (BillDateInfo.BillDateDetailInfo) savedInstanceState
					.getSerializable("billDetailInfo");
		}

		this.initTitleBar();
		this.initContent();

		final ScrollView scrollView = (ScrollView) this.findViewById(R.id.scroll_view);
		// Posting defers the scroll until after onCreate returns, once the filled-in content is in
		// place, so the page opens at its top.
		this.handler.post(new Runnable() {

			@Override
			public void run() {
				scrollView.smoothScrollTo(0, 0);
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Keeps the record so a re-created screen can restore it.
		outState.putSerializable("billDetailInfo", this.billDetailInfo);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void initTitleBar() {
		TopMenuBar topMenuBar = (TopMenuBar) this.findViewById(R.id.top_title_bar);
		topMenuBar.setTitle("订单详情");

		Button titleLeftButton = topMenuBar.getLeftButton();
		Drawable leftDrawable = this.getResources().getDrawable(
				R.drawable.selector_icon_top_back);
		leftDrawable.setBounds(0, 0, leftDrawable.getIntrinsicWidth(),
				leftDrawable.getIntrinsicHeight());
		titleLeftButton.setCompoundDrawables(leftDrawable, null, null, null);
		// The activity handles the tap itself; onClick maps title_btn_left to back().
		titleLeftButton.setOnClickListener(this);

		topMenuBar.hideRightButton();
	}

	private void initContent() {
		this.billCoderView = (TextView) this.findViewById(R.id.bill_coder);
		this.billCoderView.setText(this.billDetailInfo.billCoder);
		this.payTypeView = (TextView) this.findViewById(R.id.pay_type);
		this.payTypeView.setText(CommonUtils.getPayTypeName(this.billDetailInfo.payType));
		this.moneyView = (TextView) this.findViewById(R.id.money);
		this.moneyView.setText(this.billDetailInfo.money + "元");
		this.ticketView = (TextView) this.findViewById(R.id.ticket);
		this.ticketView.setText(this.billDetailInfo.isTicket.equals("1") ? "是" : "否");
		// The created time is cut just before its last ':', which drops the seconds: "14:05:33"
		// shows as "14:05". A value with no ':' makes lastIndexOf return -1, and substring then
		// throws.
		this.createTimeView = (TextView) this.findViewById(R.id.create_time);
		// 格式化日期
		this.createTimeView.setText(this.billDetailInfo.createTime.substring(0,
				this.billDetailInfo.createTime.lastIndexOf(":")));
		this.salerView = (TextView) this.findViewById(R.id.saler);
		this.salerView.setText(this.billDetailInfo.saler);
		this.hourseView = (TextView) this.findViewById(R.id.hourse_info);
		this.hourseView.setText(this.billDetailInfo.houseName);
		this.checkLeaveView = (TextView) this.findViewById(R.id.check_leave_time);
		// Both days are parsed as yyyy-MM-dd and shown as MM月dd日. The night count is the gap in
		// milliseconds divided by 86,400,000 with integer division: two days apart gives
		// 172,800,000 / 86,400,000 = 2, shown as "2晚". If parsing fails, the error is logged and
		// the view keeps its layout text.
		try {
			Date checkTime = format.parse(this.billDetailInfo.startDay);
			Date leaveTime = format.parse(this.billDetailInfo.endDay);
			this.checkLeaveView.setText(sdf.format(checkTime) + "-" + sdf.format(leaveTime)
					+ "  " + ((leaveTime.getTime() - checkTime.getTime()) / (86400 * 1000))
					+ "晚");
		} catch (Exception e) {
			LogUtils.error(TAG, "入离时间解析出错", e);
		}

		this.numView = (TextView) this.findViewById(R.id.hourse_num);
		this.numView.setText(this.billDetailInfo.nums);
		this.limitTimeView = (TextView) this.findViewById(R.id.limit_time);
		this.limitTimeView.setText(this.billDetailInfo.limitTime + "(在线支付不受该限制)");
		this.contactNameView = (TextView) this.findViewById(R.id.contact_name);
		this.contactNameView.setText(this.billDetailInfo.contact.name);
		this.contactPhoneView = (TextView) this.findViewById(R.id.contact_phone);
		this.contactPhoneView.setText(this.billDetailInfo.contact.contactTel);
		this.checkInPersonView = (TextView) this.findViewById(R.id.check_in_person);
		// Only the first guest name is shown; a null or empty array shows empty text.
		this.checkInPersonView
				.setText(this.billDetailInfo.use != null && this.billDetailInfo.use.length != 0 ? this.billDetailInfo.use[0]
						: "");

		ImageView statusFlagView = (ImageView) this.findViewById(R.id.status_flag);
		// The flag appears only for status "2"; any other status hides it. A null status throws.
		statusFlagView.setVisibility(this.billDetailInfo.status.equals("2") ? View.VISIBLE
				: View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Debounce: with taps at 1000 ms and 1300 ms, the second is ignored. The timestamp is
		// updated only when a tap is accepted.
		if (System.currentTimeMillis() - this.lastClickTime >= 500) {
			this.lastClickTime = System.currentTimeMillis();
			switch (v.getId()) {
			case R.id.title_btn_left:
				this.back();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Caches a row's name view in the row's tag, so a recycled row skips findViewById.
	 */
	static final class ViewHolder {
		TextView nameView;
	}

	/**
	 * Adapter over a plain name array; a null array gives zero rows.
	 */
	class CheckInPersonAdapter extends BaseAdapter {
		private String[] persons = null;

		public CheckInPersonAdapter(String[] persons) {
			this.persons = persons;
		}

		@Override
		public int getCount() {
			return this.persons != null ? this.persons.length : 0;
		}

		@Override
		public String getItem(int position) {
			// The position must be within the array; getView calls this only for rows that
			// getCount reported.
			return this.persons != null ? this.persons[position] : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A new row is inflated and tagged with its holder; a recycled row takes its holder
			// back from the tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(BillDetailActivity.this.context).inflate(
						R.layout.item_check_in_person, null);
				viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if (this.getItem(position) != null) {
				viewHolder.nameView.setText(this.getItem(position));
			} else {
				viewHolder.nameView.setText("");
			}
			return convertView;
		}
	}

	/**
	 * Parses the yyyy-MM-dd day strings in initContent; sdf below formats them into the month-day
	 * label.
	 */
	private static final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

	private static final SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
}
