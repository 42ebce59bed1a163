/*
 * Photo picker that reads every image path from the media store, newest first, shows the images in
 * a grid, and lets the user toggle up to maxSelectNumber of them. A tap updates selectPaths,
 * redraws the check marks and relabels the finish button. The finish button wraps the selected
 * paths, in tap order, as PictureItem objects and returns them as selectImageList with RESULT_OK.
 * Back closes the page without setting a result, so the caller gets the default canceled result.
 */
package com.u6u.merchant.bargain.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.u6u.merchant.bargain.BaseActivity;
import com.u6u.merchant.bargain.R;
import com.u6u.merchant.bargain.domain.PictureItem;
import com.u6u.merchant.bargain.widget.TopMenuBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册选图：列出手机里的图片，最多选 maxSelectNumber 张，点"完成"后以 selectImageList
 * （ArrayList&lt;PictureItem&gt;，本地图片路径）返回给调用页面
 */
public class AlbumActivity extends BaseActivity {

	/** 最多可选的图片数，由调用页面传入 */
	private int maxSelectNumber = 1;
	/** 手机里的图片路径，新的在前 */
	private List<String> imagePaths = new ArrayList<String>();
	/** 已选的图片路径，按选择的先后 */
	private ArrayList<String> selectPaths = new ArrayList<String>();

	private PhotoAdapter adapter = null;
	private Button sendButton = null;
	private DisplayImageOptions options = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = AlbumActivity.class.getSimpleName();
		setContentView(R.layout.activity_album);

		// Defaults to 1 when the caller sends no limit; with a value of 0 or less, every add hits
		// the full check.
		maxSelectNumber = getIntent().getIntExtra("maxSelectNumber", 1);
		// Memory caching avoids reloading thumbnails while scrolling; the EXIF setting keeps
		// rotated photos upright.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.considerExifParams(true)
				.build();

		initTitleBar();
		initContent();
	}

	@Override
	protected void initTitleBar() {
		TopMenuBar topMenuBar = (TopMenuBar) findViewById(R.id.top_title_bar);
		topMenuBar.setTitle("相册");

		Button leftButton = topMenuBar.getLeftButton();
		Drawable drawable = getResources().getDrawable(R.drawable.selector_icon_top_back);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		leftButton.setCompoundDrawables(drawable, null, null, null);
		leftButton.setOnClickListener(this);
		topMenuBar.hideRightButton();
	}

	private void initContent() {
		sendButton = (Button) findViewById(R.id.send_button);
		sendButton.setOnClickListener(this);

		// Paths must be loaded before the adapter is attached, because getCount reads imagePaths
		// directly.
		loadImagePaths();

		GridView gridView = (GridView) findViewById(R.id.photo_grid_view);
		adapter = new PhotoAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = imagePaths.get(position);
				// Tapping a selected picture always deselects it, even when the limit has been
				// reached.
				if (selectPaths.contains(path)) {
					selectPaths.remove(path);
				} else if (selectPaths.size() >= maxSelectNumber) {
					// 已选满
					showTipMsg(getString(R.string.photo_max_select_num_tip, maxSelectNumber));
					// Returns before the redraw because nothing changed.
					return;
				} else {
					selectPaths.add(path);
				}
				adapter.notifyDataSetChanged();
				refreshSendButton();
			}
		});
		// The first label reads e.g. 完成(0/3), with the button disabled.
		refreshSendButton();
	}

	/**
	 * 从媒体库读出所有图片的路径
	 */
	private void loadImagePaths() {
		// Reads only the DATA column (the file path); sorting by DATE_ADDED descending puts recent
		// photos first.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		// A null cursor leaves the grid empty.
		if (cursor == null) {
			return;
		}
		try {
			int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			while (cursor.moveToNext()) {
				String path = cursor.getString(dataIndex);
				if (path != null && path.length() > 0) {
					imagePaths.add(path);
				}
			}
		} finally {
			// The cursor is closed even when reading throws.
			cursor.close();
		}
	}

	/**
	 * 完成按钮显示已选数/可选数，没选时不能点
	 */
	private void refreshSendButton() {
		// For example, two of three chosen reads 完成(2/3).
		sendButton.setText("完成(" + selectPaths.size() + "/" + maxSelectNumber + ")");
		sendButton.setEnabled(selectPaths.size() > 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn_left:
			back();
			break;
		case R.id.send_button:
			// Order follows selectPaths, which is the order the user tapped.
			ArrayList<PictureItem> selectImageList = new ArrayList<PictureItem>();
			for (String path : selectPaths) {
				selectImageList.add(new PictureItem(path));
			}
			Intent data = new Intent();
			data.putExtra("selectImageList", selectImageList);
			setResult(RESULT_OK, data);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 图片网格的适配器：缩略图和选中标记
	 */
	private class PhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return imagePaths.size();
		}

		@Override
		public String getItem(int position) {
			return imagePaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_album_photo, parent, false);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.image_view);
				holder.selectView = (ImageView) convertView.findViewById(R.id.select_view);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String path = getItem(position);
			ImageLoader.getInstance().displayImage("file://" + path, holder.imageView, options);
			// The check mark is recomputed on every bind because cells are recycled; contains
			// scans selectPaths linearly.
			holder.selectView.setImageResource(selectPaths.contains(path) ? R.drawable.icon_green_checked
					: R.drawable.icon_green_not_checked);
			return convertView;
		}
	}

	private static class ViewHolder {
		ImageView imageView;
		ImageView selectView;
	}
}
