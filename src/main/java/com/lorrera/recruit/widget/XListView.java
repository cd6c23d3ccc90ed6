/*
 * Adds a header row and a footer row to a ListView and drives them from three inputs: touch events
 * for refresh, scroll state and footer taps for load-more, and the caller's calls to
 * setLoadResult, stopRefresh and stopLoadMore. Two flags keep each request single. refreshing
 * stays set until stopRefresh, and hasMore is cleared when a load starts and stays cleared until
 * setLoadResult reports the next page.
 */
package com.lorrera.recruit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrera.recruit.R;

/**
 * A ListView with pull-to-refresh (a downward drag from the top, header at position 0) and
 * load-more (the footer: tapping it, or the list settling with the footer in view).
 * Paging state: setLoadResult(page, pageSize, count) arms load-more when a full page came back
 * (count >= pageSize), and otherwise shows "没有更多了". Starting a load-more disarms it until
 * the next setLoadResult, so one request is made per page.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener, View.OnClickListener {

    private static final int PULL_DISTANCE_DP = 60;

    private final TextView headerText, footerText;
    private RefreshListener refreshListener;
    private LoadMoreListener loadMoreListener;
    /**
     * hasMore starts false, so no load-more can start before the first setLoadResult.
     */
    private boolean hasMore, loadingMore, refreshing;
    /**
     * -1 means the current gesture did not start with the header row in view, so it cannot trigger
     * a refresh.
     */
    private float downY = -1;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        View header = inflater.inflate(R.layout.enp_xlistview_header, this, false);
        headerText = (TextView) header.findViewById(R.id.tv_xlistviewHeader);
        headerText.setVisibility(GONE);
        // Not selectable, so the header takes no item clicks. It sits at position 0, which the
        // touch code relies on.
        addHeaderView(header, null, false);
        View footer = inflater.inflate(R.layout.enp_xlistview_footer, this, false);
        footerText = (TextView) footer.findViewById(R.id.tv_xlistviewFooter);
        footerText.setOnClickListener(this);
        footerText.setVisibility(GONE);
        // The footer is the last item, so its position is getCount() - 1.
        addFooterView(footer, null, false);
        setOnScrollListener(this);
    }

    public void setOnRefreshListener(RefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadListener(LoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setLoadResult(int page, int pageSize, int count) {
        // With pageSize 20, a count of 20 arms load-more and a count of 7 does not.
        hasMore = count >= pageSize;
        loadingMore = false;
        // Hidden only when the first page comes back empty: page 1 with count 0 hides it, while
        // page 2 with count 0 shows "没有更多了".
        footerText.setVisibility(page <= 1 && count == 0 ? GONE : VISIBLE);
        footerText.setText(hasMore ? "点击加载更多" : "没有更多了");
    }

    public void stopRefresh() {
        refreshing = false;
        headerText.setVisibility(GONE);
    }

    /** Ends the load-more gesture; the footer keeps "正在加载..." until setLoadResult. */
    public void stopLoadMore() {
        loadingMore = false;
    }

    private void startLoadMore() {
        if (!hasMore || loadingMore || loadMoreListener == null) {
            return;
        }
        // Clearing hasMore here means stopLoadMore alone cannot re-arm loading; only the next
        // setLoadResult can.
        hasMore = false;
        loadingMore = true;
        footerText.setText("正在加载...");
        loadMoreListener.onLoadMore();
    }

    private void startRefresh() {
        // A second pull during a refresh is ignored until stopRefresh.
        if (refreshing || refreshListener == null) {
            return;
        }
        refreshing = true;
        headerText.setVisibility(VISIBLE);
        refreshListener.onRefresh();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Position 0 is the header row, so a gesture counts only if it starts with the
                // header in view.
                downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_UP:
                // At density 3.0 the threshold is 180 pixels, so a drag from y=100 to y=300 (200
                // pixels) starts a refresh.
                float pull = PULL_DISTANCE_DP * getResources().getDisplayMetrics().density;
                if (downY >= 0 && ev.getY() - downY > pull && getFirstVisiblePosition() == 0) {
                    startRefresh();
                }
                downY = -1;
                break;
            default:
                break;
        }
        // super still handles every event, so ordinary scrolling works throughout a pull.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        startLoadMore();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the header and footer, so this fires when the list settles with the
        // footer row in view.
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public interface RefreshListener {
        void onRefresh();
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }
}
