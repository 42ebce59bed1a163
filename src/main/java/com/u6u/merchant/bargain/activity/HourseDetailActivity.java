/*
 * Shows one room type's details from a HourseInfo read from the intent extra "hourseInfo", or from
 * the saved instance state after recreation, which wins when both exist. onCreate loads that
 * object first, then fills the title bar, the image pager with its row of page dots, and the text
 * fields, and each of these steps reads hourseInfo. The pager and the dots stay in step through
 * onPageSelected: a swipe calls setCurrentBottomDot directly, and a dot tap moves the pager, which
 * then fires that same listener. currentIndex and bottomDots are the state both paths share.
 */
package com.u6u.merchant.bargain.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.u6u.merchant.bargain.BaseActivity;
import com.u6u.merchant.bargain.R;
import com.u6u.merchant.bargain.adapter.HourseImageAdapter;
import com.u6u.merchant.bargain.domain.HourseInfo;
import com.u6u.merchant.bargain.utils.DisplayUtils;
import com.u6u.merchant.bargain.widget.TopMenuBar;

/** 房型详情 */
public class HourseDetailActivity extends BaseActivity {
	
	/**
	 * Time of the last accepted click; onClick uses it to drop taps that come less than 500 ms
	 * apart.
	 */
	private long lastClickTime = 0;
	private HourseInfo hourseInfo = null;   // 房型信息
	private ViewPager hourseImageViewPager = null;   // 房型图片     ViewPager控件
	/**
	 * Position of the dot now marked as the shown page, the marked dot being the one set disabled;
	 * starts at 0.
	 */
	private int currentIndex = 0;   // 当前位置
	/**
	 * One dot per image, with array index equal to pager position; created by initBottomDots only
	 * when there are images.
	 */
	private ImageView[] bottomDots = null;   // 房型图片页码    点集合
	
	/**
	 * The callback returns false, so messages go on to default handling; the handler is used just
	 * to post the scroll-to-top runnable below.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			return false;
		}
	});
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = HourseDetailActivity.class.getSimpleName();
		setContentView(R.layout.activity_hourse_detail);
		
		if (getIntent() != null) {
			if (getIntent().hasExtra("hourseInfo")) {
				hourseInfo = (HourseInfo) getIntent().getSerializableExtra("hourseInfo");
			}
		}
		
		// Read after the intent extra, so a restored object replaces the one from the intent.
		if (savedInstanceState != null) {
			if (savedInstanceState.getSerializable("hourseInfo") != null) {
				hourseInfo = (HourseInfo) savedInstanceState.getSerializable("hourseInfo");
			}
		}
		
		initTitleBar();
		initHourseImageViewer();
		initBasicInfo();
		
		final ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_view);
		// Posting runs the scroll after onCreate returns rather than during it, so the view is
		// scrolled to the top of the content just filled in.
		handler.post(new Runnable() {
			@Override
			public void run() {
				scrollView.smoothScrollTo(0, 0);
			}
		});
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stored under the same key onCreate reads back, so a recreated activity shows the same
		// room.
		outState.putSerializable("hourseInfo", hourseInfo);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void initTitleBar() {
		TopMenuBar topMenuBar = (TopMenuBar) findViewById(R.id.top_title_bar);
		topMenuBar.setTitle("房型详情");
		
		Button titleLeftButton = topMenuBar.getLeftButton();
		Drawable leftDrawable = getResources().getDrawable(R.drawable.selector_icon_top_back);
		leftDrawable.setBounds(0, 0, leftDrawable.getIntrinsicWidth(), leftDrawable.getIntrinsicHeight());
		titleLeftButton.setCompoundDrawables(leftDrawable, null, null, null);
		titleLeftButton.setOnClickListener(this);
		
		topMenuBar.hideRightButton();
	}
	
	private void initHourseImageViewer() {
		hourseImageViewPager = (ViewPager) findViewById(R.id.image_view_pager);
		// With imgs null or empty the empty-image view stays visible and no adapter or dots are
		// made.
		if (hourseInfo.imgs != null && hourseInfo.imgs.length != 0) {
			hourseImageViewPager.setVisibility(View.VISIBLE);
			findViewById(R.id.empty_image_view).setVisibility(View.GONE);
			
			HourseImageAdapter adapter = new HourseImageAdapter(this, hourseInfo.imgs);
			hourseImageViewPager.setAdapter(adapter);
			
			// onPageSelected fires both for swipes and for setCurrentItem calls made by
			// dotClickListener.
			hourseImageViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrollStateChanged(int state) {}
				
				@Override
				public void onPageScrolled(int index, float location, int length) {}
				
				@Override
				public void onPageSelected(int index) {
					setCurrentBottomDot(index);
				}
			});
			
			initBottomDots();
		}
	}
	
	private void initBottomDots() {
		LinearLayout dotLayout = (LinearLayout) findViewById(R.id.dot_layout);
		
		bottomDots = new ImageView[hourseInfo.imgs.length];
		for (int i = 0; i < hourseInfo.imgs.length; i++) {
			ImageView imageView = new ImageView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_VERTICAL;
			imageView.setLayoutParams(params);
			imageView.setOnClickListener(dotClickListener);
			int dotPadding = DisplayUtils.dip2px(context, 5);
			imageView.setPadding(dotPadding, dotPadding, dotPadding, dotPadding);
			imageView.setImageResource(R.drawable.selector_pager_dot);
			// The position stored here is what dotClickListener parses back into a page index.
			imageView.setTag(i);
			imageView.setClickable(true);
			
			bottomDots[i] = imageView;
			dotLayout.addView(imageView);
		}
		
		// The first page is the one shown initially, so its dot starts marked.
		currentIndex = 0;
		bottomDots[currentIndex].setEnabled(false);
	}
	
	/** 页码点击监听器 */
	private View.OnClickListener dotClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The tag set in initBottomDots is parsed back, e.g. tapping the third dot gives 2,
			// and setCurrentItem(2) then reaches setCurrentBottomDot through the page listener.
			int index = Integer.valueOf(view.getTag().toString());
			if (index >= 0 && index < hourseInfo.imgs.length) {
				hourseImageViewPager.setCurrentItem(index);
			}
		}
	};
	
	private void setCurrentBottomDot(int position) {
		if (position >= 0 && position < hourseInfo.imgs.length) {
			// Re-selecting the current page changes nothing; otherwise, e.g. moving from 0 to 2,
			// dot 2 is disabled, dot 0 re-enabled, and currentIndex becomes 2.
			if (currentIndex != position) {
				bottomDots[position].setEnabled(false);
				bottomDots[currentIndex].setEnabled(true);
				
				currentIndex = position;
			}
		}
	}
	
	@SuppressWarnings("deprecation")
	private void initBasicInfo() {
		TextView breakfastView = (TextView) findViewById(R.id.breakfast);
		breakfastView.setText("早餐：" + hourseInfo.breakfast);
		
		String areaText = "";
		// A null or blank area leaves the label as just "面积：".
		if (hourseInfo.area != null && !hourseInfo.area.trim().equals("")) {
			// Builds HTML for a square-metre unit, e.g. " 25 " becomes "25m" followed by a
			// superscript 2, rendered by Html.fromHtml below.
			areaText = hourseInfo.area.trim() + 
					"m" + 
							"<sup>" + 
					   "<span style='font-size:" + DisplayUtils.dip2px(context, 2) + "px;'>" + 
							"2" + 
					  "</span>" + 
							"</sup>"; 
		}
		TextView areaView = (TextView) findViewById(R.id.area);
		areaView.setText(Html.fromHtml("面积：" + areaText));
		
		TextView numView = (TextView) findViewById(R.id.num);
		numView.setText("可住：" + hourseInfo.persion + "人");
		
		TextView floorView = (TextView) findViewById(R.id.floor);
		floorView.setText("楼层：" + hourseInfo.floor);
		
		TextView bedView = (TextView) findViewById(R.id.bed);
		bedView.setText("床型：" + hourseInfo.bed);
		
		String descText = "";
		if (hourseInfo.facility != null) {
			StringBuffer tmpBuffer = new StringBuffer();
			String[] facilitys = hourseInfo.facility;
			
			// Entries 0 to 5 are checked one by one; blank ones are skipped, and each kept one is
			// followed by a full-width comma.
			if (facilitys.length > 0 && !facilitys[0].trim().equals("")) {
				tmpBuffer.append(facilitys[0] + "，");
			}
			if (facilitys.length > 1 && !facilitys[1].trim().equals("")) {
				tmpBuffer.append(facilitys[1] + "，");
			}
			if (facilitys.length > 2 && !facilitys[2].trim().equals("")) {
				tmpBuffer.append(facilitys[2] + "，");
			}
			if (facilitys.length > 3 && !facilitys[3].trim().equals("")) {
				tmpBuffer.append(facilitys[3] + "，");
			}
			if (facilitys.length > 4 && !facilitys[4].trim().equals("")) {
				tmpBuffer.append(facilitys[4] + "，");
			}
			if (facilitys.length > 5 && !facilitys[5].trim().equals("")) {
				tmpBuffer.append(facilitys[5] + "，");
			}
			
			if (tmpBuffer.length() > 0) {
				// Drops the trailing comma, e.g. {"wifi", " ", "tv"} builds "wifi，tv，" and shows
				// "wifi，tv".
				descText =  tmpBuffer.substring(0, tmpBuffer.length() - 1);
			}
		}
		TextView descView = (TextView) findViewById(R.id.desc);
		descView.setText("设施：" + descText);
	}
	
	@Override
	public void onClick(View v) {
		// Debounce: a click at 1000 ms is taken, one at 1300 ms is ignored, one at 1500 ms is
		// taken; ignored clicks do not move lastClickTime.
		if (System.currentTimeMillis() - lastClickTime >= 500) {
			lastClickTime = System.currentTimeMillis();
			
			switch (v.getId()) {
			case R.id.title_btn_left:   // 返回按钮
				back();
				break;
			default:
				break;
			}
		}
	}
	
}
