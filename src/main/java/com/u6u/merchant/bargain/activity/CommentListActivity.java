/*
 * Shows a paged list of customer reviews under a score summary header. initContent attaches the
 * PageListView to an adapter over commentList and loads page 1. loadCommentList fetches a page on
 * a worker thread and applies the result on the UI thread: page 1 replaces the list, later pages
 * append to it. The listener's refresh and load-more callbacks set page (reset to 1 or
 * incremented) before loading, and both run through handler. The header is filled once, from the
 * first successful response, and load-more is switched on only after a full page arrives.
 */
package com.u6u.merchant.bargain.activity;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.u6u.merchant.bargain.BaseActivity;
import com.u6u.merchant.bargain.R;
import com.u6u.merchant.bargain.adapter.CommentAdapter;
import com.u6u.merchant.bargain.domain.CommentInfo;
import com.u6u.merchant.bargain.domain.CommentItemInfo;
import com.u6u.merchant.bargain.http.HotelHttpTool;
import com.u6u.merchant.bargain.http.response.GetCommentsResult;
import com.u6u.merchant.bargain.utils.CommonUtils;
import com.u6u.merchant.bargain.widget.CustomProgressDialog;
import com.u6u.merchant.bargain.widget.PageListView;
import com.u6u.merchant.bargain.widget.TopMenuBar;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CommentListActivity extends BaseActivity {

    /**
     * Time of the last accepted click; onClick ignores any click that comes less than 500 ms after
     * it.
     */
    private long lastClickTime = 0;

    /**用户评价列表*/
    private PageListView commentListView = null;
    private CommentAdapter commentAdapter = null;
    /**
     * Backing rows for commentAdapter. loadCommentList clears it or adds to it in place and then
     * calls notifyDataSetChanged, so the adapter is always handed this same list.
     */
    private List<CommentItemInfo> commentList = new ArrayList<CommentItemInfo>();

    // 是否初始化了ui
    private boolean isInited = false;
    // 页码
    private int page = 1;
    // 每页的个数
    private int per_page = 20;
    /**小数格式化*/
    private DecimalFormat format = new DecimalFormat("#0.0");
    /**下拉刷新及加载更多的回调*/
    private PageListView.PageListViewListener pageListViewListener = new PageListView.PageListViewListener() {
        // Both callbacks change page and then load, posted through handler, so the page change and
        // the load start happen on the thread that built this activity.
        @Override
        public void onRefresh() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // 下拉刷新
                    page = 1;
                    loadCommentList();
                }
            });
        }
        @Override
        public void onLoadMore() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // 上拉加载更多
                    page++;
                    loadCommentList();
                }
            });
        }
    };

    /**
     * The callback returns false and does nothing else, so this handler is used only to post
     * Runnables.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = CommentListActivity.class.getSimpleName();
        setContentView(R.layout.activity_hotel_comment_list);

        initTitleBar();
        initContent();
    }

    /**
     * 初始化标题栏
     */
    @Override
    protected void initTitleBar() {

        TopMenuBar titleBar = (TopMenuBar) findViewById(R.id.top_title_bar);
        // Left button shows a back icon, and hitting it leads to back() in onClick; the right
        // button is hidden.
        titleBar.setTitle("客户点评");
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
     * 初始化基本的点评信息
     */
    private void initBasicInfo(CommentInfo commentInfo) {

        RatingBar scoreBar = (RatingBar) findViewById(R.id.score_bar);
        TextView totalScoreView = (TextView) findViewById(R.id.total_score);
        TextView locationView = (TextView) findViewById(R.id.time_score);
        TextView healthView = (TextView) findViewById(R.id.heath_score);
        TextView serviceView = (TextView) findViewById(R.id.service_score);
        TextView facilityView = (TextView) findViewById(R.id.facility_score);

        // Each score arrives as a string and is parsed with Float.valueOf, which throws on a
        // non-numeric or null value.
        float totalScore = Float.valueOf(commentInfo.averageScore);
        float location = Float.valueOf(commentInfo.sendTimeScore);
        float health = Float.valueOf(commentInfo.heathScore);
        float service = Float.valueOf(commentInfo.serverScore);
        float facility = Float.valueOf(commentInfo.bargainScore);

        scoreBar.setRating(totalScore);
        totalScoreView.setText("总分" + format.format(totalScore));

        // The span runs from the string length minus the length of the formatted number to the
        // end, so only the trailing number turns green. For "位置    4.5" the length is 9 and the
        // number is 3 characters, so characters 6 to 9 are colored.
        String locString = "位置    "+format.format(location);
        SpannableString locSpannableString = new SpannableString(locString);
        locSpannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.green_color)),
                locString.length()-format.format(location).length(), locString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        locationView.setText(locSpannableString);

        // Same label-plus-green-number pattern as the location row, here for the hygiene score.
        String healthString = "卫生"+"    "+format.format(health);
        SpannableString healthSpannableString = new SpannableString(healthString);
        healthSpannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.green_color)),
                healthString.length()-format.format(health).length(), healthString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        healthView.setText(healthSpannableString);

        // Same pattern as above, for the service score.
        String serviceString = "服务"+"    "+format.format(service);
        SpannableString serviceSpannableString = new SpannableString(serviceString);
        serviceSpannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.green_color)),
                serviceString.length()-format.format(service).length(), serviceString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        serviceView.setText(serviceSpannableString);

        // Same pattern as above, for the facility score.
        String facilityString = "设施" + "    " + format.format(facility);
        SpannableString facilitySpannableString = new SpannableString(facilityString);
        facilitySpannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.green_color)),
                facilityString.length()-format.format(facility).length(), facilityString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        facilityView.setText(facilitySpannableString);
    }

    /**
     * 初始化内容
     */
    private void initContent() {

        // Both pull modes start disabled. loadCommentList turns load-more on only after it
        // receives a full page.
        commentListView = (PageListView) findViewById(R.id.comment_list_id);
        // 是否允许下拉刷新
        commentListView.setPullRefreshEnable(false);
        // 是否显示加载更多
        commentListView.setPullLoadEnable(false);
        // Build.VERSION.SDK is the API level as a string, so it is parsed before the comparison.
        // Over-scroll is turned off only on API level 9 and above.
        if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.GINGERBREAD){  //API level 9
            commentListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        // 设置下拉刷新回调
        commentListView.setPageListViewListener(pageListViewListener);
        commentAdapter = new CommentAdapter(CommentListActivity.this, commentList);
        commentListView.setAdapter(commentAdapter);

        // First request, with page still at its initial value of 1.
        loadCommentList();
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

    /**
     * Shows a progress dialog, calls getHotelComment on a new thread with the current page and
     * per_page, then handles the result on the UI thread. Without a network it only shows a tip
     * and leaves page and the list untouched.
     */
    private void loadCommentList() {
        if (CommonUtils.isNetworkAvailable(context)) {
            final CustomProgressDialog dialog = CustomProgressDialog.show(context, "请稍后...", true, null);
            new Thread(new Runnable() {
               @Override
               public void run() {
                   final GetCommentsResult result = HotelHttpTool.getSingleton().getHotelComment(context, page, per_page);
                   runOnUiThread(new Runnable() {
                       @Override
                       public void run() {
                           // The dialog is dismissed only while the activity is not finishing,
                           // because the response can arrive after the screen has closed.
                           if (!isFinishing() && dialog.isShowing()) {
                               dialog.dismiss();
                           }

                           // Both refresh and load-more indicators are stopped whatever the
                           // outcome, so neither spinner stays up after a failure.
                           commentListView.stopRefresh();
                           commentListView.stopLoadMore();

                           // A null result means the request itself failed. Load-more is disabled
                           // so the list does not keep asking for pages.
                           if (result == null) {
                               showTipMsg("加载失败，请检查网络或稍后重试");
                               commentListView.setPullLoadEnable(false);
                           } else if (result.status != 1) {
                               showTipMsg(result.msg);
                               commentListView.setPullLoadEnable(false);
                           } else {

                               // Page 1 replaces the current rows; any later page is appended
                               // below them.
                               if (page == 1) {
                                   commentList.clear();
                               }

                               // Only the first successful response fills the header; later pages
                               // and refreshes leave the scores as they are.
                               if (!isInited) {
                                   initBasicInfo(result.data.overview);
                                   isInited = true;
                               }

                               // An empty or missing list ends paging. The "暂无更多" tip shows only
                               // past page 1, so an empty first page shows no tip.
                               if (result.data.list == null || result.data.list.size() == 0) {
                                   commentListView.setPullLoadEnable(false);
                                   // 非第一页时提示没有更多
                                   if (page != 1) {
                                       showTipMsg("暂无更多");
                                   }
                               } else if (result.data.list.size() < per_page){
                                   // 没有更多数据了
                                   commentListView.setPullLoadEnable(false);
                                   commentList.addAll(result.data.list);
                                   commentAdapter.notifyDataSetChanged();
                               } else {
                                   // 有更多数据，下次继续加载
                                   commentListView.setPullLoadEnable(true);
                                   commentList.addAll(result.data.list);
                                   commentAdapter.notifyDataSetChanged();
                               }
                           }
                       }
                   });
               }
           }).start();
        } else {
            showTipMsg(getString(R.string.no_network_tip));
        }
    }
}
