/*
 * Company chat with one job seeker: the views are found and wired here, while ChatPresenter loads
 * the conversation, sends messages and handles the action buttons. Incoming and revoked messages
 * arrive through IncomingMessageObserver and are kept only when their session id matches the
 * presenter's target user. onResume and onPause register this chat with ChatManager as the one
 * being viewed, and onDestroy removes the listeners added in onCreate.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorrera.component.im.event.GlobalEventManager;
import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.ChatPresenter;
import com.lorrera.recruit.service.IncomingMessageObserver;
import com.lorrera.recruit.utils.ChatManager;
import com.lorrera.recruit.utils.CommonUtils;
import com.lorrera.recruit.utils.KeyboardPanelHelper;
import com.lorrera.recruit.view.adapater.ChatMessageAdapter;
import com.lorrera.recruit.view.contract.ChatView;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;

import java.util.ArrayList;
import java.util.List;

/**
 * The company's chat with one job seeker, opened with extra "param_map", the IM notification's
 * messages or "im_targetUserId"; ChatPresenter does the work.
 */
public class ChatActivity extends BaseActivity implements ChatView, IncomingMessageObserver.MessageListener,
        GlobalEventManager.GlobalEventListener {
    /** The invite page opened by ChatPresenter.requestInvite answers this request. */
    private static final int REQUEST_INVITE = 262;

    /**
     * Created with the activity, so the adapter below can take it as item handler before attach is
     * called.
     */
    private final ChatPresenter presenter = new ChatPresenter();
    private ChatMessageAdapter adapter;
    private RecyclerView messageList;
    private ImageView reportView;
    private ImageView blacklistView;
    private View resumeCard;
    private EditText contentEdit;
    private KeyboardPanelHelper panelHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_chat);
        reportView = (ImageView) findClickableView(R.id.iv_report, true);
        blacklistView = (ImageView) findClickableView(R.id.iv_blacklist, true);
        resumeCard = findClickableView(R.id.tv_resumeCard, true);
        contentEdit = (EditText) findView(R.id.et_content);
        findClickableView(R.id.tv_send, true);
        findClickableView(R.id.tv_more, true);
        findClickableView(R.id.tv_phone, true);
        findClickableView(R.id.tv_invite, true);
        findClickableView(R.id.tv_unsuitable, true);
        RelativeLayout root = (RelativeLayout) findView(R.id.rl_root);
        panelHelper = new KeyboardPanelHelper(this, (RelativeLayout) findView(R.id.rl_panel), contentEdit, root);
        // On every layout pass of the root, passes the visible window frame, which excludes the
        // area covered by the soft keyboard, to the panel helper.
        root.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect frame = new Rect();
            root.getWindowVisibleDisplayFrame(frame);
            panelHelper.onLayoutChanged(true, frame);
        });

        messageList = (RecyclerView) findView(R.id.rv_messages);
        messageList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ChatMessageAdapter(this, new ArrayList<>(), presenter);
        // Up-fetch paging: when the list reaches its top, the presenter loads older messages.
        adapter.setUpFetchEnable(true);
        adapter.setUpFetchListener(presenter::loadHistoryMessages);
        // A resume-decision card answers with the item's invite id, not the message's id.
        adapter.setResumeDecisionListener((accept, item) -> presenter.setAuditionResult(accept, item.getInviteId()));
        messageList.setAdapter(adapter);

        // attach and bindList must come before init, which works on the view and the list.
        presenter.attach(this, this);
        presenter.bindList(messageList, adapter);
        presenter.init();
        // If init has finished the screen, listener registration, the title and the template
        // message are all skipped.
        if (isFinishing()) {
            return;
        }
        // The title is the target user's name, which is available only after init.
        initTitleBar(presenter.getTargetUserName(), "", true, true, null);
        IncomingMessageObserver.getInstance().setListener(this);
        GlobalEventManager.getInstance().addListener(this);
        presenter.checkBlacklist(blacklistView);
        presenter.sendTemplateMessage();
    }

    @Override
    public void onMessagesReceived(List<IMMessage> messages, boolean fromCenter) {
        for (IMMessage message : messages) {
            // Messages for any other session are skipped, so only this conversation's rows are
            // added.
            if (!TextUtils.equals(message.getSessionId(), presenter.getTargetUserId())) {
                continue;
            }
            adapter.addMessage(message);
            presenter.addTimeTip(false, message);
            // In the background the message stays unread in the session.
            if (!fromCenter) {
                ChatManager.getInstance().updateLastMessage(presenter.getTargetUserId(), message);
            }
        }
        // One refresh and one scroll per batch rather than per message, keeping the newest row in
        // view.
        adapter.notifyDataSetChanged();
        messageList.scrollToPosition(adapter.getItemCount() - 1);
    }

    /** The job seeker revoked a message: its row shows the notice instead. */
    @Override
    public void onMessageRevoked(RevokeMsgNotification notification, IMMessage replacement) {
        // The replacement carries the session id, and notification.getMessage() picks the row to
        // swap.
        if (TextUtils.equals(replacement.getSessionId(), presenter.getTargetUserId())) {
            adapter.replaceMessage(notification.getMessage(), replacement);
        }
    }

    @Override
    public void onClick(View v) {
        // super handles the title-bar back tap.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.tv_send) {
            presenter.sendText(contentEdit.getText().toString());
            // The field is cleared right after its text is handed to the presenter.
            contentEdit.setText("");
        } else if (id == R.id.tv_more) {
            panelHelper.onStepClicked(4);
        } else if (id == R.id.tv_phone) {
            presenter.callPhone();
        } else if (id == R.id.tv_invite) {
            presenter.requestInvite();
        } else if (id == R.id.tv_unsuitable) {
            presenter.reportUnsuitable();
        } else if (id == R.id.tv_resumeCard) {
            presenter.openResumeDetail();
        } else if (id == R.id.iv_blacklist) {
            presenter.toggleBlacklist(blacklistView);
        } else if (id == R.id.iv_report && TextUtils.equals("1", CommonUtils.getTagString(reportView))) {
            presenter.showReportDialog();
        }
    }

    @Override
    public void onNavigateBack() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed result with data sends an invite; the chosen value comes back in the
        // extra "result".
        if (requestCode == REQUEST_INVITE && resultCode == RESULT_OK && data != null) {
            presenter.sendInvite(data.getStringExtra("result"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks this conversation as the one on screen while resumed; onPause clears it before
        // super.onPause runs.
        ChatManager.getInstance().setChattingAccount(presenter.getTargetUserId());
    }

    @Override
    protected void onPause() {
        ChatManager.getInstance().setChattingAccount(null);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        IncomingMessageObserver.getInstance().removeListener(this);
        GlobalEventManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onResumeIdLoaded(String resumeId) {
        // A null, empty or "0" resume id counts as unknown: "0" hides the resume card, while "123"
        // shows it.
        boolean known = !TextUtils.isEmpty(resumeId) && !TextUtils.equals("0", resumeId);
        resumeCard.setVisibility(known ? View.VISIBLE : View.GONE);
    }

    @Override
    public ImageView getReportView() {
        return reportView;
    }
}
