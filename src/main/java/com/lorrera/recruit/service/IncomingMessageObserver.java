/*
 * Receives incoming IM messages from the SDK and passes each batch to one replaceable listener
 * and, when it is open, to the video interview screen. The constructor registers the observer.
 * Because the static instance is created eagerly, registration happens when the class is first
 * initialized.
 */
package com.lorrera.recruit.service;

import com.lorrera.basic.config.lifecycle.ActivityTracker;
import com.lorrera.recruit.view.VideoInterviewActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

public class IncomingMessageObserver implements Observer<List<IMMessage>> {
	private static IncomingMessageObserver instance = new IncomingMessageObserver();
	private MessageListener listener;
	
	public interface MessageListener {
		void onMessagesReceived(List<IMMessage> messages, boolean fromCenter);
	}
	
	private IncomingMessageObserver() {
		NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(this, true);
	}
	
	public static IncomingMessageObserver getInstance() {
		if (IncomingMessageObserver.instance == null) {
			IncomingMessageObserver.instance = new IncomingMessageObserver();
		}
		return IncomingMessageObserver.instance;
	}
	
	@Override
	public void onEvent(List<IMMessage> messages) {
		if (listener != null) {
			// Each batch is passed on with ActivityTracker's notificationPending flag as
			// fromCenter.
			listener.onMessagesReceived(messages, ActivityTracker.getInstance().notificationPending);
		}

		// Runs whether or not a listener is set. A live, non-finishing interview screen gets only
		// the last message of a non-empty batch, for example the third of three.
		if (messages != null && VideoInterviewActivity.instance != null && !VideoInterviewActivity.instance.isFinishing() && messages.size() > 0) {
			//收到消息时，如果视频面试页面正在进行中，则把最新消息给它
			VideoInterviewActivity.instance.onNewMessage(messages.get(messages.size() - 1));
		}
	}
	
	public void setListener(MessageListener listener) {
		this.listener = listener;
	}

	/** Clears the listener only if it is still this one, so a newer screen keeps its own. */
	public void removeListener(MessageListener listener) {
		if (this.listener == listener) {
			this.listener = null;
		}
	}
}
