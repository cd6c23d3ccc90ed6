/*
 * Shows the user's favourite job postings, each held as a JSONObject, in a list where every row
 * shows text fields, an applied or recruiting status badge and a selection icon that
 * BatchDeliveryHelper manages. setData replaces the backing list and the extra parameters that are
 * handed on when a row opens the job detail screen. The swipe-out delete button closes the open
 * swipe menu and calls deleteFavourite. That method sends a network request and, on success,
 * removes the row and clears the job flag from the helper. The hosting Activity must be a
 * MyCollectionJobActivity, because the loading dialog and the empty-page state are reached through
 * a cast.
 */
package com.app.huibo.activity.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.huibo.NetWorkRequest;
import com.app.huibo.R;
import com.app.huibo.activity.JobDetailSlideActivity;
import com.app.huibo.activity.MyCollectionJobActivity;
import com.app.huibo.callback.NetCallback;
import com.app.huibo.utils.BatchDeliveryHelper;
import com.app.huibo.utils.LogUtils;
import com.app.huibo.utils.ToastUtils;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectionJobAdapter extends BaseAdapter {

    /**
     * Starts empty, so getCount returns 0 until setData runs. setData stores the caller's list
     * reference rather than a copy, so the remove in deleteFavourite also shrinks the caller's
     * list.
     */
    private List<JSONObject> jobList = new ArrayList<>();
    /**
     * Passed unchanged to JobDetailSlideActivity.start on every row click. setData assigns it
     * without a null check, so it can become null.
     */
    private ArrayList<HashMap<String, String>> extraParams = new ArrayList<>();
    private Activity activity;
    /**
     * Used twice: getView asks it to bind each row's selection icon, and a successful delete tells
     * it to drop that job flag.
     */
    private BatchDeliveryHelper favouriteManager;

    public CollectionJobAdapter(Activity mActivity, BatchDeliveryHelper favouriteManager) {
        this.activity = mActivity;
        this.favouriteManager = favouriteManager;
    }

    /**
     * The job flag is appended straight into the request's query string. The cast to
     * MyCollectionJobActivity throws ClassCastException for any other host, before any request is
     * sent.
     */
    private void deleteFavourite(final String jobFlag, final int position) {
        ((MyCollectionJobActivity) activity).showLoadingDialog("删除中...");
        NetWorkRequest.request(activity, "del_job_favourite&job_flag=" + jobFlag, null, new NetCallback() {
            @Override
            public void onResponse(String t) {
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    if (jsonObject.optBoolean("success")) {
                        // Removal is by the index captured when the row was bound in getView, so
                        // it relies on the list order being the same as at bind time. The
                        // empty-state message is set only when this removal leaves no rows.
                        jobList.remove(position);
                        if (jobList.size() <= 0)
                            ((MyCollectionJobActivity) activity).setPageStateWithMessage(3, "没有收藏的职位，去找找自己心仪的职位吧！");
                        favouriteManager.removeSelected(jobFlag);
                        ToastUtils.show("删除成功");
                    } else ToastUtils.show(jsonObject.getString("msg"));
                } catch (JSONException e) {
                    LogUtils.log(e.getLocalizedMessage());
                } finally {
                    ((MyCollectionJobActivity) activity).dismissLoadingDialog();
                    notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Missing keys give empty strings through optString, so the matching TextView is cleared
     * rather than left showing a recycled row's text.
     */
    private void bindItem(CollectionJobViewHolder vh, JSONObject data) {
        try {
            int isApplied = data.optInt("is_applied");
            String status = data.optString("status");
            vh.companyName.setText(data.optString("company_name"));
            vh.stationName.setText(data.optString("station"));
            vh.addressAndSize.setText(data.optString("area_name"));
            vh.eduAndExperience.setText(data.optString("require_text"));
            vh.salary.setText(data.optString("salary_text"));
            bindApplyStatus(vh, isApplied, status);
        } catch (Exception e) {
            LogUtils.log(e.getLocalizedMessage());
        }
    }

    /**
     * Applied state takes precedence over status. For example, is_applied 1 with status "已停招"
     * shows "已投". Visibility is reset to VISIBLE first because a recycled view may have been
     * hidden by the last branch. The gray colour set first is overwritten in each visible branch.
     */
    private void bindApplyStatus(CollectionJobViewHolder vh, int isApplied, String status) {
        try {
            vh.applyStatus.setTextColor(Color.parseColor("#B2b2b2"));
            vh.applyStatus.setVisibility(View.VISIBLE);
            if (isApplied == 1) {
                vh.applyStatus.setTextColor(activity.getResources().getColor(R.color.base_color));
                vh.applyStatus.setText("已投");
                vh.applyStatus.setBackground(activity.getResources().getDrawable(R.drawable.shape_stroke_00c78c_solid_ffffff_corners2));
            } else if (status.equals("招聘中")) {
                vh.applyStatus.setTextColor(activity.getResources().getColor(R.color.base_color));
                vh.applyStatus.setText("招聘中");
                vh.applyStatus.setBackground(activity.getResources().getDrawable(R.drawable.shape_stroke_00c0c7_solid_ffffff_corners2));
            }
            else if (status.equals("已停招")) {
                vh.applyStatus.setTextColor(activity.getResources().getColor(R.color.color_cccccc));
                vh.applyStatus.setText("已停招");
                vh.applyStatus.setBackground(activity.getResources().getDrawable(R.drawable.shape_stroke_cccccc_solid_ffffff_corners2));
            }
            else {
                vh.applyStatus.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            LogUtils.log(e.getLocalizedMessage());
        }
    }

    @Override
    public int getCount() {
        return jobList.size();
    }

    @Override
    public Object getItem(int i) {
        return jobList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        try {
            CollectionJobViewHolder vh;
            if (view == null) {
                vh = new CollectionJobViewHolder();
                view = LayoutInflater.from(activity).inflate(R.layout.item_my_collection_job, null);
                vh.companyName = (TextView) view.findViewById(R.id.tv_companyName);
                vh.stationName = (TextView) view.findViewById(R.id.tv_stationName);
                vh.salary = (TextView) view.findViewById(R.id.tv_salary);
                vh.addressAndSize = (TextView) view.findViewById(R.id.tv_addressAndSize);
                vh.eduAndExperience = (TextView) view.findViewById(R.id.tv_eduAndExperience);
                vh.applyStatus = (TextView) view.findViewById(R.id.tv_isApplied); // 投递状态
                vh.deleteButton = (TextView) view.findViewById(R.id.tv_delete);
                vh.itemLayout = (RelativeLayout) view.findViewById(R.id.rl_item);
                vh.selectedIcon = (ImageView) view.findViewById(R.id.iv_selectedPosition);
                view.setTag(vh);
            } else {
                vh = (CollectionJobViewHolder) view.getTag();
            }
            final JSONObject data = jobList.get(position);
            final String jobFlag = data.optString("job_flag");
            boolean isApplied = data.optInt("is_applied") == 1;
            // True only when recruit_type is exactly "3". It is passed with the applied flag to
            // bindCheckBox, which decides the icon.
            boolean isIntermediary = data.optString("recruit_type").equals("3");
            favouriteManager.bindCheckBox(vh.selectedIcon, jobFlag, isApplied, isIntermediary);
            vh.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    JobDetailSlideActivity.start(activity, jobFlag, "", "", 260, extraParams);
                }
            });
            vh.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closes whichever swipe menu is cached as open before the delete starts, so
                    // the row is not left swiped out when the list redraws.
                    if (SwipeMenuLayout.getViewCache() != null) {
                        SwipeMenuLayout.getViewCache().smoothClose();
                    }
                    deleteFavourite(jobFlag, position);
                }
            });
            bindItem(vh, data);
        } catch (Exception e) {
            LogUtils.log(e.getLocalizedMessage());
        }
        return view;
    }

    /**
     * A null jobs argument keeps the current list, but extraParams is always replaced.
     */
    public void setData(List<JSONObject> jobs, ArrayList<HashMap<String, String>> extraParams) {
        if (jobs != null)
            this.jobList = jobs;
        this.extraParams = extraParams;
        notifyDataSetChanged();
    }

    class CollectionJobViewHolder {

        private TextView companyName, stationName, addressAndSize, eduAndExperience, salary, applyStatus, deleteButton;
        private ImageView selectedIcon;
        private RelativeLayout itemLayout;
    }
}
