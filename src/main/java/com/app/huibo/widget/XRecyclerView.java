/*
 * Asks for the next page once a downward scroll shows the last adapter position. loading is set
 * before calling the listener and cleared by finishLoad, which also passes hasMore to a
 * BaseRecyclerViewAdapter. It reuses SListView's listener interface, so one listener type serves
 * both lists.
 */
package com.app.huibo.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.app.huibo.activity.adapter.BaseRecyclerViewAdapter;

/**
 * RecyclerView that asks its listener for the next page when scrolled to the last row, unless a
 * page is loading, the last page said there is no more, or the swipe layout is refreshing.
 * finishLoad reports the result (also to a BaseRecyclerViewAdapter's load-more footer).
 */
public class XRecyclerView extends RecyclerView {

    private SListView.PullUpRefreshListener listener;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set when a request goes out and cleared only by finishLoad, so callers must call it after
     * every page.
     */
    private boolean loading;
    /**
     * Starts true, so the first scroll to the end asks for a page.
     */
    private boolean hasMore = true;

    public XRecyclerView(Context context) {
        super(context);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    public void setUpPullRefreshListener(SListView.PullUpRefreshListener listener) {
        this.listener = listener;
    }

    public void finishLoad(boolean success, boolean hasMore) {
        loading = false;
        this.hasMore = hasMore;
        // Only adapters extending BaseRecyclerViewAdapter hear about hasMore; with any other
        // adapter, the paging state lives here alone.
        if (getAdapter() instanceof BaseRecyclerViewAdapter) {
            ((BaseRecyclerViewAdapter) getAdapter()).setHasMore(hasMore);
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // dy <= 0 skips upward scrolls and the zero-offset calls that RecyclerView makes after a
        // layout.
        if (dy <= 0 || loading || !hasMore || listener == null || getAdapter() == null) {
            return;
        }
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            return;
        }
        LayoutManager manager = getLayoutManager();
        // Only a LinearLayoutManager or a subclass can trigger a request. Example: 20 items with
        // the last visible at position 19 meets 19 >= 19, so one page is requested. If the adapter
        // counts a footer row, the footer is the last position.
        if (manager instanceof LinearLayoutManager
                && ((LinearLayoutManager) manager).findLastVisibleItemPosition() >= getAdapter().getItemCount() - 1) {
            loading = true;
            listener.onLoadMore();
        }
    }
}
