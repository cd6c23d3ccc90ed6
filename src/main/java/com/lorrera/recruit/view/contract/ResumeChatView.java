/*
 * Callbacks for a job list with a state and message display.
 */
package com.lorrera.recruit.view.contract;

import org.json.JSONObject;

import java.util.List;

public interface ResumeChatView {
    void showStatus(int state, String message);

    void refreshJobs(List<JSONObject> jobs);
}
