/*
 * Decides from the publishing page's result Intent whether a job changed, and if so empties
 * HomePageFragment's static job list.
 */
package com.lorrera.recruit.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.lorrera.recruit.view.HomePageFragment;

/** Handles what the job-publishing web page returns (WebJsBridge.releasePosition). */
public class ActivityResultHelper {

    /**
     * A returned job id ("result") means a job was published or changed: the home page's cached
     * job tabs are dropped so they reload. Returns whether a job changed.
     */
    public static boolean handleResult(Activity activity, Intent data) {
        // A cancelled page returns no Intent or no "result" extra, which leaves the cached list in
        // place.
        if (data == null || TextUtils.isEmpty(data.getStringExtra("result"))) {
            return false;
        }
        HomePageFragment.jobList.clear();
        return true;
    }
}
