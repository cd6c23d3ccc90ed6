/*
 * Builds one "station：failMessage" row per failed position. The rows come from a serializable list
 * of JSON texts passed in the Intent and are shown in a plain single-line list.
 */
package com.app.huibo.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.app.huibo.R;
import com.app.huibo.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** The positions a batch delivery failed for (extra fail_position, JSON rows): station and reason. */
public class BatchDeliveryFailActivity extends BaseActivity {

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batch_delivery_fail);
        initTitleBar();
        setTitleText("投递失败的职位");
        List<String> rows = new ArrayList<>();
        // Unchecked cast, so the extra must be a List of String. A missing extra leaves the list
        // empty rather than failing.
        List<String> failed = (List<String>) getIntent().getSerializableExtra("fail_position");
        if (failed != null) {
            for (String text : failed) {
                // A row that is not valid JSON is logged and skipped, so one bad entry does not
                // hide the others. Missing fields show as empty text, through optString.
                try {
                    JSONObject position = new JSONObject(text);
                    rows.add(position.optString("station") + "：" + position.optString("failMessage"));
                } catch (Exception e) {
                    LogUtils.log(e.getLocalizedMessage());
                }
            }
        }
        ((ListView) findView(R.id.listView)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
