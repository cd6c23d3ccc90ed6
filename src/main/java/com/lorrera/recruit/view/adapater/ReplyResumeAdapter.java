/*
 * Adapter for the reply list. Rows are drawn through ResumeRow and dimmed when their resume_id is
 * in the read list, and addData merges pages according to the fragment's page index.
 */
package com.lorrera.recruit.view.adapater;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.lorrera.recruit.presenter.ResumeReplyPresenter;
import com.lorrera.recruit.view.WaitReplyFragment;
import com.lorrera.basic.util.JsonAdapter;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The "待回复" list. addData appends a page, and starts over on the fragment's page 1. A tap opens
 * the resume detail through the fragment (request 514); ids in the read list are dimmed.
 */
public class ReplyResumeAdapter extends JsonAdapter {

    private final Activity activity;
    private final WaitReplyFragment fragment;
    /**
     * Starts empty; setReadList keeps the given list itself, so later changes to that list show on
     * the next redraw.
     */
    private List<String> readList = new ArrayList<>();

    public ReplyResumeAdapter(Activity activity, ResumeReplyPresenter presenter, WaitReplyFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public void setReadList(List<String> readList) {
        this.readList = readList;
    }

    public void addData(List<JSONObject> page) {
        // Page index 0 or 1 replaces all rows and index 2 appends, so the fragment must set its
        // index before calling this.
        if (fragment.getPageIndex() <= 1) {
            data.clear();
        }
        data.addAll(page);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = ResumeRow.inflate(activity, convertView, parent);
        JSONObject item = data.get(position);
        // Matching uses the exact resume_id string.
        ResumeRow.bind(activity, row, item, item.optString("time"), readList.contains(item.optString("resume_id")));
        row.setOnClickListener(v -> ResumeRow.openDetail(activity, fragment, ResumeRow.slideList(data), item, 514));
        return row;
    }
}
