/*
 * Builds and refreshes the job seeker's "我的" page: profile header, resume visibility switch,
 * job-state picker, resume refresh, update/complete prompts and a grid of entry points to other
 * screens. onCreateView inflates the layout once and initView binds every view, then onResume and
 * onActivityResult call loadUserInfo, whose response feeds setResumeData, the share fields and
 * showUpdateResumeTips. The open/hidden state lives in the resumeOpen field and is copied to
 * AppPreferences whenever it changes, because showHideResumePrompt reads the stored copy rather
 * than the field. Most server requests re-enable their controls or dismiss the loading dialog in a
 * finally block, so failures leave the page usable.
 */
package com.app.huibo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.huibo.NetWorkRequest;
import com.app.huibo.R;
import com.app.huibo.callback.NetCallback;
import com.app.huibo.utils.UnreadCounter;
import com.app.huibo.utils.PermissionHelper;
import com.app.huibo.utils.PhotoPicker;
import com.app.huibo.utils.PickerHelper;
import com.app.huibo.utils.AppPreferences;
import com.app.huibo.utils.LocationTagHelper;
import com.app.huibo.utils.ToastUtils;
import com.app.huibo.utils.CommonUtils;
import com.app.huibo.utils.ImageLoader;
import com.app.huibo.utils.LogUtils;
import com.app.huibo.widget.ConfirmDialog;
import com.app.huibo.widget.ShareDialog;
import com.lorrera.basic.switcher.AppSwitchHelper;
import com.lorrera.basic.util.device.AppStoreLauncher;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:我的界面
 */

public class MyCenterFragment extends BaseFragment implements PermissionHelper.PermissionCallback {

    /**
     * Inflated once and kept across onCreateView calls, so every view field bound in initView
     * stays valid while the fragment instance lives.
     */
    private View rootView;
    private View interviewEvaluateDot;
    private View updateAppDot;
    private TextView tvUserName;
    private TextView tvOtherUserInfo;
    private TextView tvWorkState;
    private TextView tvResumePerfectionDegree;
    private TextView tvHideResume;
    private TextView tvResumeRank;
    private TextView tvEditResume;
    private TextView tvHideResumePrompt;
    private TextView tvRefreshResume;
    private TextView tvUpdateResumeInfoTitleTips;
    private TextView tvUpdateResumeInfoTips;
    private TextView tvUpdateResume;
    private TextView tvUpdateResumeClose;
    private TextView tvUploadEnclosure;
    private ImageView ivUserHead;
    private ImageView ivUpdateResumeFlag;
    private ImageView ivHideResume;
    private LinearLayout llResumeInfo;
    private RelativeLayout rlUpdateResumeInfo;
    private RelativeLayout rlHideResumePrompt;
    /**
     * Mirrors the server's is_open flag; set from loadUserInfo data, flipped by a successful
     * toggleResumeOpen, and forced false when the job state is changed to "4".
     */
    private boolean resumeOpen = false;

    //分享
    private String shareTitle = "";
    /**
     * The four share fields start empty and are filled only by a successful loadUserInfo, so
     * tapping share before that opens the dialog with empty title, image, content and link.
     */
    private String sharePhoto = "";
    private String shareContent = "";
    private String shareLink = "";

    /**
     * Set while a getuser request is in flight so onResume and onActivityResult cannot start
     * overlapping requests; cleared in the response's finally block.
     */
    private boolean isLoadingUserInfo = false;
    /**
     * Taken from the resume's video_count; tv_shortVideo uses it to decide between the demo page
     * and the recorder.
     */
    private int videoCount = 0;

    /**
     * Marks that the pending permission request came from the scan button, so onPermissionResult
     * opens the scanner only for that request and then resets it to 0.
     */
    private int scanFlag = 0; // 扫描二维码跳转标记：1 - 做相应跳转
    /**
     * Shared request code for the create and edit resume screens; onActivityResult matches it to
     * reload user info instead of passing the result to PhotoPicker.
     */
    private static int resumeRequestCode = 0x0102;


    /**
     * 初始化
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate and bind only on the first call; later calls reuse the cached tree and its
        // listeners.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_my_center, container, false);

            initView();

        }
        // The cached view may still be attached to the container from an earlier call, and Android
        // throws when adding a view that already has a parent, so it is detached before being
        // returned.
        ViewGroup viewGroup = (ViewGroup) rootView.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(rootView);
        }
        return rootView;

    }

    private void initView() {
        initTitleBar(rootView);
        setTitleText("我的");
        setBackButtonVisible(false);
        setRightButtonVisible(false);

        findView(rootView, R.id.iv_scan).setOnClickListener(this);
        tvOtherUserInfo = (TextView) findView(rootView, R.id.tv_otherUserInfo);   //性别/年龄/学历

        tvUserName = (TextView) findView(rootView, R.id.tv_userName);
        tvWorkState = (TextView) findClickableView(rootView, R.id.tv_workState, true);
        tvResumePerfectionDegree = (TextView) findView(rootView, R.id.tv_resumePerfectionDegree);
        tvHideResume = (TextView) findView(rootView, R.id.tv_hideResume);
        tvResumeRank = (TextView) findClickableView(rootView, R.id.tv_resumeRank, true);
        tvEditResume = (TextView) findView(rootView, R.id.tv_editResume);
        tvHideResumePrompt = (TextView) findView(rootView, R.id.tv_hideResumePrompt); //隐藏简历提示

        tvRefreshResume = (TextView) findClickableView(rootView, R.id.tv_refreshResume, true);
        tvUpdateResumeInfoTitleTips = (TextView) findView(rootView, R.id.tv_updateResumeInfoTitleTips);
        tvUpdateResumeInfoTips = (TextView) findView(rootView, R.id.tv_updateResumeInfoTips);
        tvUpdateResume = (TextView) findClickableView(rootView, R.id.tv_updateResume, true);
        tvUpdateResumeClose = (TextView) findClickableView(rootView, R.id.tv_updateResumeClose, true);
        ivUserHead = (ImageView) findClickableView(rootView, R.id.iv_userHead, true);
        ivUpdateResumeFlag = (ImageView) findView(rootView, R.id.iv_updateResumeFlag);   // 更新简历 、完善简历标志
        ivHideResume = (ImageView) findClickableView(rootView, R.id.iv_hideResume, true);  //隐藏简历 开关

        llResumeInfo = (LinearLayout) findView(rootView, R.id.ll_resumeInfo); // 简历信息
        rlHideResumePrompt = (RelativeLayout) findView(rootView, R.id.rl_hideResumePrompt); // 隐藏简历提示
        rlUpdateResumeInfo = (RelativeLayout) findView(rootView, R.id.rl_updateResumeInfo); // 更新简历提示（提醒更新）


        findClickableView(rootView, R.id.tv_footPrint, true);
        findClickableView(rootView, R.id.tv_interviewNotify, true);
        findClickableView(rootView, R.id.tv_collectionPosition, true);
        findClickableView(rootView, R.id.tv_followCompany, true);
        findClickableView(rootView, R.id.tv_hideCompany, true);
        findClickableView(rootView, R.id.tv_interviewEvaluate, true);
        findClickableView(rootView, R.id.tv_systemSetting, true);
        findClickableView(rootView, R.id.tv_helpAndFeedBack, true);
        findClickableView(rootView, R.id.tv_recruit, true);
        findClickableView(rootView, R.id.tv_previewResume, true);
        findClickableView(rootView, R.id.tv_shareApp, true);
        findClickableView(rootView, R.id.tv_uploadLifePhotos, true);
        findClickableView(rootView, R.id.tv_shortVideo, true);

        findClickableView(rootView, R.id.rl_userInfo, true);
        findClickableView(rootView, R.id.iv_goneHideResume, true);
        tvUploadEnclosure = (TextView) findClickableView(rootView, R.id.tv_uploadEnclosure, true);

        interviewEvaluateDot = findView(rootView, R.id.view_interviewEvaluateDot); //面试评价的标志点
        updateAppDot = findView(rootView, R.id.view_updateAppDot); //更新app的标志点

        // These three areas start hidden; setResumeData, showHideResumePrompt and
        // showUpdateResumeTips show them only once server data says they apply.
        tvRefreshResume.setVisibility(View.GONE);
        rlHideResumePrompt.setVisibility(View.GONE);
        rlUpdateResumeInfo.setVisibility(View.GONE);
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.iv_scan:
                // 扫一扫
                scanFlag = 1;
                // Register this fragment as the callback before requesting, since the result
                // arrives through onPermissionResult rather than a return value.
                PermissionHelper.getInstance().setCallback(this);
                PermissionHelper.getInstance().requestPermission(getActivity(), 2306);
                break;

            case R.id.iv_userHead: // 选择头像
                // Without a resume there is nowhere to store an avatar, so the user is sent to
                // create one first; the result comes back through resumeRequestCode and reloads
                // user info.
                if (AppPreferences.isResumeFlag()) {
                    PhotoPicker.getInstance().showPhotoChooser(this);
                } else {
                    CommonUtils.startActivityForResult(this, CreateResumeActivity.class, resumeRequestCode);
                }
                break;

            case R.id.tv_uploadLifePhotos: // 上传生活照
                CommonUtils.startActivity(getActivity(), UploadAlbumActivity.class);
                break;

            case R.id.tv_workState: // 求职状态选择


                changeJobState(tvWorkState.getText().toString());

                break;

            case R.id.iv_hideResume: // 隐藏开关

                // tvHideResume stays disabled until the dialog is cancelled or toggleResumeOpen's
                // finally block runs, preventing a second toggle while one is pending.
                tvHideResume.setEnabled(false);

                // Only hiding asks for confirmation; making the resume public calls the server
                // directly.
                if (resumeOpen) {
                    ConfirmDialog confirmDialog = new ConfirmDialog(getActivity(), "简历隐藏后，企业将不能搜索到您的简历");
                    confirmDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                        @Override
                        public void onConfirm() {
                            toggleResumeOpen();
                        }

                        @Override
                        public void onCancel() {
                            tvHideResume.setEnabled(true);
                        }
                    });
                    confirmDialog.show();
                } else {
                    toggleResumeOpen();
                }

                break;

            case R.id.tv_recruit: // 招聘
                switchToRecruit();
                break;


            case R.id.tv_refreshResume: // 刷新简历
                refreshResume();
                break;

            case R.id.tv_collectionPosition: // 我的收藏

                CommonUtils.startActivity(getActivity(), MyCollectionJobActivity.class);
                break;

            case R.id.tv_followCompany: // 关注企业

                CommonUtils.startActivity(getActivity(), AttentionEnterpriseActivity.class);
                break;

            case R.id.tv_hideCompany: // 屏蔽企业

                CommonUtils.startActivity(getActivity(), ShieldCompanyIndustryActivity.class);
                break;

            case R.id.tv_systemSetting: // 系统设置
                CommonUtils.startActivity(getActivity(), SystemSettingActivity.class);
                break;

            case R.id.tv_helpAndFeedBack: // 帮助与反馈
                CommonUtils.startActivityWithExtra(getActivity(), X5WebView.class, "url", UnreadCounter.getBaseUrl() + "apphelp");
                break;

            case R.id.tv_shareApp: // 分享APP

                new ShareDialog(getActivity(), shareTitle, sharePhoto, shareContent, shareLink, "").show();

                break;

            case R.id.tv_previewResume: // 预览简历
                CommonUtils.startActivity(getActivity(), ResumePreviewActivity.class);
                break;

            case R.id.tv_shortVideo: // 制作视频简历
                // The demo opens only when the first-enter flag is false and no video exists; that
                // branch does not set the flag, so the demo keeps appearing on later taps while
                // both conditions hold.
                if (!AppPreferences.isFirstEnterShotVideoFlag() && videoCount == 0) {
                    CommonUtils.startActivity(getActivity(), ShortVideoDemoActivity.class);
                } else {
                    // Once the recorder has been reached the flag is set, so later taps skip the
                    // demo even if videoCount is 0.
                    AppPreferences.setFirstEnterShotVideoFlag(true);
                    CommonUtils.startActivity(getActivity(), ShortVideoActivity.class);
                }
                break;

            case R.id.tv_footPrint: // 我的足迹
                CommonUtils.startActivity(getActivity(), FootPrintActivity.class);
                break;

            case R.id.tv_interviewNotify: // 面试通知
                CommonUtils.startActivity(getActivity(), InterviewNoteActivity.class);
                break;

            case R.id.tv_resumeRank: // 简历排名
                CommonUtils.startActivity(getActivity(), ResumeRankActivity.class);
                break;

            case R.id.rl_userInfo: // 跳转简历编辑页
                if (AppPreferences.isResumeFlag()) {
                    CommonUtils.startActivityForResult(this, ResumeEditActivity.class, resumeRequestCode);

                } else {
                    CommonUtils.startActivityForResult(this, CreateResumeActivity.class, resumeRequestCode);
                }


                break;

            case R.id.iv_goneHideResume: // 隐藏简历提示开关

                // Hiding the prompt stores the current time; showHideResumePrompt compares it with
                // now through isSameDay, so the prompt stays away for the rest of that day.
                rlHideResumePrompt.setVisibility(View.GONE);
                AppPreferences.setMyCenterHideResumeTime(System.currentTimeMillis());
                break;

            // The container shares this handler with the button, but showUpdateResumeTips sets the
            // container's listener only in the complete-resume case.
            case R.id.rl_updateResumeInfo:
            case R.id.tv_updateResume:
                CommonUtils.startActivityForResult(this, ResumeEditActivity.class, resumeRequestCode);
                break;

            case R.id.tv_updateResumeClose: // 更新简历提示关闭
                rlUpdateResumeInfo.setVisibility(View.GONE);
                // Informs the server that the yearly update prompt was closed; no callback is
                // passed, so the response is ignored and the prompt stays hidden locally either
                // way.
                NetWorkRequest.request(getActivity(), "close_get_user_year_update", null, null);
                break;

            case R.id.tv_uploadEnclosure:
                CommonUtils.startActivity(getActivity(), CreateEnclosureResumeActivity.class);
                break;

            case R.id.tv_interviewEvaluate:

                // The dot is hidden before syncing so the main tab's dot reflects only the
                // app-update dot afterwards.
                interviewEvaluateDot.setVisibility(View.INVISIBLE); //将红点隐藏

                updateMainRedDot();

                CommonUtils.startActivityWithExtra(getActivity(), X5WebView.class, "url", UnreadCounter.getBaseUrl() + "appraise_list");
                break;

            case R.id.tv_scoring: // 给我评分

                AppStoreLauncher.openAppStore();

                break;

            default:

                break;
        }
    }


    /**
     * 启动刷新
     */
    private void refreshResume() {

        // The label reads "刷新简历" only when setResumeData found can_refresh equal to "1"; once
        // showRefreshTime replaces it with a time, later taps return here without a request.
        String buttonText = tvRefreshResume.getText().toString();

        if (!buttonText.equals("刷新简历")) {
            return;
        }

        // Refreshing requires a public resume, checked against the local resumeOpen rather than
        // the server.
        if (!resumeOpen) { // 未公开
            showToast("请先公开简历，再进行刷新");
            return;
        }

        // The loading dialog is dismissed in the finally block, whether the call succeeds, reports
        // an error message or throws.
        showLoadingDialog("刷新中...");

        NetWorkRequest.request(getActivity(), "refresh_resume", null, new NetCallback() {
            @Override
            public void onResponse(String jsonStr) {

                try {

                    JSONObject jsonObject = new JSONObject(jsonStr);
                    boolean success = jsonObject.optBoolean("success");
                    if (success) {

                        // A missing data object throws here; the generic catch turns that into the
                        // "刷新失败..." toast.
                        String refreshTime = jsonObject.optJSONObject("data").optString("refresh_time");
                        showRefreshTime(refreshTime);

                    } else {
                        String error = jsonObject.optString("msg");
                        ToastUtils.show(error);
                    }

                } catch (Exception e) {

                    ToastUtils.show("刷新失败...");
                    LogUtils.log(e.getLocalizedMessage());
                } finally {
                    dismissLoadingDialog();
                }

            }
        });

    }

    /**
     * 显示上次刷新时间
     */
    private void showRefreshTime(String refreshTime) {

        // An empty time leaves the button unchanged, so a refresh-ready label is not blanked out.
        if (TextUtils.isEmpty(refreshTime)) {
            return;
        }

        // Switches to grey text with only the right arrow, dropping the left refresh icon that
        // setResumeData adds in the refresh-ready state.
        tvRefreshResume.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_999999));
        tvRefreshResume.setText(refreshTime);
        tvRefreshResume.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.list_row_arrow, 0);
    }

    /**
     * 根据是否有简历展示不同UI
     */
    private void updateResumeStateView() {
        // Reads the stored has-resume flag; loadUserInfo writes it before calling this method
        // again, so the second call reflects the server.
        boolean isLogin = AppPreferences.isResumeFlag();

        if (!isLogin) {
            llResumeInfo.setVisibility(View.GONE);
            tvResumePerfectionDegree.setVisibility(View.GONE);
            tvOtherUserInfo.setVisibility(View.GONE);
            tvUserName.setText("创建简历");
            tvWorkState.setText("获取更多名企推荐职位");
            tvWorkState.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            tvEditResume.setText("");
            ivUpdateResumeFlag.setVisibility(View.GONE);
            // Without a resume, the attachment-resume entry is offered in place of the resume info
            // block.
            tvUploadEnclosure.setVisibility(View.VISIBLE);
        } else {
            // This branch does not restore the percentage and user info lines hidden in the other
            // branch; setResumeData shows them once resume data arrives.
            tvUploadEnclosure.setVisibility(View.GONE);
            llResumeInfo.setVisibility(View.VISIBLE);
            tvEditResume.setText("编辑简历");
            tvResumeRank.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 把红点状态同步到主页
     */
    private void updateMainRedDot() {
        (MainActivity.instance).setMineRedDot(interviewEvaluateDot.getVisibility() == View.VISIBLE || updateAppDot.getVisibility() == View.VISIBLE);
    }

    /**
     * 接口请求回来为求职者中心赋值的方法
     */
    private void setResumeData(JSONObject resumeData, String resumeCompleteState) {
        // Any JSONException from the getString calls below, or an exception from a missing object,
        // is caught and logged, leaving the remaining views as they were.
        try {

            // Both guards return before any view changes, so a user without resume keeps the
            // "创建简历" state set by updateResumeStateView.
            if (!AppPreferences.isResumeFlag()) {
                return;
            }

            if (resumeData == null) {
                return;
            }

            // Empty or "0" hides the badge; "1" shows the update icon and any other value shows
            // the complete-resume icon, e.g. "2" gives my_perfect.
            if (!TextUtils.isEmpty(resumeCompleteState) && !resumeCompleteState.equals("0")) {

                ivUpdateResumeFlag.setVisibility(View.VISIBLE);

                ivUpdateResumeFlag.setImageResource(resumeCompleteState.equals("1") ? R.mipmap.my_resume_update : R.mipmap.my_perfect);

                // Padding places the badge using tvEditResume's position: top is its bottom edge
                // plus 15dp and right is its text size plus 23dp; getBottom is 0 until the label
                // has been laid out.
                ivUpdateResumeFlag.setPadding(0, tvEditResume.getBottom() + CommonUtils.dp2px(15.0f), (int) (tvEditResume.getTextSize() + CommonUtils.dp2px(23.0f)), 0);

            } else {
                ivUpdateResumeFlag.setVisibility(View.GONE);
            }

            // Profile fields come from "basic" and resume state from "other".
            JSONObject userInfo = resumeData.optJSONObject("basic");
            JSONObject resumeInfo = resumeData.optJSONObject("other");

            tvUserName.setVisibility(View.VISIBLE);
            tvWorkState.setVisibility(View.VISIBLE);


            int perfectionDegree = resumeInfo.optInt("complete_percent"); // 简历完善度
            videoCount = resumeInfo.optInt("video_count", 0); // 视频简历数量
            // Only the string "1" counts as public; the value is stored in preferences because
            // showHideResumePrompt reads the stored switch.
            resumeOpen = resumeInfo.optString("is_open").equals("1"); //是否公开
            AppPreferences.setResumeSwitch(resumeOpen);

            tvHideResume.setText(resumeOpen ? "已公开" : "已隐藏");
            ivHideResume.setImageResource(resumeOpen ? R.mipmap.my_open_icon : R.mipmap.my_conceal_icon);


            /**
             * 展示用户信息
             */
            String photoDisplay = userInfo.getString("photo_display"); // 头像

            if (!TextUtils.isEmpty(photoDisplay)) {
                ImageLoader.getInstance().loadGlideImage(getActivity(), photoDisplay, ivUserHead, R.mipmap.my_default_head_icon);
            } else {
                ivUserHead.setImageResource(R.mipmap.my_default_head_icon);
            }

            // getString throws if a key is missing, which skips every later assignment in this
            // method.
            tvUserName.setText(userInfo.getString("user_name"));//姓名

            // Sex "1" maps to 男, "2" to 女, anything else to an empty string.
            String sex = "";
            if (userInfo.getString("sex").equals("1")) {
                sex = "男";
            } else if (userInfo.getString("sex").equals("2")) {
                sex = "女";
            }
            // For example sex "1", age "25", degree_text "本科" gives "男/25/本科"; an unknown sex
            // gives "/25/本科".
            String userInfoData = sex + "/" + userInfo.getString("age") + "/" + userInfo.getString("degree_text");

            String jobStateId = userInfo.optString("job_state_id");

            // Called before the job state text and tag are set, so the prompt is driven by the id
            // from this response.
            showHideResumePrompt(jobStateId);

            tvWorkState.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.my_modification_icon, 0);
            tvOtherUserInfo.setVisibility(View.VISIBLE);
            // The percentage text is always set but shown only when above 0.
            tvResumePerfectionDegree.setVisibility(perfectionDegree > 0 ? View.VISIBLE : View.GONE);
            tvResumePerfectionDegree.setText(perfectionDegree + "%");
            tvOtherUserInfo.setText(userInfoData);

            String jobStateText = userInfo.optString("job_state_text");
            tvWorkState.setText(TextUtils.isEmpty(jobStateText) ? "请完善求职状态" : jobStateText);
            // The id is stored as the view's tag; changeJobState reads the picked value back from
            // this tag through CommonUtils.getViewTag.
            tvWorkState.setTag(jobStateId);

            // Visible for every user with resume data; the next branch decides whether it is a
            // button or a time display.
            tvRefreshResume.setVisibility(View.VISIBLE);

            String canRefresh = resumeInfo.optString("can_refresh");

            // 可刷新时显示刷新按钮，否则显示上次刷新时间
            if (canRefresh.equals("1")) {

                // This exact label is what refreshResume checks before sending a refresh.
                tvRefreshResume.setTextColor(ContextCompat.getColor(getActivity(), R.color.base_color));
                tvRefreshResume.setText("刷新简历");
                tvRefreshResume.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.my_refresh_icon, 0, R.mipmap.list_row_arrow, 0);

            } else {

                // When refreshing is not allowed the last refresh time is shown instead; an empty
                // time leaves the view as it was.
                showRefreshTime(resumeInfo.optString("refresh_time"));
            }

        } catch (Exception e) {
            LogUtils.log(e.getLocalizedMessage());
        }
    }

    private void switchToRecruit() {

        final String token = AppPreferences.getTokens();
        showLoadingDialog("正在切换...");

        // Hands the stored token to the company app's login; the loading dialog shown above is
        // dismissed in onSwitchResult.
        AppSwitchHelper.getInstance().getCompanyApp().startLogin(getActivity(), token, isSuccess -> onSwitchResult(isSuccess));
    }

    /**
     * 修改求职状态
     */
    private void changeJobState(final String oldState) {

        // Only users with a resume can change job state; others return without opening the picker.
        if (!AppPreferences.isResumeFlag()) {
            return;
        }


        // The picker writes the chosen state into tvWorkState's text and tag before onChanged
        // runs, which is why the request reads the id from the tag.
        PickerHelper.getInstance().showPicker(getActivity(), tvWorkState, "15", "", new PickerHelper.OnTypeChangedListener() {
            @Override
            public void onChanged() {
                // The selected id is appended straight into the request name as job_state_id.
                NetWorkRequest.request(getActivity(), "save_job_state&job_state_id=" + CommonUtils.getViewTag(tvWorkState), null, new NetCallback() {
                    @Override
                    public void onResponse(String jsonStr) {

                        boolean success = false;
                        try {

                            JSONObject jsonObject = new JSONObject(jsonStr);

                            success = jsonObject.optBoolean("success");

                            if (success) {

                                // Selecting state "4" marks the resume hidden locally and in
                                // preferences, matching the "已隐藏" label set here.
                                if ("4".equals(CommonUtils.getViewTag(tvWorkState))) {
                                    resumeOpen = false;
                                    AppPreferences.setResumeSwitch(resumeOpen);
                                    ivHideResume.setImageResource(resumeOpen ? R.mipmap.my_open_icon : R.mipmap.my_conceal_icon);
                                    tvHideResume.setText("已隐藏");
                                }

                                // Re-evaluated with the new id after preferences are updated, so
                                // the hidden-resume prompt reflects the change.
                                showHideResumePrompt(CommonUtils.getViewTag(tvWorkState));
                                ToastUtils.show("修改成功");

                            } else {
                                String msg = jsonObject.optString("msg");
                                ToastUtils.show(msg);
                            }

                        } catch (JSONException e) {
                            ToastUtils.show("修改失败");
                            LogUtils.log(e.getLocalizedMessage());
                        } finally {
                            // On any failure, including a parse error, the label reverts to the
                            // text captured before the picker opened.
                            if (!success) {
                                tvWorkState.setText(oldState);
                            }
                        }
                    }
                });
            }
        });

    }

    /**
     * 隐藏简历/公开简历开关
     */
    private void toggleResumeOpen() {
        // The dialog text and the open_mode value both derive from the state before the toggle:
        // public sends "0" to hide, hidden sends "1" to open.
        showLoadingDialog(resumeOpen ? "隐藏中..." : "公开中...");

        // 如果需要隐藏
        String openMode = resumeOpen ? "0" : "1";

        NetWorkRequest.request(getActivity(), "set_open&open_mode=" + openMode, null, new NetCallback() {
            @Override
            public void onResponse(String jsonResult) {

                try {

                    JSONObject jsonObject = new JSONObject(jsonResult);

                    boolean success = jsonObject.optBoolean("success");

                    if (success) {

                        // The local flag flips only after the server confirms, so a failed request
                        // leaves the switch unchanged.
                        resumeOpen = !resumeOpen;
                        ivHideResume.setImageResource(resumeOpen ? R.mipmap.my_open_icon : R.mipmap.my_conceal_icon);
                        tvHideResume.setText(resumeOpen ? "已公开" : "已隐藏");
                        // Preferences are written before showHideResumePrompt runs, because that
                        // method reads the stored switch rather than resumeOpen.
                        AppPreferences.setResumeSwitch(resumeOpen);

                        String jobStateId = jsonObject.optJSONObject("data").optString("job_state_id");

                        showHideResumePrompt(jobStateId);

                        String refreshTime = jsonObject.optJSONObject("data").optString("refresh_time");
                        showRefreshTime(refreshTime);

                        //公开简历后、"求职状态"为4 弹窗提示用户
                        if (resumeOpen && jobStateId.equals("4")) {

                            // After opening with job state "4", the user is offered the job-state
                            // picker instead of the success toast; cancelling does nothing.
                            ConfirmDialog confirmDialog = new ConfirmDialog(getActivity(), "简历已公开，你的简历求职状态为“不考虑换工作”，HR不会主动联系你，是否更换求职状态");
                            confirmDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                                @Override
                                public void onConfirm() {
                                    changeJobState(tvWorkState.getText().toString());
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                            confirmDialog.show();

                        } else {
                            ToastUtils.show(resumeOpen ? "简历已公开" : "简历已隐藏");
                        }


                    } else {

                        String msg = jsonObject.getString("msg");
                        ToastUtils.show(msg);
                    }

                } catch (JSONException e) {
                    e.getLocalizedMessage();
                } finally {
                    // Runs on success, failure and parse errors alike, re-enabling the label
                    // disabled in onClick and closing the loading dialog.
                    tvHideResume.setEnabled(true);
                    dismissLoadingDialog();
                }

            }
        });
    }

    /**
     * Shows the hidden-state reminder only when a resume exists, the job state is "4", the stored
     * switch is public and the user has not dismissed it today; otherwise the reminder is hidden.
     */
    private void showHideResumePrompt(String jobStateId) {

        boolean isLogin = AppPreferences.isResumeFlag();
        boolean isDisplayOpenResume = isLogin && "4".equals(jobStateId) && AppPreferences.isResumeSwitch()
                && !CommonUtils.isSameDay(AppPreferences.getMyCenterHideResumeTime(), System.currentTimeMillis());

        if (isDisplayOpenResume) {
            rlHideResumePrompt.setVisibility(View.VISIBLE);

            // The span range relies on the prompt text having at least 4 characters; for a
            // 20-character text the span covers indices 16 to 20.
            String text = tvHideResumePrompt.getText().toString().trim();

            SpannableString spannable = new SpannableString(text);

            LocationTagHelper colorSpan = new LocationTagHelper(ContextCompat.getColor(getActivity(), R.color.color_ff3a22));

            colorSpan.setOnSpanClick(new LocationTagHelper.OnTagClickListener() {
                @Override
                public void onTagClick() {

                    changeJobState(tvWorkState.getText().toString());
                }
            });
            // The trailing four characters become a coloured, tappable span whose click opens the
            // job-state picker with the current label as the value to restore on failure.
            spannable.setSpan(colorSpan, text.length() - 4, text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);   //末尾4个字可点击并着色

            spannable.setSpan(new UnderlineSpan(), text.length() - 4, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);  //下划线

            tvHideResumePrompt.setText(spannable);
            // LinkMovementMethod is what routes touches on the text to clickable spans; without it
            // the span would only be coloured.
            tvHideResumePrompt.setMovementMethod(LinkMovementMethod.getInstance());

        } else {
            rlHideResumePrompt.setVisibility(View.GONE);
        }

    }

    /**
     * Called with the company app's login result; on success the seeker account is logged out on
     * the server, and the loading dialog closes in both cases.
     */
    private void onSwitchResult(boolean isSuccess) {

        if (isSuccess) {
            // A null context and callback are passed, so nothing here waits for or reads the
            // logout response.
            NetWorkRequest.request(null, "logout", null, null);
        }

        dismissLoadingDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first call uses the cached resume flag so the page shows a matching state
        // immediately; loadUserInfo corrects it once the server answers.
        updateResumeStateView(); //根据是否有简历 展示不同UI
        loadUserInfo(); //获取用户信息
        // The update dot is visible only when MainActivity.E equals 1.
        updateAppDot.setVisibility(MainActivity.E == 1 ? View.VISIBLE : View.GONE);

        updateMainRedDot(); // 同步红点状态

        // The flag is consumed once: it is cleared before the picker opens, so the next onResume
        // does not open it again.
        if (!HomePageFragment.forceRefreshFlag) return;
        HomePageFragment.forceRefreshFlag = false;

        changeJobState(tvWorkState.getText().toString());


    }

    /**
     * 获取用户信息
     */
    public void loadUserInfo() {

        // Duplicate calls while a request is pending return immediately instead of queueing.
        if (isLoadingUserInfo) return;
        isLoadingUserInfo = true;

        NetWorkRequest.request(getActivity(), "getuser&is_simple=", null, new NetCallback() {
            @Override
            public void onResponse(String resumeData) {
                try {
                    JSONObject jsonObject = new JSONObject(resumeData);
                    boolean success = jsonObject.optBoolean("success");

                    if (success) {

                        JSONObject data = jsonObject.optJSONObject("data");
                        // Only the string "1" counts as having a resume; the flag is written
                        // before updateResumeStateView and setResumeData because both read it.
                        boolean isHasResume = TextUtils.equals("1", data.optString("has_resume"));

                        //设置用户是否有简历
                        AppPreferences.setResumeFlag(isHasResume);

                        //根据是否有简历再次刷新UI
                        updateResumeStateView();

                        //代理类型
                        AppPreferences.setAgentType(data.optString("agent_type"));

                        int interviewEvaluateNum = data.optInt("appraise_count"); // 面试评价数量

                        // Any positive count shows the dot; INVISIBLE keeps the dot's space in the
                        // layout.
                        interviewEvaluateDot.setVisibility(interviewEvaluateNum > 0 ? View.VISIBLE : View.INVISIBLE);

                        // These static values are filled here for the HR registration screen to
                        // read later.
                        CompanyRecruitmentRegisterActivity.downloadUrl = data.optString("comapp_download_url"); //hr端注册 下载地址

                        CompanyRecruitmentRegisterActivity.servicePhone = data.optString("lorrera_tel_phone");  //hr端电话

                        /**
                         * 简历数据赋值
                         */
                        setResumeData(data.optJSONObject("resume_data"), data.optString("resume_complete_state"));

                        /**
                         * 分享
                         */
                        JSONObject shareData = data.optJSONObject("share_data"); //分享内容
                        // The share payload is read without a null check, so a missing share_data
                        // object throws and skips the update tips below.
                        shareTitle = shareData.optString("share_title"); // 分享标题
                        shareContent = shareData.optString("share_content"); // 分享内容
                        shareLink = shareData.optString("share_link"); // 分享链接
                        sharePhoto = shareData.optString("share_photo"); // 分享图片URL

                        /**
                         * 更新简历提示
                         */
                        String resumeCompleteWord = data.optString("resume_complete_word");         // 完善简历提示
                        String resumeCompleteWordSub = data.optString("resume_complete_word_sub"); // 完善简历副标题
                        String updateResumeWord = data.optString("update_resume_word");            // 更新简历提示

                        // The three words decide between the update prompt, the complete-resume
                        // prompt and no prompt.
                        showUpdateResumeTips(resumeCompleteWord, resumeCompleteWordSub, updateResumeWord);
                    }

                } catch (JSONException e) {
                    LogUtils.log(e.getLocalizedMessage());
                } finally {
                    // Runs whether or not parsing succeeded, syncing the main tab dot and
                    // releasing the loading guard.
                    updateMainRedDot(); // 同步红点状态
                    isLoadingUserInfo = false;
                }
            }
        });
    }

    /**
     * 更新简历提示
     */
    private void showUpdateResumeTips(String resumeCompleteWord, String resumeCompleteWordSub, String updateResumeWord) {

        // Hidden only when both the update and complete words are empty; a present complete word
        // with an empty subtitle shows the container but leaves its texts unchanged.
        if (TextUtils.isEmpty(updateResumeWord) && TextUtils.isEmpty(resumeCompleteWord)) {
            rlUpdateResumeInfo.setVisibility(View.GONE);

        } else {
            rlUpdateResumeInfo.setVisibility(View.VISIBLE);

            // The title's layout params are changed per case and re-applied at the end so the new
            // rule takes effect.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvUpdateResumeInfoTitleTips.getLayoutParams();

            //更新简历
            if (!TextUtils.isEmpty(updateResumeWord)) {

                // -1 is RelativeLayout.TRUE, centring the single-line title because the subtitle
                // is hidden in this case.
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);// 垂直居中

                tvUpdateResumeClose.setVisibility(View.VISIBLE);
                tvUpdateResume.setText("去更新");
                tvUpdateResumeInfoTips.setVisibility(View.GONE);
                tvUpdateResumeInfoTitleTips.setText(updateResumeWord);
                // In the update case only the buttons respond; the container itself is not
                // clickable.
                rlUpdateResumeInfo.setOnClickListener(null);

            }
            // 完善简历
            else if (!TextUtils.isEmpty(resumeCompleteWord) && !TextUtils.isEmpty(resumeCompleteWordSub)) {

                // With a subtitle shown the title must not be centred, so the rule added in the
                // update case is removed.
                layoutParams.removeRule(RelativeLayout.CENTER_VERTICAL);// 解除垂直居中

                tvUpdateResumeClose.setVisibility(View.GONE);
                tvUpdateResume.setText("去完善");
                tvUpdateResumeInfoTips.setVisibility(View.VISIBLE);
                tvUpdateResumeInfoTips.setText(resumeCompleteWordSub);
                tvUpdateResumeInfoTitleTips.setText(resumeCompleteWord);
                // The whole container opens the resume editor through the shared onClick case.
                rlUpdateResumeInfo.setOnClickListener(this);
            }

            // Re-setting the params requests a new layout with the added or removed rule.
            tvUpdateResumeInfoTitleTips.setLayoutParams(layoutParams);
        }
    }

    /**
     * 权限回调
     */
    @Override
    public void onPermissionResult(Object requestCode, List<String> grantedPermissions, boolean isAllGranted) {

        // The result can arrive after the fragment is detached, when there is no activity to start
        // the scanner from.
        if (getActivity() == null) {
            return;
        }

        if (!isAllGranted) { // 没有获取相机权限，不执行跳转
            return;
        }

        // Camera permission is checked on its own even though all requested permissions were
        // granted.
        boolean hasCameraPermission = AndPermission.hasPermission(getActivity(), Permission.CAMERA);

        // Only a request started from the scan button opens the scanner; resetting the flag stops
        // later permission results from opening it again.
        if (scanFlag == 1 && hasCameraPermission) {
            scanFlag = 0;
            CommonUtils.startActivity(getActivity(), ErWeiMaScanActivity.class);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Returning from creating or editing a resume reloads everything from the server rather
        // than reading the intent.
        if (requestCode == resumeRequestCode) {
            loadUserInfo();
            return;
        }

        // All other results go to PhotoPicker, which may start EditPicturesActivity and report the
        // processed file through the listener.
        PhotoPicker.getInstance().handleResultWithName(data, requestCode, resultCode, this, EditPicturesActivity.class, MyCenterFragment.class.getSimpleName(), new PhotoPicker.OnImagePickedListener() {
            @Override
            public void onImagePicked(String compressedFilePath, int requestCode) {
                // This requestCode is the listener's own parameter; only the crop step updates the
                // avatar, loading the compressed file locally.
                if (requestCode != PhotoPicker.CROP_REQUEST_CODE) return;

                if (!TextUtils.isEmpty(compressedFilePath)) {
                    ImageLoader.getInstance().loadGlideImage(getActivity(), compressedFilePath, ivUserHead, R.mipmap.my_default_head_icon);
                }
            }
        });
    }

}
