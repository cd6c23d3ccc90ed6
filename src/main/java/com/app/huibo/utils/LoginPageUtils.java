/*
 * Builds the customised login authorisation page and wires the other ways to sign in.
 * createAuthPage inflates and lays out the extra views and attaches their click handlers. It then
 * passes views, drawables and sizes to a b_2.b_3 builder and returns whatever I1() gives.
 * getScreenSize supplies the screen's short side for widths. bindThirdPartyLogins,
 * startOneClickLogin, enterAppAfterLogin and loginWithWeChat are the actions behind the clickable
 * views. All methods are static, the class keeps no fields, and each click handler captures the
 * Activity passed in.
 */
package com.app.huibo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.huibo.R;
import com.app.huibo.activity.LoginActivity;
import com.app.huibo.activity.MainActivity;
import com.app.huibo.activity.TempPersonResumeInfoActivity;
import com.app.huibo.activity.X5WebView;
import com.app.huibo.widget.ConfirmDialog;
import com.app.huibo.widget.QQLoginDialog;
import com.chuanglan.shanyan_sdk.g.b_2;
import com.lorrera.basic.config.lifecycle.ActivityTracker;
import com.lorrera.basic.config.share.ShareSdkInstances;
import com.lorrera.basic.switcher.AppSwitchHelper;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

public class LoginPageUtils {

    /**
     * 创建授权界面控件
     *
     * @param activity           当前页面
     * @param isBackToOtherApp   切换手机号登录后是否关闭当前页面
     * @param preLoginForResult  启动登录页的requestCode
     * @return UI配置参数对象
     */
    public static b_2 createAuthPage(final Activity activity, boolean isBackToOtherApp, int preLoginForResult) {


        Resources res = activity.getResources();
        Drawable doneBtnBg = res.getDrawable(R.drawable.common_submit_btn_style);
        Drawable background = res.getDrawable(R.drawable.shanyan_demo_auth_no_bg);
        Drawable backBtn = res.getDrawable(R.mipmap.fanhuix1);

        // 自定义控件和布局获取Layoutinflater
        LayoutInflater infalter = LayoutInflater.from(activity);

        int margin = CommonUtils.dp2px(40f);//左右边距
        int selfMargin = CommonUtils.dp2px(15f);//水平内边距


        //自定义loading加载控件
        View loadingLayout = infalter.inflate(R.layout.dialog_custom_progress, null);
        TextView tvLoading = loadingLayout.findViewById(R.id.tv_hintMessage);
        tvLoading.setText("加载中");
        // The loading view is a fixed square centred in its parent.
        RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(CommonUtils.dp2px(140f), CommonUtils.dp2px(140f));
        loadingParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingLayout.setLayoutParams(loadingParams);
        loadingLayout.setAlpha(0.43137255f);


//        自定义title
        TextView tv_title = new TextView(activity);
        tv_title.setText("我要招人");
        tv_title.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.enp_switch_app_icon, 0, 0, 0);
        tv_title.setCompoundDrawablePadding(CommonUtils.dp2px(5f));
        tv_title.setTextSize(18);
        tv_title.setTextColor(ContextCompat.getColor(activity, R.color.color_222222));
        tv_title.setPaddingRelative(selfMargin, 0, selfMargin, 0);
        tv_title.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams layoutParamsTitle = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, CommonUtils.dp2px(48f));
        layoutParamsTitle.addRule(RelativeLayout.ALIGN_PARENT_TOP);//相对屏幕上边
        // END alignment puts the title in the top-right corner in left-to-right layouts and the
        // top-left corner in right-to-left ones.
        layoutParamsTitle.addRule(RelativeLayout.ALIGN_PARENT_END);//相对屏幕右边
        tv_title.setLayoutParams(layoutParamsTitle);

//        自定义标语1
        RelativeLayout layoutTitle = (RelativeLayout) infalter.inflate(R.layout.shanyan_demo_auth_title, null);
        RelativeLayout.LayoutParams layoutParamsLayoutTitle = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The slogan, the phone block and the skip text sit at increasing distances from the top:
        // 60, 150 and 270, each through dp2px.
        layoutParamsLayoutTitle.setMargins(margin, CommonUtils.dp2px(60f), 0, 0);
        layoutParamsLayoutTitle.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutTitle.setLayoutParams(layoutParamsLayoutTitle);

//        自定义标语2
        RelativeLayout layoutBg = (RelativeLayout) infalter.inflate(R.layout.shanyan_demo_phobackground, null);
        RelativeLayout.LayoutParams layoutParamsBg = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParamsBg.setMargins(margin, CommonUtils.dp2px(150f), margin, 0);
        // The width is the short side in px minus dp2px(50). Example: a 1080 px short side with
        // dp2px(50f) giving 150 yields 930.
        layoutParamsBg.width = getScreenSize(activity, false) - CommonUtils.dp2px(50f);
        layoutParamsBg.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParamsBg.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutBg.setLayoutParams(layoutParamsBg);

        TextView tvReturn = layoutBg.findViewById(R.id.tv_switchPhone);
        // The switch-phone entry opens LoginActivity for a result with the caller's request code
        // and releases OneKeyLoginUtils. It finishes the current page only when isBackToOtherApp
        // is true.
        tvReturn.setOnClickListener(v -> {
            Intent mIntent = new Intent(activity, LoginActivity.class);
            activity.startActivityForResult(mIntent, preLoginForResult);
            OneKeyLoginUtils.release();
            if (isBackToOtherApp) {
                activity.finish();
            }
        });

//        自定义底部跳过
        TextView mTextSkip = new TextView(activity);
        mTextSkip.setText("跳过，游客进入");
        mTextSkip.setTextColor(ContextCompat.getColor(activity, R.color.color_aaaaaa));
        mTextSkip.setTextSize(15);
        mTextSkip.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams layoutParamsText2 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, CommonUtils.dp2px(48f));
        layoutParamsText2.setMargins(margin, CommonUtils.dp2px(270f), margin, 0);//左右边距模拟默认宽度
        layoutParamsText2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The skip entry is hidden once visitor mode is already on, so an existing visitor is not
        // offered it again.
        mTextSkip.setVisibility(AppPreferences.isVisitorModels() ? View.GONE : View.VISIBLE);
        mTextSkip.setLayoutParams(layoutParamsText2);

//       其它的快捷登陆布局
        LinearLayout otherLoginType = (LinearLayout) infalter.inflate(R.layout.layout_login_bottom, null);
        RelativeLayout.LayoutParams layoutParamsText3 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParamsText3.setMargins(0, 0, 0, CommonUtils.dp2px(0f));
        layoutParamsText3.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParamsText3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        otherLoginType.setLayoutParams(layoutParamsText3);

        //绑定第三方登录
        bindThirdPartyLogins(activity, otherLoginType);


        TextView tvUserProtocol = otherLoginType.findViewById(R.id.tv_userProtocol);
        tvUserProtocol.setOnClickListener(v -> {
            Intent intent = new Intent(activity, X5WebView.class);
            // The page address is UnreadCounter's base URL plus a fixed path, opened in X5WebView
            // with LoginActivity's simple name as the origin extra.
            intent.putExtra("url", UnreadCounter.getBaseUrl() + "lorrera_protocol");
            intent.putExtra("show_top", "1");
            intent.putExtra("comeFromThatActivity", LoginActivity.class.getSimpleName());
            activity.startActivity(intent);
        });

        // The builder calls below only pass values on; what I1() returns at the end is the
        // method's result.
        b_2.b_3 builder = new b_2.b_3();

        //进出场动画
        builder.J1("shanyan_demo_fade_in_anim", "shanyan_dmeo_fade_out_anim");

        //导航栏配置
        builder.a2(Color.parseColor("#ffffff"));
        builder.g2("");
        builder.d2(16);
        builder.b2(16);
        builder.c2(6);
        builder.f2(backBtn);//返回按钮icon
        // Receives the opposite of the visitor flag, the same flag that hides the skip text.
        builder.e2(!AppPreferences.isVisitorModels());
        builder.N1(background);
        builder.Z1(true);


        builder.P1(0.0F);
        builder.Q1(false);
        builder.t2(false);


        //logo配置
        builder.k2(Color.parseColor("#333333"));

        builder.j2(150);
        builder.l2(15);
        builder.h2(50);
        builder.i2(120);


        builder.V1("一键登录");//登录按钮文字
        builder.W1(-1);
        builder.T1(doneBtnBg);
        builder.X1(15);
        builder.S1(44);
        builder.U1(220);
        // Short side in dp minus 80. Example: 1080 px at density 3 gives 360 dp, so 280 is passed.
        builder.Y1(getScreenSize(activity, true) - 80);

        //协议配置
        builder.L1("", "");
        builder.M1("", "");
        builder.K1(Color.parseColor("#ffffff"), Color.parseColor("#ffffff"));

        // Of the five text pieces, the last embeds the app name from resources between fixed
        // Chinese text.
        builder.p2("同意", "和", "、", "、", "并授权" + activity.getString(R.string.app_name) + "获取手机号");//协议文字

        builder.m2(20);
        builder.o2(true);
        builder.q2(10);
        builder.n2(26);
        builder.s2(true);
        builder.O1(true);

        builder.r2(Color.parseColor("#ffffff"));

        //自定义view
        builder.H1(tv_title, false, true, (context, view) ->

                startOneClickLogin(activity)
        );

        builder.H1(layoutTitle, false, false, null);//自定义控件
        builder.H1(layoutBg, false, false, null);//自定义布局


        builder.H1(mTextSkip, false, false, (context, view) -> {
                    //跳过登录进入APP
                    enterAppAfterLogin(activity);

                }
        );//自定义布局

        //自定义loading
        builder.R1(loadingLayout);
        builder.H1(otherLoginType, false, false, null);//自定义布局

        return builder.I1();
    }


    /**
     * 获得屏幕短边长度
     *
     * @param isDp    true-dp,false-px
     */
    public static int getScreenSize(Context context, boolean isDp) {

        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        Point point = new Point();
        int widthPixels;
        int heightPixels;

        display.getSize(point);

        widthPixels = point.x;
        heightPixels = point.y;
        // Taking the smaller of width and height makes the result the same in portrait and
        // landscape.
        if (widthPixels > heightPixels) {
            widthPixels = heightPixels;
        }


        DisplayMetrics dm = new DisplayMetrics();
        display = manager.getDefaultDisplay();
        display.getMetrics(dm);
        float density = dm.density;
        if (!isDp) {
            return widthPixels;

        } else {
            // Dividing by density truncates. Example: 1080 px at density 2.75 is 392.7 dp,
            // returned as 392.
            return (int) (widthPixels / density);
        }

    }


    /**
     * 绑定第三方登录方式点击事件
     */
    public static void bindThirdPartyLogins(Activity activity, LinearLayout otherLoginType) {
        TextView mWx = otherLoginType.findViewById(R.id.tv_loginForWeiXin);
        TextView mQQ = otherLoginType.findViewById(R.id.tv_loginForQQ);

        mWx.setOnClickListener(view -> loginWithWeChat(activity));

        mQQ.setOnClickListener(view -> {
            // QQ login first checks that the QQ package is installed; without it, only a toast is
            // shown.
            if (CommonUtils.isAppInstalled("com.tencent.mobileqq")) {
                // If the page's activity is finishing, the dialog goes on the activity
                // ActivityTracker reports as resumed; if there is none, nothing is shown.
                if (!activity.isFinishing()) {
                    QQLoginDialog mWidget = new QQLoginDialog(activity);
                    mWidget.show();
                } else {
                    Activity mActivity = ActivityTracker.getInstance().getResumedActivity().get();
                    if (mActivity != null) {
                        QQLoginDialog mWidget = new QQLoginDialog(mActivity);
                        mWidget.show();
                    }

                }
            } else {
                ToastUtils.show("未检测到QQ,请安装后登录");
            }
        });

    }


    /**
     * 点击标题后切换应用
     */
    private static void startOneClickLogin(Activity activity) {
        // Asks AppSwitchHelper's company app to start verification with the stored tokens, and
        // releases OneKeyLoginUtils when the callback fires, whatever the result.
        AppSwitchHelper.getInstance().getCompanyApp().startVerify(activity, AppPreferences.getTokens(), result -> OneKeyLoginUtils.release());
    }


    /**
     * 游客模式进入
     */
    private static void enterAppAfterLogin(Activity activity) {

        AppPreferences.setVisitorModels(true);//标记游客身份

        // Without saved guide recommendation data, TempPersonResumeInfoActivity opens with
        // key_modify_temp_data set to "3". Otherwise MainActivity starts with NEW_TASK and
        // CLEAR_TASK, which clears every activity of the old task.
        if (TextUtils.isEmpty(AppPreferences.getGuideRecommendData())) {
            CommonUtils.startActivityWithExtra(activity, TempPersonResumeInfoActivity.class, "key_modify_temp_data", "3");
        } else {
            activity.startActivity(new Intent(activity, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }
        // The current activity is finished in both branches.
        activity.finish();
    }


    /**
     * 微信登录
     */
    private static void loginWithWeChat(Activity activity) {
        // sendReq only hands the request to WeChat through the shared wxApi; this method returns
        // at once and does not receive the answer.
        if (ShareSdkInstances.wxApi.isWXAppInstalled()) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";//应用授权作用域
            req.state = "carjob_wx_login";//用于保持请求和回调的状态，授权请求后原样带回
            ShareSdkInstances.wxApi.sendReq(req);

        } else {

            ConfirmDialog mDialog = new ConfirmDialog(activity, "你尚未安装微信,是否现在下载安装");
            mDialog.show();
            mDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onConfirm() {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    // Confirming opens the WeChat mobile page in a viewer chosen by ACTION_VIEW;
                    // onCancel does nothing.
                    intent.setData(Uri.parse("http://weixin.qq.com/m"));
                    activity.startActivity(intent);
                }

                @Override
                public void onCancel() {

                }
            });

        }

    }


}
