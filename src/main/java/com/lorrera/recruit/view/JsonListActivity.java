/*
 * Base for paged list screens: subclasses call initList once, supply load and bind, and report
 * back through paged, setTime and showState. Refresh resets pageNo to 1 and clears updateFlag
 * before load, while load-more increments pageNo first.
 */
package com.lorrera.recruit.view;

import android.view.View;

import com.lorrera.recruit.R;
import com.lorrera.recruit.view.adapater.JsonRowAdapter;
import com.lorrera.recruit.widget.XListView;

import org.json.JSONObject;

/**
 * A titled, paged list of JSON rows (layout enp_activity_manage_list): pulling down reloads page 1,
 * the footer loads the next page. updateFlag is the first page's time, sent with later pages.
 */
public abstract class JsonListActivity extends BaseActivity {

    protected int pageNo = 1;
    protected String updateFlag = "";
    protected XListView listView;
    /**
     * Created in a field initialiser; this::bind points to the subclass's override, which runs
     * only when rows are bound.
     */
    protected final JsonRowAdapter adapter = new JsonRowAdapter(this::bind);

    protected void initList(String title) {
        setContentView(R.layout.enp_activity_manage_list);
        initTitleBar(title, "", true, true, "");
        listView = (XListView) findViewById(R.id.mListView);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(() -> {
            reload();
            // stopRefresh and stopLoadMore run as soon as load returns, not when its data arrives.
            listView.stopRefresh();
        });
        listView.setOnLoadListener(() -> {
            pageNo++;
            load();
            listView.stopLoadMore();
        });
        // State 1 hides the list while the first page loads.
        showStateView(1, listView, "");
        reload();
    }

    protected void reload() {
        pageNo = 1;
        updateFlag = "";
        load();
    }

    protected abstract void load();

    protected abstract void bind(View row, JSONObject item, int position);

    /** Paging after a page of count rows came back. */
    protected void paged(int count, boolean hasNext) {
        // hasNext true gives (pageNo, 15, 15). With no next page, 20 rows give 14 and 3 rows give
        // 3, so the last argument is below 15 exactly when no page follows.
        listView.setLoadResult(pageNo, 15, hasNext ? 15 : Math.min(count, 14));
    }

    public int getPageNo() {
        return pageNo;
    }

    public String getUpdateFlag() {
        return updateFlag;
    }

    public void setTime(String time) {
        updateFlag = time;
    }

    public void showState(int state, String message) {
        showStateView(state, listView, message);
    }

    @Override
    public void onNavigateBack() {
        finish();
    }
}
