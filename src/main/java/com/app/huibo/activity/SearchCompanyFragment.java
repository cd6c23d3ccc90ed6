/*
 * Reuses the parent's paging list but names search_company as its API and adds the current keyword
 * to each request. searchByKeyword stores the keyword and calls refresh.
 */
package com.app.huibo.activity;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * Company tab page 1: companies matching the keyword (search_company), paged like the famous
 * list. Without a keyword it lists all companies only when created with listAll.
 */
public class SearchCompanyFragment extends FamousEnterpriseFragment {

    private String keyword = "";

    public static SearchCompanyFragment newInstance(boolean listAll) {
        SearchCompanyFragment fragment = new SearchCompanyFragment();
        Bundle args = new Bundle();
        args.putBoolean("listAll", listAll);
        fragment.setArguments(args);
        return fragment;
    }

    public void searchByKeyword(String keyword) {
        // Null becomes empty, so the keyword parameter is never null.
        this.keyword = keyword == null ? "" : keyword;
        refresh();
    }

    @Override
    protected void onFirstVisible() {
        // Without listAll and with no keyword set yet, the first showing loads nothing until
        // searchByKeyword is called.
        if (getArguments().getBoolean("listAll") || !TextUtils.isEmpty(keyword)) {
            refresh();
        }
    }

    @Override
    protected String getApi() {
        return "search_company";
    }

    @Override
    protected void addParams(HashMap<String, String> params) {
        params.put("keyword", keyword);
    }
}
