/*
 * ViewPager that shows a list of image URLs, keeps a row of dot views in step with the selected
 * page, and advances on its own with a Runnable that reposts itself. setupAdverts must run first,
 * since it builds the dots and the adapter. The timer starts there and stops only when the view
 * leaves the window.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.ImageLoader;

import java.util.List;

/** Advert pager: pictures turn every interval, a row of dots marks the current one, a tap reports it. */
public class AdvertGallery extends ViewPager {

    private OnAdvertClickListener listener;
    private LinearLayout dots;
    private int focusedRes, normalRes, intervalMs;
    /**
     * A single Runnable instance, so removeCallbacks can cancel exactly the pending turn.
     */
    private final Runnable turn = this::turnPage;

    public AdvertGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Can be called again: old dots are removed, earlier page listeners are cleared and any
     * pending turn is cancelled, so a second timer or listener never piles up.
     */
    public void setupAdverts(Activity activity, List<String> images, int intervalMs, LinearLayout dots, int focusedRes, int normalRes) {
        this.dots = dots;
        this.intervalMs = intervalMs;
        this.focusedRes = focusedRes;
        this.normalRes = normalRes;
        dots.removeAllViews();
        for (int i = 0; i < images.size(); i++) {
            ImageView dot = new ImageView(activity);
            // Padding is in raw pixels, not dp.
            dot.setPadding(4, 0, 4, 0);
            dots.addView(dot);
        }
        setAdapter(new AdvertAdapter(activity, images));
        clearOnPageChangeListeners();
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                markDot(position);
            }
        });
        // Lights the first dot right away, because the new adapter starts on page 0 before any
        // selection change.
        markDot(0);
        removeCallbacks(turn);
        postDelayed(turn, intervalMs);
    }

    public void setMyOnItemClickListener(OnAdvertClickListener listener) {
        this.listener = listener;
    }

    private void markDot(int position) {
        for (int i = 0; i < dots.getChildCount(); i++) {
            ((ImageView) dots.getChildAt(i)).setImageResource(i == position ? focusedRes : normalRes);
        }
    }

    /**
     * Wraps to the start: with 3 images and page 2 showing, (2 + 1) % 3 gives 0. With fewer than 2
     * pages nothing moves, but the Runnable still reposts itself.
     */
    private void turnPage() {
        PagerAdapter adapter = getAdapter();
        if (adapter != null && adapter.getCount() > 1) {
            setCurrentItem((getCurrentItem() + 1) % adapter.getCount());
        }
        postDelayed(turn, intervalMs);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the loop before detach; otherwise the queued Runnable would keep posting.
        removeCallbacks(turn);
        super.onDetachedFromWindow();
    }

    public interface OnAdvertClickListener {
        void onItemClick(int position);
    }

    private class AdvertAdapter extends PagerAdapter {
        private final Activity activity;
        private final List<String> images;

        AdvertAdapter(Activity activity, List<String> images) {
            this.activity = activity;
            this.images = images;
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView image = new ImageView(activity);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.getInstance().display(activity, images.get(position), image, R.drawable.enp_advert_default);
            // The listener is read at tap time, so one set after setup still works; position is
            // this page's index in images.
            image.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            });
            container.addView(image);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the ImageView that instantiateItem added and returned as the page key.
            container.removeView((View) object);
        }
    }
}
