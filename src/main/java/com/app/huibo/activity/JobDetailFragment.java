/*
 * Shows one job posting inside a paging job-detail screen and handles everything a job seeker can
 * do from it: apply, call, chat, mark not interested, favourite, share, report, and open the
 * company, HR, map and similar-job pages. The posting arrives as a map argument; onCreate stores
 * it, onCreateView reuses or inflates the layout, and readArguments starts two requests:
 * query_job_info, whose data bindJobDetail spreads over many small binders, and
 * job_detail_similar. Login state lives in AppPreferences tokens, and many actions divert to
 * requireLogin when no token exists. Cross-screen state goes through the static pendingAction,
 * which onResume reads, and through Activity request codes 257 (chat), 258 (gossip release) and
 * 273 (login). Work tied to page visibility hangs off setUserVisibleHint and getUserVisibleHint.
 */
package com.app.huibo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.huibo.NetWorkRequest;
import com.app.huibo.R;
import com.app.huibo.activity.adapter.JobDetailCompanyJobsAdapter;
import com.app.huibo.callback.NetCallback;
import com.app.huibo.presenter.LoginPresenter;
import com.app.huibo.presenter.RongAccountPresenter;
import com.app.huibo.utils.AppPreferences;
import com.app.huibo.utils.BitmapUtils;
import com.app.huibo.utils.CommonUtils;
import com.app.huibo.utils.DateUtils;
import com.app.huibo.utils.ImManager;
import com.app.huibo.utils.ImageLoader;
import com.app.huibo.utils.JobFlagUtils;
import com.app.huibo.utils.JobInfoUtils;
import com.app.huibo.utils.LocationManager;
import com.app.huibo.utils.LocationTagHelper;
import com.app.huibo.utils.TextSpanUtils;
import com.app.huibo.utils.LogUtils;
import com.app.huibo.utils.MapLocator;
import com.app.huibo.utils.OneKeyLoginUtils;
import com.app.huibo.utils.PhotoPicker;
import com.app.huibo.utils.StreamFieldReader;
import com.app.huibo.utils.ToastUtils;
import com.app.huibo.utils.AddressSelectionHolder;
import com.app.huibo.utils.stats.ResumeStatsHelper;
import com.app.huibo.widget.ActiveTimePopup;
import com.app.huibo.widget.ApplySuccessDialog;
import com.app.huibo.widget.AutoLineFeedWidget;
import com.app.huibo.widget.CallPhoneDialog;
import com.app.huibo.widget.ConfirmDialog;
import com.app.huibo.widget.CustomTextImageMix;
import com.app.huibo.widget.MobileBindDialog;
import com.app.huibo.widget.ShareDialog;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.TransitRouteLine;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobDetailFragment extends BaseFragment {
    /**
     * Shared by every instance because it is static. bindViews resets it to empty, startDeliver
     * writes "1" and the chat confirm dialog writes "2". onResume starts a delivery only when the
     * value is "3", then clears it.
     */
    public static String pendingAction = "";

    private TextView salaryPrecise;
    private String jobFlag;
    private TextView recruitTrainNotice;
    private String jobId;
    private TextView hrName;
    private String companyFlag;
    private TextView reversionRateAndTime;
    private String companyId;
    private TextView hrIntroduce;
    private String accountId;
    private TextView dutyPrecise;
    private String shareUrl;
    private TextView workQualificationsTitle;
    private String logoPath;
    private TextView workQualifications;
    private String pageParam;
    private TextView welfareTitle;
    private String spreadId;
    private TextView detailAddress;
    private TextView lineDescription;
    private LocationManager locationManager;
    private TextView chatNext;
    private String recruitType;
    private TextView chatUninterested;
    private TextView goingChat;
    private TextView completeResume;
    private ImageView completeResumeArrow;
    private ActiveTimePopup activeTimePopup;
    private TextView createResume;
    private ImageView companyLogo;
    private ImageView screenShot;
    private ImageView banner;
    private ImageView blueRecruitAdv;
    private ImageView hrPhoto;
    private ImageView collectIcon;
    private AutoLineFeedWidget workDutyLabel;
    private AutoLineFeedWidget welfareLayout;
    private TextureMapView mapView;
    private RelativeLayout companyInfo;
    private LinearLayout bottomButton;
    private LinearLayout morePosition;
    private LinearLayout screenShotLayout;
    private LinearLayout allLayout;
    private LinearLayout similarPositions;
    private LinearLayout similarPositionsLayout;
    private LinearLayout defaultBottomButton;
    private LinearLayout chatBottomButton;
    private LinearLayout createResumeLayout;
    private LinearLayout multiCompanyJobs;
    private LinearLayout multiAddress;
    private TextView multiCompanyJobsTitle;
    private TextView multiAddressMore;
    private View rootView;
    private RecyclerView multiCompanyJobsList;
    private TextView station;
    private LinearLayout multiAddressLayout;
    private TextView salary;
    private ScrollView scrollView;
    private TextView baseSalary;
    private CustomTextImageMix companyName;
    private TextView specialty;
    private JobDetailCompanyJobsAdapter companyJobsAdapter;
    private TextView companyNature;
    private TextView workDuties;
    private TextView deliverResumeButton;
    private TextView callPhoneButton;
    private TextView chatButton;
    private TextView showNextPosition;
    private TextView recruitRequirements;
    /**
     * Starts empty and is replaced in onCreate by the "data" map from the arguments. readArguments
     * and the more-positions click read it.
     */
    private HashMap<String, String> params = new HashMap<>();
    /**
     * Built by bindApplyAndChatButtons only while the chat button is visible, and handed to
     * ChatActivity as "param_map". An empty map means the chat click does nothing.
     */
    private HashMap<String, String> chatParams = new HashMap<>();
    /**
     * Scratch map reused by several click handlers and by deliverResume. Each user clears it
     * before filling it, so no values carry over between screens.
     */
    private HashMap<String, String> navParams = new HashMap<>();
    /**
     * Comes from the "lastPosition" argument and only picks the placeholder text shown when the
     * posting has no job flag.
     */
    private boolean lastPosition = false;
    private boolean fromSchool = false;
    private boolean favourite = false;
    private String comeFromActivity = "";
    /**
     * Holds up to three decoded, non-empty numbers, in the order first, second, call center. Its
     * size decides between dialing directly and showing a choice dialog.
     */
    private List<String> phoneNumbers = new ArrayList<>();
    /**
     * True when the details were loaded without a login token. setUserVisibleHint uses it to
     * reload once a token exists.
     */
    private boolean needLogin = false;
    private String showSchoolApplySid = "";
    private String kuaimiAdvertId = "";
    private boolean showAllowOnlineHr = false;
    private String activeTime = "";
    private String accountPhoto = "";
    private boolean fromChatGoJob = false;
    private boolean imReported = false;
    private String imTargetUserId = "";
    /**
     * Starts false, so the first onResume always requests the resume tips. It becomes true once a
     * response carries neither tip, and from then on no more tip requests are made.
     */
    private boolean resumeTipsEmpty = false;
    private String pushMessageId = "";
    /**
     * Makes the automatic delivery for multi-address postings happen at most once per fragment
     * instance, even though bindJobDetail runs again on every reload.
     */
    private boolean deliverTriggered = false;
    /**
     * Last job data passed to bindJobDetail. The "more addresses" click redraws the address list
     * from it without another request.
     */
    private JSONObject detailJson = null;
    /**
     * Set when the user opens another address of the same job, so the next onResume reloads this
     * posting.
     */
    private boolean needRefreshOnResume = false;
    /**
     * Picks which resume screen opens when the user has no resume yet: CreateResumeActivity when
     * true, ResumeBaseInfoActivity otherwise. It is overwritten from is_need_att_resume on every
     * bind.
     */
    private boolean needAttResume = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates and binds views only once. Later calls reuse the same view tree and the state
        // held in the bound fields.
        if (rootView == null) {
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_job_detail, null);
            bindViews();
        }

        // A reused root may still be attached to the container of an earlier view creation.
        // Android throws if a view that already has a parent is added again, so it is detached
        // first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        // Runs on every onCreateView, not only the first one, so the location manager is rebuilt
        // and the job info is requested again whenever the view is recreated.
        readArguments();

        return rootView;
    }

    private void readArguments() {
        comeFromActivity = CommonUtils.getMapValue(params, "comeFromThatActivity");
        fromSchool = CommonUtils.getMapValue(params, "from_school").equals("1");
        jobFlag = CommonUtils.getMapValue(params, "job_flag");
        pageParam = CommonUtils.getMapValue(params, "");
        spreadId = CommonUtils.getMapValue(params, "spread_id");

        fromChatGoJob = TextUtils.equals(CommonUtils.getMapValue(params, "chatGoJobDetail"), "1");
        imTargetUserId = CommonUtils.getMapValue(params, "im_targetUserId");

        pushMessageId = CommonUtils.getMapValue(params, "push_message_id");

        locationManager = new LocationManager(getActivity());
        // The listener receives a file path, which is handed to onScreenshot to show a delayed
        // thumbnail.
        locationManager.setListener(path -> onScreenshot(path));

        companyInfo.setVisibility(View.VISIBLE);
        // An empty job flag marks a placeholder page: only the "more positions" block is shown,
        // with text chosen by lastPosition, and no request is made.
        if (TextUtils.isEmpty(jobFlag)) {
            morePosition.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
            bottomButton.setVisibility(View.GONE);
            screenShotLayout.setVisibility(View.GONE);
            showNextPosition.setText(lastPosition ? "已经是最后一个公司了" : "继续滑动查看下一个公司职位");
        } else {
            loadJobInfo();
            loadSimilarJobs();
        }
        // Postings opened from a chat get the chat action bar (next, not interested, go to chat).
        // All others get the default bar (chat, call, deliver).
        chatBottomButton.setVisibility(fromChatGoJob ? View.VISIBLE : View.GONE);
        defaultBottomButton.setVisibility(fromChatGoJob ? View.GONE : View.VISIBLE);

        AddressSelectionHolder.refresh();
        // Type 1 reports that the page was opened. reportBroadcastInfo sends it only when the
        // posting came from a push message.
        reportBroadcastInfo(1);
    }

    private void bindViews() {
        // Title bar and loading view must exist before any view lookups, because setPageState and
        // the reload flow depend on them.
        initTitleBar(rootView);
        initLoadingView(rootView);

        station = findView(rootView, R.id.tv_station);
        salary = findView(rootView, R.id.tv_salary);
        baseSalary = findView(rootView, R.id.tv_salaryMore);
        specialty = findView(rootView, R.id.tv_specialty);
        // Views found through findClickableView with true get this fragment's onClick. Each of
        // their ids has a case in onClick.
        chatButton = findClickableView(rootView, R.id.tv_chat, true);
        callPhoneButton = findClickableView(rootView, R.id.tv_callPhone, true);

        companyNature = findView(rootView, R.id.tv_companyNature);
        workDuties = findView(rootView, R.id.tv_workDuties);
        deliverResumeButton = findClickableView(rootView, R.id.tv_deliverResume, true);
        showNextPosition = findView(rootView, R.id.tv_showNextPosition);
        recruitRequirements = findView(rootView, R.id.tv_recruitBasicRequirements);
        salaryPrecise = findView(rootView, R.id.tv_salaryPrecise);
        recruitTrainNotice = findClickableView(rootView, R.id.tv_recruitTrainNotice, true);

        hrName = findView(rootView, R.id.tv_hrName);
        reversionRateAndTime = findView(rootView, R.id.tv_reversionRateAndTime);
        hrIntroduce = findView(rootView, R.id.tv_hrIntroduce);

        dutyPrecise = findView(rootView, R.id.tv_dutyPrecise);
        workQualificationsTitle = findView(rootView, R.id.tv_workQualificationsTitle);
        workQualifications = findView(rootView, R.id.tv_workQualifications);
        welfareTitle = findView(rootView, R.id.tv_welfareTitle);

        chatNext = findClickableView(rootView, R.id.tv_chatNext, true);
        chatUninterested = findClickableView(rootView, R.id.tv_chatUninterested, true);
        goingChat = findClickableView(rootView, R.id.tv_goingChat, true);

        workDutyLabel = findView(rootView, R.id.al_workDutyLabel);
        welfareLayout = findView(rootView, R.id.al_welfare);
        mapView = findView(rootView, R.id.mapView);
        detailAddress = findView(rootView, R.id.tv_detailAddress);
        lineDescription = findView(rootView, R.id.tv_lineDescription);
        companyInfo = findClickableView(rootView, R.id.rl_companyInfo, true);
        companyLogo = findView(rootView, R.id.iv_companyLogo);
        screenShot = findView(rootView, R.id.iv_screenShot);
        banner = findClickableView(rootView, R.id.iv_banner, true);
        blueRecruitAdv = findClickableView(rootView, R.id.iv_blueRecruitAdv, true);
        hrPhoto = findView(rootView, R.id.iv_hrPhoto);

        bottomButton = findView(rootView, R.id.ll_bottomButton);
        morePosition = findView(rootView, R.id.ll_morePosition);
        screenShotLayout = findClickableView(rootView, R.id.ll_screenShot, true);
        allLayout = findView(rootView, R.id.ll_allLayout);
        similarPositions = findView(rootView, R.id.ll_addSimilarPositions);
        similarPositionsLayout = findView(rootView, R.id.ll_similarPositions);

        completeResume = findClickableView(rootView, R.id.tv_completeResume, true);
        completeResumeArrow = findView(rootView, R.id.iv_completeResumeArrow);
        createResume = findView(rootView, R.id.tv_createResume);
        createResumeLayout = findView(rootView, R.id.ll_createResume);

        multiCompanyJobs = findView(rootView, R.id.ll_multiCompanyJobs);
        multiAddress = findView(rootView, R.id.ll_multiAddress);
        multiCompanyJobsTitle = findClickableView(rootView, R.id.tv_multiCompanyJobsTitle, true);
        multiAddressMore = findClickableView(rootView, R.id.tv_multiAddressMore, true);
        multiCompanyJobsList = findView(rootView, R.id.rv_multiCompanyJobs);
        multiAddressLayout = findView(rootView, R.id.ll_multiAddressLayout);

        // These four are only bound as click targets. Their ids are never read again, and onClick
        // handles them.
        findClickableView(rootView, R.id.rl_address, true);
        findClickableView(rootView, R.id.btn_morePosition, true);
        findClickableView(rootView, R.id.rl_hrInfo, true);
        findClickableView(rootView, R.id.ll_addressInfo, true);
        scrollView = findView(rootView, R.id.scrollview);
        companyName = findView(rootView, R.id.customTextImageMix_companyName);
        // Spacing of the two label flows, used by showCompanyLabels and bindTagLabels.
        welfareLayout.setSpacing(10, 10);
        workDutyLabel.setSpacing(10, 10);
        // The company's other jobs scroll sideways. handleSimilarJobs fills the adapter later.
        multiCompanyJobsList.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false));
        companyJobsAdapter = new JobDetailCompanyJobsAdapter(getActivity());
        multiCompanyJobsList.setAdapter(companyJobsAdapter);

        defaultBottomButton = findView(rootView, R.id.ll_positionBottomDefaultButton);
        chatBottomButton = findView(rootView, R.id.ll_positionBottomChatButton);
        // Clears rows left from an earlier binding and hides the similar-jobs and banner areas
        // until data says to show them.
        similarPositions.removeAllViews();
        similarPositionsLayout.setVisibility(View.GONE);
        banner.setVisibility(View.GONE);
        blueRecruitAdv.setVisibility(View.GONE);//隐藏这个广告位

        // Clears any pending cross-screen action when a fresh view is built.
        pendingAction = "";
    }

    private void showResumeTips(JSONObject data) {
        // A null response body leaves both tips and resumeTipsEmpty as they were.
        if (data == null) return;
        String resumeInfoComplete = data.optString("resume_info_complete");
        String personUserName = data.optString("person_user_name");
        if (!TextUtils.isEmpty(resumeInfoComplete)) {
            String unionName = personUserName + (TextUtils.isEmpty(personUserName) ? "" : "");
            // The resume-completion line is built by TextSpanUtils from the user name and the
            // completion text. A tap on its clickable part opens the resume editor.
            TextSpanUtils.setClickableText(completeResume, unionName, resumeInfoComplete, "后我们才能更容易找到你哦~ >", R.color.color_ffc018, data1 -> openResumeEdit(data1));
            completeResume.setVisibility(View.VISIBLE);
            completeResumeArrow.setVisibility(View.VISIBLE);
        } else {
            completeResume.setVisibility(View.GONE);
            completeResumeArrow.setVisibility(View.GONE);
        }

        String createResumeTip = data.optString("create_resume_tip");
        if (!TextUtils.isEmpty(createResumeTip)) {
            SpannableString spannable = new SpannableString(createResumeTip);
            // The create-resume tip can hold two links: one that opens CreateResumeActivity and
            // one over the phrase 上传附件简历 that opens the same screen.
            LocationTagHelper onClickMixSpan = new LocationTagHelper(ContextCompat.getColor(requireContext(), R.color.color_ffc018));
            onClickMixSpan.setOnSpanClick(() -> openCreateResume());
            int mixFirstPosition = createResumeTip.indexOf("");
            if (mixFirstPosition > 0) {
                spannable.setSpan(onClickMixSpan, mixFirstPosition, mixFirstPosition + 4, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            int mixSecondPosition = createResumeTip.indexOf("上传附件简历");
            LocationTagHelper mixSecondSpan = new LocationTagHelper(ContextCompat.getColor(requireContext(), R.color.color_ffc018), false);
            mixSecondSpan.setOnSpanClick(() -> openCreateResumeFromTip());
            // A position greater than 0 means the phrase was found past the first character. The
            // span length of 6 matches the six characters of the phrase, so a phrase at index 0 or
            // a missing phrase gets no link.
            if (mixSecondPosition > 0) {
                spannable.setSpan(mixSecondSpan, mixSecondPosition, mixSecondPosition + 6, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            createResume.setText(spannable);
            createResume.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.recruit_icon, 0, 0, 0);
            // LinkMovementMethod is what lets the ClickableSpan-style spans on a TextView receive
            // taps.
            createResume.setMovementMethod(LinkMovementMethod.getInstance());
            createResumeLayout.setVisibility(View.VISIBLE);
        } else {
            createResumeLayout.setVisibility(View.GONE);
        }

        // Both tips empty stops onResume from requesting them again, for the life of this
        // fragment.
        resumeTipsEmpty = TextUtils.isEmpty(resumeInfoComplete) && TextUtils.isEmpty(createResumeTip);
    }

    private void openSimilarJob(String similarJobFlag, View view) {
        // A similar job opens as a new slide activity tagged with this fragment's class name. The
        // view argument is not used.
        JobDetailSlideActivity.start(getActivity(), JobDetailFragment.class.getSimpleName(), similarJobFlag, "", "", "", 0);
    }

    private void searchRoute(String address, String mapY, String mapX) {
        // The route search runs asynchronously and reports to showTransitDistance, which hides the
        // line when the result is null.
        MapLocator.searchTransitRouteByText(address, mapY, mapX, this::showTransitDistance);
    }

    private void showSchoolBanner(JSONObject data) {
        JSONObject school = data.optJSONObject("is_show_school_banner");
        if (school != null) {
            String bannerUrl = school.optString("banner_url");
            if (!TextUtils.isEmpty(bannerUrl)) {
                // The banner's tag carries its target link. The iv_banner click reads it and opens
                // it as a web page.
                banner.setTag(school.optString("href_url"));

                // The banner stays hidden until the bitmap arrives, and showBanner shows it only
                // when a bitmap was decoded.
                ImageLoader.getInstance().fetchBitmap(getActivity(), bannerUrl, this::showBanner);
            } else {
                banner.setVisibility(View.GONE);
            }
        } else {
            banner.setVisibility(View.GONE);
        }
    }

    /**
     * Part of the screenshot-share flow: the loading dialog appears, then one second later
     * openGossipRelease captures the page and dismisses the dialog.
     */
    private void afterShare() {
        showLoadingDialog("");
        new Handler().postDelayed(() -> openGossipRelease(), 1000);
    }

    private void requireLogin() {
        LoginActivity.startForResult(this, 273, new LoginPresenter.LoginCallback() {
            // After a successful login, the details are reloaded only if a token was actually
            // stored. onActivityResult with code 273 can also reload, so a login may bring two
            // loads.
            @Override
            public void onSuccess() {
                if (!TextUtils.isEmpty(AppPreferences.getTokens())) {
                    loadJobInfo();
                }
            }

            @Override
            public void onFailure(String code, String message) {
                // On failure the message is shown and one-key login is switched off through
                // OneKeyLoginUtils.
                ToastUtils.show(message);
                OneKeyLoginUtils.setLoginEnabled(false);
            }
        });
    }

    private void openRecommendPositions(boolean showFlag) {
        // Does nothing unless the flag is true. The caller passes the result of the same check
        // that chose this branch.
        if (showFlag) {
            Intent it = new Intent(getActivity(), DeliverResumeRecommendPositionActivity.class);
            it.putExtra("deliverResumeRecommendJobFlag", jobFlag);
            startActivity(it);
        }
    }

    /**
     * Handles the deliver_resume response. The first flag equal to "1" wins, in this order:
     * complete resume, update resume, recommended jobs, apply-count dialog; otherwise only a toast
     * appears.
     */
    private void handleDeliverResult(String content) {
        try {
            JSONObject json = new JSONObject(content);
            String msg = json.getString("msg");
            // getString and getBoolean throw when "msg" or "success" is missing. That lands in the
            // catch below, which re-enables the deliver button.
            if (json.getBoolean("success")) {
                JSONObject data = json.getJSONObject("data");

                if (TextUtils.equals("1", data.optString("complete_resume_show"))) {
                    //等于1的时候走补充简历逻辑，等于0的时候为原逻辑
                    Intent intent = new Intent(getActivity(), CompleteResumeActivity.class);
                    intent.putExtra("key_complete_resume_type", true);
                    intent.putExtra("key_complete_resume_data", data.toString());
                    intent.putExtra("key_complete_job_flag", jobFlag);
                    startActivity(intent);
                } else if (TextUtils.equals("1", data.optString("update_resume_show"))) {
                    //更新简历指引
                    Intent intent = new Intent(getActivity(), CompleteResumeActivity.class);
                    intent.putExtra("key_complete_resume_type", false);
                    intent.putExtra("key_complete_resume_data", data.toString());
                    intent.putExtra("key_complete_job_flag", jobFlag);
                    startActivity(intent);
                } else if (TextUtils.equals("1", data.optString("need_recommend_jobs"))) {
                    //推荐职位指引页
                    openRecommendPositions(TextUtils.equals(data.optString("need_recommend_jobs"), "1"));
                } else if (TextUtils.equals("1", data.optString("is_show_job_apply_count"))) {
                    //弹出投递成功提示窗
                    new ApplySuccessDialog(getActivity(), data).show();
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtils.show(msg);
                    }
                } else {
                    ToastUtils.show(TextUtils.isEmpty(msg) ? "" : msg);
                }

                // Any successful delivery greys out and disables the button, whichever guide
                // screen was opened, then reports type 2 for push-sourced postings.
                setDeliverButton(false, false, "");
                reportBroadcastInfo(2);

                // An extra stats report is sent only when this page was opened from the delivery
                // recommendation list.
                if (TextUtils.equals(comeFromActivity, DeliverResumeRecommendPositionActivity.class.getSimpleName())) {
                    ResumeStatsHelper.report("");
                }
            } else {
                // A server refusal leaves the button active so the user can try again.
                setDeliverButton(true, true, "");
                ToastUtils.show(msg);
            }
        } catch (Exception e) {
            setDeliverButton(true, true, "");
            e.printStackTrace();
            ToastUtils.show("");
        } finally {
            // Closes the loading dialog opened by deliverResume on every path, including parse
            // failures.
            dismissLoadingDialog();
        }
    }

    private void moveMapTo(LatLng latLng) {
        // The map is a static preview: controls and all gestures are off, so taps go to the
        // surrounding address row instead.
        mapView.setEnabled(false);
        mapView.showScaleControl(false);
        mapView.showZoomControls(false);
        UiSettings uiSettings = mapView.getMap().getUiSettings();
        uiSettings.setAllGesturesEnabled(false);
        MapStatus.Builder builder = new MapStatus.Builder();
        // Zoom level 16, centred on the company coordinates from bindCompanyInfo.
        builder.zoom(16).target(latLng);
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(builder.build());
        mapView.getMap().setMapStatus(mapStatusUpdate);
    }

    private void onScreenshot(String path) {
        // The thumbnail appears three seconds after the path is reported.
        new Handler().postDelayed(() -> showScreenshot(path), 3000);
    }

    private void handleSimilarJobs(String msg) {
        try {
            JSONObject json = new JSONObject(msg);
            // Any failure (unsuccessful response, empty array or bad JSON) hides the company-jobs
            // strip. A successful response fills the adapter and sets the title without changing
            // the strip's visibility.
            if (json.optBoolean("success")) {
                JSONArray data = json.optJSONArray("data");
                if (data == null || data.length() <= 0) {
                    multiCompanyJobs.setVisibility(View.GONE);
                    return;
                }
                JSONObject page = json.optJSONObject("page");
                if (page != null) {
                    multiCompanyJobsTitle.setText(page.optString("title"));
                }
                companyJobsAdapter.setJobs(data);
            } else {
                multiCompanyJobs.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            LogUtils.log(e.getLocalizedMessage());
            multiCompanyJobs.setVisibility(View.GONE);
        }
    }

    //展示截图
    private void showScreenshot(String path) {
        // Decodes the full screenshot (size arguments 0, 0), rewrites it to
        // PhotoPicker.screenshotPath, then decodes that file again at the preview's size. The
        // ll_screenShot click later sends the same file to the gossip page.
        Bitmap bitmap = BitmapUtils.decodeSampledBitmap(getActivity(), path, 0, 0, true);
        boolean b = BitmapUtils.compressBitmapToFile(bitmap, PhotoPicker.screenshotPath, 150);
        if (b) {
            Bitmap bitmap1 = BitmapUtils.decodeSampledBitmap(getActivity(), PhotoPicker.screenshotPath, screenShot.getWidth(), screenShot.getHeight(), true);
            screenShot.setImageBitmap(bitmap1);
            screenShotLayout.setVisibility(View.VISIBLE);
            // The preview hides itself three seconds after appearing.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    screenShotLayout.setVisibility(View.GONE);
                }
            }, 3000);
        }
    }

    private void openGossipRelease() {
        // Captures the whole job content layout as a bitmap. Only if writing the file succeeds is
        // the gossip page opened, with request code 258 and the job id as "param_ids".
        Bitmap bitmap = BitmapUtils.captureView(allLayout);
        boolean b = BitmapUtils.compressBitmapToFile(bitmap, PhotoPicker.screenshotPath, 150);
        if (b) {
            HashMap<String, String> map = new HashMap<>();
            map.put("whichPage", JobDetailFragment.class.getSimpleName());
            map.put("imagePath", PhotoPicker.screenshotPath);
            map.put("param_ids", jobId);
            map.put("gossip_type", "1");

            Intent intent = new Intent(getActivity(), GossipReleaseActivity.class);
            intent.putExtra("param_map", map);
            startActivityForResult(intent, 258);
        }
        // Runs on both paths, closing the dialog opened in afterShare.
        dismissLoadingDialog();
    }

    /**
     * Callback from the text-folding helper: it puts back the full description and shows the
     * qualification, specialty and welfare sections again by the same rules as an unfolded
     * description. The result argument is not used.
     */
    private void applyDescriptionLayout(String content, boolean hasQualification, String profession, String result) {
        workDuties.setText(content);
        workQualificationsTitle.setVisibility(hasQualification ? View.VISIBLE : View.GONE);
        workQualifications.setVisibility(hasQualification ? View.VISIBLE : View.GONE);
        specialty.setVisibility(!TextUtils.isEmpty(profession) ? View.VISIBLE : View.GONE);
        // The welfare title and chips follow whether any chip was added, not the raw rewards
        // string.
        welfareTitle.setVisibility(welfareLayout.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        welfareLayout.setVisibility(welfareLayout.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    private void showBlueAdvImage(Bitmap result) {
        if (result != null) {
            blueRecruitAdv.setImageBitmap(result);
            blueRecruitAdv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * isNotInterested is the state before the request and aBoolean is the request's success. For
     * example, with a previous state of true and success, the tag becomes "0", the chat shortcut
     * appears and "next" appears unless this is the host's last page.
     */
    private void updateNotInterested(boolean isNotInterested, Boolean aBoolean) {
        if (aBoolean) {
            chatUninterested.setEnabled(true);
            chatUninterested.setText(isNotInterested ? "" : "已设置不感兴趣(点击取消)");
            goingChat.setVisibility(isNotInterested ? View.VISIBLE : View.GONE);
            chatUninterested.setTag(isNotInterested ? "0" : "1");

            if (isNotInterested) {
                // The host must be a JobDetailSlideActivity, otherwise this cast throws.
                if (((JobDetailSlideActivity) getActivity()).isLastPage()) {
                    findView(rootView, R.id.tv_chatNext).setVisibility(View.GONE);
                } else {
                    findView(rootView, R.id.tv_chatNext).setVisibility(View.VISIBLE);
                }
            } else {
                // Setting the flag hides both the go-to-chat and next actions, matching the
                // initial binding of a not-interested posting.
                chatNext.setVisibility(View.GONE);
            }
        } else {
            ToastUtils.show("");
        }
    }

    private void adjustDescriptionLayout(boolean hasQualification, String profession, String content) {
        // Called through workDuties.post, after layout. Before layout getLineCount would report 0
        // and every description would count as short.
        int lineCount = workDuties.getLineCount();
        // Up to 18 lines show all sections as the data allows. For example, 25 lines hide the
        // sections below and fold the text to 18 lines with an expand link, whose callback is
        // applyDescriptionLayout.
        if (lineCount <= 18) {
            workQualificationsTitle.setVisibility(hasQualification ? View.VISIBLE : View.GONE);
            workQualifications.setVisibility(hasQualification ? View.VISIBLE : View.GONE);
            specialty.setVisibility(!TextUtils.isEmpty(profession) ? View.VISIBLE : View.GONE);
            welfareTitle.setVisibility(welfareLayout.getChildCount() > 0 ? View.VISIBLE : View.GONE);
            welfareLayout.setVisibility(welfareLayout.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        } else {
            workQualificationsTitle.setVisibility(View.GONE);
            workQualifications.setVisibility(View.GONE);
            specialty.setVisibility(View.GONE);
            welfareTitle.setVisibility(View.GONE);
            welfareLayout.setVisibility(View.GONE);
            LocationTagHelper.setFoldText(workDuties, content, 18, "", R.color.base_color, hasQualification,
                    result -> applyDescriptionLayout(content, hasQualification, profession, result));
        }
    }

    private void openMultiAddressJob(JSONObject job, View view) {
        // Opening a sibling address marks this page for a reload on return, since that page may
        // deliver a resume for the same job. The "page_multi_address_job" source makes the opened
        // page deliver automatically once loaded.
        needRefreshOnResume = true;
        JobDetailSlideActivity.open(getActivity(), "page_multi_address_job", job.optString("job_flag"));
    }

    private void openAddressJob(JSONObject job, View view) {
        // Same as the apply path, but without the source tag, so the opened page does not deliver
        // by itself.
        needRefreshOnResume = true;
        JobDetailSlideActivity.open(getActivity(), "", job.optString("job_flag"));
    }

    private void openCreateResume() {
        CommonUtils.startActivity(this, CreateResumeActivity.class);
    }

    private void openCreateResumeFromTip() {
        CommonUtils.startActivity(this, CreateResumeActivity.class);
    }

    /**
     * The data argument from the span callback is not used. The editor always opens the same way.
     */
    private void openResumeEdit(String data) {
        CommonUtils.startActivity(this, ResumeEditActivity.class);
    }

    private void showTransitDistance(TransitRouteLine transitRouteLine) {
        // A null route, such as a failed search, hides the distance line.
        if (transitRouteLine != null) {
            lineDescription.setVisibility(View.VISIBLE);
            int distance = transitRouteLine.getDistance();
            String formattedDistance;
            // Distances above 1000 are divided by 1000f before formatting. For example, 2500
            // becomes 2.5, while 800 is formatted unchanged.
            if (distance > 1000) {
                formattedDistance = String.format(Locale.getDefault(), "", distance / 1000f);
            } else {
                formattedDistance = String.format(Locale.getDefault(), "", distance);
            }
            String formattedDuration = DateUtils.formatDuration(transitRouteLine.getDuration());
            // The distance and duration are wrapped in red font tags and rendered through
            // CommonUtils.fromHtml.
            String description = MessageFormat.format("距你当前<font color=#FF4148>{0}</font>，公交地铁需要<font color=#FF4148>{1}</font>", formattedDistance, formattedDuration);
            lineDescription.setText(CommonUtils.fromHtml(description));
        } else {
            lineDescription.setVisibility(View.GONE);
        }
    }

    private void showBanner(Bitmap bitmap) {
        // A failed download hides the banner rather than showing an empty image.
        if (bitmap != null) {
            banner.setImageBitmap(bitmap);
            banner.setVisibility(View.VISIBLE);
        } else {
            banner.setVisibility(View.GONE);
        }
    }

    private void loadSimilarJobs() {
        Map<String, String> params = new HashMap<>();
        params.put("job_flag", jobFlag);
        // Only the job flag is sent. The result fills the horizontal company-jobs strip through
        // handleSimilarJobs.
        NetWorkRequest.request(getActivity(), "job_detail_similar", params, result -> handleSimilarJobs(result));
    }

    private void loadJobInfo() {
        // State 1 is the loading state. bindJobDetail switches to 2 on success, and the callback
        // below uses 3 with a message on failure.
        setPageState(1);

        Map<String, String> params = new HashMap<>();
        params.put("job_flag", jobFlag);
        params.put("from_school", fromSchool ? "1" : "0");
        params.put("", pageParam);
        params.put("rong_id", imTargetUserId);
        // Stored coordinates from JobFlagUtils are sent along with the request.
        params.put("map_x", JobFlagUtils.getValue("2"));
        params.put("map_y", JobFlagUtils.getValue("1"));

        NetWorkRequest.request(getActivity(), "query_job_info", params, new NetCallback() {
            @Override
            public void onResponse(String msg) {
                try {
                    JSONObject json = new JSONObject(msg);
                    if (json.optBoolean("success")) {
                        JSONObject data = json.optJSONObject("data");
                        // data may be absent even on success. bindJobDetail then fails inside its
                        // own try and only logs.
                        bindJobDetail(data);
                    } else {
                        setPageStateWithMessage(3, json.optString("msg"));
                    }
                } catch (JSONException e) {
                    // Unparseable responses show a fixed not-found message instead of the server
                    // text.
                    setPageStateWithMessage(3, "对不起，没找到您要的信息！");
                    LogUtils.log(e.getLocalizedMessage());
                }
            }
        });

    }

    private void showSimilarJobs(JSONArray data) {
        // A null or empty list hides the whole similar-positions block.
        if (data == null || data.length() == 0) {
            similarPositionsLayout.setVisibility(View.GONE);
            return;
        }
        try {
            // Rows are rebuilt from scratch on every bind, so reloads never duplicate them.
            similarPositions.removeAllViews();
            similarPositionsLayout.setVisibility(View.VISIBLE);
            similarPositions.setVisibility(View.VISIBLE);
            for (int i = 0; i < data.length(); i++) {
                View similarPositionView = LayoutInflater.from(getActivity()).inflate(R.layout.item_job_detail_similar_position, similarPositions, false);
                RelativeLayout rl_morePosition = similarPositionView.findViewById(R.id.rl_morePosition);
                LinearLayout ll_allLayout = similarPositionView.findViewById(R.id.ll_allLayout);
                CustomTextImageMix customTextImageMix_positionName = similarPositionView.findViewById(R.id.customTextImageMix_positionName);
                CustomTextImageMix customTextImageMix_companyName = similarPositionView.findViewById(R.id.customTextImageMix_companyName);
                ImageView iv_newReleasePositionLabel = similarPositionView.findViewById(R.id.iv_newReleasePositionLabel);
                ImageView iv_companyLogo = similarPositionView.findViewById(R.id.iv_companyLogo);
                TextView tv_salary = similarPositionView.findViewById(R.id.tv_salary);
                TextView tv_videoInterviewFlag = similarPositionView.findViewById(R.id.tv_videoInterviewFlag);
                TextView tv_companyCalling = similarPositionView.findViewById(R.id.tv_companyCalling);
                AutoLineFeedWidget al_addressEduLabel = similarPositionView.findViewById(R.id.al_positionAddressEduLabel);
                TextView tv_time = similarPositionView.findViewById(R.id.tv_time);
                TextView tv_footPrintRelRecommendFlag = similarPositionView.findViewById(R.id.tv_footPrintRecommendFlag);
                View view_topDivisionLine = similarPositionView.findViewById(R.id.view_topDivisionLine);
                View view_positionBottomLine = similarPositionView.findViewById(R.id.view_positionBottomLine);
                View view_companyBottomLine = similarPositionView.findViewById(R.id.view_companyBottomLine);

                // Each row reuses a list item layout: the divider becomes 0.5dp with 15dp side
                // margins, and the company footer and "more" parts of that layout are hidden.
                LinearLayout.LayoutParams topDivisionParams = (LinearLayout.LayoutParams) view_topDivisionLine.getLayoutParams();
                topDivisionParams.height = CommonUtils.dp2px(0.5f);
                topDivisionParams.rightMargin = CommonUtils.dp2px(15);
                topDivisionParams.leftMargin = CommonUtils.dp2px(15);
                view_topDivisionLine.setLayoutParams(topDivisionParams);
                rl_morePosition.setVisibility(View.GONE);
                view_positionBottomLine.setVisibility(View.INVISIBLE);
                view_companyBottomLine.setVisibility(View.GONE);
                ll_allLayout.setBackgroundResource(R.drawable.common_list_item_click_effect);
                // The first row has no top divider, so dividers only separate rows.
                view_topDivisionLine.setVisibility(i == 0 ? View.GONE : View.VISIBLE);

                JSONObject similarPosition = data.optJSONObject(i);
                String myJobFlag = similarPosition.optString("job_flag");
                String roleType = similarPosition.optString("video_word");
                tv_videoInterviewFlag.setVisibility(TextUtils.isEmpty(roleType) ? View.GONE : View.VISIBLE);
                tv_videoInterviewFlag.setText(roleType);

                int isApply = similarPosition.optInt("is_applied");
                boolean deliver = isApply == 1;
                String mySpreadId = similarPosition.optString("spread_id");

                // The time field is always set empty.
                String date = "";
                tv_time.setText(date);
                JobInfoUtils.setLabels(getActivity(),
                        al_addressEduLabel,
                        similarPosition.optString("area_name"),
                        similarPosition.optString("degree_text"),
                        similarPosition.optString("workyear_text")
                );
                tv_footPrintRelRecommendFlag.setVisibility(TextUtils.equals(similarPosition.optString("is_from_foot"), "1") ? View.VISIBLE : View.GONE);
                tv_salary.setText(similarPosition.optString("salary_text"));
                tv_companyCalling.setText(similarPosition.optString("company_bright_spot"));
                String logo = similarPosition.optString("company_photo");

                // The default logo is set first so a reused or failed image never shows another
                // company's logo. The tag records which URL belongs to the view.
                iv_companyLogo.setImageResource(R.mipmap.company_default_img);
                if (!TextUtils.isEmpty(logo)) {
                    iv_companyLogo.setTag(logo);
                    ImageLoader.getInstance().displayImageCached(getActivity(), logo, iv_companyLogo, R.mipmap.company_default_img, true);
                } else {
                    iv_companyLogo.setTag("");
                }
                List<Integer> labelIds = new ArrayList<>();
                // Icons in front of the job title follow a fixed order: chat, then either applied
                // or (urgent/promoted, re-apply type 2 or 5). For example, an applied job with
                // online talk gets the chat and applied icons, and its urgent flag is ignored.
                iv_newReleasePositionLabel.setVisibility("1".equals(similarPosition.optString("is_new")) ? View.VISIBLE : View.GONE);

                if (similarPosition.optString("allow_online_talk").equals("1")) {
                    labelIds.add(R.mipmap.position_chat_icon);
                }
                if (deliver) {
                    labelIds.add(R.mipmap.have_cast_img);
                } else {
                    // A job counts as urgent when is_urgent is "1" or when it carries any spread
                    // id.
                    if (TextUtils.equals("1", similarPosition.optString("is_urgent")) || !TextUtils.isEmpty(mySpreadId)) {
                        labelIds.add(R.mipmap.home_emergency_img);
                    }
                    String reApplyType = similarPosition.optString("re_apply_type");
                    if (reApplyType.equals("2")) {
                        labelIds.add(R.mipmap.liangrihuifu);
                    } else if (reApplyType.equals("5")) {
                        labelIds.add(R.mipmap.wurihuifu);
                    }
                }

                customTextImageMix_positionName.setIconsAndText(labelIds, similarPosition.optString("station"));
                customTextImageMix_companyName.setText(similarPosition.optString("company_name"));

                // myJobFlag is captured per row, so each click opens its own job.
                similarPositionView.setOnClickListener(v -> openSimilarJob(myJobFlag, v));
                similarPositions.addView(similarPositionView);
            }
        } catch (Exception e) {
            // Any failure while building rows hides the whole block, including rows already added.
            similarPositionsLayout.setVisibility(View.GONE);
            e.getLocalizedMessage();
        }
    }

    /**
     * Sends the same identifiers as loadJobInfo, without coordinates. A successful response drives
     * both the resume tips and the advert image.
     */
    private void loadResumeCompleteTip() {
        Map<String, String> map = new HashMap<>();
        map.put("job_flag", jobFlag);
        map.put("from_school", fromSchool ? "1" : "0");
        map.put("", pageParam);
        map.put("rong_id", imTargetUserId);

        NetWorkRequest.request(getActivity(), "job_details_resume_complete_tip", map, new NetCallback() {
            @Override
            public void onResponse(String msg) {
                try {
                    JSONObject json = new JSONObject(msg);
                    if (json.optBoolean("success")) {
                        JSONObject obj = json.optJSONObject("data");
                        showResumeTips(obj);
                        showKuaimiAdvert(obj);
                    }
                } catch (JSONException e) {
                    LogUtils.log(e.getLocalizedMessage());
                }
            }
        });
    }

    private void showCompanyLabels(String rewards) {
        // An empty rewards string hides the welfare title and chips. Otherwise old chips are
        // removed and one chip is inflated per split piece.
        if (TextUtils.isEmpty(rewards)) {
            welfareLayout.setVisibility(View.GONE);
            welfareTitle.setVisibility(View.GONE);
        } else {
            welfareTitle.setVisibility(View.VISIBLE);
            welfareLayout.setVisibility(View.VISIBLE);
            welfareLayout.removeAllViews();
            String labels[] = rewards.split("");
            for (String label : labels) {
                View similarPositionView = LayoutInflater.from(getActivity()).inflate(R.layout.item_search_company_label, welfareLayout, false);
                TextView tv_companyLabel = similarPositionView.findViewById(R.id.tv_companyLabel);
                tv_companyLabel.setText(label);

                welfareLayout.addView(similarPositionView);
            }
        }
    }

    private void showKuaimiAdvert(JSONObject data) {
        JSONObject kuaimi_drainage = data.optJSONObject("kuaimi_drainage");
        // Without a "kuaimi_drainage" object the advert slot stays hidden, as bindViews left it.
        // The link goes into the view's tag for the iv_blueRecruitAdv click.
        if (kuaimi_drainage != null) {
            kuaimiAdvertId = kuaimi_drainage.optString("advert_id");
            blueRecruitAdv.setTag(kuaimi_drainage.optString("link"));
            // showBlueAdvImage shows the slot only when a bitmap came back.
            ImageLoader.getInstance().displayImageWithCallback(getActivity(), kuaimi_drainage.optString("banner"), blueRecruitAdv, result -> showBlueAdvImage(result), false);
        }
    }

    private void saveSearchPreferences(JSONObject data) {
        try {
            // A missing other_data makes the next line throw. The catch logs it and nothing is
            // saved.
            JSONObject other_data = data.optJSONObject("other_data");
            String area_id = other_data.optString("area_id");
            String area_name = other_data.optString("area_name");
            String jobsort = other_data.optString("jobsort");
            String jobsort_name = other_data.optString("jobsort_name");
            // Each pair is stored as {"code","name"} JSON and only when both parts are non-empty,
            // so a partial pair never overwrites the saved value.
            if (!TextUtils.isEmpty(area_id) && !TextUtils.isEmpty(area_name)) {
                JSONObject areaJson = new JSONObject();
                areaJson.put("code", area_id);
                areaJson.put("name", area_name);
                JobFlagUtils.putValue("13", areaJson.toString());
            }
            if (!TextUtils.isEmpty(jobsort) && !TextUtils.isEmpty(jobsort_name)) {
                JSONObject sortsJson = new JSONObject();
                sortsJson.put("code", jobsort);
                sortsJson.put("name", jobsort_name);
                JobFlagUtils.putValue("14", sortsJson.toString());
            }
        } catch (Exception e) {
            LogUtils.log(e.getLocalizedMessage());
        }
    }

    private void bindApplyAndChatButtons(JSONObject detail) {
        // 解析联系电话
        phoneNumbers.clear();
        // All three numbers go through StreamFieldReader.decode with the "password_stream" value
        // as the second argument. Empty results are dropped below.
        String stream = detail.optString("password_stream");
        String first = StreamFieldReader.decode(detail.optString(""), stream);
        String second = StreamFieldReader.decode(detail.optString(""), stream);
        String callCenter = StreamFieldReader.decode(detail.optString(""), stream);

        if (!TextUtils.isEmpty(first)) phoneNumbers.add(first);
        if (!TextUtils.isEmpty(second)) phoneNumbers.add(second);
        if (!TextUtils.isEmpty(callCenter)) phoneNumbers.add(callCenter);

        // With no numbers the call button is hidden, so the single-number branch in onClick never
        // sees an empty list.
        callPhoneButton.setVisibility(phoneNumbers.size() == 0 ? View.GONE : View.VISIBLE);

        // 投递简历按钮
        String canApplyResume = detail.optString("can_apply_resume");
        // Only "0" hides the deliver button, and nothing here shows it again on a reload.
        if (canApplyResume.equals("0")) {
            deliverResumeButton.setVisibility(View.GONE);
        }

        // 即聊按钮
        chatButton.setVisibility(TextUtils.equals(detail.optString("allow_online_talk"), "1")
                ? View.VISIBLE : View.GONE);

        // An effect_status of 0 disables the deliver button and hides both chat and call.
        boolean deliver = (detail.optInt("effect_status") == 0);
        if (deliver) {
            setDeliverButton(false, false, "");
            chatButton.setVisibility(View.GONE);
            callPhoneButton.setVisibility(View.GONE);
        }

        // 判断是否可以投递简历
        if (!deliver && detail.optInt("can_apply") == 0) {
            setDeliverButton(false, false, "");
        }

        // 绑定即聊参数
        if (chatButton.getVisibility() == View.VISIBLE) {
            try {
                chatParams.put("im_targetUserId", detail.optString("job_qcloud_identifier"));
                chatParams.put("im_targetUserName", detail.optString("rong_user_name"));
                chatParams.put("im_targetUserHead", detail.optString("rong_photo"));
                chatParams.put("msg_template_content", detail.optString("msg_template_content"));

                JSONObject paramObj = new JSONObject();
                paramObj.put("chatCardType", "1");
                paramObj.put("job_id", jobId);
                paramObj.put("resume_id", detail.optString("resume_id"));
                chatParams.put("cardInfo", paramObj.toString());
            } catch (Exception e) {
                LogUtils.log(e.getLocalizedMessage());
            }
        }


        // 展示沟通按钮
        boolean notInterested = TextUtils.equals(detail.optString("is_not_interested"), "1");
        // The tag holds the current not-interested state for toggleNotInterested: "1" means set.
        chatUninterested.setTag(notInterested ? "1" : "0");
        if (notInterested) {
            chatUninterested.setText("已设置不感兴趣(点击取消)");
            goingChat.setVisibility(View.GONE);
            chatNext.setVisibility(View.GONE);
        }

        // The "next" action in the chat bar is hidden on the host's last page.
        if (chatBottomButton.getVisibility() == View.VISIBLE) {
            if (((JobDetailSlideActivity) getActivity()).isLastPage()) {
                findView(rootView, R.id.tv_chatNext).setVisibility(View.GONE);
            } else {
                findView(rootView, R.id.tv_chatNext).setVisibility(View.VISIBLE);
            }
        }

        // Only the bar that matches the entry path is recomputed, and it is hidden when none of
        // its buttons is visible. For example, a default bar with chat, call and deliver all gone
        // hides itself.
        if (fromChatGoJob) {
            chatBottomButton.setVisibility(chatNext.getVisibility() == View.VISIBLE ||
                    chatUninterested.getVisibility() == View.VISIBLE ||
                    goingChat.getVisibility() == View.VISIBLE
                    ? View.VISIBLE : View.GONE);
        } else {
            defaultBottomButton.setVisibility(chatButton.getVisibility() == View.VISIBLE ||
                    callPhoneButton.getVisibility() == View.VISIBLE ||
                    deliverResumeButton.getVisibility() == View.VISIBLE
                    ? View.VISIBLE : View.GONE);
        }

        // The outer bar is visible when either inner bar is.
        bottomButton.setVisibility(defaultBottomButton.getVisibility() == View.VISIBLE ||
                chatBottomButton.getVisibility() == View.VISIBLE
                ? View.VISIBLE : View.GONE);
    }

    private void bindCompanyInfo(JSONObject data) {
        logoPath = data.optString("logo_path");
        if (!TextUtils.isEmpty(logoPath)) {
            // Corner radius 5 for the rounded logo.
            ImageLoader.getInstance().loadRoundedImage(getActivity(), logoPath,
                    companyLogo, R.mipmap.company_default_img, 5);
        }

        List<Integer> logoImageIds = new ArrayList<>();
        // Badges go in front of the short company name: the verified badge first, then at most one
        // of three badges for is_famous values 1, 2 or 3.
        boolean companyAuth = "1".equals(data.optString("is_audit"));
        if (companyAuth)
            logoImageIds.add(R.mipmap.yirenzhengx1);
        String isFamous = data.optString("is_famous");
        if (!TextUtils.isEmpty(isFamous)) {
            if (isFamous.equals("1")) {
                logoImageIds.add(R.mipmap.home_excellent_img);
            } else if (isFamous.equals("2")) {
                logoImageIds.add(R.mipmap.enterprise_famous_icon);
            } else if (isFamous.equals("3")) {
                logoImageIds.add(R.mipmap.enterprise_star_icon);
            }
        }
        companyName.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_222222));
        companyName.setIconsAndText(logoImageIds, data.optString("company_shortname"));

        String companyInfoText = data.optString("company_info_text");
        companyNature.setText(companyInfoText);

        String lat = data.optString("map_y");
        String lng = data.optString("map_x");
        detailAddress.setText(data.optString("add_info"));
        // The coordinates travel in keyed tags on the address view. The ll_addressInfo click reads
        // them back for the route page.
        detailAddress.setTag(R.id.address_lat, lat);
        detailAddress.setTag(R.id.address_lng, lng);
        // The route search starts even when coordinates are empty. Only the map preview depends on
        // both being present.
        searchRoute(detailAddress.getText().toString(), lat, lng);
        if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)) {
            try {
                // Non-numeric coordinates throw NumberFormatException, which is logged, and the
                // map keeps its default position.
                moveMapTo(new LatLng(Double.valueOf(lat), Double.valueOf(lng)));
            } catch (Exception e) {
                LogUtils.log(e.getLocalizedMessage());
            }
        }
    }

    /**
     * resourceBool picks the active or grey background, and enabledBool sets clickability. An
     * empty btnText keeps the current text. For example, (false, false, "") greys out and disables
     * the button without changing its label.
     */
    private void setDeliverButton(boolean resourceBool, boolean enabledBool, String btnText) {
        if (!TextUtils.isEmpty(btnText)) {
            deliverResumeButton.setText(btnText);
        }

        deliverResumeButton.setEnabled(enabledBool);
        deliverResumeButton.setBackgroundResource(
                resourceBool ? R.drawable.job_detail_bottom_delivery_resume
                        : R.drawable.job_detail_bottom_no_delivery_resume_
        );
    }

    /**
     * 不感兴趣
     */
    private void toggleNotInterested() {
        boolean lastStatus = TextUtils.equals(CommonUtils.getViewTag(chatUninterested), "1");
        // Disabled until the server answers, so repeated taps cannot send more toggles.
        // updateNotInterested enables it again on success.
        chatUninterested.setEnabled(false);
        new RongAccountPresenter(getActivity()).setNotInterested(imTargetUserId, !lastStatus, aBoolean -> updateNotInterested(lastStatus, aBoolean));
    }

    private void reportSpreadClick() {
        // Reports a promoted job click only when a spread id exists and the page is visible with
        // content. It runs from both bindJobDetail and setUserVisibleHint, so it can fire more
        // than once.
        if (!TextUtils.isEmpty(spreadId) && getUserVisibleHint() && scrollView.getVisibility() == View.VISIBLE) {
            NetWorkRequest.request(getActivity(), "spread_job_click&spread_id=" + spreadId, null, null);
        }
    }


    /**
     * For recruit types -1, 3 and 4 the last two characters of the notice become a coloured link
     * that opens the report page. Other types show plain text.
     */
    private void showTrainNotice(String type, String name) {
        try {
            if (TextUtils.isEmpty(type) || TextUtils.isEmpty(name)) {
                recruitTrainNotice.setVisibility(View.GONE);
            } else {
                if (TextUtils.equals(type, "-1") ||
                        TextUtils.equals(type, "3") ||
                        TextUtils.equals(type, "4")) {
                    // Names shorter than two characters give a negative span start. setSpan then
                    // throws, and the catch hides the notice.
                    SpannableString ssb = new SpannableString(name);
                    ssb.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View view) {
                            openReport();
                        }
                    }, ssb.length() - 2, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.base_color)), ssb.length() - 2, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    recruitTrainNotice.setText(ssb);
                    recruitTrainNotice.setMovementMethod(LinkMovementMethod.getInstance());
                    recruitTrainNotice.setVisibility(View.VISIBLE);
                } else {
                    recruitTrainNotice.setVisibility(View.VISIBLE);
                    recruitTrainNotice.setText(name);
                }
            }
        } catch (Exception e) {
            recruitTrainNotice.setVisibility(View.GONE);
            LogUtils.log(e.getLocalizedMessage());
        }
    }

    private void reportBroadcastInfo(int type) {
        // Sent only for postings opened from a push message. Type 1 is page open, 2 is a
        // successful delivery and 3 is opening a chat.
        if (!TextUtils.isEmpty(pushMessageId)) {
            Map<String, String> map = new HashMap<>();
            map.put("type", String.valueOf(type));
            map.put("push_recommend_id", pushMessageId);
            map.put("job_flag", jobFlag);

            NetWorkRequest.request(null, "set_broadcast_info", map, null);
        }
    }

    private void showStationTitle(String station, String urgent, String recruitType) {
        String spannable = station;
        // The plain title is always set first, so a detached fragment still shows the text without
        // a badge.
        this.station.setText(spannable);
        if (TextUtils.isEmpty(spannable) || getActivity() == null) {
            return;
        }
        // At most one badge is appended, checked in order: urgent, recruit type -1, 2, then 6.
        if (TextUtils.equals(urgent, "1")) {
            this.station.append(CommonUtils.createImageSpan(getActivity(), R.mipmap.jipinx1, 10));
        } else if (TextUtils.equals(recruitType, "-1")) {
            this.station.append(CommonUtils.createImageSpan(getActivity(), R.mipmap.home_generation_img, 10));
        } else if (TextUtils.equals(recruitType, "2")) {
            this.station.append(CommonUtils.createImageSpan(getActivity(), R.mipmap.home_intermediary_img, 10));
        } else if (TextUtils.equals(recruitType, "6")) {
            this.station.append(CommonUtils.createImageSpan(getActivity(), R.mipmap.lietou, 10));
        }
    }

    private void checkMobileBind() {
        // Asks for a phone number only on the visible page with content, for a logged-in user who
        // has no saved phone.
        if (getUserVisibleHint() && scrollView.getVisibility() == View.VISIBLE) {
            if (!TextUtils.isEmpty(AppPreferences.getTokens())) {
                if (TextUtils.isEmpty(AppPreferences.getPhone())) {
                    MobileBindDialog dialog = new MobileBindDialog(getActivity());
                    dialog.setListener(new MobileBindDialog.MobileBindListener() {
                        @Override
                        public void onClose() {
                            // Closing the dialog without binding finishes the whole job detail
                            // activity.
                            getActivity().finish();
                        }

                        @Override
                        public void onSubmit(String phone, String verify) {
                            Map<String, String> params = new HashMap<>();
                            params.put("mobile", phone);
                            params.put("vcode", verify);

                            showLoadingDialog("");
                            NetWorkRequest.request(getActivity(), "save_mobile", params, new NetCallback() {
                                @Override
                                public void onResponse(String msg) {
                                    try {
                                        JSONObject json = new JSONObject(msg);

                                        // Only a successful save stores the phone and closes the
                                        // dialog. A failure keeps it open after showing the server
                                        // message.
                                        if (json.optBoolean("success")) {
                                            ToastUtils.show(json.optString("msg"));

                                            AppPreferences.setPhone(phone);
                                            dialog.dismiss();
                                        } else {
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
                    });
                    dialog.show();
                }
            }
        }
    }

    private void bindJobDetailText(JSONObject data) {
        JSONObject appraise = data.optJSONObject("appraise");
        // Hidden first so a reload whose data lacks appraise does not keep the old text.
        dutyPrecise.setVisibility(View.GONE);
        if (appraise != null) {
            String jobAvgText = appraise.optString("job_avg_str");
            dutyPrecise.setVisibility(TextUtils.isEmpty(jobAvgText) ? View.GONE : View.VISIBLE);
            dutyPrecise.setText(jobAvgText);
        }

        String professionText = data.optString("profession_text");
        specialty.setText("" + professionText);
        specialty.setVisibility(!TextUtils.isEmpty(professionText) ? View.VISIBLE : View.GONE);

        // Windows line breaks are stripped before the duties text is set. The other requirements
        // text is rendered as HTML.
        String contentText = data.optString("content").replace("\r\n", "");
        String otherNeedText = data.optString("other_need").replace("\r\n", "");
        String proContent = contentText.replace("", "\n");
        boolean hasOtherNeed = !TextUtils.isEmpty(otherNeedText);

        workQualifications.setText(CommonUtils.fromHtml(otherNeedText));
        workDuties.setText(proContent);
        // Posted so the line count is measured after layout. See adjustDescriptionLayout.
        workDuties.post(() -> adjustDescriptionLayout(hasOtherNeed, professionText, proContent));

        bindTagLabels(data.optJSONArray("tag_names"));
    }

    private void bindTagLabels(JSONArray tags) {
        // Null or empty tags hide the label row. Otherwise old chips are removed and one chip is
        // added per tag.
        if (tags == null || tags.length() == 0) {
            workDutyLabel.setVisibility(View.GONE);
        } else {
            workDutyLabel.removeAllViews();
            for (int i = 0; i < tags.length(); i++) {
                // Chips are inflated with welfareLayout as the parent for layout parameters but
                // are added to workDutyLabel.
                View similarPositionView = LayoutInflater.from(getActivity()).inflate(R.layout.item_search_company_label, welfareLayout, false);
                TextView tv_companyLabel = similarPositionView.findViewById(R.id.tv_companyLabel);
                tv_companyLabel.setText(tags.optString(i));
                workDutyLabel.addView(similarPositionView);
            }
            workDutyLabel.setVisibility(workDutyLabel.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    private void showChatPopup(boolean display) {
        if (display) {
            // The popup is positioned after the next layout pass, because button coordinates are
            // not known before it. The listener removes itself after its first call, so each
            // request shows at most one popup.
            chatButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                private void hidePopup() {
                    showChatPopup(false);
                }

                @Override
                public void onGlobalLayout() {
                    if (getActivity() != null && getUserVisibleHint()) {
                        // Created once and reused, so it keeps the activeTime and accountPhoto
                        // values present at creation.
                        if (activeTimePopup == null)
                            activeTimePopup = new ActiveTimePopup(getActivity(),
                                    activeTime, accountPhoto);
                        int[] locations = new int[2];
                        chatButton.getLocationOnScreen(locations);
                        Rect rect = new Rect();
                        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                        int bottom = rect.bottom;
                        int navigatorHeight = CommonUtils.getNavigationBarHeight(getActivity());
                        int screenHeight = CommonUtils.getDisplayMetrics(getActivity()).heightPixels;
                        // A visible frame bottom that differs from the display height is taken to
                        // mean a navigation bar is present, and its height is subtracted.
                        boolean hasNav = bottom != screenHeight;
                        // Offset from the bottom: the difference between screen height and display
                        // height, plus the button height, plus 10px and 20dp, minus the navigation
                        // bar if present. The horizontal position centres on the button minus
                        // 150px.
                        int importantHeight = CommonUtils.getScreenHeight(getActivity()) - screenHeight + chatButton.getHeight() + 10
                                - (hasNav ? navigatorHeight : 0) + CommonUtils.dp2px(20);
                        activeTimePopup.showAtLocation(rootView, Gravity.BOTTOM | Gravity.START, chatButton.getLeft() + chatButton.getWidth() / 2 - 150,
                                importantHeight
                        );
                        // The popup hides itself three seconds after it is shown.
                        chatButton.postDelayed(() -> hidePopup(), 3000);
                    }
                    // Removed whether or not the popup was shown, so a hidden page does not keep
                    // listening.
                    chatButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        } else {
            if (activeTimePopup != null) {
                activeTimePopup.dismiss();
            }
        }
    }

    /**
     * Packs the job parameter map and the last-page flag into the arguments that onCreate reads
     * back.
     */
    public static JobDetailFragment newInstance(HashMap<String, String> map, boolean lastPgPosition) {
        JobDetailFragment jobDetailFragment = new JobDetailFragment();
        Bundle arg = new Bundle();
        arg.putSerializable("data", map);
        arg.putBoolean("lastPosition", lastPgPosition);
        jobDetailFragment.setArguments(arg);
        return jobDetailFragment;
    }

    private void showMultiAddress(JSONObject data, boolean showAll) {
        // A null detailJson, as when "more" is tapped before any load, hides the section.
        if (data == null) {
            multiAddress.setVisibility(View.GONE);
            return;
        }
        JSONArray addresses = data.optJSONArray("job_area_similar");
        if (addresses == null || addresses.length() <= 0) {
            multiAddress.setVisibility(View.GONE);
            return;
        }
        multiAddress.setVisibility(View.VISIBLE);
        multiAddressLayout.removeAllViews();
        // Collapsed mode shows two rows and offers the rest. For example, 5 addresses show 2 rows
        // plus "查看更多（3个）", and tapping it redraws all 5 with the link hidden.
        if (!showAll && addresses.length() > 2) {
            multiAddressMore.setVisibility(View.VISIBLE);
            multiAddressMore.setText(MessageFormat.format("查看更多（{0}个）", addresses.length() - 2));
        } else {
            multiAddressMore.setVisibility(View.GONE);
        }
        int displayCount = showAll ? addresses.length() : Math.min(addresses.length(), 2);
        for (int index = 0; index < displayCount; index++) {
            JSONObject address = addresses.optJSONObject(index);
            View itemView = getLayoutInflater().inflate(R.layout.item_multi_address_job_apply, multiAddressLayout, false);
            TextView addressName = itemView.findViewById(R.id.tv_addressName);
            TextView addressTime = itemView.findViewById(R.id.tv_addressTime);
            TextView addressApply = itemView.findViewById(R.id.tv_applyResume);
            View addressLine = itemView.findViewById(R.id.view_multiAddressLine);
            addressName.setText(address.optString("add_info"));
            addressTime.setText(address.optString("distance_text"));
            // Every row but the last gets a separator line.
            addressLine.setVisibility(index < displayCount - 1 ? View.VISIBLE : View.GONE);
            // Addresses already applied to get a disabled grey button. The others get an active
            // button that opens that address with automatic delivery.
            if (TextUtils.equals("1", address.optString("is_apply"))) {
                addressApply.setText("");
                addressApply.setEnabled(false);
                addressApply.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_aaaaaa));
            } else {
                addressApply.setText("");
                addressApply.setEnabled(true);
                addressApply.setTextColor(ContextCompat.getColor(requireContext(), R.color.base_color));
                addressApply.setOnClickListener(v -> openMultiAddressJob(address, v));
            }
            itemView.setOnClickListener(v -> openAddressJob(address, v));
            multiAddressLayout.addView(itemView);
        }
    }

    @SuppressLint("")
    public void bindJobDetail(JSONObject data) {
        try {
            // The response can arrive after the fragment is detached. Views would then have no
            // activity to work with, so binding is skipped.
            if (!isAdded() || getActivity() == null) {
                return;
            }
            detailJson = data;
            needAttResume = TextUtils.equals("1", data.optString("is_need_att_resume"));
            // The visit history is recorded here only when the page is visible. setUserVisibleHint
            // records it when the page becomes visible later.
            if (getUserVisibleHint() && !TextUtils.isEmpty(jobFlag)) {
                NetWorkRequest.request(getActivity(), "set_jobvisit_history&job_flag=" + jobFlag, null, null);
            }
            // Remembers whether this load happened without a login, so the first visible moment
            // after a login reloads the page.
            needLogin = TextUtils.isEmpty(AppPreferences.getTokens());
            // 显示滚动内容
            setPageState(2);

            // 分享链接
            shareUrl = data.optString("share_url");

            // 收藏图标
            favourite = "1".equals(data.optString(""));
            // The favourite icon belongs to the host activity and is shared by all pages, so only
            // the visible page repaints it.
            collectIcon = ((JobDetailSlideActivity) getActivity()).getCollectIcon();
            if (collectIcon != null && getUserVisibleHint()) {
                collectIcon.setImageResource(
                        favourite ? R.mipmap.details_collection_on_icon : R.mipmap.details_collection_icon
                );
            }

            checkMobileBind();

            companyFlag = data.optString("company_flag");
            companyId = data.optString("company_id");
            accountId = data.optString("account_id");
            jobId = data.optString("job_id");
            recruitType = data.optString("recruit_type");

            showStationTitle(
                    data.optString("station"),
                    data.optString("is_urgent"),
                    recruitType
            );
            recruitRequirements.setText(data.optString("job_requirment_text"));

            String salaryText = data.optString("salary_text");
            String baseSalaryText = data.optString("base_salary_text");
            salary.setText(salaryText);
            baseSalary.setText(baseSalaryText);

            JSONObject appraise = data.optJSONObject("appraise");
            // Hidden first for the same reason as the duty appraisal: a reload without appraise
            // must not keep old text.
            salaryPrecise.setVisibility(View.GONE);
            if (appraise != null) {
                String salaryAvgText = appraise.optString("salary_avg_str");
                salaryPrecise.setVisibility(TextUtils.isEmpty(salaryAvgText) ? View.GONE : View.VISIBLE);
                salaryPrecise.setText(salaryAvgText);
            }

            showTrainNotice(recruitType, data.optString("recruit_type_text"));

            // hr信息
            JSONObject hr = data.optJSONObject("account_info");
            activeTime = hr.optString("active_time");
            accountPhoto = hr.optString("account_photo");
            ImageLoader.getInstance().loadGlideImage(getActivity(), accountPhoto, hrPhoto, R.mipmap.chat_user_default);
            hrName.setText(hr.optString("user_name"));
            reversionRateAndTime.setText(activeTime);
            String accountStation = hr.optString("station");
            hrIntroduce.setText(data.optString("company_shortname")
                    + (TextUtils.isEmpty(accountStation) ? "" : "" + accountStation)
            );

            bindJobDetailText(data);

            // 公司标签
            showCompanyLabels(data.optString("rewards"));

            bindCompanyInfo(data);

            // 相似职位
            if (TextUtils.isEmpty(pageParam)) {
                showSimilarJobs(data.optJSONArray("similar_job_list"));
            } else {
                similarPositionsLayout.setVisibility(View.GONE);
            }

            // 活动入口
            showSchoolBanner(data);

            // 投递按钮和联系方式
            bindApplyAndChatButtons(data);

            // 推广链接点击
            reportSpreadClick();

            // 保存筛选条件
            saveSearchPreferences(data);

            // 是否显示即聊提示弹窗
            if (chatBottomButton.getVisibility() == View.GONE) {
                showAllowOnlineHr = TextUtils.equals(data.optString("allow_online_hr_tip"), "1") &&
                        chatButton.getVisibility() == View.VISIBLE;
                showChatPopup(showAllowOnlineHr);
            }

            // 多地址
            showMultiAddress(data, false);

            // Postings opened from a sibling address deliver automatically once, by going through
            // the normal click path, which checks login and resume first.
            if (!TextUtils.equals(data.optString("can_apply_resume"), "0")) {
                if (TextUtils.equals(comeFromActivity, "page_multi_address_job") && !deliverTriggered) {
                    deliverTriggered = true;
                    deliverResumeButton.performClick();
                }
            }


        } catch (Exception e) {
            LogUtils.log(e.getLocalizedMessage());
        }
    }


    public void share() {
        // Needs a login (otherwise the login page opens) and loaded content.
        if (isLoggedInAndVisible()) {
            String title = companyName.getText() + "" +
                    this.station.getText() + "" +
                    salary.getText() + baseSalary.getText();
            ShareDialog shareDialog = new ShareDialog(getActivity(), companyName.getText(), logoPath, title, shareUrl, "1");
            shareDialog.show();
            // Choosing screenshot sharing starts the capture-and-post flow through afterShare.
            shareDialog.setOnScreenshotShareListener(() -> afterShare());
        }
    }

    @Override
    protected void onReload() {
        // The retry action of the error page requests the details again.
        super.onReload();
        loadJobInfo();
    }

    @Override
    public void setPageStateWithMessage(int which, String msg) {
        // Only state 2 (content) shows the scroll area and bottom bar. Loading and error states
        // hide them, along with the placeholder and the screenshot preview.
        morePosition.setVisibility(View.GONE);
        int value = which == 2 ? View.VISIBLE : View.GONE;
        scrollView.setVisibility(value);
        bottomButton.setVisibility(value);
        screenShotLayout.setVisibility(View.GONE);
        super.setPageStateWithMessage(which, msg);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Coming back from chat with RESULT_OK clears the message template, and a non-empty
        // "canDeliver" text replaces the deliver label and disables the button.
        if (requestCode == 257 && resultCode == Activity.RESULT_OK) {//聊天返回
            chatParams.put("msg_template_content", "");
            if (data != null) {
                String canDleverResume = data.getStringExtra("canDeliver");
                if (!TextUtils.isEmpty(canDleverResume) && !canDleverResume.equals("")) {
                    setDeliverButton(false, false, canDleverResume);
                }
            }
        } else if (requestCode == 273 && !TextUtils.isEmpty(AppPreferences.getTokens())) {
            loadJobInfo();
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_callPhone: {
                if (!TextUtils.isEmpty(AppPreferences.getTokens())) {
                    // One number dials at once and sends a call statistic. Two or three numbers
                    // open a chooser. The button is hidden when there are none.
                    if (phoneNumbers.size() == 1) {
                        NetWorkRequest.request(getActivity(), "call_phone_stat&job_flag=" + jobFlag, null, null);
                        CommonUtils.callPhone(getActivity(), phoneNumbers.get(0));
                    } else {
                        new CallPhoneDialog(getActivity(), phoneNumbers, jobFlag).show();
                    }
                } else {
                    requireLogin();
                }
                break;
            }
            case R.id.tv_deliverResume: {
                if (!TextUtils.isEmpty(AppPreferences.getTokens())) {
                    startDeliver();
                } else {
                    requireLogin();
                }
                break;
            }
            case R.id.tv_chat: {
                // When this page was opened from a chat, chatting returns to that chat instead of
                // opening a new one.
                if (TextUtils.equals(comeFromActivity, ChatActivity.class.getSimpleName())) {//从聊天界面跳进来的职位详情，点击即聊直接返回
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                } else {
                    if (!TextUtils.isEmpty(AppPreferences.getTokens())) {
                        // Without a resume, a confirm dialog offers to create one and sets
                        // pendingAction to "2" before opening the resume screen.
                        if (!AppPreferences.isResumeFlag()) {
                            ConfirmDialog confirmDialog = new ConfirmDialog(getActivity(), "", "", "");
                            confirmDialog.show();
                            confirmDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                                @Override
                                public void onConfirm() {
                                    pendingAction = "2";
                                    if (needAttResume) {
                                        CommonUtils.startActivity(getActivity(), CreateResumeActivity.class);
                                    } else {
                                        CommonUtils.startActivity(getActivity(), ResumeBaseInfoActivity.class);
                                    }
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                            return;
                        }
                        if (chatParams.size() > 0) {
                            Intent intent = new Intent(getActivity(), ChatActivity.class);
                            intent.putExtra("param_map", chatParams);
                            // Request code 257 lets onActivityResult update the deliver button
                            // when the chat ends.
                            startActivityForResult(intent, 257);
                            reportBroadcastInfo(3);
                        }
                    } else {
                        requireLogin();
                    }
                }
                break;
            }
            case R.id.rl_hrInfo: {
                CommonUtils.startActivityWithExtra(getActivity(), HRInfoPageActivity.class, "key_company_account_id", accountId);
                break;
            }
            case R.id.rl_companyInfo: {
                navParams.clear();
                navParams.put("company_flag", companyFlag);
                navParams.put("from_school", fromSchool ? "1" : "0");
                // The same company parameters are used by the rl_company case below.
                navParams.put("", pageParam);
                CommonUtils.startActivity(getActivity(), CompanyDetailActivity.class, navParams);
                break;
            }
            case R.id.rl_address: {
                navParams.clear();
                navParams.put("address", detailAddress.getText().toString());
                navParams.put("company_name", companyName.getText());
                navParams.put("job_flag", jobFlag);
                navParams.put(BaiDuNavigationActivity.EXTRA_NAVIGATION_TYPE, "1");
                CommonUtils.startActivity(getActivity(), BaiDuNavigationActivity.class, navParams);
                break;
            }
            case R.id.ll_addressInfo: {
                if (!TextUtils.isEmpty(detailAddress.getText())) {
                    // Opens the route page only when an address is shown, with the coordinates
                    // stored in bindCompanyInfo and the current address selection.
                    AddressRouteActivity.start(getContext(), detailAddress.getText().toString(),
                            CommonUtils.getKeyedTagText(detailAddress, R.id.address_lat),
                            CommonUtils.getKeyedTagText(detailAddress, R.id.address_lng),
                            AddressSelectionHolder.getSelection()
                    );
                }
                break;
            }
            case R.id.iv_banner: {
                String charSequence = CommonUtils.getViewTag(banner);
                if (!TextUtils.isEmpty(charSequence)) {
                    CommonUtils.openWebPage(getActivity(), charSequence, "1");
                }
                break;
            }
            case R.id.iv_blueRecruitAdv: {//广告位
                String link = CommonUtils.getViewTag(blueRecruitAdv);
                if (!TextUtils.isEmpty(link)) {
                    CommonUtils.openAdvertPage(getActivity(), link, "1", kuaimiAdvertId, "6");
                }
                break;
            }
            case R.id.rl_company: {
                navParams.clear();
                navParams.put("company_flag", companyFlag);
                navParams.put("from_school", fromSchool ? "1" : "0");
                navParams.put("", pageParam);
                CommonUtils.startActivity(getActivity(), CompanyDetailActivity.class, navParams);
                break;
            }
            case R.id.btn_morePosition:
                // The more-positions button works only for pages opened from the job list or
                // nearby-work list, and passes the original argument map along.
                if (comeFromActivity.equals(JobListActivity.class.getSimpleName()) || comeFromActivity.equals(NearWorkListActivity.class.getSimpleName())) {
                    CommonUtils.startActivity(getActivity(), MorePositionsActivity.class, params);
                }
                break;
            case R.id.ll_screenShot: {
                // Posting the screenshot needs a login. Without one the login page opens and this
                // click ends.
                if (TextUtils.isEmpty(AppPreferences.getTokens())) {
                    requireLogin();
                    break;
                }
                navParams.clear();
                navParams.put("whichPage", "JobDetailFragment");
                navParams.put("imagePath", PhotoPicker.screenshotPath);
                navParams.put("param_ids", jobId);
                navParams.put("gossip_type", "1");
                CommonUtils.startActivity(getActivity(), GossipReleaseActivity.class, navParams);
                break;
            }
            case R.id.tv_completeResume: {
                CommonUtils.startActivity(this, ResumeEditActivity.class);
                break;
            }
            case R.id.tv_multiAddressMore: {
                // Redraws the address list with every row, from the stored job data.
                showMultiAddress(detailJson, true);
                break;
            }
            case R.id.tv_multiCompanyJobsTitle: {
                HashMap<String, String> params = new HashMap<>();
                params.put("job_flag", jobFlag);
                params.put("comeFromThatActivity", JobDetailFragment.class.getSimpleName());
                CommonUtils.startActivity(getActivity(), MorePositionsActivity.class, params);
                break;
            }
            case R.id.tv_chatNext:
                ((JobDetailSlideActivity) getActivity()).showNextPage();
                break;
            case R.id.tv_chatUninterested:
                toggleNotInterested();
                break;
            case R.id.tv_goingChat: {//跳转到最顶聊天
                Intent intent = new Intent(getActivity(), ChatActivity.class);
                intent.putExtra("im_targetUserId", imTargetUserId);
                // CLEAR_TOP brings an existing chat screen back to the top instead of stacking a
                // new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The arguments are read before the base onCreate, so params and lastPosition are ready
        // before onCreateView uses them.
        if (getArguments() != null) {
            params = (HashMap<String, String>) getArguments().getSerializable("data");
            lastPosition = getArguments().getBoolean("lastPosition");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // The location listener holds a reference back to this fragment, so it is cleared before
        // the manager is dropped. The map view is released as well.
        if (locationManager != null) {
            locationManager.setListener(null);
            locationManager = null;
        }
        if (mapView != null) {
            mapView.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean silentRefresh) {
        super.onHiddenChanged(silentRefresh);
    }

    /**
     * The location manager stops and the map view pauses in step with the fragment.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (locationManager != null) {
            locationManager.stop();
        }
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Everything started here is undone in onPause. The phone check, tip loading and reload
        // flags are evaluated on every return to this page.
        if (locationManager != null) {
            locationManager.start();
        }

        checkMobileBind();
        setStatusBarColor(R.color.white);

        if (mapView != null) {
            mapView.onResume();
        }

        if (!resumeTipsEmpty) {
            loadResumeCompleteTip();
        }

        // Reloads after a sibling address page was opened, then clears the flag so later resumes
        // do not reload again.
        if (needRefreshOnResume) {
            loadJobInfo();
            needRefreshOnResume = false;
        }

        // A pending action of "3" starts a delivery (or the login page), then the value is cleared
        // so it runs once.
        if (!TextUtils.isEmpty(pendingAction) && TextUtils.equals(pendingAction, "3")) {
            if (!TextUtils.isEmpty(AppPreferences.getTokens())) {
                startDeliver();
            } else {
                requireLogin();
            }

            pendingAction = "";
        }
    }

    /**
     * Opens the login page as a side effect when no token exists. Content counts as shown unless
     * the scroll area is GONE.
     */
    public boolean isLoggedInAndVisible() {
        if (TextUtils.isEmpty(AppPreferences.getTokens())) {
            requireLogin();
            return false;
        }
        return scrollView.getVisibility() != View.GONE;
    }

    public void toggleFavourite() {
        if (!isLoggedInAndVisible()) return;

        // The endpoint follows the current state: remove when favourited, add otherwise. The flag
        // and icon flip only after the server reports success.
        String apiKey = favourite ? "del_job_favourite" : "do_job_favour";
        String endpoint = apiKey + "&job_flag=" + jobFlag;
        NetWorkRequest.request(getActivity(), endpoint, null, new NetCallback() {
            @Override
            public void onResponse(String msg) {
                try {
                    JSONObject json = new JSONObject(msg);
                    if (json.getBoolean("success")) {
                        favourite = !favourite;
                        ToastUtils.show(favourite ? "" : "取消收藏成功!");
                        collectIcon.setImageResource(favourite ? R.mipmap.details_collection_on_icon : R.mipmap.details_collection_icon);
                    } else {
                        ToastUtils.show(json.getString("msg"));
                    }
                } catch (JSONException e) {
                    LogUtils.log(e.getLocalizedMessage());
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Views can be unbound when this is first called. The jobFlag and spreadId checks
        // short-circuit while those fields are still null, which keeps scrollView from being
        // touched.
        reportSpreadClick();
        if (getActivity() != null) {
            if (!isVisibleToUser) {
                showChatPopup(false);
            } else {
                // Becoming visible re-shows the chat hint if this posting asked for it, and
                // repaints the shared favourite icon with this page's state.
                showChatPopup(showAllowOnlineHr);
                // 收藏图标
                collectIcon = ((JobDetailSlideActivity) getActivity()).getCollectIcon();
                if (collectIcon != null && getUserVisibleHint()) {
                    collectIcon.setImageResource(
                            favourite ? R.mipmap.details_collection_on_icon : R.mipmap.details_collection_icon
                    );
                }
            }
        }
        // Marking as read, visit history, a reload after login and the IM read mark all wait until
        // the content is shown.
        if (isVisibleToUser && !TextUtils.isEmpty(jobFlag) && scrollView.getVisibility() == View.VISIBLE) {
            JobFlagUtils.markRead(jobFlag);
            NetWorkRequest.request(getActivity(), "set_jobvisit_history&job_flag=" + jobFlag, null, null);

            // 加载时未登录、现已登录则重新加载
            if (needLogin && !TextUtils.isEmpty(AppPreferences.getTokens())) {
                loadJobInfo();
            }

            // The IM conversation is marked read only once per fragment, however often the page
            // becomes visible again.
            if (!imReported) {
                imReported = true;
                ImManager.getInstance().markRead(imTargetUserId);
            }
        }

    }

    public void openReport() {
        // Needs a login and loaded content, like share and favourite.
        if (!isLoggedInAndVisible()) return;

        navParams.clear();
        navParams.put("company_id", companyId);
        navParams.put("company_name", companyName.getText());
        navParams.put("job_name", station.getText().toString());
        navParams.put("job_flag", jobFlag);
        CommonUtils.startActivity(getActivity(), JobAndCompanyReportActivity.class, navParams);
    }

    /**
     * Builds the deliver_resume request. not_recommend is "1" only when the page came from the
     * recommendation list, and is_recommend comes from the host activity. handleDeliverResult
     * handles the reply and closes the loading dialog.
     */
    public void deliverResume() {
        navParams.clear();
        navParams.put("job_flag", jobFlag);
        navParams.put("is_recommend", ((JobDetailSlideActivity) getActivity()).getIsRecommend());
        navParams.put("code", jobFlag);
        navParams.put("must_apply", "1");
        navParams.put("is_show_school_apply_sid", showSchoolApplySid);
        navParams.put("", pageParam);
        navParams.put("not_recommend", !TextUtils.equals(comeFromActivity, DeliverResumeRecommendPositionActivity.class.getSimpleName()) ? "0" : "1");

        showLoadingDialog("");
        NetWorkRequest.request(getActivity(), "deliver_resume", navParams, s -> handleDeliverResult(s));
    }

    public void startDeliver() {
        // Without a resume, pendingAction becomes "1" and a resume screen opens instead of
        // delivering. Recruit type "3" needs the user to confirm a warning first. Every other type
        // delivers at once.
        if (!AppPreferences.isResumeFlag()) {
            pendingAction = "1";
            if (needAttResume) {
                CommonUtils.startActivity(getActivity(), CreateResumeActivity.class);
            } else {
                CommonUtils.startActivity(getActivity(), ResumeBaseInfoActivity.class);
            }
        } else if (!"3".equals(recruitType)) {
            deliverResume();
        } else {
            ConfirmDialog confirmDialog = new ConfirmDialog(getActivity(), "该企业为假招聘转招生机构，面试时可能会要求参与岗前付费培训，您确定要继续投递简历吗？", "", "");
            confirmDialog.show();
            confirmDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onConfirm() {
                    deliverResume();
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }
}
