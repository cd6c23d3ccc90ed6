/*
 * Binds job fair search results, each a JSONObject, into list rows that show the company, the
 * station, a trimmed description, the booth number, a graduate tag and a wrapping set of
 * requirement labels. setItems replaces the backing list and refreshes the view. getView reuses
 * rows through a holder stored as the row tag and fills them from the item at that position.
 * Tapping the company area opens JobFairCompanyPositionListActivity with the URL given to
 * setDateUrl plus the row's company name and service scene id, so setDateUrl must have run before
 * a row is tapped.
 */
package com.app.huibo.activity.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.huibo.R;
import com.app.huibo.activity.JobFairCompanyPositionListActivity;
import com.app.huibo.utils.CommonUtils;
import com.app.huibo.utils.LogUtils;
import com.app.huibo.widget.AutoLineFeedWidget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 招聘会搜索结果职位列表适配器
 */
public class JobFairSearchAdapter extends BaseAdapter {

    //传给公司职位列表界面的参数
    private String dateUrl;
    /**
     * Used to inflate rows and label views, and as the context that starts the company page.
     */
    private Activity activity;

    /**
     * Starts empty, so getCount is 0 until setItems runs; setItems keeps the caller's list object
     * itself.
     */
    private List<JSONObject> items = new ArrayList<>();

    public JobFairSearchAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * 填充岗位标签
     */
    private void fillLabels(AutoLineFeedWidget autoLineFeedWidget, List<String> labels) {
        //设置行间距和item间距
        int hSpace = 10, rSpace = 10;
        autoLineFeedWidget.setSpacing(hSpace, rSpace);
        // The widget is reused when rows are recycled, so labels from the previous item are
        // removed before the new ones are added.
        autoLineFeedWidget.removeAllViews();

        for (int i = 0; i < labels.size(); i++) {
            String labelStr = labels.get(i);
            // Blank labels are skipped: of four labels where two are empty, only two views are
            // added.
            if (!TextUtils.isEmpty(labelStr)) {
                View labelView = LayoutInflater.from(activity).inflate(R.layout.item_common_fair_job_recruit_label, null);
                TextView labelTv = labelView.findViewById(R.id.tv_label);
                labelTv.setText(labelStr);
                autoLineFeedWidget.addView(labelView);
            }
        }
        // Hidden when every label was empty, so a row without requirements leaves no blank gap.
        autoLineFeedWidget.setVisibility(autoLineFeedWidget.getChildCount() <= 0 ? View.GONE : View.VISIBLE);
    }

    public void setDateUrl(String dateUrl) {
        this.dateUrl = dateUrl;
    }

    public void setItems(List<JSONObject> items) {
        // A null list is ignored and no refresh happens, so the current rows stay.
        if (items != null) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id names a different item after setItems.
        return position;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        JobFairViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_job_fair_search_list, null);
            holder = new JobFairViewHolder();
            holder.companyName = convertView.findViewById(R.id.tv_companyName);
            holder.jobName = convertView.findViewById(R.id.tv_jobName);
            holder.content = convertView.findViewById(R.id.tv_content);
            holder.boothNumber = convertView.findViewById(R.id.tv_boothNumber);
            holder.graduateTag = convertView.findViewById(R.id.tv_acceptGraduatingStudent);
            //学历、经验、性别、年龄标签
            holder.labelsWidget = convertView.findViewById(R.id.autoLineFeedWidget);
            //公司部分点击事件
            holder.companyLayout = convertView.findViewById(R.id.rl_company);
            // The holder is kept as the row's tag so the else branch can reuse it without looking
            // up the views again.
            convertView.setTag(holder);
        } else {
            holder = (JobFairViewHolder) convertView.getTag();
        }

        try {
            JSONObject item = items.get(pos);
            // getString throws JSONException when booth_ids, content or station is absent; the
            // catch below only logs it, and the fields after the throw are not set for that row.
            String booth_ids = item.getString("booth_ids");
            String content = item.getString("content");
            //去掉结尾的换行符\r\n
            if (!TextUtils.isEmpty(content)) {
                // Only one trailing CRLF is removed, because lastIndexOf finds the last one:
                // "a\r\n\r\n" becomes "a\r\n", and "\r\n" alone becomes "".
                if (content.endsWith("\r\n")) {
                    int nLastIndex = content.lastIndexOf("\r\n");
                    content = content.substring(0, nLastIndex);
                }
            }
            // An empty description, including one that was only a CRLF before trimming, hides the
            // view.
            holder.content.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
            holder.content.setText(content);

            // An empty booth_ids shows a placeholder that says the booth is yet to be arranged.
            holder.boothNumber.setText(TextUtils.isEmpty(booth_ids) ? "展位号：待安排" : "展位号：" + booth_ids);
            // optString returns "" for a missing key, so a missing is_grad hides the tag just like
            // any value other than "1".
            holder.graduateTag.setVisibility(item.optString("is_grad").equals("1") ? View.VISIBLE : View.GONE);
            holder.companyName.setText(item.optString("company_name"));
            holder.jobName.setText(item.getString("station"));
            //职位列表点击事件需要用到这两个参数
            final String companyName = item.optString("company_name");
            final String serviceSceneId = item.optString("service_scene_id");

            List<String> labels = new ArrayList<>();
            labels.add(item.optString("degree_text"));
            labels.add(item.optString("workyear_text"));
            labels.add(item.optString("sex_text"));
            labels.add(item.optString("age_text"));
            fillLabels(holder.labelsWidget, labels);

            // A new listener replaces the previous item's listener on every bind, so a recycled
            // row opens the company of its current item.
            holder.companyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> extras = new HashMap<>();
                    // dateUrl is read when the click happens, so the latest setDateUrl value is
                    // sent, not the one present at bind time.
                    extras.put("date_url", dateUrl);
                    //职位列表页面需要用到以下两个参数
                    extras.put("company_name", companyName);
                    extras.put("service_scene_id", serviceSceneId);
                    CommonUtils.startActivity(activity, JobFairCompanyPositionListActivity.class, extras);
                }
            });
        } catch (JSONException e) {
            LogUtils.log(e.getLocalizedMessage());
        }
        return convertView;
    }

    /**
     * Holds one row's views after a single lookup; getView stores it as the row tag.
     */
    class JobFairViewHolder {
        TextView companyName;
        TextView jobName;
        TextView content;
        TextView boothNumber;
        //是否面向应届生
        TextView graduateTag;
        //学历、经验、性别、年龄标签
        AutoLineFeedWidget labelsWidget;
        //点击公司部分可以进入公司下的岗位列表
        RelativeLayout companyLayout;
    }
}
