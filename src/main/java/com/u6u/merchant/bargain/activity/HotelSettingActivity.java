/*
 * Shows a summary of the merchant's own hotel, read from the shared
 * BargainApplication.instance.myHotelInfo, and opens a separate editing screen for each field.
 * onCreate binds the rows and views once; onResume rewrites every summary field from the shared
 * hotel info each time the screen comes back to the front, so values changed on the editing
 * screens show up on return. Clicks pass a 500 ms guard before being dispatched by view id.
 */
package com.u6u.merchant.bargain.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.u6u.merchant.bargain.BargainApplication;
import com.u6u.merchant.bargain.BaseActivity;
import com.u6u.merchant.bargain.R;
import com.u6u.merchant.bargain.domain.FacilityInfo;
import com.u6u.merchant.bargain.domain.HotelInfo;
import com.u6u.merchant.bargain.widget.TopMenuBar;

public class HotelSettingActivity extends BaseActivity {
	/**
	 * Time of the last accepted click in milliseconds; only accepted clicks update it.
	 */
	private long lastClickTime = 0;
	private TextView albumNumView = null;
	private TextView addressView = null;
	private TextView limitTimeView = null;
	private TextView facilityView = null;
	private TextView phoneView = null;
	private TextView tipView = null;
	private TextView descView = null;
	private TextView vipView = null;
	private TextView circumView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		TAG = HotelSettingActivity.class.getSimpleName();
		setContentView(R.layout.activity_hotel_setting);
		
		initTitleBar();
		initContent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// When there is no hotel info, nothing is rewritten and each view keeps whatever text it
		// already had.
		if(BargainApplication.instance.myHotelInfo != null) {
			HotelInfo hotelInfo = BargainApplication.instance.myHotelInfo;
			
			// Album count is the total of inside and outside pictures, each null array counting as
			// zero; 4 inside and 2 outside show as 6 followed by the unit.
			int count = 0;
			if (hotelInfo.imgs != null) {
				if (hotelInfo.imgs.inside != null) {
					count += hotelInfo.imgs.inside.length;
				}
				if (hotelInfo.imgs.out != null) {
					count += hotelInfo.imgs.out.length;
				}
			}
			albumNumView.setText(count + "张");
			
			// Each text field below follows the same rule: null or empty clears the view, so text
			// from an earlier resume never lingers.
			if(hotelInfo.address != null && !hotelInfo.address.equals("")) {
				addressView.setText(hotelInfo.address);
			} else {
				addressView.setText("");
			}
			
			if(hotelInfo.limitTime != null && !hotelInfo.limitTime.equals("")) {
				limitTimeView.setText(hotelInfo.limitTime);
			} else {
				limitTimeView.setText("");
			}
			
			if(hotelInfo.faclity != null && hotelInfo.faclity.size() != 0) {
				StringBuffer facility = new StringBuffer();
				for(FacilityInfo info : hotelInfo.faclity) {
					facility.append(info.name + "，");
				}
				// Every name is followed by one full-width comma and the last character is cut
				// off, so facilities A and B become A，B with no trailing separator.
				facilityView.setText(facility.substring(0, facility.length() - 1));
			} else {
				facilityView.setText("");
			}
			
			if(hotelInfo.tels != null && hotelInfo.tels.length != 0) {
				StringBuffer phone = new StringBuffer();
				for(String tel : hotelInfo.tels) {
					phone.append(tel + "，");
				}
				// Phone numbers are joined the same way as facilities: each followed by one comma,
				// the last one removed.
				phoneView.setText(phone.subSequence(0, phone.length() - 1));
			} else {
				phoneView.setText("");
			}
			
			if(hotelInfo.tips != null && !hotelInfo.tips.equals("")) {
				tipView.setText(hotelInfo.tips);
			} else {
				tipView.setText("");
			}
			
			if(hotelInfo.content != null && !hotelInfo.content.equals("")) {
				descView.setText(hotelInfo.content);
			} else {
				descView.setText("");
			}
			
			if (hotelInfo.vipInfo != null && !hotelInfo.vipInfo.equals("")) {
				vipView.setText(hotelInfo.vipInfo);
			} else {
				vipView.setText("");
			}

			if (hotelInfo.circumInfo != null && !hotelInfo.circumInfo.equals("")) {
				circumView.setText(hotelInfo.circumInfo);
			} else {
				circumView.setText("");
			}
		}
	}
	
	@Override
	protected void initTitleBar() {
		TopMenuBar titleBar = (TopMenuBar)findViewById(R.id.top_title_bar);
		titleBar.setTitle("酒店设置");
		
		Button leftButton = titleBar.getLeftButton();
		Drawable drawable= getResources().getDrawable(R.drawable.selector_icon_top_back);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		leftButton.setCompoundDrawables(drawable, null, null, null);
		leftButton.setOnClickListener(this);
		
		titleBar.hideRightButton();
	}
	
	private void initContent() {
		// Each row layout reports its clicks to onClick, which switches on these ids.
		findViewById(R.id.hotel_album_layout).setOnClickListener(this);
		findViewById(R.id.hotel_address_layout).setOnClickListener(this);
		findViewById(R.id.hotel_limit_time_layout).setOnClickListener(this);
		findViewById(R.id.hotel_facility_layout).setOnClickListener(this);
		findViewById(R.id.hotel_phone_layout).setOnClickListener(this);
		findViewById(R.id.hotel_tip_layout).setOnClickListener(this);
		findViewById(R.id.hotel_desc_layout).setOnClickListener(this);
		findViewById(R.id.vip_info_layout).setOnClickListener(this);
		findViewById(R.id.circum_info_layout).setOnClickListener(this);

		albumNumView = (TextView)findViewById(R.id.album_num);
		addressView = (TextView)findViewById(R.id.address);
		limitTimeView = (TextView)findViewById(R.id.limit_time);
		facilityView = (TextView)findViewById(R.id.facility);
		phoneView = (TextView)findViewById(R.id.phone);
		tipView = (TextView)findViewById(R.id.tip);
		descView = (TextView)findViewById(R.id.desc);
		vipView = (TextView)findViewById(R.id.vip_info);
		circumView = (TextView)findViewById(R.id.circum_info);
	}

	@Override
	public void onClick(View view) {
		// 两次点击时间间隔不够，不执行点击事件
		if(System.currentTimeMillis() - lastClickTime < 500) {
			return;
		}
		lastClickTime = System.currentTimeMillis();

		switch (view.getId()) {
		// Each editing screen is started without extras.
		case R.id.hotel_album_layout: {
			Intent intent = new Intent(context, HotelImageActivity.class);
			startActivity(intent);
		}
			break;
		case R.id.title_btn_left:
			back();
			break;
		case R.id.hotel_address_layout: {
			Intent intent = new Intent(context, AddressActivity.class);
			startActivity(intent);
		}
			break;
		case R.id.hotel_limit_time_layout: {
			Intent intent = new Intent(context, LimitTimeActivity.class);
			startActivity(intent);
		}
			break;
		case R.id.hotel_facility_layout: {
			Intent intent = new Intent(context, FacilityActivity.class);
			startActivity(intent);
		}
			break;
		case R.id.hotel_phone_layout: {
			Intent intent = new Intent(context, PhoneActivity.class);
			startActivity(intent);
		}
			break;
		case R.id.hotel_tip_layout: {
			Intent intent = new Intent(context, TipActivity.class);
			startActivity(intent);
		}
			break;
		case R.id.hotel_desc_layout: {
			Intent intent = new Intent(context, DescActivity.class);
			startActivity(intent);
		}
			break;
		case R.id.vip_info_layout:
			// Declared without braces, so its scope runs to the end of the switch block; the next
			// case assigns this same variable, which compiles because it is assigned before use
			// there.
			Intent intent = new Intent(context, VipActivity.class);
			startActivity(intent);
			break;
		case R.id.circum_info_layout:
			intent = new Intent(context, CircumActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
