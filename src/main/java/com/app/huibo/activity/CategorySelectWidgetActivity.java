/*
 * Only builds the launch Intent. All picking behaviour is inherited from
 * CommonCodeMultiSelectActivity, configured by the string map put under "param_map". The caller
 * gets the result through the returned Intent, which it must start for a result.
 */
package com.app.huibo.activity;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

/**
 * Job category picker: CommonCodeMultiSelectActivity choosing among the job categories of
 * get_jobsorts; answers the chosen categories (code, name) as "selectData" (JSON array text).
 */
public class CategorySelectWidgetActivity extends CommonCodeMultiSelectActivity {

    /** selected: the categories chosen so far, as JSON array text ("" for none). */
    public static Intent createIntent(Context context, String selected) {
        // Every value is a String, and selected is stored as given, so the caller passes "" rather
        // than null when nothing is chosen yet.
        HashMap<String, String> params = new HashMap<>();
        params.put("widgetSelectedKey", "multiSelection");
        params.put("apiName", "get_jobsorts");
        params.put("parentcode", "");
        params.put("titleName", "职位类别");
        params.put("selectData", selected);
        return new Intent(context, CategorySelectWidgetActivity.class).putExtra("param_map", params);
    }
}
