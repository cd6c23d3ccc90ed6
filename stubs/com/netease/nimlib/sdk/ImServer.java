// Stands in for the NetEase IM SDK: the in-process IM server (accounts, history, recent contacts, observers).
package com.netease.nimlib.sdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * One process-wide server. A message's sender is its from-account and its recipient its session id
 * at send time; each keeps its own copy. Events reach the observers only for the logged-in account,
 * and every observer and callback runs on the main looper.
 */
public final class ImServer implements AuthService, MsgService, MsgServiceObserve, FriendService, UserService {
    static final ImServer INSTANCE = new ImServer();
    private static final int OK = 200, BAD_REQUEST = 414, BAD_LOGIN = 302, BLOCKED = 7101;
    private static long lastTime;

    private String account;
    private String chattingAccount;
    /**
     * Histories, recent contacts, blacklists and users live only in this process's memory and
     * vanish with it, unlike the SDK, which keeps them in a local database and on its servers.
     */
    private final Map<String, Map<String, List<Message>>> history = new HashMap<>();
    private final Map<String, Map<String, Recent>> recents = new HashMap<>();
    private final Map<String, Set<String>> blackLists = new HashMap<>();
    private final Map<String, User> users = new HashMap<>();
    private final List<Observer<List<IMMessage>>> receiveObservers = new ArrayList<>();
    private final List<Observer<List<MessageReceipt>>> receiptObservers = new ArrayList<>();
    private final List<Observer<RevokeMsgNotification>> revokeObservers = new ArrayList<>();
    private final List<Observer<List<RecentContact>>> recentObservers = new ArrayList<>();

    private ImServer() {
    }

    /** Message times strictly increase, so history order and anchors are unambiguous. */
    public static synchronized long now() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    private static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    private static <T> void notify(List<Observer<T>> observers, T event) {
        List<Observer<T>> copy = new ArrayList<>(observers);
        post(() -> {
            for (Observer<T> observer : copy) observer.onEvent(event);
        });
    }

    private static <T> void register(List<Observer<T>> observers, Observer<T> observer, boolean register) {
        observers.remove(observer);
        if (register) observers.add(observer);
    }

    // ---- AuthService

    @Override
    public InvocationFuture<LoginInfo> login(LoginInfo info) {
        // Any non-empty account and token log in and the token is never checked, unlike the SDK,
        // which has its IM server verify the token.
        if (TextUtils.isEmpty(info.getAccount()) || TextUtils.isEmpty(info.getToken())) {
            return new Result<>(BAD_LOGIN, null);
        }
        account = info.getAccount();
        chattingAccount = null;
        user(account);
        return new Result<>(OK, info);
    }

    @Override
    public void logout() {
        account = null;
        chattingAccount = null;
    }

    // ---- MsgService

    @Override
    public InvocationFuture<Void> sendMessage(IMMessage message, boolean resend) {
        // The resend flag is ignored, and delivery is a direct copy into the recipient's history
        // in this process rather than a trip through the SDK's servers.
        Message sent = (Message) message;
        String from = sent.from, to = sent.sessionId;
        if (from == null || to == null) {
            sent.status = MsgStatusEnum.fail;
            return new Result<>(BAD_REQUEST, null);
        }
        sent.to = to;
        user(to);
        sent.inBlackList = blackList(to).contains(from);
        sent.status = sent.inBlackList ? MsgStatusEnum.fail : MsgStatusEnum.success;
        store(from, to, sent);
        if (sent.inBlackList) return new Result<>(BLOCKED, null);
        Message received = sent.copy();
        received.sessionId = from;
        received.direct = MsgDirectionEnum.In;
        received.localExtension = null;
        store(to, from, received);
        if (to.equals(account)) notify(receiveObservers, Collections.singletonList(received));
        return new Result<>(OK, null);
    }

    @Override
    public InvocationFuture<Void> saveMessageToLocal(IMMessage message, boolean notify) {
        Message saved = (Message) message;
        store(account, saved.sessionId, saved);
        if (notify) notify(receiveObservers, Collections.singletonList(saved));
        return new Result<>(OK, null);
    }

    @Override
    public void updateIMMessage(IMMessage message) {
        List<Message> list = messages(account, message.getSessionId());
        int index = indexOf(list, message.getUuid());
        if (index >= 0) list.set(index, (Message) message);
    }

    @Override
    public InvocationFuture<List<IMMessage>> queryMessageListEx(IMMessage anchor, QueryDirectionEnum direction, int limit, boolean asc) {
        List<Message> all = messages(account, anchor.getSessionId());
        List<IMMessage> page = new ArrayList<>();
        if (direction == QueryDirectionEnum.QUERY_OLD) {
            long before = anchor.getTime() == 0 ? Long.MAX_VALUE : anchor.getTime();
            for (int i = all.size() - 1; i >= 0 && page.size() < limit; i--) {
                if (all.get(i).time < before) page.add(all.get(i));
            }
            if (asc) Collections.reverse(page);
        } else {
            for (int i = 0; i < all.size() && page.size() < limit; i++) {
                if (all.get(i).time > anchor.getTime()) page.add(all.get(i));
            }
            if (!asc) Collections.reverse(page);
        }
        return new Result<>(OK, page);
    }

    /** Only the sender can revoke: the message leaves both histories and its recipient is told. */
    @Override
    public InvocationFuture<Void> revokeMessage(IMMessage message) {
        Message revoked = (Message) message;
        if (revoked.to == null) return new Result<>(BAD_REQUEST, null);
        remove(revoked.from, revoked.to, revoked.uuid);
        Message received = remove(revoked.to, revoked.from, revoked.uuid);
        if (revoked.to.equals(account)) {
            notify(revokeObservers, new RevokeMsgNotification(received != null ? received : revoked, revoked.from));
        }
        return new Result<>(OK, null);
    }

    /** The message's recipient has read it: the sender's copies up to its time turn read. */
    @Override
    public InvocationFuture<Void> sendMessageReceipt(String sessionId, IMMessage message) {
        Message read = (Message) message;
        if (read.to == null) return new Result<>(BAD_REQUEST, null);
        for (Message sent : messages(read.from, read.to)) {
            if (read.from.equals(sent.from) && sent.time <= read.time) sent.remoteRead = true;
        }
        if (read.from.equals(account)) {
            notify(receiptObservers, Collections.singletonList(new MessageReceipt(read.to, read.time)));
        }
        return new Result<>(OK, null);
    }

    @Override
    public void setChattingAccount(String account, SessionTypeEnum sessionType) {
        chattingAccount = account;
        if (account != null) clearUnreadCount(account, sessionType);
    }

    @Override
    public void clearUnreadCount(String account, SessionTypeEnum sessionType) {
        Recent recent = recents(this.account).get(account);
        if (recent != null && recent.unread > 0) {
            recent.unread = 0;
            notify(recentObservers, Collections.singletonList(recent));
        }
    }

    @Override
    public int getTotalUnreadCount() {
        int total = 0;
        for (Recent recent : recents(account).values()) total += recent.unread;
        return total;
    }

    @Override
    public InvocationFuture<List<RecentContact>> queryRecentContacts() {
        return new Result<>(OK, queryRecentContactsBlock());
    }

    @Override
    public List<RecentContact> queryRecentContactsBlock() {
        List<RecentContact> list = new ArrayList<>(recents(account).values());
        Collections.sort(list, (a, b) -> Long.compare(b.getTime(), a.getTime()));
        return list;
    }

    @Override
    public void deleteRecentContact2(String account, SessionTypeEnum sessionType) {
        recents(this.account).remove(account);
    }

    private List<Message> messages(String owner, String session) {
        Map<String, List<Message>> sessions = history.get(owner);
        if (sessions == null) history.put(owner, sessions = new HashMap<>());
        List<Message> list = sessions.get(session);
        if (list == null) sessions.put(session, list = new ArrayList<>());
        return list;
    }

    private Map<String, Recent> recents(String owner) {
        Map<String, Recent> map = recents.get(owner);
        if (map == null) recents.put(owner, map = new HashMap<>());
        return map;
    }

    private static int indexOf(List<Message> list, String uuid) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).uuid.equals(uuid)) return i;
        }
        return -1;
    }

    /** Adds or replaces a message in the owner's session (kept in time order) and its recent contact. */
    private void store(String owner, String session, Message message) {
        if (message.from != null) user(message.from);
        List<Message> list = messages(owner, session);
        int index = indexOf(list, message.uuid);
        if (index >= 0) {
            list.set(index, message);
        } else {
            int at = list.size();
            while (at > 0 && list.get(at - 1).time > message.time) at--;
            list.add(at, message);
        }
        Recent recent = recents(owner).get(session);
        if (recent == null) recents(owner).put(session, recent = new Recent(session));
        if (recent.last == null || recent.last.time <= message.time) recent.last = message;
        if (index < 0 && message.direct == MsgDirectionEnum.In
                && !(TextUtils.equals(owner, account) && session.equals(chattingAccount))) {
            recent.unread++;
        }
        if (TextUtils.equals(owner, account)) notify(recentObservers, Collections.singletonList(recent));
    }

    private Message remove(String owner, String session, String uuid) {
        List<Message> list = messages(owner, session);
        int index = indexOf(list, uuid);
        if (index < 0) return null;
        Message removed = list.remove(index);
        Recent recent = recents(owner).get(session);
        if (recent != null && recent.last.uuid.equals(uuid)) {
            if (list.isEmpty()) recents(owner).remove(session);
            else recent.last = list.get(list.size() - 1);
        }
        return removed;
    }

    // ---- MsgServiceObserve

    @Override
    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        register(receiveObservers, observer, register);
    }

    @Override
    public void observeMessageReceipt(Observer<List<MessageReceipt>> observer, boolean register) {
        register(receiptObservers, observer, register);
    }

    @Override
    public void observeRevokeMessage(Observer<RevokeMsgNotification> observer, boolean register) {
        register(revokeObservers, observer, register);
    }

    @Override
    public void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
        register(recentObservers, observer, register);
    }

    // ---- FriendService

    private Set<String> blackList(String owner) {
        Set<String> set = blackLists.get(owner);
        if (set == null) blackLists.put(owner, set = new HashSet<>());
        return set;
    }

    @Override
    public InvocationFuture<Void> addToBlackList(String account) {
        blackList(this.account).add(account);
        return new Result<>(OK, null);
    }

    @Override
    public InvocationFuture<Void> removeFromBlackList(String account) {
        blackList(this.account).remove(account);
        return new Result<>(OK, null);
    }

    @Override
    public boolean isInBlackList(String account) {
        return blackList(this.account).contains(account);
    }

    // ---- UserService

    private User user(String account) {
        User user = users.get(account);
        if (user == null) users.put(account, user = new User(account));
        return user;
    }

    @Override
    public NimUserInfo getUserInfo(String account) {
        return users.get(account);
    }

    @Override
    public InvocationFuture<List<NimUserInfo>> fetchUserInfo(List<String> accounts) {
        // Only accounts this server has already seen are returned, and unknown ones are silently
        // left out, whereas the SDK fetches them from its servers.
        List<NimUserInfo> found = new ArrayList<>();
        for (String id : accounts) {
            if (users.containsKey(id)) found.add(users.get(id));
        }
        return new Result<>(OK, found);
    }

    @Override
    public InvocationFuture<Void> updateUserInfo(Map<UserInfoFieldEnum, Object> fields) {
        if (account == null) return new Result<>(BAD_REQUEST, null);
        User user = user(account);
        // Only the name and avatar fields are applied and every other field in the map is ignored,
        // though the SDK updates those too.
        if (fields.containsKey(UserInfoFieldEnum.Name)) user.name = (String) fields.get(UserInfoFieldEnum.Name);
        if (fields.containsKey(UserInfoFieldEnum.AVATAR)) user.avatar = (String) fields.get(UserInfoFieldEnum.AVATAR);
        return new Result<>(OK, null);
    }

    // ---- JSON round trip of extensions, as the server stores them

    private static String toJson(Map<String, Object> map) {
        return map == null ? null : new JSONObject(map).toString();
    }

    private static Map<String, Object> fromJson(String json) {
        if (json == null) return null;
        try {
            return toMap(new JSONObject(json));
        } catch (JSONException e) {
            return null;
        }
    }

    private static HashMap<String, Object> toMap(JSONObject object) throws JSONException {
        HashMap<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, toPlain(object.get(key)));
        }
        return map;
    }

    private static Object toPlain(Object value) throws JSONException {
        if (value instanceof JSONObject) return toMap((JSONObject) value);
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) list.add(toPlain(array.get(i)));
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }

    // ---- models

    private static final class Result<T> implements InvocationFuture<T> {
        private final int code;
        private final T value;

        Result(int code, T value) {
            this.code = code;
            this.value = value;
        }

        @Override
        public void setCallback(RequestCallback<T> callback) {
            if (callback == null) return;
            // onException is never called here: a non-OK code always goes to onFailed, while the
            // SDK also reports thrown exceptions through onException.
            post(() -> {
                if (code == OK) callback.onSuccess(value);
                else callback.onFailed(code);
            });
        }
    }

    public static final class Message implements IMMessage, Cloneable {
        private final String uuid;
        private final SessionTypeEnum sessionType;
        private final MsgTypeEnum msgType;
        private final String content;
        private final MsgAttachment attachment;
        private final long time;
        private String sessionId;
        private String from;
        private String to;
        private MsgDirectionEnum direct = MsgDirectionEnum.Out;
        private MsgStatusEnum status = MsgStatusEnum.sending;
        private String remoteExtension;
        private String localExtension;
        private String pushPayload;
        private boolean remoteRead;
        private boolean inBlackList;

        public Message(String sessionId, SessionTypeEnum sessionType, MsgTypeEnum msgType, String content,
                       MsgAttachment attachment, long time) {
            this.uuid = UUID.randomUUID().toString();
            this.sessionId = sessionId;
            this.sessionType = sessionType;
            this.msgType = msgType;
            this.content = content;
            this.attachment = attachment;
            this.time = time;
            this.from = INSTANCE.account;
        }

        Message copy() {
            try {
                return (Message) clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }

        @Override public String getUuid() { return uuid; }
        @Override public String getSessionId() { return sessionId; }
        @Override public SessionTypeEnum getSessionType() { return sessionType; }
        @Override public String getFromAccount() { return from; }
        @Override public void setFromAccount(String account) { from = account; }
        @Override public String getContent() { return content; }
        @Override public long getTime() { return time; }
        @Override public MsgDirectionEnum getDirect() { return direct; }
        @Override public void setDirect(MsgDirectionEnum direct) { this.direct = direct; }
        @Override public MsgTypeEnum getMsgType() { return msgType; }
        @Override public MsgStatusEnum getStatus() { return status; }
        @Override public void setStatus(MsgStatusEnum status) { this.status = status; }
        @Override public MsgAttachment getAttachment() { return attachment; }
        @Override public Map<String, Object> getRemoteExtension() { return fromJson(remoteExtension); }
        @Override public void setRemoteExtension(Map<String, Object> extension) { remoteExtension = toJson(extension); }
        @Override public Map<String, Object> getLocalExtension() { return fromJson(localExtension); }
        @Override public void setLocalExtension(Map<String, Object> extension) { localExtension = toJson(extension); }
        @Override public void setPushPayload(Map<String, Object> payload) { pushPayload = toJson(payload); }
        @Override public boolean isRemoteRead() { return remoteRead; }
        @Override public boolean isInBlackList() { return inBlackList; }
    }

    private final class Recent implements RecentContact {
        private final String contactId;
        private Message last;
        private int unread;

        Recent(String contactId) {
            this.contactId = contactId;
        }

        @Override public String getContactId() { return contactId; }
        @Override public String getFromAccount() { return last.from; }
        @Override public String getFromNick() { return last.from == null ? null : user(last.from).name; }
        @Override public String getContent() { return last.content; }
        @Override public int getUnreadCount() { return unread; }
        @Override public long getTime() { return last.time; }
    }

    private static final class User implements NimUserInfo {
        private final String account;
        private String name;
        private String avatar;

        User(String account) {
            this.account = account;
            this.name = account;
        }

        @Override public String getAccount() { return account; }
        @Override public String getName() { return name; }
        @Override public String getAvatar() { return avatar; }
    }
}
