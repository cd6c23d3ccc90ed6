/*
 * Exposes methods to page JavaScript through @JavascriptInterface, turning calls from a page in
 * X5WebViewActivity into native actions on that activity. These cover dialer and viewer intents,
 * login and register flows, sharing and chat screens, video playback, image upload setup, and
 * returning results before finishing. Every method acts on the single activity given to the
 * constructor. Result-returning methods set RESULT_OK with extras and then finish it, while upload
 * methods leave their parameters in static fields of X5WebViewActivity.
 */
package com.lorrera.recruit.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.app.huibo.utils.ToastUtils;
import com.lorrera.recruit.widget.LoginDialog;
import com.lorrera.recruit.widget.ShareDialog2;
import com.lorrera.recruit.view.ChatActivity;
import com.lorrera.recruit.view.MoneyManageActivity;
import com.lorrera.recruit.view.PLVideoTextureActivity;
import com.lorrera.recruit.view.TeacherHomePage;
import com.lorrera.recruit.view.X5WebViewActivity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WebJsBridge {
    private X5WebViewActivity webActivity;

    public WebJsBridge(X5WebViewActivity activity) {
        this.webActivity = activity;
    }

    /**
     * Receives RealNameVerifier's outcome and forwards it to onRpVerifyComplete while an activity
     * is attached.
     */
    private void onVerifyResult(boolean success, String returnUrl) {
        if (webActivity != null) {
            webActivity.onRpVerifyComplete(success, returnUrl);
        }
    }

    @JavascriptInterface
    public void callPhone(String number) {
        // ACTION_DIAL only opens the dialer with the number filled in; empty or null numbers are
        // ignored.
        if (!TextUtils.isEmpty(number)) {
            Uri uri = Uri.parse("tel:" + number);
            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
            webActivity.startActivity(intent);
        }
    }

    @JavascriptInterface
    public void isBindCompnyAccount(String result) {
        // "0" sets UrlConfig.isUnbindCompany and navigates with the UNBIND_COMPANY tag; any other
        // value passes LoginDialog's simple name instead.
        if (result.equals("0")) {
            UrlConfig.isUnbindCompany = true;
            LoginNavigator.navigate(webActivity, "BindCompanyAccount", "UNBIND_COMPANY");
        } else {
            LoginNavigator.navigate(webActivity, "BindCompanyAccount", LoginDialog.class.getSimpleName());
        }
    }

    @JavascriptInterface
    public void loginCommonOut() {
        // Clears the stored session first, then opens login with true and request code 872.
        UserSession.clear();
        ToastUtils.show("您的账号在别处登录");
        LoginNavigator.openLogin(webActivity, true, 872);
    }

    @JavascriptInterface
    public void perfectPersonInfo(int ycv_degree) {
    }

    @JavascriptInterface
    public void rpVerify(final String params) {
        // The raw params string is handed on unchanged; the outcome comes back through
        // onVerifyResult.
        RealNameVerifier.verify(webActivity, params, (success, returnUrl) -> onVerifyResult(success, returnUrl));
    }

    @JavascriptInterface
    public void studyWeChatPay(String order_id) {
        // The order id is appended to a fixed route string before startVerify receives it; for
        // example, 88 gives "hr_weixin_pay&order_id=88".
        webActivity.startVerify("hr_weixin_pay&order_id=" + order_id);
    }

    @JavascriptInterface
    public void registerCompanySuccess(String ids, String num) {
        // The flag joins the parts as "sda" + ids + "#" + current millis + num; for example, ids
        // "12" and num "3" give "sda12#" followed by the millis and then "3".
        UserSession.saveRegisterFlag("sda" + ids + "#" + System.currentTimeMillis() + num);
        LoginNavigator.toLogin(webActivity, false);
    }

    @JavascriptInterface
    public void setChatNotify(String text) {
    }

    @JavascriptInterface
    public void openPdf(String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri content_url = Uri.parse(url);
            String scheme = content_url.getScheme();
            // Only http and https links are opened; any other scheme, or none, returns without
            // starting an activity.
            if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                return;
            }
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(content_url);
            webActivity.startActivity(intent);
        }
    }

    @JavascriptInterface
    public void sharePosterPicture(String imgurl) {
        new ShareDialog2(webActivity, imgurl).show();
    }

    @JavascriptInterface
    public void goLecturerInfoActivity(String userID) {
        if (!TextUtils.isEmpty(userID)) {
            Intent intent = new Intent(webActivity, TeacherHomePage.class);
            intent.putExtra("teacherId", userID);
            webActivity.startActivity(intent);
        }
    }

    @JavascriptInterface
    public void goLearnActivity(String result) {
        if (!TextUtils.isEmpty(result)) {
            Intent intent = new Intent();
            // Broadcasts MAIN_ACTION with fragment value 3 and closes this page; result is checked
            // for emptiness but otherwise unused.
            intent.setAction("MAIN_ACTION");
            intent.putExtra("CHANGE_FRAGMENT_VALUE", 3);
            webActivity.sendBroadcast(intent);
            webActivity.finish();
        }
    }

    @JavascriptInterface
    public void share(String title, String desc, String link, String imgUrl, String shareType) {
        // Share type "3" becomes "2" for the dialog and also turns on setHrShare; other types pass
        // through with HR sharing off, so "1" stays "1".
        String dialogShareType = TextUtils.equals("3", shareType) ? "2" : shareType;
        ShareDialog2 shareDialog = new ShareDialog2(webActivity, dialogShareType, title, link, desc, imgUrl);
        shareDialog.setHrShare(TextUtils.equals("3", shareType));
        shareDialog.show();
    }

    @JavascriptInterface
    public void personChat(String targetUserId, String targetUserName, String targetUserHead, String activity_id) {
        try {
            if (!TextUtils.isEmpty(targetUserId) && !TextUtils.isEmpty(targetUserName)) {
                Map<String, String> paramsMap = new HashMap<>();
                paramsMap.put("im_targetUserId", targetUserId);
                paramsMap.put("im_targetUserName", targetUserName);
                paramsMap.put("im_targetUserHead", targetUserHead);
                JSONObject cardInfo = new JSONObject();
                // Card type "2" with the activity id is serialized into the cardInfo entry;
                // targetUserHead may be empty, since only the id and name are checked.
                cardInfo.put("chatCardType", "2");
                cardInfo.put("activity_id", activity_id);
                paramsMap.put("cardInfo", cardInfo.toString());
                Intent chatActivity = new Intent(webActivity, ChatActivity.class);
                // HashMap is Serializable, so the whole map travels as one extra under param_map.
                chatActivity.putExtra("param_map", (Serializable) paramsMap);
                webActivity.startActivity(chatActivity);
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    @JavascriptInterface
    public void chat(String targetUserId, String targetUserName, String targetUserHead, String obj) {
        try {
            if (!TextUtils.isEmpty(targetUserId) && !TextUtils.isEmpty(targetUserName)) {
                Map<String, String> paramsMap = new HashMap<>();
                paramsMap.put("im_targetUserId", targetUserId);
                paramsMap.put("im_targetUserName", targetUserName);
                paramsMap.put("im_targetUserHead", targetUserHead);
                paramsMap.put("chatCardType", "1");
                // If obj is not valid JSON, the cardInfo entry is left out and the chat still
                // opens with card type "1" in the map.
                try {
                    JSONObject cardInfoJson = new JSONObject(obj);
                    cardInfoJson.put("chatCardType", "1");
                    paramsMap.put("cardInfo", cardInfoJson.toString());
                } catch (Exception e) {
                    e.getLocalizedMessage();
                }
                Intent chatActivity = new Intent(webActivity, ChatActivity.class);
                chatActivity.putExtra("param_map", (Serializable) paramsMap);
                webActivity.startActivity(chatActivity);
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    @JavascriptInterface
    public void playH5Video(String url, int is_perfect_info, long currentTime, int classId, int chapterId, int coursewareId) {
        if (!TextUtils.isEmpty(url)) {
            // All playback arguments pass straight through as extras; only an empty URL stops the
            // launch.
            Intent localIntent = new Intent(webActivity, PLVideoTextureActivity.class);
            localIntent.putExtra("videoUrl", url);
            localIntent.putExtra("isPerfectInfo", is_perfect_info);
            localIntent.putExtra("currentPlayTime", currentTime);
            localIntent.putExtra("classId", classId);
            localIntent.putExtra("chapterId", chapterId);
            localIntent.putExtra("coursewareId", coursewareId);
            webActivity.startActivity(localIntent);
        }
    }

    @JavascriptInterface
    public void moneyManager() {
        CommonUtils.startActivity(webActivity, MoneyManageActivity.class);
    }

    @JavascriptInterface
    public void commonReturn(String result) {
        // A result is returned only when it is non-empty and not "0"; the activity finishes in
        // every case.
        if (!TextUtils.isEmpty(result) && !result.equals("0")) {
            Intent intent = new Intent();
            intent.putExtra("result", result);
            webActivity.setResult(Activity.RESULT_OK, intent);
        }
        webActivity.finish();
    }

    @JavascriptInterface
    public void commonUploadPosterImage(String bizId) {
        // Upload parameters are stored in static fields of X5WebViewActivity before image
        // selection starts; this variant marks the upload as a poster.
        X5WebViewActivity.isPosterUpload = true;
        X5WebViewActivity.uploadBizId = bizId;
        ImageUploadManager.getInstance().selectImage(webActivity);
    }

    @JavascriptInterface
    public void commonUploadImage(String bizId) {
        // The one-argument form leaves uploadBizType at whatever value an earlier call stored.
        X5WebViewActivity.isPosterUpload = false;
        X5WebViewActivity.uploadBizId = bizId;
        ImageUploadManager.getInstance().selectImage(webActivity);
    }

    @JavascriptInterface
    public void commonUploadImage(String bizId, String bizType) {
        X5WebViewActivity.uploadBizType = bizType;
        X5WebViewActivity.isPosterUpload = false;
        X5WebViewActivity.uploadBizId = bizId;
        ImageUploadManager.getInstance().selectImage(webActivity);
    }

    @JavascriptInterface
    public void releasePosition(String jobId, String extra, String hint){
        Log.d("slin","releasePosition showHrDialog = " + hint + " shareArray = " + extra + " result = " + jobId);
        // Always returns RESULT_OK with the three strings as extras, whatever their values, and
        // closes the page.
        Intent intent = new Intent();
        intent.putExtra("result", jobId);
        intent.putExtra("shareArray", extra);
        intent.putExtra("showHrDialog", hint);
        webActivity.setResult(Activity.RESULT_OK, intent);
        webActivity.finish();
    }
    @JavascriptInterface
    public void posterReturnData(String result) {
        // Null or empty data finishes without setting a result.
        if (result != null && result.length() > 0) {
            Intent i = new Intent();
            i.putExtra("posterArray", result.toString());
            webActivity.setResult(Activity.RESULT_OK, i);
        }
        webActivity.finish();
    }
    @JavascriptInterface
    public void resumeDetailMark(String result){
        // Follows the same pattern as posterReturnData, with the value stored under the mark
        // extra.
        if(!TextUtils.isEmpty(result)) {
            Intent intent = new Intent();
            intent.putExtra("mark", result);
            webActivity.setResult(Activity.RESULT_OK, intent);
        }
        webActivity.finish();
    }
}
