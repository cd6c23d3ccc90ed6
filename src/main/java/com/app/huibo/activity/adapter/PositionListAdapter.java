/*
 * Binds a job list shown by NearWorkListActivity, where consecutive rows belong to one company and
 * each JSON item carries its own rowNumber and totalJob within that company group. bindDividers
 * uses those two numbers to decide which dividers, company footer and more-positions link a row
 * shows. bindCompanyInfo fills salary, labels and logo, and builds the icon lists drawn before the
 * company and position names. getView then greys out jobs that JobFlagUtils reports as read and
 * wires the clicks. The host must be a NearWorkListActivity, since setData and both click handlers
 * cast to it to read pageNo, jobItems and requestParams.
 */
package com.app.huibo.activity.adapter;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.huibo.R;
import com.app.huibo.activity.JobDetailSlideActivity;
import com.app.huibo.activity.MorePositionsActivity;
import com.app.huibo.activity.NearWorkListActivity;
import com.app.huibo.utils.CommonUtils;
import com.app.huibo.utils.ImageLoader;
import com.app.huibo.utils.JobFlagUtils;
import com.app.huibo.utils.JobInfoUtils;
import com.app.huibo.utils.LogUtils;
import com.app.huibo.widget.AutoLineFeedWidget;
import com.app.huibo.widget.CustomTextImageMix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class PositionListAdapter extends BaseAdapter {
    /**
     * Replaced by reference in setData and read by index in getView.
     */
    private List<JSONObject> jobs = new ArrayList<>();
    private Activity activity;
    /**
     * Scratch lists shared by every row. Each bindCompanyInfo call clears and refills them for the
     * row being bound.
     */
    private List<Integer> tagIcons;
    private List<Integer> labelIcons;

    public PositionListAdapter(Activity activity) {
        this.tagIcons = new ArrayList<>();
        this.labelIcons = new ArrayList<>();
        this.activity = activity;
    }

    /**
     * Returns early on a null item or holder. Any exception inside is logged, which can leave the
     * row partly bound.
     */
    private void bindCompanyInfo(JSONObject item, PositionViewHolder vh) {
        if (item == null || vh == null) return;
        try {
            int isApplied = item.optInt("is_applied");
            // True only when is_applied is 1. When true, it replaces every job label icon with the
            // single applied icon.
            boolean isPushed = isApplied == 1;
            String spreadId = item.optString("spread_id");
            vh.salary.setText(item.optString("salary_text"));
            vh.time.setText(item.optString("issue_time"));
            JobInfoUtils.setLabels(activity, vh.addressEduLabels, item.optString("area_name"), item.optString("degree_text"),
                    item.optString("workyear_text"));
            vh.footPrintFlag.setVisibility(TextUtils.equals(item.optString("is_from_foot"), "1") ? View.VISIBLE : View.GONE);
            vh.companyCalling.setText(item.optString("company_bright_spot"));
            vh.newReleaseIcon.setVisibility("1".equals(item.optString("is_new"))? View.VISIBLE: View.GONE);
            //加载公司LOGO
            String logoPath = item.optString("logo_path");
            // The default logo is set before loading so a recycled row does not keep the previous
            // company's image. The tag is set to the path, or "" when there is none, so it always
            // reflects the current row.
            vh.companyLogo.setImageResource(R.mipmap.company_default_img);
            if (!TextUtils.isEmpty(logoPath)) {
                vh.companyLogo.setTag(logoPath);
                ImageLoader.getInstance().displayImageCached(activity, logoPath, vh.companyLogo,
                        R.mipmap.company_default_img, true);
            } else vh.companyLogo.setTag("");

            //公司标签图标
            String recruitType = item.optString("recruit_type");
            tagIcons.clear();
            labelIcons.clear();
            // At most one company icon is added, and recruit_type -1, 2 and 3 take precedence over
            // fame. A missing is_famous gives "", which is not "0", so it adds the famous icon.
            // For example, recruit_type "1" with no is_famous key shows that icon.
            if (recruitType.equals("-1")) {
                this.tagIcons.add(R.mipmap.home_generation_img);
            } else if (recruitType.equals("2")) {
                this.tagIcons.add(R.mipmap.home_intermediary_img);
            } else if (recruitType.equals("3")) {
                this.tagIcons.add(R.mipmap.home_false_img);
            } else if (!item.optString("is_famous").equals("0")) {
                this.tagIcons.add(R.mipmap.enterprise_famous_icon);
            }
            //职位标签
            if (!isPushed) {
                if (TextUtils.equals("1", item.optString("is_urgent")) || !TextUtils.isEmpty(spreadId)) {
                    this.labelIcons.add(R.mipmap.jipinx1);
                }
                String reApplyType = item.optString("re_apply_type");
                if (reApplyType.equals("2")) {
                    this.labelIcons.add(R.mipmap.liangrihuifu);
                } else if (reApplyType.equals("5")) {
                    this.labelIcons.add(R.mipmap.wurihuifu);
                }
            } else {
                this.labelIcons.add(R.mipmap.have_cast_img);
            }

            // Checked outside the applied branch, so the chat icon is appended last in both cases.
            if (item.optString("allow_online_talk").equals("1")) {
                labelIcons.add(R.mipmap.position_chat_icon);
            }
            vh.companyName.setIconsAndText(tagIcons, item.optString("company_name"));
            vh.positionName.setIconsAndText(labelIcons, item.optString("station"));
        } catch (Exception e) {
            LogUtils.log(e.getLocalizedMessage());
        }
    }

    /**
     * rowNumber counts from 1 within a company group, capped at MAX_JOB_COUNT. For a group with
     * totalJob 2: row 1 shows the top divider and a position divider and hides the company footer,
     * and row 2 shows the footer with its position divider INVISIBLE. When rowNumber is 4, the
     * footer, the more-positions link and the company bottom divider all show. INVISIBLE keeps the
     * divider's space, while GONE removes it.
     */
    private void bindDividers(int position,int rowNumber,int totalJob,PositionViewHolder vh){
        vh.topDivider.setVisibility(rowNumber == 1 ? View.VISIBLE : View.GONE);
        vh.companyLayout.setVisibility(rowNumber == totalJob
                || rowNumber == PositionViewHolder.MAX_JOB_COUNT ? View.VISIBLE : View.GONE);
        vh.morePositionLayout
                .setVisibility(rowNumber == PositionViewHolder.MAX_JOB_COUNT ? View.VISIBLE: View.GONE);
        vh.companyBottomDivider
                .setVisibility(rowNumber == PositionViewHolder.MAX_JOB_COUNT? View.VISIBLE : View.GONE);
        vh.positionBottomDivider.setVisibility(totalJob > 1 && rowNumber != PositionViewHolder.MAX_JOB_COUNT
                && rowNumber < totalJob ? View.VISIBLE : View.INVISIBLE);
        // The last item of the whole list gets the company bottom divider even when its row number
        // is not 4.
        if (position + 1 == jobs.size() && rowNumber != PositionViewHolder.MAX_JOB_COUNT)
            vh.companyBottomDivider.setVisibility(View.VISIBLE); //列表最后一项
    }

    /**
     * A null list keeps the current data. When the host's pageNo is 1, the adapter invalidates the
     * list; on other pages it only notifies a change.
     */
    public void setData(List<JSONObject> jobs, String errorCode, String msg) {
        if (jobs != null)
            this.jobs = jobs;
        if (((NearWorkListActivity) activity).pageNo == 1) notifyDataSetInvalidated();
        else notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return jobs.size();
    }

    @Override
    public Object getItem(int i) {
        return jobs.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        try {
            PositionViewHolder vh;
            if (view == null) {
                vh = new PositionViewHolder();
                view = LayoutInflater.from(activity).inflate(R.layout.common_item_position_list, null);
                vh.positionLayout = (RelativeLayout) view.findViewById(R.id.rl_positionLayout);
                vh.morePositionLayout = (RelativeLayout) view.findViewById(R.id.rl_morePosition);
                vh.companyLayout = (RelativeLayout) view.findViewById(R.id.rl_companyLayout);
                vh.positionName = (CustomTextImageMix) view.findViewById(R.id.customTextImageMix_positionName);
                vh.companyName = (CustomTextImageMix) view.findViewById(R.id.customTextImageMix_companyName);
                vh.addressEduLabels = (AutoLineFeedWidget) view.findViewById(R.id.al_positionAddressEduLabel);
                vh.newReleaseIcon = (ImageView) view.findViewById(R.id.iv_newReleasePositionLabel);
                vh.companyLogo = (ImageView) view.findViewById(R.id.iv_companyLogo);
                vh.salary = (TextView) view.findViewById(R.id.tv_salary);
                vh.footPrintFlag = (TextView) view.findViewById(R.id.tv_footPrintRecommendFlag);//职位足迹标签
                vh.companyCalling = (TextView) view.findViewById(R.id.tv_companyCalling);
                vh.time = (TextView) view.findViewById(R.id.tv_time);
                vh.topDivider = view.findViewById(R.id.view_topDivisionLine);
                vh.positionBottomDivider = view.findViewById(R.id.view_positionBottomLine);
                vh.companyBottomDivider = view.findViewById(R.id.view_companyBottomLine);
                // The backgrounds are the same for every row, so they are applied once at
                // inflation instead of on each bind.
                vh.positionLayout.setBackgroundResource(R.drawable.common_list_item_click_effect);
                vh.companyLayout.setBackgroundColor(activity.getResources().getColor(R.color.white));

                view.setTag(vh);
            } else
                vh = (PositionViewHolder) view.getTag();

            JSONObject jsonObject = jobs.get(position);
            // optInt returns 0 for a missing key. With both values 0, bindDividers hides the top
            // divider but shows the company footer, because rowNumber equals totalJob.
            int rowNumber = jsonObject.optInt("rowNumber"); //当前行
            int totalJob = jsonObject.optInt("totalJob"); //总共的职位数
            final String companyId = jsonObject.optString("company_id");
            bindDividers(position, rowNumber, totalJob, vh);
            bindCompanyInfo(jsonObject, vh);
            final String jobFlag = jsonObject.optString("job_flag");
            // The read state is looked up by job flag on every bind. Read jobs use the gray colour
            // for both the position name and the salary.
            boolean readed = JobFlagUtils.isRead(jobFlag);
            //已阅读则职位和薪酬变为灰色
            vh.positionName.setTextColor(ContextCompat.getColor(activity, readed ? R.color.color_999999 : R.color.color_333333));
            vh.salary.setTextColor(ContextCompat.getColor(activity, readed ? R.color.color_999999 : R.color.color_ff8a00));
            vh.positionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the job as read before opening the detail screen, and passes the
                    // host's jobItems along.
                    JobFlagUtils.markRead(jobFlag);
                    JobDetailSlideActivity.start(activity, jobFlag, "", "",
                            260,((NearWorkListActivity)activity).jobItems);
                }
            });
            vh.morePositionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Copies the host's requestParams so that adding company_id does not change
                    // the activity's own map.
                    HashMap<String, String> params = new HashMap<>(((NearWorkListActivity) activity).requestParams);
                    params.put("company_id", companyId);
                    CommonUtils.startActivity(activity, MorePositionsActivity.class, params);
                }
            });
        } catch (Exception e) {
            LogUtils.log(e.getLocalizedMessage());
        }
        return view;
    }

    class PositionViewHolder {
        /**
         * The row number at which a company group ends with the more-positions link and footer.
         */
        public static final int MAX_JOB_COUNT = 4;
        private RelativeLayout companyLayout,positionLayout,morePositionLayout;
        private CustomTextImageMix positionName,companyName;
        private AutoLineFeedWidget addressEduLabels;
        private ImageView newReleaseIcon,companyLogo;
        private TextView salary,companyCalling,time,footPrintFlag;
        private View topDivider,positionBottomDivider, companyBottomDivider;
    }
}
