package com.lorrera.recruit.view.contract;

import org.json.JSONObject;

import java.util.List;

public interface PositionListView {
    int getPageNo();

    String getUpdateFlag();

    void setRefreshTime(String time);

    void setPageInfo(int count, boolean hasNext);

    void showStatus(int state, String message);

    void refreshJobs(List<JSONObject> jobs);

    void showLoading(String message);

    void hideLoading();

    void showDeleteConfirm(String jobId);
}
