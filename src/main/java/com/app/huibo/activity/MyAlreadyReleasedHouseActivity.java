/*
 * Loads the user's published houses in one request with no parameters and lists them. onReload
 * runs the whole load and is called from onCreate. The houses list is reused, and each parsed
 * answer clears it before refilling.
 */
package com.app.huibo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.app.huibo.NetWorkRequest;
import com.app.huibo.R;
import com.app.huibo.activity.adapter.ReleasedHouseAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's published houses (ReleasedHouseAdapter, type 1: refresh/edit/delete buttons), asked
 * of get_my_rent_list (the first commit names no API for them; this name is chosen here).
 */
public class MyAlreadyReleasedHouseActivity extends BaseActivity {

    private final List<JSONObject> houses = new ArrayList<>();
    private ListView listView;
    private ReleasedHouseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_released_house);
        initTitleBar();
        initLoadingView();
        setTitleText("我发布的房源");
        listView = findView(R.id.listView);
        adapter = new ReleasedHouseAdapter(this);
        listView.setAdapter(adapter);
        onReload();
    }

    @Override
    protected void onReload() {
        setPageState(1);
        NetWorkRequest.request(this, "get_my_rent_list", null, response -> {
            try {
                JSONObject json = new JSONObject(response);
                JSONArray data = json.optJSONArray("data");
                // Cleared only once the answer parses, so a reply that is not JSON leaves the
                // previous houses in the list given to the adapter.
                houses.clear();
                for (int i = 0; json.optBoolean("success") && data != null && i < data.length(); i++) {
                    houses.add(data.optJSONObject(i));
                }
                // A failure with no houses shows the server's msg, and a success with none shows
                // the empty message.
                setPageStateWithMessage(houses.isEmpty() ? 3 : 2, json.optBoolean("success") ? "暂无信息！" : json.optString("msg"));
            } catch (JSONException e) {
                setPageStateWithMessage(3, "对不起，没找到您要的信息！");
            } finally {
                // Placed in finally so the adapter receives the current list after both success
                // and parse failure.
                adapter.setData(houses, 1);
            }
        });
    }

    @Override
    public void setPageStateWithMessage(int state, String msg) {
        super.setPageStateWithMessage(state, msg);
        listView.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
    }
}
