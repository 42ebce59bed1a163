/*
 * Edits the hotel's description text. The text box is filled from the shared
 * BargainApplication.instance.myHotelInfo.content. The Save button sends the trimmed text through
 * setHotelContent on a worker thread. Only when the server answers with status 1 is the shared
 * content replaced and the screen closed, so the local copy changes only after a successful save.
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

public class DescActivity extends BaseActivity {

    private long lastClickTime = 0;

    /**酒店描述*/
    private EditText descView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = DescActivity.class.getSimpleName();
        setContentView(R.layout.activity_desc);

        initTitleBar();
        initContent();
    }

    /**
     * 初始化标题栏
     */
    @Override
    protected void initTitleBar() {

        TopMenuBar titleBar = (TopMenuBar) findViewById(R.id.top_title_bar);
        titleBar.setTitle("编辑酒店介绍");
        Button leftButton = titleBar.getLeftButton();
        Drawable drawable = getResources().getDrawable(R.drawable.selector_icon_top_back);
        // 这一步必须要做,否则不会显示.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // 画在左边
        leftButton.setCompoundDrawables(drawable, null, null, null);
        leftButton.setOnClickListener(this);
        // The right title button becomes the save action, handled in onClick.
        titleBar.getRightButton().setText("保存");
        titleBar.getRightButton().setOnClickListener(this);
    }

    /**
     * 初始化内容
     */
    private void initContent() {

        String desc = BargainApplication.instance.myHotelInfo.content;
        descView = (EditText) findViewById(R.id.desc);
        descView.setText(desc);
        // Places the cursor at the end of the text; a null content would throw here.
        descView.setSelection(desc.length());
    }

    /**
     * Runs the request off the UI thread and handles the answer back on it. Without a network it
     * only shows a tip.
     */
    private void updateHotelDesc(final String desc) {
        if (CommonUtils.isNetworkAvailable(context)) {
            final CustomProgressDialog loadingDialog = CustomProgressDialog.show(context, "请稍候...", true, null);
            loadingDialog.show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final CommonResult result = HotelHttpTool.getSingleton().setHotelContent(context, desc);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The dialog is dismissed only while the context is still valid, since
                            // the reply may come after the screen has closed.
                            if (isValidContext(context) && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            // A null result or any status other than 1 counts as a failure; the
                            // shared content is left as it was.
                            if (result == null || result.status != 1) {
                                showTipMsg("酒店介绍保存失败");
                            } else {
                               // Updates the cached hotel info so other screens see the new text
                               // without a fresh fetch.
                               BargainApplication.instance.myHotelInfo.content = desc;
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

    /**
     * 按钮单击事件
     */
    @Override
    public void onClick(View v) {
        if ((System.currentTimeMillis() - lastClickTime) < 500L) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        switch (v.getId()) {
            // 左上角按钮
            case R.id.title_btn_left:
                back();
                break;
            // 右上角按钮
            case R.id.title_btn_right:
                // Text that is empty or only whitespace is sent as an empty string; any other text
                // is sent trimmed.
                String desc = "";
                if (!TextUtils.isEmpty(descView.getText().toString().trim())) {
                    desc = descView.getText().toString().trim();
                }
                updateHotelDesc(desc);
                break;
            default:
                break;
        }
    }
}
