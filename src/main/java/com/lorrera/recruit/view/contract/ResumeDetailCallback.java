/*
 * The methods cover progress and alerts, the loaded detail, error and state display, filtering
 * bottom buttons by status, and the view, favorite, report and contact actions.
 */
package com.lorrera.recruit.view.contract;

import android.app.Activity;

import org.json.JSONObject;

/** What ResumeActions reports back to the resume page (ResumeDetailFragment). */
public interface ResumeDetailCallback {
    /**
     * The Activity is passed in for the dialog instead of being taken from the implementer.
     */
    void showProgressDialog(Activity activity, String message);

    void hideLoading();

    void onDetailLoaded(JSONObject data);

    void showErrorWithButton(int state, String message, String buttonText, String buttonUrl);

    void setViewState(int state, String message);

    void filterBottomButtons(int status);

    void markViewed();

    void toggleFavorite();

    void markReported();

    void onContactAction(JSONObject data, String type);

    void showAlert(Activity activity, String message);

    void recordHasRead(String status);

    void onBack();

    void showMessage(String message);

    void reloadResume();
}
