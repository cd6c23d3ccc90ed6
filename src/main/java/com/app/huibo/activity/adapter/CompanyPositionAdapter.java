/*
 * Lists job rows through the base adapter and, separately, fills a LinearLayout given by the
 * caller with one chip per tip from a JSON array. A chip tap recolours all chips so only the
 * tapped one shows the base colour, then passes its code to the listener. A row tap opens the job
 * detail screen with the row's job_flag.
 */
package com.app.huibo.activity.adapter;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.huibo.R;
import com.app.huibo.activity.JobDetailSlideActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The HR page's open positions, with the position tips ({code, name}) as chips in the given
 * layout; tapping a chip marks it and reports its code. A row opens that job's detail.
 */
public class CompanyPositionAdapter extends BaseRecyclerViewAdapter {

    private final Activity activity;
    private final LinearLayout labelLayout;
    /**
     * setJobList keeps the caller's list itself, not a copy.
     */
    private List<JSONObject> jobs = new ArrayList<>();
    private OnTipSelectedListener tipListener;

    public interface OnTipSelectedListener {
        void onTipSelected(String code);
    }

    public CompanyPositionAdapter(Activity activity, LinearLayout labelLayout) {
        this.activity = activity;
        this.labelLayout = labelLayout;
    }

    public void setOnTipSelectedListener(OnTipSelectedListener listener) {
        this.tipListener = listener;
    }

    public void setJobList(List<JSONObject> jobs) {
        // Only redraws, and the footer state in the base adapter is left as it was.
        this.jobs = jobs;
        notifyDataSetChanged();
    }

    public void setTipList(JSONArray tips) {
        // Old chips are removed first so repeated calls don't stack up, and a null array leaves
        // the layout empty.
        labelLayout.removeAllViews();
        for (int i = 0; tips != null && i < tips.length(); i++) {
            JSONObject tip = tips.optJSONObject(i);
            View chip = LayoutInflater.from(activity).inflate(R.layout.item_search_company_label, labelLayout, false);
            TextView label = chip.findViewById(R.id.tv_companyLabel);
            label.setText(tip.optString("name"));
            String code = tip.optString("code");
            // Each listener captures its own label and code, so the tap knows which chip it came
            // from.
            chip.setOnClickListener(v -> selectTip(label, code));
            labelLayout.addView(chip);
        }
    }

    private void selectTip(TextView selected, String code) {
        // Every chip is recoloured on each tap, so at most one is marked at a time.
        for (int i = 0; i < labelLayout.getChildCount(); i++) {
            TextView label = labelLayout.getChildAt(i).findViewById(R.id.tv_companyLabel);
            label.setTextColor(ContextCompat.getColor(activity, label == selected ? R.color.base_color : R.color.color_666666));
        }
        // Without a listener the chip is still marked, but no code is reported.
        if (tipListener != null) {
            tipListener.onTipSelected(code);
        }
    }

    @Override
    public int getDataCount() {
        return jobs.size();
    }

    @Override
    protected DefaultViewHolder createItemViewHolder(ViewGroup parent) {
        return new DefaultViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_hr_position, parent, false));
    }

    @Override
    public void bindItemView(DefaultViewHolder holder, int position, int index) {
        // index is the data index from the base class; the adapter position would be shifted by
        // headers and adverts.
        JSONObject job = jobs.get(index);
        ((TextView) holder.itemView.findViewById(R.id.tv_jobName)).setText(job.optString("station"));
        ((TextView) holder.itemView.findViewById(R.id.tv_salaryText)).setText(job.optString("salary_text"));
        holder.itemView.setOnClickListener(v -> JobDetailSlideActivity.open(activity, "", job.optString("job_flag")));
    }
}
