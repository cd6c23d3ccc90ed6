/*
 * Adapter whose rows come from the inherited data, while tap paging uses a separate list of id
 * maps given at construction.
 */
package com.lorrera.recruit.view.adapater;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.lorrera.basic.util.JsonAdapter;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/** The "who viewed me" list; a tap opens the resume detail (request 354) paging over resumeMaps. */
public class ResumeAdapter extends JsonAdapter {

    private final Activity activity;
    /**
     * Held by reference, so the detail screen pages over whatever this list holds at tap time, not
     * over the shown rows.
     */
    private final ArrayList<HashMap<String, String>> resumeMaps;

    public ResumeAdapter(Activity activity, ArrayList<HashMap<String, String>> resumeMaps) {
        this.activity = activity;
        this.resumeMaps = resumeMaps;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = ResumeRow.inflate(activity, convertView, parent);
        JSONObject item = data.get(position);
        ResumeRow.bind(activity, row, item, item.optString("time"), false);
        // There is no fragment, so the activity starts the detail screen and gets its result.
        row.setOnClickListener(v -> ResumeRow.openDetail(activity, null, resumeMaps, item, 354));
        return row;
    }
}
