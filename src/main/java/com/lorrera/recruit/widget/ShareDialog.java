/*
 * Not a dialog itself. It chooses the share data once, in the constructor, and showShareDialog
 * opens a new ShareDialog2 from that data on every call.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends a resume on: the page comes from the resume's share data (qrData, JSON with share_tile,
 * share_link, share_desc, share_img), else from the first entry of the server's data array.
 */
public class ShareDialog {

    private final Activity activity;
    private final JSONObject share;

    public ShareDialog(Activity activity, JSONArray data, String resumeId, String qrData) {
        this.activity = activity;
        JSONObject fromQr = null;
        try {
            // Empty or unparseable qrData leaves fromQr null, so the server's data array is used
            // instead.
            fromQr = TextUtils.isEmpty(qrData) ? null : new JSONObject(qrData);
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        // Order of choice: the parsed qrData, then data[0], then an empty object whose optString
        // calls all return "".
        share = fromQr != null ? fromQr : data != null && data.length() > 0 ? data.optJSONObject(0) : new JSONObject();
    }

    public void showShareDialog() {
        // Each call builds a fresh ShareDialog2 with an empty type and the four share fields.
        new ShareDialog2(activity, "", share.optString("share_tile"), share.optString("share_link"),
                share.optString("share_desc"), share.optString("share_img")).show();
    }
}
