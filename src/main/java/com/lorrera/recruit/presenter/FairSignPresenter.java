/*
 * Loads fair sign entries page by page for a FairSignView. loadSigns posts "fair_sign_list" with
 * the view's page number and a page size of 15. The reply callback adds every data item to the
 * signs list, which persists across calls and is emptied first when the page number is 1 or less.
 * attach must run first, because loadSigns reads both stored fields, and every reply ends by
 * passing the whole list to updateSigns.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;

import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.view.ViewContracts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FairSignPresenter {

    private ViewContracts.FairSignView view;
    private Activity activity;
    private List<JSONObject> signs = new ArrayList<>();
    /**
     * Reused across calls; each loadSigns overwrites the same two keys.
     */
    private HashMap<String, String> requestParams = new HashMap<>();

    public void attach(Activity activity, ViewContracts.FairSignView view) {
        this.activity = activity;
        this.view = view;
    }

    public void loadSigns() {
        requestParams.put("page_pageno", view.getPageNo() + "");
        requestParams.put("page_pagesize", "15");
        NetWorkRequestUtils.request(activity, "fair_sign_list", requestParams, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String msg) {
                try {
                    // The list is cleared before parsing, so a failed first page still pushes an
                    // empty list to the view in the finally.
                    if (view.getPageNo() <= 1) {
                        signs.clear();
                    }

                    JSONObject jsonObject = new JSONObject(msg);
                    if (jsonObject.optBoolean("success")) {
                        JSONObject pageInfo = jsonObject.optJSONObject("page");
                        boolean isNextPage = pageInfo.optBoolean("page_isnextpage");
                        if (view.getPageNo() == 1) {
                            view.setRefreshTime(pageInfo.optString("time"));
                        }
                        JSONArray ja = jsonObject.optJSONArray("data");
                        for (int i = 0; i < ja.length(); i++) {
                            signs.add(ja.optJSONObject(i));
                        }
                        // setPaging receives only this page's count, for example 15 together with
                        // page_isnextpage true.
                        view.setPaging(ja.length(), isNextPage);
                        // The state is chosen from the accumulated list, not from this page, so an
                        // empty later page after earlier items still shows state 2.
                        if (signs.size() > 0) {
                            view.showState(2, "");
                        } else {
                            view.showState(3, "暂无信息");
                        }
                    } else {
                        view.showState(3, jsonObject.optString("msg"));
                    }
                } catch (Exception e) {
                    // A missing "page" or "data" object throws a NullPointerException that lands
                    // here, so the view shows state 3 with an empty message.
                    view.showState(3, "");
                } finally {
                    view.updateSigns(signs);
                }
            }
        });
    }
}
