/*
 * Adapter that draws each row through ResumeRow with its time text, and dims rows whose resume_id
 * appears in the shared read map.
 */
package com.lorrera.recruit.view.adapater;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.lorrera.recruit.presenter.ResumeListPresenter;
import com.lorrera.recruit.utils.CommonUtils;
import com.lorrera.recruit.view.NotMatchFragment;
import com.lorrera.basic.util.JsonAdapter;

import org.json.JSONObject;

/**
 * The "不合适" list. A tap opens the resume detail through the fragment (request 340). Rows read
 * in the detail (CommonUtils.readIds) are dimmed once the page has been shown to the user.
 */
public class NotMatchAdapter extends JsonAdapter {

    private final Activity activity;
    private final NotMatchFragment fragment;
    /**
     * False until setUserVisible(true) is called, so no row is dimmed before that.
     */
    private boolean userVisible;

    public NotMatchAdapter(Activity activity, ResumeListPresenter presenter, NotMatchFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public void setUserVisible(boolean userVisible) {
        this.userVisible = userVisible;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = ResumeRow.inflate(activity, convertView, parent);
        JSONObject item = data.get(position);
        // Example: resume_id "7" present in readIds is dimmed only while userVisible is true; a
        // missing id becomes "" and is looked up as such.
        boolean read = userVisible && CommonUtils.readIds.containsKey(item.optString("resume_id"));
        ResumeRow.bind(activity, row, item, item.optString("time"), read);
        // The paging list is rebuilt from all current rows on each tap, so the detail screen sees
        // the list as it is at that moment.
        row.setOnClickListener(v -> ResumeRow.openDetail(activity, fragment, ResumeRow.slideList(data), item, 340));
        return row;
    }
}
