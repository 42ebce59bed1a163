/*
 * Shows the logged-in hotel's name, address, first phone number, portrait and QR code, and lets
 * the user download that QR image or open a report screen. Hotel details come from
 * BargainApplication.instance.myHotelInfo, and the hotel id comes from the login session. The QR
 * image is displayed and downloaded from the same server URL built from that id. Downloads run on
 * a background thread, and the result is shown on the UI thread.
 */
package com.u6u.merchant.bargain.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.u6u.merchant.bargain.BargainApplication;
import com.u6u.merchant.bargain.BaseActivity;
import com.u6u.merchant.bargain.R;
import com.u6u.merchant.bargain.domain.SessionInfo;
import com.u6u.merchant.bargain.http.BaseHttpTool;
import com.u6u.merchant.bargain.http.FileHttpTool;
import com.u6u.merchant.bargain.widget.RoundImageView;
import com.u6u.merchant.bargain.widget.TopMenuBar;

import java.io.File;

public class QrcodeActivity extends BaseActivity {

	/**
	 * Time of the last accepted click; onClick drops clicks that come within 500 ms of it.
	 */
	private long lastClickTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = QrcodeActivity.class.getSimpleName();
		setContentView(R.layout.activity_qrcode);

		initTitleBar();
		initContent();
	}

	@Override
	protected void initTitleBar() {
		// 添加返回事件
		TopMenuBar menuBar = (TopMenuBar) findViewById(R.id.top_title_bar);
		menuBar.setTitle("酒店二维码");

		Button leftButton = menuBar.getLeftButton();
		Drawable drawableLeft = getResources().getDrawable(
				R.drawable.selector_icon_top_back);
		drawableLeft.setBounds(0, 0, drawableLeft.getIntrinsicWidth(),
				drawableLeft.getIntrinsicHeight());
		leftButton.setCompoundDrawables(drawableLeft, null, null, null);
		leftButton.setOnClickListener(this);

		menuBar.hideRightButton();
	}

	private void initContent() {
		TextView hotelNameView = (TextView) findViewById(R.id.hotel_name);
		hotelNameView.setText(BargainApplication.instance.myHotelInfo.hotelName);

		TextView hotelAddressView = (TextView) findViewById(R.id.hotel_address);
		// A null address shows as an empty string, and a null or empty phone array shows as empty;
		// only the first phone number is displayed.
		hotelAddressView.setText(BargainApplication.instance.myHotelInfo.address != null ? BargainApplication.instance.myHotelInfo.address
				: "");

		TextView hotelTelView = (TextView) findViewById(R.id.hotel_tel);
		hotelTelView.setText(BargainApplication.instance.myHotelInfo.tels != null && BargainApplication.instance.myHotelInfo.tels.length != 0 ? BargainApplication.instance.myHotelInfo.tels[0]
				: "");

		RoundImageView portraitView = (RoundImageView) findViewById(R.id.portrait);
		// The portrait shows the default icon while loading and on failure, is cached in memory
		// and on disk, and is decoded as RGB_565.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_portrait)
				.showImageOnFail(R.drawable.icon_portrait).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoader.getInstance().displayImage(
				BargainApplication.SERVER_HOSTS
						+ BargainApplication.instance.myHotelInfo.litpic, portraitView,
				options);

		ImageView qrCodeView = (ImageView) findViewById(R.id.qrcode_iv);
		final SessionInfo session = BaseHttpTool.getSingleton()
				.getLoginInfo(context);
		// The QR image is built from the logged-in hotel's id on the app's server. The download
		// below uses the same URL.
		ImageLoader.getInstance().displayImage(
				BargainApplication.SERVER_HOSTS + "?m=tools&a=showChannelImg&ch="
						+ session.info.hotelId, qrCodeView);

		findViewById(R.id.register_nums).setOnClickListener(this);
		findViewById(R.id.download).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (System.currentTimeMillis() - lastClickTime < 500) {
			return;
		}
		lastClickTime = System.currentTimeMillis();

		switch (v.getId()) {
		case R.id.title_btn_left:
			back();
			break;

		case R.id.download:
			// Saves to external storage when it is mounted and to the app's internal files
			// directory otherwise, under a "YiKan" folder created if missing.
			String savePath = "";
			// 判断sdcard是否存在
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				savePath = Environment.getExternalStorageDirectory().getPath();
			} else {
				savePath = getFilesDir().getPath();
			}
			savePath += "/YiKan/";
			File file = new File(savePath);
			if (!file.exists()) {
				file.mkdirs();
			}

			final SessionInfo session = BaseHttpTool.getSingleton()
					.getLoginInfo(context);
			// The file is named by hotel id, so an existing file is treated as already downloaded
			// and is not fetched again.
			final String qrcodePath = savePath + session.info.hotelId + ".jpg";
			final File qrcodeFile = new File(qrcodePath);
			if (qrcodeFile.exists()) {
				showTipMsg("已下载到手机相册");
			} else {
				new Thread(new Runnable() {
					public void run() {
						// doGetFile writes the QR image to qrcodePath and returns whether it
						// succeeded.
						final boolean isSuccess = FileHttpTool.getSingleton()
								.doGetFile(
										BargainApplication.SERVER_HOSTS + "?m=tools&a=showChannelImg&ch="
												+ session.info.hotelId,
										qrcodePath);
						runOnUiThread(new Runnable() {
							public void run() {
								if (isSuccess) {
									showTipMsg("已下载到手机相册");
									// On success, the media scanner broadcast lets gallery apps
									// index the new file.
									Intent intent = new Intent(
											Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
									Uri uri = Uri.fromFile(qrcodeFile);
									intent.setData(uri);
									context.sendBroadcast(intent);
								} else {
									showTipMsg("下载失败");
								}
							}
						});
					}
				}).start();
			}
			break;

		case R.id.register_nums:
			startActivity(new Intent(context, QrcodeReportActivity.class));
			break;
		}
	}

}
