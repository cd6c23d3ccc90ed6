/*
 * Pages a list of companies from the server into a load-more recycler view. refresh resets to page
 * 1 and sends a request; onPage replaces the items on page 1 and appends them on later pages, then
 * sets the page state and hands the whole list to the adapter. The endpoint and any extra
 * parameters come from getApi and addParams, which a subclass can override to reuse the same
 * paging.
 */
package com.app.huibo.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.huibo.NetWorkRequest;
import com.app.huibo.R;
import com.app.huibo.activity.adapter.FamousEnterpriseAdapter;
import com.app.huibo.utils.ToastUtils;
import com.app.huibo.widget.XRecyclerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Company tab page 0: famous companies, paged (famous_company_list), loaded when first shown. */
public class FamousEnterpriseFragment extends BaseFragment implements MainActivity.Refreshable {

    private View rootView;
    private XRecyclerView recyclerView;
    private FamousEnterpriseAdapter adapter;
    private final List<JSONObject> items = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and kept. On later calls it is first detached from its old
        // parent, because Android refuses to add a view that already has one.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_company_list, container, false);
            initLoadingView(rootView);
            recyclerView = findView(rootView, R.id.rv_companyList);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            adapter = new FamousEnterpriseAdapter(getActivity());
            recyclerView.setAdapter(adapter);
            // The pull listener requests the next page, not page 1.
            recyclerView.setUpPullRefreshListener(() -> {
                pageNo++;
                requestPage();
            });
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    protected void onFirstVisible() {
        refresh();
    }

    @Override
    public void refresh() {
        // Resetting updateFlag means page 1 goes out with an empty flag. The "time" value from
        // that answer is then sent with every later page.
        pageNo = 1;
        updateFlag = "";
        setPageState(1);
        requestPage();
    }

    protected String getApi() {
        return "famous_company_list";
    }

    protected void addParams(HashMap<String, String> params) {
    }

    private void requestPage() {
        HashMap<String, String> params = new HashMap<>();
        params.put("page_pageno", "" + pageNo);
        params.put("page_pagesize", "" + pageSize);
        params.put("updateflag", updateFlag);
        addParams(params);
        NetWorkRequest.request(getActivity(), getApi(), params, this::onPage);
    }

    private void onPage(String response) {
        try {
            JSONObject json = new JSONObject(response);
            boolean success = json.optBoolean("success");
            int length = 0;
            if (success) {
                // Only a successful page 1 clears the list, so a failed refresh keeps the rows
                // already shown.
                if (pageNo == 1) {
                    updateFlag = json.optString("time");
                    items.clear();
                }
                JSONArray data = json.optJSONArray("data");
                length = data == null ? 0 : data.length();
                for (int i = 0; i < length; i++) {
                    items.add(data.optJSONObject(i));
                }
            }
            // finishLoad gets false as its second argument when the page brought no rows, for
            // example page 3 with an empty data array.
            recyclerView.finishLoad(success, length > 0);
            if (items.size() > 0) {
                setPageState(2);
                if (!success) {
                    ToastUtils.show("加载数据失败!");
                }
            } else {
                // With no rows, a successful answer reports 暂无信息！ and a failed one shows the
                // server's msg.
                setPageStateWithMessage(3, success ? "暂无信息！" : json.optString("msg"));
            }
        } catch (JSONException e) {
            setPageStateWithMessage(3, "对不起，没找到您要的信息！");
        } finally {
            // Runs even after a parse error, so the adapter always receives the current list.
            adapter.setData(items);
        }
    }

    @Override
    public void setPageStateWithMessage(int state, String msg) {
        super.setPageStateWithMessage(state, msg);
        // The list is visible only in state 2 and hidden in every other state.
        recyclerView.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
    }
}
