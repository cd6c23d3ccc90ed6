package com.app.huibo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.app.huibo.R;

/** Job category picker; answers the chosen categories as "selectData" (JSON array text). */
public class CategorySelectWidgetActivity extends BaseActivity {

    /** selected: the categories chosen so far, as JSON array text ("" for none). */
    public static Intent createIntent(Context context, String selected) {
        return new Intent(context, CategorySelectWidgetActivity.class).putExtra("selectData", selected);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_title_only);
        initTitleBar();
    }
}
