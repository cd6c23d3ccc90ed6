/*
 * Singleton that subscribes to the IM SDK's revoke notifications as soon as it is created. For
 * each notification it builds and saves a local text notice in the revoked message's session, then
 * passes the notification and the notice to every registered listener. saveRevokeNotice is also
 * called directly for the user's own revokes, and isEventMessage lets callers tell these notices
 * apart by their chatType extension.
 */
package com.lorrera.component.im.event;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * IM events shared by both sides. A message revoked by the other side is replaced in its chat by
 * a notice (chatType "22"; the sender's own notice is "21"), and the listeners get both.
 */
public class GlobalEventManager implements Observer<RevokeMsgNotification> {
    /**
     * Created when the class initializes, so the first getInstance call also registers the SDK
     * observer.
     */
    private static final GlobalEventManager INSTANCE = new GlobalEventManager();
    private final List<GlobalEventListener> listeners = new ArrayList<>();

    public interface GlobalEventListener {
        void onMessageRevoked(RevokeMsgNotification notification, IMMessage replacement);
    }

    private GlobalEventManager() {
        // Passing true registers this instance for revoke events; nothing in this class
        // unregisters it.
        NIMClient.getService(MsgServiceObserve.class).observeRevokeMessage(this, true);
    }

    public static GlobalEventManager getInstance() {
        return INSTANCE;
    }

    public void addListener(GlobalEventListener listener) {
        // Duplicates are not checked, so a listener added twice is called twice for each revoke.
        listeners.add(listener);
    }

    public void removeListener(GlobalEventListener listener) {
        listeners.remove(listener);
    }

    /** A revoke notice rather than a message someone wrote. */
    public static boolean isEventMessage(IMMessage message) {
        Map<String, Object> extension = message.getRemoteExtension();
        if (extension == null) {
            return false;
        }
        Object chatType = extension.get("chatType");
        // Only the string values count; a chatType stored as a number is not recognised.
        return "21".equals(chatType) || "22".equals(chatType);
    }

    /** Stores the notice that stands in the chat for a revoked message and returns it. */
    public static IMMessage saveRevokeNotice(IMMessage revoked, boolean byMe) {
        // The notice is a plain text message in the same session, with wording chosen by who
        // revoked.
        IMMessage notice = MessageBuilder.createTextMessage(revoked.getSessionId(), revoked.getSessionType(),
                byMe ? "你撤回了一条消息" : "对方撤回了一条消息");
        Map<String, Object> extension = new HashMap<>();
        // isEventMessage later checks this tag to tell the notice from a written message.
        extension.put("chatType", byMe ? "21" : "22");
        notice.setRemoteExtension(extension);
        // A notice for the other side's revoke takes that sender's account and the incoming
        // direction; a notice for the user's own revoke keeps the builder's defaults.
        if (!byMe) {
            notice.setFromAccount(revoked.getFromAccount());
            notice.setDirect(MsgDirectionEnum.In);
        }
        // The notice is only saved locally and never sent, so it is marked success here.
        notice.setStatus(MsgStatusEnum.success);
        NIMClient.getService(MsgService.class).saveMessageToLocal(notice, false);
        return notice;
    }

    @Override
    public void onEvent(RevokeMsgNotification notification) {
        IMMessage notice = saveRevokeNotice(notification.getMessage(), false);
        // Iterates over a copy, so a listener can add or remove listeners inside its callback
        // without breaking the loop.
        for (GlobalEventListener listener : new ArrayList<>(listeners)) {
            listener.onMessageRevoked(notification, notice);
        }
    }
}
