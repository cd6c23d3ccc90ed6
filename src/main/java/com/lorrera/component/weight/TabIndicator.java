/*
 * Horizontal scrolling strip of text tabs, inflated from a layout, that tracks one selected index.
 * Titles come straight from setTabTitles, or from a TabAdapter or a ViewPager, and every rebuild
 * clears the selection. Taps, pager changes and code calls all go through setSelectedTab, which
 * ignores the index already selected; so a listener that moves a pager does not trigger a second
 * callback when the page change comes back.
 */
package com.lorrera.component.weight;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.huibo.R;
import com.lorrera.recruit.view.adapater.TabAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Scrollable row of tab titles (item_tab_indicator). A tap or setSelectedTab marks one tab and
 * tells the listener, only when the selection changes; setTabTitles clears the selection.
 */
public class TabIndicator extends HorizontalScrollView {

    private final LinearLayout container;
    private final List<String> titles = new ArrayList<>();
    private OnTabSelectedListener listener;
    /**
     * -1 means no tab is selected; every title rebuild resets it.
     */
    private int selected = -1;

    public TabIndicator(Context context) {
        this(context, null);
    }

    public TabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container);
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    public List<String> getTabTitles() {
        // Returns a copy, so callers cannot change the stored titles.
        return new ArrayList<>(titles);
    }

    public void setTabTitles(List<String> tabTitles) {
        titles.clear();
        titles.addAll(tabTitles);
        container.removeAllViews();
        // Resetting the selection means that selecting index 0 again after a rebuild still marks
        // the tab and notifies the listener.
        selected = -1;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < titles.size(); i++) {
            TextView tab = (TextView) inflater.inflate(R.layout.item_tab_indicator, container, false);
            tab.setText(titles.get(i));
            final int index = i;
            // index is a final copy made in each iteration, so each tab selects its own position.
            tab.setOnClickListener(v -> setSelectedTab(index));
            container.addView(tab);
        }
    }

    public void setSelectedTab(int index) {
        // The current index and out-of-range indexes do nothing; the bound is the child count,
        // which equals the title count after a rebuild.
        if (index == selected || index < 0 || index >= container.getChildCount()) {
            return;
        }
        selected = index;
        for (int i = 0; i < container.getChildCount(); i++) {
            // Exactly one child ends up selected, and every other tab is cleared.
            container.getChildAt(i).setSelected(i == index);
        }
        // Scrolls until the chosen tab's left edge reaches the strip's start, as far as the strip
        // can scroll.
        smoothScrollTo(container.getChildAt(index).getLeft(), 0);
        if (listener != null) {
            listener.onTabSelected(index);
        }
    }

    /** Tabs from the adapter's item titles, each followed by its count in red when it has one. */
    public void setAdapter(TabAdapter adapter) {
        List<String> itemTitles = new ArrayList<>();
        for (TabAdapter.TabItem item : adapter.getItems()) {
            itemTitles.add(item.getTitle());
        }
        setTabTitles(itemTitles);
        for (int i = 0; i < itemTitles.size(); i++) {
            // Each count is read after the rebuild and appended to the tab's text; for the title
            // "Jobs" and count 3 the tab reads "Jobs 3", with " 3" in red. A count of zero or less
            // adds nothing.
            int count = adapter.getItems().get(i).getRedText();
            if (count > 0) {
                SpannableString badge = new SpannableString(" " + count);
                badge.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.color_ff3a22)), 0, badge.length(), 0);
                ((TextView) container.getChildAt(i)).append(badge);
            }
        }
    }

    /** Tabs from the pager's page titles; paging selects the matching tab. */
    public void setupWithViewPager(ViewPager viewPager) {
        PagerAdapter adapter = viewPager.getAdapter();
        List<String> pageTitles = new ArrayList<>();
        // A pager with no adapter gives an empty strip.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            CharSequence title = adapter.getPageTitle(i);
            // A null page title becomes an empty tab, so tab indexes stay aligned with page
            // indexes.
            pageTitles.add(title == null ? "" : title.toString());
        }
        setTabTitles(pageTitles);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A page change selects the matching tab; the listener fires only if the selection
                // really changed.
                setSelectedTab(position);
            }
        });
        // Selects the pager's current page straight away, since the rebuild left nothing selected;
        // this also notifies the listener.
        setSelectedTab(viewPager.getCurrentItem());
    }

    public interface OnTabSelectedListener {
        void onTabSelected(int index);
    }
}
