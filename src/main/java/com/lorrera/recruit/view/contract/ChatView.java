/*
 * Chat screen callbacks: loading feedback, a loaded resume id, and the report icon view.
 */
package com.lorrera.recruit.view.contract;

import android.widget.ImageView;

public interface ChatView {
    void showLoading(String message);

    void hideLoading();

    void onResumeIdLoaded(String resumeId);

    ImageView getReportView();
}
