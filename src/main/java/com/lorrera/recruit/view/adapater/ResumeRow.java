/*
 * Static helpers shared by the resume adapters. inflate recycles or creates a row, bind fills it
 * from a JSON object, slideList turns rows into id maps for paging, and openDetail starts the
 * detail screen with that list and the tapped row's ids. The adapters call them in that order,
 * from getView and their click handlers.
 */
package com.lorrera.recruit.view.adapater;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.ImageLoader;
import com.lorrera.recruit.view.ResumeDetailSlideActivity;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One resume row (layout enp_item_resume) shared by the resume lists: photo, user_name,
 * "sex_text | age | degree | work_year", exp_job and a time text. A read row is dimmed.
 */
final class ResumeRow {

    private ResumeRow() {
    }

    /**
     * Passing parent with attachToRoot false keeps the layout params from the row XML without
     * adding the view to the parent.
     */
    static View inflate(Activity activity, View convertView, ViewGroup parent) {
        return convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.enp_item_resume, parent, false);
    }

    static void bind(Activity activity, View row, JSONObject item, String timeText, boolean read) {
        // Passes the default head drawable along with the photo URL, which is "" when the key is
        // missing.
        ImageLoader.getInstance().display(activity, item.optString("photo"),
                (ImageView) row.findViewById(R.id.iv_resumeHead), R.drawable.enp_resume_head_default);
        TextView name = (TextView) row.findViewById(R.id.tv_resumeName);
        name.setText(item.optString("user_name"));
        // Only the name is dimmed; read rows use half opacity.
        name.setAlpha(read ? 0.5f : 1f);
        StringBuilder info = new StringBuilder();
        // Empty fields are skipped with no extra separator; for example, "M", "", "BA", "3y" gives
        // "M | BA | 3y".
        for (String key : new String[]{"sex_text", "age", "degree", "work_year"}) {
            String value = item.optString(key);
            if (!TextUtils.isEmpty(value)) {
                info.append(info.length() > 0 ? " | " : "").append(value);
            }
        }
        ((TextView) row.findViewById(R.id.tv_resumeBaseInfo)).setText(info);
        ((TextView) row.findViewById(R.id.tv_resumeJob)).setText(item.optString("exp_job"));
        ((TextView) row.findViewById(R.id.tv_resumeTime)).setText(timeText);
    }

    /** {resume_id, apply_id} of each row, the paging list of the detail screen. */
    static ArrayList<HashMap<String, String>> slideList(List<JSONObject> rows) {
        // Keeps row order, so index i of the list matches row i; missing ids become "".
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        for (JSONObject row : rows) {
            HashMap<String, String> map = new HashMap<>();
            map.put("resume_id", row.optString("resume_id"));
            map.put("apply_id", row.optString("apply_id"));
            list.add(map);
        }
        return list;
    }

    /** Opens the resume detail for a result, through the fragment when there is one. */
    static void openDetail(Activity activity, Fragment fragment, ArrayList<HashMap<String, String>> slideList,
                           JSONObject item, int requestCode) {
        Intent intent = new Intent(activity, ResumeDetailSlideActivity.class);
        intent.putExtra("resumeSlideDataList", slideList);
        intent.putExtra("resume_id", item.optString("resume_id"));
        intent.putExtra("apply_id", item.optString("apply_id"));
        // When a fragment starts it, the result goes to the fragment's onActivityResult instead of
        // the activity's.
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
