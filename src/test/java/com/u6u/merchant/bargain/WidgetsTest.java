package com.u6u.merchant.bargain;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.u6u.merchant.bargain.activity.AlbumActivity;
import com.u6u.merchant.bargain.activity.ImagePagerActivity;
import com.u6u.merchant.bargain.domain.FacilityInfo;
import com.u6u.merchant.bargain.domain.MemberInfo;
import com.u6u.merchant.bargain.domain.PictureItem;
import com.u6u.merchant.bargain.utils.FacilityComparator;
import com.u6u.merchant.bargain.utils.MemberComparator;
import com.u6u.merchant.bargain.widget.BedTypeWheel;
import com.u6u.merchant.bargain.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The widgets and pickers the screens share: the wheel, the side index's order, the album and the
 * image pager.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

	@Test
	public void draggingTheWheelMovesTheItemAndTellsItsListener() {
		Context context = RuntimeEnvironment.getApplication();
		FrameLayout picker = new FrameLayout(context);
		WheelView wheel = new WheelView(context);
		wheel.setId(R.id.info_picker);
		picker.addView(wheel);
		BedTypeWheel bedTypeWheel = new BedTypeWheel(context, picker, "双床");
		assertEquals(1, wheel.getCurrentItem());
		wheel.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		wheel.layout(0, 0, wheel.getMeasuredWidth(), wheel.getMeasuredHeight());

		int center = wheel.getHeight() / 2;
		int item = wheel.TEXT_SIZE * 2;
		drag(wheel, center, center - 2 * item - item / 4); // up by two items
		assertEquals(3, wheel.getCurrentItem());
		assertEquals("电脑房", bedTypeWheel.getBedType());
		drag(wheel, center, center + 10 * item); // past the top: stops at the first
		assertEquals(0, wheel.getCurrentItem());
		assertEquals("大床/单床", bedTypeWheel.getBedType());
	}

	private static void drag(View view, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			float y = fromY + (toY - fromY) * i / 10;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	@Test
	public void sideIndexOrderIsByPinyinInitialWithHashLast() {
		List<MemberInfo> members = new ArrayList<MemberInfo>();
		for (String name : new String[] { "张三", "8号房客", "阿明", "王五", "李四" }) {
			MemberInfo member = new MemberInfo();
			member.memberName = name;
			members.add(member);
		}
		Collections.sort(members, new MemberComparator());
		List<String> names = new ArrayList<String>();
		for (MemberInfo member : members) {
			names.add(member.memberName);
		}
		assertEquals(Arrays.asList("阿明", "李四", "王五", "张三", "8号房客"), names);

		List<FacilityInfo> facilities = new ArrayList<FacilityInfo>();
		for (String name : new String[] { "24小时热水", "停车场", "WiFi", "餐厅" }) {
			FacilityInfo facility = new FacilityInfo();
			facility.name = name;
			facilities.add(facility);
		}
		Collections.sort(facilities, new FacilityComparator());
		assertEquals("餐厅", facilities.get(0).name);
		assertEquals("停车场", facilities.get(1).name);
		assertEquals("WiFi", facilities.get(2).name);
		assertEquals("24小时热水", facilities.get(3).name);
	}

	@Test
	public void albumPicksUpToTheLimitAndReturnsThePaths() {
		final MatrixCursor images = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
		for (String path : new String[] { "/sdcard/DCIM/a.jpg", "/sdcard/DCIM/b.jpg", "/sdcard/DCIM/c.jpg" }) {
			images.addRow(new Object[] { path });
		}
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return images; }
			public String getType(Uri uri) { return null; }
			public Uri insert(Uri uri, ContentValues values) { return null; }
			public int delete(Uri uri, String s, String[] a) { return 0; }
			public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
		});

		// as AddHotelImageActivity opens it with 6 photos and the add tile: 8 - 7 + 1
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class)
				.putExtra("maxSelectNumber", 2);
		AlbumActivity activity = Robolectric.buildActivity(AlbumActivity.class, intent).setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.photo_grid_view);
		assertEquals(3, grid.getAdapter().getCount());
		for (int i = 0; i < 3; i++) {
			grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
		}
		assertEquals("最多只能选择2张图片", TestSupport.latestTip());
		assertEquals("完成(2/2)", ((TextView) activity.findViewById(R.id.send_button)).getText().toString());

		activity.findViewById(R.id.send_button).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		@SuppressWarnings("unchecked")
		ArrayList<PictureItem> picked = (ArrayList<PictureItem>) shadowOf(activity).getResultIntent()
				.getSerializableExtra("selectImageList");
		assertEquals(2, picked.size());
		assertEquals("/sdcard/DCIM/a.jpg", picked.get(0).getImagePath());
		assertEquals("/sdcard/DCIM/b.jpg", picked.get(1).getImagePath());
	}

	@Test
	public void imagePagerStartsAtTheGivenImage() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePagerActivity.class)
				.putExtra("image_urls", new ArrayList<String>(Arrays.asList("http://127.0.0.1:1/a.jpg",
						"http://127.0.0.1:1/b.jpg", "http://127.0.0.1:1/c.jpg")))
				.putExtra("image_index", 1);
		ImagePagerActivity activity = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		TextView indicator = (TextView) activity.findViewById(R.id.indicator);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("2/3", indicator.getText().toString());
		pager.setCurrentItem(2);
		assertEquals("3/3", indicator.getText().toString());
	}
}
