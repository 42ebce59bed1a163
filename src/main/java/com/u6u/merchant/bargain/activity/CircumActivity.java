/*
 * Edit screen for the hotel's surrounding-features text. The field is prefilled from the
 * application's cached hotel info. The title bar's save button sends the trimmed text through
 * HotelHttpTool on a background thread, showing a progress dialog meanwhile. On status 1 the cache
 * is updated and the screen closes; any other result, or having no network, shows a tip and keeps
 * the screen open.
 */
package com.u6u.merchant.bargain.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.u6u.merchant.bargain.BargainApplication;
import com.u6u.merchant.bargain.BaseActivity;
import com.u6u.merchant.bargain.R;
import com.u6u.merchant.bargain.http.HotelHttpTool;
import com.u6u.merchant.bargain.http.response.CommonResult;
import com.u6u.merchant.bargain.utils.CommonUtils;
import com.u6u.merchant.bargain.widget.CustomProgressDialog;
import com.u6u.merchant.bargain.widget.TopMenuBar;

/**
 * 编辑酒店周边特色
 * 
 */
public class CircumActivity extends BaseActivity {
	private EditText circumView;// 周边特色

	// 最后一次点击的时间戳
	private long lastClickTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = CircumActivity.class.getSimpleName();
		setContentView(R.layout.activity_desc);

		initTitleBar();
		initContent();
	}

	@Override
	protected void initTitleBar() {
		TopMenuBar titleBar = (TopMenuBar) findViewById(R.id.top_title_bar);
		titleBar.setTitle("编辑酒店周边特色");

		Button titleLeftButton = titleBar.getLeftButton();
		Drawable titleLeftDrawable = getResources().getDrawable(R.drawable.selector_icon_top_back);
		titleLeftDrawable.setBounds(0, 0, titleLeftDrawable.getIntrinsicWidth(), titleLeftDrawable.getIntrinsicHeight());
		titleLeftButton.setCompoundDrawables(titleLeftDrawable, null, null, null);
		titleLeftButton.setOnClickListener(this);

		titleBar.getRightButton().setText("保存");
		titleBar.getRightButton().setOnClickListener(this);
	}

	/**
	 * 初始化内容
	 */
	private void initContent() {
		String circum = BargainApplication.instance.myHotelInfo.circumInfo;

		circumView = (EditText) findViewById(R.id.desc);
		circumView.setText(circum);
		// The cursor goes to the end of the prefilled text, so circumInfo must not be null here.
		circumView.setSelection(circum.length());
	}

	/**
	 * 更新酒店周边特色
	 * 
	 * @param circum
	 */
	private void updateHotelCircum(final String circum) {
		if (CommonUtils.isNetworkAvailable(context)) {
			final CustomProgressDialog loadingDialog = CustomProgressDialog.show(context, "请稍候...", true, null);
			loadingDialog.show();

			// The request runs off the UI thread, and its result is handled back on it through
			// runOnUiThread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					final CommonResult result = HotelHttpTool.getSingleton().setHotelCircum(context, circum);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The dialog is dismissed only while the screen is still valid and the
							// dialog is still showing.
							if (isValidContext(context) && loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}

							// A null result or any status other than 1 counts as failure, and the
							// cached text is left unchanged.
							if (result == null || result.status != 1) {
								showTipMsg("酒店周边特色保存失败");
							} else {
								// The cache is updated only after the server accepts the text, and
								// then the screen closes.
								BargainApplication.instance.myHotelInfo.circumInfo = circum;
								
								back();
							}
						}
					});
				}
			}).start();
		} else {
			showTipMsg(getString(R.string.no_network_tip));
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks within 500 ms of the last accepted click are ignored.
		if (System.currentTimeMillis() - lastClickTime >= 500) {
			lastClickTime = System.currentTimeMillis();

			switch (v.getId()) {
			case R.id.title_btn_left:
				back();
				break;
			case R.id.title_btn_right:
				// Blank input is saved as an empty string, so saving a blank field clears the
				// features.
				String circum = "";
				if (!TextUtils.isEmpty(circumView.getText().toString().trim())) {
					circum = circumView.getText().toString().trim();
				}

				updateHotelCircum(circum);// 尝试保存周边信息
				break;
			default:
				break;
			}
		}
	}
}
