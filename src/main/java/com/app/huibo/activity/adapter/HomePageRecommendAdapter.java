/*
 * Shows the home page's recommended job list on top of BaseRecyclerViewAdapter, mixing job rows
 * with banner advertisement rows inserted through addAdvItem. updateData replaces the job list and
 * sort type and asks the base class to refresh; bindItemView fills each job row and bindAdvHolder
 * fills each banner. Row actions are not handled here but forwarded to the JobActionListener:
 * opening a job, hiding it or marking it unwanted, and closing footprint recommendations for its
 * category. Hiding and closing need a login token; without one a dialog offers to open the login
 * screen.
 */
package com.app.huibo.activity.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.huibo.NetWorkRequest;
import com.app.huibo.R;
import com.app.huibo.activity.LoginActivity;
import com.app.huibo.utils.AppPreferences;
import com.app.huibo.utils.CommonUtils;
import com.app.huibo.utils.ExposureStatisticsUtils;
import com.app.huibo.utils.ImageLoader;
import com.app.huibo.utils.JobFlagUtils;
import com.app.huibo.utils.JobInfoUtils;
import com.app.huibo.utils.SpreadUtils;
import com.app.huibo.widget.AutoLineFeedWidget;
import com.app.huibo.widget.ConfirmDialog;
import com.app.huibo.widget.CustomTextImageMix;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HomePageRecommendAdapter extends BaseRecyclerViewAdapter {

    private Activity activity;
    /**
     * Job entries shown as rows; updateData replaces this reference with the caller's list.
     */
    private List<JSONObject> items = new ArrayList<>();
    /**
     * Scratch list of badge icons, cleared and refilled each time a job row is bound.
     */
    private List<Integer> iconResIds = new ArrayList<>();
    /**
     * May be null; job taps then do nothing, and confirmed hide or close actions reach no one.
     */
    private JobActionListener listener;
    /**
     * "2" shows each row's distance; any other value shows its publish time.
     */
    private String sortType = "0";

    public HomePageRecommendAdapter(Activity activity, JobActionListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    protected DefaultViewHolder createItemViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(activity).inflate(R.layout.fragment_home_recommend_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    /**
     * The job is marked read before the listener is told, so the row turns grey when next bound;
     * nothing is marked when there is no listener.
     */
    private void onItemClick(String jobFlag, String spreadId, View v){
        if (listener != null) {
            Log.d("slin_time", HomePageRecommendAdapter.class.getSimpleName() + " click: ");
            JobFlagUtils.markRead(jobFlag);
            listener.onPositionClick(jobFlag, spreadId);
        }
    }

    /**
     * Null data is ignored. Types 1000 to 1003 all use the common_blue_recruit_adv layout; any
     * other type reaches insertAdvItem with layout id 0.
     */
    public <T> void addAdvItem(int position, int advType, T data) {
        if (data == null) {
            return;
        }

        int layoutId = 0;
        switch (advType){
            case 1000:
            case 1001:
            case 1002:
            case 1003:
                layoutId = R.layout.common_blue_recruit_adv;
                break;
            default:
                break;
        }

        insertAdvItem(layoutId, position, advType, data);
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    /**
     * The cast requires the image's layout params to be LinearLayout params, otherwise it throws
     * ClassCastException; for example heightDp 90 becomes CommonUtils.dp2px(90) pixels.
     */
    private void setImageHeight(ImageView imageView, int heightDp){
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)imageView.getLayoutParams();
        layoutParams.height = CommonUtils.dp2px(heightDp);

        imageView.setLayoutParams(layoutParams);
    }

    @Override
    public void bindAdvHolder(CustomViewHolder holder, AdvItem advItem, int position) {
        // Type 1000 is a 135dp banner and 1001 a 90dp banner, both with the bottom margin set to
        // zero; 1002 and 1003 are 150dp, show the top divider and keep the layout's margin.
        int advType = advItem.advType;
        if (advType == 1000){
            ImageView imageView = holder.itemView.findViewById(R.id.iv_blueRecruitAdv);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)imageView.getLayoutParams();
            layoutParams.bottomMargin = 0;
            imageView.setLayoutParams(layoutParams);
            setImageHeight(imageView, 135);
            bindAdvBanner(imageView, (JSONObject)advItem.data);
        }else if (advType == 1001){
            ImageView imageView = holder.itemView.findViewById(R.id.iv_blueRecruitAdv);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)imageView.getLayoutParams();
            layoutParams.bottomMargin = 0;
            imageView.setLayoutParams(layoutParams);
            setImageHeight(imageView, 90);

            bindAdvBanner(imageView, (JSONObject)advItem.data);
        }else if (advType == 1002 || advType == 1003){
            holder.itemView.findViewById(R.id.view_topDivisionLine).setVisibility(View.VISIBLE);

            ImageView imageView = holder.itemView.findViewById(R.id.iv_blueRecruitAdv);
            setImageHeight(imageView, 150);
            bindAdvBanner(imageView, (JSONObject)advItem.data);
        }
    }

    private void bindAdvBanner(ImageView imageView, JSONObject jsonObject){
        // The banner starts hidden and stays hidden when there is no "picture", so a missing image
        // leaves no empty space.
        int visibility = View.GONE;
        imageView.setVisibility(visibility);
        String imgUrl = jsonObject.optString("picture");

        if (TextUtils.isEmpty(imgUrl)){
            return;
        }

        // 广告参数
        String spreadId = jsonObject.optString("spread_id");

        imageView.setTag(imgUrl);

        // 图片加载成功后才显示广告位
        ImageLoader.getInstance().displayImageWithOptions(activity, imgUrl, imageView, new ImageLoader.BitmapCallback() {
            @Override
            public void onBitmap(Bitmap bitmap) {
                if (bitmap != null) {
                    imageView.setVisibility(View.VISIBLE);
                }else{
                    imageView.setVisibility(View.GONE);
                }
            }
        }, true, false);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // SpreadUtils handles the click with the whole object; a click report is sent only
                // when spread_id is present, e.g. spread_id "12" requests
                // "spread_brand_click&spread_id=12".
                SpreadUtils.getInstance().handleClick(activity, jsonObject);

                if(!TextUtils.isEmpty(spreadId)) {
                    NetWorkRequest.request(activity, "spread_brand_click&spread_id=" + spreadId, null, null);
                }
            }
        });
    }

    @Override
    public void bindItemView(DefaultViewHolder holder, int position, int index) {
        ViewHolder viewHolder = (ViewHolder)holder;
        // The divider above a job row is hidden for the first job, and also for the second job
        // when the row just above it, looked up by position rather than index, is a type 1000
        // banner.
        viewHolder.topDivider.setVisibility(index == 0 ? View.GONE : View.VISIBLE);
        if (index == 1){
            AdvItem advItem = getAdvItem(position - 1);
            if (advItem != null && advItem.advType == 1000){
                viewHolder.topDivider.setVisibility(View.GONE);
            }
        }
        JSONObject data = items.get(index);

        String jobFlag = data.optString("job_flag");
        String spreadId = data.optString("spread_id");
        String exposureFlag = data.optString("foot_flag"); // 曝光标示

        // Each bind reports the row's index and "foot_flag" to the exposure statistics.
        ExposureStatisticsUtils.getInstance().addSourceData(index, exposureFlag);

        boolean jobReadStyle = JobFlagUtils.isRead(jobFlag);

        // Read jobs use grey 999999 for the title, salary and company name; unread jobs use their
        // normal colours.
        viewHolder.positionNameView.setTextColor(ContextCompat.getColor(activity, jobReadStyle ? R.color.color_999999 : R.color.color_333333));
        viewHolder.salaryView.setTextColor(ContextCompat.getColor(activity, jobReadStyle ? R.color.color_999999 : R.color.color_ff5a00));
        viewHolder.companyNameView.setTextColor(ContextCompat.getColor(activity, jobReadStyle ? R.color.color_999999 : R.color.color_222222));

        // An exception from bindPositionItem is caught so the click listeners below are still
        // attached to the row.
        try {
            bindPositionItem(viewHolder, data);
        } catch (Exception e) {
            e.getLocalizedMessage();
        }

        viewHolder.allLayout.setOnClickListener(v -> onItemClick(jobFlag, spreadId, v));
        viewHolder.positionLayout.setOnClickListener(v -> onItemClick(jobFlag, spreadId, v));

        // The hide and not-wanted taps both lead to the same dispatchItemAction; the close button
        // first asks for confirmation.
        viewHolder.hideCompanyView.setOnClickListener(v -> onHideCompanyClick(data, position, jobFlag, v));
        viewHolder.noWantButton.setOnClickListener(v -> onNotInterestedClick(data, position, jobFlag, v));
        viewHolder.closeFootPrintButton.setOnClickListener(v -> onCloseFootPrintClick(position, jobFlag, v));
    }

    private void onHideCompanyClick(JSONObject data, int position, String jobFlag, View view) {
        dispatchItemAction(data, position, jobFlag);
    }

    private void onNotInterestedClick(JSONObject data, int position, String jobFlag, View view) {
        dispatchItemAction(data, position, jobFlag);
    }

    private void onCloseFootPrintClick(int position, String jobFlag, View view) {
        confirmCloseCategory(position, jobFlag);
    }

    /**
     * Any open swipe menu is closed first. Without a token a login prompt is shown and the
     * listener is not called. With a token, onApplyPosition receives the company name, "calling",
     * the row position, whether recruit_type is "-1" or "4", and whether is_from_foot is "1".
     */
    private void dispatchItemAction(JSONObject data, int position, String jobFlag) {
        // 关闭侧滑菜单
        if (SwipeMenuLayout.getViewCache() != null) {
            SwipeMenuLayout.getViewCache().smoothClose();
        }
        if (TextUtils.isEmpty(AppPreferences.getTokens())) {
            ConfirmDialog confirmDialog = new ConfirmDialog(activity, "对不起，登录之后才能屏蔽", "去登录", "不用了");
            confirmDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onConfirm() {
                    LoginActivity.launch(activity);
                }

                @Override
                public void onCancel() {
                }
            });
            confirmDialog.show();
        } else {
            if (listener != null) {
                listener.onApplyPosition(jobFlag,
                        data.optString("company_name"),
                        data.optString("calling"),
                        position,
                        TextUtils.equals("-1", data.optString("recruit_type")) || TextUtils.equals("4", data.optString("recruit_type")),
                        TextUtils.equals("1", data.optString("is_from_foot")));
            }
        }
    }

    /**
     * Does the same login check as dispatchItemAction and then shows a second dialog;
     * onCloseCategory is called only if the user confirms it.
     */
    private void confirmCloseCategory(int position, String jobFlag) {
        // 关闭侧滑菜单
        if (SwipeMenuLayout.getViewCache() != null) {
            SwipeMenuLayout.getViewCache().smoothClose();
        }
        // 判断登录
        if (TextUtils.isEmpty(AppPreferences.getTokens())) {
            ConfirmDialog confirmDialog = new ConfirmDialog(activity, "对不起，登录之后才能关闭", "去登录", "不用了");
            confirmDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onConfirm() {
                    LoginActivity.launch(activity);
                }

                @Override
                public void onCancel() {
                }
            });
            confirmDialog.show();
        } else {
            ConfirmDialog confirmDialog = new ConfirmDialog(activity, "是否关闭该职位类别的足迹推荐？", "确定", "取消");
            confirmDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onConfirm() {
                    if (listener != null) {
                        listener.onCloseCategory(jobFlag, position);
                    }
                }

                @Override
                public void onCancel() {
                }
            });
            confirmDialog.show();
        }
    }

    private void bindPositionItem(ViewHolder viewHolder, JSONObject data){
        // optInt gives 0 when "is_applied" is missing, so only exactly 1 counts as applied.
        boolean isApplied = data.optInt("is_applied") == 1;

        String videoInterviewText = data.optString("video_word");
        // An empty "video_word" hides the video interview flag.
        viewHolder.videoInterviewFlag.setVisibility(TextUtils.isEmpty(videoInterviewText) ? View.GONE : View.VISIBLE);
        viewHolder.videoInterviewFlag.setText(videoInterviewText);

        // 职位地址，学历，经验标签展示
        JobInfoUtils.setLabels(activity,
                viewHolder.addressEduLabels,
                data.optString("area_name"),
                data.optString("degree_text"),
                data.optString("workyear_text"));

        // 广告标签
        String spreadId = data.optString("spread_id");

        // 展示距离或发布时间
        viewHolder.timeView.setText(data.optString(TextUtils.equals("2", sortType) ? "distance" : "issue_time"));

        // The close button copies the footprint flag's visibility, so it must be set after the
        // flag; both show only when is_from_foot is "1".
        viewHolder.footPrintFlag.setVisibility(TextUtils.equals(data.optString("is_from_foot"), "1") ? View.VISIBLE : View.GONE);
        viewHolder.closeFootPrintButton.setVisibility(viewHolder.footPrintFlag.getVisibility());

        // 薪资
        viewHolder.salaryView.setText(data.optString("salary_text"));

        // 公司亮点
        viewHolder.companyCallingView.setText(data.optString("company_bright_spot"));

        // 公司logo
        String logoPath = data.optString("company_photo");
        // The default logo is set before loading, so a recycled row shows it instead of the
        // previous company's logo; an empty path keeps the default and clears the tag.
        viewHolder.companyLogo.setImageResource(R.mipmap.company_default_img);
        if (!TextUtils.isEmpty(logoPath)) {
            viewHolder.companyLogo.setTag(logoPath);
            ImageLoader.getInstance().displayImageCached(activity, logoPath, viewHolder.companyLogo,
                    R.mipmap.company_default_img, true);
        } else {
            viewHolder.companyLogo.setTag("");
        }

        // 职位名称旁标签
        iconResIds.clear();

        // 在线聊天
        if (data.optString("allow_online_talk").equals("1")) {
            iconResIds.add(R.mipmap.position_chat_icon);
        }

        String urgentValue = data.optString("is_urgent");
        // 已投递
        if (isApplied) {
            // An applied job gets only the applied icon after the optional chat icon; the urgent
            // and reply-time icons are skipped.
            iconResIds.add(R.mipmap.have_cast_img);
        } else {
            // 急聘
            if (!TextUtils.isEmpty(urgentValue) && urgentValue.equals("1") || !TextUtils.isEmpty(spreadId)) {
                // Because && binds tighter than ||, the urgent icon shows when is_urgent is "1" or
                // spread_id is non-empty. For example, allow_online_talk "1", is_applied 0,
                // spread_id "7" and re_apply_type "5" give the chat, urgent and five-day icons, in
                // that order.
                iconResIds.add(R.mipmap.home_emergency_img);
            }

            // 两日回复
            String reApplyType = data.optString("re_apply_type");
            // "2" adds the two-day reply icon and "5" the five-day one; other values add none.
            if (reApplyType.equals("2")) {
                iconResIds.add(R.mipmap.liangrihuifu);
            } else if (reApplyType.equals("5")) { // 五日回复
                iconResIds.add(R.mipmap.wurihuifu);
            }
        }

        // The icons are drawn beside "station" in the order they were added.
        viewHolder.positionNameView.setIconsAndText(iconResIds, data.optString("station"));

        viewHolder.companyNameView.setText(data.optString("company_name"));

    }

    /**
     * A null list keeps the current rows, but sortType is always replaced; the base refresh
     * receives true only when loadType is 1.
     */
    public void updateData(List<JSONObject> jobInfoList, int loadType, String sortType){
        if (jobInfoList != null){
            this.items = jobInfoList;
        }

        this.sortType = sortType;

        refreshItems(loadType == 1);
    }

    /**
     * Receives the row actions; both hide and not-wanted arrive through onApplyPosition.
     */
    public interface JobActionListener{
        void onPositionClick(String jobFlag, String spreadId);
        void onCloseCategory(String jobFlag, int position);
        void onApplyPosition(String jobFlag, String companyName, String calling, int position, boolean isSpecialRecruit, boolean isFromFoot);
    }

    public class ViewHolder extends DefaultViewHolder {

        private RelativeLayout positionLayout;
        private LinearLayout allLayout;
        private CustomTextImageMix positionNameView;
        private CustomTextImageMix companyNameView;

        private ImageView newReleaseLabel;
        private ImageView companyLogo;

        private ImageView closeFootPrintButton;
        private ImageView noWantButton;

        private TextView salaryView;
        private TextView companyCallingView;

        private TextView timeView;
        private TextView hideCompanyView;
        private TextView videoInterviewFlag;
        private AutoLineFeedWidget addressEduLabels;
        private TextView footPrintFlag;

        private View topDivider;
        private View positionBottomLine;
        private View companyBottomLine;

        /**
         * Fixed setup runs once per holder here, not on every bind: the bottom lines, the
         * new-release label and the video flag start hidden, and the hide button always reads
         * "不想看" (don't want to see).
         */
        public ViewHolder(View itemView) {
            super(itemView);

            positionLayout = itemView.findViewById(R.id.rl_positionLayout);
            RelativeLayout companyLayout = itemView.findViewById(R.id.rl_companyLayout);
            allLayout = itemView.findViewById(R.id.ll_allLayout);
            positionNameView = itemView.findViewById(R.id.customTextImageMix_positionName);
            companyNameView = itemView.findViewById(R.id.customTextImageMix_companyName);

            newReleaseLabel = itemView.findViewById(R.id.iv_newReleasePositionLabel);
            // 公司logo
            companyLogo = itemView.findViewById(R.id.iv_companyLogo);
            closeFootPrintButton = itemView.findViewById(R.id.iv_closeFootPrintRecommend);

            noWantButton = itemView.findViewById(R.id.iv_noWantPosition);

            salaryView = itemView.findViewById(R.id.tv_salary);
            companyCallingView = itemView.findViewById(R.id.tv_companyCalling);

            timeView = itemView.findViewById(R.id.tv_time);

            hideCompanyView = itemView.findViewById(R.id.tv_hideCompany);
            videoInterviewFlag = itemView.findViewById(R.id.tv_videoInterviewFlag);
            addressEduLabels = itemView.findViewById(R.id.al_positionAddressEduLabel);
            footPrintFlag = itemView.findViewById(R.id.tv_footPrintRecommendFlag);

            topDivider = itemView.findViewById(R.id.view_topDivisionLine);
            positionBottomLine = itemView.findViewById(R.id.view_positionBottomLine);
            companyBottomLine = itemView.findViewById(R.id.view_companyBottomLine);

            positionBottomLine.setVisibility(View.INVISIBLE); // 去除底边横线
            companyBottomLine.setVisibility(View.GONE);
            videoInterviewFlag.setVisibility(View.GONE);

            positionLayout.setBackgroundResource(R.drawable.common_list_item_click_effect_transparent);

            newReleaseLabel.setVisibility(View.INVISIBLE);
            allLayout.setBackgroundResource(R.drawable.common_list_item_click_effect);

            hideCompanyView.setVisibility(View.VISIBLE);
            hideCompanyView.setText("不想看");
        }
    }
}
