/*
 * A ListView with a tap-to-load footer. setPullLoadEnable(true) shows the footer, and a tap calls
 * onLoadMore once and switches the footer to its loading state. stopLoadMore returns the footer to
 * its hint. Because pullLoading blocks further loads until stopLoadMore, the caller has to call it
 * after every page, failed ones included. The refresh methods keep the interface of a
 * pull-to-refresh list but do nothing.
 */
package com.u6u.merchant.bargain.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.u6u.merchant.bargain.R;

/**
 * 分页列表：点击底部的"查看更多"即加载下一页（onLoadMore），加载完成后由调用者调用 stopLoadMore。
 * 没有下拉刷新的头部：唯一的使用者 CommentListActivity 关掉了下拉刷新。
 */
public class PageListView extends ListView {

	/** 加载更多的回调；没有下拉刷新，onRefresh 不会被调用 */
	public interface PageListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * May stay null; a tap then still enters the loading state but calls nothing.
	 */
	private PageListViewListener pageListViewListener;

	// 底部
	private View footerView;
	private View footerContent;
	private ProgressBar footerProgressBar;
	private TextView footerHintView;
	/**
	 * enablePullLoad gates taps; pullLoading holds from a tap until stopLoadMore or
	 * setPullLoadEnable(true); footerAdded stops setAdapter from adding the footer twice.
	 */
	private boolean enablePullLoad = false;
	private boolean pullLoading = false;
	private boolean footerAdded = false;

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
		// Inflated with no parent. Only the inner content is hidden, so the footer row stays in
		// the list while load-more is off.
		footerView = LayoutInflater.from(context).inflate(R.layout.page_listview_footer, null);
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
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部视图只加一次，并且在最后
		if (!footerAdded) {
			footerAdded = true;
			// Added before super.setAdapter so the list wraps the adapter together with the
			// footer; false makes the footer row unselectable.
			addFooterView(footerView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setPageListViewListener(PageListViewListener listener) {
		this.pageListViewListener = listener;
	}

	/**
	 * 是否允许下拉刷新：没有下拉刷新，调用者只用它关掉
	 */
	public void setPullRefreshEnable(boolean enable) {
	}

	/**
	 * 是否显示加载更多
	 */
	public void setPullLoadEnable(boolean enable) {
		enablePullLoad = enable;
		if (enable) {
			// Re-enabling clears a load in progress, so a later stopLoadMore for that load does
			// nothing.
			pullLoading = false;
			setFooterLoading(false);
			footerContent.setVisibility(View.VISIBLE);
		} else {
			footerContent.setVisibility(View.GONE);
		}
	}

	/**
	 * 刷新完成：没有下拉刷新，无事可做
	 */
	public void stopRefresh() {
	}

	/**
	 * 加载更多完成
	 */
	public void stopLoadMore() {
		if (pullLoading) {
			pullLoading = false;
			setFooterLoading(false);
		}
	}

	private void startLoadMore() {
		if (!enablePullLoad || pullLoading) {
			return;
		}
		pullLoading = true;
		setFooterLoading(true);
		if (pageListViewListener != null) {
			pageListViewListener.onLoadMore();
		}
	}

	private void setFooterLoading(boolean loading) {
		footerProgressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
		// INVISIBLE keeps the hint's space in the layout while the progress bar shows.
		footerHintView.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
	}
}
