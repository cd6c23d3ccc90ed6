/*
 * Loads course cards page by page from course_agency into a list shared with the adapter.
 * onRefresh resets paging and asks for page 1, and the adapter's load-more callback bumps pageNo
 * and asks for the next page. onPage merges each response and stores page 1's sort_code and time
 * so later requests carry them. It then sets the load-more footer and the page state.
 */
package com.app.huibo.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.huibo.NetWorkRequest;
import com.app.huibo.R;
import com.app.huibo.activity.adapter.FindFragmentAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The Find tab's course page: course cards (FindFragmentAdapter) from course_agency, a page at a
 * time; the first page's page.sort_code goes with every later page.
 */
public class SkillTrainingFragment extends BaseFragment implements FindFragment.Refreshable {

    private View rootView;
    private RecyclerView recyclerView;
    private FindFragmentAdapter adapter;
    /**
     * The adapter holds this same list, so changing it and notifying redraws the cards; params
     * persists between requests to keep sort_code.
     */
    private final List<JSONObject> items = new ArrayList<>();
    private final HashMap<String, String> params = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built and the first page requested only once, and later calls return the
        // kept view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_skill_training, container, false);
            initLoadingView(rootView);
            recyclerView = findView(rootView, R.id.rv_skillTraining);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            adapter = new FindFragmentAdapter(getActivity(), items);
            adapter.setOnLoadMoreListener(() -> {
                pageNo++;
                requestPage();
            }, recyclerView);
            recyclerView.setAdapter(adapter);
            onRefresh();
        }
        // The kept view may still sit in an earlier container, and a view that has a parent cannot
        // be added again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onRefresh() {
        pageNo = 1;
        updateFlag = "";
        // sort_code is dropped so page 1 goes out without it and a fresh one is taken from its
        // response.
        params.remove("sort_code");
        setPageState(1);
        requestPage();
    }

    private void requestPage() {
        params.put("page_pageno", "" + pageNo);
        params.put("page_pagesize", "" + pageSize);
        params.put("updateflag", updateFlag);
        NetWorkRequest.request(getActivity(), "course_agency", params, this::onPage);
    }

    private void onPage(String response) {
        boolean success = false;
        int length = 0;
        String msg = "对不起，没找到您要的信息！";
        try {
            JSONObject json = new JSONObject(response);
            success = json.optBoolean("success");
            msg = success ? "暂无信息！" : json.optString("msg");
            if (success) {
                // Rows are cleared only when page 1 arrives, so old cards stay visible during a
                // refresh.
                if (pageNo == 1) {
                    JSONObject page = json.optJSONObject("page");
                    params.put("sort_code", page == null ? "" : page.optString("sort_code"));
                    updateFlag = json.optString("time");
                    items.clear();
                }
                JSONArray data = json.optJSONArray("data");
                length = data == null ? 0 : data.length();
                for (int i = 0; i < length; i++) {
                    items.add(data.optJSONObject(i));
                }
            }
        } catch (Exception e) {
            // JSON that can't be parsed counts as failure and keeps the default not-found message.
            success = false;
        }
        // A failed later page steps pageNo back: if page 3 fails, pageNo returns to 2, so the next
        // load more asks for page 3 again.
        if (!success && pageNo > 1) {
            pageNo--;
        }
        adapter.notifyDataSetChanged();
        // A successful page with zero rows reports that there is nothing more to load.
        adapter.setLoadMoreState(success, length > 0);
        if (items.isEmpty()) {
            setPageStateWithMessage(3, msg);
        } else {
            setPageState(2);
        }
    }

    @Override
    public void setPageStateWithMessage(int state, String msg) {
        super.setPageStateWithMessage(state, msg);
        recyclerView.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
    }
}
