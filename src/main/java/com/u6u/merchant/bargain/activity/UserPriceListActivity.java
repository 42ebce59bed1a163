/*
 * Shows a read-only list of user bids (UserPriceInfo) passed in through the starting Intent, with
 * a back button in the title bar. The list is also written to the saved-instance Bundle. When the
 * activity is recreated, that saved copy is read back and takes precedence over the Intent extra
 * before the adapter is built.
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
import com.u6u.merchant.bargain.adapter.UserPriceListAdapter;
import com.u6u.merchant.bargain.domain.UserPriceInfo;
import com.u6u.merchant.bargain.widget.TopMenuBar;

import java.io.Serializable;
import java.util.List;

/**
 * 订单出价列表
 */
public class UserPriceListActivity extends BaseActivity {

    private long lastClickTime = 0;
    
    /**
     * Filled in onCreate before initContent builds the adapter from it; because it is cast to
     * Serializable when saved, the list passed in must be a serializable implementation.
     */
    private List<UserPriceInfo> userPriceInfoList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = UserPriceListActivity.class.getSimpleName();
        setContentView(R.layout.activity_user_price_list);
        
        if (getIntent() != null && getIntent().hasExtra("userPriceInfoList")) {
            userPriceInfoList = (List<UserPriceInfo>) getIntent().getSerializableExtra("userPriceInfoList");
        }
        
        // Checked after the Intent so that the saved copy wins when both exist, as happens when
        // the activity is recreated.
        if (savedInstanceState != null && savedInstanceState.containsKey("userPriceInfoList")) {
            userPriceInfoList = (List<UserPriceInfo>) savedInstanceState.getSerializable("userPriceInfoList");
        }
        
        initTitleBar();
        initContent();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("userPriceInfoList", (Serializable) userPriceInfoList);
        super.onSaveInstanceState(outState);
    }
    
    @Override
    protected void initTitleBar() {
        TopMenuBar titleBar = (TopMenuBar) this.findViewById(R.id.top_title_bar);
        titleBar.setTitle("出价列表");
        Button leftBt = titleBar.getLeftButton();
        Drawable icon = getResources().getDrawable(R.drawable.selector_icon_top_back);
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        leftBt.setCompoundDrawables(icon, null, null, null);
        leftBt.setOnClickListener(this);
        titleBar.hideRightButton();
    }
    
    private void initContent() {
        ListView quoteListView = (ListView) this.findViewById(R.id.demand_list_id);
        // Build.VERSION.SDK is a string, hence the parse; on API level 9 and above the list's
        // over-scroll effect is switched off.
        if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.GINGERBREAD) {
            quoteListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        UserPriceListAdapter adapter = new UserPriceListAdapter(this, userPriceInfoList);
        quoteListView.setAdapter(adapter);
    }
    
    @Override
    public void onClick(View v) {
        // Taps within 500 ms of the last accepted one are ignored; only the title's back button is
        // handled.
        if (System.currentTimeMillis() - lastClickTime < 500) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        switch (v.getId()) {
        case R.id.title_btn_left:
            back();
            break;
        default:
            break;
        }
    }
}
