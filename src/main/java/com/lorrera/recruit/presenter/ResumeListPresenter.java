/*
 * Keeps the rows of a paged resume list in memory and updates the view from each response: page 1
 * replaces the rows, and later pages append to them. The view supplies the page number and
 * keyword, and the caller supplies the filters. applyResult, which ResumeReplyPresenter also uses,
 * merges detail results back into the rows. After detachView, late responses do nothing.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;

import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.view.ViewContracts;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** The not-suitable resume list (get_refuse_resume, 15 a page). attachView comes first. */
public class ResumeListPresenter {

    private Activity activity;
    private ViewContracts.NotMatchView view;
    /**
     * Holds every row loaded so far across pages; the whole list goes to the view each time.
     */
    private final List<JSONObject> resumes = new ArrayList<>();
    /**
     * Set by the first successful response and never cleared.
     */
    private boolean loaded;

    public void attachView(Activity activity, ViewContracts.NotMatchView view) {
        this.activity = activity;
        this.view = view;
    }

    public void detachView() {
        view = null;
    }

    public boolean hasLoaded() {
        return loaded;
    }

    /** The view's page and keyword go with the filters in queryParams. */
    public void loadResumeList(HashMap<String, String> queryParams) {
        // The page is read before the request, so the response is handled for the page it asked
        // for.
        final int page = view.getPageIndex();
        // Copied, so that adding the keyword and paging fields leaves the caller's map unchanged.
        HashMap<String, String> params = new HashMap<>(queryParams);
        params.put("keyword", view.getKeyword());
        params.put("page_pageno", String.valueOf(page));
        params.put("page_pagesize", "15");
        NetWorkRequestUtils.request(activity, "get_refuse_resume", params, response -> {
            if (view == null) {
                return;
            }
            try {
                JSONObject json = new JSONObject(response);
                if (!json.optBoolean("success")) {
                    // A failed first page shows the empty state (3) with the server's message; a
                    // failed later page only reports 0 rows and no next page.
                    if (page <= 1) {
                        view.showState(3, json.optString("msg"));
                    } else {
                        view.onPageLoaded(0, false);
                    }
                    return;
                }
                loaded = true;
                if (page <= 1) {
                    // Page 1 starts over; later pages append to the rows already held.
                    resumes.clear();
                }
                JSONArray array = json.optJSONArray("data");
                for (int i = 0; array != null && i < array.length(); i++) {
                    resumes.add(array.optJSONObject(i));
                }
                JSONObject pageInfo = json.optJSONObject("page");
                if (pageInfo != null) {
                    // The counts and the default job name come only from the page object; without
                    // it, the view keeps what it had.
                    view.setNotMatchCount(pageInfo.optInt("total_count"));
                    view.setJobName(pageInfo.optString("default_select_job_name"));
                }
                view.showResumeList(resumes);
                // Reports this page's row count, 0 when data is missing, and whether the server
                // says another page follows.
                view.onPageLoaded(array == null ? 0 : array.length(), pageInfo != null && pageInfo.optBoolean("page_isnextpage"));
                // State 3 shows the empty text and state 2 shows the list; for example, page 1
                // with no rows gives 3.
                view.showState(resumes.isEmpty() ? 3 : 2, "暂无信息");
            } catch (Exception e) {
                // A parse error shows the empty state with no text, whatever the page.
                view.showState(3, "");
            }
        });
    }

    /** A detail screen's result: {position, resume id → status}; status "-1" takes the row out. */
    public void updateResume(HashMap<String, String> result) {
        applyResult(resumes, result);
        // Rows are changed in place, then the whole list is shown again.
        view.showResumeList(resumes);
    }

    /**
     * For each entry, scans every row whose resume_id equals the key: the value "-1" removes the
     * row, and any other value becomes its status. For example, {"88":"-1","91":"2"} drops row 88
     * and sets row 91's status to "2"; a key that matches no row, such as a position entry,
     * changes nothing.
     */
    static void applyResult(List<JSONObject> resumes, HashMap<String, String> result) {
        for (Map.Entry<String, String> entry : result.entrySet()) {
            Iterator<JSONObject> it = resumes.iterator();
            while (it.hasNext()) {
                JSONObject row = it.next();
                if (entry.getKey().equals(row.optString("resume_id"))) {
                    if ("-1".equals(entry.getValue())) {
                        it.remove();
                    } else {
                        try {
                            row.put("status", entry.getValue());
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        }
    }
}
