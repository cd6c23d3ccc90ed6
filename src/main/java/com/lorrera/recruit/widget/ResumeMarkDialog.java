/*
 * Adds one ListDialog row per tag in the array, under a title of "收藏 " plus the given name.
 * Tapping a tag closes the sheet and passes its id and name to the listener supplied at
 * construction.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;

import org.json.JSONArray;
import org.json.JSONObject;

/** Pick a favourite tag ({tag_id, tag_name}) for the resume of the given name. */
public class ResumeMarkDialog extends ListDialog {

    public ResumeMarkDialog(Activity activity, JSONArray markData, String name, MarkListener listener) {
        super(activity, "收藏 " + name);
        for (int i = 0; markData != null && i < markData.length(); i++) {
            JSONObject tag = markData.optJSONObject(i);
            String id = tag.optString("tag_id");
            String tagName = tag.optString("tag_name");
            // A missing tag_id or tag_name arrives as an empty string through optString.
            addItem(tagName, () -> listener.onMark(id, tagName));
        }
    }

    public interface MarkListener {
        void onMark(String tagId, String tagName);
    }
}
