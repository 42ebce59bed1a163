package com.u6u.merchant.bargain.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.u6u.merchant.bargain.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 分页列表：在列表顶部下拉并松开即刷新（onRefresh），点击底部的"查看更多"、滚动到底部或在底部上拉即加载下一页
 * （onLoadMore）。加载完成后由调用者调用 stopRefresh / stopLoadMore。
 */
public class PageListView extends ListView implements AbsListView.OnScrollListener {

	/** 下拉刷新及加载更多的回调 */
	public interface PageListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** 手指移动距离与头部拉出高度之比 */
	private static final float OFFSET_RADIO = 1.8f;
	/** 在底部上拉超过这个距离（像素）松开即加载更多 */
	private static final int PULL_LOAD_MORE_DELTA = 50;

	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	private PageListViewListener pageListViewListener;

	// 头部
	private LinearLayout headerView;
	private View headerContent;
	private ImageView headerArrow;
	private ProgressBar headerProgressBar;
	private TextView headerHintView;
	private TextView headerTimeView;
	private int headerContentHeight;
	private int headerState = STATE_NORMAL;
	private boolean enablePullRefresh = true;
	private boolean pullRefreshing = false;

	// 底部
	private View footerView;
	private View footerContent;
	private ProgressBar footerProgressBar;
	private TextView footerHintView;
	private boolean enablePullLoad = false;
	private boolean pullLoading = false;
	private boolean footerAdded = false;
	private float pullUpDistance = 0;

	private float lastY = -1;

	public PageListView(Context context) {
		super(context);
		init(context);
	}

	public PageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PageListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);

		// 头部内容放在一个高度可变的容器里，拉出多少显示多少
		headerView = new LinearLayout(context);
		View header = inflater.inflate(R.layout.page_listview_header, headerView, false);
		headerContentHeight = header.getLayoutParams().height;
		headerView.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		headerContent = header.findViewById(R.id.xlistview_header_content);
		headerArrow = (ImageView) header.findViewById(R.id.xlistview_header_arrow);
		headerProgressBar = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
		headerHintView = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		headerTimeView = (TextView) header.findViewById(R.id.xlistview_header_text);
		addHeaderView(headerView, null, false);

		footerView = inflater.inflate(R.layout.page_listview_footer, null);
		footerContent = footerView.findViewById(R.id.xlistview_footer_content);
		footerProgressBar = (ProgressBar) footerView.findViewById(R.id.xlistview_footer_progressbar);
		footerHintView = (TextView) footerView.findViewById(R.id.xlistview_footer_hint_textview);
		footerContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		footerContent.setVisibility(View.GONE);

		super.setOnScrollListener(this);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部视图只加一次，并且在最后
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footerView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setPageListViewListener(PageListViewListener listener) {
		this.pageListViewListener = listener;
	}

	/**
	 * 是否允许下拉刷新
	 */
	public void setPullRefreshEnable(boolean enable) {
		enablePullRefresh = enable;
		headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * 是否显示加载更多
	 */
	public void setPullLoadEnable(boolean enable) {
		enablePullLoad = enable;
		if (enable) {
			pullLoading = false;
			setFooterState(STATE_NORMAL);
			footerContent.setVisibility(View.VISIBLE);
		} else {
			footerContent.setVisibility(View.GONE);
		}
	}

	/**
	 * 刷新完成，收起头部
	 */
	public void stopRefresh() {
		if (pullRefreshing) {
			pullRefreshing = false;
			headerTimeView.setText(getContext().getString(R.string.xlistview_header_last_time,
					new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date())));
			headerTimeView.setVisibility(View.VISIBLE);
			setHeaderState(STATE_NORMAL);
			setHeaderVisibleHeight(0);
		}
	}

	/**
	 * 加载更多完成
	 */
	public void stopLoadMore() {
		if (pullLoading) {
			pullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	private void startRefresh() {
		pullRefreshing = true;
		setHeaderState(STATE_LOADING);
		setHeaderVisibleHeight(headerContentHeight);
		if (pageListViewListener != null) {
			pageListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		if (!enablePullLoad || pullLoading) {
			return;
		}
		pullLoading = true;
		setFooterState(STATE_LOADING);
		if (pageListViewListener != null) {
			pageListViewListener.onLoadMore();
		}
	}

	private int getHeaderVisibleHeight() {
		return ((LinearLayout.LayoutParams) headerView.getChildAt(0).getLayoutParams()).height;
	}

	private void setHeaderVisibleHeight(int height) {
		View header = headerView.getChildAt(0);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) header.getLayoutParams();
		lp.height = Math.max(0, height);
		header.setLayoutParams(lp);
	}

	private void setHeaderState(int state) {
		if (state == headerState) {
			return;
		}
		headerState = state;
		if (state == STATE_LOADING) {
			headerArrow.setVisibility(View.INVISIBLE);
			headerProgressBar.setVisibility(View.VISIBLE);
			headerHintView.setText(R.string.xlistview_header_hint_loading);
		} else {
			headerArrow.setVisibility(View.VISIBLE);
			headerProgressBar.setVisibility(View.INVISIBLE);
			// 箭头向下为下拉刷新，向上为松开刷新
			headerArrow.setRotation(state == STATE_READY ? 180 : 0);
			headerHintView.setText(state == STATE_READY ? R.string.xlistview_header_hint_ready
					: R.string.xlistview_header_hint_normal);
		}
	}

	private void setFooterState(int state) {
		if (state == STATE_LOADING) {
			footerProgressBar.setVisibility(View.VISIBLE);
			footerHintView.setVisibility(View.INVISIBLE);
		} else {
			footerProgressBar.setVisibility(View.GONE);
			footerHintView.setVisibility(View.VISIBLE);
			footerHintView.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
					: R.string.xlistview_footer_hint_normal);
		}
	}

	private boolean isAtBottom() {
		return getLastVisiblePosition() == getCount() - 1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			pullUpDistance = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (lastY == -1) {
				lastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			if (enablePullRefresh && !pullRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				// 在顶部下拉：拉出头部
				setHeaderVisibleHeight((int) (getHeaderVisibleHeight() + deltaY / OFFSET_RADIO));
				setHeaderState(getHeaderVisibleHeight() >= headerContentHeight ? STATE_READY : STATE_NORMAL);
				setSelection(0);
				return true;
			} else if (enablePullLoad && !pullLoading && isAtBottom() && deltaY < 0) {
				// 在底部上拉
				pullUpDistance -= deltaY;
				setFooterState(pullUpDistance > PULL_LOAD_MORE_DELTA ? STATE_READY : STATE_NORMAL);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			if (!pullRefreshing && getHeaderVisibleHeight() > 0) {
				if (enablePullRefresh && getHeaderVisibleHeight() >= headerContentHeight) {
					startRefresh();
				} else {
					setHeaderState(STATE_NORMAL);
					setHeaderVisibleHeight(0);
				}
			}
			if (enablePullLoad && !pullLoading && pullUpDistance > PULL_LOAD_MORE_DELTA) {
				startLoadMore();
			}
			pullUpDistance = 0;
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滚动停在底部时自动加载下一页
		if (scrollState == SCROLL_STATE_IDLE && enablePullLoad && isAtBottom()) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
