/*
 * Lists jobs from the API named in extra apiName and returns the tapped one to the caller.
 * onCreate shows the loading state and sends the request, and showJobs fills both the full rows in
 * jobs and a names list at matching indexes. A tap's position therefore indexes jobs directly, and
 * the chosen row's station, job_flag and index go back as the result.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.NetWorkRequestUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks one of the company's jobs listed by the API in extra apiName ({job_flag, station} rows);
 * the result carries positionName, jobFlag and the row's position.
 */
public class PositionSelectionActivity extends BaseActivity {

    private ListView listView;
    /**
     * Kept index for index with the adapter's names, so a tapped position finds its row here.
     */
    private final List<JSONObject> jobs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_position_selection);
        initTitleBar("选择职位", "", true, true, "");
        listView = (ListView) findView(R.id.lv_positions);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent data = new Intent();
            data.putExtra("positionName", jobs.get(position).optString("station"));
            data.putExtra("jobFlag", jobs.get(position).optString("job_flag"));
            // The row's index in this list, sent alongside the job's name and flag.
            data.putExtra("position", position);
            setResult(RESULT_OK, data);
            finish();
        });
        showStateView(1, listView, "");
        NetWorkRequestUtils.request(this, getIntent().getStringExtra("apiName"), null, this::showJobs);
    }

    private void showJobs(String response) {
        try {
            JSONObject json = new JSONObject(response);
            JSONArray array = json.optJSONArray("data");
            List<String> names = new ArrayList<>();
            // A missing data array gives zero rows instead of an exception.
            for (int i = 0; array != null && i < array.length(); i++) {
                jobs.add(array.optJSONObject(i));
                names.add(array.optJSONObject(i).optString("station"));
            }
            listView.setAdapter(new ArrayAdapter<>(this, R.layout.enp_item_list_text, names));
            // Rows present give state 2, none gives 3; the message is "暂无职位" when success is true
            // and the server's msg otherwise, so a failed call with no data shows that msg under
            // state 3.
            showStateView(names.isEmpty() ? 3 : 2, listView, json.optBoolean("success") ? "暂无职位" : json.optString("msg"));
        } catch (Exception e) {
            // Any failure, such as a response that is not JSON, shows state 3 with no message.
            showStateView(3, listView, "");
        }
    }

    @Override
    public void onNavigateBack() {
        finish();
    }
}
