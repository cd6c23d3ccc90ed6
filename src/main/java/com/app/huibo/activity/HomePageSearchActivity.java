/*
 * Takes a keyword from the field, which is prefilled from "keywords", and runs search on either
 * the search button or the keyboard's search action. search returns the trimmed keyword to the
 * company search page or opens JobListActivity with it, and closes the screen in both cases.
 */
package com.app.huibo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.app.huibo.R;
import com.app.huibo.utils.CommonUtils;

import java.util.HashMap;

/**
 * Keyword search. Opened by the company search page (comeFromThatActivity SearchCompanyFragment,
 * text in "keywords") it answers the keyword as "keyword"; otherwise it lists the matching jobs.
 */
public class HomePageSearchActivity extends BaseActivity {

    private EditText searchInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page_search);
        initTitleBar();
        searchInput = findView(R.id.et_homeSearch);
        String keywords = getIntent().getStringExtra("keywords");
        if (keywords != null) {
            searchInput.setText(keywords);
        }
        findView(R.id.tv_homeSearch).setOnClickListener(v -> search());
        searchInput.setOnEditorActionListener((v, actionId, event) -> {
            // Other editor actions return false, so the field handles them as usual.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search();
                return true;
            }
            return false;
        });
    }

    private void search() {
        // The keyword is trimmed and may be empty; an empty one is still returned or searched.
        String keyword = searchInput.getText().toString().trim();
        if (SearchCompanyFragment.class.getSimpleName().equals(getIntent().getStringExtra("comeFromThatActivity"))) {
            setResult(RESULT_OK, new Intent().putExtra("keyword", keyword));
        } else {
            // The job list receives searchtype "job" and the keyword as a parameter map.
            HashMap<String, String> params = new HashMap<>();
            params.put("searchtype", "job");
            params.put("keyword", keyword);
            CommonUtils.startActivity(this, JobListActivity.class, params);
        }
        finish();
    }
}
