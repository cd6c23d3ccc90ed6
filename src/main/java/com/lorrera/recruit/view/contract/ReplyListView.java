/*
 * Reply list callbacks. Besides list, paging and count updates, the view exposes its own widgets,
 * query parameters, page index and last resume id, and the caller both reads and sets these.
 */
package com.lorrera.recruit.view.contract;

import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;

public interface ReplyListView {
    void reloadData();

    LinearLayout getRejectContainer();

    void showToast(String message);

    HashMap<String, String> getQueryParams();

    int getRejectItemCount();

    void appendResumes(List<JSONObject> resumes);

    void onPageLoaded(int count, boolean hasNext);

    void showStatus(int state, String message);

    void setDefaultJobName(String jobName);

    /**
     * Four counts come in one call, so the header can be updated at once.
     */
    void setCounts(int totalCount, int pendingCount, int unreadCount, int rejectCount);

    void refreshAfterReply();

    void onReplyStatusLoaded(String headJson, String stopJobList);

    String getLastResumeId();

    int getPageIndex();

    TextView getStopJobView();

    void setLastResumeId(String id);

    void updateHeaderState(int type);

    void setPendingCount(int count);

    void setPageIndex(int pageIndex);
}
