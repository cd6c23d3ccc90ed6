/*
 * Lists positions, each a JSONObject, in rows that show the station name with a row of status
 * icons, a new-release marker, the salary and area/degree/experience labels. getView reuses rows
 * through a holder and greys out the name and salary when JobFlagUtils reports the job flag as
 * read; bindItem then fills in the rest. Tapping a row calls openPositionDetail on the hosting
 * activity, which therefore must be a MorePositionsActivity. The icon list is a single field
 * shared by all rows and rebuilt on every bind before it is handed to the name view.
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
import com.app.huibo.activity.MorePositionsActivity;
import com.app.huibo.utils.JobFlagUtils;
import com.app.huibo.utils.JobInfoUtils;
import com.app.huibo.utils.LogUtils;
import com.app.huibo.widget.AutoLineFeedWidget;
import com.app.huibo.widget.CustomTextImageMix;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PositionListAdapter2 extends BaseAdapter {

    private List<JSONObject> items = new ArrayList<>();
    private Activity activity;
    /**
     * Scratch list reused for every row's icons; bindItem clears it first, so its contents belong
     * only to the row being bound.
     */
    private List<Integer> icons = new ArrayList<>();

    public PositionListAdapter2(Activity activity) {
        this.activity = activity;
    }

    /**
     * A null list keeps the current items, yet notifyDataSetChanged still runs.
     */
    public void setItems(List<JSONObject> items) {
        if (items != null) {
            this.items = items;
        }
        notifyDataSetChanged();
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PositionViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.common_layout_position_item, null);
            holder = new PositionViewHolder();
            holder.layout = convertView.findViewById(R.id.rl_positionLayout);
            holder.nameView = convertView.findViewById(R.id.customTextImageMix_positionName);
            holder.newLabel = convertView.findViewById(R.id.iv_newReleasePositionLabel);
            holder.salaryView = convertView.findViewById(R.id.tv_salary);
            holder.labelsWidget = convertView.findViewById(R.id.al_positionAddressEduLabel);

            // Set once at inflate time because the background does not depend on the item.
            holder.layout.setBackgroundResource(R.drawable.common_list_item_click_effect);
            convertView.setTag(holder);
        } else {
            holder = (PositionViewHolder) convertView.getTag();
        }
        final JSONObject item = items.get(position);
        final String jobFlag = item.optString("job_flag");
        //岗位标识色
        boolean isFlagShenLan = JobFlagUtils.isRead(jobFlag);
        // A read flag uses color_999999 for both name and salary; otherwise the name uses
        // color_333333 and the salary color_ff5a00.
        holder.nameView.setTextColor(ContextCompat.getColor(activity, isFlagShenLan ? R.color.color_999999 : R.color.color_333333));
        holder.salaryView.setTextColor(ContextCompat.getColor(activity, isFlagShenLan ? R.color.color_999999 : R.color.color_ff5a00));

        bindItem(item, holder);

        // Rebound on every bind so a recycled row carries the current item's jobFlag; spread_id is
        // read from that item when the click happens.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MorePositionsActivity) activity).openPositionDetail(jobFlag, item.optString("spread_id"));
            }
        });
        return convertView;
    }

    private void bindItem(JSONObject item, PositionViewHolder holder) {
        // Guard only; with a null item or holder the row keeps whatever it showed before.
        if (item == null || holder == null) {
            return;
        }
        try {
            // 是否已投递
            boolean isApplied = item.optInt("is_applied") == 1;
            // 是否是新发布的职位
            boolean isNew = "1".equals(item.optString("is_new"));
            holder.newLabel.setVisibility(isNew ? View.VISIBLE : View.GONE);
            holder.salaryView.setText(item.optString("salary_text"));

            // 地区，学历，经验
            JobInfoUtils.setLabels(
                    activity,
                    holder.labelsWidget,
                    item.optString("area_name"), item.optString("degree_text"),
                    item.optString("workyear_text"));

            // Icon order is built here: for an unapplied job it is urgent/promoted, then reply
            // speed, then chat; for an applied job it is the applied icon, then chat. Example:
            // unapplied, is_urgent "1", re_apply_type "5", allow_online_talk "1" gives jipinx1,
            // wurihuifu, position_chat_icon.
            icons.clear();
            if (!isApplied) {
                // 是否是急聘职位，推广职位
                if (TextUtils.equals("1", item.optString("is_urgent")) || !TextUtils.isEmpty(item.optString("spread_id"))) {
                    // is_urgent equal to "1" or any non-empty spread_id adds this same single
                    // icon.
                    icons.add(R.mipmap.jipinx1);
                }

                // 简历回复,两日回复，五日回复
                String reApplyType = item.optString("re_apply_type");
                // Only "2" and "5" add a reply icon; any other value, including a missing key,
                // which reads as "", adds none.
                if (reApplyType.equals("2")) {
                    // 两日回复
                    icons.add(R.mipmap.liangrihuifu);
                } else if (reApplyType.equals("5")) {
                    // 五日回复
                    icons.add(R.mipmap.wurihuifu);
                }
            } else {
                // 已投递
                icons.add(R.mipmap.have_cast_img);
            }

            // 在线聊职位
            if (item.optString("allow_online_talk").equals("1")) {
                // Added whether or not the job was applied for.
                icons.add(R.mipmap.position_chat_icon);
            }

            holder.nameView.setIconsAndText(
                    icons,
                    item.optString("station"));
        } catch (Exception e) {
            // Any exception is only logged, so the name view keeps the text it had before.
            LogUtils.log(e.getLocalizedMessage());
        }
    }

    class PositionViewHolder {
        private RelativeLayout layout;
        private CustomTextImageMix nameView;
        private ImageView newLabel;
        private TextView salaryView;
        // 地区，学历，经验
        private AutoLineFeedWidget labelsWidget;
    }
}
