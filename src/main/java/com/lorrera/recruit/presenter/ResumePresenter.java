/*
 * Holds the home tab's recommended resumes across pages and loads three things, each with one
 * request whose result goes to the attached view: resumes, the job list and the home config. The
 * resume request takes its filters from the caller and the page and keyword from the view; the
 * response returns the next keyword, which is written back to the view for the following page.
 * attachView must come first.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;

import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.view.ViewContracts;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The home tab: recommended resumes (get_home_resume, paged by the view's page number, keyword
 * is the server's paging cursor), the job tabs (get_search_job) and the home config
 * (get_home_config).
 */
public class ResumePresenter {

    private Activity activity;
    private ViewContracts.HomePageView view;
    /**
     * Holds every row loaded so far; a successful page 1 replaces them.
     */
    private final List<JSONObject> resumes = new ArrayList<>();

    public void attachView(Activity activity, ViewContracts.HomePageView view) {
        this.activity = activity;
        this.view = view;
    }

    public boolean hasCache() {
        // True as soon as any rows are held, even rows left from an earlier query.
        return !resumes.isEmpty();
    }

    /** {resume_id, apply_id} of every loaded resume, the detail screen's paging list. */
    public Serializable getResumeSlideDataList() {
        // Built fresh on each call; an ArrayList of HashMaps of strings is Serializable, so it can
        // travel as an Intent extra.
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        for (JSONObject resume : resumes) {
            HashMap<String, String> map = new HashMap<>();
            map.put("resume_id", resume.optString("resume_id"));
            map.put("apply_id", resume.optString("apply_id"));
            list.add(map);
        }
        return list;
    }

    public void loadResumeList(String jobFlag, String searchType, String mapX, String mapY) {
        // Captured now, so the response is handled for the page it asked for.
        final int page = view.getPageNumber();
        HashMap<String, String> params = new HashMap<>();
        params.put("job_flag", jobFlag);
        params.put("search_type", searchType);
        params.put("map_x", mapX);
        params.put("map_y", mapY);
        params.put("keyword", view.getSearchKeyword());
        params.put("page_pageno", String.valueOf(page));
        params.put("page_pagesize", "15");
        NetWorkRequestUtils.request(activity, "get_home_resume", params, response -> {
            try {
                JSONObject json = new JSONObject(response);
                JSONObject data = json.optJSONObject("data");
                if (!json.optBoolean("success")) {
                    // On failure, page 1 shows error state 3 with the message; a later page whose
                    // data has a link gets the message, button text and link; any other failure
                    // reports load-more as failed with 0 rows.
                    if (page <= 1) {
                        view.showListState(3, json.optString("msg"));
                    } else if (data != null && data.has("link")) {
                        view.onLoadMoreError(json.optString("msg"), data.optString("button_text"), data.optString("link"));
                    } else {
                        view.onLoadMoreResult(false, 0);
                    }
                    return;
                }
                // A success response without a data object throws here and falls to the catch,
                // which reports it like a parse error.
                JSONArray list = data.optJSONArray("list");
                List<JSONObject> pageRows = new ArrayList<>();
                for (int i = 0; list != null && i < list.length(); i++) {
                    pageRows.add(list.optJSONObject(i));
                }
                // Old rows are cleared only after the new page has parsed, so a failed page 1
                // keeps the previous rows.
                if (page <= 1) {
                    resumes.clear();
                }
                resumes.addAll(pageRows);
                // Saves the server's cursor for the next page request.
                view.setSearchKeyword(data.optString("keyword"));
                // The second argument is true only for page 1.
                view.onResumesLoaded(pageRows, page <= 1);
                if (page > 1) {
                    view.onLoadMoreResult(true, pageRows.size());
                } else {
                    // Page 1 always ends in state 2, even when it has no rows.
                    view.showListState(2, "");
                }
            } catch (Exception e) {
                if (page <= 1) {
                    view.showListState(3, "");
                } else {
                    view.onLoadMoreResult(false, 0);
                }
            }
        });
    }

    /** Tag 1: the server's jobs (empty when none); any other tag: the load failed. */
    public void loadJobList() {
        NetWorkRequestUtils.request(activity, "get_search_job", null, response -> {
            try {
                JSONObject json = new JSONObject(response);
                // The tag is 1 only when success is true; even then the array may be null, for
                // example when data is missing.
                view.onJobListLoaded(json.optBoolean("success") ? 1 : 0, json.optJSONArray("data"));
            } catch (Exception e) {
                // A parse failure gives tag 0 and no array.
                view.onJobListLoaded(0, null);
            }
        });
    }

    public void loadHomeConfig() {
        NetWorkRequestUtils.request(activity, "get_home_config", null, response -> {
            try {
                JSONObject json = new JSONObject(response);
                // Only a success response reaches the view; both calls get the same data object,
                // which may be null.
                if (json.optBoolean("success")) {
                    JSONObject data = json.optJSONObject("data");
                    view.onHomeConfigLoaded(data);
                    view.onServiceTypeReceived(data);
                }
            } catch (Exception e) {
                // The exception is dropped, and the view is not told.
                e.getLocalizedMessage();
            }
        });
    }
}
