/*
 * Full-screen viewer that pages through the image URLs it is given, starting at the requested
 * index, with a one-based position label that updates on every page change. Each page is inflated
 * on demand and hides its spinner when loading ends, whether it succeeds or fails. Tapping the
 * image closes the viewer.
 */
package com.u6u.merchant.bargain.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.u6u.merchant.bargain.BaseActivity;
import com.u6u.merchant.bargain.R;

import java.util.ArrayList;

/**
 * 全屏看图：image_urls 中的图片左右翻页，从第 image_index 张开始，底部显示"当前/总数"；点图片返回
 */
public class ImagePagerActivity extends BaseActivity {

	private ArrayList<String> imageUrls = null;
	private TextView indicatorView = null;
	private DisplayImageOptions options = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = ImagePagerActivity.class.getSimpleName();
		setContentView(R.layout.activity_image_pager);

		// A missing extra becomes an empty list, so the adapter and the label never see null; the
		// label is then built from position 1 and size 0.
		imageUrls = getIntent().getStringArrayListExtra("image_urls");
		if (imageUrls == null) {
			imageUrls = new ArrayList<String>();
		}
		// Defaults to the first image.
		int index = getIntent().getIntExtra("image_index", 0);

		// Disk caching is enabled here as well as memory caching.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();

		indicatorView = (TextView) findViewById(R.id.indicator);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ImagePagerAdapter());
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
		// ViewPager clamps an out-of-range index to a valid page, and selecting page 0 at the
		// start raises no page change, so the label is set from getCurrentItem instead of from
		// index.
		pager.setCurrentItem(index);
		showIndicator(pager.getCurrentItem());
	}

	private void showIndicator(int position) {
		// Positions are zero-based, so page 0 of 5 images is shown with 1 and 5.
		indicatorView.setText(getString(R.string.viewpager_indicator, position + 1, imageUrls.size()));
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageUrls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page is its own key, since instantiateItem returns the inflated view.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Inflated without attaching and added below, so the same view is both attached and
			// returned as the key.
			View page = LayoutInflater.from(context).inflate(R.layout.fragment_image_detail, container, false);
			ImageView imageView = (ImageView) page.findViewById(R.id.image);
			final ProgressBar loadingView = (ProgressBar) page.findViewById(R.id.loading);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					back();
				}
			});
			// Both outcomes hide the spinner; after a failed load only the tap-to-close image view
			// remains.
			ImageLoader.getInstance().displayImage(imageUrls.get(position), imageView, options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							loadingView.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							loadingView.setVisibility(View.GONE);
						}
					});
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view so pages far from the current one are not kept in the container.
			container.removeView((View) object);
		}
	}
}
