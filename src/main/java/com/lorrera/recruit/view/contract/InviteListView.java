/*
 * Invite list callbacks: the view supplies page number and update flag, and receives refresh time,
 * paging, state, rows, loading feedback and warnings.
 */
package com.lorrera.recruit.view.contract;

import org.json.JSONObject;

import java.util.List;

public interface InviteListView {
    int getPageNo();

    String getUpdateFlag();

    void setTime(String time);

    void onPageLoaded(int count, boolean hasNext);

    void showState(int state, String message);

    void refreshList(List<JSONObject> invites);

    void showLoading(String message);

    void hideLoading();

    void showWarning(String message);
}
