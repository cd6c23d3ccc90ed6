/*
 * Static helpers for the company side. All of them use the application context from ContextHolder,
 * except those that take an Activity. They cover the app version, network and location state,
 * density conversions, screen sizes, text and time formatting, and starting screens with string
 * extras. Failed lookups fall back to "", 0 or null instead of throwing.
 */
package com.lorrera.recruit.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.View;

import com.lorrera.basic.context.ContextHolder;
import com.lorrera.recruit.R;
import com.lorrera.recruit.view.X5WebViewActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** Static helpers of the company side. */
public class CommonUtils {

    /** Ids of the resumes already read in this process. */
    public static Map<String, String> readIds = new HashMap<>();

    private static Context context() {
        return ContextHolder.getContext();
    }

    public static String getSalt() {
        return context().getString(R.string.enp_token_salt);
    }

    public static String getStorageRoot() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    private static PackageInfo packageInfo() {
        try {
            // Flag 0 asks for no extra package details; any failure yields null, which the two
            // callers below turn into "" and 0.
            return context().getPackageManager().getPackageInfo(context().getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getVersionName() {
        PackageInfo info = packageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode() {
        PackageInfo info = packageInfo();
        return info == null ? 0 : info.versionCode;
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** True when neither GPS nor network location is switched on. */
    public static boolean shouldPromptLocationSetting() {
        LocationManager lm = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        // Also false when the LocationManager is unavailable, so no prompt is shown in that case.
        return lm != null && !lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && !lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static int dpToPx(float dp) {
        // Rounds to the nearest pixel: at density 2.75, 10 dp gives 27.5 + 0.5 = 28.0, which is
        // cast to 28. It uses the system's display metrics, not an activity's.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dp(float px) {
        // The same rounding in the other direction: 28 px at density 2.75 gives 10.18 + 0.5, which
        // is cast to 10.
        return (int) (px / Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static DisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        // getMetrics leaves out areas taken by system decorations such as the navigation bar,
        // unlike the real metrics in getScreenHeight.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    /** The whole screen height, system bars included. */
    public static int getScreenHeight(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        return dm.heightPixels;
    }

    public static int getNavigationBarHeight(Activity activity) {
        Resources res = activity.getResources();
        // Reads the framework's own dimension, or returns 0 when the device defines none; the size
        // is returned whether or not the bar is shown.
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static CharSequence fromHtml(String html) {
        return Html.fromHtml(html);
    }

    public static boolean isToday(long millis) {
        return DateUtils.isToday(millis);
    }

    public static String formatTime(String pattern, long millis) {
        // A new formatter is made on each call, because SimpleDateFormat holds state and must not
        // be shared between threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /** The view's tag as text, "" when it has none. */
    public static String getTagString(View view) {
        Object tag = view == null ? null : view.getTag();
        return tag == null ? "" : tag.toString();
    }

    /** The map's value for key, "" when absent. */
    public static String getString(Map<String, String> map, String key) {
        String value = map == null ? null : map.get(key);
        return value == null ? "" : value;
    }

    public static boolean isImageFile(String path) {
        // Locale.ROOT keeps the lowercasing the same in every device language; a null path throws
        // NullPointerException.
        String lower = path.toLowerCase(Locale.ROOT);
        return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")
                || lower.endsWith(".gif") || lower.endsWith(".bmp") || lower.endsWith(".webp");
    }

    public static void startActivity(Activity activity, Class<?> cls) {
        activity.startActivity(new Intent(activity, cls));
    }

    public static void startActivityWithExtra(Activity activity, Class<?> cls, String key, String value) {
        Intent intent = new Intent(activity, cls);
        intent.putExtra(key, value);
        activity.startActivity(intent);
    }

    public static void startActivityForResultWithExtra(Activity activity, Class<?> cls, String key, String value, int requestCode) {
        Intent intent = new Intent(activity, cls);
        intent.putExtra(key, value);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openActivityWithParams(Activity activity, Class<?> cls, HashMap<String, String> params) {
        Intent intent = new Intent(activity, cls);
        // params must be non-null; each value becomes a String extra, which getLaunchParams can
        // read back.
        for (Map.Entry<String, String> e : params.entrySet()) {
            intent.putExtra(e.getKey(), e.getValue());
        }
        activity.startActivity(intent);
    }

    /** The text extras the activity was started with, null when there are none. */
    public static HashMap<String, String> getLaunchParams(Activity activity) {
        Bundle extras = activity.getIntent() == null ? null : activity.getIntent().getExtras();
        if (extras == null) {
            return null;
        }
        HashMap<String, String> params = new HashMap<>();
        // Only String extras are kept and other types are dropped, so a bundle without any String
        // extras yields null, just like an empty one.
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value instanceof String) {
                params.put(key, (String) value);
            }
        }
        return params.isEmpty() ? null : params;
    }

    /** Opens url in the web screen; showTop shows its top bar. */
    public static void openLink(Activity activity, String url, boolean showTop) {
        Intent intent = new Intent(activity, X5WebViewActivity.class);
        intent.putExtra("url", url);
        // Sent as "1" or "0" text so that it survives getLaunchParams, which keeps only String
        // extras.
        intent.putExtra("show_top", showTop ? "1" : "0");
        activity.startActivity(intent);
    }

    /** Hands a file's url to the system to view or download. */
    public static void openFile(String url, Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void callPhone(Activity activity, String phone) {
        // ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
        // needed.
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }
}
