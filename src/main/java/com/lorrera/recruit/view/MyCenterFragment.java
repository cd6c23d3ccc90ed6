/*
 * Builds the employer's personal-center screen. The root view is inflated once, a CenterPresenter
 * is attached, and the view is reused across view recreation. Each onResume refreshes the
 * interview badge and asks the presenter to reload user info. The MyCenterView callbacks
 * updateUserInfo and showAdverts then fill the header, audit icon, completeness hint and advert
 * gallery. Clicks go through onClick, where most entries show a LoginDialog instead of navigating
 * when UserSession.isLoggedIn is false. Returning pages report back through onActivityResult,
 * which may reload the user info.
 */
package com.lorrera.recruit.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.lorrera.basic.switcher.AppSwitchHelper;
import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.CenterPresenter;
import com.lorrera.recruit.utils.ActivityResultHelper;
import com.lorrera.recruit.utils.CommonUtils;
import com.lorrera.recruit.utils.ImageLoader;
import com.lorrera.recruit.utils.LinkSpan;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.ObjectFactory;
import com.lorrera.recruit.utils.PermissionHelper;
import com.lorrera.recruit.utils.UrlConfig;
import com.lorrera.recruit.utils.UserSession;
import com.lorrera.recruit.view.ViewContracts.MyCenterView;
import com.lorrera.recruit.widget.AdvertGallery;
import com.lorrera.recruit.widget.LoginDialog;
import com.makeramen.roundedimageview.RoundedImageView;
import com.yanzhenjie.permission.AndPermission;

import java.text.MessageFormat;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements MyCenterView so the presenter can push data into it, and
 * PermissionHelper.PermissionResultListener to receive the outcome of the camera request made by
 * the scan button.
 */
public class MyCenterFragment extends BaseFragment implements MyCenterView, PermissionHelper.PermissionResultListener {

    /**
     * Non-null means the layout was inflated and initViews has already run, so later onCreateView
     * calls skip setup and keep the existing widget state.
     */
    private View rootView;
    private RoundedImageView headImage;
    private TextView hrUserNameText, companyNameText, noBindCompanyText, companyInfoPercentText;
    private TextView companyIntroduceTipsText, interviewNewMsgText;

    private LinearLayout dotLayout;
    private AdvertGallery advertGallery;

    private RelativeLayout advertArea;

    /**
     * Created and attached only on the first onCreateView; onResume and onActivityResult use it,
     * so neither must run before the view is first created.
     */
    private CenterPresenter centerPresenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates, creates the presenter and wires the views; later calls
        // return the same rootView with whatever it last displayed.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.enp_fragment_my_center2, container, false);
            centerPresenter = ObjectFactory.getInstance().createCenterPresenter();
            centerPresenter.attachView(getActivity(), this);
            this.initViews();
            this.setupListeners();
        }
        // A reused rootView can still be attached to the container of an earlier view cycle, and
        // Android rejects adding a view that already has a parent, so it is detached first.
        ViewGroup viewGroup = (ViewGroup) rootView.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void showAdverts(List<String> advertImages, List<String> advertLinks) {
        bindAdverts(advertImages, advertLinks);
    }

    /**
     * Each call builds a new dialog and gives its listener this fragment, so a login outcome can
     * call back into this screen.
     */
    private void showLoginDialog() {
        LoginDialog dlg = new LoginDialog(getActivity());
        dlg.setListener(new MyCenterLoginListener(this));
        dlg.show();
    }

    /**
     * An empty image list hides the whole advert area; otherwise the gallery gets the images, 3000
     * and the focused/normal dot drawables. A tap at position p opens links.get(p). imgs must not
     * be null, and links needs an entry for every tapped position.
     */
    private void bindAdverts(List<String> imgs, final List<String> links) {
        if (imgs.size() > 0) {
            advertArea.setVisibility(View.VISIBLE);
            advertGallery.setupAdverts(getActivity(), imgs, 3000, dotLayout, R.drawable.enp_dot_focused, R.drawable.enp_dot_normal);
            advertGallery.setMyOnItemClickListener(position -> openAdvertLink(links, position));
        } else {
            advertArea.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        headImage = (RoundedImageView) findView(rootView, R.id.iv_hrHead);
        hrUserNameText = (TextView) findView(rootView, R.id.tv_hrUserName);
        companyNameText = (TextView) findView(rootView, R.id.tv_companyName);
        noBindCompanyText = (TextView) findView(rootView, R.id.tv_noBindCompanyAccount);
        companyInfoPercentText = (TextView) findView(rootView, R.id.tv_companyInfoPercent);
        companyIntroduceTipsText = (TextView) findView(rootView, R.id.tv_companyIntroduceTips);
        interviewNewMsgText = (TextView) findView(rootView, R.id.tv_interviewManagementNewMsg);

        advertArea = (RelativeLayout) findView(rootView, R.id.rl_adv_area);
        dotLayout = (LinearLayout) findView(rootView, R.id.ovalLayout);
        advertGallery = (AdvertGallery) findView(rootView, R.id.adgallery);

        // These are the ids that onClick dispatches on; the last one, the switch to job seeker, is
        // the only entry outside the contact and feedback pair that needs no login.
        findClickableView(rootView, R.id.iv_titleSetting, true);
        findClickableView(rootView, R.id.iv_titleScan, true);
        findClickableView(rootView, R.id.cl_topInfo, true);
        findClickableView(rootView, R.id.tv_positionManagement, true);
        findClickableView(rootView, R.id.rl_interviewManagement, true);
        findClickableView(rootView, R.id.rl_companyInfo, true);
        findClickableView(rootView, R.id.rl_companyIntroduce, true);
        findClickableView(rootView, R.id.tv_myRightsAndInterests, true);
        findClickableView(rootView, R.id.tv_releasePosition, true);
        findClickableView(rootView, R.id.tv_evaluationManage, true);
        findClickableView(rootView, R.id.tv_jobFairSign, true);
        findClickableView(rootView, R.id.tv_contactSeller, true);
        findClickableView(rootView, R.id.tv_feedback, true);

        findClickableView(rootView, R.id.tv_switchToJobSeeker, true);

        // 初始化基本信息
        boolean isBind = UserSession.isLoggedIn();
        // Until the first info reply arrives, the header comes from the local session. The unbound
        // case uses INVISIBLE rather than GONE for the company name so its layout space is kept.
        companyNameText.setVisibility(isBind ? View.VISIBLE : View.INVISIBLE);
        noBindCompanyText.setVisibility(isBind ? View.GONE : View.VISIBLE);
        if (isBind) {
            companyNameText.setText(UserSession.getCompanyName());
        } else {
            hrUserNameText.setText("未绑定企业");
            headImage.setImageResource(R.mipmap.enp_user_img);
        }

        // 处理未绑定提示文字中的超链接
        setupLinkText();
    }

    /**
     * The raw list is cast per item, so links must hold Strings at the tapped positions.
     */
    private void openAdvertLink(List links, int pPosition) {
        CommonUtils.startActivityWithExtra(getActivity(), X5WebViewActivity.class, "url", (String) links.get(pPosition));
    }

    /**
     * Tapping the bind link while already logged in does nothing.
     */
    private void onBindAccountClick() {
        if (!UserSession.isLoggedIn()) {
            showLoginDialog();
        }
    }

    /**
     * Opens the registration page as the base URL plus "register" in the web view.
     */
    private void openRegisterPage() {
        FragmentActivity activity = getActivity();
        String baseUrl = UrlConfig.getBaseUrl();
        CommonUtils.startActivityWithExtra(activity, X5WebViewActivity.class, "url", baseUrl + "register");
    }

    /**
     * Receives the identity-switch outcome: only a normal logout sends the "logout" request, but
     * the loading dialog is hidden in both cases.
     */
    private void handleLogout(boolean isNormalLogout) {
        if (isNormalLogout) {
            NetWorkRequestUtils.request(null, "logout", null, null);
        }
        hideLoading();
    }

    /**
     * 将“点击绑定”和“注册企业账号”设置为可点击的超链接
     */
    private void setupLinkText() {
        // The layout text must contain both phrases. indexOf gives -1 otherwise, and setSpan
        // rejects a negative start.
        String fullText = noBindCompanyText.getText().toString();
        SpannableString spannableString = new SpannableString(fullText);
        LinkSpan bindSpan = new LinkSpan(Color.parseColor("#ffffff"));
        bindSpan.setOnClickAction(() -> onBindAccountClick());
        LinkSpan registerSpan = new LinkSpan(Color.parseColor("#ffffff"));
        registerSpan.setOnClickAction(() -> openRegisterPage());
        int bindIndex = fullText.indexOf("点击绑定");
        int registerIndex = fullText.indexOf("注册企业账号");
        // End offsets are start plus phrase length, e.g. a bind phrase found at 5 spans 5 to 9 (4
        // characters), and a register phrase at 10 spans 10 to 16 (6 characters).
        int bindEnd = bindIndex + "点击绑定".length();
        // Each phrase gets both a clickable LinkSpan and an UnderlineSpan over the same range.
        spannableString.setSpan(bindSpan, bindIndex, bindEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new UnderlineSpan(), bindIndex, bindEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        int registerEnd = registerIndex + "注册企业账号".length();
        spannableString.setSpan(registerSpan, registerIndex, registerEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new UnderlineSpan(), registerIndex, registerEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        noBindCompanyText.setText(spannableString);
        // The movement method lets the TextView route taps to the span ranges; without it the
        // LinkSpan actions would not fire.
        noBindCompanyText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void setupListeners() {
        // 视图已在 initViews() 中绑定点击监听器
    }

    @Override
    public void onResume() {
        // The badge and the reload are triggered on every resume, so returning from any page
        // refreshes the header even without an activity result.
        refreshBadge();
        centerPresenter.loadUserInfo();
        super.onResume();
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.fitsSystemWindows(true);
        immersionBar.statusBarDarkFont(false);
        immersionBar.statusBarColor(R.color.color_4066f3);
        // view_topBg is handed to ImmersionBar as the title bar so the status bar colour lines up
        // with that background.
        immersionBar.titleBar(rootView.findViewById(R.id.view_topBg));
        immersionBar.init();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.iv_titleSetting) {
            CommonUtils.startActivity(getActivity(), SettingActivity.class);
        } else if (id == R.id.iv_titleScan) {
            // Registers this fragment as the callback before requesting 1792, so the outcome
            // arrives in onPermissionDenied.
            PermissionHelper.getInstance().setCallback(this);
            PermissionHelper.getInstance().requestPermission(getActivity(), 1792);
        } else if (id == R.id.cl_topInfo) {
            // Every branch from here through tv_jobFairSign shows the login dialog and returns
            // when not logged in, so none of those pages opens for an unbound account.
            if (!UserSession.isLoggedIn()) {
                showLoginDialog();
                return;
            }
            FragmentActivity activity = getActivity();
            String baseUrl = UrlConfig.getBaseUrl();
            CommonUtils.startActivityWithExtra(activity, X5WebViewActivity.class, "url", baseUrl + "company_account");
        } else if (id == R.id.tv_positionManagement) {
            if (!UserSession.isLoggedIn()) {
                showLoginDialog();
                return;
            }
            CommonUtils.startActivity(getActivity(), PositionManagementActivity.class);
        } else if (id == R.id.rl_interviewManagement) {
            if (!UserSession.isLoggedIn()) {
                showLoginDialog();
                return;
            }
            CommonUtils.startActivity(getActivity(), InterviewManagerActivity.class);
            // Clearing the shared flag and refreshing hides the badge at once, without waiting for
            // the next info reply.
            UrlConfig.hasNewInterviewMsg = false;
            refreshBadge();
        } else if (id == R.id.rl_companyInfo) {
            if (!UserSession.isLoggedIn()) {
                showLoginDialog();
                return;
            }
            FragmentActivity activity = getActivity();
            String baseUrl = UrlConfig.getBaseUrl();
            CommonUtils.startActivityWithExtra(activity, X5WebViewActivity.class, "url", baseUrl + "company_info");
        } else if (id == R.id.rl_companyIntroduce) {
            if (!UserSession.isLoggedIn()) {
                showLoginDialog();
                return;
            }
            CommonUtils.startActivity(getActivity(), EnterpriseFeaturesActivity.class);
        } else if (id == R.id.tv_myRightsAndInterests) {
            if (!UserSession.isLoggedIn()) {
                showLoginDialog();
                return;
            }
            CommonUtils.startActivity(getActivity(), RightsAndInterestsActivity.class);
        } else if (id == R.id.tv_releasePosition) {
            if (!UserSession.isLoggedIn()) {
                showLoginDialog();
                return;
            }
            // Started for result with 514 so onActivityResult can pass the returned data to
            // ActivityResultHelper.
            Intent intent = new Intent(getActivity(), X5WebViewActivity.class);
            intent.putExtra("url", UrlConfig.getBaseUrl() + "pub_job");
            startActivityForResult(intent, 514);
        } else if (id == R.id.tv_evaluationManage) {
            if (!UserSession.isLoggedIn()) {
                showLoginDialog();
                return;
            }
            FragmentActivity activity = getActivity();
            String baseUrl = UrlConfig.getBaseUrl();
            CommonUtils.startActivityWithExtra(activity, X5WebViewActivity.class, "url", baseUrl + "appraise");
        } else if (id == R.id.tv_jobFairSign) {
            if (!UserSession.isLoggedIn()) {
                showLoginDialog();
                return;
            }
            CommonUtils.startActivity(getActivity(), RecruitSignListActivity.class);
        } else if (id == R.id.tv_contactSeller) {
            // Contact-seller and feedback use the base URL and do not require a bound company.
            FragmentActivity activity = getActivity();
            String baseUrl = UrlConfig.getBaseUrl();
            CommonUtils.startActivityWithExtra(activity, X5WebViewActivity.class, "url", baseUrl + "callus");
        } else if (id == R.id.tv_feedback) {
            FragmentActivity activity = getActivity();
            String baseUrl = UrlConfig.getBaseUrl();
            CommonUtils.startActivityWithExtra(activity, X5WebViewActivity.class, "url", baseUrl + "message");
        } else if (id == R.id.tv_switchToJobSeeker) {
            switchIdentity();
        }
    }

    /**
     * Shows the loading dialog, then hands control to the job-seeker side's login through
     * AppSwitchHelper; its callback reaches handleLogout, which hides the dialog.
     */
    private void switchIdentity() {
        showLoading("正在切换...");
        AppSwitchHelper.getInstance().getJobSeekerApp().startLogin(getActivity(),
                isNormalLogout -> handleLogout(isNormalLogout));
    }

    @Override
    public void updateUserInfo(String auditStatus, boolean hasNewMessage, String hrName, String avatarUrl,
                               String companyName, int infoPercentage, boolean isBound, boolean hideIntroduceTips) {
        // The value is kept in the shared static UrlConfig.hasNewInterviewMsg, which refreshBadge
        // and the interview click both read.
        UrlConfig.hasNewInterviewMsg = hasNewMessage;
        refreshBadge();

        if (isBound) {
            // An empty name keeps whatever the name text showed before.
            if (!TextUtils.isEmpty(hrName)) {
                hrUserNameText.setText(hrName);
            }
            // An empty URL falls back to the default head image; a non-empty one also passes it as
            // the loader's placeholder.
            if (!TextUtils.isEmpty(avatarUrl)) {
                ImageLoader.getInstance().display(getActivity(), avatarUrl, headImage, R.mipmap.enp_user_img);
            } else {
                headImage.setImageResource(R.mipmap.enp_user_img);
            }

            companyNameText.setVisibility(View.VISIBLE);
            noBindCompanyText.setVisibility(View.GONE);
            companyNameText.setText(companyName);

            // A switch on a String throws NullPointerException when auditStatus is null. A value
            // other than "0" to "3" leaves the previous drawable in place.
            switch (auditStatus) {
                case "0":
                    companyNameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.enp_my_audit_not, 0);
                    break;
                case "1":
                    companyNameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.enp_my_audit_success, 0);
                    break;
                case "2":
                    companyNameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.enp_my_audit_conduct, 0);
                    break;
                case "3":
                    companyNameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.enp_my_audit_fail, 0);
                    break;
            }

            // Below 80 the percentage is shown, e.g. 65 gives "完善度：65%"; 80 or more hides the
            // text.
            if (infoPercentage < 80) {
                companyInfoPercentText.setVisibility(View.VISIBLE);
                companyInfoPercentText.setText(MessageFormat.format("完善度：{0}%", infoPercentage));
            } else {
                companyInfoPercentText.setVisibility(View.GONE);
            }
        } else {
            companyNameText.setVisibility(View.INVISIBLE);
            noBindCompanyText.setVisibility(View.VISIBLE);
            hrUserNameText.setText("未绑定企业");
            headImage.setImageResource(R.mipmap.enp_user_img);
        }

        // The introduce tip is set regardless of binding state.
        if (hideIntroduceTips) {
            companyIntroduceTipsText.setVisibility(View.GONE);
        } else {
            companyIntroduceTipsText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideLoading() {
        super.hideLoading();
    }

    @Override
    public void showLoading(String message) {
        FragmentActivity activity = getActivity();
        String loadMsg = "加载中...";
        showProgressDialog(activity, loadMsg);
    }

    /**
     * Needs interviewNewMsgText to exist, i.e. onCreateView has run, and MainActivity.instance to
     * be non-null, because the tab badge in MainActivity is updated on every call.
     */
    public void refreshBadge() {
        interviewNewMsgText.setVisibility(UrlConfig.hasNewInterviewMsg ? View.VISIBLE : View.GONE);
        MainActivity.instance.updateTabBadge(5);
    }

    @Override
    public void onPermissionDenied(Activity activity, List<String> deniedPermissions, boolean neverAskAgain) {
        // The scan screen opens only when AndPermission.hasPermission is true for the denied list and that
        // list contains CAMERA; each CAMERA entry in the list starts the activity once.
        if (AndPermission.hasPermission(activity, deniedPermissions)) {
            for (String perm : deniedPermissions) {
                if (perm.equals("android.permission.CAMERA")) {
                    CommonUtils.startActivity(getActivity(), com.lorrera.recruit.view.ErWeiMaScanActivity.class);
                }
            }
        }
    }

    /**
     * The 1426 and 257 cases reload user info and return without calling super; the 514 case hands
     * data to ActivityResultHelper and then falls through to super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1426 && resultCode == 1426) {
            centerPresenter.loadUserInfo();
            return;
        } else if (requestCode == 257 && resultCode == Activity.RESULT_OK) {
            centerPresenter.loadUserInfo();
            return;
        } else if (requestCode == 514 && resultCode == Activity.RESULT_OK) {
            ActivityResultHelper.handleResult(getActivity(), data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onJsonResult(JSONObject response) {
    }
}
