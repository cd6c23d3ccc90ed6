/*
 * Shows one candidate's resume inside a ResumeDetailSlideActivity page. onCreateView inflates the
 * layout once and creates a presenter, and loadResumeData sends the request map from the fragment
 * arguments to that presenter. The presenter answers through the callback methods. onResumeLoaded
 * splits the response JSON into sections, each drawn by its own show method, and stores the arrays
 * and flags that the click handlers read later. Contact, invite, chat, more and send clicks first
 * pass the audit-message gate, then go to the presenter or open other screens. Their results
 * return through onActivityResult and update the bottom buttons, the history list and the host's
 * return map, while setViewState switches between the loading, content and error views.
 */
package com.lorrera.recruit.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.huibo.activity.LookAtTheBigPictureActivity;
import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.ResumeActions;
import com.lorrera.recruit.utils.ObjectFactory;
import com.lorrera.recruit.utils.ImageLoader;
import com.lorrera.recruit.utils.CommonUtils;
import com.lorrera.recruit.utils.LogUtil;
import com.lorrera.recruit.utils.UrlConfig;
import com.app.huibo.utils.ToastUtils;
import com.lorrera.recruit.view.contract.ResumeDetailCallback;
import com.lorrera.recruit.widget.AutoLineFeedWidget;
import com.lorrera.recruit.widget.HighlightTextView;
import com.lorrera.recruit.widget.ResumeTipPopup;
import com.lorrera.recruit.widget.ChatJobPopup;
import com.lorrera.recruit.widget.ResumeMarkDialog;
import com.lorrera.recruit.widget.MoreActionDialog;
import com.lorrera.recruit.widget.ResumeReportDialog;
import com.lorrera.recruit.widget.ConfirmDialog;
import com.lorrera.recruit.widget.ShareDialog2;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the view for ResumeActions: the presenter calls back through ResumeDetailCallback, and
 * the more-actions dialog reports choices through MoreActionListener. Every cast of getActivity()
 * in this class expects the host to be a ResumeDetailSlideActivity, whose returnDataMap collects
 * results for the opener.
 */
public class ResumeDetailFragment extends BaseFragment implements View.OnClickListener, ResumeDetailCallback, MoreActionDialog.MoreActionListener {
  private View rootView;
  private HighlightTextView intentionJobText;
  private HighlightTextView hopeIndustryText;
  private HighlightTextView hopeAddressText;
  private HighlightTextView vocationLevelText;
  private HighlightTextView baseInfoText;
  private HighlightTextView addressText;
  private TextView salaryAndStateText;
  private TextView resumeNameText;
  private ImageView headerImage;
  private ImageView sexImage;
  private ImageView sendResumeButton;
  private TextView contactButton;
  private TextView chatButton;
  private ImageView moreButton;
  private TextView peopleNameText;
  private RatingBar ratingBar;
  private TextView warnText;
  private TextView showNoticeText;
  private TextView notMatchButton;
  private ScrollView scrollView;
  private RelativeLayout bottomBarLayout;
  private LinearLayout jobIntentLayout;
  private LinearLayout appraiseLayout;
  private LinearLayout workLayout;
  private LinearLayout eduLayout;
  private LinearLayout skillLayout;
  private LinearLayout workContentLayout;
  private LinearLayout lifePhotosLayout;
  private LinearLayout projectLayout;
  private LinearLayout languageLayout;
  private LinearLayout certificateLayout;
  private LinearLayout historyLayout;
  private LinearLayout achievementPhotosLayout;
  private LinearLayout winningLayout;
  private HighlightTextView appraiseText;
  private RelativeLayout applyBlueCollarLayout;
  private RelativeLayout chatLayout;
  private LinearLayout videoLayout;
  private LinearLayout pictureResumeLayout;
  private AutoLineFeedWidget picturesWidget;
  private AutoLineFeedWidget achievementsWidget;
  private AutoLineFeedWidget videoWidget;
  private AutoLineFeedWidget pictureResumeWidget;
  private TextView loginNoticeText;
  private LinearLayout resumeFileLayout;
  private RelativeLayout uploadInfoLayout;
  private TextView uploadInfoButton;
  private TextView errorButton;
  private View notMatchLine;
  /**
   * Created in onCreateView on the first inflation only. setUserVisibleHint can run before that,
   * which is why it checks this field for null.
   */
  private ResumeActions presenter;
  /**
   * Request map read from the "data" argument. loadResumeData adds chat_job_id and resume_source
   * to it, and search_keyword for source "2", before handing it to the presenter.
   */
  private HashMap<String, String> resumeData = new HashMap<String, String>();
  /**
   * Set from is_fav and flipped by toggleFavorite. It decides whether showMarkDialog asks to
   * unfavorite or opens the mark dialog, and it is passed to the more-actions dialog.
   */
  private boolean isFavorite = false;
  /**
   * Set from is_report and by markReported. When true, showReportDialog shows a notice instead of
   * the report dialog.
   */
  private boolean isReported = false;
  private String resumeId = "";
  private String applyId = "";
  private String inviteId = "";
  private String extraId = "";
  private String extraSource = "";
  private String personId = "";
  /**
   * Filled from other_data, or from a contact response via showContactButtons. It is dialed by
   * contactCandidate and by the "phone" branch of onContactAction.
   */
  private String mobilePhone = "";
  private String email;
  private String jobId = "";
  private String rongId = "";
  private String rongName = "";
  private String rongImage = "";
  private String recommendId = "";
  /**
   * Button list from bottom_botton2, shown in the more-actions dialog. filterBottomButtons narrows
   * it after an invite, a mark or an interview invitation.
   */
  private JSONArray bottomButtons = null;
  private JSONArray markData = null;
  private JSONArray reportData = null;
  /**
   * "1" when contact details may be shown. With any other value, invite and contact first go
   * through presenter.downloadResume, and the contact button gets tag "5".
   */
  private String showLinkWay = "0";
  /**
   * When non-empty, tryShowAuditMessage and the not-match click show this text as a toast and stop
   * the action.
   */
  private String auditMessage;
  private JSONObject shareData = null;
  /**
   * Kept so that a remark returned under request code 1385 can be put at the top and the history
   * section redrawn.
   */
  private JSONArray historyList = null;
  private String position = "";
  /**
   * Message template from other_data. startChat and onJobChosen pass it to the presenter and then
   * clear it, so only the first of those chats carries it.
   */
  private String chatTemplate;
  /**
   * Set at the end of showBasicInfo and appended by showExpectation to the salary line, so basic
   * info must be drawn first.
   */
  private String jobStateText;
  private String releaseJobId;
  private String releaseJobName;
  /**
   * Created on the first chat without a chosen job, then reused for later ones.
   */
  private ChatJobPopup chatJobPopup = null;
  private JSONArray chatJobs = null;
  /**
   * Keyword handed to every setHighlightText call in this class. It has to be settled before the
   * show methods run, because they read it while drawing.
   */
  public String highlightKeyword = "";
  private String chartFlag;
  private String resumeSource;
  /**
   * When non-empty, a chat click only shows this text as a toast.
   */
  private String outAreaWord;
  private ResumeTipPopup tipPopup;
  private String activeTime;
  private String searchKeyword;
  /**
   * True unless near_login_app is "1". A chat click then first offers calling instead of chatting.
   */
  private boolean isNotOnline = false;
  /**
   * True when the activte_time field is non-empty. It decides whether the chat tip popup is shown,
   * both after loading and when the page becomes visible.
   */
  private boolean hasActiveTime = false;



  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // The layout is inflated and the presenter created only once. Later calls, after the view was
    // destroyed, reuse the cached rootView and its bound fields.
    if (rootView == null) {
      rootView = LayoutInflater.from(getActivity()).inflate(R.layout.enp_fragment_resume_detail, null);
      presenter = ObjectFactory.getInstance().createResumeActions();
      presenter.init(this, getActivity());
      initViews();
    }
    // A view can have only one parent. The cached view is therefore detached from the container it
    // was last added to before the framework adds it again.
    ViewGroup parent = (ViewGroup) rootView.getParent();
    if (parent != null) {
      parent.removeView(rootView);
    }
    // Runs on every onCreateView, so each recreation of the view requests the resume again.
    loadResumeData();
    return rootView;
  }

  private void loadResumeData() {
    try {
      // Loading state first. The presenter's callbacks later move the view to content
      // (onDetailLoaded) or to an error (showErrorWithButton).
      setViewState(1, "");
      Bundle extras = getArguments();
      if (extras != null) {
        resumeData = (HashMap<String, String>) extras.getSerializable("data");
        if (resumeData != null && !resumeData.isEmpty()) {
          resumeId = CommonUtils.getString(resumeData, "resume_id");
          applyId = CommonUtils.getString(resumeData, "apply_id");
          inviteId = CommonUtils.getString(resumeData, "invite_id");
          position = CommonUtils.getString(resumeData, "position");
          chartFlag = CommonUtils.getString(resumeData, "isShowChart");
          recommendId = CommonUtils.getString(resumeData, "recommend_id");
          releaseJobId = CommonUtils.getString(resumeData, "releaseJobId");
          resumeSource = CommonUtils.getString(resumeData, "resumeSource");
          releaseJobName = CommonUtils.getString(resumeData, "releaseJobName");
          CommonUtils.getString(resumeData, "releaseJobFlag");
          searchKeyword = CommonUtils.getString(resumeData, "searchResumeKeyword");
          resumeData.put("chat_job_id", releaseJobId);
          resumeData.put("resume_source", resumeSource);
          // Source "1" or "3" highlights the job name, and source "2" highlights the search
          // keyword and also sends it with the request. Any other source leaves highlightKeyword
          // unchanged, and onResumeLoaded may then fill it from chat_job_info.
          if (TextUtils.equals(resumeSource, "1") || TextUtils.equals(resumeSource, "3")) {
            highlightKeyword = releaseJobName;
          } else if (TextUtils.equals(resumeSource, "2")) {
            highlightKeyword = searchKeyword;
            resumeData.put("search_keyword", highlightKeyword);
          }
          // The map now carries the added chat and source keys; the presenter's answer arrives
          // asynchronously through the callback methods.
          presenter.loadResumeDetail(resumeData);
        } else {
          // A null or empty "data" map ends in the error state without any request.
          setViewState(3, "对不起没找到你要的简历");
        }
      }
    } catch (Exception e) {
      // Any failure while reading the arguments, such as a failed cast of "data", also ends in the
      // error state.
      setViewState(3, "暂无信息");
      e.getLocalizedMessage();
    }
  }

  private void initViews() {
    initStateView(rootView);
    this.resumeNameText = (TextView) rootView.findViewById(R.id.tv_resume_name);
    this.errorButton = (TextView) findClickableView(this.rootView, R.id.tv_errorBtn, true);
    this.peopleNameText = (TextView) rootView.findViewById(R.id.tv_resumePeopleName);
    this.ratingBar = (RatingBar) rootView.findViewById(R.id.ratingBar);
    this.baseInfoText = (HighlightTextView) rootView.findViewById(R.id.tv_userBaseInfo);
    this.addressText = (HighlightTextView) rootView.findViewById(R.id.tv_address);
    this.headerImage = (ImageView) rootView.findViewById(R.id.iv_header);
    this.sexImage = (ImageView) rootView.findViewById(R.id.iv_sex);
    this.warnText = (TextView) findView(this.rootView, R.id.tv_warnMsg);
    this.uploadInfoButton = (TextView) findClickableView(this.rootView, R.id.tv_uploadInfo, true);
    this.showNoticeText = (TextView) findView(this.rootView, R.id.tv_showNotice);
    this.notMatchButton = (TextView) findClickableView(this.rootView, R.id.tv_notMatch, true);
    this.notMatchLine = findView(this.rootView, R.id.view_notMatchLine);
    this.scrollView = (ScrollView) rootView.findViewById(R.id.scrollview);
    this.bottomBarLayout = (RelativeLayout) rootView.findViewById(R.id.rl_bottomBtn);
    this.workContentLayout = (LinearLayout) rootView.findViewById(R.id.ll_workContentArea);
    this.jobIntentLayout = (LinearLayout) rootView.findViewById(R.id.jobIntentArea);
    this.intentionJobText = (HighlightTextView) rootView.findViewById(R.id.tv_intentionJob);
    this.hopeIndustryText = (HighlightTextView) rootView.findViewById(R.id.tv_hopehangye);
    this.hopeAddressText = (HighlightTextView) rootView.findViewById(R.id.tv_hopeAddress);
    this.vocationLevelText = (HighlightTextView) rootView.findViewById(R.id.tv_vocationLevel);
    this.loginNoticeText = (TextView) findView(this.rootView, R.id.tv_loginNotice);
    this.salaryAndStateText = (TextView) findView(this.rootView, R.id.tv_salaryAndState);
    this.uploadInfoLayout = (RelativeLayout) findView(this.rootView, R.id.rl_uploadInfoArea);
    this.appraiseLayout = (LinearLayout) rootView.findViewById(R.id.ll_appraiseArea);
    this.appraiseText = (HighlightTextView) rootView.findViewById(R.id.tv_appreaise);
    this.workLayout = (LinearLayout) rootView.findViewById(R.id.ll_workArea);
    this.winningLayout = (LinearLayout) findClickableView(this.rootView, R.id.ll_winningArea, false);
    this.eduLayout = (LinearLayout) rootView.findViewById(R.id.eduArea);
    this.videoLayout = (LinearLayout) rootView.findViewById(R.id.resumeVideoArea);
    this.resumeFileLayout = (LinearLayout) rootView.findViewById(R.id.ll_resumeFileArea);
    this.lifePhotosLayout = (LinearLayout) rootView.findViewById(R.id.lifePhotosArea);
    this.projectLayout = (LinearLayout) rootView.findViewById(R.id.projectArea);
    this.languageLayout = (LinearLayout) rootView.findViewById(R.id.languageArea);
    this.skillLayout = (LinearLayout) rootView.findViewById(R.id.skillArea);
    this.certificateLayout = (LinearLayout) rootView.findViewById(R.id.certificateArea);
    this.historyLayout = (LinearLayout) rootView.findViewById(R.id.ll_historyInfoArea);
    this.achievementPhotosLayout = (LinearLayout) rootView.findViewById(R.id.ll_achievementPhotosArea);
    this.pictureResumeLayout = (LinearLayout) rootView.findViewById(R.id.ll_pictureResumeArea);
    this.picturesWidget = (AutoLineFeedWidget) rootView.findViewById(R.id.autoLineFeedWidgetPictureResume);
    this.achievementsWidget = (AutoLineFeedWidget) rootView.findViewById(R.id.autoLineFeedWidget_achievement);
    this.videoWidget = (AutoLineFeedWidget) rootView.findViewById(R.id.videoAutoLineFeedWidget);
    this.pictureResumeWidget = (AutoLineFeedWidget) rootView.findViewById(R.id.al_pictureResume);
    this.applyBlueCollarLayout = (RelativeLayout) rootView.findViewById(R.id.rl_applyBlueCollar);
    this.chatLayout = (RelativeLayout) rootView.findViewById(R.id.rl_chat);
    rootView.findViewById(R.id.iv_back).setOnClickListener(this);
    this.contactButton = (TextView) rootView.findViewById(R.id.tv_getContactInfo);
    this.contactButton.setOnClickListener(this);
    rootView.findViewById(R.id.tv_invite).setOnClickListener(this);
    this.chatButton = (TextView) rootView.findViewById(R.id.tv_chat);
    this.chatButton.setOnClickListener(this);
    this.moreButton = (ImageView) findClickableView(rootView, R.id.iv_getMore, true);
    this.sendResumeButton = (ImageView) findClickableView(rootView, R.id.iv_sendResume, true);
    // Not-match starts hidden. showContactButtons shows it, together with its divider, only when
    // contact details may be shown.
    notMatchButton.setVisibility(View.GONE);
    notMatchLine.setVisibility(View.GONE);
  }

  /**
   * Blocked by a pending audit message. Otherwise the presenter receives status 7 together with
   * the share data serialized as a string, or null when the response had no share data.
   */
  public void sendResume() {
    if (tryShowAuditMessage()) {
      return;
    }
    presenter.setInterviewStatus(7, resumeId, applyId, inviteId, extraId, extraSource, shareData == null ? null : shareData.toString());
  }

  @Override
  public void inviteInterview() {
    // The invitation screen answers under request code 1380. onActivityResult then records "-1"
    // for this resume in the host's map and filters the buttons with status 3.
    Intent intent = new Intent(getActivity(), ResumeDetailInviteInterview.class);
    intent.putExtra("resume_id", resumeId);
    intent.putExtra("apply_id", applyId);
    intent.putExtra("invite_id", inviteId);
    startActivityForResult(intent, 1380);
  }

  @Override
  public void filterBottomButtons(int markStatus) {
    // Rebuilds bottomButtons with only the entries allowed for markStatus. Status 1 drops
    // bottom_id 1, statuses 2 and 3 drop ids 1, 2 and 3, and any other status keeps none. Example:
    // ids [1, 2, 4] with status 1 leave [2, 4], and with status 3 they leave [4]. A null or empty
    // list is left unchanged.
    if (bottomButtons != null && bottomButtons.length() > 0) {
      JSONArray newBottomButtons = new JSONArray();
      for (int i = 0; i < bottomButtons.length(); i++) {
        JSONObject button = bottomButtons.optJSONObject(i);
        int buttonId = button.optInt("bottom_id");
        if (markStatus == 1 && buttonId != 1) {
          newBottomButtons.put(button);
        } else if ((markStatus == 2 || markStatus == 3) && (buttonId != 2 && buttonId != 3 && buttonId != 1)) {
          newBottomButtons.put(button);
        }
      }
      // The new array replaces the field, so a more-actions dialog opened later shows the narrowed
      // list.
      bottomButtons = null;
      bottomButtons = newBottomButtons;
    }
  }

  @Override
  public void markViewed() {
    ((ResumeDetailSlideActivity) getActivity()).onResumeHandled(this.resumeId);
    if (UrlConfig.unreadResumeCount > 0) {
      UrlConfig.unreadResumeCount--;
      MainActivity.instance.updateTabBadge(3);
    }
  }

  @Override
  public void openRemark() {
    Intent intent = new Intent(getActivity(), X5WebViewActivity.class);
    // The remark page answers under request code 1385. Its "mark" extra is parsed and put at the
    // top of the history list in onActivityResult.
    intent.putExtra("url", UrlConfig.getBaseUrl() + "remark&resume_id=" + this.resumeId);
    startActivityForResult(intent, 1385);
  }

  @Override
  public void showReportDialog() {
    // A resume already reported only gets a notice. Otherwise the report dialog lists the
    // report_data options, and the chosen reason goes to the presenter with this resume id.
    if (isReported) {
      new ConfirmDialog(getActivity(), "您已举报过该简历了,我们会仔细核实", 1).show();
    } else {
      new ResumeReportDialog(getActivity(), reportData, new ResumeReportDialog.ReportListener() {
        @Override
        public void onReport(String reason) {
          presenter.reportResume(reason, resumeId);
        }
      }).show();
    }
  }

  @Override
  public void showShareDialog() {
    // Nothing is shown when the response carried no share_data. The title comes from the
    // share_tile key, spelled as it stands.
    if (shareData != null) {
      new ShareDialog2(getActivity(), "", this.shareData.optString("share_tile"), this.shareData.optString("share_link"),
          this.shareData.optString("share_desc"), this.shareData.optString("share_img")).show();
    }
  }

  @Override
  public void showMarkDialog() {
    // A favorited resume asks for confirmation and sends the toggle with empty mark info and
    // follow time. Otherwise the mark dialog, filled with mark_data and the displayed name,
    // supplies both values before the toggle is sent.
    if (isFavorite) {
      ConfirmDialog confirmDialog = new ConfirmDialog(getActivity(), "是否取消收藏", 2);
      confirmDialog.setButtonTexts("确定", "取消");
      confirmDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
        @Override
        public void onConfirm() {
          presenter.toggleFavorite(isFavorite, "", "", resumeId);
        }

        @Override
        public void onCancel() {

        }
      });
      confirmDialog.show();
    } else {
      new ResumeMarkDialog(getActivity(), markData, resumeNameText.getText().toString(), new ResumeMarkDialog.MarkListener() {
        @Override
        public void onMark(String markInfo, String followTime) {
          presenter.toggleFavorite(isFavorite, markInfo, followTime, resumeId);
        }
      }).show();
    }
  }

  @Override
  public void toggleFavorite() {
    // Only flips the local flag. No request is made here, and the flag feeds the next
    // showMarkDialog and more-actions dialog.
    isFavorite = !isFavorite;
  }

  @Override
  public void markReported() {
    // Local flag only. It makes later report attempts show the notice instead of the dialog.
    isReported = true;
  }

  @Override
  public void onBack() {
    Intent intent = new Intent();
    // The host's return map and the list of read resumes go back to whoever opened the slide
    // activity.
    intent.putExtra("returnResumeListData", ((ResumeDetailSlideActivity) getActivity()).returnDataMap);
    intent.putStringArrayListExtra("hasReadResumeList", ((ResumeDetailSlideActivity) getActivity()).getHasReadResumeList());
    // RESULT_OK is set before finish so that the opener receives the intent built above.
    getActivity().setResult(Activity.RESULT_OK, intent);
    getActivity().finish();
  }

  public void goBack() {
    // Public entry to the same return path as the back button.
    onBack();
  }

  @Override
  public void showErrorWithButton(int state, String message, String buttonText, String buttonUrl) {
    // The button text and its target URL are replaced only when a text is given, so an earlier
    // button stays otherwise. setViewState then shows the button only in state 3 with non-empty
    // text, and the tv_errorBtn click opens the URL kept in its tag.
    if (!TextUtils.isEmpty(buttonText)) {
      errorButton.setText(buttonText);
      errorButton.setTag(buttonUrl);
    }
    setViewState(state, message);
  }

  private void saveRongInfo(JSONObject rong) {
    // Stores the chat identity that every presenter.startChat call receives. Until rong_data
    // arrives, these stay empty strings.
    rongId = rong.optString("rong_id");
    rongImage = rong.optString("rong_image");
    rongName = rong.optString("rong_name");
  }

  @Override
  public void onDetailLoaded(JSONObject data) {
    // Presenter callback with the parsed detail; all drawing happens in onResumeLoaded.
    onResumeLoaded(data);
  }

  private void onResumeLoaded(JSONObject resumeData) {
    try {
      // The callback can arrive after the fragment was detached, when getActivity would return
      // null. Nothing is drawn then.
      if (isAdded()) {
        // Only the page the user is looking at is recorded as read. setUserVisibleHint does the
        // same when a page becomes visible later.
        if (getUserVisibleHint()) {
          CommonUtils.readIds.put(resumeId, resumeId);
          if (presenter != null) {
            presenter.markResumeRead(resumeId, applyId);
          }
        }
        ResumeDetailSlideActivity activity = (ResumeDetailSlideActivity) getActivity();
        // Stores this page's list position in the host's return map for the opener.
        activity.returnDataMap.put("position", position);
        if (resumeData != null) {
          JSONObject chatJobInfo = resumeData.optJSONObject("chat_job_info");
          // Chat job info fills the job only when the arguments lacked its id or its name. It
          // becomes the highlight only when no keyword came from the arguments.
          if (chatJobInfo != null && (TextUtils.isEmpty(releaseJobId) || TextUtils.isEmpty(releaseJobName))) {
            releaseJobName = chatJobInfo.optString("station");
            releaseJobId = chatJobInfo.optString("job_id");
            if (TextUtils.isEmpty(highlightKeyword)) {
              highlightKeyword = releaseJobName;
            }
          }
          // The sections are drawn in this order because showBasicInfo sets jobStateText, which
          // showExpectation then appends to the salary line. Every section reads highlightKeyword,
          // which was settled above.
          JSONObject basicData = resumeData.optJSONObject("basic_data");
          showBasicInfo(basicData);
          JSONObject exp_data = resumeData.optJSONObject("exp");
          showExpectation(exp_data);
          String tops = resumeData.optString("resume_top_desc");
          showSummary(tops);
          JSONArray work_data = resumeData.optJSONArray("resume_works");
          showWorks(work_data);
          JSONArray edu_data = resumeData.optJSONArray("resume_edus");
          JSONArray train_data = resumeData.optJSONArray("resume_trains");
          showEducation(edu_data, train_data);
          JSONArray project_data = resumeData.optJSONArray("resume_projects");
          showProjects(project_data);
          JSONArray language_data = resumeData.optJSONArray("resume_languages");
          showLanguages(language_data);
          JSONArray skill_data = resumeData.optJSONArray("resume_skills");
          showSkills(skill_data);
          JSONArray winning_data = resumeData.optJSONArray("winning_list");
          showWinnings(winning_data);
          JSONArray certificate_data = resumeData.optJSONArray("resume_certificates");
          showCertificates(certificate_data);
          JSONArray resumeVideoAraay = resumeData.optJSONArray("resume_video");
          showVideos(resumeVideoAraay);
          JSONArray resumeLifePhotoArray = resumeData.optJSONArray("resume_albums");
          showLifePhotos(resumeLifePhotoArray);
          JSONArray resumeAchievementsArray = resumeData.optJSONArray("resume_achievements");
          showAchievements(resumeAchievementsArray);
          JSONObject annex_data = resumeData.optJSONObject("annex_data");
          showAttachments(annex_data);
          JSONObject otherData = resumeData.optJSONObject("other_data");
          // Kept in a field, unlike the other arrays, so a returned remark can be inserted into it
          // and redrawn.
          historyList = resumeData.optJSONArray("history_list");
          showHistory(historyList);
          // Also refreshes mobilePhone, email, jobId, chatTemplate and the contact button's tag,
          // which the click handlers rely on.
          showContactButtons(otherData);
          JSONObject rongData = resumeData.optJSONObject("rong_data");
          if (rongData != null) {
            saveRongInfo(rongData);
          }
          // These stored values feed the dialogs and chat paths. Each load replaces them,
          // including with null when a key is missing.
          markData = resumeData.optJSONArray("mark_data");
          reportData = resumeData.optJSONArray("report_data");
          bottomButtons = resumeData.optJSONArray("bottom_botton2");
          shareData = resumeData.optJSONObject("share_data");
          chatJobs = resumeData.optJSONArray("chat_jobs");
          // The content state is set only after every section was filled. An exception in a
          // section without its own handler lands in the catch below instead.
          setViewState(2, "");
        } else {
          setViewState(3, "暂无信息");
        }
      }
    } catch (Exception e) {
      e.getLocalizedMessage();
      // Any uncaught failure while drawing leaves the error state in place of the half-filled
      // content.
      setViewState(3, "对不起,没找到你要的信息");
    }
  }

  private void showBasicInfo(JSONObject baseData) {
    try {
      // Skipped when basic_data has two keys or fewer. Because a single try covers the whole
      // method, an exception stops filling at the failing step and leaves the later fields as they
      // were.
      if (baseData != null && baseData.length() > 2) {
        // Also decides whether a chat click first suggests calling: any value other than "1"
        // counts as not online.
        isNotOnline = !TextUtils.equals(baseData.optString("near_login_app"), "1");
        personId = baseData.optString("person_id");
        resumeNameText.setText(baseData.optString("user_name"));
        String sex = baseData.optString("sex_text").trim();
        sexImage.setImageResource("男".equals(sex) ? R.mipmap.enp_resume_boy_icon : R.mipmap.enp_resume_girl_icon);
        peopleNameText.setText(baseData.optString("user_name"));
        // resume_level must parse as a float. An empty or non-numeric value throws here and ends
        // this method.
        ratingBar.setRating(Float.valueOf(baseData.optString("resume_level")));
        String baseInfo = "";
        String age = baseData.optString("age");
        String degree = baseData.optString("degree");
        String worktime = baseData.optString("work_year");
        String stature = baseData.optString("stature");
        String weight = baseData.optString("avoirdupois");
        StringBuilder baseInfoBuilder = new StringBuilder();
        // Work years, degree, age, height and weight are joined with " · ", and empty parts are
        // skipped. Because the separator is added only when the builder already holds text, work
        // years "5y", an empty degree and age "30" give "5y · 30".
        baseInfoBuilder.append(worktime);
        if (!TextUtils.isEmpty(degree)) {
          baseInfoBuilder.append(baseInfoBuilder.length() > 0 ? " · " : "").append(degree);
        }
        if (!TextUtils.isEmpty(age)) {
          baseInfoBuilder.append(baseInfoBuilder.length() > 0 ? " · " : "").append(age);
        }
        if (!TextUtils.isEmpty(stature)) {
          baseInfoBuilder.append(baseInfoBuilder.length() > 0 ? " · " : "").append(stature);
        }
        if (!TextUtils.isEmpty(weight)) {
          baseInfoBuilder.append(baseInfoBuilder.length() > 0 ? " · " : "").append(weight);
        }
        baseInfo = baseInfoBuilder.toString();
        baseInfoText.setHighlightText(baseInfo, highlightKeyword);
        String address = baseData.optString("cur_area_name");
        // The label is always prefixed, so the row is hidden whenever the address itself is empty.
        addressText.setHighlightText("现居地: " + address, highlightKeyword);
        addressText.setVisibility(TextUtils.isEmpty(address) ? View.GONE : View.VISIBLE);
        isFavorite = baseData.optString("is_fav").equals("1");
        isReported = baseData.optString("is_report").equals("1");
        String photoUrl = baseData.optString("photo");
        JSONObject auditData = baseData.optJSONObject("audit_data");
        // The upload area is shown only when the audit code is "1". audit_msg becomes
        // auditMessage, which blocks contact, invite, chat and send while it is non-empty.
        uploadInfoLayout.setVisibility("1".equals(auditData.optString("code")) ? View.VISIBLE : View.GONE);
        auditMessage = auditData.optString("audit_msg");
        warnText.setText(auditData.optString("content"));
        String buttonTitle = auditData.optString("title");
        uploadInfoButton.setText(buttonTitle);
        uploadInfoButton.setVisibility(TextUtils.isEmpty(buttonTitle) ? View.GONE : View.VISIBLE);
        // The link travels in the tag and is read back by the tv_uploadInfo click. The button is
        // hidden when its title is empty.
        uploadInfoButton.setTag(auditData.optString("link"));
        // The sex text chooses both the small icon and the fallback header. Only an exact match
        // with the trimmed text picks the male images.
        int defaultHeader = sex.equals("男") ? R.mipmap.enp_head_male_icon : R.mipmap.enp_head_female_icon;
        // With a photo, the thumbnail is loaded with the default header as placeholder, and a tap
        // opens the big-picture screen with both URLs. Without a photo, only the default header is
        // set.
        if (!TextUtils.isEmpty(photoUrl)) {
          String bigPhotoUrl = baseData.optString("big_photo");
          String thumb_photo = baseData.optString("photo");
          ImageLoader.getInstance().display(getActivity(), thumb_photo, headerImage, defaultHeader);
          headerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              LookAtTheBigPictureActivity.start(getActivity(), thumb_photo, bigPhotoUrl);
            }
          });
        } else {
          headerImage.setImageResource(defaultHeader);
        }
        // Read from the activte_time key as spelled. A non-empty value shows the chat tip and is
        // handed to the tip popup.
        activeTime = baseData.optString("activte_time");
        hasActiveTime = !TextUtils.isEmpty(activeTime);
        updateChatTip(hasActiveTime);
        jobStateText = baseData.optString("job_state_text");
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void updateChatTip(boolean showTip) {
    if (showTip && chatLayout.getVisibility() == View.VISIBLE) {
      // Waits for the next layout pass so that chat button sizes and positions are measured. The
      // listener removes itself after its first call, whether or not the popup was shown.
      chatLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
          // The popup is shown only while attached and visible to the user, so a preloaded
          // neighbour page shows no tip.
          if (getActivity() != null && getUserVisibleHint()) {
            // Created once with the activeTime known at that moment. Later loads reuse the same
            // popup.
            if (tipPopup == null) {
              tipPopup = new ResumeTipPopup(getActivity(), activeTime);
            }
            int[] location = new int[2];
            chatLayout.getLocationOnScreen(location);
            Rect r = new Rect();
            getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            int h = r.bottom;
            int navHeight = CommonUtils.getNavigationBarHeight(getActivity());
            int hh2 = CommonUtils.getDisplayMetrics(getActivity()).heightPixels;
            // the visible frame differs from the display height when the navigation bar is shown
            boolean isOpen = h != hh2;
            // The y offset is measured up from the bottom edge. Example: screen height 2400,
            // display height 2280, chat button height 120 and an open navigation bar of 120 give
            // 2400 - 2280 + 120 + 10 - 120 = 130, plus dpToPx(2).
            int y = CommonUtils.getScreenHeight(getActivity()) - hh2 + chatButton.getHeight() + 10 - (isOpen ? navHeight : 0) + CommonUtils.dpToPx(2.0F);
            // The left edge sits 150 px left of the chat area's centre; left 300 and width 200 put
            // it at 250.
            tipPopup.showAtLocation(rootView, Gravity.START | Gravity.BOTTOM, chatLayout.getLeft() + chatLayout.getWidth() / 2 - 150, y);
          }
          chatLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
      });
    } else if (tipPopup != null) {
      tipPopup.dismiss();
    }
  }

  private void showExpectation(JSONObject expectation) {
    try {
      // Skipped when exp has two keys or fewer, leaving the section's earlier visibility. Each row
      // inside is hidden when its field is empty. The intention row's visibility follows exp_job,
      // while its text shows new_exp_job.
      if (expectation != null && expectation.length() > 2) {
        jobIntentLayout.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.ll_intentionJob).setVisibility(TextUtils.isEmpty(expectation.optString("exp_job")) ? View.GONE : View.VISIBLE);
        intentionJobText.setHighlightText(expectation.optString("new_exp_job"), highlightKeyword);
        rootView.findViewById(R.id.ll_hopehangye).setVisibility(TextUtils.isEmpty(expectation.optString("str_expect_callings")) ? View.GONE : View.VISIBLE);
        hopeIndustryText.setHighlightText(expectation.optString("str_expect_callings"), highlightKeyword);
        rootView.findViewById(R.id.ll_hopeAddress).setVisibility(TextUtils.isEmpty(expectation.optString("exp_area_names")) ? View.GONE : View.VISIBLE);
        hopeAddressText.setHighlightText(expectation.optString("exp_area_names"), highlightKeyword);
        rootView.findViewById(R.id.ll_vocationLevel).setVisibility(TextUtils.isEmpty(expectation.optString("exp_job_level")) ? View.GONE : View.VISIBLE);
        // The lower job level, when present, is appended in grey inside parentheses, and the whole
        // string is parsed as HTML before highlighting.
        vocationLevelText.setHighlightText(Html.fromHtml(expectation.optString("exp_job_level")
            + (TextUtils.isEmpty(expectation.optString("lower_job_level")) ? "" : ("<font color='#666666'> (" + expectation.optString("lower_job_level")) + ")</font>")), highlightKeyword);
        String salary = expectation.optString("exp_salary");
        // Salary in red, then " · " and the job state text. The separator is added only when a
        // salary exists, so an empty salary leaves just the state text.
        salaryAndStateText.setText(CommonUtils.fromHtml("<font color=#ff4148>" + salary + "</font>" + (TextUtils.isEmpty(salary) ? "" : " · ") + jobStateText));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void showWorks(JSONArray workArray) {
    try {
      // The rows are rebuilt from scratch on each load, so reloading does not duplicate entries.
      // An empty or missing array, or any exception, hides the whole work section.
      if (workArray != null && workArray.length() > 0) {
        workLayout.setVisibility(View.VISIBLE);
        workContentLayout.removeAllViews();
        for (int i = 0; i < workArray.length(); i++) {
          JSONObject work = workArray.optJSONObject(i);
          View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.enp_item_resume_detail_work_year, null);
          HighlightTextView positionAndSalaryText = (HighlightTextView) inflate.findViewById(R.id.tv_positionAndSalary);
          HighlightTextView workTimeText = (HighlightTextView) inflate.findViewById(R.id.tv_workTime);
          HighlightTextView companyNameText = (HighlightTextView) inflate.findViewById(R.id.tv_companyName);
          HighlightTextView companyDescribeText = (HighlightTextView) inflate.findViewById(R.id.tv_companyDescribe);
          HighlightTextView workContentText = (HighlightTextView) inflate.findViewById(R.id.tv_workContent);
          AutoLineFeedWidget autoLineFeedWidget = (AutoLineFeedWidget) inflate.findViewById(R.id.al_label);
          positionAndSalaryText.setHighlightText(work.optString("station"), highlightKeyword);
          String startTime = work.optString("start_time");
          String endTime = work.optString("end_time");
          // An empty end time shows the ongoing marker instead of a date.
          workTimeText.setHighlightText(startTime + " 至 " + (endTime.length() == 0 ? "今" : endTime), highlightKeyword);
          String jobType = work.optString("job_type");
          companyNameText.setHighlightText(work.optString("company_name"), highlightKeyword);
          // Job type "3" adds the enp_resume_internship_red_icon drawable at the end of the
          // company name. Any other type clears the end drawable.
          companyNameText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, jobType.equals("3") ? R.mipmap.enp_resume_internship_red_icon : 0, 0);
          String companySize = work.optString("com_size_name");
          String calling = work.optString("calling_name");
          String companyType = "";
          companyType += work.optString("com_property_name");
          // Property, size and industry are joined with " | ", skipping empty parts. Example: an
          // empty property, size "50-99" and industry "IT" give "50-99" after this line and "50-99
          // | IT" after the next.
          companyType += (!TextUtils.isEmpty(companyType) && !TextUtils.isEmpty(companySize) ? " | " : "") + companySize;
          companyType += (!TextUtils.isEmpty(companyType) && !TextUtils.isEmpty(calling) ? " | " : "") + calling;
          companyDescribeText.setHighlightText(companyType, highlightKeyword);
          companyDescribeText.setVisibility(TextUtils.isEmpty(companyType) ? View.GONE : View.VISIBLE);
          String workContent = work.optString("work_content");
          workContentText.setHighlightText(workContent, highlightKeyword);
          if (TextUtils.isEmpty(workContent)) {
            workContentText.setVisibility(View.GONE);
          } else {
            workContentText.setVisibility(View.VISIBLE);
          }
          JSONArray tagList = work.optJSONArray("work_tags");
          // Each tag becomes its own label view in the wrapping widget. Without tags, the widget
          // is hidden so that no stale labels from a reused layout remain.
          if (tagList != null && tagList.length() != 0) {
            autoLineFeedWidget.setVisibility(View.VISIBLE);
            autoLineFeedWidget.setSpacing(10, 10);
            autoLineFeedWidget.removeAllViews();
            for (int j = 0; j < tagList.length(); j++) {
              View viewLabels = LayoutInflater.from(getActivity()).inflate(R.layout.enp_item_resume_detail_label, null);
              TextView labelsTextView = (TextView) viewLabels.findViewById(R.id.tv_companyLabel);
              labelsTextView.setText(tagList.optString(j));
              autoLineFeedWidget.addView(viewLabels);
            }
          } else {
            autoLineFeedWidget.setVisibility(View.GONE);
          }
          workContentLayout.addView(inflate);
        }
      } else {
        workLayout.setVisibility(View.GONE);
      }
    } catch (Exception e) {
      workLayout.setVisibility(View.GONE);
      e.getLocalizedMessage();
    }
  }

  private void showSummary(String summaryStr) {
    try {
      // An empty summary, or any failure while setting it, hides the self-appraisal section.
      if (TextUtils.isEmpty(summaryStr)) {
        appraiseLayout.setVisibility(View.GONE);
      } else {
        appraiseLayout.setVisibility(View.VISIBLE);
        appraiseText.setHighlightText(summaryStr, highlightKeyword);
      }
    } catch (Exception e) {
      appraiseLayout.setVisibility(View.GONE);
      e.printStackTrace();
    }
  }

  private void showWinnings(JSONArray winningArray) {
    try {
      // Each award is one row formatted as date, " • ", name and the description in parentheses.
      // The separator appears only when both date and name are present, so a missing date gives
      // "name(description)".
      if (winningArray != null && winningArray.length() > 0) {
        winningLayout.setVisibility(View.VISIBLE);
        LinearLayout contentAreaLayout = (LinearLayout) rootView.findViewById(R.id.winning_content_area);
        contentAreaLayout.removeAllViews();

        for (int i = 0; i < winningArray.length(); i++) {
          JSONObject winning = winningArray.optJSONObject(i);
          View winningItemView = LayoutInflater.from(getActivity()).inflate(R.layout.enp_common_resume_language_content, contentAreaLayout, false);
          HighlightTextView winningContent = (HighlightTextView) winningItemView.findViewById(R.id.tv_content);
          String date = winning.optString("short_time");
          String winning_name = winning.optString("winning_name");
          String winning_desc = winning.optString("winning_desc");
          winningContent.setHighlightText(new StringBuilder(date).append(date.length() > 0 && !TextUtils.isEmpty(winning_name) ? " • " : "")
              .append(winning_name).append(TextUtils.isEmpty(winning_desc) ? "" : "(" + winning_desc + ")").toString(), highlightKeyword);
          contentAreaLayout.addView(winningItemView);
        }
      } else {
        winningLayout.setVisibility(View.GONE);
      }
    } catch (Exception e) {
      // Any failure hides the whole awards section; rows added before the failure stay inside the
      // hidden layout.
      winningLayout.setVisibility(View.GONE);
    }

  }

  private void showAchievements(JSONArray achievementsArray) {
    if (achievementsArray != null && achievementsArray.length() > 0) {
      try {
        achievementPhotosLayout.setVisibility(View.VISIBLE);
        // Thumbnail and full-size URLs are collected in parallel lists shared by all click
        // listeners. Each listener passes its own index, so a tap opens the viewer at that image
        // with every image available for paging.
        final ArrayList<String> arrayList = new ArrayList<String>();
        final ArrayList<String> arrayList2 = new ArrayList<String>();
        achievementsWidget.removeAllViews();
        achievementsWidget.setSpacing(8, 15);
        for (int i = 0; i < achievementsArray.length(); i++) {
          JSONObject albumsItem = achievementsArray.optJSONObject(i);
          View view = LayoutInflater.from(getActivity()).inflate(R.layout.enp_fragment_resume_detail_life_photo_item, null);
          ImageView imageView = (ImageView) view.findViewById(R.id.iv_image);
          String albumSmallUrl = albumsItem.optString("thumb_img");
          String albumUrl = albumsItem.optString("img");
          arrayList.add(albumSmallUrl);
          arrayList2.add(albumUrl);
          ImageLoader.getInstance().display(getActivity(), albumSmallUrl, imageView,
              R.mipmap.enp_weijiazaizhaopianx1);
          view.setTag(i);
          final int position = i;
          view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              LookAtTheBigPictureActivity.open(getActivity(), position, arrayList, arrayList2);
            }
          });
          achievementsWidget.addView(view);
        }
      } catch (Exception e) {
        e.getLocalizedMessage();
      }
    } else {
      // A missing or empty array hides the section. When a failure occurs inside the loop, only
      // the error message is read and the section stays visible with the images drawn so far.
      achievementPhotosLayout.setVisibility(View.GONE);
    }

  }

  private void showEducation(JSONArray eduArray, JSONArray trainArray) {
    try {
      // Training entries are drawn into the same container, after the education entries, and only
      // inside this branch. Without any education entry, trainings are not shown at all.
      if (eduArray != null && eduArray.length() > 0) {
        eduLayout.setVisibility(View.VISIBLE);
        LinearLayout contentAreaLayout = (LinearLayout) rootView.findViewById(R.id.edu_content_area);
        contentAreaLayout.removeAllViews();
        for (int i = 0; i < eduArray.length(); i++) {
          JSONObject edu = eduArray.optJSONObject(i);
          View eduItemView = createContentItemView();
          HighlightTextView startTimeEdu = (HighlightTextView) eduItemView.findViewById(R.id.tv_01);
          HighlightTextView detailEdu = (HighlightTextView) eduItemView.findViewById(R.id.tv_02);
          HighlightTextView scoreEdu = (HighlightTextView) eduItemView.findViewById(R.id.tv_03);
          HighlightTextView dutyEdu = (HighlightTextView) eduItemView.findViewById(R.id.tv_04);
          // The score row is hidden when school_score is empty, although its prefixed text is
          // still set.
          scoreEdu.setVisibility(TextUtils.isEmpty(edu.optString("school_score")) ? View.GONE : View.VISIBLE);
          scoreEdu.setHighlightText("在校成绩: " + edu.optString("school_score"), highlightKeyword);
          // An empty end time or the in-school value both show the ongoing marker.
          startTimeEdu.setHighlightText(edu.optString("start_time") + " - " + (edu.optString(
              "end_time").equals("") || edu.optString("end_time").equals("在读") ? "今"
              : edu.optString("end_time")), highlightKeyword);
          // Degree, school and major are joined with " • ". The second separator is added only
          // when the major is present.
          detailEdu.setHighlightText(Html.fromHtml(edu.optString("degree_text") + " • " + edu.optString("school")
              + (TextUtils.isEmpty(edu.optString("major_desc")) ? "" : " • ") + edu.optString(
              "major_desc")), highlightKeyword);
          if (TextUtils.isEmpty(edu.optString("duty"))) {
            dutyEdu.setVisibility(View.GONE);
          } else {
            dutyEdu.setVisibility(View.VISIBLE);
            dutyEdu.setHighlightText("校内职务: " + edu.optString("duty"), highlightKeyword);
          }
          contentAreaLayout.addView(eduItemView);
        }
        // The null check sits in the loop condition, so a missing training array simply adds
        // nothing.
        for (int i = 0; trainArray != null && i < trainArray.length(); i++) {
          JSONObject train = trainArray.optJSONObject(i);
          View trainItemView = createContentItemView();
          HighlightTextView startTimeEdu = (HighlightTextView) trainItemView.findViewById(R.id.tv_01);
          HighlightTextView detailEdu = (HighlightTextView) trainItemView.findViewById(R.id.tv_02);
          HighlightTextView scoreEdu = (HighlightTextView) trainItemView.findViewById(R.id.tv_03);
          HighlightTextView dutyEdu = (HighlightTextView) trainItemView.findViewById(R.id.tv_04);
          dutyEdu.setVisibility(View.GONE);
          startTimeEdu.setHighlightText(train.optString("start_time") + " - " + (train.optString(
              "end_time").equals("") ? "今" : train.optString("end_time")), highlightKeyword);
          // Course and institution are joined with " • " only when both are present. The third row
          // is reused for the certificate and is hidden when the certificate is empty.
          detailEdu.setHighlightText(Html.fromHtml(train.optString("course") + (TextUtils.isEmpty(train.optString(
              "institution")) || TextUtils.isEmpty(train.optString("course")) ? "" : " • ")
              + train.optString("institution")), highlightKeyword);
          scoreEdu.setHighlightText(train.optString("certificate"), highlightKeyword);
          scoreEdu.setVisibility(TextUtils.isEmpty(train.optString("certificate")) ? View.GONE : View.VISIBLE);
          contentAreaLayout.addView(trainItemView);
        }
      } else {
        eduLayout.setVisibility(View.GONE);
      }
    } catch (Exception e) {
      eduLayout.setVisibility(View.GONE);
      e.printStackTrace();
    }
  }

  private void showProjects(JSONArray projectArray) {
    try {
      // getJSONObject throws JSONException for a non-object entry, and that hides the whole
      // section. Other exceptions are not caught here and reach onResumeLoaded, which switches to
      // the error state.
      if (projectArray != null && projectArray.length() > 0) {
        projectLayout.setVisibility(View.VISIBLE);
        LinearLayout contentAreaLayout = (LinearLayout) rootView.findViewById(R.id.project_content_area);
        contentAreaLayout.removeAllViews();
        for (int i = 0; i < projectArray.length(); i++) {
          JSONObject project = projectArray.getJSONObject(i);
          View eduItemView = createContentItemView();
          HighlightTextView startTimeEdu = (HighlightTextView) eduItemView.findViewById(R.id.tv_01);
          HighlightTextView detailEdu = (HighlightTextView) eduItemView.findViewById(R.id.tv_02);
          HighlightTextView scoreEdu = (HighlightTextView) eduItemView.findViewById(R.id.tv_03);
          HighlightTextView dutyEdu = (HighlightTextView) eduItemView.findViewById(R.id.tv_04);
          // Project items reuse the generic four-row layout. The third row is unused and the
          // fourth holds the project detail.
          scoreEdu.setVisibility(View.GONE);
          String startTime = project.optString("start_time");
          String endTime = project.optString("end_time");
          startTimeEdu.setHighlightText((startTime + " - " + (endTime.equals("") ? "今" : endTime)), highlightKeyword);
          String projectName = project.optString("project_name");
          String duty = project.optString("duty");
          // The project name is followed by a grey span that carries " • " only when a duty is
          // given, then the duty. The whole string is parsed as HTML.
          detailEdu.setHighlightText(Html.fromHtml(projectName + " <font color=#F1F1F1> " + (TextUtils.isEmpty(duty) ? "" : " • ") + " </font>" + duty), highlightKeyword);
          String projectDetail = project.optString("project_detail");
          if (!TextUtils.isEmpty(projectDetail)) {
            dutyEdu.setVisibility(View.VISIBLE);
            dutyEdu.setHighlightText(projectDetail, highlightKeyword);
          } else {
            dutyEdu.setVisibility(View.GONE);
          }
          contentAreaLayout.addView(eduItemView);
        }
      } else {
        projectLayout.setVisibility(View.GONE);
      }
    } catch (JSONException e) {
      projectLayout.setVisibility(View.GONE);
      e.printStackTrace();
    }
  }

  private void showLanguages(JSONArray languageArray) {
    try {
      if (languageArray != null && languageArray.length() > 0) {
        languageLayout.setVisibility(View.VISIBLE);
        LinearLayout contentAreaLayout = (LinearLayout) rootView.findViewById(R.id.language_content_area);
        contentAreaLayout.removeAllViews();
        // Each language row shows the language, then the skill level and the certificate name,
        // each prefixed with " • " and skipped when empty.
        for (int i = 0; i < languageArray.length(); i++) {
          JSONObject language = languageArray.getJSONObject(i);
          View languageItemView = LayoutInflater.from(getActivity()).inflate(R.layout.enp_common_resume_language_content, contentAreaLayout, false);
          HighlightTextView languageContent = (HighlightTextView) languageItemView.findViewById(R.id.tv_content);
          String languageText = language.optString("language_text");
          if (!TextUtils.isEmpty(language.optString("skill_level_text"))) {
            languageText += " • " + language.optString("skill_level_text");
          }
          if (!TextUtils.isEmpty(language.optString("cert_name"))) {
            languageText += " • " + language.optString("cert_name");
          }
          languageContent.setHighlightText(Html.fromHtml(languageText), highlightKeyword);
          contentAreaLayout.addView(languageItemView);
        }
      } else {
        languageLayout.setVisibility(View.GONE);
      }
    } catch (JSONException e) {
      languageLayout.setVisibility(View.GONE);
      e.printStackTrace();
    }
  }

  private void showSkills(JSONArray skillArray) {
    try {
      if (skillArray != null && skillArray.length() > 0) {
        skillLayout.setVisibility(View.VISIBLE);
        LinearLayout contentAreaLayout = (LinearLayout) rootView.findViewById(R.id.skill_content_area);
        contentAreaLayout.removeAllViews();
        for (int i = 0; i < skillArray.length(); i++) {
          JSONObject skill = skillArray.getJSONObject(i);
          View skillItemView = LayoutInflater.from(getActivity()).inflate(R.layout.enp_common_resume_language_content, contentAreaLayout, false);
          HighlightTextView skillContent = (HighlightTextView) skillItemView.findViewById(R.id.tv_content);
          String skillName = skill.optString("skill_name");
          String skillLevelText = skill.optString("skill_level_text");
          // The separator goes between name and level only when both are present, so a lone name
          // or a lone level shows without " • ".
          skillContent.setHighlightText(MessageFormat.format("{0}{1}{2}", skillName, (!TextUtils.isEmpty(skillName) && !TextUtils.isEmpty(skillLevelText)) ? " • " : "", skillLevelText), highlightKeyword);
          contentAreaLayout.addView(skillItemView);
        }
      } else {
        skillLayout.setVisibility(View.GONE);
      }
    } catch (JSONException e) {
      skillLayout.setVisibility(View.GONE);
      e.printStackTrace();
    }
  }

  public void showCertificates(JSONArray certificateArray) {
    try {
      if (certificateArray != null && certificateArray.length() > 0) {
        certificateLayout.setVisibility(View.VISIBLE);
        LinearLayout contentAreaLayout = (LinearLayout) rootView.findViewById(R.id.certificate_content_area);
        contentAreaLayout.removeAllViews();
        for (int i = 0; i < certificateArray.length(); i++) {
          JSONObject certificate = certificateArray.getJSONObject(i);
          View certificateItemView = LayoutInflater.from(getActivity()).inflate(R.layout.enp_common_resume_language_content, contentAreaLayout, false);
          HighlightTextView certificateContentView = (HighlightTextView) certificateItemView.findViewById(R.id.tv_content);
          String certificateName = certificate.optString("certificate_name");
          String gainTime = certificate.optString("gain_time");
          // Same joining rule as skills: the certificate name and gain time are separated only
          // when both are present.
          certificateContentView.setHighlightText(MessageFormat.format("{0}{1}{2}", certificateName, (!TextUtils.isEmpty(certificateName) && !TextUtils.isEmpty(gainTime)) ? " • " : "", gainTime), highlightKeyword);
          contentAreaLayout.addView(certificateItemView);
        }
      } else {
        certificateLayout.setVisibility(View.GONE);
      }
    } catch (JSONException e) {
      certificateLayout.setVisibility(View.GONE);
      e.printStackTrace();
    }
  }

  private void showVideos(JSONArray videoArray) {
    // Unlike most sections there is no try here, so a bad entry throws straight to
    // onResumeLoaded's handler. Each tap plays that entry's video_url in PLVideoTextureActivity.
    if (videoArray != null && videoArray.length() > 0) {
      videoLayout.setVisibility(View.VISIBLE);
      videoWidget.removeAllViews();
      videoWidget.setSpacing(8, 15);
      for (int i = 0; i < videoArray.length(); i++) {
        JSONObject videoItem = videoArray.optJSONObject(i);
        String videoImageUrl = videoItem.optString("video_image_url");
        final String videoUrl = videoItem.optString("video_url");
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.enp_fragment_resume_detail_video_item, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_image);
        ImageLoader.getInstance().display(getActivity(), videoImageUrl, imageView, R.mipmap.enp_weijiazaizhaopianx1);
        view.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            CommonUtils.startActivityWithExtra(getActivity(), PLVideoTextureActivity.class, "videoUrl", videoUrl);
          }
        });
        videoWidget.addView(view);
      }
    } else {
      videoLayout.setVisibility(View.GONE);
    }
  }

  private void showLifePhotos(JSONArray albumsArray) {
    // Same parallel thumbnail and full-size lists as the achievements section, drawn into the
    // pictures widget.
    if (albumsArray != null && albumsArray.length() > 0) {
      try {
        lifePhotosLayout.setVisibility(View.VISIBLE);
        final ArrayList<String> arrayList = new ArrayList<String>();
        final ArrayList<String> arrayList2 = new ArrayList<String>();
        picturesWidget.removeAllViews();
        picturesWidget.setSpacing(8, 15);
        for (int i = 0; i < albumsArray.length(); i++) {
          JSONObject albumsItem = albumsArray.optJSONObject(i);
          View view = LayoutInflater.from(getActivity()).inflate(R.layout.enp_fragment_resume_detail_life_photo_item, null);
          ImageView imageView = (ImageView) view.findViewById(R.id.iv_image);
          String albumSmallUrl = albumsItem.optString("thumb_img");
          String albumUrl = albumsItem.optString("img");
          arrayList.add(albumSmallUrl);
          arrayList2.add(albumUrl);
          ImageLoader.getInstance().display(getActivity(), albumSmallUrl, imageView,
              R.mipmap.enp_weijiazaizhaopianx1);
          view.setTag(i);
          final int position = i;
          view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              LookAtTheBigPictureActivity.open(getActivity(), position, arrayList, arrayList2);
            }
          });
          picturesWidget.addView(view);
        }
      } catch (Exception e) {
        e.getLocalizedMessage();
      }
    } else {
      lifePhotosLayout.setVisibility(View.GONE);
    }
  }

  private void showAttachments(JSONObject obj) {
    // Without annex_data the whole attachment section is hidden and the two notices keep their
    // earlier visibility.
    if (obj == null) {
      pictureResumeLayout.setVisibility(View.GONE);
      return;
    }
    // Both notices are hidden first. Afterwards the login notice is shown for documents or the
    // show notice for pictures, never both.
    loginNoticeText.setVisibility(View.GONE);
    showNoticeText.setVisibility(View.GONE);
    JSONArray picListArray = obj.optJSONArray("pic_list");
    JSONArray docListArray = obj.optJSONArray("doc_list");
    final ArrayList<String> arrayList = new ArrayList<>();
    // The section is visible when either list has entries.
    pictureResumeLayout.setVisibility((picListArray != null && picListArray.length() > 0)
        || (docListArray != null && docListArray.length() > 0) ? View.VISIBLE : View.GONE);
    if (docListArray != null && docListArray.length() > 0) {
      try {
        // Each document row opens its URL through CommonUtils.openFile when tapped.
        resumeFileLayout.removeAllViews();
        for (int i = 0; i < docListArray.length(); i++) {
          JSONObject fileItem = docListArray.optJSONObject(i);
          View fileView = LayoutInflater.from(getActivity()).inflate(R.layout.enp_item_resume_file, resumeFileLayout, false);
          TextView fileNameText = (TextView) fileView.findViewById(R.id.tv_fileName);
          fileNameText.setText(fileItem.optString("file_name"));
          final String url = fileItem.optString("url");
          fileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              CommonUtils.openFile(url, getActivity());
            }
          });
          resumeFileLayout.addView(fileView);
        }
        // After documents are listed, the picture widget is hidden and the return skips pictures,
        // so documents take precedence when both lists exist.
        pictureResumeWidget.setVisibility(View.GONE);
        loginNoticeText.setVisibility(View.VISIBLE);
        return;
      } catch (Exception e) {
        LogUtil.logError(e.getLocalizedMessage());
        pictureResumeLayout.setVisibility(View.GONE);
      }
    }
    // picture attachments are shown when there are no documents or the documents failed to show
    if (picListArray != null && picListArray.length() > 0) {
      try {

        pictureResumeWidget.removeAllViews();
        pictureResumeWidget.setSpacing(10, 10);
        for (int i = 0; i < picListArray.length(); i++) {
          JSONObject picItem = picListArray.optJSONObject(i);
          View view = LayoutInflater.from(getActivity()).inflate(R.layout.enp_fragment_resume_detail_life_photo_item, null);
          ImageView imageView = (ImageView) view.findViewById(R.id.iv_image);
          String picUrl = picItem.optString("url");
          arrayList.add(picUrl);
          ImageLoader.getInstance().display(getActivity(), picUrl, imageView,
              R.mipmap.enp_weijiazaizhaopianx1);
          view.setTag(i);
          final int position = i;
          view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Picture attachments have only one URL each, so the same list serves as thumbnails
              // and full images.
              LookAtTheBigPictureActivity.open(getActivity(), position, arrayList, arrayList);
            }
          });
          pictureResumeWidget.addView(view);
        }
        showNoticeText.setVisibility(View.VISIBLE);
      } catch (Exception e) {
        e.getLocalizedMessage();
        pictureResumeLayout.setVisibility(View.GONE);
      }
    }

  }

  private void showHistory(JSONArray historyArray) {
    try {
      // More than two entries start collapsed showing the first two, with the more row visible.
      // Two or fewer are all shown and the more row is hidden.
      if (historyArray != null && historyArray.length() > 0) {
        historyLayout.setVisibility(View.VISIBLE);
        final LinearLayout historyTotal = (LinearLayout) rootView.findViewById(R.id.ll_historyTotal);
        final TextView moreText = (TextView) rootView.findViewById(R.id.tv_historyMore);
        final LinearLayout moreLayout = (LinearLayout) rootView.findViewById(R.id.ll_historyMore);
        historyTotal.removeAllViews();
        if (historyArray.length() > 2) {
          moreLayout.setVisibility(View.VISIBLE);
          // The boolean tag holds the expanded state: false means collapsed. The click listener
          // reads and flips it.
          moreLayout.setTag(false);
          addHistoryItems(2, historyArray, historyTotal);
        } else {
          moreLayout.setVisibility(View.GONE);
          addHistoryItems(historyArray.length(), historyArray, historyTotal);
        }
        final JSONArray hisArray = historyArray;
        moreLayout.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // A collapsed list expands to every entry with an up arrow. Any other tag state
            // collapses it back to two entries with the down arrow. Both branches clear the
            // container first, so the rows are never doubled.
            if (v.getTag() != null && !((boolean) v.getTag())) {
              moreLayout.setTag(true);
              historyTotal.removeAllViews();
              Drawable resDownIcon = getResources().getDrawable(R.mipmap.enp_arrow_up_icon);
              resDownIcon.setBounds(0, 0, resDownIcon.getMinimumWidth(), resDownIcon.getMinimumHeight());
              moreText.setCompoundDrawables(null, null, resDownIcon, null);
              moreText.setCompoundDrawablePadding(6);
              addHistoryItems(hisArray.length(), hisArray, historyTotal);
            } else {
              moreLayout.setTag(false);
              historyTotal.removeAllViews();
              Drawable resDownIcon = getResources().getDrawable(R.mipmap.enp_mod_btn_lowe);
              resDownIcon.setBounds(0, 0, resDownIcon.getMinimumWidth(), resDownIcon.getMinimumHeight());
              moreText.setCompoundDrawables(null, null, resDownIcon, null);
              moreText.setCompoundDrawablePadding(6);
              addHistoryItems(2, hisArray, historyTotal);
            }
          }
        });
      } else {
        historyLayout.setVisibility(View.GONE);
      }
    } catch (Exception e) {
      historyLayout.setVisibility(View.GONE);
      e.printStackTrace();
    }
  }

  private View createHistoryItemView() {
    return LayoutInflater.from(getActivity()).inflate(R.layout.enp_fragment_resume_detail_history_list_item, null);
  }

  /**
   * Draws the first length entries of data. length must not exceed data.length(), which the
   * callers ensure by passing 2 only when more than two entries exist.
   */
  private void addHistoryItems(int length, JSONArray data, LinearLayout inflate) {
    for (int i = 0; i < length; i++) {
      JSONObject obj = data.optJSONObject(i);
      View itemView = createHistoryItemView();
      TextView timeText = (TextView) itemView.findViewById(R.id.tv_historyTime);
      TextView contentText = (TextView) itemView.findViewById(R.id.tv_historyPosition);
      timeText.setText(obj.optString("time"));
      contentText.setText(obj.optString("content"));
      inflate.addView(itemView);
    }
  }

  private View createContentItemView() {
    return LayoutInflater.from(getActivity()).inflate(R.layout.enp_fragment_resume_detail_item_content, null);
  }

  private void showContactButtons(JSONObject otherData) {
    if (otherData != null) {
      // The blue-collar area is shown only when is_kuaimi is "1".
      applyBlueCollarLayout.setVisibility(otherData.optString("is_kuaimi").equals("1") ? View.VISIBLE : View.GONE);
      outAreaWord = otherData.optString("is_out_area_word");
      mobilePhone = otherData.optString("mobile_phone");
      email = otherData.optString("email");
      showLinkWay = otherData.optString("is_show_linkway");
      jobId = otherData.optString("job_id");
      chatTemplate = otherData.optString("msg_template_content");
      // The chat button reads the first-chat label only when is_first_chat is "1" and the continue
      // label otherwise, including when the key is missing.
      chatButton.setText(TextUtils.equals(otherData.optString("is_first_chat"), "1") ? "立即沟通" : "继续沟通");
      ratingBar.setVisibility("1".equals(otherData.optString("show_resume_level")) ? View.VISIBLE : View.GONE);
      // The contact button's tag encodes what contactCandidate does. "1" means details are
      // obtained and a phone exists, "2" means an email but no phone, "3" means neither, "4" means
      // details not yet obtained, and "5" means contact details may not be shown.
      if ("1".equals(showLinkWay)) {
        String hasLinkWay = otherData.optString("has_get_linkway");
        if ("1".equals(hasLinkWay)) {
          if (!TextUtils.isEmpty(mobilePhone)) {
            contactButton.setTag("1");
          } else {
            contactButton.setTag(!TextUtils.isEmpty(email) ? "2" : "3");
          }
        } else {
          contactButton.setTag("4");
        }
        notMatchButton.setVisibility(View.VISIBLE);
        notMatchLine.setVisibility(View.VISIBLE);
      } else {
        contactButton.setTag("5");
        notMatchButton.setVisibility(View.GONE);
        notMatchLine.setVisibility(View.GONE);
      }
    }
  }

  @Override
  public void onClick(View v) {
    // The base class sees the click first, then the id picks the action below.
    super.onClick(v);
    int id = v.getId();
    if (id == R.id.iv_back) {
      onBack();
    } else if (id == R.id.tv_getContactInfo) {
      contactCandidate();
    } else if (id == R.id.tv_invite) {
      if (tryShowAuditMessage()) {
        return;
      }
      // When contact details may be shown, the invite web page opens directly under request code
      // 513. Otherwise downloadResume is asked first with type "invite", and onContactAction opens
      // the same page once the presenter answers.
      if (showLinkWay.equals("1")) {
        Intent intent = new Intent(getActivity(), X5WebViewActivity.class);
        intent.putExtra("url", UrlConfig.getBaseUrl() + "invite&resume_id=" + resumeId + "&apply_id=" + applyId);
        startActivityForResult(intent, 513);
      } else {
        presenter.downloadResume(resumeId, "check", "invite", recommendId);
      }
    } else if (id == R.id.tv_chat) {
      // With isShowChart "1" the chat button only returns to the opener.
      if (TextUtils.equals("1", chartFlag)) {
        onBack();
        return;
      }
      if (tryShowAuditMessage()) {
        return;
      }
      if (!TextUtils.isEmpty(outAreaWord)) {
        ToastUtils.show(outAreaWord);
        return;
      }
      // An offline candidate is first offered a call. Declining still goes through the chat pay
      // request.
      if (isNotOnline) {
        ConfirmDialog dialog = new ConfirmDialog(getActivity(), "求职者近期未在线，拨打电话效率更高哦~", 2);
        dialog.setButtonTexts("打电话", "立即沟通");
        dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
          @Override
          public void onConfirm() {
            contactCandidate();
          }

          @Override
          public void onCancel() {
            presenter.requestChatPay(resumeId, releaseJobId, resumeSource, "0", () -> startChat());
          }
        });
        dialog.show();
        return;
      }
      // The presenter runs the callback only when it decides chat may start, and startChat then
      // picks or asks for the job.
      presenter.requestChatPay(resumeId, releaseJobId, resumeSource, "0", () -> startChat());
    } else if (id == R.id.iv_getMore) {
      // The dialog receives the current, possibly filtered, buttons and both flags. The audit
      // message lets it block actions itself.
      MoreActionDialog moreActionDialog = new MoreActionDialog(getActivity(), bottomButtons, isFavorite, isReported);
      moreActionDialog.setAuditMessage(auditMessage);
      moreActionDialog.setListener(this);
      moreActionDialog.show();
    } else if (id == R.id.iv_sendResume) {
      sendResume();
    } else if (id == R.id.tv_uploadInfo) {
      String url = CommonUtils.getTagString(uploadInfoButton);
      if (!TextUtils.isEmpty(url)) {
        CommonUtils.startActivityWithExtra(getActivity(), X5WebViewActivity.class, "url", url);
      }
    } else if (id == R.id.tv_notMatch) {
      // Same gate as tryShowAuditMessage, written inline. Confirming marks the candidate
      // unsuitable through the chat id.
      if (!TextUtils.isEmpty(auditMessage)) {
        ToastUtils.show(auditMessage);
      } else {
        ConfirmDialog dialog = new ConfirmDialog(getActivity(), "确定该简历不符合应聘职位的要求，不需要参加面试？", 2);
        dialog.setButtonTexts("确定", "取消");
        dialog.show();
        dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
          @Override
          public void onConfirm() {
            presenter.setUnsuitable(rongId);
          }

          @Override
          public void onCancel() {

          }
        });
      }
    } else if (id == R.id.tv_errorBtn) {
      // Opens the URL stored in the tag by showErrorWithButton.
      CommonUtils.openLink(getActivity(), CommonUtils.getTagString(errorButton), false);
    }
  }

  @Override
  public void onContactAction(JSONObject response, String type) {
    // The response is forced to mark contact details as shown and obtained, then redrawn through
    // showContactButtons. Its other fields replace the stored phone, email, job id and template,
    // and missing keys become empty strings.
    if (response != null) {
      try {
        response.put("is_show_linkway", "1");
        response.put("has_get_linkway", "1");
        showContactButtons(response);
        // type is the action requested by downloadResume or requestContactInfo: "phone" dials the
        // now-known number, "invite" opens the invite page and "chat" starts a chat.
        if (type.equals("phone")) {
          Uri uri = Uri.parse("tel:" + mobilePhone);
          Intent intent = new Intent(Intent.ACTION_DIAL, uri);
          getActivity().startActivity(intent);
        } else if (type.equals("invite")) {
          Intent intent = new Intent(getActivity(), X5WebViewActivity.class);
          intent.putExtra("url", UrlConfig.getBaseUrl() + "invite&resume_id=" + resumeId + "&apply_id=" + applyId);
          startActivityForResult(intent, 513);
        } else if (type.equals("chat")) {
          // Without a job id from the response, startChat uses the chosen or released job.
          // Otherwise the chat is bound to the response's job id, and the template is not cleared
          // afterwards.
          if (TextUtils.isEmpty(jobId)) {
            startChat();
          } else {
            presenter.startChat(rongId, rongName, rongImage, jobId, resumeId, applyId, releaseJobName, chatTemplate);
          }
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void onResumeAction(int payCode) {
    // The pay code is forwarded as the interview status, without share data.
    presenter.setInterviewStatus(payCode, resumeId, applyId, inviteId, extraId, extraSource, null);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Returning from the invitation screen records "-1" in the host's map and removes buttons 1 to
    // 3.
    if (requestCode == 1380 && resultCode == Activity.RESULT_OK) {
      recordHasRead("-1");
      filterBottomButtons(3);
      return;
    }
    if (requestCode == 85 && resultCode == Activity.RESULT_OK) {
      // A job picked on another screen replaces the job id used by the "chat" contact path.
      jobId = data.getStringExtra("job_id");
    }
    if (requestCode == 513 && resultCode == Activity.RESULT_OK) {
      // A completed web invite also removes buttons 1 to 3 and records "-1".
      filterBottomButtons(2);
      recordHasRead("-1");
    }
    // Only non-null data is required here, not RESULT_OK.
    if (requestCode == 1385 && data != null) {
      try {
        String markContent = data.getStringExtra("mark");
        if (!TextUtils.isEmpty(markContent)) {
          if (historyList == null) {
            historyList = new JSONArray();
          }
          // insert the new remark at the top of the history list
          JSONObject obj = new JSONObject(markContent);
          // A placeholder is appended and every entry moves one slot down before the new remark
          // fills slot 0. Example: [A, B] becomes [A, B, x], then [A, B, B], then [A, A, B], and
          // finally [remark, A, B].
          historyList.put(new Object());
          for (int i = historyList.length() - 1; i > 0; i--) {
            historyList.put(i, historyList.optJSONObject(i - 1));
          }
          historyList.put(0, obj);
          showHistory(historyList);
        }
      } catch (Exception e) {
        e.getLocalizedMessage();
      }
    }
  }

  @Override
  public void recordHasRead(String applyResume) {
    ((ResumeDetailSlideActivity) getActivity()).returnDataMap.put(this.resumeId, applyResume);
  }

  @Override
  public void showAlert(Activity context, String msg) {
    showAlertDialog(context, msg);
  }

  @Override
  public void showMessage(String msg) {
    showAlertDialog(getActivity(), msg);
  }

  @Override
  public void reloadResume() {
    // Runs the full argument-based load again, starting from the loading state.
    loadResumeData();
  }

  @Override
  public void reloadData() {
    super.reloadData();
  }

  @Override
  public void showMoreActions() {
    // Anchors the presenter's result dialog to the more button with status 4 and an empty extra
    // id.
    presenter.showInterviewResultDialog(moreButton, 4, resumeId, applyId, inviteId, "", extraSource, null);
  }

  private void startChat() {
    // Chat needs at least one open job. Without one, a toast replaces the chat.
    if (chatJobs == null || chatJobs.length() == 0) {
      ToastUtils.show("当前无在招职位，无法使用聊一聊");
      return;
    }
    // A known release job starts the chat directly, and the template is then cleared so only this
    // first chat sends it. Without a job, the user picks one from the popup.
    if (!TextUtils.isEmpty(releaseJobId)) {
      presenter.startChat(rongId, rongName, rongImage, releaseJobId, resumeId, applyId, releaseJobName, chatTemplate);
      chatTemplate = "";
    } else {
      if (chatJobPopup == null) {
        chatJobPopup = new ChatJobPopup(getActivity(), chatJobs);
        chatJobPopup.showAtLocation(chatButton, Gravity.BOTTOM, 0, 0);
        // The listener is attached once, on creation. Reuses of the popup keep the same listener.
        chatJobPopup.setListener(this::onJobChosen);
      } else {
        chatJobPopup.showAtLocation(chatButton, Gravity.BOTTOM, 0, 0);
      }
    }
  }

  private void onJobChosen(String jobId, String jobName) {
    // The choice is stored, so the next chat starts directly without the popup.
    releaseJobId = jobId;
    releaseJobName = jobName;
    presenter.startChat(rongId, rongName, rongImage, jobId, resumeId, applyId, jobName, chatTemplate);
    chatTemplate = "";
    chatJobPopup.dismiss();
  }

  private void contactCandidate() {
    if (tryShowAuditMessage()) {
      return;
    }
    // A missing tag, before any load, matches no branch and does nothing.
    String contactType = contactButton.getTag() != null ? contactButton.getTag().toString() : "";
    if (contactType.equals("1") && !TextUtils.isEmpty(mobilePhone)) {
      Uri uri = Uri.parse("tel:" + mobilePhone);
      Intent intent = new Intent(Intent.ACTION_DIAL, uri);
      getActivity().startActivity(intent);
    } else if (contactType.equals("2")) {
      showAlertDialog(getActivity(), "该简历没有联系电话,请通过邮件联系:" + email);
    } else if (contactType.equals("3")) {
      ToastUtils.show("暂无联系方式");
    } else if (contactType.equals("4")) {
      // Details not yet obtained: without a phone there is nothing to request, otherwise the
      // presenter fetches them and later calls onContactAction.
      if (TextUtils.isEmpty(mobilePhone)) {
        ToastUtils.show("暂无联系方式");
      } else {
        presenter.requestContactInfo(contactButton, personId, applyId, mobilePhone);
      }
    } else if (contactType.equals("5")) {
      // Contact details may not be shown, so the resume is downloaded with type "phone", which
      // dials through onContactAction when the presenter answers.
      presenter.downloadResume(resumeId, "check", "phone", recommendId);
    }
  }

  private boolean tryShowAuditMessage() {
    // Returns true and shows the toast when an audit message is pending, so the caller must stop.
    // Returns false otherwise.
    if (!TextUtils.isEmpty(auditMessage)) {
      ToastUtils.show(auditMessage);
      return true;
    }
    return false;
  }

  @Override
  public void setViewState(int state, String errorText) {
    // Only state 2 shows the content, the bottom bar and the send and more buttons. States 1 and 3
    // hide them and let showStateView draw the loading or error view.
    scrollView.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
    bottomBarLayout.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
    sendResumeButton.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
    moreButton.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
    showStateView(state, scrollView, errorText);
    // The error button shows only in state 3 and only when showErrorWithButton gave it a text.
    errorButton.setVisibility(state != 3 || TextUtils.isEmpty(errorButton.getText()) ? View.GONE : View.VISIBLE);
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    // This can run before the view exists. Then hasActiveTime is still false, so updateChatTip
    // only checks the popup and never touches the unbound chat layout.
    super.setUserVisibleHint(isVisibleToUser);
    // Records this resume as read in the shared id map whenever the page becomes visible.
    if (getUserVisibleHint()) {
      CommonUtils.readIds.put(resumeId, resumeId);
    }
    // Hiding the page closes the tip. Showing it re-evaluates the tip and tells the presenter this
    // resume was read.
    if (!isVisibleToUser) {
      updateChatTip(false);
    } else {
      updateChatTip(hasActiveTime);
      if (presenter != null) {
        presenter.markResumeRead(resumeId, applyId);
      }
    }
  }
}
