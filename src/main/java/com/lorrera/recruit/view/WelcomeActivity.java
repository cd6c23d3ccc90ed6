/*
 * Splash screen that gates entry to the app: it asks for privacy agreement, then storage
 * permission, then shows an opening advert with a skip countdown before opening the main page or
 * login. onCreate first checks for a chat notification relaunch, which may finish the activity at
 * once. showAdvert reads the cached advert list; an empty cache starts a 5-second countdown while
 * loadOpenAdvert fetches and caches a new list. A cached list is rotated with a persisted index,
 * expired entries are dropped, and a loaded image starts a 3-second countdown. countdownSeconds,
 * skipView, cancelCountdown and enterMainAfter are shared with the countdown task, which ticks the
 * counter and enters the main page when it reaches zero.
 */
package com.lorrera.recruit.view;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppPaths;
import com.lorrera.recruit.utils.CommonUtils;
import com.lorrera.recruit.utils.EventLogger;
import com.lorrera.recruit.utils.FileUtils;
import com.lorrera.recruit.utils.ImageLoader;
import com.lorrera.recruit.utils.LoginNavigator;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.PermissionHelper;
import com.lorrera.recruit.utils.UserSession;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

public class WelcomeActivity extends Activity implements PermissionHelper.PermissionResultListener {
    /**
     * Package-private because SkipCountdownTask updates this label and countdownSeconds through
     * its task's activity.
     */
    TextView skipView;// ②跳过倒计时
    private Timer countdownTimer;
    /**
     * Rotates through cached adverts and is persisted through UserSession. It goes up after an
     * advert image is shown and down when an expired entry is removed.
     */
    private int adIndex = 0;
    int countdownSeconds = 3; // 浏览页面的秒数
    private ImageView adImage; // ①广告图片
    /**
     * Set when the advert page is opened; onResume then goes straight to the main page.
     */
    private boolean adClicked = false;
    private boolean isNewInstall = false;
    /**
     * Marks that this launch already fetched the list. An empty cached list then enters the main
     * page instead of fetching again.
     */
    private boolean advertRequested = false;

    //关闭倒计时停止计时器
    final void cancelCountdown() {
        // Safe to call repeatedly. Nulling the field makes startCountdown build a new Timer, since
        // a cancelled Timer cannot schedule again.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    /**
     * 检查读取SD权限
     */
    private void requestStoragePermission() {
        // A launch time of -1 marks a new install; showAdvert then starts the permission chain at
        // 1792 instead of showing an advert.
        isNewInstall = UserSession.getLaunchTime() == -1;
        if (!AndPermission.hasPermission(this, Permission.STORAGE)) {
            PermissionHelper.getInstance().setCallback(this);
            // The outcome comes back through this activity's PermissionResultListener methods.
            PermissionHelper.getInstance().requestPermission(this, 1795);

        } else {
            // 如果已经有权限了，就直接获取广告图展示了
            showAdvert();
        }
    }

    /**
     * 隐私政策
     */
    private void checkPrivacyAgreement() {
        if (!UserSession.isPrivacyAgreed()) {
            PrivacyDialog dialog = new PrivacyDialog(this);
            // The choice is handled by onPrivacyChoice, which also dismisses this dialog on
            // agreement.
            dialog.setListener(agreed -> onPrivacyChoice(dialog, agreed));
            dialog.show();
        } else {
            requestStoragePermission();
        }
    }

    /**
     * @desc 初始化视图
     */
    private void initViews() {
        adImage = (ImageView) findViewById(R.id.iv_advertisement);
        skipView = (TextView) findViewById(R.id.tv_time);
        // Both views stay hidden until an advert bitmap has loaded.
        skipView.setVisibility(View.GONE);
        adImage.setVisibility(View.GONE);
        adIndex = UserSession.getAdIndex();
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelCountdown();// 关闭倒计时
                enterMainAfter(false);
            }
    
        });
    }

    /**
     * 判断当前启动是否由已有任务带到前台
     */
    private boolean isLaunchedFromHistory() {
        // True when FLAG_ACTIVITY_BROUGHT_TO_FRONT is set and the flags are not exactly
        // FLAG_ACTIVITY_CLEAR_TOP.
        return (getIntent().getFlags() &
                Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0 && getIntent().getFlags() != Intent.FLAG_ACTIVITY_CLEAR_TOP;
    }

    /**
     * The choice is stored either way. Declining finishes the splash without entering the app.
     */
    private void onPrivacyChoice(PrivacyDialog dialog, boolean agreed) {
        UserSession.setPrivacyAgreed(agreed);
        if (agreed) {
            dialog.dismiss();
            requestStoragePermission();
        } else {
            finish();
        }
    }

    /**
     * 请求开屏广告内容。
     */
    private void loadOpenAdvert() {
        // With no network there is no advert; the main page opens after the 1-second delay.
        if (!CommonUtils.isNetworkAvailable()) {
            cancelCountdown();// 关闭倒计时
            enterMainAfter(true);
            return;
        }

        // Set before the request so that, if every fetched entry later proves expired, showAdvert
        // enters the main page rather than fetching again.
        advertRequested = true;
        NetWorkRequestUtils.request(this, "get_open_advise", null, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.optBoolean("success")) {
                        JSONArray data = json.optJSONArray("data");
                        if (data != null && data.length() > 0) {
                            // Only a non-empty array is cached; showAdvert then reads it back from
                            // the file.
                            FileUtils.writeFile(AppPaths.welcomeAdvCacheFile, data.toString());
                            WelcomeActivity.this.showAdvert();
                        } else {
                            WelcomeActivity.this.cancelCountdown();// 关闭倒计时
                            WelcomeActivity.this.enterMainAfter(true);
                        }
                    } else {
                        // 读取失败，进主页。
                        WelcomeActivity.this.cancelCountdown();// 关闭倒计时
                        WelcomeActivity.this.enterMainAfter(true);
                    }
                } catch (Exception e) {
                    WelcomeActivity.this.cancelCountdown();// 关闭倒计时
                    WelcomeActivity.this.enterMainAfter(true);
                    e.getLocalizedMessage();
                }
            }
        });
    }

    /**
     * 处理IM消息
     */
    private boolean handleImNotification() {
        boolean isHistory = isLaunchedFromHistory();
        // Only the first message's sender is used.
        ArrayList<IMMessage> list = (ArrayList<IMMessage>) getIntent().getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
        String imTargetUserAccId = "";
        if (list != null) {
            IMMessage imMessage = list.get(0);
            imTargetUserAccId = imMessage.getFromAccount();
        }

        // When the task was brought to the front, the chat opens if a sender is known, and the
        // splash finishes either way. onCreate then returns without building its views.
        if (isHistory) {
            if (!TextUtils.isEmpty(imTargetUserAccId)) {
                Intent intent = new Intent(WelcomeActivity.this, ChatActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("im_targetUserId", imTargetUserAccId);
                startActivity(intent);
            }
            finish();
        } else {
            if (!TextUtils.isEmpty(imTargetUserAccId)) {
                // On a normal launch, the sender is only recorded with EventLogger under key "6".
                EventLogger.putValue("6", imTargetUserAccId);
            }
        }
        return isHistory;
    }

    /**
     * 读取缓存的开屏广告，加载完成后开始计时。
     */
    private void showAdvert() {
        try {
            // Guards the asynchronous callers (network, image loader, permission results) against
            // a finished activity.
            if (isFinishing() || isDestroyed()) {
                return;
            }
            if (isNewInstall) {
                // Writing 0 means the next launch no longer reads -1 as a new install.
                UserSession.setLaunchTime(0L);

                // 新安装时先请求权限
                PermissionHelper.getInstance().setCallback(this);
                PermissionHelper.getInstance().requestPermission(this, 1792);
                // The advert is shown later, when a permission result carrying RECORD_AUDIO clears
                // isNewInstall and calls showAdvert again.
                return;
            }

            String openAdDataPath = AppPaths.welcomeAdvCacheFile;
            String data = FileUtils.readFile(openAdDataPath);
            if (TextUtils.isEmpty(data)) {
                // The 5-second countdown keeps running during the fetch, so a slow response still
                // ends in the main page.
                startCountdown(true);
                loadOpenAdvert();
            } else {
                JSONArray jArray = new JSONArray(data);
                if (jArray.length() > 0) {
                    // For example, with 3 cached entries and adIndex 4, entry 1 is shown.
                    int index = adIndex % jArray.length();
                    final JSONObject jobj = jArray.optJSONObject(index);
                    long localTimestamp = System.currentTimeMillis() / 1000;
                    // end_time is read as Unix seconds, matching localTimestamp. A non-numeric
                    // value throws and the catch enters the main page.
                    long endTime = Integer.valueOf(jobj.optString("end_time"));
                    if (localTimestamp < endTime) {
                        ImageLoader.getInstance().loadBitmap(this, jobj.optString("imgurl"), new ImageLoader.BitmapCallback() {
                            @Override
                            public void onLoaded(Bitmap bitmap) {
                                if (isFinishing() || isDestroyed()) {
                                    return;
                                }
                                if (bitmap != null) {
                                    adImage.setVisibility(View.VISIBLE);
                                    skipView.setVisibility(View.VISIBLE);
                                    adImage.setImageBitmap(bitmap);
                                    adIndex++;
                                    UserSession.setAdIndex(adIndex);
                                }
                                // The advert is clickable only if its bitmap loaded. The 3-second
                                // countdown starts in either case, replacing any 5-second one.
                                adImage.setEnabled(bitmap != null);
                                startCountdown(false);

                                final String clickUrl = jobj.optString("click_url");
                                adImage.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (!TextUtils.isEmpty(clickUrl)) {
                                            cancelCountdown();
                                            Intent intent = new Intent(WelcomeActivity.this, X5WebViewActivity.class);
                                            intent.putExtra("url", clickUrl);
                                            intent.putExtra("show_top", jobj.optString("show_top"));
                                            // Opened with request code 257; onActivityResult
                                            // enters the main page on RESULT_OK. adClicked also
                                            // makes onResume enter it when the user comes back.
                                            startActivityForResult(intent, 257);
                                            adClicked = true;
                                            adImage.setEnabled(false);
                                        }
                                    }
                                });
                            }
                        });
                    } else {
                        // Dropping the entry and stepping adIndex back keeps the rotation in
                        // place. With 3 entries and adIndex 4, expired entry 1 is removed, adIndex
                        // becomes 3, and 3 % 2 selects entry 1 again, the former entry 2.
                        jArray.remove(index);
                        adIndex--;
                        FileUtils.writeFile(openAdDataPath, jArray.toString());
                        // Repeats until an unexpired entry is found or the list is empty.
                        showAdvert();
                    }
                } else if (advertRequested) {
                    // The list fetched on this launch held no unexpired ad.
                    cancelCountdown(); // 关闭倒计时
                    enterMainAfter(true);
                } else {
                    // An empty cached list that has not been fetched on this launch triggers one
                    // fetch.
                    loadOpenAdvert();
                }
            }
        } catch (Exception e) {
            cancelCountdown(); // 关闭倒计时
            enterMainAfter(true);
            e.getLocalizedMessage();
        }
    }

    /**
     * 进入主页，未登录或token过期时进入登录
     */
    private void enterMain() {
        if (isFinishing() || isDestroyed()) {
            return;
        }

        // A pending clear request wipes the token once and then resets the flag.
        if (UserSession.needClearToken()) {
            UserSession.setToken("");
            UserSession.setNeedClearToken(false);
        }
        if (TextUtils.isEmpty(UserSession.getToken())) {
            LoginNavigator.toLogin(this, true);
        } else {
            long setTokenTime = UserSession.getTokenTime();
            long localTimestamp = System.currentTimeMillis();
            // 15 days is 1,296,000,000 ms. The trailing 15L makes the product a long.
            if (localTimestamp - setTokenTime > 1000 * 60 * 60 * 24 * 15L) {
                // token超过15天则清空
                UserSession.setToken("");
                LoginNavigator.toLogin(this, true);
            } else {
                // Launch parameters, when present, are forwarded to MainActivity.
                HashMap<String, String> bundle = CommonUtils.getLaunchParams(this);
                if (bundle != null) {
                    CommonUtils.openActivityWithParams(this, MainActivity.class, bundle);
                } else {
                    CommonUtils.startActivity(this, MainActivity.class);
                }
                // The splash finishes itself only on this branch.
                finish();
            }
        }
    }

    final void enterMainAfter(boolean transitionFade) {
        if (transitionFade) {
            // The fade path waits 1 second before entering the main page; the direct path enters
            // immediately.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    enterMain();
                }
            }, 1000);
        } else {
            enterMain();
        }
    }

    /**
     * 启动浏览倒计时
     *
     * @param adInitial true为等待广告数据（5秒），false为展示广告（3秒）。
     */

    private void startCountdown(boolean adInitial) {
        // 5 seconds while waiting for ad data, 3 while an ad is shown. The first tick comes after
        // 1 second, then every second. A running countdown (the wait for ad data) is replaced.
        cancelCountdown();
        countdownSeconds = adInitial ? 5 : 3;
        // cancelCountdown has just nulled the field, so a new Timer is built on every call.
        if (countdownTimer == null) {
            countdownTimer = new Timer();
        }
        countdownTimer.schedule(new CountdownTimerTask(this, adInitial), (long) 1000, (long) 1000);
    }

    @Override
    public void onPermissionDenied(Activity context, List<String> permissions, boolean inOneFragment) {
        // showAdvert runs again only if storage is now granted and the reported list includes
        // WRITE_EXTERNAL_STORAGE with inOneFragment set.
        if (AndPermission.hasPermission(this, Permission.STORAGE)) {
            if (permissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE) && inOneFragment) {
                showAdvert();
            }
        }

        // A result that includes CAMERA leads to the next request, code 1794.
        if (permissions.contains(Manifest.permission.CAMERA)) {
            PermissionHelper.getInstance().setCallback(this);
            PermissionHelper.getInstance().requestPermission(this, 1794);
        }
        // A result that includes RECORD_AUDIO ends the new-install chain, so showAdvert now shows
        // the advert.
        if (permissions.contains(Manifest.permission.RECORD_AUDIO)) {
            isNewInstall = false;
            showAdvert();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the advert page with RESULT_OK enters the main page at once.
        if (requestCode == 257 && resultCode == Activity.RESULT_OK) {
            enterMainAfter(false);
        }
    }

    @Override
    public void onBackPressed() {
        // 防手机端back中断流程
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A relaunch from history has already finished the activity, so no content view is set.
        boolean handleIm = handleImNotification();
        if (handleIm) {
            return;
        }
        setContentView(R.layout.enp_activity_welcome);
        initViews();
        checkPrivacyAgreement();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adImage = null;
        // Stops the timer so that no tick runs against a destroyed activity.
        cancelCountdown();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (!UserSession.isPrivacyAgreed()) {
            return;
        }

        // Returning from elsewhere without storage permission opens the settings prompt under
        // 1795. With permission and no pending new install, the advert flow runs again.
        if (!AndPermission.hasPermission(this, Permission.STORAGE)) {
            String messageContent = getResources().getString(R.string.enp_request_storage_setting);
            PermissionHelper.getInstance().showSettingDialog(this, messageContent, 1795);
        } else if (!isNewInstall) {
            showAdvert();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only after the advert page was opened; the early return skips anything else on resume.
        if (adClicked && UserSession.isPrivacyAgreed()) {
            enterMainAfter(false);
            return;
        }
    }
}
