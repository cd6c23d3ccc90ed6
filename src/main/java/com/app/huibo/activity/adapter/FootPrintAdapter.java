/*
 * Shows viewed jobs in a list, one row per JSON object held in the inherited data field. A row tap
 * goes back to the owning activity with the job's id and flag.
 */
package com.app.huibo.activity.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.huibo.R;
import com.app.huibo.activity.FootPrintActivity;
import com.app.huibo.utils.JobInfoUtils;
import com.app.huibo.widget.AutoLineFeedWidget;
import com.app.huibo.widget.CustomTextImageMix;
import com.lorrera.basic.util.JsonAdapter;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/** Rows of viewed jobs; a tap opens the job through FootPrintActivity.openJobDetail. */
public class FootPrintAdapter extends JsonAdapter {

    private final FootPrintActivity activity;

    public FootPrintAdapter(FootPrintActivity activity) {
        this.activity = activity;
    }

    /** Page 1 replaces the whole list, later pages only add rows. */
    public void setData(List<JSONObject> items, int pageNo) {
        // Null input becomes an empty list, so setData never leaves data null.
        data = items == null ? Collections.<JSONObject>emptyList() : items;
        if (pageNo == 1) notifyDataSetInvalidated();
        else notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled view is reused, and a new one is inflated only when none is passed in.
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.common_layout_position_item, parent, false);
        }
        JSONObject item = data.get(position);
        ((CustomTextImageMix) view.findViewById(R.id.customTextImageMix_positionName)).setText(item.optString("station"));
        ((TextView) view.findViewById(R.id.tv_salary)).setText(item.optString("salary_text"));
        // The label row gets the area, degree and work-years text, in that order.
        JobInfoUtils.setLabels(activity, (AutoLineFeedWidget) view.findViewById(R.id.al_positionAddressEduLabel),
                item.optString("area_name"), item.optString("degree_text"), item.optString("workyear_text"));
        // The listener is set on every bind, so a recycled row opens the job now shown in it, not
        // the previous one.
        view.findViewById(R.id.rl_positionLayout).setOnClickListener(v ->
                activity.openJobDetail(item.optString("job_id"), item.optString("job_flag")));
        return view;
    }
}
