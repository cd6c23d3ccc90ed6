/*
 * Receives the interview-result choice for one invite. An empty result is ignored; index 2 opens a
 * second picker of non-attendance reasons, whose choice CancelReasonCallback forwards, and any
 * other index is submitted at once.
 */
package com.lorrera.recruit.presenter;

import android.text.TextUtils;
import android.view.View;

import com.lorrera.recruit.utils.DelayDayOptions;
import com.lorrera.recruit.utils.PickerHelper;

class StatusCallback implements PickerHelper.ItemPickListener {
    final InviteListPresenter presenter;
    final View anchorView;
    final String inviteId;

    StatusCallback(InviteListPresenter presenter, View anchorView, String inviteId) {
        this.presenter = presenter;
        this.anchorView = anchorView;
        this.inviteId = inviteId;
    }

    @Override
    public void onItemPicked(String result, int index) {
        if (!TextUtils.isEmpty(result)) {
            // For index 2 this object is handed to CancelReasonCallback, which reads its presenter
            // and inviteId to submit against the same invite; other indexes pass -1 as cancelType,
            // so no cancel_type is sent and no warning appears.
            if (index == 2)
                presenter.picker.showSinglePicker("未参加面试原因", DelayDayOptions.CANCEL_REASON_OPTIONS, anchorView, new CancelReasonCallback(this));
            else
                presenter.submitAuditionResult(inviteId, index, -1);
        }
    }
}
