/*
 * Lets a merchant enter an activity title and content, attach up to eight pictures from the camera
 * or an album screen, and publish them. Pictures live in pictureItemList, which the grid adapter
 * displays; a "+" icon item sits at the end of the list while fewer than eight pictures are
 * attached, and new pictures are inserted at the front. Publishing runs on a background thread
 * that uploads each local picture in list order, collects the returned URLs, sends title, content
 * and the URL list as JSON, and reports the outcome on the UI thread. capturePath is saved and
 * restored so a camera result can still be handled after the activity is re-created.
 */
package com.u6u.merchant.bargain.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import com.google.gson.Gson;
import com.u6u.merchant.bargain.BargainApplication;
import com.u6u.merchant.bargain.BaseActivity;
import com.u6u.merchant.bargain.R;
import com.u6u.merchant.bargain.adapter.AddHotelImageAdapter;
import com.u6u.merchant.bargain.domain.PictureItem;
import com.u6u.merchant.bargain.domain.PictureType;
import com.u6u.merchant.bargain.http.FileHttpTool;
import com.u6u.merchant.bargain.http.HotelHttpTool;
import com.u6u.merchant.bargain.http.response.CommonResult;
import com.u6u.merchant.bargain.http.response.UploadImageResult;
import com.u6u.merchant.bargain.utils.CommonUtils;
import com.u6u.merchant.bargain.utils.ImageUtils;
import com.u6u.merchant.bargain.widget.BottomPopupWindow;
import com.u6u.merchant.bargain.widget.CustomGridView;
import com.u6u.merchant.bargain.widget.CustomProgressDialog;
import com.u6u.merchant.bargain.widget.TopMenuBar;

import java.util.ArrayList;
import java.util.List;

public class PublishActivity extends BaseActivity implements
		AddHotelImageAdapter.DeleteSelectPictureListener {

	/**
	 * Time of the last accepted click; onClick ignores any click within 500 ms of it.
	 */
	private long lastClickTime = 0;

	// 布局填充器
	private LayoutInflater inflater = null;
	/**
	 * Bottom popup for choosing a picture source; created by showUploadImagePopMenu and dismissed
	 * by the take_photo, album and cancel clicks.
	 */
	private BottomPopupWindow dialog = null;

	private EditText titleEditText, contentEditText;
	
	private CustomGridView pictureGridView = null;
	private AddHotelImageAdapter pictureAdapter = null;
	/**
	 * Shared by the adapter and the publish thread; it starts with only the "+" icon item, added
	 * in initImageGrid.
	 */
	private List<PictureItem> pictureItemList = new ArrayList<PictureItem>();

	/**
	 * Path returned by ImageUtils.takePhoto, read back in onActivityResult to compress the photo
	 * and add it to the list.
	 */
	private String capturePath = null;

	/**
	 * Used only to post the initial scroll runnable; its callback returns false for every message.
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
		TAG = PublishActivity.class.getSimpleName();
		setContentView(R.layout.activity_publish);
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// Restores the camera's target path if the activity was destroyed while the camera was
		// open.
		if (savedInstanceState != null) {
			capturePath = savedInstanceState.getString("capturePath");
		}

		initTitleBar();
		initContent();
		initImageGrid();

		// Posted so the scroll back to the top runs after the first layout pass rather than inside
		// onCreate.
		handler.post(new Runnable() {
			public void run() {
				ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_view);
				scrollView.scrollTo(0, 0);
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The camera's target file, for its result after a re-creation.
		outState.putString("capturePath", capturePath);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == 10001) {// 相册选取页面返回
			ArrayList<PictureItem> selectImageList = (ArrayList<PictureItem>) data
					.getSerializableExtra("selectImageList");

			for (PictureItem pictureItem : selectImageList) {
				String picturePath = pictureItem.getImagePath();
				String newPicturePath = picturePath;

				// 从相册选择的图片需要copy到app的文件夹里
				if (picturePath.indexOf("/Bargain/") < 0) {
					newPicturePath = BargainApplication.getInstance()
							.getStringAppParam("projectPath")
							+ System.currentTimeMillis() + ".jpg";
					ImageUtils.copyFile(picturePath, newPicturePath);
				}

				// 压缩图片
				ImageUtils.compressImage(newPicturePath);

				// 修改图片Path
				pictureItem.setImagePath(newPicturePath);
			}

			// One trim is enough because the album was limited to 8 - size + 1 picks: with [A, B,
			// +] (size 3) up to 6 come back, giving 9 items, and removing the last (the "+" icon)
			// leaves 8 pictures.
			pictureItemList.addAll(0, selectImageList);
			if (pictureItemList.size() > 8) {// 最多选取8张图片
				pictureItemList.remove(pictureItemList.size() - 1);
			}

			refreshPictureList();
		} else if (resultCode == RESULT_OK
				&& requestCode == ImageUtils.TAKE_PHOTO_REQUEST_CODE) {// 拍照页面返回
			// The camera result adds a single picture at the front, so the same one-item trim
			// removes the "+" icon once eight pictures are reached.
			ImageUtils.compressImage(capturePath);
			pictureItemList.add(0, new PictureItem(capturePath));
			if (pictureItemList.size() > 8) {// 最多选取8张图片
				pictureItemList.remove(pictureItemList.size() - 1);
			}
			refreshPictureList();
		}
	}

	@Override
	protected void initTitleBar() {
		// 添加返回事件
		TopMenuBar menuBar = (TopMenuBar) findViewById(R.id.top_title_bar);
		menuBar.setTitle("发布活动");

		Button leftButton = menuBar.getLeftButton();
		Drawable drawableLeft = getResources().getDrawable(
				R.drawable.selector_icon_top_back);
		drawableLeft.setBounds(0, 0, drawableLeft.getIntrinsicWidth(),
				drawableLeft.getIntrinsicHeight());
		leftButton.setCompoundDrawables(drawableLeft, null, null, null);
		leftButton.setOnClickListener(this);
		
		Button rightButton = menuBar.getRightButton();
		rightButton.setText("历史");
		rightButton.setOnClickListener(this);
	}

	@Override
	public void onDelete(PictureItem item) {
		// If the list was full (eight pictures, no icon), the last item after removal is a
		// picture, so the "+" icon is added back; otherwise the icon is already last.
		pictureItemList.remove(item);

		if (pictureItemList.get(pictureItemList.size() - 1).imageType != PictureType.ICON
				.getIndex()) {// 添加"+"按钮
			pictureItemList.add(new PictureItem(PictureType.ICON.getIndex()));
		}

		refreshPictureList();
	}

	private void initContent() {
		titleEditText = (EditText) findViewById(R.id.title);
		contentEditText = (EditText) findViewById(R.id.content);

		findViewById(R.id.sure_btn).setOnClickListener(this);
	}

	private void initImageGrid() {
		// 照片显示
		pictureGridView = (CustomGridView) findViewById(R.id.image_grid_view);
		pictureGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				PictureItem item = (PictureItem) pictureGridView
						.getItemAtPosition(position);
				if (item.imageType != PictureType.ICON.getIndex()) {
					Intent intent = new Intent(context,
							ImagePagerActivity.class);
					ArrayList<String> urls = new ArrayList<String>();
					for (int i = 0; i < pictureItemList.size(); i++) {
						if (pictureItemList.get(i).imageType != PictureType.ICON
								.getIndex()) {
							String imagePath = pictureItemList.get(i).imagePath;

							if (pictureItemList.get(i).imageType == PictureType.LOCAL
									.getIndex()) {
								imagePath = "file://" + imagePath;
							}

							urls.add(imagePath);
						}
					}
					intent.putExtra("image_urls", urls);
					intent.putExtra("image_index", position);
					startActivity(intent);
				} else {
					showUploadImagePopMenu();
				}
			}
		});

		pictureItemList.add(new PictureItem(PictureType.ICON.getIndex()));// 放一个"+"按钮

		// 设置图片显示适配器
		pictureAdapter = new AddHotelImageAdapter(this, pictureItemList,
				pictureGridView);
		pictureAdapter.setListener(this);// 设置删除监听
		pictureGridView.setAdapter(pictureAdapter);
	}

	/**
	 * Passes the same list object back to the adapter and redraws the grid.
	 */
	private void refreshPictureList() {
		pictureAdapter.setList(pictureItemList);
		pictureAdapter.notifyDataSetChanged();
	}

	private void showUploadImagePopMenu() {
		View popView = inflater.inflate(R.layout.view_choose_photo, null);
		popView.findViewById(R.id.take_photo).setOnClickListener(this);
		popView.findViewById(R.id.album).setOnClickListener(this);
		popView.findViewById(R.id.cancel).setOnClickListener(this);

		dialog = new BottomPopupWindow(context, popView);
		dialog.showAtLocation(pictureGridView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	@Override
	public void onClick(final View v) {
		if (System.currentTimeMillis() - lastClickTime < 500) {
			return;
		}
		lastClickTime = System.currentTimeMillis();

		switch (v.getId()) {
		case R.id.title_btn_left:
			back();
			break;

		case R.id.title_btn_right:
			startActivity(new Intent(context, HotelMessageActivity.class));
			break;

		case R.id.sure_btn:
			// The title must be non-empty after trimming; the content may be empty.
			final String title = titleEditText.getText().toString().trim();
			final String content = contentEditText.getText().toString().trim();
			if (TextUtils.isEmpty(title)) {
				showTipMsg("请输入活动标题");
				return;
			}

			if (!CommonUtils.isNetworkAvailable(context)) // 网络不可用
			{
				showTipMsg(getString(R.string.no_network_tip));
				return;
			}

			final CustomProgressDialog loadingDialog = CustomProgressDialog.show(
					this, "请稍候...", true, null);
			loadingDialog.show();

			// 图片上传
			new Thread(new Runnable() {
				// Only LOCAL items are uploaded and only their URLs are sent; the first null
				// result or status other than 1 stops the loop, and the activity is then not sent
				// at all.
				public void run() {
					boolean isUploadSuccess = true;
					List<String> pictures = new ArrayList<String>();
					for (int i = 0; i < pictureItemList.size(); i++) {
						int imageType = pictureItemList.get(i).getImageType();
						if (imageType == PictureType.LOCAL.getIndex()) {// 本地图片，这时才进行图片上传操作
							UploadImageResult result = FileHttpTool.getSingleton()
									.uploadImage(
											context,
											pictureItemList.get(i).getImagePath());
							if (result == null || result.status != 1) {
								isUploadSuccess = false;
								break;
							} else {
								pictures.add(result.data.imgUrl);
							}
						}
					}

					if (!isUploadSuccess) {
						runOnUiThread(new Runnable() {
							public void run() {
								if (isValidContext(context) && loadingDialog.isShowing()) {
									loadingDialog.dismiss();
								}
								showTipMsg("发布活动失败，请检查网络或稍后重试");
							}
						});
						return;
					}

					// 发布活动
					final CommonResult result = HotelHttpTool.getSingleton()
							.sendMsg(context, title, content,
									new Gson().toJson(pictures));
					runOnUiThread(new Runnable() {
						public void run() {
							if (!isFinishing() && loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
							if (result != null
									&& result.status == 1) {
								showTipMsg("发布活动成功");
								// The screen closes only when the server returns status 1.
								finish();
							} else {
								showTipMsg("发布活动失败，请检查网络或稍后重试");
							}
						}
					});
				}
			}).start();
			break;

		case R.id.take_photo:
			capturePath = ImageUtils.takePhoto(this);

			if (isValidContext(context) && dialog.isShowing()) {
				dialog.dismiss();
			}
			break;

		case R.id.album:
			Intent intent = new Intent(context, AlbumActivity.class);
			// The album limit is the number of free slots: size includes the "+" icon, so an empty
			// list ([+], size 1) allows 8 picks.
			intent.putExtra("maxSelectNumber",
					(8 - pictureItemList
							.size() + 1));
			startActivityForResult(intent, 10001);

			if (isValidContext(context) && dialog.isShowing()) {
				dialog.dismiss();
			}
			break;

		case R.id.cancel:
			if (isValidContext(context) && dialog.isShowing()) {
				dialog.dismiss();
			}
			break;
		}
	}

}
