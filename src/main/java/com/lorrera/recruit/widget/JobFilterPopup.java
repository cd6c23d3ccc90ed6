/*
 * Builds popup rows from a job array and forwards three events to one listener: a pick, the popup
 * opening through showAsDropDown, and any dismissal.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;

/** Drop-down of jobs ({job_flag, job_name}); the listener hears the pick and the show/dismiss. */
public class JobFilterPopup extends ListPopup {

    private final OnSelectListener listener;

    public JobFilterPopup(Activity activity, JSONArray jobs, OnSelectListener listener) {
        super(activity);
        this.listener = listener;
        for (int i = 0; jobs != null && i < jobs.length(); i++) {
            JSONObject job = jobs.optJSONObject(i);
            String flag = job.optString("job_flag");
            String name = job.optString("job_name");
            // ListPopup.addItem dismisses first, so for the same tap the listener hears dismiss
            // before onSelect.
            addItem(name, () -> listener.onSelect(flag, name));
        }
        // Fires on every dismissal, including outside taps and row taps.
        setOnDismissListener(listener::dismiss);
    }

    @Override
    public void showAsDropDown(View anchor) {
        // Only this one-argument overload calls listener.show. The other show methods of
        // PopupWindow do not.
        super.showAsDropDown(anchor);
        listener.show();
    }

    public interface OnSelectListener {
        void onSelect(String jobFlag, String jobName);

        void show();

        void dismiss();
    }
}
