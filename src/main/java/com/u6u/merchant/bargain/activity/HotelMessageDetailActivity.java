/*
 * Shows one hotel message passed in as a serialized MessageInfo: its title, its creation time cut
 * to month and day, its text, and an optional list of images. onCreate takes the message from the
 * intent or saved state, fills the title bar and views, then posts a scroll to the top. Tapping an
 * image opens ImagePagerActivity on all image URLs at the tapped position.
 */
package com.u6u.merchant.bargain.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.u6u.merchant.bargain.BargainApplication;
import com.u6u.merchant.bargain.BaseActivity;
import com.u6u.merchant.bargain.R;
import com.u6u.merchant.bargain.domain.MessageInfo;
import com.u6u.merchant.bargain.utils.CommonUtils;
import com.u6u.merchant.bargain.widget.TopMenuBar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

@SuppressLint("SimpleDateFormat")
public class HotelMessageDetailActivity extends BaseActivity {
	/**
	 * Parses createTime in the full server pattern; sdf then renders only month and day, so year
	 * and clock time are not shown.
	 */
	private static final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static final SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
	private long lastClickTime = 0;
	private MessageInfo hotelMessageInfo = null;

	/**
	 * Only used to post the scroll runnable in onCreate; its callback handles no messages.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		TAG = HotelMessageDetailActivity.class.getSimpleName();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hotel_message_detail);
		
		if (getIntent().hasExtra("hotelMessageInfo")) {
			hotelMessageInfo = (MessageInfo)getIntent().getSerializableExtra("hotelMessageInfo");
		}
		// Runs after the intent check, so a message kept in saved state takes precedence over the
		// intent extra when both exist.
		if(savedInstanceState != null && savedInstanceState.getSerializable("hotelMessageInfo") != null) {
			hotelMessageInfo = (MessageInfo)savedInstanceState.getSerializable("hotelMessageInfo");
		}

		initTitleBar();
		initMessageInfo();
		
		final ScrollView scrollView = (ScrollView)findViewById(R.id.scroll_view);
		// Posting delays the scroll to a later main-thread message, after the views filled in
		// initMessageInfo have been through layout, so the page opens at its top.
		handler.post(new Runnable() {
			@Override
			public void run() {
				scrollView.smoothScrollTo(0, 0);
			}
		});
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stored under the same key onCreate reads, so re-creation restores the message from the
		// bundle.
		outState.putSerializable("hotelMessageInfo", hotelMessageInfo);
		
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void initTitleBar() {
		TopMenuBar topMenuBar = (TopMenuBar)findViewById(R.id.top_title_bar);
		topMenuBar.setTitle("详情");
		
		Button titleLeftButton = topMenuBar.getLeftButton();
		Drawable leftDrawable = getResources().getDrawable(R.drawable.selector_icon_top_back);
		// setCompoundDrawables draws with the drawable's current bounds, so they are set to its
		// intrinsic size first or the icon would not show.
		leftDrawable.setBounds(0, 0, leftDrawable.getIntrinsicWidth(), leftDrawable.getIntrinsicHeight());
		titleLeftButton.setCompoundDrawables(leftDrawable, null, null, null);
		titleLeftButton.setOnClickListener(this);
		
		topMenuBar.hideRightButton();
	}
	
	private void initMessageInfo() {
		TextView titleView = (TextView)findViewById(R.id.title);
		TextView createTimeView = (TextView)findViewById(R.id.create_time);
		TextView contentView = (TextView)findViewById(R.id.content);
		titleView.setText(hotelMessageInfo.title);
		
		String date = "";
		try {
			// If createTime does not match the full pattern, the ParseException leaves date empty
			// and the time view is blank.
			date = sdf.format(format.parse(hotelMessageInfo.createTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		createTimeView.setText(date);
		contentView.setText(hotelMessageInfo.content);
		
		ListView listView = (ListView)findViewById(R.id.hotel_message_img_list_view);
		if(hotelMessageInfo.imgs != null && hotelMessageInfo.imgs.length != 0) {
			listView.setVisibility(View.VISIBLE);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					Intent intent = new Intent(context, ImagePagerActivity.class);
					ArrayList<String> urls = new ArrayList<String>();
					for(int i = 0; i < hotelMessageInfo.imgs.length; i++) {
						// Image entries are relative paths, prefixed with SERVER_HOSTS here as the
						// adapter does for display; with three images and a tap on the second row,
						// the pager gets three URLs and image_index 1.
						urls.add(BargainApplication.SERVER_HOSTS + hotelMessageInfo.imgs[i]);
					}
					intent.putExtra("image_urls", urls);
					intent.putExtra("image_index", position);
					startActivity(intent);
				}
			});
			HotelMessageImageAdapter imageAdapter = new HotelMessageImageAdapter(hotelMessageInfo.imgs);
			listView.setAdapter(imageAdapter);
		} else {
			listView.setVisibility(View.GONE);
		}
		// Called in both branches, after setAdapter when there are images, so it acts on the list
		// as it will be shown.
		CommonUtils.setListViewHeightBasedOnChildren(listView);
	}
	
	@Override
	public void onClick(View view) {
		// 两次点击时间间隔不够，不执行点击事件
		if(System.currentTimeMillis() - lastClickTime < 500) {
			return;
		}
		lastClickTime = System.currentTimeMillis();

		switch (view.getId()) {
		case R.id.title_btn_left:
			back();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Feeds the image list one row per path in the array; a null array gives zero rows.
	 */
	class HotelMessageImageAdapter extends BaseAdapter {
		private String[] imgs = null;
		
		public HotelMessageImageAdapter(String[] imgs) {
			this.imgs = imgs;
		}
		
		@Override
		public int getCount() {
			return imgs != null ? imgs.length : 0;
		}

		@Override
		public String getItem(int position) {
			return imgs != null ? imgs[position] : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A new row is inflated and its ImageView cached in the tag only when convertView is
			// null; otherwise the cached holder is reused.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_hotel_message_img, null);
				viewHolder.imgView = (ImageView)convertView.findViewById(R.id.img);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder)convertView.getTag();
			}
			
			// A null path inside the array shows the default cover instead of requesting an image.
			if(getItem(position) != null) {
				ImageLoader.getInstance().displayImage(BargainApplication.SERVER_HOSTS + getItem(position), viewHolder.imgView);
			} else {
				viewHolder.imgView.setImageResource(R.drawable.whcd_base_default_cover);
			}
			return convertView;
		}
	}
	
	/**
	 * Holds the row's ImageView so getView avoids a findViewById on each recycled row.
	 */
	static final class ViewHolder {
		ImageView imgView;
	}
}
