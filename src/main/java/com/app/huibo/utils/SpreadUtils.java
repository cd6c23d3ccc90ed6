/*
 * Opens a promoted item's link through CommonUtils, passing its show_top flag, "1" when absent. An
 * item without a link does nothing on click.
 */
package com.app.huibo.utils;

import android.app.Activity;
import android.text.TextUtils;

import org.json.JSONObject;

/** Clicks on promoted (spread) items: the item's "link" opens in the web screen. */
public class SpreadUtils {

    private static final SpreadUtils INSTANCE = new SpreadUtils();

    public static SpreadUtils getInstance() {
        return INSTANCE;
    }

    public void handleClick(Activity activity, JSONObject spread) {
        String link = spread.optString("link");
        if (!TextUtils.isEmpty(link)) {
            CommonUtils.openWebPage(activity, link, spread.optString("show_top", "1"));
        }
    }
}
