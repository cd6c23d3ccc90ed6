/*
 * Static helpers for the job-seeker app. Screen starts accept either an Activity or a support
 * Fragment and route through one of two private dispatchers. Methods without an Activity reach the
 * platform through app(), which reads AppContextHolder, so they only work after the Application
 * has set that context. The user-related helpers read and clear AppPreferences, and clearUserData
 * empties the IM id and signature that ImManager.refresh needs to log in.
 */
package com.app.huibo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.app.huibo.R;
import com.app.huibo.callback.AppContextHolder;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Job-seeker helpers: starting screens, reading maps/tags, sizes, dates, app and device facts.
 * Screens started with a HashMap get it as the extra "param_map" (read back by getIntentParams).
 */
public class CommonUtils {

    /** The web screen, started by name so that this utility does not depend on it. */
    private static final String WEB_ACTIVITY = "com.app.huibo.activity.X5WebView";

    /**
     * Returns null until AppContextHolder.setContext has run. Every caller of app() depends on
     * that order.
     */
    private static Context app() {
        return AppContextHolder.getContext();
    }

    /** The activity of an Activity or a support Fragment, else null. */
    public static Activity getActivity(Object context) {
        if (context instanceof Activity) {
            return (Activity) context;
        }
        if (context instanceof Fragment) {
            return ((Fragment) context).getActivity();
        }
        // Any other type, including a plain Context, gives null.
        return null;
    }

    public static Context getContext(Activity activity) {
        // Falls back to the application context when there is no activity.
        return activity != null ? activity : app();
    }

    public static void startActivity(Object context, Class<?> clazz) {
        startActivity(context, new Intent(getActivity(context), clazz));
    }

    public static void startActivity(Object context, Class<?> clazz, HashMap<String, String> params) {
        Intent intent = new Intent(getActivity(context), clazz);
        // A HashMap is Serializable, so the whole map travels as one extra. getIntentParams reads
        // it back under the same key.
        intent.putExtra("param_map", params);
        startActivity(context, intent);
    }

    public static void startActivityWithExtra(Object context, Class<?> clazz, String key, String value) {
        Intent intent = new Intent(getActivity(context), clazz);
        intent.putExtra(key, value);
        startActivity(context, intent);
    }

    public static void startActivityWithExtra(Object context, Class<?> clazz, String key, String value, int requestCode) {
        Intent intent = new Intent(getActivity(context), clazz);
        intent.putExtra(key, value);
        startActivityForResult(context, intent, requestCode);
    }

    public static void startActivityForResult(Object context, Class<?> clazz, int requestCode) {
        startActivityForResult(context, new Intent(getActivity(context), clazz), requestCode);
    }

    public static void startActivityForResult(Object context, Class<?> clazz, HashMap<String, String> params, int requestCode) {
        Intent intent = new Intent(getActivity(context), clazz);
        intent.putExtra("param_map", params);
        startActivityForResult(context, intent, requestCode);
    }

    /** A Fragment starts it itself, so that the result comes back to the Fragment. */
    public static void startActivityForResult(Object context, Intent intent, int requestCode) {
        // Objects that are neither a Fragment nor an Activity start nothing, and no error is
        // raised.
        if (context instanceof Fragment) {
            ((Fragment) context).startActivityForResult(intent, requestCode);
        } else if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Uses the same dispatch rule as startActivityForResult: a Fragment starts the screen itself,
     * otherwise an Activity does, and any other object does nothing.
     */
    private static void startActivity(Object context, Intent intent) {
        if (context instanceof Fragment) {
            ((Fragment) context).startActivity(intent);
        } else if (context instanceof Activity) {
            ((Activity) context).startActivity(intent);
        }
    }

    /** The "param_map" extra the screen was started with; empty when there is none. */
    @SuppressWarnings("unchecked")
    public static HashMap<String, String> getIntentParams(Activity activity) {
        Serializable params = activity.getIntent().getSerializableExtra("param_map");
        // The instanceof test covers both a missing extra (null) and a non-map value. The fallback
        // map is new, so filling it does not change the intent.
        return params instanceof HashMap ? (HashMap<String, String>) params : new HashMap<String, String>();
    }

    /** The value as text, "" when the map or the key is missing. */
    public static String getMapValue(Map<String, ?> map, String key) {
        Object value = map == null ? null : map.get(key);
        // Uses toString, so an Integer 5 gives "5" and a stored null gives "".
        return value == null ? "" : value.toString();
    }

    /** The view's tag as text, "" when there is none. */
    public static String getViewTag(View view) {
        return view == null || view.getTag() == null ? "" : view.getTag().toString();
    }

    public static String getKeyedTagText(View view, int key) {
        // Reads the tag stored under a resource key, not the view's plain tag.
        return view == null || view.getTag(key) == null ? "" : view.getTag(key).toString();
    }

    /** The item at index, "" when the list is null or too short. */
    public static String getListItem(List<String> list, int index) {
        // A null element at a valid index also gives "".
        return list == null || index < 0 || index >= list.size() || list.get(index) == null ? "" : list.get(index);
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        // A null input is parsed as an empty string, so callers always get a non-null Spanned.
        return Html.fromHtml(html == null ? "" : html);
    }

    /** Shows the "|" separators of the view's text in a light colour. */
    public static void formatTextView(TextView textView) {
        // Only the plain text is kept, so any spans already on the view are dropped when the new
        // text is set.
        String text = textView.getText().toString();
        SpannableString spannable = new SpannableString(text);
        int color = ContextCompat.getColor(textView.getContext(), R.color.huibo_text_separator);
        // Every "|" gets its own span. In "A|B80m2" only index 1 is coloured. The search restarts
        // at i + 1, so neighbouring separators are all found.
        for (int i = text.indexOf('|'); i >= 0; i = text.indexOf('|', i + 1)) {
            spannable.setSpan(new ForegroundColorSpan(color), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannable);
    }

    /** An image to append to a text, gapDp to the left of it. */
    public static CharSequence createImageSpan(Activity activity, int drawableRes, int gapDp) {
        Drawable image = ContextCompat.getDrawable(activity, drawableRes);
        int gap = dp2px(gapDp);
        // The left inset puts the gap inside the drawable, so the gap and the image move together
        // in the text.
        Drawable drawable = new InsetDrawable(image, gap, 0, 0, 0);
        // The bounds are widened by the gap, so the inset does not squeeze the image. A 40px-wide
        // image with a 6px gap gets a width of 46.
        drawable.setBounds(0, 0, image.getIntrinsicWidth() + gap, image.getIntrinsicHeight());
        // The single space is the placeholder character that the ImageSpan draws over.
        SpannableString spannable = new SpannableString(" ");
        spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /** Needs no activity: the system display density. */
    public static int dp2px(float dp) {
        // Adding 0.5 rounds to the nearest pixel. 10dp at density 2.75 gives 27.5 + 0.5, which is
        // 28.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(float px) {
        // Uses the same rounding: 100px at density 3 gives 33.33 + 0.5, which truncates to 33.
        return (int) (px / Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static DisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    public static int getScreenHeight(Activity activity) {
        return getDisplayMetrics(activity).heightPixels;
    }

    public static int screenWidth(Activity activity) {
        return getDisplayMetrics(activity).widthPixels;
    }

    public static int getNavigationBarHeight(Activity activity) {
        Resources resources = activity.getResources();
        // getIdentifier returns 0 when the platform has no such dimension, and the method then
        // returns 0.
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /** Opens the dialler with the number filled in. */
    public static void callPhone(Activity activity, String phone) {
        // ACTION_DIAL only fills in the dialler and the user places the call, so no call
        // permission is needed.
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    /** Opens the address outside the app (browser, download). */
    public static void openUrl(String url, Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** The in-app web screen with extras "url" and "show_top". */
    public static void openWebPage(Activity activity, String url, String showTop) {
        activity.startActivity(webIntent(activity, url, showTop));
    }

    /** An advert's page in the web screen; advert id and source go along as extras. */
    public static void openAdvertPage(Activity activity, String link, String showTop, String advertId, String source) {
        Intent intent = webIntent(activity, link, showTop);
        intent.putExtra("advert_id", advertId);
        intent.putExtra("source", source);
        activity.startActivity(intent);
    }

    private static Intent webIntent(Activity activity, String url, String showTop) {
        // The class is named as a string, so a wrong name shows up only when the screen is
        // started, not at compile time.
        Intent intent = new Intent().setClassName(activity, WEB_ACTIVITY);
        intent.putExtra("url", url);
        intent.putExtra("show_top", showTop);
        return intent;
    }

    /** A full address stays; a path is put after the web base URL. */
    public static String buildUrl(String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        // One leading "/" is dropped, so "/job/1" and "job/1" give the same address. A null url
        // throws at startsWith.
        return UnreadCounter.getBaseUrl() + (url.startsWith("/") ? url.substring(1) : url);
    }

    public static boolean isSameDay(long time1, long time2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(time1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(time2);
        // Both year and day-of-year must match, so the same calendar day in different years is not
        // treated as the same day. Days follow the default time zone.
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    /** Between 22:00 and 08:00 no prompts are shown. */
    public static boolean isQuietHours() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Hours 22 and 23 and hours 0 through 7 count as quiet. At 08:00 prompts resume.
        return hour >= 22 || hour < 8;
    }

    public static String formatDate(String pattern, long time) {
        // A new formatter is built on each call, using the default time zone.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(time);
    }

    /** Today "HH:mm", yesterday "昨天", this year "MM-dd", else "yyyy-MM-dd". */
    public static String formatMessageTime(long time) {
        long now = System.currentTimeMillis();
        if (isSameDay(time, now)) {
            return formatDate("HH:mm", time);
        }
        // "Yesterday" is the calendar day that contains the moment exactly 24 hours before now.
        // Any time on that day, such as 23:00 against a current time of 09:00, gives "昨天".
        if (isSameDay(time, now - 24 * 60 * 60 * 1000L)) {
            return "昨天";
        }
        // The years are compared as formatted four-digit strings.
        if (formatDate("yyyy", time).equals(formatDate("yyyy", now))) {
            return formatDate("MM-dd", time);
        }
        return formatDate("yyyy-MM-dd", time);
    }

    /** The year of a date such as "1998-05-01" or "1998年5月". */
    public static String getYear(String date) {
        // Takes the first four characters and does not check that they are digits. Shorter or null
        // input gives "".
        return date != null && date.length() >= 4 ? date.substring(0, 4) : "";
    }

    public static boolean isImageFile(String path) {
        if (path == null) {
            return false;
        }
        // Locale.ROOT keeps the lowercasing independent of the device language, so "A.JPG" matches
        // ".jpg".
        String name = path.toLowerCase(Locale.ROOT);
        return name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                || name.endsWith(".gif") || name.endsWith(".bmp") || name.endsWith(".webp");
    }

    public static boolean isAppInstalled(String packageName) {
        try {
            // Only the NameNotFoundException from this lookup counts as "not installed".
            app().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // No service, or no active network, counts as offline. A network that exists but is not
        // connected also counts as offline.
        return info != null && info.isConnected();
    }

    public static void openNotificationSettings() {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, app().getPackageName());
        // NEW_TASK is needed because the start comes from the application context, not from an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app().startActivity(intent);
    }

    /** Asking for location access is worth it only while no position has ever been stored. */
    public static boolean shouldRequestLocation() {
        // This is the same stored value that AddressSelectionHolder.refresh reads as the latitude.
        return JobFlagUtils.getValue("1").isEmpty();
    }

    public static String getVersionName() {
        PackageInfo info = packageInfo();
        // If the package lookup fails, this returns an empty name.
        return info == null ? "" : info.versionName;
    }

    @SuppressWarnings("deprecation")
    public static int getVersionCode() {
        PackageInfo info = packageInfo();
        // If the package lookup fails, this returns 0.
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo packageInfo() {
        try {
            // Looks up the app's own package, with flags 0.
            return app().getPackageManager().getPackageInfo(app().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** Per-user file names start with the user name. */
    public static String getFileNamePrefix() {
        return AppPreferences.getUsername();
    }

    /** The preference key of values kept per user. */
    public static String getUserPreferenceKey() {
        // Includes the user name, so each signed-in user reads and writes a separate preference
        // entry.
        return "user_value_" + AppPreferences.getUsername();
    }

    /** Salt of the auto-login token (the setting huibo_token_salt). */
    public static String getTokenSalt() {
        return app().getString(R.string.huibo_token_salt);
    }

    /** Forgets the signed-in user's session and profile (the last login token stays for auto-login). */
    public static void clearUserData() {
        // Each value is overwritten with an empty string or false rather than removed.
        AppPreferences.setTokens("");
        AppPreferences.setResumeFlag(false);
        AppPreferences.setResumeSwitch(false);
        AppPreferences.setPhone("");
        AppPreferences.setEmail("");
        // With the IM id and signature empty, ImManager.refresh returns early and starts no login
        // until new values are stored.
        AppPreferences.setImUserId("");
        AppPreferences.setImUserSig("");
        AppPreferences.setResumeUserName("");
        AppPreferences.setUserHead("");
    }
}
