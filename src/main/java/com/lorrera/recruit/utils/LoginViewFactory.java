/*
 * Builds the custom screen for the one-key login flow. It inflates a loading overlay, a title, a
 * phone-number panel, a row of switch and register links and a bottom info block, and positions
 * each with RelativeLayout rules. These views and fixed text, sizes and colors go to a b_2.b_3
 * builder whose result is returned. The link handlers close the one-key screen through
 * OneKeyLoginHelper and open either LoginActivity with a login type or the register web page.
 * getScreenWidth supplies the short-side width used to size the phone panel and one builder value.
 */
package com.lorrera.recruit.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chuanglan.shanyan_sdk.g.b_2;
import com.lorrera.basic.util.BasicPrefs;
import com.lorrera.recruit.R;
import com.lorrera.recruit.view.LoginActivity;
import com.lorrera.recruit.view.X5WebViewActivity;

/**
 * 工厂类，负责构建一键登录界面元素。
 */
public class LoginViewFactory {

    /**
     * finishActivity and requestActivity are only captured by the link handlers and forwarded to
     * openLoginActivity.
     */
    public static b_2 createLoginView(Activity activity, boolean finishActivity, int requestActivity) {
        Drawable drawable = activity.getResources().getDrawable(R.drawable.enp_shape_click_effect_426fe6_3760cb);
        Drawable appBg = activity.getResources().getDrawable(R.color.white);
        Drawable waiting = activity.getResources().getDrawable(R.mipmap.enp_mod_btn_back);
        LayoutInflater inflater = LayoutInflater.from(activity);
        // 40dp in pixels, reused as the left and right margin for the title, phone panel and link
        // row.
        int sideMargin = CommonUtils.dpToPx(40.0F);
        View dialogView = inflater.inflate(R.layout.enp_dialog_loading, null);
        TextView tvContent = dialogView.findViewById(R.id.tv_content);
        tvContent.setText("加载中");
        RelativeLayout.LayoutParams dialogParams = new RelativeLayout.LayoutParams(CommonUtils.dpToPx(140.0F), CommonUtils.dpToPx(140.0F));
        dialogParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        dialogView.setLayoutParams(dialogParams);
        // Leaves the loading overlay at about 43% opacity.
        dialogView.setAlpha(0.43137254901960786f);
        // 添加标题
        TextView tvTitle = new TextView(activity);
        tvTitle.setText("企业登录");
        tvTitle.setTextSize(25);
        tvTitle.setTextColor(ContextCompat.getColor(activity,R.color.color_333333));
        RelativeLayout.LayoutParams params_tvTitle = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params_tvTitle.setMargins(sideMargin, CommonUtils.dpToPx(60), sideMargin, 0);
        params_tvTitle.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        tvTitle.setLayoutParams(params_tvTitle);
        // 添加手机号
        RelativeLayout demoPhoneBackground = (RelativeLayout) inflater.inflate(R.layout.enp_shanyan_demo_phone_background, null);
        RelativeLayout.LayoutParams RelativeParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RelativeParams2.setMargins(sideMargin, CommonUtils.dpToPx(150), sideMargin, 0);
        // The width is the short screen side in pixels less 50dp; for example, 1080px at density 3
        // gives 1080 - 150 = 930px.
        RelativeParams2.width = getScreenWidth(activity, false) - CommonUtils.dpToPx(50);
        RelativeParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        RelativeParams2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        demoPhoneBackground.setLayoutParams(RelativeParams2);

        TextView tvSwitchPhone = demoPhoneBackground.findViewById(R.id.tv_switchPhone);
        // The switch-phone link passes login type 2 and the switch-login-type link below passes
        // type 1; both reach LoginActivity under intent_key_login_type.
        tvSwitchPhone.setOnClickListener(v -> openLoginActivity(activity,2,requestActivity,finishActivity));
        // 底部按钮
        LinearLayout demoButtonBelowBackground = (LinearLayout) inflater.inflate(R.layout.enp_login_button_below_btn, null);
        RelativeLayout.LayoutParams RelativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RelativeParams.setMargins(sideMargin,   CommonUtils.dpToPx(270), sideMargin, 0);
        demoButtonBelowBackground.setLayoutParams(RelativeParams);
        TextView tvSwitchLoginType = demoButtonBelowBackground.findViewById(R.id.tv_switchLoginType);
        TextView tvRegisterCompany = demoButtonBelowBackground.findViewById(R.id.tv_registerCompany);

        tvSwitchLoginType.setOnClickListener(v -> openLoginActivity(activity,1,requestActivity,finishActivity));
        // The one-key screen closes first; the job seeker's phone is added to the register URL
        // only when a job seeker token is stored, otherwise p_phone is left empty.
        tvRegisterCompany.setOnClickListener(v -> {
            OneKeyLoginHelper.dismissLogin();
            String pPhone = !TextUtils.isEmpty(BasicPrefs.getJobSeekerToken())?BasicPrefs.getJobSeekerPhone():"";
            String mUrl = UrlConfig.getBaseUrl() + "register&p_phone=" + pPhone;
            CommonUtils.startActivityWithExtra(activity, X5WebViewActivity.class, "url", mUrl);
        });
        //底部协议
        LinearLayout demoButtonBelowBackground1 = (LinearLayout) inflater.inflate(R.layout.enp_login_bottom_info, null);
        RelativeLayout.LayoutParams RelativeParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // dpToPx(0) is 0, so the info block sits flush on the parent's bottom edge.
        int bottomMargin = CommonUtils.dpToPx(0);
        RelativeParams1.setMargins(0, 0, 0, bottomMargin);
        RelativeParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        RelativeParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        demoButtonBelowBackground1.setLayoutParams(RelativeParams1);
        b_2.b_3 uiConfigBuilder = new b_2.b_3();
        uiConfigBuilder.J1("shanyan_demo_fade_in_anim", "shanyan_dmeo_fade_out_anim");
        uiConfigBuilder.a2(Color.parseColor("#ffffff"));
        uiConfigBuilder.g2("");
        uiConfigBuilder.d2(16);
        uiConfigBuilder.b2(16);
        uiConfigBuilder.c2(6);
        uiConfigBuilder.f2(waiting);
        uiConfigBuilder.e2(false);
        uiConfigBuilder.N1(appBg);
        uiConfigBuilder.Z1(true);

        uiConfigBuilder.P1(0f);
        uiConfigBuilder.Q1(false);
        uiConfigBuilder.t2(false);



        uiConfigBuilder.k2(Color.parseColor("#333333"));
        uiConfigBuilder.j2(150);
        uiConfigBuilder.l2(15);
        uiConfigBuilder.h2(50);
        uiConfigBuilder.i2(120);


        uiConfigBuilder.V1("一键登录");
        uiConfigBuilder.W1(Color.WHITE);
        uiConfigBuilder.T1(drawable);
        uiConfigBuilder.X1(15);
        uiConfigBuilder.S1(44);
        uiConfigBuilder.U1(220);
        // The short side in dp less 80; for example, 360dp gives 280, the same as removing the two
        // 40dp side margins used above.
        uiConfigBuilder.Y1(getScreenWidth(activity, true) - 80);
        uiConfigBuilder.L1("", "");
        uiConfigBuilder.M1("", "");
        uiConfigBuilder.K1(Color.parseColor("#ffffff"),Color.parseColor("#ffffff"));
        //设置隐私条款文字
        uiConfigBuilder.p2(
                "同意",
                "和",
                "、", "、",
                "并授权" + activity.getString(R.string.app_name) + "获取手机号");
        uiConfigBuilder.m2(20);
        uiConfigBuilder.o2(true);
        uiConfigBuilder.q2(10);
        uiConfigBuilder.n2(26);
        uiConfigBuilder.s2(true);
        uiConfigBuilder.O1(true);
        uiConfigBuilder.r2(Color.parseColor("#ffffff"));

        // The link row, title, phone panel and bottom info block go through H1 in this order, the
        // loading view goes through R1, and I1 produces the returned b_2.
        uiConfigBuilder.H1(demoButtonBelowBackground, false, false, null);
        uiConfigBuilder.H1(tvTitle, false, false, null);
        uiConfigBuilder.H1(demoPhoneBackground, false, false, null);
        uiConfigBuilder.R1(dialogView);
        uiConfigBuilder.H1(demoButtonBelowBackground1, false, false, null);
        return uiConfigBuilder.I1();
    }


    /**
     * 获取当前手机的屏幕宽度（取屏幕较短的一边）
     */
    public static int getScreenWidth(Context context, boolean isDp) {

        // Measures the default display and keeps the shorter side, so the value is the same in
        // portrait and landscape.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int winWidth, winHeight;
        Point size = new Point();

        display.getSize(size);

        winWidth = size.x;
        winHeight = size.y;
        if (winWidth > winHeight) {
            winWidth = winHeight;
        }

        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // With isDp the pixel width is divided by density; for example, 1080px at density 3 gives
        // 360.
        if (isDp) {
            return (int) (winWidth / dm.density);
        } else {
            return winWidth;
        }
    }

    /**
     * Starts LoginActivity for a result with requestActivity as the request code, closes the
     * one-key screen, and finishes the caller only when finishActivity is true.
     */
    private static void openLoginActivity(Activity activity, int loginType, int requestActivity, boolean finishActivity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("intent_key_login_type", loginType);
        activity.startActivityForResult(intent, requestActivity);
        OneKeyLoginHelper.dismissLogin();
        if (finishActivity) {
            activity.finish();
        }
    }

}
