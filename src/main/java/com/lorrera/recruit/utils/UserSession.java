/*
 * Static accessors over two private SharedPreferences files, each looked up through
 * ContextHolder's context on every call. Account values (token, login flag, company, chat
 * identity) go to the session file, so clear() signs out in one step. Device values (last typed
 * account, privacy, launch time, alert times, keyboard height) go to the settings file and outlast
 * sign-out. Every setter uses apply(), which updates the in-memory values at once and writes to
 * disk in the background.
 */
package com.lorrera.recruit.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lorrera.basic.context.ContextHolder;

/**
 * Company-side preferences. The signed-in account lives in the session file, which clear() empties;
 * settings of the device (privacy, first launch, reminders, keyboard height) live apart and stay.
 */
public class UserSession {

    /**
     * Nothing is cached here, so each getter sees the latest value any setter applied.
     */
    private static SharedPreferences session() {
        return ContextHolder.getContext().getSharedPreferences("enp_user_session", Context.MODE_PRIVATE);
    }

    private static SharedPreferences settings() {
        return ContextHolder.getContext().getSharedPreferences("enp_user_settings", Context.MODE_PRIVATE);
    }

    /** Signs out: every session value is dropped. */
    public static void clear() {
        // Touches only enp_user_session; the username, privacy, launch, alert-time and keyboard
        // values in enp_user_settings survive sign-out.
        session().edit().clear().apply();
    }

    /** Logged in = a token is stored and the login gave a company account. */
    public static boolean isLoggedIn() {
        // Both conditions must hold: a stored token with loggedIn false, or loggedIn true with an
        // empty token, counts as signed out. After clear() both read back as their defaults, so
        // this returns false.
        return !TextUtils.isEmpty(getToken()) && session().getBoolean("loggedIn", false);
    }

    public static void setLoggedIn(boolean loggedIn) {
        session().edit().putBoolean("loggedIn", loggedIn).apply();
    }

    public static String getToken() {
        // Defaults to the empty string, which isLoggedIn treats as having no token.
        return session().getString("token", "");
    }

    public static void setToken(String token) {
        session().edit().putString("token", token).apply();
    }

    public static void setSessionToken(String token) {
        // sessionToken is a separate key from token; only token takes part in isLoggedIn.
        session().edit().putString("sessionToken", token).apply();
    }

    /** When the token was stored (ms); 0 when never. */
    public static long getTokenTime() {
        // Paired with setTokenTime; clear() removes it, so it reads 0 again after sign-out.
        return session().getLong("tokenTime", 0L);
    }

    public static void setTokenTime(long millis) {
        session().edit().putLong("tokenTime", millis).apply();
    }

    public static void setHasJob(boolean hasJob) {
        session().edit().putBoolean("hasJob", hasJob).apply();
    }

    public static void setAccountId(String accountId) {
        session().edit().putString("accountId", accountId).apply();
    }

    public static String getCompanyName() {
        return session().getString("companyName", "");
    }

    public static void setCompanyName(String name) {
        session().edit().putString("companyName", name).apply();
    }

    public static String getAccountUserName() {
        return session().getString("accountUserName", "");
    }

    public static void setAccountUserName(String name) {
        session().edit().putString("accountUserName", name).apply();
    }

    public static String getAccountPhoto() {
        return session().getString("accountPhoto", "");
    }

    public static void setAccountPhoto(String url) {
        session().edit().putString("accountPhoto", url).apply();
    }

    public static void setPersonId(String personId) {
        session().edit().putString("personId", personId).apply();
    }

    public static String getChatIdentifier() {
        return session().getString("chatIdentifier", "");
    }

    public static void setChatIdentifier(String identifier) {
        session().edit().putString("chatIdentifier", identifier).apply();
    }

    public static void setChatUserSig(String sig) {
        session().edit().putString("chatUserSig", sig).apply();
    }

    public static String getChatUserSig() {
        return session().getString("chatUserSig", "");
    }

    /** The account last typed on the login screen. */
    public static void setUsername(String account) {
        // Kept in the settings file, so the last account typed stays after clear().
        settings().edit().putString("username", account).apply();
    }

    public static void setNeedLoginTip(boolean need) {
        settings().edit().putBoolean("needLoginTip", need).apply();
    }

    public static boolean needClearToken() {
        // Stored with the device settings, so clear() does not reset this flag; it stays until
        // setNeedClearToken changes it.
        return settings().getBoolean("needClearToken", false);
    }

    public static void setNeedClearToken(boolean need) {
        settings().edit().putBoolean("needClearToken", need).apply();
    }

    /** -1 until the first launch has been handled. */
    public static long getLaunchTime() {
        // A negative default lets callers tell an unhandled first launch apart from any stored
        // time, including 0.
        return settings().getLong("launchTime", -1L);
    }

    public static void setLaunchTime(long time) {
        settings().edit().putLong("launchTime", time).apply();
    }

    public static boolean isPrivacyAgreed() {
        return settings().getBoolean("privacyAgreed", false);
    }

    public static void setPrivacyAgreed(boolean agreed) {
        settings().edit().putBoolean("privacyAgreed", agreed).apply();
    }

    public static int getAdIndex() {
        // Defaults to 0 when no index has been stored.
        return settings().getInt("adIndex", 0);
    }

    public static void setAdIndex(int index) {
        settings().edit().putInt("adIndex", index).apply();
    }

    public static long getIdentifyAlertTime() {
        // Each of the four alert times defaults to 0 when never stored and lives in the settings
        // file, so sign-out keeps them.
        return settings().getLong("identifyAlertTime", 0L);
    }

    public static void setIdentifyAlertTime(long time) {
        settings().edit().putLong("identifyAlertTime", time).apply();
    }

    public static long getLicenceAlertTime() {
        return settings().getLong("licenceAlertTime", 0L);
    }

    public static void setLicenceAlertTime(long time) {
        settings().edit().putLong("licenceAlertTime", time).apply();
    }

    public static long getCompanyInfoAlertTime() {
        return settings().getLong("companyInfoAlertTime", 0L);
    }

    public static void setCompanyInfoAlertTime(long time) {
        settings().edit().putLong("companyInfoAlertTime", time).apply();
    }

    public static long getEnvironmentAlertTime() {
        return settings().getLong("environmentAlertTime", 0L);
    }

    public static void setEnvironmentAlertTime(long time) {
        settings().edit().putLong("environmentAlertTime", time).apply();
    }

    /** Keyboard height in px, 0 until one was measured. */
    public static int getKeyboardHeight() {
        return settings().getInt("keyboardHeight", 0);
    }

    public static void saveKeyboardHeight(int height) {
        settings().edit().putInt("keyboardHeight", height).apply();
    }

    public static void saveRegisterFlag(String flag) {
        settings().edit().putString("registerFlag", flag).apply();
    }
}
