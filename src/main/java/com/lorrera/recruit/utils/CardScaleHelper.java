/*
 * Scales the cards of a horizontally scrolling RecyclerView so the card being passed shrinks
 * toward 0.9 of its height and its neighbours grow back toward full height. attachToRecyclerView
 * must be called first, because it stores the view and installs a scroll listener. The listener
 * adds each dx into scrollOffset, then moves currentPosition whenever the offset drifts a full
 * page away from it, then rescales the current card and the cards on either side of it. A posted
 * layout runnable measures the card width and sets pageSize, and a CardLinearSnapHelper is allowed
 * to snap only when scrolling rests at the first or last offset.
 */
package com.lorrera.recruit.utils;

import android.support.v7.widget.RecyclerView;
import android.view.View;

//大图卡片效果实现
public class CardScaleHelper {

    private RecyclerView recyclerView;
    private int currentPosition;
    /**
     * Running total of every non-zero dx seen by onScrolled; it is never read back from the
     * RecyclerView, so it stays in step only while all scrolling is reported through the listener.
     */
    private int scrollOffset;

    /**
     * Width of one card step in pixels, equal to itemWidth; it stays 0 until the posted runnable
     * runs, which makes updateCurrentPosition do nothing before then.
     */
    private int pageSize;
    private int viewWidth;
    private int itemWidth;

    //默认两边缩放比例
    private float scaleFactor = 0.9f;
    //两边边距
    private int startPadding = 15;
    private int endPadding = 15;


    private CardLinearSnapHelper snapHelper = new CardLinearSnapHelper();

    /**
     * 更新当前位置
     */
    private void updateCurrentPosition() {
        if (pageSize <= 0) return;
        //和当前位置偏离超过一页时更新当前位置
        boolean snap = Math.abs(scrollOffset - currentPosition * pageSize) >= pageSize;
        if (snap) {
            int page = scrollOffset / pageSize;
            currentPosition = page;
        }
    }

    /***
     * 位移计算
     * pageSize 默认item View 的宽度
     */
    private int calcScrollOffset(int postion) {
        return pageSize * postion;
    }

    //计算item宽度以及pageSize
    private void initLayout() {

        //初始化View的宽度
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                viewWidth = recyclerView.getWidth();
                // The 15 dp paddings on both sides are summed and then doubled, so each card is
                // the view width minus 60 dp.
                itemWidth = viewWidth - CommonUtils.dpToPx((startPadding + endPadding) * 2);
                pageSize = itemWidth;
                recyclerView.smoothScrollToPosition(currentPosition);
                updateScale();
            }
        });
    }

    private void updateScale() {
        // The fraction is how far, in pages, the scroll has moved off the current card, with a
        // floor of 0.0001. For example, pageSize 900, position 1 and offset 1350 give 0.5, which
        // scales the current card to 0.95 and both neighbours to 0.95.
        double fraction = Math.abs((scrollOffset - currentPosition * pageSize));
        fraction = Math.max(fraction / pageSize, 0.0001);
        View above = currentPosition > 0 ? recyclerView.getLayoutManager().findViewByPosition(currentPosition - 1) : null;
        View current = recyclerView.getLayoutManager().findViewByPosition(currentPosition);
        View below = currentPosition < recyclerView.getAdapter().getItemCount() - 1 ? recyclerView.getLayoutManager().findViewByPosition(currentPosition + 1) : null;
        if (above != null) {
            above.setScaleY((scaleFactor) + (1 - scaleFactor) * ((float) fraction));
        }
        if (current != null) {
            current.setScaleY((scaleFactor - 1) * ((float) fraction) + 1);
        }
        if (below != null) {
            below.setScaleY((scaleFactor) + (1 - scaleFactor) * ((float) fraction));
        }
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        //初始化Scroller及RecyclerView滑动监听事件
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //停在开头或结尾时打开对齐
                    snapHelper.snapEnabled = scrollOffset == 0 || scrollOffset == calcScrollOffset(recyclerView.getAdapter().getItemCount() - 1);
                } else {
                    snapHelper.snapEnabled = false;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dx == 0) return;
                scrollOffset = scrollOffset + dx;
                updateCurrentPosition();
                updateScale();
            }
        });

        // initLayout posts to this.recyclerView, so the field has to be assigned before this call.
        initLayout();
        snapHelper.attachToRecyclerView(recyclerView);
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }
}
