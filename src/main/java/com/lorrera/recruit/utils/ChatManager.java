/*
 * Wraps the NIM SDK for one-to-one chats. login reads the chat identifier and signature from
 * UserSession, and prepareSession logs in and copies a peer's user info into the session cache.
 * The chat screen pages through history with getAnchorMessage and queryHistory. account holds the
 * identifier of the last login sent; logout clears it together with the cache, so the next login
 * is sent again.
 */
package com.lorrera.recruit.utils;

import android.content.Context;
import android.text.TextUtils;

import com.lorrera.recruit.model.ChatSessionCache;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.List;

/**
 * The company side's IM session: logs in with the chat identifier and signature that login stores,
 * keeps the chat session cache and answers the chat screen's history queries.
 */
public class ChatManager {
    private static final ChatManager INSTANCE = new ChatManager();
    /**
     * Number of messages in one history page.
     */
    private static final int HISTORY_PAGE = 20;

    private final ChatSessionCache sessionCache = new ChatSessionCache();
    /**
     * Set before the SDK answers, so a second login call with the same identifier is skipped while
     * the first is pending; it is reset on failure so that a later call retries.
     */
    private String account;

    private ChatManager() {
    }

    public static ChatManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        login();
    }

    /** Logs in with the stored identifier and signature, unless that account is already logged in. */
    public void login() {
        String identifier = UserSession.getChatIdentifier();
        String sig = UserSession.getChatUserSig();
        // Nothing is sent when either value is empty, for example before the user has logged in to
        // the app.
        if (TextUtils.isEmpty(identifier) || TextUtils.isEmpty(sig) || identifier.equals(account)) return;
        account = identifier;
        NIMClient.getService(AuthService.class).login(new LoginInfo(identifier, sig)).setCallback(new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo result) {
            }

            @Override
            public void onFailed(int code) {
                // Clears the account only if no other identifier has been logged in since, so a
                // late failure of an old login can't wipe out a newer account.
                if (identifier.equals(account)) account = null;
            }

            @Override
            public void onException(Throwable exception) {
                if (identifier.equals(account)) account = null;
            }
        });
    }

    public void logout() {
        NIMClient.getService(AuthService.class).logout();
        account = null;
        sessionCache.clear();
    }

    /** The peer whose chat is open (null when none), so its messages count as read. */
    public void setChattingAccount(String peer) {
        NIMClient.getService(MsgService.class).setChattingAccount(peer, SessionTypeEnum.P2P);
    }

    /** Before a chat opens: the stored account is logged in and the peer's session holds its user info. */
    public void prepareSession(String peer) {
        login();
        // A null result leaves the session cache unchanged for this peer.
        NimUserInfo userInfo = NIMClient.getService(UserService.class).getUserInfo(peer);
        if (userInfo != null) sessionCache.updateUserInfo(peer, userInfo);
    }

    public void updateLastMessage(String peer, IMMessage message) {
        sessionCache.updateLastMessage(peer, message);
    }

    /** The anchor of the first history page: an empty message after every stored one. */
    public IMMessage getAnchorMessage(String peer) {
        return MessageBuilder.createEmptyMessage(peer, SessionTypeEnum.P2P, 0);
    }

    /** The page of messages older than the anchor, newest first. */
    public void queryHistory(IMMessage anchor, RequestCallback<List<IMMessage>> callback) {
        // With QUERY_OLD and ascending set to false, the page comes newest first; passing the
        // returned list's last message as the next anchor fetches the next older page.
        NIMClient.getService(MsgService.class)
                .queryMessageListEx(anchor, QueryDirectionEnum.QUERY_OLD, HISTORY_PAGE, false)
                .setCallback(callback);
    }
}
