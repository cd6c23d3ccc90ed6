/*
 * Shows a list of JSON advert entries as ViewPager pages, with an optional row of indicator dots
 * and a timed auto-advance. setAdvertData first calls clear to stop the timer and drop old pages
 * and dots. It then fills the shared items list, which the inner adapter reads for its count and
 * pages, builds one dot per item and posts the turn runnable. Every page change, whether from a
 * swipe or the timer, marks the matching dot through updateDots.
 */
package com.app.huibo.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.app.huibo.R;
import com.app.huibo.utils.CommonUtils;
import com.app.huibo.utils.ImageLoader;
import com.app.huibo.utils.SpreadUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Advert pager: one image per entry ("picture", else "picture_url"), a dot per page in the given
 * layout, turning every 3 s while there is more than one page; a tap goes to SpreadUtils.
 */
public class AdvertGallery extends ViewPager {

    private static final long INTERVAL = 3000;

    private final List<JSONObject> items = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            // The runnable reposts itself, so one post keeps the pager turning until
            // removeCallbacks. With three items the pages go 0, 1, 2 and then wrap to 0, because
            // (2 + 1) % 3 is 0. With one item or none it stops without reposting.
            if (items.size() > 1) {
                setCurrentItem((getCurrentItem() + 1) % items.size());
                handler.postDelayed(this, INTERVAL);
            }
        }
    };
    private Activity activity;
    private LinearLayout dots;
    private int cornerRadius;

    public AdvertGallery(Context context) {
        this(context, null);
    }

    public AdvertGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(new GalleryAdapter());
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateDots(position);
            }
        });
    }

    public void setCornerRadius(int px) {
        cornerRadius = px;
    }

    public void setAdvertData(Activity activity, LinearLayout dots, JSONArray data) {
        // This runs before the dots field is replaced, so the dots removed are those of the
        // previous layout, not the new one.
        clear();
        this.activity = activity;
        this.dots = dots;
        // Entries that are not JSON objects are skipped, so [obj, 5, obj] gives two pages and two
        // dots. A null array gives none.
        for (int i = 0; data != null && i < data.length(); i++) {
            if (data.optJSONObject(i) != null) {
                items.add(data.optJSONObject(i));
            }
        }
        getAdapter().notifyDataSetChanged();
        if (dots != null) {
            // Each dot is 6 dp square with half that as margin on each side, so neighbouring dots
            // sit 6 dp apart.
            int size = CommonUtils.dp2px(6);
            for (int i = 0; i < items.size(); i++) {
                View dot = new View(getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                params.leftMargin = size / 2;
                params.rightMargin = size / 2;
                dot.setBackgroundResource(R.drawable.advert_gallery_dot);
                dots.addView(dot, params);
            }
            dots.setVisibility(items.size() > 1 ? View.VISIBLE : View.GONE);
        }
        setCurrentItem(0, false);
        // Marks the first dot directly instead of relying on the page-change listener to fire for
        // page 0.
        updateDots(0);
        // The timer starts only with two or more pages, the same check the turn runnable makes.
        if (items.size() > 1) {
            handler.postDelayed(turn, INTERVAL);
        }
    }

    /** Stops turning and removes the pages and dots. */
    public void clear() {
        handler.removeCallbacks(turn);
        items.clear();
        getAdapter().notifyDataSetChanged();
        if (dots != null) {
            dots.removeAllViews();
        }
    }

    private void updateDots(int position) {
        for (int i = 0; dots != null && i < dots.getChildCount(); i++) {
            dots.getChildAt(i).setSelected(i == position);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the pending turn. Turning starts again only through another setAdvertData call.
        handler.removeCallbacks(turn);
        super.onDetachedFromWindow();
    }

    private class GalleryAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Every existing page is treated as gone on each notifyDataSetChanged, so new data
            // rebuilds all pages instead of keeping old images.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            JSONObject item = items.get(position);
            ImageView image = new ImageView(container.getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Uses "picture" when present, else "picture_url", else an empty string.
            String url = item.optString("picture", item.optString("picture_url"));
            // cornerRadius is read only when a page is built, so setCornerRadius affects only
            // pages created after it.
            if (cornerRadius > 0) {
                ImageLoader.getInstance().loadRoundedImage(container.getContext(), url, image, R.drawable.huibo_placeholder, cornerRadius);
            } else {
                ImageLoader.getInstance().loadGlideImage(container.getContext(), url, image, R.drawable.huibo_placeholder);
            }
            // The activity field is read at tap time, so the activity from the latest
            // setAdvertData is the one used.
            image.setOnClickListener(v -> SpreadUtils.getInstance().handleClick(activity, item));
            container.addView(image, new LayoutParams());
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
