/*
 * Starts LoginActivity from a given activity in four ways: plain, with a "source" extra, with
 * "page" and "source" extras, or for a result under a caller-chosen request code. The two
 * finishing variants call finish() only after the login screen has been started.
 */
package com.lorrera.recruit.utils;

import android.app.Activity;
import android.content.Intent;

import com.lorrera.recruit.view.LoginActivity;

public class LoginNavigator {

    /** Opens the company login screen, finishing the current screen if asked. */
    public static void toLogin(Activity activity, boolean finishActivity) {
        activity.startActivity(new Intent(activity, LoginActivity.class));
        if (finishActivity) {
            activity.finish();
        }
    }

    /** Opens the login screen, telling it which part of the app sent the user ("source"). */
    public static void openPage(Activity activity, String source) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("source", source);
        activity.startActivity(intent);
    }

    /** Opens the login screen at one of its pages ("page"), e.g. "BindCompanyAccount". */
    public static void navigate(Activity activity, String page, String source) {
        Intent intent = new Intent(activity, LoginActivity.class);
        // page and source travel as two string extras on the same intent, and both are put even
        // when null.
        intent.putExtra("page", page);
        intent.putExtra("source", source);
        activity.startActivity(intent);
    }

    /** Opens the company login screen for a result, finishing the current screen if asked. */
    public static void openLogin(Activity activity, boolean finishActivity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, LoginActivity.class), requestCode);
        if (finishActivity) {
            activity.finish();
        }
    }
}
