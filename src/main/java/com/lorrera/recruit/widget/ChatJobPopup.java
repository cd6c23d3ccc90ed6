/*
 * Turns a JSON array of jobs into popup rows, one per entry, each labelled with its station. A tap
 * closes the popup and hands the job's id and name to the listener.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;

import org.json.JSONArray;
import org.json.JSONObject;

/** Pick the job ({job_id, station}) to chat about. */
public class ChatJobPopup extends ListPopup {

    private OnJobSelectListener listener;

    public ChatJobPopup(Activity activity, JSONArray chatJobs) {
        super(activity);
        // A null array gives an empty popup.
        for (int i = 0; chatJobs != null && i < chatJobs.length(); i++) {
            JSONObject job = chatJobs.optJSONObject(i);
            String id = job.optString("job_id");
            String name = job.optString("station");
            // The listener is read at tap time, not here, so setListener may be called after
            // construction. A missing key arrives as an empty string through optString.
            addItem(name, () -> {
                if (listener != null) {
                    listener.onSelect(id, name);
                }
            });
        }
    }

    public void setListener(OnJobSelectListener listener) {
        this.listener = listener;
    }

    public interface OnJobSelectListener {
        void onSelect(String jobId, String jobName);
    }
}
