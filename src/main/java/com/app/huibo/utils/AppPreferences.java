/*
 * Persists the app's login, profile, flag and timestamp values as key/value pairs in the default
 * SharedPreferences of the context from AppContextHolder. Each value sits behind a static
 * getter/setter pair that fetches the preferences afresh on every call. Phone and tokens are also
 * copied into BasicPrefs, the IM id and signature are kept only in BasicPrefs with a one-time move
 * from old local keys, and the chat-notify setter also updates ActivityTracker. saveLoginSession
 * and saveUserInfoFromJson group the setters for a login result and a user-info JSON. The
 * user-scoped pair reads or writes only while a tokens value is stored.
 */
package com.app.huibo.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.app.huibo.activity.RentalHouseActivity;
import com.app.huibo.callback.AppContextHolder;
import com.lorrera.basic.config.lifecycle.ActivityTracker;
import com.lorrera.basic.util.BasicPrefs;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no state of its own. Every key string below is the stored contract, so renaming a key
 * leaves the value already saved under the old name unreachable, and the getter falls back to its
 * default.
 */
public class AppPreferences {

    /**
     * Stores under "privacyPolicy". isPrivacyPolicyAccepted reads the same key with false as its
     * default, so the policy counts as not accepted until this runs with true.
     */
    public static void setPrivacyPolicy(boolean v) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("privacyPolicy", v);
        // apply() updates the in-memory map at once, so a getter called right after sees the new
        // value even while the disk write is still pending.
        editor.apply();
    }

    /** 是否已同意隐私政策 */
    public static boolean isPrivacyPolicyAccepted() {
        return PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext())
                .getBoolean("privacyPolicy", false);
    }

    /**
     * Returns the comma-joined text written by saveUserInfoFromJson, such as "3,1". An empty
     * result means nothing was stored yet, so callers that split on the comma must handle that
     * case.
     */
    public static String getReleaseCount() {
        return PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext()).getString("release_count", "");
    }

    public static void setReleaseCount(String releaseCount) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("release_count", releaseCount);
        editor.apply();
    }

    /**
     * Defaults to true, so a fresh install has one-key login enabled until
     * setOneKeyLoginEnable(false) is stored.
     */
    public static boolean isOneKeyLoginEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext())
                .getBoolean("OneKeyLoginEnable", true);
    }

    public static void setOneKeyLoginEnable(boolean one_key_login_enable) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("OneKeyLoginEnable", one_key_login_enable);
        editor.apply();
    }

    /**
     * A result of 0 also means "not yet measured", since the default and a stored zero cannot be
     * told apart.
     */
    public static int getSoftKeyboardHeight() {
        SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext()); //获取SharedPreferences对象
        return sp.getInt("softKeyboardHeight", 0);
    }

    public static void setSoftKeyboardHeight(int h) {
        SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext()); //获取SharedPreferences对象
        SharedPreferences.Editor edit = sp.edit(); //获取编辑器
        edit.putInt("softKeyboardHeight", h);
        edit.apply();
    }

    /**
     * Writes the local "phone" key first and then mirrors the value into BasicPrefs, so both
     * stores hold the same number. getPhone reads only the local copy.
     */
    public static void setPhone(String phone) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("phone", phone);
        editor.apply();
        BasicPrefs.setJobSeekerPhone(phone);
    }

    public static void setLastLoginToken(String lastLoginToken) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("LastLoginToken", lastLoginToken);
        editor.apply();
    }

    /**
     * Returns "" until a login has been saved through saveLoginSession or setLastLoginToken.
     */
    public static String getLastLoginToken() {
        SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext());
        return sp.getString("LastLoginToken", "");
    }

    public static void setResumeFlag(boolean resumeFlag) {
        SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext()); //获取SharedPreferences对象
        SharedPreferences.Editor edit = sp.edit(); //获取编辑器
        edit.putBoolean("resumeFlag", resumeFlag);
        edit.apply();
    }

    /**
     * Defaults to false. saveLoginSession overwrites it on every saved login.
     */
    public static boolean isResumeFlag() {
        SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext()); //获取SharedPreferences对象
        return sp.getBoolean("resumeFlag", false);
    }

    //是否启动app引导页
    public static void setGuideFlag(boolean guideFlag) {
        SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext()); //获取SharedPreferences对象
        SharedPreferences.Editor edit = sp.edit(); //获取编辑器
        edit.putBoolean("guideFlag", guideFlag);
        edit.apply();
    }

    public static boolean isGuideFlag() {
        SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext()); //获取SharedPreferences对象
        return sp.getBoolean("guideFlag", false);
    }

    public static void setResumeSwitch(boolean resumeSwitch) {
        SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext()); //获取SharedPreferences对象
        SharedPreferences.Editor edit = sp.edit(); //获取编辑器
        edit.putBoolean("resumeSwitch", resumeSwitch);
        edit.apply();
    }

    public static boolean isResumeSwitch() {
        SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext()); //获取SharedPreferences对象
        return sp.getBoolean("resumeSwitch", false);
    }

    public static void setResumeSubstituteDelivery(boolean substitute) {
        SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext()); //获取SharedPreferences对象
        SharedPreferences.Editor edit = sp.edit(); //获取编辑器
        edit.putBoolean("ResumeSubstituteDelivery", substitute);
        edit.apply();
    }

    public static boolean isResumeSubstituteDelivery() {
        SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext()); //获取SharedPreferences对象
        return sp.getBoolean("ResumeSubstituteDelivery", false);
    }

    /**
     * saveUserInfoFromJson fills this from "user_name". It is a different key from "username",
     * which setUsername writes.
     */
    public static void setResumeUserName(String resumeUserName) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("resumeUserName", resumeUserName);
        editor.apply();
    }

    public static String getResumeUserName() {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext());
        return sp.getString("resumeUserName", "");
    }

    // 是否显示看房直播,默认0
    public static void setShowHouseSource(String showHouseSource) {
        SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext()); //获取SharedPreferences对象
        SharedPreferences.Editor edit = sp.edit(); //获取编辑器
        edit.putString("showHouseSource", showHouseSource);
        edit.apply();
    }

    /**
     * Returns "0" when nothing is stored. The value stays as text and is never parsed here.
     */
    public static String getShowHouseSource() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext());
        return sp.getString("showHouseSource", "0");
    }

    public static String getPhone() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext());
        return sp.getString("phone", "");
    }

    public static void setIsFirstApply(boolean isFirstApply) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("first_apply", isFirstApply);
        editor.apply();
    }

    /**
     * Defaults to true, so the first read on a fresh install reports a first apply until
     * setIsFirstApply(false) is stored.
     */
    public static boolean isFirstApply() {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext());
        return sp.getBoolean("first_apply", true);
    }

    /**
     * An empty result is the state that setUserScopedValue and getUserScopedValue treat as logged
     * out.
     */
    public static String getTokens() {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext());
        return sp.getString("tokens", "");
    }

    public static void setTokens(String tokens) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("tokens", tokens);
        editor.apply();
        // Mirrored into BasicPrefs after the local write, the same pattern as setPhone.
        // saveLoginSession calls this setter first.
        BasicPrefs.setJobSeekerToken(tokens);
    }

    public static void setZufangPhone(String phone) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("zufang_phone", phone);
        editor.apply();
    }

    /**
     * saveUserInfoFromJson stores the JSON text of the "mobile_phones" array here, or "" when that
     * array is absent. Readers must parse the value as JSON rather than treat it as one number.
     */
    public static String getZufangPhone() {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext());
        return sp.getString("zufang_phone", "");
    }

    /**
     * saveUserInfoFromJson fills this from "photo_display". Returns "" when unset.
     */
    public static String getUserHead() {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext());
        return sp.getString("userHead", "");
    }

    public static void setUserHead(String userHead) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("userHead", userHead);
        editor.apply();
    }

    public static String getCodeTableVersion() {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext());
        return sp.getString("CodeTableVersion", "");
    }

    public static void setCodeTableVersion(String CodeTableVersion) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("CodeTableVersion", CodeTableVersion);
        editor.apply();
    }

    // 是否为访客模式，是true
    public static void setVisitorModels(boolean visitorModels) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("visitorModels", visitorModels);
        editor.apply();
    }

    /**
     * Defaults to false, so a fresh install is not in visitor mode until setVisitorModels(true) is
     * stored.
     */
    public static boolean isVisitorModels() {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext());
        return sp.getBoolean("visitorModels", false);
    }

    public static String getRentalSourceStatus() {
        SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext());
        return sp.getString("RentalSourceStatus", "");
    }

    /**
     * This setter is private. Its only caller is saveUserInfoFromJson, which copies
     * "idcard_status" here, so other code can only read this key.
     */
    private static void setRentalSourceStatus(String RentalSourceStatus) {
        SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("RentalSourceStatus", RentalSourceStatus);
        editor.apply();
    }

    public static String getEmail() {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext());
        return sp.getString("email", "");
    }

    public static void setEmail(String email) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("email", email);
        editor.apply();
    }

    /**
     * Reads the id from BasicPrefs and looks at the old local key "neteaseIMUserId" only when that
     * result is empty. A non-empty old value is copied into BasicPrefs, the old key is blanked so
     * the move happens once, and the old value is returned. For example, with BasicPrefs empty and
     * the old key holding "u1", BasicPrefs gets "u1", the old key becomes "", and the result is
     * "u1". The next call then finds "u1" in BasicPrefs directly.
     */
    public static String getImUserId() {
        String id = BasicPrefs.getNeteaseImUserId();
        if (TextUtils.isEmpty(id)) {
            final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext());
            String legacy = sp.getString("neteaseIMUserId", "");
            if (!TextUtils.isEmpty(legacy)) {
                // The value is copied before the old key is blanked, so it is never missing from
                // both stores at once.
                setImUserId(legacy);
                SharedPreferences.Editor editor = sp.edit();
                // The key is set to "" rather than removed. The isEmpty check above treats an
                // empty string the same as a missing key.
                editor.putString("neteaseIMUserId", "");
                editor.apply();
                id = legacy;
            }
        }
        // If both stores are empty, returns the BasicPrefs value unchanged.
        return id;
    }

    /**
     * Writes only to BasicPrefs. The old local key is never written here, so it stays blank once
     * the move has happened.
     */
    public static void setImUserId(String userId) {
        BasicPrefs.setNeteaseImUserId(userId);
    }

    /**
     * Uses the same one-time move as getImUserId, with the old key "neteaseIMUserSig".
     */
    public static String getImUserSig() {
        String sig = BasicPrefs.getNeteaseImUserSig();
        if (TextUtils.isEmpty(sig)) {
            final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext());
            String legacy = sp.getString("neteaseIMUserSig", "");
            if (!TextUtils.isEmpty(legacy)) {
                setImUserSig(legacy);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("neteaseIMUserSig", "");
                editor.apply();
                sig = legacy;
            }
        }
        return sig;
    }

    public static void setImUserSig(String userSig) {
        BasicPrefs.setNeteaseImUserSig(userSig);
    }

    public static String getUsername() {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext());
        return sp.getString("username", "");
    }

    public static void setUsername(String username) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("username", username);
        editor.apply();
    }

    public static void setPushOriginalToken(String tk) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("push_original_token", tk);
        editor.apply();
    }

    public static void setPushToken(String tk) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("push_token", tk);
        editor.apply();
    }

    //个人版企业版简历展示状态
    public static String getPersonalOrIntermediary() {
        return PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext())
                .getString("personalOrIntermediary", "");
    }

    /**
     * saveUserInfoFromJson writes "recruit_type" here.
     */
    public static void setPersonalOrIntermediary(String value) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("personalOrIntermediary", value);
        editor.apply();
    }

    /**
     * Defaults to "0" when unset. saveUserInfoFromJson overwrites it through optString, which
     * stores "" rather than "0" when the JSON lacks "can_update_agent".
     */
    public static String getCanUpdateAgent() {
        return PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext())
                .getString("can_update_agent", "0");
    }

    public static void setAgentType(String agentType) {
        // Same write as the other setters, chained into one expression.
        PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext()).edit().putString("agent_type", agentType).apply();
    }

    public static void setCanUpdateAgent(String canUpdateAgent) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("can_update_agent", canUpdateAgent);
        editor.apply();
    }

    /*是否首次进入短视频页面*/
    public static void setFirstEnterShotVideoFlag(boolean firstEnterShotVideoFlag) {
        SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext()); //获取SharedPreferences对象
        SharedPreferences.Editor edit = sp.edit(); //获取编辑器
        edit.putBoolean("firstEnterShotVideoFlag", firstEnterShotVideoFlag);
        edit.apply();
    }

    /**
     * Defaults to false.
     */
    public static boolean isFirstEnterShotVideoFlag() {
        SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext()); //获取SharedPreferences对象
        return sp.getBoolean("firstEnterShotVideoFlag", false);
    }

    /*是否启用自动通知语*/
    public static boolean isAutoPhrasesFlag() {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext());
        return sp.getBoolean("autoPhrasesFlag", false);
    }

    public static void setAutoPhrasesFlag(boolean autoPhrasesFlag) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("autoPhrasesFlag", autoPhrasesFlag);
        editor.apply();
    }

    /*历史缓存定位城市Code*/
    public static String getHistoryLocationCityCode() {
        // The city code and the city name use separate keys and no method writes both together, so
        // a caller updating the cached city must set both to keep them matched.
        return PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext())
                .getString("historyLocationCityCode", "");
    }

    public static void setHistoryLocationCityCode(String cityCode) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("historyLocationCityCode", cityCode);
        editor.apply();
    }

    /*历史缓存定位城市Name*/
    public static String getHistoryLocationCityName() {
        return PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext())
                .getString("historyLocationCityName", "");
    }

    public static void setHistoryLocationCityName(String cityName) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("historyLocationCityName", cityName);
        editor.apply();
    }

    /** The guest's temporary resume (JSON text: degree_id, start_work, salary, salary_text, jobsorts, jobsorts_code). */
    public static String getTempResumeInfo() {
        // Returns "" when nothing is stored. An empty string is not valid JSON, so a parser must
        // check for empty first.
        return PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext())
                .getString("tempResumeInfo", "");
    }

    /** The start-work choices sent with home data (JSON text). */
    public static void setStartWorkData(String startWorkData) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("startWorkData", startWorkData);
        editor.apply();
    }

    /*猜你想要职位数据缓存*/
    public static String getGuideRecommendData() {
        return PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext())
                .getString("guideRecommendData", "");
    }

    public static void setGuideRecommendData(String guideRecommendData) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("guideRecommendData", guideRecommendData);
        editor.apply();
    }

    /**
     * Defaults to false until setInstallOpenedApp(true) is stored.
     */
    public static boolean isInstallOpenedApp() {
        return PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext())
                .getBoolean("InstallOpenedApp", false);
    }

    public static void setInstallOpenedApp(boolean value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("InstallOpenedApp", value);
        editor.apply();
    }

    public static boolean isFlag442Clear() {
        return PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext())
                .getBoolean("flag_442_clear", false);
    }

    public static void setFlag442Clear(boolean value) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("flag_442_clear", value);
        editor.apply();
    }

    /*微信提示时间，默认当前时间*/
    public static long getChatTipsWeChat() {
        // The default is computed on each call, so with nothing stored every read returns the
        // current time. Any elapsed time measured from it stays near zero until setChatTipsWeChat
        // saves a value.
        return PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext())
                .getLong("ChatTipsWeChat", System.currentTimeMillis());
    }

    /**
     * Storing a value on the same System.currentTimeMillis() scale keeps it comparable with the
     * getter's default.
     */
    public static void setChatTipsWeChat(long chatTipsWeChat) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("ChatTipsWeChat", chatTipsWeChat);
        editor.apply();
    }

    /*聊天推送权限提示-状态时间*/
    public static String getChatPermissionNoticeTime() {
        // The "0-0" default keeps the two-part, dash-separated shape, so a reader splitting on "-"
        // gets two zero parts even before anything is saved.
        return PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext())
                .getString("chatPermissionNoticeTime", "0-0");
    }

    public static void setChatPermissionNoticeTime(String time) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("chatPermissionNoticeTime", time);
        editor.apply();
    }

    /*消息推送权限弹窗提示-状态时间-startTime,endTime*/
    public static String getMessagePermissionNoticeTime() {
        // Uses the same "0-0" default as the chat notice time, holding start and end parts.
        return PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext())
                .getString("messagePermissionNoticeTime", "0-0");
    }

    public static void setMessagePermissionNoticeTime(String time) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("messagePermissionNoticeTime", time);
        editor.apply();
    }

    /*消息界面打开麦克风和摄像头提示时间*/
    public static long getMessageCameraAndMicShowTime() {
        // The default of -1 lets callers tell "never shown" apart from a stored time of 0.
        return PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext())
                .getLong("messageCameraAndMicShowTime", -1);
    }

    public static void setMessageCameraAndMicShowTime(long time) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("messageCameraAndMicShowTime", time);
        editor.apply();
    }

    /*打招呼时发送的消息时间*/
    public static long getChatPermissionNoticeGreet() {
        // A result of 0 means no time has been recorded yet.
        return PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext())
                .getLong("ChatPermissionNoticeGreet", 0);
    }

    public static void setChatPermissionNoticeGreet(long ChatPermissionNoticeGreet) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("ChatPermissionNoticeGreet", ChatPermissionNoticeGreet);
        editor.apply();
    }

    /*IM发未读消息发送的消息时间*/
    public static long getChatPermissionNoticeUnreadSend() {
        return PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext())
                .getLong("ChatPermissionNoticeUnreadSend", 0);
    }

    public static void setChatPermissionNoticeUnreadSend(long ChatPermissionNoticeUnreadSend) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("ChatPermissionNoticeUnreadSend", ChatPermissionNoticeUnreadSend);
        editor.apply();
    }

    /**
     * Defaults to true, so chat notifications count as on until setChatNotify(false) is stored.
     */
    public static boolean isChatNotify() {
        return PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext()).getBoolean("chatNotify", true);
    }

    public static void setChatNotify(boolean b) {
        // ActivityTracker is updated before the value is saved, so the running process changes
        // behaviour at once and the saved flag carries the setting to later reads.
        ActivityTracker.getInstance().setNotifyOnBackground(b);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("chatNotify", b);
        editor.apply();
    }

    /*个人简历引导 - 补全提示语开关*/
    public static boolean isJobDetailResumeNoFullPrompt() {
        return PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext())
                .getBoolean("jobDetailResumeNoFullPrompt", false);
    }

    public static void setJobDetailResumeNoFullPrompt(boolean is) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("jobDetailResumeNoFullPrompt", is);
        editor.apply();
    }

    /*首页老用户未填写简历-提示语显示时间*/
    public static long getHomePageOldUserNoResumeHintTime() {
        // A result of 0 means no time has been recorded. A stored value replaces it, and nothing
        // here resets it to 0.
        return PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext())
                .getLong("homePageOldUserNoResumeHintTime", 0);
    }

    public static void setHomePageOldUserNoResumeHintTime(long time) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("homePageOldUserNoResumeHintTime", time);
        editor.apply();
    }

    /*我的页面-隐藏简历时间*/
    public static long getMyCenterHideResumeTime() {
        // Same zero-means-never-recorded rule as the home-page hint time.
        return PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext())
                .getLong("myCenterHideResumeTime", 0);
    }

    public static void setMyCenterHideResumeTime(long time) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("myCenterHideResumeTime", time);
        editor.apply();
    }

    /**
     * Defaults to 0 when no show time has been stored.
     */
    public static long getGossipRuleShowTime() {
        return PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext())
                .getLong("GossipRuleShowTime", 0);
    }

    public static void setGossipRuleShowTime(long time) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("GossipRuleShowTime", time);
        editor.apply();
    }

    /**
     * Each argument goes to its own setter. setTokens and setPhone also mirror into BasicPrefs,
     * and the IM id and signature go only to BasicPrefs. A null string passed to a local putString
     * removes that key, so the matching getter then falls back to its default.
     */
    public static void saveLoginSession(String tokens, boolean resumeFlag, boolean resumeSwitch, String phone, String email, String neteaseIMUserId, String neteaseIMUserSig) {
        setTokens(tokens);
        setResumeFlag(resumeFlag);
        setResumeSwitch(resumeSwitch);
        setPhone(phone);
        setEmail(email);
        setImUserId(neteaseIMUserId);
        setImUserSig(neteaseIMUserSig);
        //记录上次成功登录的token
        setLastLoginToken(tokens);
    }

    /**
     * A null argument is ignored, so nothing is overwritten. Every field is read with optString,
     * which yields "" for a missing key, so an absent field clears the stored value rather than
     * keeping the old one.
     */
    public static void saveUserInfoFromJson(JSONObject result) {
        if (result == null) {
            return;
        }
        setResumeUserName(result.optString("user_name")); //用户名
        setUserHead(result.optString("photo_display"));
        setPersonalOrIntermediary(result.optString("recruit_type")); //个人简历、企业简历标志
        // optJSONArray returns null when the key is missing or its value is not an array.
        JSONArray jsonArray = result.optJSONArray("mobile_phones");
        // The array is saved as its JSON text, so a two-element array is stored like ["a","b"]. A
        // missing or non-array value is stored as "".
        String phone = jsonArray == null ? "" : jsonArray.toString();
        setZufangPhone(phone);
        setRentalSourceStatus(result.optString("idcard_status")); //租房录房状态
        setCanUpdateAgent(result.optString("can_update_agent"));
        // Besides the preference writes, this sets a static field on RentalHouseActivity, so that
        // value lives only in memory for the current process.
        RentalHouseActivity.rejectReason = result.optString("idcard_fail_reason");
        // Joins two fields with a comma: can_pub_num "3" and house_out "1" give "3,1". If both are
        // missing, the stored text is just ",".
        setReleaseCount(result.optString("can_pub_num") + "," + result.optString("house_out"));
    }

    /**
     * 按当前用户区分的值，仅在已登录（tokens 非空）时读写
     */
    public static void setUserScopedValue(String value) {
        // With no tokens stored, the write is dropped silently, and the caller gets no sign that
        // nothing was saved.
        if (TextUtils.isEmpty(getTokens())) {
            return;
        }
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext());
        SharedPreferences.Editor editor = sp.edit();
        // The key comes from CommonUtils.getUserPreferenceKey(), so which entry is written depends
        // on that method's result at call time.
        editor.putString(CommonUtils.getUserPreferenceKey(), value);
        editor.apply();
    }

    public static String getUserScopedValue() {
        // Returns "" while no tokens are stored, even if an entry is still saved under a key from
        // an earlier session.
        if (TextUtils.isEmpty(getTokens())) {
            return "";
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext());
        return sp.getString(CommonUtils.getUserPreferenceKey(), "");
    }

}
