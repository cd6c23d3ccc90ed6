/*
 * Handles the second picker step for an interview the candidate did not attend. The chosen reason
 * index goes to the presenter's submitAuditionResult as cancelType, with the result index fixed at
 * 2, the same index StatusCallback uses to open this picker.
 */
package com.lorrera.recruit.presenter;

import com.lorrera.recruit.utils.PickerHelper;

class CancelReasonCallback implements PickerHelper.ItemPickListener {
    final StatusCallback parent;

    CancelReasonCallback(StatusCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onItemPicked(String result, int index) {
        StatusCallback statusCallback = parent;
        statusCallback.presenter.submitAuditionResult(statusCallback.inviteId, 2, index);
    }
}
