/*
 * Screen that registers itself in a static field while it is alive, so other code can push
 * incoming messages to it; it keeps only the latest one.
 */
package com.lorrera.recruit.view;

import android.os.Bundle;

import com.netease.nimlib.sdk.msg.model.IMMessage;

/** The video interview screen: while it is open, IncomingMessageObserver hands it the newest message. */
public class VideoInterviewActivity extends BaseActivity {
    public static VideoInterviewActivity instance;
    private IMMessage lastMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    public void onNewMessage(IMMessage message) {
        lastMessage = message;
    }

    @Override
    protected void onDestroy() {
        // Clears the field only if it still points here, so a newer instance created before this
        // one is destroyed stays registered.
        if (instance == this) instance = null;
        super.onDestroy();
    }
}
