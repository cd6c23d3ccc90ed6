/*
 * Singleton that turns IM messages into ChatMessageItem values with an integer view type. The type
 * is chosen from the chatType in the message's remote extension and from its direction, and
 * selected chatTypeData fields are copied as extras. Messages that no chatType case claims fall
 * through to invite handling: parseInviteInfo reads the invite info and records, per inviteId, the
 * highest step seen in a shared map. getInviteStep reads that map, setInviteStep overwrites it and
 * clearInviteSteps empties it.
 */
package com.app.huibo.utils;

import android.text.TextUtils;

import com.lorrera.component.chat.model.ChatMessageItem;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class MessageTypeHelper {

    /**
     * Created eagerly, so getInstance always returns this one object and all callers share
     * inviteSteps.
     */
    private static final MessageTypeHelper instance = new MessageTypeHelper();
    /**
     * Maps inviteId to step. parseInviteInfo only raises a stored value, while setInviteStep can
     * set any value.
     */
    private Map<String, Integer> inviteSteps = new HashMap<>();

    private MessageTypeHelper() {
    }

    private ChatMessageItem<IMMessage> buildMessage(int type, IMMessage message) {
        return new ChatMessageItem<>(type, message);
    }

    /**
     * With extraKeys null, every chatTypeData entry is copied with its value turned into a string.
     * Otherwise only the listed keys are copied, with their raw values, which are null when a key
     * is absent.
     */
    private ChatMessageItem<IMMessage> buildMessageWithExtras(int type, IMMessage message, List<String> extraKeys) {
        ChatMessageItem<IMMessage> item = new ChatMessageItem<>(type, message);
        Map<String, Object> remoteExtension = message.getRemoteExtension();
        if (remoteExtension != null) {
            // chatTypeData is cast to a Map, so any other value type makes this throw.
            Map<?, ?> chatTypeData = (Map<?, ?>) remoteExtension.get("chatTypeData");
            if (chatTypeData != null) {
                if (extraKeys == null) {
                    Set<?> set = chatTypeData.entrySet();
                    for (Object o : set) {
                        Map.Entry<String, Object> item1 = (Map.Entry<String, Object>) o;
                        item.addExtra(item1.getKey(), String.valueOf(item1.getValue()));
                    }
                } else {
                    for (String key : extraKeys) {
                        item.addExtra(key, chatTypeData.get(key));
                    }
                }
            }
        }
        return item;
    }

    public static MessageTypeHelper getInstance() {
        return instance;
    }

    public void clearInviteSteps() {
        if (inviteSteps != null) {
            inviteSteps.clear();
        }
    }

    /**
     * Returns 0 for an empty id or an id that has never been recorded.
     */
    public int getInviteStep(String inviteId) {
        if (!TextUtils.isEmpty(inviteId) && inviteSteps.containsKey(inviteId)) {
            return inviteSteps.get(inviteId);
        } else {
            return 0;
        }
    }

    public ChatMessageItem<IMMessage> wrapMessage(IMMessage message) {
        Map<String, Object> remoteExtension = message.getRemoteExtension();
        // Without an extension the message is a plain bubble: outgoing gives 2, anything else
        // gives 1, and invite info is never read.
        if (remoteExtension == null) {
            return buildMessage(message.getDirect() == MsgDirectionEnum.Out
                    ? 2
                    : 1, message);
        } else {
            // A missing chatType becomes the string "null", which matches no case and falls
            // through to the invite handling.
            String chatType = String.valueOf(remoteExtension.get("chatType"));
            if (!TextUtils.isEmpty(chatType)) {
                switch (chatType) {
                    // Cases tied to a direction break out when the direction does not match, e.g.
                    // an outgoing "7" falls through to the invite handling.
                    case "7": {
                        if (message.getDirect() == MsgDirectionEnum.In) {
                            return
                                    buildMessageWithExtras(
                                            7,
                                            message,
                                            Collections.singletonList("accountPhone"));
                        }
                        break;
                    }
                    case "1": {
                        // Chat types 1, 2, 4 and 5 are mapped whatever the direction.
                        return buildMessage(10, message);
                    }
                    case "2": {
                        return new ChatMessageItem<>(9, message);
                    }
                    case "18": {
                        if (message.getDirect() == MsgDirectionEnum.In) {
                            return buildMessageWithExtras(13, message, null);
                        }
                        break;
                    }
                    case "9": {
                        if (message.getDirect() == MsgDirectionEnum.In) {
                            return
                                    buildMessageWithExtras(
                                            8,
                                            message,
                                            Collections.singletonList("accountWeixin"));
                        }
                        break;
                    }
                    case "4": {
                        return
                                buildMessageWithExtras(
                                        5,
                                        message,
                                        Collections.singletonList("completeResumeTip"));
                    }
                    case "5": {
                        return
                                buildMessageWithExtras(
                                        6,
                                        message,
                                        Collections.singletonList("completeResumeTip"));
                    }
                    case "11": {
                        if (message.getDirect() == MsgDirectionEnum.In) {
                            return buildMessage(12, message);
                        }
                        break;
                    }
                    case "21": {
                        if (message.getDirect() == MsgDirectionEnum.Out) {
                            return buildMessage(16, message);
                        }
                        break;
                    }
                    case "10": {
                        if (message.getDirect() == MsgDirectionEnum.In) {
                            return buildMessage(11, message);
                        }
                        break;
                    }
                    case "22": {
                        if (message.getDirect() == MsgDirectionEnum.In) {
                            return buildMessage(17,message);
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }

        // Fallback for every message with an extension that no case returned; reading the invite
        // info here also updates inviteSteps.
        int step = 0;
        String inviteId = "";
        JSONObject inviteInfo = parseInviteInfo(message);
        if (inviteInfo != null) {
            step = inviteInfo.optInt("inviteStep");
            inviteId = inviteInfo.optString("inviteId");
        }

        if (message.getDirect() == MsgDirectionEnum.Out) {
            // The condition is true for any step of 4 or more. An outgoing step 5 gives type 4
            // carrying the inviteId, and step 3 gives plain type 2.
            return
                    4 == step || step >= 4
                            ? new ChatMessageItem<IMMessage>(4, message, inviteId)
                            : new ChatMessageItem<IMMessage>(2, message);
        } else if (message.getDirect() == MsgDirectionEnum.In) {
            // Only an incoming step of exactly 1 gives type 3 with the inviteId; incoming step 2
            // gives plain type 1.
            return
                    1 == step
                            ? new ChatMessageItem<IMMessage>(3, message, inviteId)
                            : new ChatMessageItem<IMMessage>(1, message);
        } else {
            // A message whose direction is neither In nor Out is treated like an outgoing plain
            // message.
            return new ChatMessageItem<IMMessage>(2, message);
        }
    }

    /***
     * 获取邀约信息
     * @return
     */
    public JSONObject parseInviteInfo(IMMessage message) {
        // Returns null unless inviteInfo is a non-empty HashMap. A returned object may still have
        // step 0 or an empty inviteId; in that case nothing is recorded.
        Map<String, Object> remoteExtension = message.getRemoteExtension();
        if (remoteExtension != null) {
            Object inviteInfo = remoteExtension.get("inviteInfo");
            if (inviteInfo instanceof HashMap) {
                HashMap map = (HashMap) inviteInfo;
                if (map.size() > 0) {

                    // The map's entries are copied into a JSONObject so they can be read with
                    // default values.
                    JSONObject inviteInfoObject = new JSONObject(map);
                    int inviteStep = inviteInfoObject.optInt("inviteStep", 0);
                    String inviteId = inviteInfoObject.optString("inviteId");

                    if (inviteStep > 0 && !TextUtils.isEmpty(inviteId)) {
                        if (inviteSteps.containsKey(inviteId)) {
                            // The step only rises: with 2 stored, an incoming 1 leaves 2, while 3
                            // replaces it.
                            if (inviteSteps.get(inviteId) < inviteStep) {
                                inviteSteps.put(inviteId, inviteStep);
                            }
                        } else {
                            inviteSteps.put(inviteId, inviteStep);
                        }
                    }
                    return inviteInfoObject;
                }
            }
        }
        return null;
    }

    /**
     * Overwrites without comparing, so it can lower a step that parseInviteInfo recorded.
     */
    public void setInviteStep(String inviteId, int step) {
        inviteSteps.put(inviteId, step);
    }
}
