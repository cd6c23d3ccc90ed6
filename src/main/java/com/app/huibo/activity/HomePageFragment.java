/*
 * Runs the home page of a job-search screen: a city picker, quick-entry links, an advert gallery,
 * today's or tomorrow's interview sign-in cards, a row of job-sort tabs with sort and filter
 * buttons, and a paged list of recommended jobs. refreshData fires three requests (invite notices,
 * located sign-in confirmations and the typed home_data blocks), and handleHomeData uses the user
 * block to build the tabs, header tips and interview cards. Choosing a tab, sort or filter writes
 * into the shared addParamsMap and ends in resetRecommendList, which calls requestJobList; that
 * method pages through job_recommend using the inherited pageNo, pageSize and updateFlag. Filter
 * pages return through onActivityResult by request code, and onResume compares the stored token
 * with the current one to react to login and logout. The isLoadingHomeData and isLoadingRecommend
 * flags keep overlapping calls from sending a second request while one is pending.
 */
package com.app.huibo.activity;

import android.app.Activity;
import android.app.Dialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.huibo.NetWorkRequest;
import com.app.huibo.R;
import com.app.huibo.activity.adapter.HomePageRecommendAdapter;
import com.app.huibo.callback.NetCallback;
import com.app.huibo.utils.ViewModelStateUtils;
import com.app.huibo.utils.PermissionHelper;
import com.app.huibo.utils.ExposureStatisticsUtils;
import com.app.huibo.utils.AppPreferences;
import com.app.huibo.utils.LocationTagHelper;
import com.app.huibo.utils.TextSpanUtils;
import com.lorrera.basic.util.device.DeviceInfo;
import com.app.huibo.utils.ToastUtils;
import com.app.huibo.utils.CommonUtils;
import com.app.huibo.utils.MapLocator;
import com.app.huibo.utils.CardInfoParser;
import com.app.huibo.utils.JobFlagUtils;
import com.app.huibo.utils.LogUtils;
import com.app.huibo.utils.HomePageLocationUtils;
import com.app.huibo.utils.AddressSelectionHolder;
import com.app.huibo.widget.AdvertGallery;
import com.app.huibo.widget.XRecyclerView;
import com.app.huibo.widget.ConfirmDialog;
import com.app.huibo.widget.AppGradeDialog;
import com.app.huibo.widget.PositionTipDialog;
import com.app.huibo.widget.InterviewBeingInterviewedDialog;
import com.app.huibo.widget.ShieldPositionDialog;
import com.app.huibo.widget.InterviewInviteListDialog;
import com.app.huibo.widget.InterviewInviteDialog;
import com.app.huibo.widget.InterviewMustSeeDialog;
import com.app.huibo.widget.FeedbackDialog;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.bumptech.glide.Glide;
import com.lorrera.component.weight.TabIndicator;
import com.makeramen.roundedimageview.RoundedImageView;
import com.yanzhenjie.permission.AndPermission;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own adapter listener (job clicks, close and block actions) and permission callback,
 * so every result from those sources comes back into this fragment's state.
 */
public class HomePageFragment extends BaseFragment implements HomePageRecommendAdapter.JobActionListener, PermissionHelper.PermissionCallback {
    /**
     * Only written in this class: set true when the user agrees to change job state after making
     * the resume public, false when they decline.
     */
    public static boolean forceRefreshFlag = false;
    /**
     * While true, refreshData asks home_data for type 8. It is cleared just before the feedback
     * dialog shows, so later refreshes stop requesting it; being static, it stays cleared for the
     * rest of the process.
     */
    public static boolean showFeedbackFlag = true;
    /**
     * Static, so once any locate callback has run, requestLocation does nothing for the rest of
     * the process; updateCityView also reads it to choose the placeholder text.
     */
    private static boolean hasRequestedLocation = false;
    private View rootView;
    private TextView tvSelectLocation;
    private TextView tvJobFair;
    private TextView tvRecommendJobIntent;
    private TextView tvRecommendNew;
    private TextView tvVideoInterview;
    private TextView tvGraduation;
    private TextView tvJobClassification;
    private TextView tvAllJob;
    private TextView tvRecommendNear;
    private TextView tvCompanyName;
    private TextView tvCompanyNameTwo;
    private TextView tvSalary;
    private TextView tvSalaryTwo;
    private TextView tvSignInDate;
    private TextView tvSignInDateTwo;
    private TextView tvSignInTime;
    private TextView tvSignInTimeTwo;
    private TextView tvShowMoreInterview;
    private TextView tvSelectAddress;
    private TextView tvSelectOther;
    private TextView tvSignInTitle;
    private TextView tvSignInTitleTwo;
    private TextView tvKeyword;
    private TextView tvLeadToEditIntent;
    private TextView tvHeaderTips;
    private TextView tvHeaderTipsOperation;
    private TextView tvUrgentJob;
    private ImageView ivSelectOtherIcon;
    private ImageView ivSelectAddressIcon;
    private ImageView ivKeywordIcon;
    private Button btnSignIn;
    private Button btnSignInTwo;
    private RoundedImageView ivCompanyLogo;
    private RoundedImageView ivCompanyLogoTwo;
    private RelativeLayout rlAdvertGallery;
    private RelativeLayout rlInterviewSign;
    private RelativeLayout rlInterviewSignTwo;
    private RelativeLayout rlSelectAddress;
    private RelativeLayout rlSelectOther;
    private RelativeLayout rlKeyword;
    private LinearLayout llRecommendTitle;
    private LinearLayout llQuickEntry;
    private LinearLayout llAdvertPoints;
    private LinearLayout llHomeSignIn;
    private LinearLayout llHeaderTips;
    private TabIndicator tabIndicator;
    private AdvertGallery advertGallery;
    private XRecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private AppBarLayout appBarLayout;
    /**
     * Address picked on the map page; null means map-mode requests use the stored coordinates
     * instead.
     */
    private PoiInfo selectedPoiInfo;
    /**
     * Page-1 advert objects from job_recommend, placed into the list when page 1 finishes loading.
     */
    private JSONObject spreadBrand;
    private JSONObject blueAdvert;
    private ConfirmDialog createResumeDialog;
    private HomePageRecommendAdapter adapter = null;
    /**
     * Login tracker for onResume: "-1" until the first resume, then the token seen at the last
     * resume, where an empty string means the user was a guest.
     */
    private String str_commentChange = "-1";
    /**
     * Runs parallel to list, one map per loaded job, and is handed whole to the job detail page so
     * it can move between jobs.
     */
    private ArrayList<HashMap<String, String>> positionParamsList = new ArrayList<>();
    /**
     * Every job loaded so far across pages; cleared only when a page-1 response arrives.
     */
    private List<JSONObject> list = new ArrayList<>();
    /**
     * Parameter map for job_recommend. onTabSelected clears and reseeds it, selectSortType sets
     * sort_type, updateFilterParams writes the filter keys, and requestJobList overwrites the
     * paging keys before each send.
     */
    private HashMap<String, String> addParamsMap = new HashMap<>();
    /**
     * Positional filter list as read by updateFilterParams: index 0 is "min,max" salary, indexes 1
     * and 2 feed fast_reply, 3 to 7 are work years, degree, company size, property and calling
     * ids.
     */
    private ArrayList<String> selectedIndustryAndOtherData = new ArrayList<>();
    /**
     * Positional address list: index 3 holds the value to send and index 4 equal to "1" sends it
     * as area, anything else as metro.
     */
    private ArrayList<String> selectedAddressAndMetroData = new ArrayList<>();
    /**
     * Keyword code mapped to a JSON array string of tags, serialized into jobsort_tag_json.
     */
    HashMap<String, String> selectedKeywordData = new HashMap<>();
    /**
     * Built from the temporary resume info; sent as home_data parameters and used to seed tab
     * parameters and guest tabs.
     */
    private HashMap<String, String> userInfoData = new HashMap<>();
    /**
     * Set from home_data type 15; the video interview entry ignores taps until it is non-null, and
     * its link is opened at the end of the permission chain.
     */
    private JSONObject videoInterviewData = null;
    /**
     * Tells onPermissionResult which flow asked: 1 goes to the scanner, 2 or 3 runs the camera,
     * microphone and notification chain, 0 means nothing pending.
     */
    private int permissionRequestType = 0;
    /**
     * Set by refreshData and cleared only in handleHomeData's finally block, so overlapping
     * refreshes collapse into one.
     */
    private boolean isLoadingHomeData = false;
    /**
     * Set by resetRecommendList when it sends, cleared in requestJobList's response; while set,
     * further resets return at once.
     */
    private boolean isLoadingRecommend = false;
    /**
     * Tab entries, each with name and code; when the recommend tab is present it is a synthetic
     * entry at index 0 with an empty code.
     */
    private JSONArray jobsortArray = null;
    private int selectedTabIndex = 0;
    private String selectedJobsortCode = "";
    private String selectedJobsortName = "";
    /**
     * Tag data from page 1's has_station_category_tag; null when the page had none, which hides
     * the keyword button.
     */
    private JSONArray categoryTagArray = null;
    /**
     * Set only once a type-1 user block is processed; handleHomeData shows an empty state for
     * logged-in users when it stays false.
     */
    private boolean homeDataLoaded = false;
    /**
     * Invite ids of the first and second interview cards, sent by signIn and used to open the
     * interview detail.
     */
    private String inviteId = "";
    private String inviteIdTwo = "";
    private String createResumeTip = "";
    /**
     * Quick-entry codes as a digit string; callers test with contains, so any digit present
     * anywhere in the string counts.
     */
    private String navigation = "1,2,3,4";

    /**
     * Runs once per created root view. View lookups must finish before the listeners, visibility
     * defaults and updateCityView below, because those touch tvJobFair, rlSelectAddress and the
     * filter views; initViewModel comes last so an observed state can only arrive once every view
     * is bound.
     */
    private void initView() {
        initLoadingView(rootView);
        initTitleBar(rootView);
        initRecyclerView();
        // The views fetched with findClickableView and true are the ones onClick dispatches on by
        // id.
        this.tvSelectLocation = (TextView) findClickableView(this.rootView, R.id.tv_selectLocation, true);
        this.tvRecommendJobIntent = (TextView) findClickableView(this.rootView, R.id.tv_recommendJobIntentPosition, true);
        this.tvRecommendNew = (TextView) findClickableView(this.rootView, R.id.tv_recommendNewPosition, true);
        this.tvRecommendNear = (TextView) findClickableView(this.rootView, R.id.tv_recommendNearPosition, true);
        this.tvJobClassification = (TextView) findClickableView(this.rootView, R.id.tv_jobClassification, true);
        this.tvAllJob = (TextView) findClickableView(this.rootView, R.id.tv_allJob, true);
        this.tvJobFair = (TextView) findClickableView(this.rootView, R.id.tv_jobFair, true);
        this.tvVideoInterview = (TextView) findClickableView(this.rootView, R.id.tv_videoInterView, true);
        this.tvGraduation = (TextView) findClickableView(this.rootView, R.id.tv_graduation, true);
        this.tvCompanyName = (TextView) findView(this.rootView, R.id.tv_interviewSignInCompanyName);
        this.tvCompanyNameTwo = (TextView) findView(this.rootView, R.id.tv_interviewSignInCompanyNameTwo);
        this.tvSalary = (TextView) findView(this.rootView, R.id.tv_interviewSignInSalary);
        this.tvSalaryTwo = (TextView) findView(this.rootView, R.id.tv_interviewSignInSalaryTwo);

        this.tvSignInDate = (TextView) findView(this.rootView, R.id.tv_signInTimeDate);
        this.tvSignInDateTwo = (TextView) findView(this.rootView, R.id.tv_signInTimeDateTwo);
        this.tvSignInTime = (TextView) findView(this.rootView, R.id.tv_signInTime);
        this.tvSignInTimeTwo = (TextView) findView(this.rootView, R.id.tv_signInTimeTwo);
        this.tvShowMoreInterview = (TextView) findClickableView(this.rootView, R.id.tv_showMoreInterview, true);
        this.tvSelectAddress = (TextView) findView(this.rootView, R.id.tv_recommendSelectAddress);
        this.tvSelectOther = (TextView) findView(this.rootView, R.id.tv_recommendSelectOther);
        this.tvKeyword = (TextView) findView(this.rootView, R.id.tv_recommendKeyword);
        this.tvLeadToEditIntent = (TextView) findClickableView(this.rootView, R.id.tv_leadToEditIntent, true);
        this.tvUrgentJob = (TextView) findClickableView(this.rootView, R.id.tv_urgentJob, true);
        this.tvSignInTitle = (TextView) findView(this.rootView, R.id.tv_signInTitle);
        this.tvSignInTitleTwo = (TextView) findView(this.rootView, R.id.tv_signInTitleTwo);
        this.ivSelectOtherIcon = (ImageView) findView(this.rootView, R.id.iv_recommendSelectOtherIcon);

        this.ivSelectAddressIcon = (ImageView) findView(this.rootView, R.id.iv_recommendSelectAddressIcon);
        this.ivCompanyLogo = (RoundedImageView) findView(this.rootView, R.id.iv_interviewSignInCompanyLogo);
        this.ivCompanyLogoTwo = (RoundedImageView) findView(this.rootView, R.id.iv_interviewSignInCompanyLogoTwo);
        this.ivKeywordIcon = (ImageView) findView(this.rootView, R.id.iv_recommendKeywordIcon);
        findClickableView(this.rootView, R.id.rl_search, true);
        this.rlAdvertGallery = (RelativeLayout) findView(this.rootView, R.id.rl_advertGallery);
        this.rlInterviewSignTwo = (RelativeLayout) findClickableView(this.rootView, R.id.rl_interviewSignTwo, true);
        this.rlInterviewSign = (RelativeLayout) findClickableView(this.rootView, R.id.rl_interviewSign, true);
        this.rlSelectAddress = (RelativeLayout) findClickableView(this.rootView, R.id.rl_recommendSelectAddress, true);
        this.rlSelectOther = (RelativeLayout) findClickableView(this.rootView, R.id.rl_recommendSelectOther, true);
        this.rlKeyword = (RelativeLayout) findClickableView(this.rootView, R.id.rl_recommendKeyword, true);
        this.llRecommendTitle = (LinearLayout) findView(this.rootView, R.id.ll_recommendTitle);
        this.llAdvertPoints = (LinearLayout) findView(this.rootView, R.id.ll_advertGalleryOvalPoint);
        this.llQuickEntry = (LinearLayout) findView(this.rootView, R.id.ll_quickEntry);
        this.llHomeSignIn = (LinearLayout) findView(this.rootView, R.id.ll_homeSignIn);
        this.advertGallery = (AdvertGallery) findView(this.rootView, R.id.advertGallery);
        this.appBarLayout = (AppBarLayout) findView(this.rootView, R.id.appBarLayout);
        this.tabIndicator = (TabIndicator) findView(this.rootView, R.id.ti_category);
        findView(this.rootView, R.id.iv_editRecommendCategory).setOnClickListener(this);
        this.btnSignIn = (Button) findClickableView(this.rootView, R.id.btn_signIn, true);
        this.btnSignInTwo = (Button) findClickableView(this.rootView, R.id.btn_signInTwo, true);
        // Keeps pull-to-refresh usable only when the app bar is fully expanded.
        this.appBarLayout.addOnOffsetChangedListener((layout, offset) -> onAppBarOffsetChanged(layout, offset));
        this.tabIndicator.setOnTabSelectedListener(index -> onTabSelected(index));

        // Sections stay hidden until home data or the first job page says what to show.
        this.llRecommendTitle.setVisibility(View.GONE);
        this.llHomeSignIn.setVisibility(View.GONE);
        this.rlAdvertGallery.setVisibility(View.GONE);
        this.rlKeyword.setVisibility(View.GONE);
        this.selectedKeywordData.clear();
        this.llQuickEntry.setVisibility(View.GONE);
        updateUserInfo();
        // init is true, so only the label and job-fair entry are set; no reload is triggered here.
        updateCityView(true);
        initViewModel();
    }

    /**
     * Both refresh gestures end in requestJobList: the swipe layout's refresh resets to page 1,
     * and the list's pull listener advances a page. The tips header is added to the adapter so it
     * scrolls with the jobs.
     */
    private void initRecyclerView() {
        swipeRefreshLayout = (SwipeRefreshLayout) findView(rootView, R.id.swipeRefreshLayout);
        recyclerView = (XRecyclerView) findView(rootView, R.id.listView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new HomePageRecommendAdapter(getActivity(), this);
        recyclerView.setAdapter(adapter);
        recyclerView.setSwipeRefreshLayout(swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this::onPullRefresh);
        recyclerView.setUpPullRefreshListener(this::onLoadMore);
        View inflate = getLayoutInflater().inflate(R.layout.home_page_list_header_tips, recyclerView, false);
        this.tvHeaderTips = (TextView) inflate.findViewById(R.id.tv_headerTips);
        this.tvHeaderTipsOperation = (TextView) inflate.findViewById(R.id.tv_headerTipsOperation);
        this.llHeaderTips = (LinearLayout) inflate.findViewById(R.id.ll_headerTipsLayout);
        this.adapter.addHeaderView(inflate);
    }

    /**
     * index selects the card: 1 updates btnSignIn, anything else updates btnSignInTwo. An empty id
     * sends nothing.
     */
    private void signIn(String id, final int index) {
        if (TextUtils.isEmpty(id))
            return;

        HashMap<String, String> params = new HashMap<>();
        // The stored values under keys "2" and "1" go out as map_x and map_y, the same pairing
        // used in getCompanyInfo and updateFilterParams.
        params.put("map_x", "" + JobFlagUtils.getValue("2"));

        params.put("map_y", "" + JobFlagUtils.getValue("1"));

        params.put("invite_id", id);

        // The dialog is dismissed in the response's finally block, whether the sign-in succeeded,
        // failed or could not be parsed.
        showLoadingDialog("签到中...");
        NetWorkRequest.request(getActivity(), "invite_signed", params, new NetCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.optBoolean("success")) {
                        ToastUtils.show("签到成功");
                        (index == 1 ? btnSignIn : btnSignInTwo).setBackgroundResource(R.drawable.common_position_address_background);

                        (index == 1 ? btnSignIn : btnSignInTwo).setTextColor(ContextCompat.getColor(getActivity(), R.color.color_aaaaaa));

                        (index == 1 ? btnSignIn : btnSignInTwo).setText("已签到");

                        (index == 1 ? btnSignIn : btnSignInTwo).setEnabled(false);

                        // After a successful sign-in the button is disabled and greyed, then the
                        // interview detail for the same invite opens.
                        CommonUtils.startActivityWithExtra(getActivity(), InterviewNoteDetailActivity.class, "invite_id", id);

                    } else {
                        // A failed sign-in shows the server's msg and leaves the button as it was.
                        ToastUtils.show(json.optString("msg"));
                    }
                } catch (Exception e) {
                    LogUtils.log(e.getLocalizedMessage());
                } finally {
                    dismissLoadingDialog();
                }
            }
        });
    }

    /**
     * Fetches pending interview invitations; nothing shows when the invites array is missing or
     * empty.
     */
    private void getRecommendIfJobData() {
        NetWorkRequest.request(getActivity(), "invite_notice", null, new NetCallback() {
            // Runs after the invitation dialog closes; the app grade dialog follows only when the
            // data carries is_app_grade.
            private void showGradeDialog(JSONObject obj, DialogInterface dialog) {
                if (obj.optBoolean("is_app_grade")) {
                    new AppGradeDialog(HomePageFragment.this.getContext()).show();
                }
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.optBoolean("success")) {
                        JSONObject data = json.optJSONObject("data");
                        // total_num goes to the list dialog, which may count more invites than the
                        // array holds.
                        int totalNum = data.optInt("total_num");
                        JSONArray invites = data.optJSONArray("invites");
                        if (invites != null) {
                            Dialog dialog = null;
                            int length = invites.length();
                            // One invite gets the single-invite dialog with flag false; two or
                            // more get the list dialog.
                            if (length == 1) {
                                dialog = new InterviewInviteDialog(HomePageFragment.this.getActivity(), invites.optJSONObject(0), false);
                                dialog.show();
                            } else if (length > 1) {
                                dialog = new InterviewInviteListDialog(HomePageFragment.this.getActivity(), invites, totalNum);
                                dialog.show();
                            }
                            if (dialog != null) {
                                // Registered after show, so the grade check runs whenever the
                                // dialog is closed.
                                dialog.setOnDismissListener(dialogInterface -> showGradeDialog(data, dialogInterface));
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtils.log(e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Locates first and asks invite_sign_confirm only after a successful location, sending the
     * same stored coordinates as signIn with is_need_step "0".
     */
    private void getCompanyInfo() {
        MapLocator.getInstance().locateWithPermission(getActivity(), new MapLocator.LocateCallback() {
            @Override
            public void onResult(boolean located) {
                // A failed location sends nothing, so no confirmation dialogs appear.
                if (!located) {
                    return;
                }
                HashMap<String, String> params = new HashMap<>();
                params.put("map_x", "" + JobFlagUtils.getValue("2"));
                params.put("map_y", "" + JobFlagUtils.getValue("1"));
                params.put("is_need_step", "0");
                NetWorkRequest.request(HomePageFragment.this.getActivity(), "invite_sign_confirm", params, new NetCallback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            if (json.optBoolean("success")) {
                                JSONArray invites = json.optJSONArray("data");
                                if (invites != null) {
                                    // Each returned invite opens its own dialog with flag true, so
                                    // several invites stack several dialogs.
                                    for (int i = 0; i < invites.length(); i++) {
                                        new InterviewInviteDialog(HomePageFragment.this.getActivity(), invites.optJSONObject(i), true).show();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            LogUtils.log(e.getLocalizedMessage());
                        }
                    }
                });
            }
        }, false, false);
    }

    /**
     * True only when the first tab exists, is named "推荐" and is selected. For tabs [推荐, 会计], index
     * 0 gives true and index 1 gives false; with no "推荐" entry it is always false.
     */
    private boolean isRecommend() {
        return (this.jobsortArray != null && this.jobsortArray.length() != 0)
               && this.selectedTabIndex == 0
               && TextUtils.equals(this.jobsortArray.optJSONObject(0).optString("name"), "推荐");
    }

    /**
     * Called from the block dialog. Only when a block succeeds and "06" was not yet in fast_reply
     * is "06" appended at index 1 of the other-filter list; for example "03" becomes "03,06" and
     * an empty slot becomes "06".
     */
    private void handleBlockResult(boolean alreadyBlocked, boolean success) {
        if (success && !alreadyBlocked) {
            // An empty list gets two empty slots first so that index 1 can be set.
            if (selectedIndustryAndOtherData.size() == 0) {
                selectedIndustryAndOtherData.add(0, "");
                selectedIndustryAndOtherData.add(1, "");
            }
            String value = CommonUtils.getListItem(selectedIndustryAndOtherData, 1);
            if (TextUtils.isEmpty(value)) {
                selectedIndustryAndOtherData.set(1, "06");
            } else {
                selectedIndustryAndOtherData.set(1, value + ",06");
            }
        }
        // Rebuilds fast_reply from the updated list and reloads the list from page 1 without
        // clearing it first.
        updateFilterParams(false);
        ToastUtils.show("屏蔽成功");
    }

    /**
     * Handles the response of closing a visit-history entry; success resets paging and reloads.
     */
    private void handleCloseHistoryResult(String response) {
        try {
            JSONObject json = new JSONObject(response);
            // getBoolean and getString throw on a missing key, which lands in the catch; the
            // loading dialog is still dismissed in finally.
            if (json.getBoolean("success")) {
                updateFlag = "";
                // requestJobList is called directly here rather than through resetRecommendList,
                // so the loading guard is not checked.
                pageNo = 1;
                requestJobList();
                ToastUtils.show("关闭成功...");
            } else {
                ToastUtils.show(json.getString("msg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dismissLoadingDialog();
        }
    }

    /**
     * home_data returns an array of typed entries, each handled by its type: 1 user data, 5
     * adverts, 8 feedback, 9 start-work data, 11 app grade, 13 position tip, 14 reapply prompt, 15
     * video interview.
     */
    private void handleHomeData(String response) {
        try {
            JSONObject json = new JSONObject(response);
            if (json.optBoolean("success")) {
                JSONArray entries = json.optJSONArray("data");

                for (int i = 0; i < entries.length(); i++) {
                    JSONObject entry = entries.optJSONObject(i);
                    int type = entry.optInt("type");
                    if (type == 1) {
                        JSONObject userData = entry.optJSONObject("data");

                        // The user block is applied only for a logged-in user and when the entry
                        // carries data.
                        if (!TextUtils.isEmpty(AppPreferences.getTokens()) && userData != null) {
                            boolean hasResume = userData.optBoolean("has_resume");
                            // is_open "1" marks the resume as public, which updateHeaderTips reads
                            // a few lines below.
                            AppPreferences.setResumeSwitch(userData.optString("is_open").equals("1"));
                            AppPreferences.setResumeFlag(hasResume);
                            // Resume flags are stored before updateHeaderTips so the tip reflects
                            // this response.
                            updateIncomeInvitation(userData.optBoolean("no_resume_tip"));
                            updateHeaderTips();
                            // Each year_update flag counts when it equals "1";
                            // showUpdateInfoPrompt opens at most one page for them.
                            showUpdateInfoPrompt(TextUtils.equals(userData.optString("year_update_jobsort"), "1"), TextUtils.equals(userData.optString("year_update_edu"), "1"), TextUtils.equals(userData.optString("year_update_work"), "1"));

                            // Stores the navigation string, which updateCityView later consults
                            // for the job-fair entry.
                            updateNavigationVisibility(userData.optString("navigation"));
                            JSONArray jobsorts = userData.optJSONArray("jobsort_data");

                            // Builds the tabs from jobsort_data; a changed title list resets the
                            // selection to the first tab.
                            setupTabs(jobsorts, userData.optBoolean("recommend_show"), hasResume);
                            JSONArray inviteAsk = userData.optJSONArray("invite_ask");
                            if (inviteAsk != null && inviteAsk.length() > 0) {
                                new InterviewBeingInterviewedDialog(getActivity(), inviteAsk).showDialog();
                            }
                            JSONArray tipAddJobsort = userData.optJSONArray("tip_add_jobsort");
                            if (tipAddJobsort != null && tipAddJobsort.length() > 0) {
                                // The must-see dialog gets the full jobsort list and the user name
                                // along with the tip entries.
                                new InterviewMustSeeDialog(getActivity(), jobsorts, tipAddJobsort, userData.optString("user_name")).showDialog();
                            }
                            // Shows up to two interview cards; a missing schedule hides the
                            // sign-in section.
                            showInterviewSchedule(userData.optJSONArray("invite_schedule"));
                            // Stores the user's saved address as the selected address when name
                            // and both coordinates are present.
                            saveUserAddress(userData.optString("person_building_name"), userData.optString("person_curaddress"), userData.optString("person_city"), userData.optString("person_map_x"), userData.optString("person_map_y"));
                            homeDataLoaded = true;
                        }
                    } else if (type == 5) {
                        autoHomePageAdvert(entry.optJSONObject("data"));
                    } else if (type == 11) {
                        // Type 11 reads app_market_tip from the top-level response, not from the
                        // entry.
                        if (TextUtils.equals(json.optString("app_market_tip"), "1")) {
                            new AppGradeDialog(getContext()).show();
                        }
                    } else if (type == 8) {
                        JSONObject data = entry.optJSONObject("data");
                        if (data != null && data.optString("is_show_feedback").equals("1")) {
                            // Cleared before showing, so the next refreshData leaves type 8 out.
                            showFeedbackFlag = false;
                            new FeedbackDialog(getActivity(), data).show();
                        }
                    } else if (type == 9) {
                        JSONObject data = entry.optJSONObject("data");
                        if (data != null && !TextUtils.isEmpty(data.optString("start_work"))) {
                            // Stored only when start_work is non-empty, as the JSON text of the
                            // whole entry.
                            AppPreferences.setStartWorkData(data.toString());
                        }
                    } else if (type == 13) {
                        JSONObject data = entry.optJSONObject("data");
                        if (data != null && !TextUtils.isEmpty(data.optString("station"))) {
                            new PositionTipDialog(getActivity(), data).show();
                        }
                    } else if (type == 14) {
                        JSONObject data = entry.optJSONObject("data");
                        // Type 14 shows only when show_tip is "1"; confirming opens the video
                        // interview result list.
                        if (data != null && data.optString("show_tip").equals("1")) {
                            ConfirmDialog confirmDialog = new ConfirmDialog(getActivity(), data.optString("tip"), "重新申请申请面试");
                            confirmDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                                @Override
                                public void onConfirm() {
                                    CommonUtils.startActivity(HomePageFragment.this.getActivity(), VideoInterviewResultListActivity.class);
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                            confirmDialog.show();
                        }
                    } else if (type == 15) {
                        this.videoInterviewData = entry.optJSONObject("data");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Runs on every outcome, so a parse failure does not leave refreshData locked out.
            this.isLoadingHomeData = false;
            // A logged-in user whose response carried no usable type-1 block sees the empty
            // message.
            if (!TextUtils.isEmpty(AppPreferences.getTokens()) && !homeDataLoaded) {
                setPageStateWithMessage(3, "暂无信息！");
            }
        }
    }

    /**
     * pageNo is set before requestJobList, which sends directly without passing the
     * resetRecommendList guard.
     */
    private void onPullRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        refreshData();
        pageNo = 1;
        requestJobList();
    }

    /**
     * pageNo is advanced before sending. requestJobList reads it both for the request and again
     * when the response arrives.
     */
    private void onLoadMore() {
        pageNo++;
        requestJobList();
    }

    /**
     * offset is 0 only when the bar is fully expanded. A refresh that is already running keeps the
     * layout enabled so its spinner can finish.
     */
    private void onAppBarOffsetChanged(AppBarLayout layout, int offset) {
        if (offset == 0) {
            swipeRefreshLayout.setEnabled(true);
        } else if (!swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setEnabled(false);
        }
    }

    /**
     * States come from the ViewModel shared through MainActivity: 257 refreshes home data, 258
     * reloads the temporary resume info and then either rebuilds guest tabs or refreshes. The
     * loading page shows only while no tabs exist and the list is hidden.
     */
    private void onViewModelState(Integer state) {
        if (state == null) return;

        if (state == 257) {
            if (jobsortArray == null && recyclerView.getVisibility() == View.GONE) {
                setPageState(1);
            }
            refreshData();
        } else if (state == 258) {
            updateUserInfo();
            if (TextUtils.isEmpty(AppPreferences.getTokens())) {
                // Guests get tabs built from the temporary resume's jobsorts with "推荐" in front,
                // forced even if tabs already exist.
                setupDefaultTabs(true);
            } else {
                if (jobsortArray == null && recyclerView.getVisibility() == View.GONE) {
                    setPageState(1);
                }
                refreshData();
            }
        }
    }

    /**
     * Returns when a locate already ran or when both stored city code and name exist, since &&
     * binds before ||.
     */
    private void requestLocation(boolean granted) {
        if (hasRequestedLocation || !TextUtils.isEmpty(AppPreferences.getHistoryLocationCityCode()) && !TextUtils.isEmpty(AppPreferences.getHistoryLocationCityName())) return;

        new HomePageLocationUtils(getActivity()).locateCity(JobFlagUtils.getValue("3"), new HomePageLocationUtils.CityCallback() {
            @Override
            public void onResult(boolean success, String cityCode, String cityName) {
                // The result is written only if either stored value is still empty. A located city
                // is saved as is; otherwise the code falls back to "重庆" with code "0300". Either
                // way the label is redrawn.
                if (TextUtils.isEmpty(AppPreferences.getHistoryLocationCityCode()) || TextUtils.isEmpty(AppPreferences.getHistoryLocationCityName())) {
                    if (!TextUtils.isEmpty(cityCode) && !TextUtils.isEmpty(cityName)) {
                        AppPreferences.setHistoryLocationCityCode(cityCode);
                        AppPreferences.setHistoryLocationCityName(cityName);
                    } else {
                        AppPreferences.setHistoryLocationCityName("重庆");
                        AppPreferences.setHistoryLocationCityCode("0300");
                    }
                    updateCityView(true);
                }
                // Set on every callback, successful or not, which blocks further locate requests.
                hasRequestedLocation = true;
            }
        });
    }

    /**
     * Header tip click when the user has no resume.
     */
    private void onCreateResumeClick(View view) {
        CommonUtils.startActivity(this, CreateResumeActivity.class);
    }

    /**
     * Header tip click when the resume is hidden.
     */
    private void onMakeResumePublicClick(View view) {
        makeResumePublic();
    }

    /**
     * Does nothing when the fragment is not attached. The ViewModel comes from
     * MainActivity.instance so state is shared with the activity, and observing with this fragment
     * as owner stops delivery when its lifecycle ends.
     */
    private void initViewModel() {
        if (getActivity() == null) return;
        ViewModelProviders.of(MainActivity.instance).get(ViewModelStateUtils.class).getState().observe(this, state -> onViewModelState(state));
    }

    private void updateCityView(boolean init) {
        String cityName = AppPreferences.getHistoryLocationCityName();
        String cityCode = AppPreferences.getHistoryLocationCityCode();
        // The label's tag holds the city code shown last, so a call after the city page returns
        // can tell whether the city changed.
        String shownCode = CommonUtils.getViewTag(tvSelectLocation);

        // The city changed since the last time it was shown: reload with the current sort type
        if (!init && !TextUtils.equals(shownCode, cityCode)) {
            selectedAddressAndMetroData.clear();
            // The current sort type is read back from the address button's tag; an empty or
            // non-numeric tag falls back to 1.
            String sortTag = CommonUtils.getViewTag(rlSelectAddress);
            int sortType;
            try {
                sortType = !TextUtils.isEmpty(sortTag) ? Integer.valueOf(sortTag) : 1;
            } catch (Exception e) {
                LogUtils.log(e.getLocalizedMessage());
                sortType = 1;
            }
            // Clearing the address list and reselecting the sort rebuilds the filter parameters
            // and reloads the list for the new city.
            selectSortType(sortType, false);
            refreshData();
        }
        tvSelectLocation.setTag(cityCode);
        // The job fair entry needs "3" in navigation and a city code that is empty or starts with
        // "03": "0300" shows it, "1100" hides it.
        if (!TextUtils.isEmpty(navigation) && navigation.contains("3")) {
            boolean otherCity = !TextUtils.isEmpty(cityCode) && !cityCode.startsWith("03");
            tvJobFair.setVisibility(otherCity ? View.GONE : View.VISIBLE);
        } else {
            tvJobFair.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(cityName)) {
            tvSelectLocation.setText(cityName);
        } else {
            // Without a stored name the label reads "定位中" until any locate callback has run, then
            // the stored code.
            tvSelectLocation.setText(!hasRequestedLocation ? "定位中" : cityCode);
        }
    }

    /**
     * Shows the create-resume dialog at most once per calendar day: the stored time is compared
     * with now by isSameDay and replaced before the dialog shows.
     */
    private void updateIncomeInvitation(boolean noResumeTip) {
        if (noResumeTip && !CommonUtils.isSameDay(AppPreferences.getHomePageOldUserNoResumeHintTime(), System.currentTimeMillis())) {
            AppPreferences.setHomePageOldUserNoResumeHintTime(System.currentTimeMillis());
            // The dialog is kept in a field so onResume can dismiss it when the user returns.
            createResumeDialog = new ConfirmDialog(getActivity(), "一份优秀的简历能让各大名企hr主动找上门，获得更多面试邀请", "立即创建", "取消");
            createResumeDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onConfirm() {
                    CommonUtils.startActivity(HomePageFragment.this.getActivity(), CreateResumeActivity.class);
                }

                @Override
                public void onCancel() {
                }
            });
            createResumeDialog.show();
        }
    }

    /**
     * Opens one update page with the pending items as a tip string, choosing job intention first,
     * then education, then work. With education and work flagged only, ResumeCreateEduActivity
     * gets "更新教育经历,更新工作经历,"; adding job intention sends "更新教育经历,更新工作经历,更新求职意向," to
     * ResumeJobIntentionActivity.
     */
    private void showUpdateInfoPrompt(boolean updateJobsort, boolean updateEdu, boolean updateWork) {
        String tips = "";
        if (updateEdu) {
            tips = tips + "更新教育经历,";
        }
        if (updateWork) {
            tips = tips + "更新工作经历,";
        }
        if (updateJobsort) {
            CommonUtils.startActivityWithExtra(getActivity(), ResumeJobIntentionActivity.class, "oneYearLoginLaterUpdateData", tips + "更新求职意向,");
        } else if (updateEdu) {
            CommonUtils.startActivityWithExtra(getActivity(), ResumeCreateEduActivity.class, "oneYearLoginLaterUpdateData", tips);
        } else if (updateWork) {
            CommonUtils.startActivityWithExtra(getActivity(), ResumeCreateWorkActivity.class, "oneYearLoginLaterUpdateData", tips);
        }
    }

    /**
     * Restyles the filter buttons from the current selections, resets and then rewrites every
     * filter key in addParamsMap, and finally reloads from page 1. Resetting first means a filter
     * removed by the user also disappears from the request.
     */
    private void updateFilterParams(boolean clearList) {
        if (this.selectedIndustryAndOtherData.size() > 0) {
            this.rlSelectOther.setBackgroundResource(R.drawable.common_position_address_selected_background);
            this.tvSelectOther.setTextColor(ContextCompat.getColor(getActivity(), R.color.base_color));
            this.ivSelectOtherIcon.setImageResource(R.mipmap.home_arrow_blue_icon);
        } else {
            this.rlSelectOther.setBackgroundResource(R.drawable.common_position_address_background);
            this.tvSelectOther.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_666666));
            this.ivSelectOtherIcon.setImageResource(R.mipmap.home_recommend_select_address_arrow);
        }
        this.tvSelectOther.setText("筛选");
        // Tag "2" on the address button means sort type 2 was chosen, which switches address
        // filtering to map coordinates.
        boolean mapMode = TextUtils.equals(CommonUtils.getViewTag(this.rlSelectAddress), "2");
        this.tvSelectAddress.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        boolean addressSelected;
        if (mapMode) {
            String addressName;
            PoiInfo poiInfo = this.selectedPoiInfo;
            if (poiInfo != null) {
                addressName = poiInfo.name;
            } else {
                // Without a picked address the label uses the stored value under key "17", then
                // the one under "3".
                addressName = JobFlagUtils.getValue("17");
                if (TextUtils.isEmpty(addressName)) {
                    addressName = JobFlagUtils.getValue("3");
                }
            }
            addressSelected = !TextUtils.isEmpty(addressName);
            if (addressSelected) {
                this.tvSelectAddress.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.address_location_blue_icon, 0, 0, 0);

                // Names longer than four characters keep the first three plus "..." and the last
                // one: "解放碑步行街" becomes "解放碑...街", while a four-character name is shown whole.
                int length = addressName.length();
                if (length > 4) {
                    String substring = addressName.substring(0, 3);
                    String substring2 = addressName.substring(length - 1, length);
                    this.tvSelectAddress.setText(substring + "..." + substring2);
                } else {
                    this.tvSelectAddress.setText(addressName);
                }
            } else {
                this.tvSelectAddress.setText("地区");
            }
        } else {
            this.tvSelectAddress.setText("地区");
            // In list mode the button is highlighted whenever any area or metro data is selected.
            addressSelected = this.selectedAddressAndMetroData.size() > 0;
        }
        if (addressSelected) {
            this.rlSelectAddress.setBackgroundResource(R.drawable.common_position_address_selected_background);
            this.tvSelectAddress.setTextColor(ContextCompat.getColor(getActivity(), R.color.base_color));
            this.ivSelectAddressIcon.setImageResource(R.mipmap.home_arrow_blue_icon);
        } else {
            this.rlSelectAddress.setBackgroundResource(R.drawable.common_position_address_background);
            this.tvSelectAddress.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_666666));
            this.ivSelectAddressIcon.setImageResource(R.mipmap.home_recommend_select_address_arrow);
        }
        // Keyword styling is touched only while the keyword button is visible.
        if (this.rlKeyword.getVisibility() == View.VISIBLE) {
            if (this.selectedKeywordData.size() > 0) {
                this.rlKeyword.setBackgroundResource(R.drawable.common_position_address_selected_background);
                this.tvKeyword.setTextColor(ContextCompat.getColor(getActivity(), R.color.base_color));
                this.ivKeywordIcon.setImageResource(R.mipmap.home_arrow_blue_icon);
            } else {
                this.rlKeyword.setBackgroundResource(R.drawable.common_position_address_background);
                this.tvKeyword.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_666666));
                this.ivKeywordIcon.setImageResource(R.mipmap.home_recommend_select_address_arrow);
            }
            this.tvKeyword.setText("关键词");
        }
        this.addParamsMap.put("salary_min", "");
        this.addParamsMap.put("salary_max", "");
        // Index 0 is split on the comma: "3000,5000" sends min 3000 and max 5000, and "3000" alone
        // sends an empty max.
        String n = CommonUtils.getListItem(this.selectedIndustryAndOtherData, 0);
        if (!TextUtils.isEmpty(n)) {
            String[] split = n.split(",");
            this.addParamsMap.put("salary_min", split.length > 0 ? split[0] : "");
            this.addParamsMap.put("salary_max", split.length > 1 ? split[1] : "");
        }
        String n2 = CommonUtils.getListItem(this.selectedIndustryAndOtherData, 1);
        String n3 = CommonUtils.getListItem(this.selectedIndustryAndOtherData, 2);
        if (TextUtils.isEmpty(n3)) {
            n3 = "";
        }
        if (!TextUtils.isEmpty(n2)) {
            n3 = n3 + n2;
        }
        // The urgent toggle adds "02" to fast_reply, with a comma when other codes are already
        // there: empty becomes "02", "06" becomes "06,02".
        String urgentTag = CommonUtils.getViewTag(this.tvUrgentJob);
        if (TextUtils.equals("1", urgentTag)) {
            n3 = TextUtils.isEmpty(n3) ? "02" : n3 + ",02";
        }
        this.addParamsMap.put("fast_reply", n3);
        this.addParamsMap.put("workyear", CommonUtils.getListItem(this.selectedIndustryAndOtherData, 3));
        this.addParamsMap.put("degree_id", CommonUtils.getListItem(this.selectedIndustryAndOtherData, 4));
        this.addParamsMap.put("com_size", CommonUtils.getListItem(this.selectedIndustryAndOtherData, 5));
        this.addParamsMap.put("property", CommonUtils.getListItem(this.selectedIndustryAndOtherData, 6));
        this.addParamsMap.put("calling_ids", CommonUtils.getListItem(this.selectedIndustryAndOtherData, 7));
        // Coordinates, metro and area are all cleared so only the branch below fills the ones that
        // apply.
        this.addParamsMap.put("map_x", "");
        this.addParamsMap.put("map_y", "");
        this.addParamsMap.put("metro", "");
        this.addParamsMap.put("area", "");
        if (mapMode) {
            if (this.selectedPoiInfo == null) {
                // Map mode without a picked address sends the stored coordinates; with one,
                // longitude goes out as map_x and latitude as map_y, or both empty if it has no
                // location.
                this.addParamsMap.put("map_x", JobFlagUtils.getValue("2"));
                this.addParamsMap.put("map_y", JobFlagUtils.getValue("1"));
            } else {
                LatLng latLng = this.selectedPoiInfo.location;
                this.addParamsMap.put("map_x", latLng == null ? "" : ("" + latLng.longitude));
                this.addParamsMap.put("map_y", latLng == null ? "" : ("" + latLng.latitude));
            }
        } else {
            // List mode sends the index-3 value under area when index 4 is "1", otherwise under
            // metro.
            boolean isArea = TextUtils.equals(CommonUtils.getListItem(this.selectedAddressAndMetroData, 4), "1");
            this.addParamsMap.put(isArea ? "area" : "metro", CommonUtils.getListItem(this.selectedAddressAndMetroData, 3));
        }
        // Builds a JSON array of {code, station_category_tag} objects, where an empty tag string
        // becomes an empty array: {"A01" to "[\"t1\"]"} gives
        // [{"code":"A01","station_category_tag":["t1"]}]. A tag string that is not valid JSON ends
        // the loop in the catch, so jobsort_tag_json keeps its previous value.
        try {
            JSONArray keywords = new JSONArray();
            for (String code : this.selectedKeywordData.keySet()) {
                JSONObject keyword = new JSONObject();
                keyword.put("code", code);
                String tags = this.selectedKeywordData.get(code);
                if (TextUtils.isEmpty(tags)) {
                    keyword.put("station_category_tag", new JSONArray());
                } else {
                    keyword.put("station_category_tag", new JSONArray(tags));
                }
                keywords.put(keyword);
            }
            this.addParamsMap.put("jobsort_tag_json", keywords.toString());
        } catch (Exception e) {
            LogUtils.log(e.getLocalizedMessage());
        }
        // Always sends, so every filter change reloads from page 1 unless a load is already in
        // flight.
        resetRecommendList(clearList, true);
    }

    /**
     * Maps the on-screen sort to the server's sort_type (1 sends "0", 2 sends "2", 3 sends "1")
     * and highlights the matching label. Other values leave sort_type unchanged. The sort type is
     * saved as the tag of both filter buttons, where updateFilterParams and openFilterPage read
     * tag "2" as map mode.
     */
    private void selectSortType(int sortType, boolean clearList) {
        // The prompt to fill in a job intention shows only to guests with no temporary resume
        // info.
        if (TextUtils.isEmpty(AppPreferences.getTokens()) && TextUtils.isEmpty(AppPreferences.getTempResumeInfo())) {
            this.tvLeadToEditIntent.setVisibility(View.VISIBLE);
        } else {
            this.tvLeadToEditIntent.setVisibility(View.GONE);
        }
        // Each sort selection starts a location request, whose callback only acts while no city is
        // stored.
        MapLocator.getInstance().locateWithPermission(getActivity(), granted -> requestLocation(granted), true, false);
        int color = ContextCompat.getColor(getActivity(), R.color.color_aaaaaa);
        int color2 = ContextCompat.getColor(getActivity(), R.color.color_333333);
        this.tvRecommendJobIntent.setTextColor(sortType == 1 ? color2 : color);
        this.tvRecommendNear.setTextColor(sortType == 2 ? color2 : color);
        this.tvRecommendNew.setTextColor(sortType == 3 ? color2 : color);
        this.tvRecommendJobIntent.getPaint().setFakeBoldText(sortType == 1);
        this.tvRecommendNear.getPaint().setFakeBoldText(sortType == 2);
        this.tvRecommendNew.getPaint().setFakeBoldText(sortType == 3);
        if (sortType == 1) {
            this.addParamsMap.put("sort_type", "0");
        } else if (sortType == 2) {
            this.addParamsMap.put("sort_type", "2");
        } else if (sortType == 3) {
            this.addParamsMap.put("sort_type", "1");
        }
        this.rlSelectAddress.setTag(String.valueOf(sortType));
        this.rlSelectOther.setTag(String.valueOf(sortType));
        updateFilterParams(clearList);
    }

    /**
     * Needs a name and both coordinates. LatLng takes latitude first, so mapY comes before mapX;
     * the result is handed to AddressSelectionHolder as the selected address.
     */
    private void saveUserAddress(String name, String address, String city, String mapX, String mapY) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(mapX) || TextUtils.isEmpty(mapY)) {
            return;
        }
        PoiInfo poiInfo = new PoiInfo();
        poiInfo.address = address;
        poiInfo.name = name;
        poiInfo.city = city;
        poiInfo.location = new LatLng(Double.valueOf(mapY), Double.valueOf(mapX));
        AddressSelectionHolder.setSelectedAddress(poiInfo);
    }

    /**
     * Fills at most two cards and shows "more" once there are three or more invites; for five
     * invites both cards and "more" show, for one invite only the first card shows. Showing the
     * cards hides the advert gallery.
     */
    private void showInterviewSchedule(JSONArray schedule) {
        if (schedule != null && schedule.length() != 0) {
            try {
                int length = schedule.length();
                this.tvShowMoreInterview.setVisibility(length >= 3 ? View.VISIBLE : View.GONE);
                this.rlInterviewSignTwo.setVisibility(length > 1 ? View.VISIBLE : View.GONE);
                int count = length <= 2 ? length : 2;
                for (int i = 0; i < count; i++) {
                    JSONObject invite = schedule.optJSONObject(i);
                    String logoPath = invite.optString("logo_path");
                    String companyName = invite.optString("company_shortname");
                    String station = invite.optString("station");
                    String salaryText = invite.optString("salary_text");
                    String auditionDay = invite.optString("audition_time_day");
                    String auditionHour = invite.optString("audition_time_hour");
                    if (i == 0) {
                        this.inviteId = invite.optString("invite_id");
                    } else {
                        this.inviteIdTwo = invite.optString("invite_id");
                    }
                    // Each card's button is enabled only while unsigned, and gets the active style
                    // only when unsigned and the interview is today.
                    boolean signed = TextUtils.equals(invite.optString("is_sign"), "1");
                    // The card tag "1" for a today interview is what onClick checks before
                    // allowing a sign-in.
                    boolean today = TextUtils.equals("今天", auditionDay);
                    (i == 0 ? this.tvSignInTitle : this.tvSignInTitleTwo).setText(today ? "今天的面试" : "明天的面试");
                    (i == 0 ? this.btnSignIn : this.btnSignInTwo).setBackgroundResource((signed || !today) ? R.drawable.common_position_address_background : R.drawable.common_submit_btn_style);
                    (i == 0 ? this.btnSignIn : this.btnSignInTwo).setTextColor(ContextCompat.getColor(getActivity(), (signed || !today) ? R.color.color_aaaaaa : R.color.white));
                    (i == 0 ? this.btnSignIn : this.btnSignInTwo).setText(signed ? "已签到" : "打卡签到");
                    Glide.with(getActivity()).load(logoPath).placeholder(R.mipmap.company_default_img).into(i == 0 ? this.ivCompanyLogo : this.ivCompanyLogoTwo);
                    (i == 0 ? this.tvCompanyName : this.tvCompanyNameTwo).setText(companyName);
                    (i == 0 ? this.tvSalary : this.tvSalaryTwo).setText(station + " · " + salaryText);
                    (i == 0 ? this.tvSignInDate : this.tvSignInDateTwo).setText(auditionDay);
                    (i == 0 ? this.tvSignInTime : this.tvSignInTimeTwo).setText(auditionHour);
                    (i == 0 ? this.rlInterviewSign : this.rlInterviewSignTwo).setTag(today ? "1" : "");
                    (i == 0 ? this.btnSignIn : this.btnSignInTwo).setEnabled(!signed);
                }
                // autoHomePageAdvert also hides the gallery while this section is visible, so the
                // two never show together whatever order home_data lists them in.
                this.llHomeSignIn.setVisibility(View.VISIBLE);
                this.rlAdvertGallery.setVisibility(View.GONE);
            } catch (Exception e) {
                // A failure while filling the cards hides the whole section.
                this.llHomeSignIn.setVisibility(View.GONE);
                LogUtils.log(e.getLocalizedMessage());
            }
        } else {
            this.llHomeSignIn.setVisibility(View.GONE);
        }
    }

    /**
     * Only for logged-in users. A null array becomes empty, and "推荐" is put in front when the
     * server asks for it. Titles equal to the current ones keep the selection and, with the list
     * hidden, show the empty message; different titles reset to the first tab.
     */
    private void setupTabs(JSONArray array, boolean showRecommend, boolean hasResume) {
        if (TextUtils.isEmpty(AppPreferences.getTokens())) {
            return;
        }
        if (array == null) {
            this.jobsortArray = new JSONArray();
        } else {
            this.jobsortArray = array;
        }
        if (showRecommend) {
            try {
                JSONObject recommend = new JSONObject();
                recommend.put("name", "推荐");
                recommend.put("code", "");
                this.jobsortArray = CardInfoParser.insert(0, this.jobsortArray, recommend);
            } catch (Exception e) {
                LogUtils.log(e.getLocalizedMessage());
            }
        }
        if (this.jobsortArray != null) {
            List<String> titles = new ArrayList<>();
            for (int i = 0; i < this.jobsortArray.length(); i++) {
                titles.add(this.jobsortArray.optJSONObject(i).optString("name"));
            }
            if (!titles.equals(this.tabIndicator.getTabTitles())) {
                this.selectedTabIndex = 0;
                this.tabIndicator.setTabTitles(titles);
                this.tabIndicator.setSelectedTab(this.selectedTabIndex);
            } else if (this.recyclerView.getVisibility() == View.GONE) {
                setPageStateWithMessage(3, "暂无推荐职位");
            }
            this.llRecommendTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Guests, or any caller passing force, rebuild the tabs from the temporary resume's jobsorts
     * with "推荐" always in front; otherwise the existing tabs are reused. The title comparison that
     * follows works as in setupTabs.
     */
    private void setupDefaultTabs(boolean force) {
        if (TextUtils.isEmpty(AppPreferences.getTokens()) || force) {
            String jobsorts = CommonUtils.getMapValue(this.userInfoData, "jobsorts");
            this.jobsortArray = null;
            try {
                if (!TextUtils.isEmpty(jobsorts)) {
                    this.jobsortArray = new JSONArray(jobsorts);
                }
            } catch (Exception e) {
                LogUtils.log(e.getLocalizedMessage());
            }
            try {
                JSONObject recommend = new JSONObject();
                recommend.put("name", "推荐");
                recommend.put("code", "");
                if (this.jobsortArray == null || this.jobsortArray.length() == 0) {
                    this.jobsortArray = new JSONArray();
                }
                this.jobsortArray = CardInfoParser.insert(0, this.jobsortArray, recommend);
            } catch (Exception e) {
                LogUtils.log(e.getLocalizedMessage());
            }
        }
        if (this.jobsortArray != null) {
            List<String> titles = new ArrayList<>();
            for (int i = 0; i < this.jobsortArray.length(); i++) {
                titles.add(this.jobsortArray.optJSONObject(i).optString("name"));
            }
            if (!titles.equals(this.tabIndicator.getTabTitles())) {
                this.selectedTabIndex = 0;
                this.tabIndicator.setTabTitles(titles);
                this.tabIndicator.setSelectedTab(this.selectedTabIndex);
            } else if (this.recyclerView.getVisibility() == View.GONE) {
                setPageStateWithMessage(3, "暂无推荐职位");
            }
            this.llRecommendTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called with page 1's tag data. A non-empty array is kept and the button shows if it applies
     * to the current tab; null or empty hides the button and clears both the tags and any selected
     * keywords.
     */
    private void updateKeywordVisibility(JSONArray array) {
        if (array != null && array.length() != 0) {
            categoryTagArray = array;
            rlKeyword.setVisibility(isKeywordShow() ? View.VISIBLE : View.GONE);
            return;
        }
        rlKeyword.setVisibility(View.GONE);
        selectedKeywordData.clear();
        categoryTagArray = null;
    }

    /**
     * Guests only. The quick-entry row is hidden when the expected salary code parses to 8 or more
     * ("9" hides it, "5" keeps it); a non-numeric code is logged and the row stays. The graduate
     * entry is always hidden for guests.
     */
    private void updateQuickEntryForGuest() {
        if (TextUtils.isEmpty(AppPreferences.getTokens())) {
            boolean showQuickEntry = true;
            String salary = CommonUtils.getMapValue(userInfoData, "exp_salary_code");
            try {
                if (!TextUtils.isEmpty(salary) && Integer.valueOf(salary) >= 8) {
                    showQuickEntry = false;
                }
            } catch (Exception e) {
                LogUtils.log(e.getLocalizedMessage());
            }
            tvGraduation.setVisibility(View.GONE);
            llQuickEntry.setVisibility(showQuickEntry ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Each digit 1 to 5 found in the string turns on one entry. For "1,3", job classification
     * shows, job fair shows only for an empty or "03"-prefixed city, and the rest hide. The row is
     * hidden when no digit matches; a "3" alone keeps the row visible even if the city hides the
     * job fair entry.
     */
    private void updateNavigationVisibility(String jobsort) {
        navigation = jobsort;
        if (TextUtils.isEmpty(jobsort)) {
            llQuickEntry.setVisibility(View.GONE);
            return;
        }
        boolean showJobClassification = jobsort.contains("1");
        boolean showAllJob = jobsort.contains("2");
        boolean showJobFair = jobsort.contains("3");
        boolean showVideoInterView = jobsort.contains("4");
        boolean showGraduation = jobsort.contains("5");
        tvJobClassification.setVisibility(showJobClassification ? View.VISIBLE : View.GONE);
        tvAllJob.setVisibility(showAllJob ? View.VISIBLE : View.GONE);
        if (showJobFair) {
            String cityCode = AppPreferences.getHistoryLocationCityCode();
            tvJobFair.setVisibility((TextUtils.isEmpty(cityCode) || cityCode.startsWith("03")) ? View.VISIBLE : View.GONE);
        } else {
            tvJobFair.setVisibility(View.GONE);
        }
        tvVideoInterview.setVisibility(showVideoInterView ? View.VISIBLE : View.GONE);
        tvGraduation.setVisibility(showGraduation ? View.VISIBLE : View.GONE);
        if (!showJobClassification && !showAllJob && !showJobFair && !showVideoInterView && !showGraduation) {
            llQuickEntry.setVisibility(View.GONE);
        } else {
            llQuickEntry.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows at most one tip in the list header, only for logged-in users on the unfiltered
     * recommend tab with sort type 1. A missing resume with a server tip shows the create-resume
     * tip; otherwise a hidden resume shows the make-public tip; otherwise the header is hidden.
     * Any failure hides it too.
     */
    private void updateHeaderTips() {
        try {
            if (TextUtils.isEmpty(AppPreferences.getTokens())) {
                llHeaderTips.setVisibility(View.GONE);
                return;
            }
            // Tips only show on the unfiltered recommend tab
            if (!isRecommend() || !TextUtils.equals(CommonUtils.getViewTag(rlSelectAddress), "1") || !selectedAddressAndMetroData.isEmpty()
                    || !selectedIndustryAndOtherData.isEmpty() || !selectedKeywordData.isEmpty()) {
                llHeaderTips.setVisibility(View.GONE);
                return;
            }
            if (!AppPreferences.isResumeFlag() && !TextUtils.isEmpty(createResumeTip)) {
                SpannableString spannableString = new SpannableString(createResumeTip);
                LocationTagHelper createSpan = new LocationTagHelper(ContextCompat.getColor(requireContext(), R.color.color_ffc018), false);
                int createIndex = createResumeTip.indexOf("创建简历");
                // The span lengths 4 and 6 match the character counts of the two searched phrases.
                if (createIndex > 0) {
                    spannableString.setSpan(createSpan, createIndex, createIndex + 4, 17);
                }
                int uploadIndex = createResumeTip.indexOf("上传附件简历");
                LocationTagHelper uploadSpan = new LocationTagHelper(ContextCompat.getColor(requireContext(), R.color.color_ffc018), false);
                if (uploadIndex > 0) {
                    spannableString.setSpan(uploadSpan, uploadIndex, uploadIndex + 6, 17);
                }
                tvHeaderTips.setText(spannableString);
                tvHeaderTips.setVisibility(View.VISIBLE);
                tvHeaderTipsOperation.setVisibility(View.GONE);
                llHeaderTips.setOnClickListener(v -> onCreateResumeClick(v));
                llHeaderTips.setVisibility(View.VISIBLE);
                return;
            }
            if (!AppPreferences.isResumeSwitch()) {
                TextSpanUtils.setClickableText(tvHeaderTips, "", "简历已隐藏", "，企业无法主动发现你", R.color.color_fa9a1c, null);
                tvHeaderTips.setVisibility(View.VISIBLE);
                tvHeaderTipsOperation.setText("公开简历");
                tvHeaderTipsOperation.setVisibility(View.VISIBLE);
                llHeaderTips.setOnClickListener(v -> onMakeResumePublicClick(v));
                llHeaderTips.setVisibility(View.VISIBLE);
            } else {
                llHeaderTips.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            llHeaderTips.setVisibility(View.GONE);
            e.getLocalizedMessage();
        }
    }

    /**
     * 1 opens the address page (map picker with request 277 in map mode, list picker with 276
     * otherwise), 2 opens the other filters with 275, 3 opens keywords with 278; onActivityResult
     * matches these codes.
     */
    private void openFilterPage(int type) {
        if (type == 1) {
            boolean isMapMode = TextUtils.equals(CommonUtils.getViewTag(rlSelectAddress), "2");
            Intent intent = new Intent(getActivity(), isMapMode ? MapSelectAddressActivity.class : HomePageSelectAddressActivity.class);
            if (isMapMode) {
                intent.putExtra("key_location_address", selectedPoiInfo);
                startActivityForResult(intent, 277);
            } else {
                intent.putExtra("selectedAddressAndMetroData", selectedAddressAndMetroData);
                startActivityForResult(intent, 276);
            }
        } else if (type == 2) {
            Intent intent = new Intent(getActivity(), HomePageOtherSelectActivity.class);
            intent.putExtra("selectedIndustryAndOtherData", selectedIndustryAndOtherData);
            startActivityForResult(intent, 275);
        } else if (type == 3) {
            Intent intent = new Intent(getActivity(), HomePageCategoryKeywordActivity.class);
            intent.putExtra("selectedPositionCategoryKeywordData", selectedKeywordData);
            JSONArray array = new JSONArray();
            // Off the recommend tab only the first tag entry whose code or name matches the
            // selected tab is passed; on it, all tags are.
            if (!isRecommend()) {
                for (int i = 0; i < categoryTagArray.length(); i++) {
                    JSONObject object = categoryTagArray.optJSONObject(i);
                    if (TextUtils.equals(object.optString("code"), selectedJobsortCode) || TextUtils.equals(object.optString("name"), selectedJobsortName)) {
                        array.put(object);
                        break;
                    }
                }
            } else {
                array = categoryTagArray;
            }
            intent.putExtra("selectedPositionCategoryData", array == null ? "" : array.toString());
            startActivityForResult(intent, 278);
        }
    }

    /**
     * Ignores negative indexes and empty tabs. Every filter and the whole parameter map are reset,
     * base parameters are reseeded from the user info, then resetRecommendList shows the loading
     * page without sending and selectSortType(1, true) sends the request through
     * updateFilterParams.
     */
    private void onTabSelected(int index) {
        if (index < 0 || jobsortArray == null || jobsortArray.length() == 0) {
            return;
        }
        JSONObject object = jobsortArray.optJSONObject(index);
        selectedJobsortName = object.optString("name");
        selectedJobsortCode = object.optString("code");
        tabIndicator.setSelectedTab(index);
        selectedTabIndex = index;
        selectedIndustryAndOtherData.clear();
        selectedAddressAndMetroData.clear();
        selectedKeywordData.clear();
        selectedPoiInfo = null;
        addParamsMap.clear();
        pageNo = 1;
        updateFlag = "";
        addParamsMap.put("page_pageno", String.valueOf(1));
        addParamsMap.put("page_pagesize", "" + pageSize);
        addParamsMap.put("updateflag", updateFlag);
        addParamsMap.put("exp_degree_id", CommonUtils.getMapValue(userInfoData, "degree_id"));
        addParamsMap.put("start_work", CommonUtils.getMapValue(userInfoData, "start_work"));
        addParamsMap.put("exp_salary", CommonUtils.getMapValue(userInfoData, "exp_salary_code"));
        addParamsMap.put("exp_jobsort", CommonUtils.getMapValue(userInfoData, "exp_jobsort"));
        addParamsMap.put("select_jobsort_code", selectedJobsortCode);
        addParamsMap.put("select_jobsort_name", selectedJobsortName);
        // On the synthetic recommend tab the first sort is labelled "综合", the newest sort is
        // hidden, and an empty jobsort name is sent.
        if (index == 0 && TextUtils.isEmpty(selectedJobsortCode) && TextUtils.equals(selectedJobsortName, "推荐")) {
            tvRecommendJobIntent.setText("综合");
            tvRecommendNew.setVisibility(View.GONE);
            addParamsMap.put("select_jobsort_name", "");
        } else {
            tvRecommendJobIntent.setText("推荐");
            tvRecommendNew.setVisibility(View.VISIBLE);
        }
        resetRecommendList(true, false);
        selectSortType(1, true);
    }

    /**
     * The tag flips between "1" and "0", and updateFilterParams adds or drops "02" in fast_reply
     * before reloading.
     */
    private void toggleUrgentJob() {
        boolean select = !TextUtils.equals("1", CommonUtils.getViewTag(tvUrgentJob));
        tvUrgentJob.setTag(select ? "1" : "0");
        tvUrgentJob.setBackgroundResource(select ? R.drawable.common_position_address_selected_background : R.drawable.common_position_address_background);
        tvUrgentJob.setTextColor(ContextCompat.getColor(requireContext(), select ? R.color.base_color : R.color.color_666666));
        updateFilterParams(false);
    }

    /**
     * The type list rides on the endpoint name and userInfoData is sent as parameters;
     * homeDataLoaded is reset so handleHomeData can tell whether a user block arrived.
     */
    private void requestHomeData(String types) {
        this.homeDataLoaded = false;
        NetWorkRequest.request(getActivity(), "home_data&type=" + types, this.userInfoData, response -> handleHomeData(response));
    }

    /**
     * Rebuilds userInfoData from the temporary resume JSON; with no such info the map stays empty.
     * If jobsorts is missing, the exception leaves the later keys unset. The guest quick-entry
     * check runs in every case.
     */
    private void updateUserInfo() {
        try {
            userInfoData.clear();
            String s = AppPreferences.getTempResumeInfo();
            if (!TextUtils.isEmpty(s)) {
                JSONObject obj = new JSONObject(s);
                userInfoData.put("degree_id", obj.optString("degree_id"));
                userInfoData.put("start_work", obj.optString("start_work"));
                // exp_salary holds the salary text and exp_salary_code the code; onTabSelected
                // sends the code.
                userInfoData.put("exp_salary", obj.optString("salary_text"));
                userInfoData.put("exp_jobsort", obj.optString("jobsorts_code"));
                userInfoData.put("exp_salary_code", obj.optString("salary"));
                JSONArray jobsortsarray = obj.optJSONArray("jobsorts");
                userInfoData.put("jobsorts", jobsortsarray.toString());
                // jobsort_ids joins the code of each jobsort with commas.
                userInfoData.put("jobsort_ids", CardInfoParser.join(jobsortsarray, ",", "code"));
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        } finally {
            updateQuickEntryForGuest();
        }
    }

    private void requestJobList() {
        // Paging values are rewritten on every call. addParamsMap is shared with the filter code,
        // and pageNo may have been moved by pull to refresh or load more.
        addParamsMap.put("page_pageno", "" + pageNo);
        addParamsMap.put("page_pagesize", "" + pageSize);
        addParamsMap.put("updateflag", updateFlag);
        addParamsMap.put("jobsort_ids", getJobsortIds());
        // The keyword button is hidden for the first page and shown again only if the page-1
        // response carries tag data.
        if (pageNo == 1) {
            rlKeyword.setVisibility(View.GONE);
        }
        NetWorkRequest.request(getActivity(), "job_recommend", this.addParamsMap, new NetCallback() {
            @Override
            public void onResponse(String response) {
                JSONObject informationAdvert = null;
                try {
                    JSONObject json = new JSONObject(response);
                    boolean success = json.optBoolean("success");
                    int length = 0;
                    if (success) {
                        // pageNo is read when the response arrives, not when it was sent; page 1
                        // takes the server's time as the new updateFlag and drops all loaded jobs.
                        if (pageNo == 1) {
                            updateFlag = json.optString("time");
                            list.clear();
                            positionParamsList.clear();
                        }
                        JSONArray data = json.optJSONArray("data");
                        length = data.length();
                        JSONObject page = json.optJSONObject("page");
                        if (pageNo == 1 && page != null) {
                            // getJSONObject throws when spread_brand or blue_advert is absent,
                            // which ends in the catch's not-found message.
                            spreadBrand = page.getJSONObject("spread_brand");
                            blueAdvert = page.getJSONObject("blue_advert");
                            updateKeywordVisibility(page.optJSONArray("has_station_category_tag"));
                            createResumeTip = page.optString("create_resume_tip");
                            updateHeaderTips();
                        }
                        // The information advert is read only on pages 1 and 2, the only pages
                        // that place it. On later pages informationAdvert stays null.
                        if (page != null && (pageNo == 1 || pageNo == 2)) {
                            informationAdvert = page.optJSONObject("information_advert");
                        }
                        // Each job also gets a parameter map with fixed defaults plus its job_flag
                        // and spread_id, kept in step with list for the detail page.
                        for (int i = 0; i < length; i++) {
                            JSONObject job = data.optJSONObject(i);
                            list.add(job);
                            HashMap<String, String> positionParams = new HashMap<>();
                            positionParams.put("company_id", "");
                            positionParams.put("surplus_position_count", "0");
                            positionParams.put("normal_show", "1");
                            positionParams.put("job_flag", job.optString("job_flag"));
                            positionParams.put("searchtype", "");
                            positionParams.put("spread_id", job.optString("spread_id"));
                            positionParamsList.add(positionParams);
                        }
                    }
                    // finishLoad is told whether this page brought any jobs, which decides whether
                    // more can be loaded.
                    recyclerView.finishLoad(success, length > 0);
                    // With jobs already shown, a failed page keeps them and only shows a toast;
                    // with none, the empty page shows the server's msg on failure.
                    if (list.size() > 0) {
                        setPageState(2);
                        if (!success) {
                            ToastUtils.show("加载数据失败!");
                        }
                    } else {
                        setPageStateWithMessage(3, success ? "暂无推荐职位" : json.optString("msg"));
                    }
                } catch (JSONException e) {
                    setPageStateWithMessage(3, "对不起，没找到您要的信息！");
                    LogUtils.log(e.getLocalizedMessage());
                } finally {
                    // Runs on every outcome so the next filter change or refresh can send again.
                    isLoadingRecommend = false;
                    swipeRefreshLayout.setRefreshing(false);
                    // Advert slots are inserted into the list after the first and second page
                    if (pageNo == 1) {
                        // Slots are rebuilt on each page-1 load: the blue advert at position 1
                        // when it has a link, the brand slot at 2 once more than two jobs exist,
                        // the information advert at 8 once more than eight exist.
                        adapter.removeAdverts();
                        if (blueAdvert != null && !TextUtils.isEmpty(blueAdvert.optString("link"))) {
                            adapter.addAdvItem(1, 1000, blueAdvert);
                        }
                        if (list.size() > 2) {
                            adapter.addAdvItem(2, 1001, spreadBrand);
                        }
                        if (list.size() > 8 && informationAdvert != null && !TextUtils.isEmpty(informationAdvert.optString("link"))) {
                            adapter.addAdvItem(8, 1002, informationAdvert);
                        }
                        ExposureStatisticsUtils.getInstance().onDataRefresh(true, recyclerView);
                    }
                    // Page 2 repeats the information advert at pageSize + 8; with a page size of
                    // 20 that is position 28, placed only when more than 28 jobs are loaded.
                    if (pageNo == 2 && list.size() > pageSize + 8 && informationAdvert != null && !TextUtils.isEmpty(informationAdvert.optString("link"))) {
                        adapter.addAdvItem(pageSize + 8, 1003, informationAdvert);
                    }
                    // The adapter gets the full list, the page number and the current sort_type.
                    adapter.updateData(list, pageNo, CommonUtils.getMapValue(addParamsMap, "sort_type"));
                }
            }
        });
    }

    /**
     * Asks the server to make the resume public; on success the stored switch is set and the
     * header tip is redrawn.
     */
    private void makeResumePublic() {
        showLoadingDialog("公开中...");
        NetWorkRequest.request(getActivity(), "set_open&open_mode=1", null, new NetCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getBoolean("success")) {
                        AppPreferences.setResumeSwitch(true);
                        updateHeaderTips();

                        // job_state_id "4" opens a dialog instead of the success toast; confirming
                        // sets forceRefreshFlag and switches the main activity to tab 4.
                        if (json.optJSONObject("data").optString("job_state_id").equals("4")) {
                            ConfirmDialog confirmDialog = new ConfirmDialog(getActivity(), "简历已公开，你的简历求职状态为“不考虑换工作”，HR不会主动联系你，是否更换求职状态");
                            confirmDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                                @Override
                                public void onConfirm() {
                                    forceRefreshFlag = true;
                                    MainActivity.instance.switchTab(4);
                                }

                                @Override
                                public void onCancel() {
                                    forceRefreshFlag = false;
                                }
                            });
                            confirmDialog.show();
                        } else {
                            ToastUtils.show("公开简历成功");
                        }
                    } else {
                        ToastUtils.show("公开简历失败");
                    }
                } catch (JSONException e) {
                    e.getLocalizedMessage();
                } finally {
                    dismissLoadingDialog();
                }
            }
        });
    }

    /**
     * Skipped while a home_data request is pending. The invite notice and located sign-in requests
     * go out too, but only the home_data response clears the flag.
     */
    private void refreshData() {
        if (isLoadingHomeData) return;
        isLoadingHomeData = true;
        // Home data types: 9 only without temporary resume info, 8 while feedback may still be shown
        String types = "1,5,11,13,14,15";
        if (TextUtils.isEmpty(AppPreferences.getTempResumeInfo())) {
            // With no temporary resume info and the feedback flag still set, the types become
            // "1,5,11,13,14,15,9,8".
            types = types + ",9";
        }
        String requestTypes = showFeedbackFlag ? types + ",8" : types;
        getRecommendIfJobData();
        getCompanyInfo();
        requestHomeData(requestTypes);
    }

    /**
     * Returns at once while a job request is pending. The flag is set to request, so a reset that
     * does not send leaves it false. Empty lists or clear=true reset updateFlag, the position
     * parameters and show the loading page; loaded jobs themselves are dropped only by the next
     * page-1 response.
     */
    private void resetRecommendList(boolean clear, boolean request) {
        if (isLoadingRecommend) return;
        isLoadingRecommend = request;
        if (list.size() == 0 || clear) {
            updateFlag = "";
            positionParamsList.clear();
            setPageState(1);
        }
        pageNo = 1;
        if (request) {
            requestJobList();
        }
    }

    /**
     * The detail page gets every loaded job's parameters plus the tapped job's flag, so it can
     * page across jobs; request 260 refreshes the list when it returns OK.
     */
    @Override
    public void onPositionClick(String jobFlag, String spreadId) {
        Intent intent = new Intent(getActivity(), JobDetailSlideActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", positionParamsList);
        bundle.putString("job_flag", jobFlag);
        bundle.putString("spread_id", spreadId);
        bundle.putString("is_recommend", "1");
        intent.putExtras(bundle);
        startActivityForResult(intent, 260);
    }

    /**
     * Without tabs yet, home data is requested first and the loading page shown if the list is
     * hidden; with tabs, the job list reloads from page 1 without clearing.
     */
    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();
        if (jobsortArray == null) {
            refreshData();
            if (recyclerView.getVisibility() == View.GONE) {
                setPageState(1);
            }
        } else {
            resetRecommendList(false, true);
        }
    }

    @Override
    public void dismissLoadingDialog() {
        super.dismissLoadingDialog();
    }

    /**
     * The close request's response goes to handleCloseHistoryResult, which reloads the list on
     * success.
     */
    @Override
    public void onCloseCategory(String jobFlag, int position) {
        showLoadingDialog("关闭中...");
        NetWorkRequest.request(getActivity(), "set_jobvisit_history_close&job_flag=" + jobFlag, null, response -> handleCloseHistoryResult(response));
    }

    /**
     * Opens the block dialog. alreadyBlocked is fixed when the dialog opens, from whether
     * fast_reply contains "06", and is passed to handleBlockResult when the dialog reports back.
     */
    @Override
    public void onApplyPosition(String jobFlag, String companyName, String calling, int position, boolean showCompanyOption, boolean showPositionOption) {
        String fastReply = CommonUtils.getMapValue(addParamsMap, "fast_reply");
        boolean alreadyBlocked = !TextUtils.isEmpty(fastReply) && fastReply.contains("06");
        ShieldPositionDialog dialog = new ShieldPositionDialog(getActivity(), jobFlag, calling, companyName, success -> handleBlockResult(alreadyBlocked, success));
        dialog.setShielded(alreadyBlocked);
        dialog.setShowCompanyOption(showCompanyOption);
        dialog.setShowPositionOption(showPositionOption);
        dialog.show();
    }

    /**
     * The list is visible only for state 2, which is what the visibility checks elsewhere read as
     * content being shown.
     */
    @Override
    public void setPageStateWithMessage(int status, String message) {
        super.setPageStateWithMessage(status, message);
        recyclerView.setVisibility(status == 2 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showLoadingDialog(String message) {
        super.showLoadingDialog(message);
    }

    /**
     * Type 1 with camera granted opens the scanner. Types 2 and 3 walk a chain: request 2306 until
     * the camera is granted, then 2307 until the microphone is granted, each time re-registering
     * this callback; then the notification prompt or, if notifications are on, the video interview
     * link. The type is cleared only when the chain ends.
     */
    @Override
    public void onPermissionResult(Object object, List<String> list, boolean granted) {
        if (getActivity() == null) {
            return;
        }
        if (!granted) {
            return;
        }
        boolean hasCamera = AndPermission.hasPermission(getActivity(), com.yanzhenjie.permission.Permission.CAMERA);
        int type = this.permissionRequestType;
        if (type == 1 && hasCamera) {
            this.permissionRequestType = 0;
            CommonUtils.startActivity(getActivity(), ErWeiMaScanActivity.class);
            return;
        }
        if (type == 2 || type == 3) {
            boolean hasSecond = AndPermission.hasPermission(getActivity(), com.yanzhenjie.permission.Permission.MICROPHONE);
            if (!hasCamera) {
                PermissionHelper.getInstance().setCallback(this);
                PermissionHelper.getInstance().requestPermission(getActivity(), 2306);
                return;
            }
            if (!hasSecond) {
                PermissionHelper.getInstance().setCallback(this);
                PermissionHelper.getInstance().requestPermission(getActivity(), 2307);
                return;
            }
            if (!DeviceInfo.isNotificationEnabled()) {
                ConfirmDialog confirmDialog = new ConfirmDialog(getActivity(), "您未开启消息通知权限，无法收到HR给你的远程视频通知", "打开通知栏", "跳过");
                confirmDialog.setCanceledOnTouchOutside(false);
                confirmDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onConfirm() {
                        CommonUtils.openNotificationSettings();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                confirmDialog.show();
            } else if (this.videoInterviewData != null) {
                CommonUtils.openWebPage(getActivity(), this.videoInterviewData.optString("link"), this.videoInterviewData.optString("show_top"));
            }
            this.permissionRequestType = 0;
        }
    }

    /**
     * A null advert or an empty image array hides and clears the gallery; otherwise the images are
     * loaded and the gallery shows only while the sign-in section is hidden.
     */
    public void autoHomePageAdvert(JSONObject advert) {
        try {
            if (advert == null) {
                rlAdvertGallery.setVisibility(View.GONE);
                advertGallery.clear();
                return;
            }

            JSONArray images = advert.optJSONArray("data");
            if (images != null && images.length() > 0) {
                rlAdvertGallery.setVisibility(llHomeSignIn.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                advertGallery.setAdvertData(getActivity(), llAdvertPoints, images);
            } else {
                rlAdvertGallery.setVisibility(View.GONE);
                advertGallery.clear();
            }

        } catch (Exception e) {
            rlAdvertGallery.setVisibility(View.GONE);
            advertGallery.clear();
            e.getLocalizedMessage();
        }
    }

    /**
     * False without tag data, true on the recommend tab, otherwise true only if some tag entry
     * matches the selected tab's code or name.
     */
    public boolean isKeywordShow() {
        if (categoryTagArray == null || categoryTagArray.length() <= 0) {
            return false;
        }
        if (isRecommend()) {
            return true;
        }
        for (int i = 0; i < categoryTagArray.length(); i++) {
            JSONObject object = categoryTagArray.optJSONObject(i);
            if (TextUtils.equals(object.optString("code"), selectedJobsortCode) || TextUtils.equals(object.optString("name"), selectedJobsortName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 273 is the city page: updateCityView(false) reloads only if the city code changed.
        if (requestCode == 273 && resultCode == Activity.RESULT_OK) {
            updateCityView(false);
            return;
        }
        if (requestCode == 260 && resultCode == Activity.RESULT_OK) {
            adapter.notifyDataSetChanged();
            return;
        }
        // A returned map address replaces the picked one and reloads; no address leaves everything
        // unchanged.
        if (requestCode == 277 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                PoiInfo poiInfo = (PoiInfo) data.getParcelableExtra("key_result_map_selected_address");
                if (poiInfo != null) {
                    selectedPoiInfo = poiInfo;
                    updateFilterParams(false);
                }
            }
            return;
        }
        // An empty returned list clears the existing one in place; a non-empty one replaces it;
        // either way the list reloads.
        if (requestCode == 276 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                ArrayList<String> arrayList = data.getStringArrayListExtra("selectedAddressAndMetroData");
                if (arrayList != null) {
                    if (arrayList.size() == 0) {
                        selectedAddressAndMetroData.clear();
                    } else {
                        selectedAddressAndMetroData = arrayList;
                    }
                    updateFilterParams(false);
                }
            }
            return;
        }
        if (requestCode == 275 && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<String> arrayList2 = data.getStringArrayListExtra("selectedIndustryAndOtherData");
            if (arrayList2 != null) {
                if (arrayList2.size() == 0) {
                    selectedIndustryAndOtherData.clear();
                } else {
                    selectedIndustryAndOtherData = arrayList2;
                }
                updateFilterParams(false);
            }
        }
        // Returned keywords are kept only when at least one code has non-empty tags; otherwise the
        // selection is cleared before reloading.
        if (requestCode == 278 && resultCode == Activity.RESULT_OK && data != null) {
            HashMap<String, String> keywordData = (HashMap<String, String>) data.getSerializableExtra("selectedPositionCategoryKeywordData");
            if (keywordData != null) {
                boolean hasKeyword = false;
                for (String code : keywordData.keySet()) {
                    if (!TextUtils.isEmpty(keywordData.get(code))) {
                        hasKeyword = true;
                        break;
                    }
                }
                if (hasKeyword) {
                    selectedKeywordData = keywordData;
                } else {
                    selectedKeywordData.clear();
                }
                updateFilterParams(false);
            }
        }
        // A job classification pick opens the job list with the whole selection and the first
        // entry's code; an empty pick opens nothing.
        if (requestCode == 279 && resultCode == Activity.RESULT_OK && data != null) {
            try {
                String stringExtra = data.getStringExtra("selectData");
                JSONArray picked = new JSONArray(stringExtra);
                if (picked.length() > 0) {
                    JSONObject first = picked.optJSONObject(0);
                    HashMap<String, String> params = new HashMap<>();
                    params.put("jobSortObject", stringExtra);
                    params.put("jobsort", first.optString("code"));
                    CommonUtils.startActivity(this, JobListActivity.class, params);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sign-in buttons act only when their card carries tag "1" for a today interview, otherwise a
     * toast explains it is not the interview day.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_signIn:
                if (TextUtils.equals(CommonUtils.getViewTag(rlInterviewSign), "1")) {
                    signIn(inviteId, 1);
                    return;
                } else {
                    ToastUtils.show("未到面试当天");
                    return;
                }
            case R.id.btn_signInTwo:
                if (TextUtils.equals(CommonUtils.getViewTag(rlInterviewSignTwo), "1")) {
                    signIn(inviteIdTwo, 2);
                    return;
                } else {
                    ToastUtils.show("未到面试当天");
                    return;
                }
            case R.id.iv_editRecommendCategory:
            // Guests edit the temporary info with mode "1", logged-in users without a resume with
            // mode "2", and others open the job intention page.
            case R.id.tv_leadToEditIntent:
                if (TextUtils.isEmpty(AppPreferences.getTokens())) {
                    CommonUtils.startActivityWithExtra(getActivity(), TempPersonResumeInfoActivity.class, "key_modify_temp_data", "1");
                    return;
                } else if (!AppPreferences.isResumeFlag()) {
                    CommonUtils.startActivityWithExtra(getActivity(), TempPersonResumeInfoActivity.class, "key_modify_temp_data", "2");
                    return;
                } else {
                    Intent intent = new Intent(getActivity(), ResumeJobIntentionActivity.class);
                    intent.putExtra("comeFromThatActivity", HomePageFragment.class.getSimpleName());
                    startActivity(intent);
                    return;
                }
            case R.id.rl_interviewSign:
                if (!TextUtils.isEmpty(inviteId)) {
                    CommonUtils.startActivityWithExtra(getActivity(), InterviewNoteDetailActivity.class, "invite_id", inviteId);
                    return;
                }
                return;
            case R.id.rl_interviewSignTwo:
                if (!TextUtils.isEmpty(inviteIdTwo)) {
                    CommonUtils.startActivityWithExtra(getActivity(), InterviewNoteDetailActivity.class, "invite_id", inviteIdTwo);
                    return;
                }
                return;
            case R.id.rl_recommendKeyword:
                openFilterPage(3);
                return;
            case R.id.rl_recommendSelectAddress:
                openFilterPage(1);
                return;
            case R.id.rl_recommendSelectOther:
                openFilterPage(2);
                return;
            case R.id.rl_search:
                CommonUtils.startActivity(getActivity(), HomePageSearchActivity.class);
                return;
            case R.id.tv_allJob:
                HashMap<String, String> params = new HashMap<>();
                params.put("searchtype", "job");
                CommonUtils.startActivity(getActivity(), JobListActivity.class, params);
                return;
            case R.id.tv_graduation:
                if (TextUtils.isEmpty(AppPreferences.getTokens())) {
                    LoginActivity.launch(getActivity());
                    return;
                } else {
                    CommonUtils.startActivity(getActivity(), SchoolRecruitActivity.class);
                    return;
                }
            case R.id.tv_jobClassification:
                startActivityForResult(CategorySelectWidgetActivity.createIntent(getContext(), ""), 279);
                return;
            case R.id.tv_jobFair:
                CommonUtils.startActivity(getActivity(), JobFairActivity.class);
                return;
            case R.id.tv_recommendJobIntentPosition:
                selectSortType(1, false);
                return;
            case R.id.tv_recommendNearPosition:
                selectSortType(2, false);
                return;
            case R.id.tv_recommendNewPosition:
                selectSortType(3, false);
                return;
            case R.id.tv_selectLocation:
                startActivityForResult(new Intent(getActivity(), CityLocationActivity.class), 273);
                return;
            case R.id.tv_showMoreInterview:
                CommonUtils.startActivity(getActivity(), InterviewNoteActivity.class);
                return;
            case R.id.tv_urgentJob:
                toggleUrgentJob();
                return;
            case R.id.tv_videoInterView:
                // Taps are ignored until home_data type 15 has arrived; guests go to login, others
                // start the camera step of the permission chain with type 2.
                if (videoInterviewData == null) return;
                if (TextUtils.isEmpty(AppPreferences.getTokens())) {
                    LoginActivity.launch(getActivity());
                    return;
                } else {
                    permissionRequestType = 2;
                    PermissionHelper.getInstance().setCallback(this);
                    PermissionHelper.getInstance().requestPermission(getActivity(), 2306);
                    return;
                }
            default:
                return;
        }
    }

    /**
     * The root view is inflated once and reused across view recreations; it is removed from any
     * previous parent first, since a view can have only one parent. refreshData runs on every call
     * but its guard drops overlapping requests.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        if (rootView == null) {
            rootView = layoutInflater.inflate(R.layout.fragment_home_page, null);
            initView();
        }
        ViewGroup viewGroup2 = (ViewGroup) rootView.getParent();
        if (viewGroup2 != null) {
            viewGroup2.removeView(rootView);
        }
        refreshData();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Exposure uploads are on while visible and turned off again in onStop.
        ExposureStatisticsUtils.getInstance().setUploadEnabled(true);
        setStatusBarColor(R.color.white);
        String token = AppPreferences.getTokens();
        boolean isLogin = !TextUtils.isEmpty(token);

        // First show, login or logout since the last show
        if (TextUtils.equals(str_commentChange, "-1")) {
            if (!isLogin) {
                updateQuickEntryForGuest();
                setupDefaultTabs(false);
                resetRecommendList(true, true);
            } else {
                refreshData();
                resetRecommendList(true, false);
            }
            str_commentChange = token;
        }

        // A stored empty token with a current login means the user logged in since the last
        // resume: home data is refreshed and the tabs wait to be rebuilt.
        if (TextUtils.isEmpty(str_commentChange) && isLogin) {
            refreshData();
            selectedTabIndex = 0;
            str_commentChange = token;
            llRecommendTitle.setVisibility(View.GONE);
            resetRecommendList(false, false);
        }

        // A stored token with no current login means the user logged out: guest tabs are rebuilt
        // and the list reloads.
        if (!TextUtils.isEmpty(str_commentChange) && !isLogin) {
            refreshData();
            selectedTabIndex = 0;
            updateQuickEntryForGuest();
            setupDefaultTabs(false);
            resetRecommendList(true, true);
            str_commentChange = token;
        }

        // A create-resume dialog left from before is closed whenever the page resumes.
        if (createResumeDialog != null) {
            createResumeDialog.dismiss();
            createResumeDialog = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        ExposureStatisticsUtils.getInstance().setUploadEnabled(false);
    }

    /**
     * On the recommend tab, every other tab's code (or name when the code is empty) is joined with
     * a trailing comma: [推荐, {code "A"}, {name "B", code ""}] gives "A,B,". On other tabs it is
     * the selected code, or the name when the code is empty.
     */
    public String getJobsortIds() {
        String ids = "";
        if (selectedTabIndex >= 0 && jobsortArray != null && jobsortArray.length() != 0) {
            if (isRecommend()) {
                for (int i = 1; i < jobsortArray.length(); i++) {
                    String code = jobsortArray.optJSONObject(i).optString("code");
                    String name = jobsortArray.optJSONObject(i).optString("name");
                    ids = ids + (TextUtils.isEmpty(code) ? name : code) + ",";
                }
            } else {
                String code = CommonUtils.getMapValue(addParamsMap, "select_jobsort_code");
                ids = CommonUtils.getMapValue(addParamsMap, "select_jobsort_name");
                if (!TextUtils.isEmpty(code)) {
                    ids = code;
                }
            }
        }
        return ids;
    }
}
