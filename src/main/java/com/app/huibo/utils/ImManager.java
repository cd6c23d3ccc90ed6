/*
 * Wraps the NIM SDK for the job-seeker's chats through one eager singleton. refresh logs in, using
 * the account field to avoid starting the same login twice. queryHistory pages messages backwards,
 * starting from getLastMessage's anchor, and markRead builds on it to send a read receipt. The
 * last message shown per contact is kept in an in-memory ChatSessionCache, and isLastMessageRead
 * answers from that cache.
 */
package com.app.huibo.utils;

import android.text.TextUtils;

import com.app.huibo.model.BooleanCallback;
import com.lorrera.recruit.model.ChatSession;
import com.lorrera.recruit.model.ChatSessionCache;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The job-seeker side's IM session: logs in with the IM id and signature that login stores, pages
 * the chat history and keeps each chat's last shown message (the conversation list's read mark)
 * in a ChatSessionCache, as the company side does.
 */
public class ImManager {
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final ImManager instance = new ImManager();
    /**
     * Each history page holds at most this many messages.
     */
    private static final int HISTORY_PAGE = 20;

    /**
     * Kept in memory only, so saved sessions are gone when the process ends.
     */
    private final ChatSessionCache sessions = new ChatSessionCache();
    /**
     * Holds the id of the last login started. It is set before the SDK replies, so further refresh
     * calls with the same id return at once.
     */
    private String account;

    private ImManager() {
    }

    public static ImManager getInstance() {
        return instance;
    }

    /** Logs in with the stored IM id and signature, unless that account is already logged in. */
    public void refresh() {
        String id = AppPreferences.getImUserId();
        String sig = AppPreferences.getImUserSig();
        // Missing credentials, or an id that already has a login started, start nothing.
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(sig) || id.equals(account)) {
            return;
        }
        account = id;
        NIMClient.getService(AuthService.class).login(new LoginInfo(id, sig)).setCallback(new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo result) {
            }

            @Override
            public void onFailed(int code) {
                // The field is reset only if no other id has replaced it meanwhile, so a failed
                // older login cannot clear a newer account.
                if (id.equals(account)) {
                    account = null;
                }
            }

            @Override
            public void onException(Throwable exception) {
                if (id.equals(account)) {
                    account = null;
                }
            }
        });
    }

    /** The anchor of a chat's first history page: it comes after every stored message. */
    public IMMessage getLastMessage(String contactId) {
        return MessageBuilder.createEmptyMessage(contactId, SessionTypeEnum.P2P, 0);
    }

    /** The page of messages older than the anchor, newest first. */
    public void queryHistory(IMMessage anchor, RequestCallback<List<IMMessage>> callback) {
        // Pages toward older messages from the anchor, up to HISTORY_PAGE at a time. The next page
        // is anchored on the last message of the current one.
        NIMClient.getService(MsgService.class)
                .queryMessageListEx(anchor, QueryDirectionEnum.QUERY_OLD, HISTORY_PAGE, false)
                .setCallback(callback);
    }

    public void saveLastMessage(String contactId, IMMessage message) {
        sessions.updateLastMessage(contactId, message);
    }

    /** False only while the user's own last message in the chat was unread by the other side when saved. */
    public boolean isLastMessageRead(String contactId) {
        ChatSession session = sessions.getSession(contactId);
        // A contact with no saved session counts as read.
        return session == null || session.isRead();
    }

    /** Clears the chat's unread count and tells the other side its newest message was read. */
    public void markRead(String contactId) {
        MsgService service = NIMClient.getService(MsgService.class);
        // The unread count is cleared locally before the history lookup, so it drops even if that
        // lookup fails.
        service.clearUnreadCount(contactId, SessionTypeEnum.P2P);
        queryHistory(getLastMessage(contactId), new RequestCallback<List<IMMessage>>() {
            @Override
            public void onSuccess(List<IMMessage> messages) {
                // Only an incoming newest message gets a receipt. If the user's own message is
                // newest, nothing is sent.
                if (!messages.isEmpty() && messages.get(0).getDirect() == MsgDirectionEnum.In) {
                    service.sendMessageReceipt(contactId, messages.get(0));
                }
            }

            // Failures are ignored, so no receipt is sent and the caller is not told.
            @Override
            public void onFailed(int code) {
            }

            @Override
            public void onException(Throwable exception) {
            }
        });
    }

    /** Registers or removes an observer of the other side's read receipts. */
    public void setListening(Observer<List<MessageReceipt>> observer, boolean register) {
        // Passing false removes the observer, which must be the same object that was registered.
        NIMClient.getService(MsgServiceObserve.class).observeMessageReceipt(observer, register);
    }

    public int getUnreadCount(String contactId) {
        // A synchronous scan of the recent-contact list. A contact missing from the list gives 0.
        for (RecentContact contact : NIMClient.getService(MsgService.class).queryRecentContactsBlock()) {
            if (contact.getContactId().equals(contactId)) {
                return contact.getUnreadCount();
            }
        }
        return 0;
    }

    /** The chat on screen (null when none): its messages arrive read. */
    public void setCurrentChat(String contactId) {
        NIMClient.getService(MsgService.class).setChattingAccount(contactId, SessionTypeEnum.P2P);
    }

    /**
     * Stores a message of the chat that nobody sent, with chatType and its data in the remote
     * extension as a sent one carries them, and hands it to the callback.
     */
    public void insertLocalMessage(String contactId, String content, MsgDirectionEnum direct, String chatType,
                                   Map<String, Object> chatTypeData, BooleanCallback<IMMessage> callback) {
        // A text message for a one-to-one chat. The extension below carries its chat type and
        // data.
        IMMessage message = MessageBuilder.createTextMessage(contactId, SessionTypeEnum.P2P, content);
        Map<String, Object> extension = new HashMap<>();
        extension.put("chatType", chatType);
        extension.put("chatTypeData", chatTypeData);
        message.setRemoteExtension(extension);
        message.setDirect(direct);
        if (direct == MsgDirectionEnum.In) {
            // An incoming message is given the contact as sender, so it appears as coming from
            // them.
            message.setFromAccount(contactId);
        }
        // Marked successful, so it does not appear as pending or failed.
        message.setStatus(MsgStatusEnum.success);
        NIMClient.getService(MsgService.class).saveMessageToLocal(message, false).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                // The callback runs only after the message is saved. On failure or exception it is
                // never called.
                callback.onResult(message);
            }

            @Override
            public void onFailed(int code) {
            }

            @Override
            public void onException(Throwable exception) {
            }
        });
    }

    public void fetchUserInfo(String contactId, RequestCallback<List<NimUserInfo>> callback) {
        // Fetches the profile of a single contact, wrapped as a one-element list.
        NIMClient.getService(UserService.class).fetchUserInfo(Collections.singletonList(contactId)).setCallback(callback);
    }
}
