/*
 * Shows the balance withdrawal records held in the CashInfo passed in the intent extra "cashInfo".
 * It makes no network call: the list comes straight from cashInfo.getList, and the only action is
 * the back button.
 */
package com.u6u.merchant.bargain.activity;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.u6u.merchant.bargain.BaseActivity;
import com.u6u.merchant.bargain.R;
import com.u6u.merchant.bargain.adapter.CashRecordAdapter;
import com.u6u.merchant.bargain.domain.CashInfo;
import com.u6u.merchant.bargain.widget.TopMenuBar;

public class DrawRecordActivity extends BaseActivity {

    private long lastClickTime = 0;

    private CashInfo cashInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = DrawRecordActivity.class.getSimpleName();
        setContentView(R.layout.activity_draw_record);
        // The extra must be present; if it is missing, cashInfo stays null and initContent throws
        // when it reads getList.
        cashInfo = (CashInfo) getIntent().getSerializableExtra("cashInfo");
        initTitleBar();
        initContent();
    }

    /**
     * 初始化标题栏
     */
    @Override
    protected void initTitleBar() {

        TopMenuBar titleBar = (TopMenuBar) findViewById(R.id.top_title_bar);
        titleBar.setTitle("余额提取记录");
        Button leftButton = titleBar.getLeftButton();
        Drawable drawable = getResources().getDrawable(R.drawable.selector_icon_top_back);
        // 这一步必须要做,否则不会显示.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // 画在左边
        leftButton.setCompoundDrawables(drawable, null, null, null);
        leftButton.setOnClickListener(this);
        titleBar.hideRightButton();
    }

    /**
     * 初始化内容
     */
    private void initContent() {

        // 列表
        ListView listView = (ListView) findViewById(R.id.cash_list_view);
        // 去掉listview的顶部跟底部阴影
        if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.GINGERBREAD) { // API level 9
            // Removes the over-scroll glow on API level 9 and above.
            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        // The records come only from the passed object, so the list shows what the previous screen
        // had when it opened this one.
        CashRecordAdapter adapter = new CashRecordAdapter(this, cashInfo.getList);
        listView.setAdapter(adapter);
    }

    /**
     * 按钮单击事件
     */
    @Override
    public void onClick(View v) {
        // Drops repeat taps that come within 500 ms.
        if ((System.currentTimeMillis() - lastClickTime) < 500L) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        switch (v.getId()) {
            // 左上角按钮
            case R.id.title_btn_left:
                back();
                break;
            default:
                break;
        }
    }
}
