/*
 * Acts as its own scroll listener and calls onLoadMore at most once per page. loading is set
 * before the listener is called and cleared only by finishLoad, which also records hasMore and
 * adds the footer the first time. Callers must call finishLoad after each page, whether it
 * succeeded or not, or paging stops for good.
 */
package com.app.huibo.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.huibo.R;

/**
 * ListView that asks its listener for the next page when scrolling brings its last row into view, unless a
 * page is loading, the last page said there is no more, or the swipe layout is refreshing. The
 * footer (common_load_more_footer) shows the state once finishLoad has been called.
 */
public class SListView extends ListView implements AbsListView.OnScrollListener {

    private PullUpRefreshListener listener;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View footer;
    /**
     * Blocks repeat requests while a page is in flight.
     */
    private boolean loading;
    /**
     * Starts true, so the first scroll to the end asks for a page.
     */
    private boolean hasMore = true;
    /**
     * onScroll also fires from layout passes, such as after setAdapter. Requiring a non-idle
     * scroll state means only real scrolling can start a request.
     */
    private boolean scrolling;

    public SListView(Context context) {
        this(context, null);
    }

    public SListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Takes the list's single scroll-listener slot. A caller who sets a scroll listener later
        // replaces this one and turns paging off.
        setOnScrollListener(this);
    }

    public void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    public void setUpPullRefreshListener(PullUpRefreshListener listener) {
        this.listener = listener;
    }

    public void finishLoad(boolean success, boolean hasMore) {
        loading = false;
        this.hasMore = hasMore;
        // The footer is added on the first finishLoad, not in the constructor, so it appears only
        // after a page has loaded. It is added as not selectable.
        if (footer == null) {
            footer = LayoutInflater.from(getContext()).inflate(R.layout.common_load_more_footer, this, false);
            addFooterView(footer, null, false);
        }
        // With more pages left, the spinner and loading text stay ready for the next request;
        // otherwise the spinner hides and the end text shows.
        footer.findViewById(R.id.pb_loadMore).setVisibility(hasMore ? View.VISIBLE : View.GONE);
        ((TextView) footer.findViewById(R.id.tv_loadMore)).setText(hasMore ? "加载中..." : "没有更多了");
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        scrolling = scrollState != SCROLL_STATE_IDLE;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount includes the footer. Example: 20 rows plus the footer is 21; with the
        // first visible at 14 and 7 visible, 14 + 7 = 21 reaches the total, so the last row is in
        // view and a page is requested.
        if (!scrolling || totalItemCount == 0 || firstVisibleItem + visibleItemCount < totalItemCount
                || loading || !hasMore || listener == null) {
            return;
        }
        // Skipped during a pull-to-refresh, so refresh and load-more never run at once.
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            return;
        }
        loading = true;
        listener.onLoadMore();
    }

    public interface PullUpRefreshListener {
        void onLoadMore();
    }
}
