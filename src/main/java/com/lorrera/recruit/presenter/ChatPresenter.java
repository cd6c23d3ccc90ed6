/*
 * Runs a one-to-one chat screen on the NIM SDK. attach and bindList must supply the activity,
 * view, list and adapter before init, because init reads the launching intent, fills the shared
 * remoteExtension map with both users' info and the card, and loads the first history page through
 * ChatManager. Each outgoing message carries that extension, is added to the adapter with a time
 * label, and gets its status from the NIM send callback. Server replies fill the resume, job,
 * report, phone and blacklist state that later actions read. The resume download flow lives in
 * ResumeDownloadCallback, which writes back into applyId, mobilePhone and downloadResumeFlag.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.app.huibo.utils.CardInfoParser;
import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AudioPlayer;
import com.lorrera.recruit.utils.ImMessageClassifier;
import com.lorrera.recruit.utils.ChatManager;
import com.lorrera.recruit.utils.CommonUtils;
import com.lorrera.recruit.utils.LogUtil;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.app.huibo.utils.ToastUtils;
import com.lorrera.recruit.utils.UrlConfig;
import com.lorrera.recruit.utils.UserSession;
import com.lorrera.recruit.view.ResumeDetailSlideActivity;
import com.lorrera.recruit.view.X5WebViewActivity;
import com.lorrera.recruit.view.adapater.ChatMessageAdapter;
import com.lorrera.recruit.view.contract.ChatView;
import com.lorrera.recruit.widget.ConfirmDialog;
import com.lorrera.recruit.widget.ReportDialog;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天页 Presenter。
 * 管理聊天业务逻辑：网络请求、消息发送、历史加载、名片处理等。
 */
public class ChatPresenter {

    // ── 会话基本信息 ──
    private String resumeId = "";
    /**
     * Package-private because ResumeDownloadCallback builds the invite URL from it.
     */
    String applyId = "";
    private String jobId = "";
    /**
     * Keyed by message uuid and filled by addTimeTip. A value of "" means the message shows no
     * time label.
     */
    private Map<String, String> timeTexts = new HashMap<>();
    /**
     * Chat detail JSON keyed by the caller's key. A value is null while its request is pending,
     * after a failure or when the response had no data object.
     */
    private HashMap<String, JSONObject> chatDetails = new HashMap<>();

    // ── 黑名单状态 ──
    private boolean inBlacklist = false;
    /** 对方将你加入黑名单 */
    private boolean blockedByPeer = false;

    // ── 历史消息 ──
    private boolean loadingHistory = false;
    /**
     * Anchor for the next history query. The first load takes it from ChatManager, and each later
     * page sets it to the adapter's top row.
     */
    private IMMessage oldestMessage = null;

    // ── 避免重复弹黑名单提示 ──
    private boolean blockNoticeShown = false;

    // ── 当前联系人 ──
    private String targetUserId = "";
    /**
     * Name and head come from param_map. When either is empty, readIntentExtras replaces both from
     * NIM's user info, if NIM has any.
     */
    private String targetUserName = "";
    private String targetUserHead = "";

    // ── 自己的信息 ──
    private String myAvatarUrl = "";
    private String myName = "";
    /**
     * Holds the chat identifier from UserSession, not an account id.
     */
    private String myId = "";

    // ── 关联信息 ──
    private String relativeJobName = "";

    // ── 消息模板 ──
    private String msgTemplate = "";

    // ── 名片信息 ──
    private JSONObject cardInfo = null;

    // ── 远程扩展（发送消息时携带，包含 cardInfo、用户信息等） ──
    private Map<String, Object> remoteExtension = new HashMap<>();

    // ── 其他 ──
    String downloadResumeFlag;
    /**
     * Dialled directly by callPhone when non-empty. handleMobilePhoneResponse caches it, and a
     * finished download overwrites it.
     */
    String mobilePhone = "";
    /**
     * Stays null until chat_base_info answers. showReportDialog passes it as is.
     */
    private JSONArray reportList = null;

    private RecyclerView messageList;
    private ChatMessageAdapter adapter;
    /**
     * Package-private so ResumeDownloadCallback and its dialog listeners can start pages and hide
     * the loading view.
     */
    Activity activity;
    ChatView chatView;

    /**
     * 初始化入口：从 Intent 读取参数、初始化自己的信息、加载历史消息。
     */
    public void init() {
        // 1. 读取 Intent extras 获取聊天参数
        readIntentExtras();
        // readIntentExtras has finished the page when there is no intent or no peer.
        if (activity.isFinishing()) return;

        // 2. 初始化自己的用户信息
        initSelfInfo();

        // 3. 加载历史消息
        loadHistoryMessages();

        // 4. 通知 ChatManager 当前聊天对象
        ChatManager.getInstance().setChattingAccount(targetUserId);
    }

    /**
     * 绑定 Activity 和 View 层引用。
     */
    public void attach(Activity activity, ChatView chatView) {
        // Must run before init: readIntentExtras reads the intent from activity, and every network
        // callback uses chatView.
        this.activity = activity;
        this.chatView = chatView;
    }

    /**
     * 发送消息模板内容，按 chatType=1 发送。
     */
    public void sendTemplateMessage() {
        // An empty template, which is the default when param_map lacks it, sends nothing.
        if (!TextUtils.isEmpty(msgTemplate)) {
            sendTextWithType(msgTemplate, "1");
        }
    }

    /**
     * 从消息的远程扩展中解析名片信息（job_id、resume_id 等），
     * 如果当前无 jobId，则从名片中读取简历相关字段。
     *
     * @param message 用于解析名片的消息
     */
    private void handleCardMessage(IMMessage message) {
        // Called only by loadHistoryMessages, with the newest message of the first history page.
        if (message == null) return;
        try {
            // Only the first card is kept. A card already read from the intent stops the message's
            // card from being parsed. When jobId is still empty, loadResumeInfo copies the new
            // card's ids into the fields.
            if (cardInfo == null) {
                // 从 HashMap 格式解析 cardInfo
                JSONObject parsed = CardInfoParser.parse((HashMap) message.getRemoteExtension().get("cardInfo"));
                if (parsed != null) {
                    cardInfo = parsed;
                    if (TextUtils.isEmpty(jobId)) {
                        loadResumeInfo();
                    }
                }
            }
        } catch (Exception ex) {
            ex.getLocalizedMessage();
        }
        // 将 cardInfo 存入 extension 随消息发送
        remoteExtension.put("cardInfo", cardInfo);

        // Runs whether or not a card was found.
        ChatManager.getInstance().updateLastMessage(targetUserId, message);
    }

    /**
     * 从 cardInfo 中解析 resume_id / job_id / apply_id 等字段。
     */
    private void loadResumeInfo() {
        // With no card, the view still gets a callback, with an empty resume id.
        if (cardInfo == null) {
            chatView.onResumeIdLoaded("");
            return;
        }
        // optString gives "" for absent keys, so missing card fields become empty strings, never
        // null.
        resumeId = cardInfo.optString("resume_id");
        jobId = cardInfo.optString("job_id");
        applyId = cardInfo.optString("apply_id");
        cardInfo.optString("activity_id");
        // A value of "1" lets requestInvite open the invite page without the download check.
        downloadResumeFlag = cardInfo.optString("isDownResume");
        chatView.onResumeIdLoaded(resumeId);
    }

    /**
     * 从 Intent extras 中读取所有聊天参数（targetUserId、jobName、cardInfo 等），
     * 初始化 ChatManager，加载联系人信息。
     */
    private void readIntentExtras() {
        // Calls finish and returns early when there is no intent or no peer id. init checks
        // isFinishing right after this returns.
        Intent intent = activity.getIntent();
        if (intent == null) {
            activity.finish();
            return;
        }

        // Two launch shapes: a param_map from app pages, or a NIM notification list or plain
        // "im_targetUserId" extra with no name, head or card.
        HashMap<String, String> paramMap = (HashMap<String, String>) intent.getSerializableExtra("param_map");
        if (paramMap != null) {
            targetUserId = CommonUtils.getString(paramMap, "im_targetUserId");
            targetUserName = CommonUtils.getString(paramMap, "im_targetUserName");
            targetUserHead = CommonUtils.getString(paramMap, "im_targetUserHead");
            msgTemplate = CommonUtils.getString(paramMap, "msg_template_content");
            relativeJobName = CommonUtils.getString(paramMap, "RELATIVE_JOB_NAME");
            CommonUtils.getString(paramMap, "whichPage");

            // 解析名片 JSON
            try {
                String cardInfoStr = CommonUtils.getString(paramMap, "cardInfo");
                if (!TextUtils.isEmpty(cardInfoStr)) {
                    // A malformed card string is ignored, leaving cardInfo null.
                    cardInfo = new JSONObject(cardInfoStr);
                }
            } catch (Exception ex) {
                ex.getLocalizedMessage();
            }
        } else {
            // 推送通知场景：从 NIM SDK 通知内容获取 targetUserId
            ArrayList<IMMessage> notifyMsgs = (ArrayList<IMMessage>) intent.getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
            if (notifyMsgs != null) {
                // From a notification, the peer is the sender of the first notified message.
                targetUserId = notifyMsgs.get(0).getFromAccount();
            } else {
                targetUserId = intent.getStringExtra("im_targetUserId");
            }
        }

        // 验证 targetUserId 是否有效
        if (TextUtils.isEmpty(targetUserId)) {
            activity.finish();
            return;
        }

        // 通知 ChatManager 当前聊天对象
        ChatManager.getInstance().setChattingAccount(targetUserId);

        // 如果缺少联系人信息，从 NIM 获取
        if (TextUtils.isEmpty(targetUserName) || TextUtils.isEmpty(targetUserHead)) {
            // Both fields are replaced together, even if only one was empty. When NIM returns no
            // info they stay unchanged.
            UserInfo userInfo = NIMClient.getService(UserService.class).getUserInfo(targetUserId);
            if (userInfo != null) {
                targetUserName = userInfo.getName();
                targetUserHead = userInfo.getAvatar();
            }
        }

        ChatManager.getInstance().prepareSession(targetUserId);

        // 在 remoteExtension 中追加对方用户信息和名片信息
        try {
            // The peer goes in under "userInfoSecond", beside "userInfoFirst" from initSelfInfo.
            // Every send copies or shares remoteExtension, so both entries travel with each
            // message.
            JSONObject otherUser = new JSONObject();
            otherUser.put("name", targetUserName);
            otherUser.put("url", targetUserHead);
            otherUser.put("id", targetUserId);
            remoteExtension.put("userInfoSecond", otherUser);
            // cardInfo may still be null here, in which case the key maps to null.
            remoteExtension.put("cardInfo", cardInfo);
        } catch (Exception ex) {
            ex.getLocalizedMessage();
        }

        // 刷新名片字段和基本信息
        loadResumeInfo();
        // Sends the jobId that loadResumeInfo took from the card, so it must come after that call.
        loadChatBaseInfo();
    }

    /**
     * 初始化自己的用户信息，并将 targetUserHead / myAvatarUrl 设置到 Adapter。
     */
    private void initSelfInfo() {
        // Needs the adapter from bindList and the targetUserHead resolved by readIntentExtras,
        // which is why init calls it second.
        try {
            myName = UserSession.getAccountUserName();
            myAvatarUrl = UserSession.getAccountPhoto();
            myId = UserSession.getChatIdentifier();

            // 将用户信息打入 remoteExtension，供接收方显示头像
            JSONObject selfInfo = new JSONObject();
            selfInfo.put("name", myName);
            selfInfo.put("url", myAvatarUrl);
            selfInfo.put("id", UserSession.getChatIdentifier());
            remoteExtension.put("userInfoFirst", selfInfo);

            adapter.setAvatarUrls(targetUserHead, myAvatarUrl);
        } catch (Exception ex) {
            ex.getLocalizedMessage();
        }
    }

    /**
     * 加载聊天基本信息（简历ID、职位名、举报列表等）。
     * 更新举报按钮状态。
     */
    public void loadChatBaseInfo() {
        // Asynchronous. The view is updated only for a successful answer that has a data object.
        Map<String, String> params = new HashMap<>();
        params.put("person_account_id", targetUserId);
        params.put("job_id", jobId);
        NetWorkRequestUtils.request(activity, "chat_base_info", params, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.optBoolean("success")) {
                        JSONObject data = json.optJSONObject("data");
                        if (data != null) {
                            // 更新 resumeId（如果之前没有）
                            if (TextUtils.isEmpty(resumeId) || TextUtils.equals("0", resumeId)) {
                                // Replaces resumeId only when it is empty or "0". getString throws
                                // when resume_id is absent, and the catch then skips the job name
                                // and report handling below.
                                resumeId = data.getString("resume_id");
                                chatView.onResumeIdLoaded(resumeId);
                            }

                            if (TextUtils.isEmpty(relativeJobName)) {
                                // The station fills the job name only when the intent gave none.
                                relativeJobName = data.optString("station");
                            }

                            // 处理举报列表和已举报状态
                            reportList = data.optJSONArray("report_list");
                            String isReport = data.optString("is_report");
                            boolean alreadyReported = TextUtils.equals(isReport, "1");

                            // The report button is hidden when the list is absent or empty.
                            // Otherwise its icon shows whether a report was already made.
                            if (reportList != null && reportList.length() > 0) {
                                chatView.getReportView().setVisibility(View.VISIBLE);
                                if (alreadyReported) {
                                    chatView.getReportView().setImageResource(R.mipmap.enp_chat_report_disable);
                                } else {
                                    chatView.getReportView().setImageResource(R.mipmap.enp_chat_report_enable);
                                }
                                // Tag "1" means a report can still be made. onReportDisabled sets
                                // "0" after reporting, matching the is_report = "1" case here.
                                chatView.getReportView().setTag(alreadyReported ? "0" : "1");
                            } else {
                                chatView.getReportView().setVisibility(View.GONE);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 更新名片信息（jobId / applyId），并将名片 JSON 打入 remoteExtension。
     *
     * @param jobId           新的职位ID
     * @param applyId         投递ID
     * @param relativeJobName 关联职位名
     */
    public void updateCardInfo(String jobId, String applyId, String relativeJobName) {
        // The job id and job name change only for a non-empty jobId. applyId is always
        // overwritten, and the card receives the jobId passed in even when it is empty.
        if (!TextUtils.isEmpty(jobId)) {
            this.jobId = jobId;
            this.relativeJobName = relativeJobName;
        }
        this.applyId = applyId;
        try {
            if (cardInfo != null) {
                cardInfo.put("job_id", jobId);
                cardInfo.put("apply_id", applyId);
            } else {
                // A new card is built from the current fields and marked chatCardType "1".
                cardInfo = new JSONObject();
                cardInfo.put("chatCardType", "1");
                cardInfo.put("job_id", jobId);
                cardInfo.put("resume_id", resumeId);
                cardInfo.put("apply_id", applyId);
                cardInfo.put("isDownResume", downloadResumeFlag);
            }
            // The card object is shared, not copied. sendText, sendImage and sendAudio attach
            // remoteExtension itself, so they pick up these values at once.
            remoteExtension.put("cardInfo", cardInfo);
        } catch (Exception ex) {
            LogUtil.logError(ex.getLocalizedMessage());
        }
    }

    /**
     * 发送带 chatType 标记的文本消息。
     *
     * @param text     消息文本
     * @param chatType 写入远程扩展的 chatType
     */
    public void sendTextWithType(String text, String chatType) {
        // Works on a copy of remoteExtension, so the chatType entry stays off later plain text,
        // image and audio messages.
        IMMessage msg = MessageBuilder.createTextMessage(targetUserId, SessionTypeEnum.P2P, text);
        Map<String, Object> ext = new HashMap<>(remoteExtension);
        ext.put("chatType", chatType);
        msg.setRemoteExtension(ext);
        sendMessage(msg);
    }

    /**
     * Sends the interview invite that the invite page made, as inviteInfo step 1 (the invite card).
     *
     * @param inviteId the invite page's result
     */
    public void sendInvite(String inviteId) {
        // The body is fixed placeholder text. The invite travels as inviteInfo in a copy of the
        // extension, which leaves remoteExtension unchanged.
        IMMessage msg = MessageBuilder.createTextMessage(targetUserId, SessionTypeEnum.P2P, "[面试邀请]");
        Map<String, Object> ext = new HashMap<>(remoteExtension);
        Map<String, Object> inviteInfo = new HashMap<>();
        inviteInfo.put("inviteId", inviteId);
        // inviteStep is stored as an Integer, not a String.
        inviteInfo.put("inviteStep", 1);
        ext.put("inviteInfo", inviteInfo);
        msg.setRemoteExtension(ext);
        sendMessage(msg);
    }

    /**
     * 发送图片消息。
     *
     * @param imagePath 图片本地路径
     */
    public void sendImage(String imagePath) {
        // An empty path sends nothing. A non-empty path is passed on without checking that the
        // file exists.
        if (TextUtils.isEmpty(imagePath)) return;
        File imageFile = new File(imagePath);
        IMMessage msg = MessageBuilder.createImageMessage(
                targetUserId, SessionTypeEnum.P2P, imageFile, imageFile.getName());
        // Attaches the shared map itself rather than a copy.
        msg.setRemoteExtension(remoteExtension);
        sendMessage(msg);
    }

    /**
     * 发送纯文本消息。
     *
     * @param text 消息文本
     */
    public void sendText(String text) {
        if (TextUtils.isEmpty(text)) return;
        IMMessage msg = MessageBuilder.createTextMessage(targetUserId, SessionTypeEnum.P2P, text);
        msg.setRemoteExtension(remoteExtension);
        sendMessage(msg);
    }

    /**
     * 发送语音消息。
     * 从 AudioPlayer 单例获取录音文件和时长。
     */
    public void sendAudio() {
        // Nothing is sent when AudioPlayer holds no recording.
        File audioFile = AudioPlayer.getInstance().getRecordFile();
        if (audioFile == null) return;
        long duration = AudioPlayer.getInstance().getRecordDuration();
        IMMessage msg = MessageBuilder.createAudioMessage(targetUserId, SessionTypeEnum.P2P, audioFile, duration);
        msg.setRemoteExtension(remoteExtension);
        sendMessage(msg);
    }

    /**
     * 为消息生成时间标签并存入 timeTexts。
     *
     * @param isBefore true=在消息列表头部插入（加载历史消息时）；false=在尾部追加（新消息时）
     * @param msg      需要生成时间标签的消息
     */
    public void addTimeTip(boolean isBefore, IMMessage msg) {
        // The message must already be in the adapter, because both branches read neighbouring rows
        // and getMessage(0) is read when only one row exists.
        if (isBefore) {
            // 在列表头部添加时间标签（加载历史消息时）
            if (adapter.getMessageCount() >= 2) {
                // msg has just been put at index 0, so index 1 is the old top row. Example: msg at
                // 10:00 and old top at 10:06 gives a gap of 360000 ms, over 300000, so the label
                // shows 10:00.
                timeTexts.put(msg.getUuid(), formatTimeTip(msg.getTime(), adapter.getMessage(1).getTime(), true));
            } else {
                // A lone message gets time2 = 0, so formatTimeTip labels its own time whenever
                // that time is non-zero.
                timeTexts.put(msg.getUuid(), formatTimeTip(adapter.getMessage(0).getTime(), 0, true));
            }
        } else {
            // 在列表尾部添加时间标签
            if (adapter.getMessageCount() >= 2) {
                // Compares the previous tail row with the new tail. Example: previous at 10:00 and
                // new at 10:07 labels the new message 10:07. A gap of 5 minutes or less yields "".
                timeTexts.put(msg.getUuid(), formatTimeTip(
                        adapter.getMessage(adapter.getMessageCount() - 2).getTime(), msg.getTime(), false));
            } else {
                // The first message in an empty chat is always labelled when its time is non-zero.
                timeTexts.put(msg.getUuid(), formatTimeTip(adapter.getMessage(0).getTime(), 0, false));
            }
        }
    }

    /**
     * 发送 IMMessage 到云信，设置推送分类、更新 UI、监听发送回调。
     * 供 sendAudio/sendImage/sendText 内部调用。
     */
    private void sendMessage(final IMMessage message) {
        // Shows the blocked-by-peer notice at most once, but the message is sent anyway.
        showBlockedNotice();
        // 设置推送分类（vivo 通道）
        Map<String, Object> pushContent = new HashMap<>();
        // Every outgoing message carries this push payload field, holding a JSON string with
        // classification 1.
        pushContent.put("vivoField", "{\"classification\":1}");
        message.setPushPayload(pushContent);

        // 添加到消息列表
        adapter.addMessage(message);
        // Must come after addMessage, because addTimeTip reads the new tail row.
        addTimeTip(false, message);
        adapter.notifyDataSetChanged();
        // Scrolls to the last row. Header rows count as positions, so with 1 header and 10
        // messages the target is position 10.
        messageList.scrollToPosition(adapter.getMessageCount() + adapter.getHeaderLayoutCount() - 1);

        // 监听发送结果
        message.setStatus(MsgStatusEnum.sending);
        // The status starts as sending. Success marks it success, and both failure paths mark it
        // fail, each followed by a full adapter refresh.
        NIMClient.getService(MsgService.class).sendMessage(message, false).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                message.setStatus(MsgStatusEnum.success);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(int code) {
                message.setStatus(MsgStatusEnum.fail);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onException(Throwable exception) {
                message.setStatus(MsgStatusEnum.fail);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 请求发起电话联系。
     * 如果已有手机号则直接拨打，否则从服务器获取。
     */
    public void callPhone() {
        // A cached number dials at once. Otherwise get_mobilephone is requested, and
        // handleMobilePhoneResponse hides the loading view.
        if (!TextUtils.isEmpty(mobilePhone)) {
            CommonUtils.callPhone(activity, mobilePhone);
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("rong_id", targetUserId);
            params.put("resume_id", resumeId);
            chatView.showLoading("正在获取电话...");
            NetWorkRequestUtils.request(activity, "get_mobilephone", params, response -> handleMobilePhoneResponse(response));
        }
    }

    /**
     * 检查与当前用户的黑名单状态。
     * 更新加入/移除黑名单按钮的显示。
     *
     * @param ivAddBlackList 加入黑名单按钮 ImageView
     */
    public void checkBlacklist(final ImageView ivAddBlackList) {
        // The peer id goes into the action string as a query parameter, so no params map is sent.
        NetWorkRequestUtils.request(activity, "check_black_list&to_identifier=" + targetUserId,
                null, new NetWorkRequestUtils.ResponseCallback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            if (json.optBoolean("success")) {
                                JSONObject data = json.optJSONObject("data");
                                // 1、3：我拉黑对方；2、3：对方拉黑我
                                String checkType = data.optString("check_type");
                                // Set true, then reset only when the peer has blocked this user,
                                // so showBlockedNotice fires on the next send only in that case.
                                blockNoticeShown = true;
                                if (checkType.equals("1") || checkType.equals("3")) {
                                    inBlacklist = true;
                                    ConfirmDialog dialog = new ConfirmDialog(activity,
                                            "您已将对方加入黑名单,无法收到对方信息,如欲正常沟通,请点击右上角解除黑名单",
                                            1);
                                    dialog.show();
                                }
                                if (checkType.equals("2") || checkType.equals("3")) {
                                    blockedByPeer = true;
                                    blockNoticeShown = false; // 重置，让 showBlockedNotice 弹一次
                                }
                                // Tag "1" means this user has blacklisted the peer.
                                // toggleBlacklist reads the tag, not inBlacklist.
                                ivAddBlackList.setTag(inBlacklist ? "1" : "0");
                                ivAddBlackList.setImageResource(inBlacklist ?
                                        R.mipmap.enp_chat_remove_blacklist_icon :
                                        R.mipmap.enp_chat_add_blacklist_icon);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 根据 resume_id 和 apply_id 打开简历详情页。
     *
     * @param resumeId 简历ID
     * @param applyId  投递ID
     */
    public void openResumeDetailWithIds(String resumeId, String applyId) {
        // Uses the ids passed in, but jobId and relativeJobName come from the fields. resume_src
        // is "apply" only when applyId is non-empty.
        HashMap<String, String> map = new HashMap<>();
        map.put("resume_id", resumeId);
        map.put("apply_id", applyId);
        map.put("invite_id", "");
        map.put("resume_src", TextUtils.isEmpty(applyId) ? "" : "apply");
        map.put("isShowChart", "1");
        ResumeDetailSlideActivity.start(activity, map, resumeId, applyId, "3", jobId, relativeJobName);
    }

    /**
     * 打开举报对话框。
     */
    public void showReportDialog() {
        // reportList is null until chat_base_info has answered.
        final ReportDialog reportDialog = new ReportDialog(activity, reportList, resumeId);
        reportDialog.show();
        // The listener fires after a report and turns the button off through onReportDisabled.
        reportDialog.setOnReportListener(() -> onReportDisabled(reportDialog));
    }

    /**
     * 打开简历详情页。
     */
    public void openResumeDetail() {
        HashMap<String, String> map = new HashMap<>();
        map.put("resume_id", resumeId);
        map.put("apply_id", applyId);
        map.put("invite_id", "");
        map.put("resume_src", TextUtils.isEmpty(applyId) ? "" : "apply");
        map.put("isShowChart", "1");
        ResumeDetailSlideActivity.start(activity, map, resumeId, applyId, "3", jobId, relativeJobName);
    }

    /**
     * 设置/取消黑名单。
     *
     * @param add            true=加入黑名单, false=移除黑名单
     * @param ivAddBlackList 黑名单按钮，更新其状态图标
     */
    public void setBlacklist(final boolean add, final ImageView ivAddBlackList) {
        // State, tag and icon change only on success. Failures only show a toast, and
        // blockedByPeer is never touched here.
        if (add) {
            NIMClient.getService(FriendService.class).addToBlackList(targetUserId).setCallback(new RequestCallback<Void>() {
                @Override
                public void onSuccess(Void param) {
                    inBlacklist = true;
                    ivAddBlackList.setTag("1");
                    ivAddBlackList.setImageResource(R.mipmap.enp_chat_remove_blacklist_icon);
                    ToastUtils.show(targetUserName + "加入黑名单成功");
                }

                @Override
                public void onFailed(int code) {
                    ToastUtils.show(targetUserName + "加入黑名单失败");
                }

                @Override
                public void onException(Throwable exception) {
                    ToastUtils.show(targetUserName + "加入黑名单失败");
                }
            });
        } else {
            NIMClient.getService(FriendService.class).removeFromBlackList(targetUserId).setCallback(new RequestCallback<Void>() {
                @Override
                public void onSuccess(Void param) {
                    ivAddBlackList.setTag("0");
                    inBlacklist = false;
                    ivAddBlackList.setImageResource(R.mipmap.enp_chat_add_blacklist_icon);
                    ToastUtils.show(targetUserName + "解除黑名单成功");
                }

                @Override
                public void onFailed(int code) {
                    ToastUtils.show(targetUserName + "解除黑名单失败");
                }

                @Override
                public void onException(Throwable exception) {
                    ToastUtils.show(targetUserName + "解除黑名单失败");
                }
            });
        }
    }

    /**
     * 黑名单状态切换（先展示确认对话框，再调用 setBlacklist）。
     *
     * @param ivAddBlackList 黑名单按钮
     */
    public void toggleBlacklist(final ImageView ivAddBlackList) {
        // With no peer id, no dialog is shown.
        if (!TextUtils.isEmpty(targetUserId)) {
            // The current state comes from the button's tag, as set by checkBlacklist or
            // setBlacklist. Confirming asks for the opposite state.
            final boolean isCurrentlyBlacklisted = TextUtils.equals("1", CommonUtils.getTagString(ivAddBlackList));
            Spanned msg = isCurrentlyBlacklisted ?
                    Html.fromHtml("你确定要将<font color=#ff5105> " + targetUserName + " </font>解除黑名单\n解除黑名单后，您可以继续与他沟通") :
                    Html.fromHtml("你确定要将<font color=#ff5105> " + targetUserName + " </font>加入黑名单\n加入黑名单后，他将无法与你沟通");
            ConfirmDialog confirmDialog = new ConfirmDialog(activity, msg, 2);
            confirmDialog.show();
            confirmDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onConfirm() {
                    setBlacklist(!isCurrentlyBlacklisted, ivAddBlackList);
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

    /**
     * 请求发起面试邀请。
     */
    public void requestInvite() {
        // With the resume already downloaded, the invite page opens for a result with request code
        // 262. Otherwise a "check" download runs first, with "invite" as its follow-up.
        if (TextUtils.equals(downloadResumeFlag, "1")) {
            CommonUtils.startActivityForResultWithExtra(activity, X5WebViewActivity.class, "url",
                    UrlConfig.getBaseUrl() + "invite&resume_id=" + resumeId + "&apply_id=" + applyId + "&job_id=" + jobId,
                    262);
        } else {
            downloadResume(resumeId, "check", "invite");
        }
    }

    /**
     * 下载简历（或检查下载条件），结果交给 ResumeDownloadCallback 处理。
     *
     * @param resumeId     简历ID
     * @param downloadType "check" 或 "download"
     * @param flag         下载后的后续操作："invite"/"phone"
     */
    public void downloadResume(String resumeId, final String downloadType, final String flag) {
        // ResumeDownloadCallback hides this loading view in its finally block, whatever the
        // answer.
        chatView.showLoading("下载中...");
        String url = "download_resume&resume_id=" + resumeId + "&download_type=" + downloadType;
        NetWorkRequestUtils.request(activity, url, null, new ResumeDownloadCallback(this, downloadType, resumeId, flag));
    }

    /**
     * 返回当前会话的 resume_id / job_id / rong_id 参数。
     */
    public HashMap<String, String> getChatParams() {
        // Returns a new map on each call. Values may be empty strings when the card or intent
        // lacked them.
        HashMap<String, String> map = new HashMap<>();
        map.put("resume_id", resumeId);
        map.put("job_id", jobId);
        map.put("rong_id", targetUserId);
        return map;
    }

    /**
     * 加载聊天详情，以 key 存入 chatDetails。
     * 加载完成后通知 adapter 刷新。
     */
    public void loadChatDetail(final String key, final ChatMessageAdapter chatAdapter) {
        // The key is kept while the answer is pending and after a failure, so the refresh below
        // does not ask again.
        chatDetails.put(key, null);
        // Every detail request sends the same job and peer ids, whatever the key.
        Map<String, String> params = new HashMap<>();
        params.put("job_id", jobId);
        params.put("rong_id", targetUserId);
        params.put("type", "1");
        NetWorkRequestUtils.request(activity, "get_chat_detail", params, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.optBoolean("success")) {
                        JSONObject data = json.optJSONObject("data");
                        // A success without a data object stores null. The adapter is refreshed in
                        // every case, failures included.
                        chatDetails.put(key, data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    chatAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 已加载的聊天详情。
     */
    public HashMap<String, JSONObject> getChatDetails() {
        // Returns the live map, so callers see later responses and can change it.
        return chatDetails;
    }

    /**
     * 加载更早的历史消息并插入列表头部。
     * 通过 ChatManager 查询，处理完成后更新列表。
     */
    public void loadHistoryMessages() {
        // The anchor is taken from ChatManager only while no page has been loaded.
        if (oldestMessage == null) {
            oldestMessage = ChatManager.getInstance().getAnchorMessage(targetUserId);
        }

        final int oldCount = adapter.getMessageCount();

        // oldCount is read before this guard. A call made while a query is pending returns without
        // effect.
        if (loadingHistory) return;
        loadingHistory = true;

        // 开启顶部加载
        adapter.setUpFetching(true);

        ChatManager.getInstance().queryHistory(oldestMessage, new RequestCallback<List<IMMessage>>() {
            @Override
            public void onSuccess(List<IMMessage> msgs) {
                loadingHistory = false;
                // An empty page turns off further up-fetching.
                if (msgs == null || msgs.size() == 0) {
                    adapter.setUpFetchEnable(false);
                    return;
                }

                adapter.setUpFetching(false);
                for (int i = 0; i < msgs.size(); i++) {
                    IMMessage msg = msgs.get(i);
                    // Each message goes to index 0, so the last element of msgs ends up as the top
                    // row. addTimeTip then compares it with the row it was placed in front of.
                    adapter.addMessageAt(0, msg);
                    addTimeTip(true, msg);
                }

                // The next query anchors at the new top row.
                oldestMessage = adapter.getMessage(0);
                adapter.notifyDataSetChanged();

                // 第一次进入：处理名片消息
                if (oldCount == 0 && adapter.getMessageCount() == msgs.size()) {
                    // Only on the first page, when the adapter holds exactly these messages, is
                    // the newest row checked for card info.
                    handleCardMessage(adapter.getMessage(adapter.getMessageCount() - 1));
                }
                // Targets the last newly inserted row. Example: 20 loaded messages and 1 header
                // scroll to position 20, so older messages appear above.
                messageList.scrollToPosition(msgs.size() + adapter.getHeaderLayoutCount() - 1);
            }

            @Override
            public void onFailed(int code) {
                loadingHistory = false;
                adapter.showUpFetchFailed();
            }

            @Override
            public void onException(Throwable exception) {
                loadingHistory = false;
                adapter.showUpFetchFailed();
            }
        });
    }

    /**
     * 以消息 uuid 为 key 的时间标签。
     */
    public Map<String, String> getTimeTexts() {
        // Returns the live map that addTimeTip fills.
        return timeTexts;
    }

    public String getMyName() { return myName; }
    public String getMyId() { return myId; }
    public String getRelativeJobName() { return relativeJobName; }
    public String getTargetUserHead() { return targetUserHead; }
    public String getTargetUserId() { return targetUserId; }
    public String getTargetUserName() { return targetUserName; }

    /**
     * 向对方反馈不合适。
     */
    public void reportUnsuitable() {
        // Uses a two-button dialog. Only confirm sends chat_set_unsuitable, and
        // handleUnsuitableResponse hides the loading view.
        ConfirmDialog disDialog = new ConfirmDialog(activity, "是否向求职者反馈不合适？", 2);
        disDialog.setButtonTexts("不合适", "取消");
        disDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                Map<String, String> params = new HashMap<>();
                params.put("person_account_id", targetUserId);
                chatView.showLoading("正在设置...");
                NetWorkRequestUtils.request(activity, "chat_set_unsuitable", params, response -> handleUnsuitableResponse(response));
            }

            @Override
            public void onCancel() {
            }
        });
        disDialog.show();
    }

    /**
     * 绑定消息列表和 Adapter。
     */
    public void bindList(RecyclerView messageList, ChatMessageAdapter adapter) {
        // Must run before init, because initSelfInfo and loadHistoryMessages use the adapter and
        // list.
        this.messageList = messageList;
        this.adapter = adapter;
    }

    /**
     * 设置简历的面试结果（通过/不通过）。
     *
     * @param pass 是否通过
     * @param id   面试记录ID
     */
    public void setAuditionResult(final boolean pass, final String id) {
        // An empty id does nothing. Otherwise value "1" is sent for pass and "2" for fail.
        if (TextUtils.isEmpty(id)) return;
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("value", pass ? "1" : "2");
        chatView.showLoading("设置中...");
        NetWorkRequestUtils.request(activity, "set_audition_result", params, response -> handleAuditionResultResponse(pass, id, response));
    }

    /**
     * 格式化时间戳为聊天时间标签。
     *
     * @param timestamp  当前消息时间戳
     * @param time2      参考时间戳（可为0）
     * @param checkFirst 间隔超过 5 分钟时，true=显示 timestamp，false=显示 time2
     * @return "yyyy-MM-dd HH:mm" 格式的时间字符串，无需显示时为空串
     */
    public String formatTimeTip(long timestamp, long time2, boolean checkFirst) {
        // Traced cases: (10:00, 10:06, true) gives a 6-minute gap and formats 10:00. (t, 0, any)
        // with t non-zero takes the else branch and formats t. (0, 0) gives a gap of 0 and returns
        // "". A time2 earlier than timestamp also returns "".
        if (time2 != 0 || timestamp == 0) {
            // 比较两个时间戳
            if (time2 - timestamp > 300000) {
                return CommonUtils.formatTime("yyyy-MM-dd HH:mm", checkFirst ? timestamp : time2);
            }
        } else {
            // 无参考时间时直接显示当前消息时间
            return CommonUtils.formatTime("yyyy-MM-dd HH:mm", timestamp);
        }
        return "";
    }

    /**
     * 举报完成后将举报按钮置为不可用并关闭对话框。
     */
    private void onReportDisabled(ReportDialog reportDialog) {
        // Tag "0" matches the already-reported state set by loadChatBaseInfo.
        chatView.getReportView().setImageResource(R.mipmap.enp_chat_report_disable);
        chatView.getReportView().setTag("0");
        reportDialog.dismiss();
    }

    /**
     * 处理设置面试结果响应。
     */
    private void handleAuditionResultResponse(boolean pass, String id, String response) {
        try {
            JSONObject json = new JSONObject(response);
            if (json.optBoolean("success")) {
                ToastUtils.show("设置面试结果成功");
                // On success, pass writes step 5 and fail writes step 6 under this id, then the
                // list redraws. The loading view is hidden in the finally block either way.
                int status = pass ? 5 : 6;
                ImMessageClassifier.getInstance().setInviteStep(id, status);
                adapter.notifyDataSetChanged();
            } else {
                ToastUtils.show(json.optString("msg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            chatView.hideLoading();
        }
    }

    /**
     * 设置不合适反馈的处理。
     */
    private void handleUnsuitableResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            if (json.optBoolean("success")) {
                ToastUtils.show("已设置为不合适");
            } else {
                ToastUtils.show(json.optString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            chatView.hideLoading();
        }
    }

    /**
     * 获取手机号请求的回调处理。
     */
    private void handleMobilePhoneResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            if (json.optBoolean("success")) {
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    String phone = data.optString("mobile_phone");
                    // mobile_type 1 caches and dials the returned number, though an empty number
                    // does nothing. Type 2 starts a "check" download with "phone" as its
                    // follow-up. Any other value, including an absent key, shows a no-contact
                    // toast.
                    int type = data.optInt("mobile_type", 0);
                    if (type == 1) {
                        if (!TextUtils.isEmpty(phone)) {
                            mobilePhone = phone;
                            CommonUtils.callPhone(activity, phone);
                        }
                    } else if (type == 2) {
                        downloadResume(resumeId, "check", "phone");
                    } else {
                        ToastUtils.show("暂无联系方式");
                    }
                }
            } else {
                ToastUtils.show(json.optString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            chatView.hideLoading();
        }
    }

    /**
     * 显示被对方屏蔽的提示对话框（只显示一次）。
     */
    private void showBlockedNotice() {
        // Shows only after checkBlacklist found the peer blocking this user, and only once until
        // checkBlacklist resets the flag.
        if (!blockNoticeShown && blockedByPeer) {
            blockNoticeShown = true;
            ConfirmDialog dialog = new ConfirmDialog(activity,
                    "你已被" + targetUserName + "屏蔽，对方将收不到你发的消息",
                    1);
            // The dialog cannot be closed by touching outside it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }
}
