/*
 * Runs the recruiter home page, which has a row of job tabs built from the static jobList, sort
 * tabs that choose a search type, and a paged, swipe-refreshable list of resumes. The fragment
 * attaches itself to ResumePresenter as the view and receives results through its HomePageView
 * callbacks, such as onResumesLoaded, onJobListLoaded and onHomeConfigLoaded. Creating the view
 * wires the widgets, starts the first resume load, fetches the bulletin and rebuilds the job tabs;
 * every onResume also refreshes the audit notice, and refreshes home config when logged in.
 * Selecting a job tab, sort tab or address first stores releaseJobFlag, searchType and mapX/mapY,
 * then changeSearchType resets paging and reloads, so every load sends those shared fields. The
 * first resume load waits for a location lookup guarded by shouldLoadResumes, and later loads call
 * the presenter directly.
 */
package com.lorrera.recruit.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lorrera.component.weight.TabIndicator;
import com.lorrera.recruit.R;
import com.lorrera.recruit.app.JobItem;
import com.lorrera.recruit.presenter.ResumePresenter;
import com.lorrera.recruit.utils.ActivityResultHelper;
import com.lorrera.recruit.utils.CommonUtils;
import com.lorrera.recruit.utils.LocationHelper;
import com.lorrera.recruit.utils.LogUtil;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.ObjectFactory;
import com.lorrera.recruit.utils.PermissionHelper;
import com.lorrera.recruit.utils.UrlConfig;
import com.lorrera.recruit.utils.UserSession;
import com.lorrera.recruit.view.adapater.HomePageResumeAdapter;
import com.lorrera.recruit.view.adapater.TabAdapter;
import com.lorrera.recruit.widget.AgreementDialog;
import com.lorrera.recruit.widget.BulletinDialog;
import com.lorrera.recruit.widget.CertifyDialog;
import com.lorrera.recruit.widget.ConfirmDialog;
import com.lorrera.recruit.widget.LoginDialog;
import com.yanzhenjie.permission.AndPermission;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the presenter's HomePageView, as the permission callback for the scan button and as a
 * LoginDialog.LoginListener; its widgets are inflated once and kept in rootView when the view is
 * recreated.
 */
public class HomePageFragment extends BaseFragment implements ViewContracts.HomePageView, PermissionHelper.PermissionResultListener, LoginDialog.LoginListener {

    /**
     * Inflated once in onCreateView and reused afterwards; it is detached from any earlier parent
     * before it is returned again.
     */
    private View rootView;
    private TextView distanceTab;
    private TextView refreshTab;
    private TextView recommendTab;
    private TextView newInterviewMsgBadge;
    private TextView releaseJobButton;
    private TextView systemNoticeText;
    private RelativeLayout selectedAddressLayout;
    private TextView selectedAddressText;
    private SwipeRefreshLayout refreshLayout;
    private TabIndicator jobTabIndicator;
    private ImageView spreadAdvertisingIcon;
    private RelativeLayout uploadInfoArea;
    private TextView warnMsgView;
    private TextView uploadInfoText;
    private View gradientView;

    public static boolean sFirstLoad;
    private LinearLayout loadingLayout;
    private ImageView loadingProgressIcon;
    private TextView loadingResumeText;
    private LinearLayout positionGeneralizeNotice;
    private TextView generalizeOrIssueButton;

    private RecyclerView resumeRecyclerView;
    private HomePageResumeAdapter resumeAdapter;
    private TabAdapter tabAdapter;

    /**
     * Request codes matched in onActivityResult; 259 and 354 are also matched there, written as
     * literals.
     */
    private int releaseJobRequestCode = 514;
    private int searchJobRequestCode = 258;
    private int generalizeRequestCode = 515;
    private int addressRequestCode = 1025;
    /**
     * Created in onCreateView and set to null in onDestroy; most loading paths dereference it, so
     * they assume the view exists and has not been destroyed.
     */
    private ResumePresenter resumePresenter = null;
    /**
     * One-based page of the resume list. Every new search resets it to 1, load-more increments it,
     * and a failed load-more page decrements it again.
     */
    private int pageNumber = 1;
    /**
     * Also passed to the presenter and the adapter; switchSortTab can set it to "3" after a
     * generalize result.
     */
    private String searchType = "2";   //0:推荐，1:附近，2:刷新
    /**
     * Exposed through getSearchKeyword and setSearchKeyword; each reload started in this class
     * clears it to empty first.
     */
    private String searchKeyword = "";
    /**
     * Static, so the job list outlives this fragment instance and can be read outside the class;
     * its order matches the job tabs, and selectedJobIndex indexes into it.
     */
    public static List<JobItem> jobList = new ArrayList<>();
    /**
     * job_flag of the selected job, sent with each resume load; empty when there are no jobs.
     */
    private String releaseJobFlag = "";
    /**
     * Index into jobList of the selected tab; reset to 0 when the list becomes empty or shrinks
     * below it.
     */
    private int selectedJobIndex = 0;
    /**
     * The latest page handed over by onResumesLoaded. showListState checks its size to choose
     * between the list and the empty view, and clears it when it shows the loading state.
     */
    private List<JSONObject> currentResumeList = new ArrayList<>();
    private int generalizeMode = 0;     //0:发布职位，1:职位管理
    /**
     * True until the first load has gone through the location lookup; requestResumeData sets it to
     * false, so later loads skip locating.
     */
    private boolean shouldLoadResumes = true;
    private String mapX = "";    //发布职位定位经度
    private String mapY = "";     //发布职位定位纬度
    /**
     * The latest bulletin, kept so a tap on the notice line can reopen it; bulletinSource joins
     * site name and creation time with CRLF.
     */
    private String bulletinTitle = "";
    private String bulletinContent = "";
    private String bulletinSource = "";


    // 显示在招职位标签
    private void showTabItems(List<TabAdapter.TabItem> itemList) {
        setReleaseState("3");  //显示正常状态
        // The adapter is replaced only when List.equals reports different items, so a refresh that
        // returns identical tabs leaves the indicator untouched.
        if (!tabAdapter.getItems().equals(itemList)) {
            tabAdapter.setItems(itemList);
            jobTabIndicator.setAdapter(tabAdapter);
            jobTabIndicator.setSelectedTab(selectedJobIndex);
        }
        recommendTab.setVisibility(View.VISIBLE);
        // The address bar only applies to the distance sort, type "1".
        selectedAddressLayout.setVisibility("1".equals(searchType) ? View.VISIBLE : View.GONE);
    }


    /**
     * Handles a tab tap or a position returned from another screen. A negative or too-large index,
     * an empty or null list, or a null item is ignored and leaves all state unchanged.
     */
    private void selectJobTab(int whichJobTab) {
        if (whichJobTab<0 || jobList==null || jobList.size()==0
                || whichJobTab>=jobList.size()){
            return;
        }
        JobItem item = jobList.get(whichJobTab);
        if(item==null){
            return;
        }
        // The flag, index and position are stored before changeSearchType, so the reload it starts
        // uses the newly selected job's flag and position.
        releaseJobFlag = item.getJobFlag();
        selectedJobIndex = whichJobTab;
        mapX = item.getMapX();
        mapY = item.getMapY();
        changeSearchType(searchType);
        // The indicator is moved explicitly because this method is also reached from
        // onActivityResult, where no tab was tapped.
        jobTabIndicator.setSelectedTab(whichJobTab);
        recommendTab.setVisibility(View.VISIBLE);
        selectedAddressText.setText(item.getShortAddress());
        // The full address is kept in the tag so the visible text can stay short.
        selectedAddressText.setTag(item.getAddressInfo());
        if ("1".equals(searchType)) {
            selectedAddressLayout.setVisibility(View.VISIBLE);
        } else {
            selectedAddressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a login dialog; on success the resume list starts again from page 1 with no keyword.
     */
    private void showLoginDialog() {
        LoginDialog loginDialog = new LoginDialog(getActivity());
        loginDialog.setListener(this);
        loginDialog.setListener(new LoginDialog.LoginListener() {
            @Override
            public void onLoginSuccess() {
                pageNumber = 1;
                searchKeyword = "";
                loadResumes();
            }
        });
        loginDialog.show();
    }

    /**
     * Colours the tab for whichType as selected and the other two as normal, then reloads with
     * that type. For example, "1" darkens the distance tab and shows the address bar when jobList
     * has entries. Any value outside "0", "1" and "2", such as "3", leaves all three tabs
     * unselected and hides the bar.
     */
    private void switchSortTab(String whichType) {
        if (getActivity() == null) {
            return;
        }
        int normalColor = ContextCompat.getColor(getActivity(), R.color.color_999999);
        int selectColor = ContextCompat.getColor(getActivity(), R.color.color_222222);
        distanceTab.setTextColor("1".equals(whichType)?selectColor:normalColor);
        refreshTab.setTextColor("2".equals(whichType)?selectColor:normalColor);
        recommendTab.setTextColor("0".equals(whichType)?selectColor:normalColor);
        if ("1".equals(whichType) && jobList != null && jobList.size() > 0) {
            selectedAddressLayout.setVisibility(View.VISIBLE);
        } else {
            selectedAddressLayout.setVisibility(View.GONE);
        }
        changeSearchType(whichType);
    }


    /**
     * Shows at most one reminder per call, checked in this order: personal identity, business
     * licence, company info, company environment. A reminder is skipped when CommonUtils.isToday
     * accepts its stored alert time, and storing the current time after it is shown keeps it from
     * coming back that day. Nothing happens when the user is logged out.
     */
    private void checkCompanyCertification(boolean auditFinish, boolean infoDone, boolean environmentFinish,
                                           boolean identified) {
        if (getActivity() == null) {
            return;
        }
        if (UserSession.isLoggedIn()) {  //如果已登录
            if (!identified && !CommonUtils.isToday(UserSession.getIdentifyAlertTime())) {   //个人没认证
                CertifyDialog dialog = new CertifyDialog(getActivity());
                dialog.show();
                dialog.setImage(R.mipmap.enp_auth_personal);
                dialog.setContent(CommonUtils.fromHtml("未进行<font color=#FC5C0E>个人认证</font><br>发布职位无法对外展示"));
                dialog.setNegativeButton("下次再传", null);
                // The positive button opens the personal identity page; the other branches open
                // the licence, company info and environment pages the same way.
                dialog.setPositiveButton("去认证", clickedDialog -> openPersonalCertify(clickedDialog));
                UserSession.setIdentifyAlertTime(System.currentTimeMillis());
            } else if (!auditFinish && !CommonUtils.isToday(UserSession.getLicenceAlertTime())) {    //营业执照没上传
                CertifyDialog dialog = new CertifyDialog(getActivity());
                dialog.show();
                dialog.setImage(R.mipmap.enp_upload_company_qulification);
                dialog.setContent(CommonUtils.fromHtml("未上传<font color=#FC5C0E>营业执照</font><br>发布职位无法对外展示"));
                dialog.setNegativeButton("下次再传", null);
                dialog.setPositiveButton("去上传", clickedDialog -> openLicenseUpload(clickedDialog));
                UserSession.setLicenceAlertTime(System.currentTimeMillis());
            } else if (!infoDone && !CommonUtils.isToday(UserSession.getCompanyInfoAlertTime())) {   //企业信息没完善
                CertifyDialog dialog = new CertifyDialog(getActivity());
                dialog.show();
                dialog.setImage(R.mipmap.enp_complete_company_info);
                dialog.setContent(CommonUtils.fromHtml("未完善<font color=#FC5C0E>企业资料</font><br>发布职位无法对外展示"));
                dialog.setNegativeButton("下次吧", null);
                dialog.setPositiveButton("去完善", clickedDialog -> openCompanyInfoEdit(clickedDialog));
                UserSession.setCompanyInfoAlertTime(System.currentTimeMillis());
            } else if (!environmentFinish && !CommonUtils.isToday(UserSession.getEnvironmentAlertTime())) {  //企业环境没认证
                CertifyDialog dialog = new CertifyDialog(getActivity());
                dialog.show();
                dialog.setImage(R.mipmap.enp_company_env);
                dialog.setContent(CommonUtils.fromHtml("您还没有认证<font color=#FC5C0E>企业环境</font><br>发布职位无法对外展示"));
                dialog.setNegativeButton("下次吧", null);
                dialog.setPositiveButton("去认证", clickedDialog -> openEnvironmentCertify(clickedDialog));
                UserSession.setEnvironmentAlertTime(System.currentTimeMillis());
            }
        }
    }

    private void loadHomeNotice() {
        // The response is parsed in handleAuditInfo when the callback arrives.
        NetWorkRequestUtils.request(getActivity(), "get_home_notice", null, response -> handleAuditInfo(response));
    }

    /**
     * When the presenter reports a cache, the cached rows stay visible (state 2) instead of the
     * spinner (state 1); a fresh load starts in both cases.
     */
    private void refreshResumeList() {
        if (!resumePresenter.hasCache()) {
            showListState(1, "");   //显示正在加载状态
        } else {
            showListState(2, "");
        }
        loadResumes();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initResumeList() {
        if (getActivity() == null) {
            return;
        }
        resumeAdapter = new HomePageResumeAdapter(getActivity(), this);
        // Pull-to-refresh and load-more are both wired here. A preload number of 1 asks for the
        // next page once the list is within one item of its end.
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.enp_base_color));
        resumeRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        resumeRecyclerView.setAdapter(resumeAdapter);
        refreshLayout.setOnRefreshListener(this::onRefreshRequested);
        resumeAdapter.setEnableLoadMore(true);
        resumeAdapter.setPreLoadNumber(1);
        resumeAdapter.setOnLoadMoreListener(this::onLoadMoreRequested, resumeRecyclerView);
        resumeAdapter.setOnItemClickListener(this::onResumeItemClick);
    }

    private void initViews() {
        distanceTab = (TextView) findClickableView(rootView, R.id.tv_distanceTop, true);
        refreshTab = (TextView) findClickableView(rootView, R.id.tv_refreshTop, true);
        recommendTab = (TextView) findClickableView(rootView, R.id.tv_recommendTop, true);
        selectedAddressText = (TextView) findClickableView(rootView, R.id.tv_selectedAddress, true);
        systemNoticeText = (TextView) findClickableView(rootView, R.id.tv_systemNotice, true);
        newInterviewMsgBadge = (TextView) findView(rootView, R.id.tv_interviewManagementNewMsgTop);
        resumeRecyclerView = (RecyclerView) findView(rootView, R.id.rv_resumeList);
        refreshLayout = (SwipeRefreshLayout) findView(rootView, R.id.swipeRefreshLayout);
        spreadAdvertisingIcon = (ImageView) findClickableView(rootView, R.id.iv_spreadAdvertisingJobTop, true);
        releaseJobButton = (TextView) findClickableView(rootView, R.id.tv_releaseJobTop, true);
        gradientView = findView(rootView, R.id.view_gradientTop);
        jobTabIndicator = (TabIndicator) findView(rootView, R.id.ti_advertisingJobTop);
        // Tab taps go to selectJobTab, which starts a reload.
        jobTabIndicator.setOnTabSelectedListener(this::selectJobTab);
        // Starts empty so that the first showTabItems call with jobs sees a difference and
        // attaches the adapter.
        tabAdapter = new TabAdapter(new ArrayList<>());

        // Pull-to-refresh is enabled only while the list cannot scroll further up, that is, at its
        // very top. Elsewhere a downward swipe scrolls the list instead of refreshing it.
        resumeRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (resumeRecyclerView.canScrollVertically(-1)) {
                    refreshLayout.setEnabled(false);
                } else {
                    refreshLayout.setEnabled(true);
                }
            }
        });

        TextView notice1TextView = (TextView) findView(rootView, R.id.tv_notice1);
        notice1TextView.setText(CommonUtils.fromHtml("<font color=#4066f3>精准推广：</font>展示在首页及搜索列表顶端，点击付费"));
        TextView notice2TextView = (TextView) findView(rootView, R.id.tv_notice2);
        notice2TextView.setText(CommonUtils.fromHtml("<font color=#4066f3>置顶：</font>展示在搜索列表精准推广之后，展示即付费"));
        TextView notice3TextView = (TextView) findView(rootView, R.id.tv_notice3);
        notice3TextView.setText(CommonUtils.fromHtml("<font color=#4066f3>急聘：</font>急聘专区展示，特殊搜索条件，展示即付费"));

        // These views are only made clickable and are not stored; onClick matches them by id.
        findClickableView(rootView, R.id.iv_scan, true);
        findClickableView(rootView, R.id.tv_titleSearchMoreResume, true);
        findClickableView(rootView, R.id.rl_releasePositionTop, true);
        findClickableView(rootView, R.id.rl_positionManagementTop, true);
        findClickableView(rootView, R.id.rl_interviewManagementTop, true);
        findClickableView(rootView, R.id.rl_whoLookMeTop, true);

        selectedAddressLayout = (RelativeLayout) findView(rootView, R.id.rl_selectedAddress);
        loadingLayout = (LinearLayout) findView(rootView, R.id.ll_loadingRecommendPosition);
        loadingProgressIcon = (ImageView) findView(rootView, R.id.iv_loadingRecommendResumeProgress);
        loadingResumeText = (TextView) findClickableView(rootView, R.id.tv_loadingRecommendResume, true);
        positionGeneralizeNotice = (LinearLayout) findView(rootView, R.id.ll_positionGeneralizeNotice);
        generalizeOrIssueButton = (TextView) findClickableView(rootView, R.id.tv_generalizeOrIssuePosition, true);

        uploadInfoArea = (RelativeLayout) findView(rootView, R.id.rl_uploadInfoArea);
        warnMsgView = (TextView) findView(rootView, R.id.tv_warnMsg);
        uploadInfoText = (TextView) findClickableView(rootView, R.id.tv_uploadInfo, true);

        // The recommend tab and address bar stay hidden until job tabs arrive.
        recommendTab.setVisibility(View.GONE);
        selectedAddressLayout.setVisibility(View.GONE);

        initResumeList();
        systemNoticeText.setVisibility(View.GONE);     //这个后台返回要显示的话才显示
    }

    /**
     * The four openers differ only in the path appended to the base URL, which is loaded in
     * X5WebViewActivity.
     */
    private void openPersonalCertify(CertifyDialog dialog){
        Intent intent = new Intent(getActivity(), X5WebViewActivity.class);
        intent.putExtra("url", UrlConfig.getBaseUrl() + "companylicencevalidate&do=identifica_audit&is_force=1");
        startActivity(intent);
    }

    private void openLicenseUpload(CertifyDialog dialog){
        Intent intent = new Intent(getActivity(), X5WebViewActivity.class);
        intent.putExtra("url", UrlConfig.getBaseUrl() + "companylicencevalidate&do=licence_audit&is_force=1");
        startActivity(intent);
    }

    private void openCompanyInfoEdit(CertifyDialog dialog){
        Intent intent = new Intent(getActivity(), X5WebViewActivity.class);
        intent.putExtra("url", UrlConfig.getBaseUrl() + "modify_company");
        startActivity(intent);
    }

    private void openEnvironmentCertify(CertifyDialog dialog){
        Intent intent = new Intent(getActivity(), X5WebViewActivity.class);
        intent.putExtra("url", UrlConfig.getBaseUrl() + "companylicencevalidate&do=environ_audit&is_force=1");
        startActivity(intent);
    }


    /**
     * Parses the home notice response. audit_data drives the warning strip, and its link is stored
     * in the tag of uploadInfoText for onClick. Without a bound phone the bind link opens.
     * Otherwise each audit field counts as done unless it is exactly "0", so a missing field gives
     * "" and counts as done. Any parse error is logged and the rest is skipped, including a
     * missing data object, which fails on first use.
     */
    private void handleAuditInfo(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.optBoolean("success")) {
                JSONObject auditJsonObject = jsonObject.optJSONObject("data");
                JSONObject auditData = auditJsonObject.optJSONObject("audit_data");
                // The strip is shown only when code is "1".
                uploadInfoArea.setVisibility("1".equals(auditData.optString("code")) ? View.VISIBLE : View.GONE);
                warnMsgView.setText(auditData.optString("content"));
                String uploadInfoTextString = auditData.optString("title");
                uploadInfoText.setText(uploadInfoTextString);
                uploadInfoText.setVisibility(!TextUtils.isEmpty(uploadInfoTextString) ? View.VISIBLE : View.GONE);
                uploadInfoText.setTag(auditData.optString("link"));

                boolean hasBind = auditJsonObject.optBoolean("has_mobile");
                String toBindPhoneLink = auditJsonObject.optString("account_bind_phone_link");

                if (!hasBind) {
                    CommonUtils.openLink(getActivity(), toBindPhoneLink, false);
                } else {
                    boolean auditFinish = !auditJsonObject.optString("is_audit").equals("0");
                    boolean infoDone = !auditJsonObject.optString("is_info_full").equals("0");
                    boolean environmentFinish = !auditJsonObject.optString("environment_audit").equals("0");
                    boolean identifyFinish = !auditJsonObject.optString("identifica_audit").equals("0");
                    checkCompanyCertification(auditFinish, infoDone, environmentFinish, identifyFinish);
                }
            }
        } catch (Exception exp) {
            LogUtil.logError(exp.getLocalizedMessage());
        }
    }

    //下拉刷新
    private void onRefreshRequested() {
        // Starts over on page 1 and also reloads the job tabs; when there are no cached jobs, the
        // job button first shows the loading state.
        pageNumber = 1;
        searchKeyword = "";
        loadResumes();
        if (jobList != null && jobList.size() > 0) {
            resumePresenter.loadJobList();
        } else {
            setReleaseState("0");
            resumePresenter.loadJobList();
        }
    }

    //加载更多
    private void onLoadMoreRequested() {
        // The page is advanced before loading, and onLoadMoreResult decrements it if this page
        // fails.
        pageNumber++;
        loadResumes();
    }

    //简历列表项点击
    private void onResumeItemClick(BaseQuickAdapter adapter, View view, int position) {
        // 判断是否登录
        if (UserSession.isLoggedIn()) {
            // position indexes the adapter's current data, whose items are JSONObjects.
            JSONObject resumeItem = (JSONObject) resumeAdapter.getData().get(position);
            String resumeId = resumeItem.optString("resume_id");
            // A resume is refused when has_resume or is_open is "0". Any other value, including a
            // missing field, opens the detail screen.
            boolean haveOpenResume = "0".equals(resumeItem.optString("is_open"));
            if ("0".equals(resumeItem.optString("has_resume")) || haveOpenResume) {   // 简历不存在或未公开
                new ConfirmDialog(getActivity(), "您查看的简历不存在或未向您公开", 1).show();
            } else {
                Intent intent = new Intent(getContext(), ResumeDetailSlideActivity.class);
                Bundle resumeBundle = new Bundle();
                // The presenter's slide data list is sent together with the chosen resume and
                // apply ids.
                resumeBundle.putSerializable("resumeSlideDataList", resumePresenter.getResumeSlideDataList());
                resumeBundle.putString("resume_id", resumeId);
                resumeBundle.putString("apply_id", resumeItem.optString("apply_id"));
                resumeBundle.putString("resumeSource", "1");    // 1：首页
                // Job details are added only when jobs exist; onJobListLoaded keeps
                // selectedJobIndex inside jobList.
                if (jobList != null && jobList.size() > 0) {
                    resumeBundle.putString("releaseJobName", jobList.get(selectedJobIndex).getStation());
                    resumeBundle.putString("releaseJobFlag", releaseJobFlag);
                    resumeBundle.putString("releaseJobId", jobList.get(selectedJobIndex).getJobId());
                }
                intent.putExtras(resumeBundle);
                // 354 is matched in onActivityResult, where the list is redrawn.
                startActivityForResult(intent, 354);
            }
        } else {
            showLoginDialog();
        }
    }

    /**
     * Location callback for the first load. The flag is cleared before loading, so a second
     * callback falls through without loading again.
     */
    private void requestResumeData(boolean haveLocationInfo) {
        if (shouldLoadResumes) {
            shouldLoadResumes = false;
            resumePresenter.loadResumeList(releaseJobFlag, searchType, mapX, mapY);
        }
    }

    /**
     * Stores the bulletin only when both title and content are non-empty. msg_type is searched by
     * substring: a "1" anywhere shows the notice line and a "2" anywhere opens the dialog, so "12"
     * does both and an empty type does neither. A parse error is logged and ignored.
     */
    private void handleBulletin(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.optBoolean("success")) {
                JSONObject bulletinData = jsonObject.optJSONObject("data");
                String bulletinTitleString = bulletinData.optString("title");
                String bulletinContentString = bulletinData.optString("content");
                String bulletinTypeString = bulletinData.optString("msg_type");
                String siteName = bulletinData.optString("site_name");
                String createTime = bulletinData.optString("create_time");
                if (TextUtils.isEmpty(bulletinTitleString) || TextUtils.isEmpty(bulletinContentString)) {
                    return;
                }
                bulletinContent = bulletinContentString;
                bulletinTitle = bulletinTitleString;
                bulletinSource = siteName + "\r\n" + createTime;
                if(TextUtils.isEmpty(bulletinTypeString)){
                    return;
                }
                if (bulletinTypeString.contains("1")) {
                    systemNoticeText.setVisibility(View.VISIBLE);
                    systemNoticeText.setText("公告：" + bulletinTitleString);
                } else {
                    systemNoticeText.setVisibility(View.GONE);
                }
                if (bulletinTypeString.contains("2")) {
                    BulletinDialog bulletinDialog = new BulletinDialog(getActivity(), bulletinContent, bulletinTitle,
                            bulletinSource);
                    bulletinDialog.show();
                }
            }

        } catch (Exception exp) {
            LogUtil.logError(exp.getLocalizedMessage());
        }


    }

    /**
     * With jobs in the static list, the tabs are rebuilt from it using the full station names.
     * Otherwise the button shows the loading state and the presenter is asked for jobs.
     */
    private void updateJobTabsFromCache() {
        if (jobList != null && jobList.size() > 0) {
            List<TabAdapter.TabItem> tabs = new ArrayList<>();
            for (JobItem item : jobList) {
                tabs.add(new TabAdapter.TabItem(item.getStation(), item.getRedText()));
            }
            showTabItems(tabs);
        } else {
            setReleaseState("0");  //设置正在加载职位状态
            resumePresenter.loadJobList();
        }
    }

    //刷新简历
    private void loadResumes() {
        // Only the first load waits for LocationHelper, which then calls requestResumeData. After
        // that, the presenter is called directly with the current flag, type and coordinates.
        if (shouldLoadResumes) {
            LocationHelper.getInstance().locate(getActivity(), this::requestResumeData);
        } else {
            resumePresenter.loadResumeList(releaseJobFlag, searchType, mapX, mapY);
        }
    }

    private void loadBulletin() {
        NetWorkRequestUtils.request(getActivity(), "get_bulletin", null, response -> handleBulletin(response));
    }

    private void setLoadingAnimation(boolean start) {
        // The progress icon's background has to be an AnimationDrawable, or this cast throws.
        AnimationDrawable animation = (AnimationDrawable) loadingProgressIcon.getBackground();
        if (start) {
            animation.start();
        } else {
            animation.stop();
        }
    }

    /**
     * Central reload step: it stores the type, clears the list into the loading state, resets to
     * page 1 with no keyword and loads. Callers set releaseJobFlag and mapX/mapY before calling
     * it.
     */
    private void changeSearchType(String whichOne) {
        searchType = whichOne;
        showListState(1, "");
        pageNumber = 1;
        searchKeyword = "";
        loadResumes();
    }

    private void setReleaseState(String state) {
        // 0:加载中,1:加载失败,2:无职位,3正常显示
        releaseJobButton.setTag(state);
        if ("1".equals(state)) {
            releaseJobButton.setVisibility(View.VISIBLE);
            releaseJobButton.setText("在招职位加载失败，=_=");
            jobTabIndicator.setVisibility(View.GONE);
            spreadAdvertisingIcon.setVisibility(View.GONE);
            gradientView.setVisibility(View.GONE);
        } else if ("0".equals(state)) {
            releaseJobButton.setVisibility(View.VISIBLE);
            releaseJobButton.setText("正在加载...");
            jobTabIndicator.setVisibility(View.GONE);
            spreadAdvertisingIcon.setVisibility(View.GONE);
            gradientView.setVisibility(View.GONE);
        } else if ("2".equals(state)) {
            releaseJobButton.setVisibility(View.VISIBLE);
            releaseJobButton.setText(CommonUtils.fromHtml("当前无在招职位，<font color=#4066F3>发布职位</font>精准高效匹配求职者"));
            jobTabIndicator.setVisibility(View.GONE);
            spreadAdvertisingIcon.setVisibility(View.GONE);
            gradientView.setVisibility(View.GONE);
        } else {
            releaseJobButton.setVisibility(View.GONE);
            jobTabIndicator.setVisibility(View.VISIBLE);
            spreadAdvertisingIcon.setVisibility(View.VISIBLE);
            gradientView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Retry entry, also reached by tapping the loading text. Without a token it only shows a login
     * dialog; otherwise it shows the loading state and reloads with the current settings.
     */
    @Override
    public void reloadData() {
        super.reloadData();
        if(TextUtils.isEmpty(UserSession.getToken())) {
            new LoginDialog(getActivity()).show();
            return;
        }
        showListState(1,"");
        loadResumes();
    }

    public String getReleaseJobFlag() {
        return releaseJobFlag;
    }

    /**
     * State 1 shows the spinner and empties the list. State 2 hides the loading area when resumes
     * exist, and falls through to state 3 with a no-information message when the list is empty.
     * State 3 builds an empty or error view, and only when the list is empty. States 2 and 3 both
     * stop the swipe indicator.
     */
    @Override
    public void showListState(int whichState, String msg) {
        // The promote notice and action button are hidden on every call; only state 3 can show
        // them again.
        positionGeneralizeNotice.setVisibility(View.GONE);
        generalizeOrIssueButton.setVisibility(View.GONE);
        if (whichState == 2) {
            if (currentResumeList.size() <= 0) {
                showListState(3, "暂无信息");
            } else {
                loadingLayout.setVisibility(View.GONE);
                setLoadingAnimation(false);
            }
            refreshLayout.setRefreshing(false);
        } else if (whichState == 3) {
            if (currentResumeList.size() <= 0) {
                setLoadingAnimation(false);
                loadingLayout.setVisibility(View.VISIBLE);
                loadingResumeText.setText(msg);
                boolean networkError = msg.contains("网络不给力") || msg.contains("网络不给力，请稍后再试");
                // A message containing the network phrase is replaced by the network error string
                // and its image.
                if (networkError) {
                    loadingResumeText.setText(getResources().getString(R.string.enp_loading_failed_network_error02));
                    loadingResumeText.setCompoundDrawablesWithIntrinsicBounds(0,R.mipmap.enp_img_no_network,0,0);
                } else  {
                    // NODATA, never_have_position and no_people_look are fixed codes with their
                    // own text. never_have_position offers publishing (mode 0) and no_people_look
                    // offers promotion (mode 1); onClick reads the mode.
                    if(msg.equals("NODATA")){
                        loadingResumeText.setText("暂无信息");
                        loadingResumeText.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.enp_img_no_information, 0, 0);
                    } else if("never_have_position".equals(msg)){
                        loadingResumeText.setText("您现在没有招聘中的职位哦");
                        loadingResumeText.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.enp_img_no_information, 0, 0);
                        generalizeOrIssueButton.setText("立即发布");
                        generalizeMode = 0;
                        generalizeOrIssueButton.setVisibility(View.VISIBLE);
                    }else if("no_people_look".equals(msg)){
                        generalizeMode = 1;
                        loadingResumeText.setText("还没有浏览记录哦:-(");
                        positionGeneralizeNotice.setVisibility(View.VISIBLE);
                        generalizeOrIssueButton.setVisibility(View.VISIBLE);
                        generalizeOrIssueButton.setText("我要推广");
                        loadingResumeText.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
                        if(getActivity()!=null){
                            loadingResumeText.setTextColor(ContextCompat.getColor(getActivity(),R.color.enp_color_base_font));
                        }
                    }else {
                        // Any other message is shown as it is, with a default text when it is
                        // empty.
                        loadingResumeText.setText(TextUtils.isEmpty(msg) ? "对不起没找到你想要的信息" : msg);
                        loadingResumeText.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.enp_img_no_information, 0, 0);
                    }
                }
                // The spinner icon is hidden on every empty or error view.
                loadingProgressIcon.setVisibility(View.GONE);
            }
            refreshLayout.setRefreshing(false);
        } else if (whichState == 1) {
            loadingLayout.setVisibility(View.VISIBLE);
            loadingResumeText.setText("努力加载中...");
            loadingResumeText.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
            loadingProgressIcon.setVisibility(View.VISIBLE);
            // Clearing currentResumeList here makes a later state 2 or 3 treat the list as empty
            // until onResumesLoaded supplies a page.
            currentResumeList.clear();
            if (resumeAdapter != null) {
                resumeAdapter.setResumeData(currentResumeList, searchType);
            }
            setLoadingAnimation(true);
        }
    }

    /**
     * Opens the scanner only when AndPermission reports the denied list as always denied,
     * quickDenied is set and CAMERA is in that list; in every other case nothing happens.
     */
    @Override
    public void onPermissionDenied(Activity activity, List<String> deniedList, boolean quickDenied) {
        if (getActivity() == null) {
            return;
        }
        if (AndPermission.hasAlwaysDeniedPermission(getActivity(), deniedList)) {
            if (quickDenied) {
                for (String dangerous : deniedList) {
                    if (dangerous.equals(Manifest.permission.CAMERA)) {
                        CommonUtils.startActivity(getActivity(), ErWeiMaScanActivity.class);
                    }
                }
            }
        }
    }

    /**
     * With shouldRefresh the adapter data is replaced, otherwise the page is appended.
     * currentResumeList holds just this page either way, so the empty checks in showListState look
     * at the latest page.
     */
    @Override
    public void onResumesLoaded(List<JSONObject> resumeList, boolean shouldRefresh) {
        currentResumeList = resumeList;
        if (shouldRefresh) {
            resumeAdapter.setResumeData(resumeList, searchType);
        } else {
            resumeAdapter.addResumeData(resumeList, searchType);
        }
    }

    /**
     * These accessors expose the keyword and page held here through the HomePageView contract.
     */
    @Override
    public String getSearchKeyword() {
        return searchKeyword;
    }

    @Override
    public int getPageNumber() {
        return pageNumber;
    }

    @Override
    public void setSearchKeyword(String keyword) {
        searchKeyword = keyword;
    }

    /**
     * The distance tab shows only when is_cq_city is "1". The interview flag and refresh flag are
     * stored in static UrlConfig fields, and onResume reads the interview flag to restore the
     * badge. The agreement dialog needs need_agreement "1", a logged-in user and non-empty text;
     * the rating dialog needs is_show_grade "1".
     */
    @Override
    public void onHomeConfigLoaded(JSONObject configObject) {
        if ("1".equals(configObject.optString("is_cq_city"))) {
            distanceTab.setVisibility(View.VISIBLE);
        } else {
            distanceTab.setVisibility(View.GONE);
        }

        // A count of 0 or a missing field clears the badge flag; any other number sets it.
        UrlConfig.hasNewInterviewMsg = configObject.optInt("new_interview_msg_num") != 0;
        UrlConfig.refreshTypeEnabled = "1".equals(configObject.optString("refresh_type"));
        newInterviewMsgBadge.setVisibility(UrlConfig.hasNewInterviewMsg ? View.VISIBLE : View.INVISIBLE);
        // The agreement text is also stored on SettingActivity's static field.
        SettingActivity.agreementWord = configObject.optString("agreement_word");
        if ("1".equals(configObject.optString("need_agreement")) && UserSession.isLoggedIn()) {
            if (!TextUtils.isEmpty(SettingActivity.agreementWord)) {
                AgreementDialog agreementDialog = new AgreementDialog(getActivity(), SettingActivity.agreementWord);
                agreementDialog.show();
            }
        }

        if ("1".equals(configObject.optString("is_show_grade"))) {
            ConfirmDialog confirmDialog = new ConfirmDialog(getActivity(),
                    CommonUtils.fromHtml("为了提升示例服务品质，花<font color=#ff0000>10秒</font>给我们打个分吧"),
                    2);
            confirmDialog.setTitleText("满意度评价");
            confirmDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onConfirm() {
                    CommonUtils.startActivityWithExtra(getActivity(), X5WebViewActivity.class, "url", UrlConfig.getBaseUrl() + "showGrade");
                }

                @Override
                public void onCancel() {

                }
            });
            confirmDialog.show();
        }
    }

    /**
     * Handles only RESULT_OK and dispatches on the request code. Most handled cases return before
     * the superclass call; the address case and unmatched codes fall through to it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == searchJobRequestCode && resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                // The returned position picks the tab. selectJobTab then replaces releaseJobFlag
                // with that job's flag, or ignores a position outside jobList and keeps the flag
                // returned here.
                releaseJobFlag = intent.getStringExtra("jobFlag");
                int pos = intent.getIntExtra("position", 0);
                selectJobTab(pos);
            }
            return;
        } else if (requestCode == releaseJobRequestCode && resultCode == Activity.RESULT_OK) {
            if (ActivityResultHelper.handleResult(getActivity(), intent)) {  //利用H5发布or更新职位页面跳转之后，首页上的职位栏要跟着做相应变化
                updateJobTabsFromCache();  // 刷新Tabview
                refreshResumeList();    // 刷新简历
            }
            return;
        } else if (requestCode == 259 && resultCode == Activity.RESULT_OK) {
            // Result 259 marks the session as logged in with no login tip, then reloads tabs and
            // resumes.
            UserSession.setLoggedIn(true);
            UserSession.setNeedLoginTip(false);
            updateJobTabsFromCache();  // 刷新Tabview
            refreshResumeList();    // 刷新简历
            return;
        } else if (requestCode == generalizeRequestCode && resultCode == Activity.RESULT_OK) {
            // Sort type "3" leaves all three sort tabs unselected and hides the address bar before
            // reloading.
            switchSortTab("3");
            return;
        } else if (requestCode == 354 && resultCode == Activity.RESULT_OK) {
            // Returning from the detail screen redraws the existing rows without reloading them.
            resumeAdapter.notifyDataSetChanged();
            return;
        } else if (requestCode == addressRequestCode && resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String fullAddress = intent.getStringExtra("data");
                String shortAddress = intent.getStringExtra("shortAddress");
                // These locals shadow the fields; this.mapX and this.mapY receive them.
                String mapX = intent.getStringExtra("mapX");
                String mapY = intent.getStringExtra("mapY");
                // An empty shortAddress changes nothing. Otherwise the address and coordinates are
                // written into the selected JobItem so selectJobTab restores them later, and the
                // list reloads with the new position.
                if (!TextUtils.isEmpty(shortAddress)) {
                    selectedAddressText.setText(shortAddress);
                    selectedAddressText.setTag(fullAddress);
                    this.mapX = mapX;
                    this.mapY = mapY;
                    jobList.get(selectedJobIndex).setMapX(this.mapX);
                    jobList.get(selectedJobIndex).setMapY(this.mapY);
                    jobList.get(selectedJobIndex).setAddressInfo(fullAddress);
                    jobList.get(selectedJobIndex).setShortAddress(shortAddress);
                    changeSearchType(searchType);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Routes taps by view id. The job search, publish, job management, interview and who-looked
     * entries ask for login first when logged out.
     */
    @Override
    public void onClick(View clickedView) {
        super.onClick(clickedView);
        int viewId = clickedView.getId();
        if (viewId == R.id.tv_titleSearchMoreResume) {
            CommonUtils.startActivity(getActivity(), SearchResumeActivity.class);
        } else if (viewId == R.id.iv_spreadAdvertisingJobTop) {
            if (UserSession.isLoggedIn()) {
                Intent searchJobIntent = new Intent(getActivity(), PositionSelectionActivity.class);
                searchJobIntent.putExtra("apiName", "get_search_job");
                startActivityForResult(searchJobIntent, searchJobRequestCode);
            } else {
                showLoginDialog();
            }
        } else if (viewId == R.id.iv_scan) {
            // This fragment is registered for the permission result before the request, so a
            // denial reaches onPermissionDenied.
            PermissionHelper.getInstance().setCallback(this);
            PermissionHelper.getInstance().requestPermission(getActivity(), 1792);
        } else if (viewId == R.id.tv_distanceTop) {
            switchSortTab("1");
        } else if (viewId == R.id.tv_refreshTop) {
            switchSortTab("2");
        } else if (viewId == R.id.tv_recommendTop) {
            switchSortTab("0");
        } else if (viewId == R.id.rl_releasePositionTop) {
            if (!UserSession.isLoggedIn()) {
                showLoginDialog();
            } else {
                Intent releaseJobIntent = new Intent(getActivity(), X5WebViewActivity.class);
                releaseJobIntent.putExtra("url", UrlConfig.getBaseUrl() + "pub_job");
                startActivityForResult(releaseJobIntent, releaseJobRequestCode);
            }
        } else if (viewId == R.id.rl_positionManagementTop) {
            if (!UserSession.isLoggedIn()) {
                showLoginDialog();
            } else {
                CommonUtils.startActivity(getActivity(), PositionManagementActivity.class);
            }
        } else if (viewId == R.id.rl_interviewManagementTop) {
            if (!UserSession.isLoggedIn()) {
                showLoginDialog();
            } else {
                CommonUtils.startActivity(getActivity(), InterviewManagerActivity.class);
                // The badge is hidden here but UrlConfig keeps its flag, so onResume or the next
                // config can show it again.
                if (newInterviewMsgBadge.getVisibility() == View.VISIBLE) {
                    newInterviewMsgBadge.setVisibility(View.INVISIBLE);
                }
            }
        } else if (viewId == R.id.rl_whoLookMeTop) {
            if (!UserSession.isLoggedIn()) {
                showLoginDialog();
            } else {
                CommonUtils.startActivityWithExtra(getActivity(), WhoLookMeActivity.class, "jobFlag", releaseJobFlag);
            }
        } else if (viewId == R.id.tv_loadingRecommendResume) {
            reloadData();
        } else if (viewId == R.id.tv_generalizeOrIssuePosition) {
            // generalizeMode comes from showListState: 0 opens the publish page and 1 opens job
            // management; both return under generalizeRequestCode.
            if(generalizeMode==0){
                Intent releaseJobIntent = new Intent(getActivity(), X5WebViewActivity.class);
                releaseJobIntent.putExtra("url", UrlConfig.getBaseUrl() + "pub_job");
                startActivityForResult(releaseJobIntent, generalizeRequestCode);
            }else {
                Intent positionManagementIntent = new Intent(getActivity(), PositionManagementActivity.class);
                startActivityForResult(positionManagementIntent, generalizeRequestCode);
            }
        } else if (viewId == R.id.tv_uploadInfo) {
            // The tag holds the link saved by handleAuditInfo; nothing opens when it is empty.
            if (!TextUtils.isEmpty(CommonUtils.getTagString(uploadInfoText))) {
                CommonUtils.startActivityWithExtra(getActivity(), X5WebViewActivity.class, "url", CommonUtils.getTagString(uploadInfoText));
            }
        } else if (viewId == R.id.tv_releaseJobTop) {
            // The tag was set by setReleaseState: "1" retries the job load, "2" opens publishing,
            // and "0" or "3" do nothing.
            String releaseJobButtonState = CommonUtils.getTagString(releaseJobButton);
            if ("1".equals(releaseJobButtonState)) {
                updateJobTabsFromCache();
            } else if ("2".equals(releaseJobButtonState)) {
                if (!UserSession.isLoggedIn()) {
                    showLoginDialog();
                } else {
                    Intent releaseJobIntent = new Intent(getActivity(), X5WebViewActivity.class);
                    releaseJobIntent.putExtra("url", UrlConfig.getBaseUrl() + "pub_job");
                    startActivityForResult(releaseJobIntent, releaseJobRequestCode);
                }
            }
        } else if (viewId == R.id.tv_selectedAddress) {
            Intent addressIntent = new Intent(getActivity(), HomePageAddressActivity.class);
            // The address screen receives the selected job's index; its result is handled under
            // addressRequestCode.
            addressIntent.putExtra("selectedJobPosition", selectedJobIndex);
            startActivityForResult(addressIntent, addressRequestCode);
        } else if (viewId == R.id.tv_systemNotice) {
            if (!TextUtils.isEmpty(bulletinContent) && !TextUtils.isEmpty(bulletinTitle)) {
                BulletinDialog bulletinDialog = new BulletinDialog(getActivity(), bulletinContent, bulletinTitle,
                        bulletinSource);
                bulletinDialog.show();
            }
        }
    }

    /**
     * Inflation, presenter setup and the first resume load run only when rootView is null. The
     * bulletin and job tabs are refreshed on every call.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.enp_fragment_home_page, container, false);
            resumePresenter = ObjectFactory.getInstance().createResumePresenter();
            // The presenter is attached before refreshResumeList, which dereferences it.
            resumePresenter.attachView(getActivity(), this);
            initViews();
            refreshResumeList();
        }

        // A retained rootView may still sit in the old container; removing it first avoids
        // returning a view that already has a parent.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        loadBulletin();
        updateJobTabsFromCache();
        return rootView;
    }

    @Override
    public void onDestroy() {
        resumePresenter = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Reloads home config only when logged in, restores the interview badge from the stored flag,
     * and always refreshes the audit notice.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (UserSession.isLoggedIn()) {
            resumePresenter.loadHomeConfig();
        }
        newInterviewMsgBadge.setVisibility(UrlConfig.hasNewInterviewMsg ? View.VISIBLE : View.GONE);
        loadHomeNotice();
    }

    /**
     * Shows the server message with one button that opens the given link, then ends load-more so
     * no further page is requested.
     */
    @Override
    public void onLoadMoreError(String msg, String buttonText, String link){
        ConfirmDialog confirmDialog = new ConfirmDialog(getActivity(), msg, 1);
        confirmDialog.setButtonTexts(buttonText, "");
        confirmDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                CommonUtils.openLink(getActivity(), link, false);
            }

            @Override
            public void onCancel() {}
        });
        confirmDialog.show();
        resumeAdapter.loadMoreEnd();
    }

    @Override
    public void onServiceTypeReceived(JSONObject jsonObject){
        jsonObject.optString("service_type");
    }

    /**
     * Tags 1 and 2 rebuild jobList from the array in response order; any other tag shows the load
     * failure state and keeps jobList as it was. Tab names longer than 8 characters keep their
     * first 8 followed by "..", so a ten-character station shows 8 characters and two dots.
     */
    @Override
    public void onJobListLoaded(int tag, JSONArray jobDataArray){
        if (tag == 1 || tag == 2) {
            // The static list is cleared first, so earlier JobItems are replaced by the server's
            // values, including addresses chosen on the address screen.
            jobList.clear();
            // No jobs clears the selection and flag and shows the publish prompt.
            if (jobDataArray == null || jobDataArray.length() == 0) {
                setReleaseState("2");
                selectedJobIndex = 0;
                releaseJobFlag = "";
                recommendTab.setVisibility(View.GONE);
            } else {
                List<TabAdapter.TabItem> itemList = new ArrayList<>(jobDataArray.length());
                for (int index = 0; index < jobDataArray.length(); index++) {
                    JSONObject item = jobDataArray.optJSONObject(index);
                    String jobName = item.optString("station");
                    int tabNumber = item.optInt("red_text");
                    JobItem job = new JobItem();
                    job.setJobId(item.optString("job_id"));
                    job.setAddressInfo(item.optString("address_info"));
                    job.setShortAddress(item.optString("short_address"));
                    job.setStation(jobName);
                    job.setJobFlag(item.optString("job_flag"));
                    job.setMapX(item.optString("map_x"));
                    job.setMapY(item.optString("map_y"));
                    job.setPosition(index);
                    job.setRedText(tabNumber);
                    jobList.add(job);
                    String maxLengthJobName = jobName.length() > 8 ? jobName.substring(0, 8) + ".." : jobName;
                    itemList.add(new TabAdapter.TabItem(maxLengthJobName, tabNumber));
                }
                // Keeps the selection valid when the new list is shorter: index 3 with 2 jobs
                // becomes 0.
                if (selectedJobIndex >= jobList.size()) {
                    selectedJobIndex = 0;
                }
                showTabItems(itemList);
            }
        } else {
            setReleaseState("1");
            recommendTab.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadMoreResult(boolean success, int size){
        // A successful page with rows lets load-more continue; an empty successful page ends it.
        if (success) {
            if (size > 0) {
                resumeAdapter.loadMoreComplete();
            } else {
                resumeAdapter.loadMoreEnd();
            }
        } else {
            // The failed page is asked for again when the footer is tapped.
            pageNumber--;
            resumeAdapter.loadMoreFail();
        }
    }
}
