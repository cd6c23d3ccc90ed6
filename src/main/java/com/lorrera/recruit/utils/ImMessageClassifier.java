/*
 * Turns IM messages into typed chat items, choosing the type from the message direction, the
 * chatType in its remote extension, and any inviteInfo step. One shared instance also remembers
 * the highest invite step seen for each invite ID. classify updates that record as a side effect
 * through parseInviteInfo, getInviteStep reads it, setInviteStep overwrites it and
 * clearInviteSteps empties it. The record is a plain HashMap with no locking.
 */
package com.lorrera.recruit.utils;

import android.text.TextUtils;

import com.lorrera.component.chat.model.ChatMessageItem;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * IM消息分类器
 */

public class ImMessageClassifier {

    /**
     * 接收到的消息
     */
    private static final int RECEIVED = 1;
    /**
     * 发出去的消息
     */
    private static final int SENT = 2;
    /**
     * 发出的邀请消息(邀请步骤为1)
     */
    private static final int INVITED_APPLIED = 3;
    /**
     * 收到的邀请消息(邀请步骤为4)
     */
    private static final int INVITED_INTVED = 4;

    /**
     * 消息分类器实例
     */
    private static final ImMessageClassifier INSTANCE = new ImMessageClassifier();

    /**
     * 邀请ID与其最大邀请步骤的记录
     */
    private Map<String, Integer> inviteSteps = new HashMap<>();

    /**
     * Private, so the eagerly created INSTANCE and its invite record are the only ones.
     */
    private ImMessageClassifier() {
    }

    /**
     * 单例
     *
     * @return 实例
     */
    public static ImMessageClassifier getInstance() {
        return INSTANCE;
    }

    /**
     * 创建消息item
     *
     * @param type type
     * @param msg  msg
     * @return ItemMessage
     */
    private ChatMessageItem<IMMessage> buildMessage(int type, IMMessage msg) {
        return new ChatMessageItem<>(type, msg);
    }

    /**
     * 创建一条消息 包含remoteExtension中指定的字段
     *
     * @param type   消息类型
     * @param msg    msg
     * @param fields 字段名 若不指定字段则增加所有字段
     * @return ItemMessage
     */
    private ChatMessageItem<IMMessage> buildMessageWithFields(int type, IMMessage msg, List<String> fields) {
        // With fields null, every chatTypeData entry is copied as a string, so a null value
        // becomes "null". With a list, each named value is copied as it is, and a missing name
        // adds null.
        ChatMessageItem<IMMessage> cmi = new ChatMessageItem<>(type, msg);
        Map<String, Object> remEx = msg.getRemoteExtension();
        Map<String, Object> dataMap;
        if (remEx != null) {
            dataMap = (Map) remEx.get("chatTypeData");
            if (dataMap != null) {
                if (fields == null) {
                    for (Map.Entry<String, Object> entry : dataMap.entrySet()) {
                        cmi.addExtra(entry.getKey(), String.valueOf(entry.getValue()));
                    }
                } else {
                    for (String s : fields) {
                        cmi.addExtra(s, dataMap.get(s));
                    }
                }
            }
        }

        return cmi;
    }

    /**
     * 清空邀请步骤记录
     */
    public void clearInviteSteps() {
        if (inviteSteps != null) {
            inviteSteps.clear();
        }
    }

    /**
     * 获取某条邀请消息的状态
     *
     * @param inviteId 邀请ID
     * @return 0 不存在
     */
    public int getInviteStep(String inviteId) {
        // Returns 0 for an empty ID or one never recorded; parseInviteInfo itself caches only
        // positive steps.
        if (!TextUtils.isEmpty(inviteId)
                && inviteSteps.containsKey(inviteId)) {
            return inviteSteps.get(inviteId);
        }

        return 0;
    }

    /**
     * 分类IM消息
     *
     * @param im 消息
     * @return 分类后的消息item
     */
    public ChatMessageItem<IMMessage> classify(IMMessage im) {
        Map<String, Object> remEx = im.getRemoteExtension();
        String inviteId = "";
        int inviteStep = 0;
        if (remEx == null) {
            // Without a remote extension there is no business type or invite data, so direction
            // alone decides, and anything not Out counts as received.
            return buildMessage(im.getDirect() == MsgDirectionEnum.Out ?
                    SENT : RECEIVED, im);
        }

        //业务相关的特殊IM信息
        String chatType = String.valueOf(remEx.get("chatType"));
        // String.valueOf turns a missing chatType into the text "null", which falls through to
        // default.
        if (!TextUtils.isEmpty(chatType)) {
            // Each listed chatType gives a special item for one direction only; for example,
            // chatType "2" received gives type 5. The other direction breaks out and goes on to
            // invite parsing.
            switch (chatType) {
                case "1":
                    if (im.getDirect() == MsgDirectionEnum.Out) {
                        return buildMessage(6, im);
                    }
                    break;
                case "2":
                    if (im.getDirect() == MsgDirectionEnum.In) {
                        return buildMessage(5, im);
                    }
                    break;
                case "18":
                    if (im.getDirect() == MsgDirectionEnum.Out) {
                        return buildMessageWithFields(9, im, null);
                    }
                    break;
                case "21":
                    if (im.getDirect() == MsgDirectionEnum.Out) {
                        return buildMessage(7, im);
                    }
                    break;
                case "22":
                    if (im.getDirect() == MsgDirectionEnum.In) {
                        return buildMessage(8, im);
                    }
                    break;
                default:
                    break;
            }
        }

        //解析邀请的步骤
        JSONObject invInfJson = parseInviteInfo(im);
        // parseInviteInfo also updates the invite record, so a message with valid inviteInfo may
        // raise its stored step here.
        if (invInfJson != null) {
            inviteStep = invInfJson.optInt("inviteStep");
            inviteId = invInfJson.optString("inviteId");
        }

        //区分正常和邀请
        if (im.getDirect() == MsgDirectionEnum.Out) {
            // Only an outgoing step 1 or an incoming step 4 becomes an invite item carrying the
            // invite ID. Other steps, such as an outgoing 4, show as an ordinary sent or received
            // message.
            if (1 == inviteStep) {
                return new ChatMessageItem<>(INVITED_APPLIED, im, inviteId);
            } else {
                return new ChatMessageItem<>(SENT, im);
            }
        } else if (im.getDirect() == MsgDirectionEnum.In) {
            if (4 == inviteStep) {
                return new ChatMessageItem<>(INVITED_INTVED, im, inviteId);
            } else {
                return new ChatMessageItem<>(RECEIVED, im);
            }
        } else {
            // Directions other than In and Out are shown as sent.
            return new ChatMessageItem<>(SENT, im);
        }
    }

    /**
     * 解析IM 扩展字段中的邀请消息分支
     *
     * @param im 消息
     * @return json对象 无效或不存在返回null
     */
    public JSONObject parseInviteInfo(IMMessage im) {
        Map<String, Object> remEx = im.getRemoteExtension();
        JSONObject json = null;
        String inviteId;
        int inviteStep;
        if (remEx != null) {
            Object ii = remEx.get("inviteInfo");
            // Only a HashMap instance is accepted; other Map types, or an empty map, leave the
            // result null.
            if (ii instanceof HashMap) {
                if (((HashMap) ii).size() > 0) {
                    json = new JSONObject(((HashMap) ii));
                    inviteStep = json.optInt("inviteStep", 0);
                    inviteId = json.optString("inviteId");

                    // A step is cached only when it is positive with a non-empty ID, and only if
                    // it is above the stored one. For example, steps 1, 4, then 2 for one ID leave
                    // 4 recorded.
                    if (inviteStep > 0 && !TextUtils.isEmpty(inviteId)) {
                        //缓存邀请状态
                        if (inviteSteps.containsKey(inviteId)) {
                            if (inviteSteps.get(inviteId) < inviteStep) {
                                inviteSteps.put(inviteId, inviteStep);
                            }
                        } else {
                            inviteSteps.put(inviteId, inviteStep);
                        }
                    }
                }
            }
        }

        return json;
    }

    /**
     * 记录一个邀请状态
     *
     * @param inviteId 邀请面试ID （邀请摘要）
     * @param step     步骤
     */
    public void setInviteStep(String inviteId, int step) {
        // Unlike parseInviteInfo, this overwrites without comparing, so it can lower a recorded
        // step or store one under a null or empty ID.
        inviteSteps.put(inviteId, step);
    }
}
