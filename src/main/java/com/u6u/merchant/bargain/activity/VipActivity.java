/*
 * Edits the hotel's member-exclusive text held in BargainApplication.instance.myHotelInfo.vipInfo,
 * reusing the description layout. Saving trims the text and sends it through HotelHttpTool on a
 * background thread. The result returns to the UI thread through runOnUiThread, which dismisses
 * the progress dialog. On success it updates the in-memory hotel info and goes back; otherwise it
 * shows a failure tip.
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
 * 编辑会员专享
 */
public class VipActivity extends BaseActivity {
    
    /**
     * The R.id.desc field of the activity_desc layout, which here holds the member-exclusive text.
     */
    private EditText vipView;

    private long lastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = VipActivity.class.getSimpleName();
        setContentView(R.layout.activity_desc);
        
        initTitleBar();
        initContent();
    }
    
    @Override
    protected void initTitleBar() {
        TopMenuBar titleBar = (TopMenuBar) this.findViewById(R.id.top_title_bar);
        titleBar.setTitle("编辑会员专享");
        Button leftBt = titleBar.getLeftButton();
        Drawable icon = getResources().getDrawable(R.drawable.selector_icon_top_back);
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        leftBt.setCompoundDrawables(icon, null, null, null);
        leftBt.setOnClickListener(this);

        titleBar.getRightButton().setText("保存");
        titleBar.getRightButton().setOnClickListener(this);
    }

    private void initContent() {
        // vipInfo must be non-null here, since its length is read to place the cursor after the
        // existing text.
        String vip = BargainApplication.instance.myHotelInfo.vipInfo;
        vipView = (EditText) this.findViewById(R.id.desc);
        vipView.setText(vip);
        vipView.setSelection(vip.length());
    }

    private void updateHotelVipInfo(final String vip) {
        // The connectivity check runs on the UI thread before any dialog or thread starts, so an
        // offline save only shows the tip.
        if (!CommonUtils.isNetworkAvailable(context)) {
            showTipMsg(getString(R.string.no_network_tip));
            return;
        }
        final CustomProgressDialog loadingDialog = CustomProgressDialog.show(context, "请稍候...", true, null);
        loadingDialog.show();
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Runs on the new thread; the result is final so that the UI-thread runnable below
                // can read it.
                final CommonResult result = HotelHttpTool.getSingleton().setHotelVipInfo(context, vip);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The dialog is dismissed only while the context is still valid and the
                        // dialog is showing.
                        if (isValidContext(context) && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        // Only status 1 counts as saved. On a null result or any other status, the
                        // local copy is left unchanged and a fixed message is shown instead of the
                        // server's.
                        if (result != null && result.status == 1) {
                            BargainApplication.instance.myHotelInfo.vipInfo = vip;
                            back();
                        } else {
                            showTipMsg("会员专享保存失败");
                        }
                    }
                });

            }
        }).start();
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
        case R.id.title_btn_right: {
            // The trimmed text is sent, and whitespace-only input becomes the empty string, so
            // clearing the field saves an empty value.
            String vip = "";
            if (!TextUtils.isEmpty(vipView.getText().toString().trim())) {
                vip = vipView.getText().toString().trim();
            }
            updateHotelVipInfo(vip);
            break;
        }
        default:
            break;
        }
    }
}
