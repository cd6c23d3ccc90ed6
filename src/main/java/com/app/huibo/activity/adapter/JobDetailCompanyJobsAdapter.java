/*
 * Lists other jobs from the same company on a job detail page, one row for each element of a
 * JSONArray given through setJobs. The base adapter gets the row count from getDataCount, a
 * CompanyJobViewHolder from createItemViewHolder, and filled rows from bindItemView. Load-more is
 * switched off in the constructor. Tapping a row opens JobDetailSlideActivity for that element's
 * job_flag.
 */
package com.app.huibo.activity.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.huibo.R;
import com.app.huibo.activity.JobDetailSlideActivity;
import com.app.huibo.utils.JobInfoUtils;
import com.app.huibo.widget.AutoLineFeedWidget;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @des 职位详情页-该公司其他职位
 */
public class JobDetailCompanyJobsAdapter extends BaseRecyclerViewAdapter {

    private Activity activity;
    private JSONArray jobs;

    private static class CompanyJobViewHolder extends DefaultViewHolder{

        private TextView jobNameView;
        private TextView salaryView;
        private AutoLineFeedWidget tagsView;
        private TextView addressView;

        public CompanyJobViewHolder(View itemView) {
            super(itemView);
            jobNameView = (TextView)itemView.findViewById(R.id.tv_jobName);
            salaryView = (TextView)itemView.findViewById(R.id.tv_salaryText);
            tagsView = (AutoLineFeedWidget)itemView.findViewById(R.id.al_jobInfo);
            addressView = (TextView)itemView.findViewById(R.id.tv_jobAddress);
        }
    }

    public JobDetailCompanyJobsAdapter(Activity activity) {
        this.activity = activity;
        // Turned off at construction, before any data arrives.
        setLoadMoreEnabled(false);
    }

    private void openJobDetail(JSONObject object, View v){
        JobDetailSlideActivity.open(activity, "", object.optString("job_flag"));
    }

    @Override
    public int getDataCount() {
        // Zero until setJobs supplies a non-null array; calling setJobs(null) empties the list
        // again.
        return jobs != null ? jobs.length() : 0;
    }

    @Override
    public void bindItemView(DefaultViewHolder holder, int status, int position) {
        CompanyJobViewHolder holder1 = (CompanyJobViewHolder)holder;
        // Each element has to be a JSON object; any key missing from it comes back from optString
        // as an empty string, which leaves that text blank.
        JSONObject object = jobs.optJSONObject(position);
        holder1.jobNameView.setText(object.optString("station"));
        holder1.salaryView.setText(object.optString("salary_text"));
        // Keeps each row's tag area to a single line however many labels JobInfoUtils adds.
        holder1.tagsView.setMaxShowLines(1);
        JobInfoUtils.setLabels(activity, holder1.tagsView,
                object.optString("degree_text"),
                object.optString("graduate_profession"),
                object.optString("quantity_detail"));
        holder1.addressView.setText(object.optString("area_name"));

        // The listener is replaced on every bind, so a recycled view always opens the job it
        // currently shows.
        holder1.itemView.setOnClickListener(v -> openJobDetail(object, v));
    }

    @Override
    protected DefaultViewHolder createItemViewHolder(ViewGroup parent) {
        return new CompanyJobViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_job_detail_company_jobs, parent, false));
    }

    public void setJobs(JSONArray jobs) {
        this.jobs = jobs;
        // The array is swapped as a whole, so the whole list is redrawn rather than single rows.
        notifyDataSetChanged();
    }
}
