/*
 * Pages a horizontal pager through image paths, building one full-size ImageView per page and
 * loading it from SERVER_HOSTS plus the path. The pager calls instantiateItem and destroyItem as
 * pages come and go, and each page's view is also the key object it returns. Tapping a page opens
 * ImagePagerActivity with the whole list as absolute URLs and the tapped index.
 */
package com.u6u.merchant.bargain.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.u6u.merchant.bargain.BargainApplication;
import com.u6u.merchant.bargain.activity.ImagePagerActivity;

import java.util.ArrayList;

/**
 * 房型详情的图片翻页适配器，点击图片全屏查看
 */
public class HourseImageAdapter extends PagerAdapter {

	private Activity context = null;
	private String[] imgs = null;

	public HourseImageAdapter(Activity context, String[] imgs) {
		this.context = context;
		this.imgs = imgs;
	}

	@Override
	public int getCount() {
		// A null array gives zero pages, so the pager shows nothing instead of failing.
		return imgs != null ? imgs.length : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity works because instantiateItem returns the ImageView itself as the page key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<String> urls = new ArrayList<String>();
				for (String img : imgs) {
					urls.add(BargainApplication.SERVER_HOSTS + img);
				}
				Intent intent = new Intent(context, ImagePagerActivity.class);
				intent.putExtra("image_urls", urls);
				intent.putExtra("image_index", position);
				context.startActivity(intent);
			}
		});
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		ImageLoader.getInstance().displayImage(BargainApplication.SERVER_HOSTS + imgs[position], imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
