/*
 * Renders a chat conversation in a multi-type list, turning each wrapped IM message into a text,
 * voice or image bubble, a job card, a greeting, an interview invite or result, a phone or WeChat
 * card, a resume prompt or a revoke notice. The constructor maps item types to layouts and builds
 * the pull-to-load header. convert() dispatches each item to a bind method, and those methods
 * share avatar, time, status and long-press helpers. State chosen by the user or fetched from the
 * server is written into the message's local extension. A later rebind reads it back, so requests
 * are not repeated.
 */
package com.app.huibo.activity.adapter;

import android.net.Uri;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.huibo.NetWorkRequest;
import com.app.huibo.R;
import com.app.huibo.activity.ChatActivity;
import com.app.huibo.activity.ChatCommonPhrasesActivity;
import com.app.huibo.activity.InterviewNoteDetailActivity;
import com.app.huibo.activity.JobDetailSlideActivity;
import com.app.huibo.activity.LookAtTheBigPictureActivity;
import com.app.huibo.activity.ResumeEditActivity;
import com.app.huibo.model.ChatJobCompany;
import com.app.huibo.utils.CommonUtils;
import com.app.huibo.utils.ImageLoader;
import com.app.huibo.utils.MessageTypeHelper;
import com.app.huibo.utils.TextSpanUtils;
import com.app.huibo.utils.ToastUtils;
import com.app.huibo.utils.VoicePlayer;
import com.app.huibo.widget.AutoLineFeedWidget;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorrera.basic.util.device.DeviceInfo;
import com.lorrera.component.chat.model.ChatMessageItem;
import com.lorrera.component.chat.popup.MenuPopup;
import com.lorrera.recruit.widget.EmojiParser;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天消息
 */
public class ChatMessageAdapter extends BaseMultiItemQuickAdapter<ChatMessageItem<IMMessage>, BaseViewHolder> {
    /**
     * Recomputed on every text bind from the content view's text size, so it only holds the size
     * used by the most recent text message.
     */
    private int emojiSize = 0;
    /**
     * Read-receipt watermark: any outgoing message whose time is at or before this value counts as
     * read, even if the message itself is not flagged as remotely read.
     */
    private long remoteReadTime = 0;
    private String otherHeadUrl = "";
    private String selfHeadUrl = "";
    /**
     * Passed unchanged as the rong_id parameter of the job-card request and to the job detail
     * screen; it stays empty until setRongId is called.
     */
    private String rongId = "";
    private InterviewActionListener actionListener;
    private AvatarClickListener avatarClickListener;
    /**
     * Starts as an empty object so the interview invite line can read companyName before
     * setJobCompany is called.
     */
    private ChatJobCompany jobCompany = new ChatJobCompany();
    private ChatActivity activity;
    /**
     * Keyed by message uuid and read directly from the caller's map on every bind, so entries the
     * caller adds later appear when the row is next rebound.
     */
    private Map<String, String> timeTexts;
    /**
     * The pull-to-load header is built once and added or removed as a header view, which changes
     * getHeaderLayoutCount and so every data-index conversion below.
     */
    private View upFetchView;
    private LinearLayout upFetchLayout;
    private ProgressBar upFetchProgress;
    private TextView upFetchText;
    private UpFetchListener upFetchListener;

    public ChatMessageAdapter(ChatActivity activity, List<ChatMessageItem<IMMessage>> data, Map<String, String> timeTexts) {
        super(data);
        this.activity = activity;
        this.timeTexts = timeTexts;

        // Layouts are registered per item type; types 1, 2, 11 and 12 use the plain bubble layouts
        // and fall through to bindMessageContent, while several card types share one card layout.
        addItemType(1, R.layout.chatting_item_left);
        addItemType(2, R.layout.chatting_item_right);
        addItemType(3, R.layout.chatting_item_card_dialog);
        addItemType(4, R.layout.chatting_item_interview_result);
        addItemType(5, R.layout.chatting_item_card_dialog); // 完善
        addItemType(6, R.layout.chatting_item_card_dialog); // 完善
        addItemType(7, R.layout.chatting_item_card_dialog); // 电话卡片
        addItemType(8, R.layout.chatting_item_card_dialog); // 微信卡片
        addItemType(9, R.layout.chatting_item_greet_right); // 打招呼setting
        addItemType(10, R.layout.chat_item_greet_left); // 打招呼
        addItemType(11, R.layout.chatting_item_left);
        addItemType(12, R.layout.chatting_item_left);
        addItemType(13, R.layout.chat_item_greet_left); // 感兴趣
        addItemType(16, R.layout.chatting_item_revoke_message); // 消息撤回
        addItemType(17, R.layout.chatting_item_revoke_message); // 消息撤回
        // Must run in the constructor so the header fields are non-null before setUpFetching or
        // showLoadFailed touch them.
        initUpFetchHeader();
    }

    @Override
    protected void convert(BaseViewHolder helper, ChatMessageItem<IMMessage> item) {
        // The item type comes from the wrapped ChatMessageItem. Types with no case here, such as
        // 1, 2, 11 and 12, are treated as ordinary text, voice or image messages.
        switch (item.getItemType()) {
            case 10:
                bindGreetLeft(helper, item);
                break;

            case 13:
                bindGreetLeftInterest(helper, item);
                break;

            case 9:
                bindGreetRight(helper, item);
                break;

            case 5:
            case 6:
                bindResumeCompletion(helper, item);
                break;

            case 7:
                bindPhoneCard(helper, item);
                break;

            case 8:
                bindWechatCard(helper, item);
                break;

            // Both revoke types only show the message content as plain text, with no avatar, time
            // or long-press menu.
            case 16:
            case 17:
                bindTextContent(helper, item);
                break;

            case 3:
                bindInterviewInvite(helper, item);
                break;

            case 4:
                bindInterviewResult(helper, item);
                break;

            default:
                bindMessageContent(helper, item);
                break;
        }
    }

    public int getDataSize() {
        return mData.size();
    }

    /**
     * Scans from the newest message backwards and acts only on the first item whose uuid matches.
     * It replaces that item with a freshly wrapped msg, or removes it when msg is null. Adapter
     * positions add the header count, so with the load header shown, data index 4 is notified as
     * position 5.
     */
    public void replaceOrRemoveMessage(IMMessage message, IMMessage msg) {
        for (int i = mData.size() - 1; i >= 0; i--) {
            if (TextUtils.equals(mData.get(i).getMessage().getUuid(), message.getUuid())) {
                if (msg != null) {
                    mData.set(i, MessageTypeHelper.getInstance().wrapMessage(msg));
                    notifyItemChanged(i + getHeaderLayoutCount());
                } else {
                    mData.remove(i);
                    notifyItemRemoved(i + getHeaderLayoutCount());
                }
                break;
            }
        }
    }

    /**
     * Index is a data index, not an adapter position; callers must subtract the header count
     * first.
     */
    public IMMessage getMessageAt(int position) {
        return mData.get(position).getMessage();
    }

    public void setJobCompany(ChatJobCompany jobCompany) {
        this.jobCompany = jobCompany;
    }

    /**
     * Outgoing messages use selfUrl and incoming ones otherUrl in bindAvatarAndTime; existing rows
     * change only after they are rebound.
     */
    public void setHeadPhotos(String otherUrl, String selfUrl) {
        this.selfHeadUrl = selfUrl;
        this.otherHeadUrl = otherUrl;
    }

    public void setRemoteReadTime(long time) {
        this.remoteReadTime = time;
    }

    // 绑定打招呼布局
    private void bindGreetLeft(BaseViewHolder helper, ChatMessageItem<IMMessage> item) {
        // Rows of this type are recycled, so every optional part is hidden on each bind instead of
        // relying on the layout defaults.
        helper.setGone(R.id.tv_extraMessage, false);
        helper.setGone(R.id.tv_viewDetail, false);
        bindJobCard(helper, item);
        helper.setGone(R.id.ll_bottomButton, false);
        helper.setGone(R.id.view_bottomLineHorizontal, false);
    }

    // 感兴趣或者不感兴趣 私信卡
    private void bindGreetLeftInterest(BaseViewHolder helper, ChatMessageItem<IMMessage> item) {
        bindGreetLeft(helper, item);
        IMMessage message = item.getMessage();
        // bindGreetLeft has just hidden the divider, so it is shown again here and then hidden per
        // state below.
        helper.setGone(R.id.view_bottomLineHorizontal, true);
        TextView tv_notInterested = helper.getView(R.id.tv_reject);
        TextView tv_interested = helper.getView(R.id.tv_agree);
        tv_notInterested.setText("不感兴趣");
        tv_interested.setText("了解一下");
        tv_interested.setTextColor(ContextCompat.getColor(activity, R.color.base_color));
        // Local extension value "2" means the user chose not interested, "1" means interested, and
        // anything else, including an empty value, means no choice has been stored yet.
        String greetClick = getLocalExtensionString(message, "key_left_greet_click");
        if (TextUtils.equals("2", greetClick)) {
            helper.setGone(R.id.ll_bottomButton, false);
            helper.setGone(R.id.view_bottomLineHorizontal, false);
            TextView tv_extraMessage = helper.getView(R.id.tv_extraMessage);
            tv_extraMessage.setVisibility(View.VISIBLE);
            // The clickable tail opens the activity's block-company dialog for this item.
            TextSpanUtils.setClickableText(tv_extraMessage, "已设置不感兴趣，若您不愿意收到类似企业的职位意向，请", "屏蔽企业", "", s -> blockCompany(item, s));
        } else if (TextUtils.equals("1", greetClick)) {
            helper.setGone(R.id.view_bottomLineHorizontal, false);
            helper.setGone(R.id.ll_bottomButton, false);
        } else {
            // No choice is stored yet, so the server is asked for the current like state while the
            // two buttons stay visible. If the response stores "1" or "2", the rebind takes one of
            // the branches above and no further request is made for this message.
            requestChatBatchInfo(helper, item);
            helper.setGone(R.id.ll_bottomButton, true);
        }
        // Listeners are reattached on every bind so a recycled holder never acts on the item it
        // showed before.
        tv_notInterested.setOnClickListener(view -> onNotInterested(helper, item, view));
        tv_interested.setOnClickListener(view -> onInterested(helper, item, view));
    }

    private void blockCompany(ChatMessageItem item, String text) {
        activity.showBlockCompanyDialog(item);

    }

    /**
     * Sends "1" (interested); the state is stored and the row rebound only after the activity
     * reports success.
     */
    private void onInterested(BaseViewHolder helper, ChatMessageItem item, View view) {
        sendGreetReply(helper, item, "1");
    }

    private void onNotInterested(BaseViewHolder helper, ChatMessageItem item, View view) {
        sendGreetReply(helper, item, "2");
    }

    // 电话
    private void bindPhoneCard(BaseViewHolder helper, ChatMessageItem<IMMessage> item) {
        // On this card the tv_agree view is labelled 拨打 and dials, while the tv_reject view is
        // labelled 复制 and copies the number; both views and the divider between them are shown.
        bindBubble(helper, item);
        helper.setGone(R.id.tv_viewDetail, false);
        helper.setGone(R.id.tv_reject, true);
        helper.setGone(R.id.view_bottomLineVertical, true);
        TextView tv_reject = helper.getView(R.id.tv_agree);
        tv_reject.setText("拨打");
        TextView tv_accept = helper.getView(R.id.tv_reject);
        tv_accept.setText("复制");
        tv_accept.setTextColor(ContextCompat.getColor(activity, R.color.base_color));
        IMMessage message = item.getMessage();
        TextView tv_aid = helper.getView(R.id.tv_content);
        tv_aid.setText(message.getContent());
        tv_aid.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.chat_phone_icon, 0, 0, 0);
        // The number is taken from the item's extras under accountPhone and converted with
        // String.valueOf before it is copied or dialled.
        String phone = String.valueOf(item.getExtras().get("accountPhone"));
        tv_accept.setOnClickListener(view -> {
            DeviceInfo.copyToClipboard(phone);
            ToastUtils.show("复制成功");
        });
        tv_reject.setOnClickListener(view -> dialPhone(phone, view));
        bindAvatarAndTime(helper, item.getMessage());
    }

    private void dialPhone(String phone, View view) {
        CommonUtils.callPhone(activity, phone);
    }

    //  微信
    private void bindWechatCard(BaseViewHolder helper, ChatMessageItem<IMMessage> item) {
        // WeChat card shows a single copy button: the tv_reject view and its divider are hidden
        // and tv_agree copies the accountWeixin extra.
        bindBubble(helper, item);
        helper.setGone(R.id.tv_viewDetail, false);
        helper.setGone(R.id.tv_reject, false);
        helper.setGone(R.id.view_bottomLineVertical, false);
        TextView tv_copy = helper.getView(R.id.tv_agree);
        tv_copy.setText("复制");
        IMMessage message = item.getMessage();
        TextView tv_aid = helper.getView(R.id.tv_content);
        tv_aid.setText(message.getContent());
        tv_aid.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.chat_wechat_icon, 0, 0, 0);
        Map cardInfo = item.getExtras();
        tv_copy.setOnClickListener(view -> {
            DeviceInfo.copyToClipboard(String.valueOf(cardInfo.get("accountWeixin")));
            ToastUtils.show("复制成功");
        });
        bindAvatarAndTime(helper, item.getMessage());
    }

    // 完善简历提示语
    private void bindResumeCompletion(BaseViewHolder helper, ChatMessageItem<IMMessage> item) {
        bindBubble(helper, item);
        helper.setGone(R.id.tv_viewDetail, false);
        helper.setGone(R.id.tv_reject, false);
        helper.setGone(R.id.view_bottomLineVertical, false);
        TextView tv_complete = helper.getView(R.id.tv_agree);
        tv_complete.setText("去完善");
        TextView tv_aid = helper.getView(R.id.tv_content);
        String message = item.getMessage().getContent();
        Map cardInfo = item.getExtras();

        // Type 5 and type 6 differ only in surrounding wording. The completeResumeTip extra is
        // split on commas into highlighted pieces, so a tip of "A,B" highlights A and B between
        // the prefix and the suffix.
        if (item.getItemType() == 5) {

            TextSpanUtils.setHighlightText(tv_aid, "您的",
                    Arrays.asList(TextUtils.split(String.valueOf(cardInfo.get("completeResumeTip")), ",")), "不完善，请您补全下~", null);

        } else if (item.getItemType() == 6) {

            TextSpanUtils.setHighlightText(tv_aid, "我需要您完善下",
                    Arrays.asList(TextUtils.split(String.valueOf(cardInfo.get("completeResumeTip")), ",")), "信息，您是否方便？", null);

        } else {
            tv_aid.setText(message);
        }
        tv_complete.setOnClickListener(view -> openResumeEdit(view));
        bindAvatarAndTime(helper, item.getMessage());
    }

    private void openResumeEdit(View view) {
        CommonUtils.startActivity(activity, ResumeEditActivity.class);
    }

    // 面试邀请信息
    private void bindInterviewInvite(BaseViewHolder helper, ChatMessageItem<IMMessage> item) {
        bindBubble(helper, item);
        IMMessage message = item.getMessage();
        helper.setText(R.id.tv_content, jobCompany.companyName + "向您发出面试邀请");
        // The invite step comes from MessageTypeHelper by invite id. Every step of 4 or more is
        // folded into 2, so the row shows the agreed label for 2, 4, 5 and 6, the rejected label
        // for 3, and the action buttons for any other value.
        int inviteStatus = MessageTypeHelper.getInstance().getInviteStep(item.getInviteId());
        if (inviteStatus >= 4) {
            inviteStatus = 2;
        }
        if (inviteStatus == 2 || inviteStatus == 3) {
            helper.setGone(R.id.ll_bottomButton, false);
            helper.setGone(R.id.tv_viewDetail, false);
            helper.setGone(R.id.view_bottomLineHorizontal, false);
            helper.setGone(R.id.tv_extraMessage, true);
            TextSpanUtils.setClickableText(helper.getView(R.id.tv_extraMessage), (inviteStatus == 2 ? "已同意" : "已拒绝") + "，", "查看详情>>", "", s -> openInterviewDetail(item, s));
        } else {
            // Only pending invites get the reject, agree and detail listeners. Handled invites
            // show a single 查看详情 link that opens the detail screen for a result.
            helper.getView(R.id.tv_reject).setOnClickListener(view -> onInterviewReject(item, helper, view));
            helper.getView(R.id.tv_agree).setOnClickListener(view -> onInterviewAccept(item, helper, view));
            helper.getView(R.id.tv_viewDetail).setOnClickListener(view -> openInterviewNote(item, view));
            helper.setGone(R.id.ll_bottomButton, true);
            helper.setGone(R.id.tv_viewDetail, true);
            helper.setGone(R.id.view_bottomLineHorizontal, true);
            helper.setGone(R.id.tv_extraMessage, false);
        }
        bindAvatarAndTime(helper, message);
    }

    // 面试结果
    private void bindInterviewResult(BaseViewHolder helper, ChatMessageItem<IMMessage> item) {
        bindBubble(helper, item);
        IMMessage message = item.getMessage();
        helper.setText(R.id.tv_content, message.getContent());
        bindMessageStatus(helper, message);
        // Steps 5 and 6 are the only ones with a result label, 已通过 for 5 and 未通过 for 6; all other
        // steps hide the extra text.
        int interviewStatus = MessageTypeHelper.getInstance().getInviteStep(item.getInviteId());
        if (interviewStatus == 5 || interviewStatus == 6) {
            helper.setGone(R.id.tv_extraMessage, true);
            TextView tv_invite_status = helper.getView(R.id.tv_extraMessage);
            tv_invite_status.setText(interviewStatus == 5 ? "已通过" : "未通过");

        } else {
            helper.setGone(R.id.tv_extraMessage, false);
        }

        bindAvatarAndTime(helper, message);
    }

    /**
     * Both views are null-checked because card and revoke layouts may lack an avatar or a time
     * view. A missing or empty entry in timeTexts hides the time, which lets the caller show a
     * time only on selected messages.
     */
    private void bindAvatarAndTime(BaseViewHolder helper, IMMessage message) {
        String headUrl;
        ImageView iv_head = helper.getView(R.id.iv_head);
        if (iv_head != null) {
            headUrl = message.getDirect() == MsgDirectionEnum.Out ? selfHeadUrl : otherHeadUrl;
            ImageLoader.getInstance().displayImageCached(activity, headUrl, iv_head, R.mipmap.chat_user_default, false);
            iv_head.setOnClickListener(view -> onAvatarClick(message, helper, view));
        }

        TextView tv_time = helper.getView(R.id.tv_time);
        if (tv_time != null) {
            String timeText = timeTexts.get(message.getUuid());
            if (TextUtils.isEmpty(timeText)) {
                tv_time.setVisibility(View.GONE);
            } else {
                tv_time.setText(timeText);
                tv_time.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shared by the plain bubble types. Visibility is set first, then status, avatar and time, and
     * only then the content for text, audio or image; other message types get the shell without
     * content.
     */
    private void bindMessageContent(BaseViewHolder helper, ChatMessageItem<IMMessage> item) {
        IMMessage message = item.getMessage();
        MsgTypeEnum msgType = message.getMsgType();
        boolean isSelf = message.getDirect() == MsgDirectionEnum.Out;

        bindBubbleVisibility(helper, msgType, isSelf);

        bindMessageStatus(helper, message);
        bindAvatarAndTime(helper, message);

        if (msgType == MsgTypeEnum.text) {
            TextView tv_content = helper.getView(R.id.tv_content);
            // The emoji size is half the content text size in dp, so a 16dp text size yields 8.
            emojiSize = CommonUtils.px2dip(tv_content.getTextSize()) / 2;
            tv_content.setText(EmojiParser.getInstance().parse(activity, message.getContent(), emojiSize));
            bindBubble(helper, item);

        } else if (msgType == MsgTypeEnum.audio) {
            bindAudio(helper, message, isSelf);
            bindBubble(helper, item);

        } else if (msgType == MsgTypeEnum.image) {
            // Images bypass bindBubble because their bubble is hidden; the long press is attached
            // to the image view instead.
            ImageAttachment imageAttachment = (ImageAttachment) message.getAttachment();
            bindImageContent(helper, isSelf, imageAttachment.getPath(), imageAttachment.getThumbUrl(), imageAttachment.getUrl());
            ImageView imageView = helper.getView(R.id.iv_image);
            bindLongClickMenu(helper, imageView, item);
        }

        // The retry listener is attached whenever the fail icon view exists; bindMessageStatus
        // decides whether it is visible.
        View sendFailView = helper.getView(R.id.iv_sendFail);

        if (sendFailView != null) {
            sendFailView.setOnClickListener(view -> onResendClick(message, sendFailView, helper, view));
        }
    }

    /**
     * Only outgoing messages touch the status views; incoming rows leave them as they are. A
     * message counts as read when it is flagged as remotely read or its time is not after
     * remoteReadTime: with remoteReadTime 1000, a message at 900 shows 已读 and one at 1100 shows 未读
     * unless flagged. Blacklisted messages show the fail icon and no read label even when the send
     * succeeded.
     */
    private void bindMessageStatus(BaseViewHolder helper, IMMessage message) {
        MsgStatusEnum status = message.getStatus();
        boolean inBlackList = message.isInBlackList();
        boolean isSelf = message.getDirect() == MsgDirectionEnum.Out;
        boolean isRead = message.isRemoteRead() || (message.getTime() <= remoteReadTime);

        if (isSelf) {
            helper.getView(R.id.pb_sending).setVisibility(status == MsgStatusEnum.sending ? View.VISIBLE : View.GONE);
            helper.getView(R.id.iv_sendFail).setVisibility(status == MsgStatusEnum.fail || inBlackList ? View.VISIBLE : View.GONE);

            if (status == MsgStatusEnum.success && !inBlackList) {
                helper.setText(R.id.tv_isRead, isRead ? "已读" : "未读");
                helper.getView(R.id.tv_isRead).setVisibility(View.VISIBLE);
            } else {
                helper.getView(R.id.tv_isRead).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Outgoing greeting card: the job card plus send status, with a clickable 打招呼设置>> link that
     * opens the common phrases screen.
     */
    private void bindGreetRight(BaseViewHolder helper, ChatMessageItem<IMMessage> item) {
        bindJobCard(helper, item);
        bindMessageStatus(helper, item.getMessage());
        TextView tv_setting = helper.getView(R.id.tv_extraMessage);
        TextSpanUtils.setClickableText(tv_setting, "", "打招呼设置>>", "", s -> openCommonPhrases(s));

    }

    /**
     * The detail card is hidden first and shown only once job data is bound. Cached JSON in the
     * local extension wins and returns early. If it fails to parse, the code falls through to a
     * server request, made only when the remote extension holds cardInfo with a non-empty job_id.
     */
    private void bindJobCard(BaseViewHolder helper, ChatMessageItem<IMMessage> item) {
        bindBubble(helper, item);
        helper.setGone(R.id.ll_jobDetailCard, false);
        helper.setText(R.id.tv_content, item.getMessage().getContent());
        bindAvatarAndTime(helper, item.getMessage());
        String localStation = getLocalExtensionString(item.getMessage(), "key_card_job_info");
        if (!TextUtils.isEmpty(localStation)) {
            try {
                bindJobInfo(helper, new JSONObject(localStation), item.getMessage());
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Map<String, Object> remoteExt = item.getMessage().getRemoteExtension();
        if (remoteExt != null) {
            Map cardInfo = (Map) remoteExt.get("cardInfo");
            if (cardInfo != null) {
                String station = (String) cardInfo.get("job_id");
                if (!TextUtils.isEmpty(station)) {
                    requestRongBlock(helper, station, item.getMessage());
                }
            }
        }
    }

    private void openCommonPhrases(String s) {
        CommonUtils.startActivity(activity, ChatCommonPhrasesActivity.class);
    }

    // 获取chat批量聊天信息
    private void requestChatBatchInfo(BaseViewHolder helper, ChatMessageItem<IMMessage> item) {
        IMMessage message = item.getMessage();
        Map params = new HashMap<>();
        // The history id is read from the item's extras under id and sent as history_id.
        params.put("history_id", item.getExtra("id"));

        NetWorkRequest.request(activity, "get_chat_batch_info", params, res -> {
            handleGreetResponse(message, helper, res);
        });
    }

    // 返回的职位卡片信息
    private void requestRongBlock(BaseViewHolder helper, String jobId, IMMessage message) {
        Map<String, String> params = new HashMap<>();
        params.put("job_id", jobId);
        params.put("rong_id", rongId);

        NetWorkRequest.request(activity, "get_rong_block_v1", params, res -> {
            handleRongBlockResponse(helper, message, res);
        });
    }

    /**
     * The response arrives asynchronously, so the holder may already show another message. The
     * card is bound only if the holder's data index is in range and still holds the same uuid. The
     * data is cached in the local extension either way, so the next bind uses it without a
     * request.
     */
    private void handleRongBlockResponse(BaseViewHolder helper, IMMessage message, String res) {
        try {
            JSONObject jsonObject = new JSONObject(res);
            if (jsonObject.optBoolean("success")) {
                JSONObject jobData = jsonObject.optJSONObject("data");
                int index = helper.getAdapterPosition() - getHeaderLayoutCount();
                if (index >= 0 && index < mData.size()
                        && TextUtils.equals(mData.get(index).getMessage().getUuid(), message.getUuid())) {
                    bindJobInfo(helper, jobData, message);
                }
                putLocalExtension(message, "key_card_job_info", jobData.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*************************************** 职位卡片 ********************************************/
    private void bindJobInfo(BaseViewHolder helper, JSONObject jsonObject, IMMessage message) {
        // Made visible before parsing, so a response without job_info still shows the card with
        // whatever company, HR and chat fields are present.
        helper.setGone(R.id.ll_jobDetailCard, true);
        // 职业信息
        JSONObject station = jsonObject.optJSONObject("job_info");
        if (station != null) {
            // 职位名称
            helper.setText(R.id.tv_jobName, station.optString("station"));
            // 薪资
            helper.setText(R.id.tv_jobSalary, station.optString("salary_text"));
            // 地址
            helper.setText(R.id.tv_address, station.optString("area_name"));
            // 学历
            String edu = station.optString("degree");
            // Education, experience and description each hide their view when the value is empty,
            // keeping an empty chip from showing.
            helper.setGone(R.id.tv_edu, !TextUtils.isEmpty(edu));
            helper.setText(R.id.tv_edu, edu);
            // 经验
            String experience = station.optString("work_year");
            helper.setGone(R.id.tv_workYears, !TextUtils.isEmpty(experience));
            helper.setText(R.id.tv_workYears, experience);
            // 岗位职责
            String description = station.optString("content");
            helper.setGone(R.id.tv_jobDetail, !TextUtils.isEmpty(description));
            helper.setText(R.id.tv_jobDetail, description);
            AutoLineFeedWidget alfw_jobDetailLabel = helper.getView(R.id.alfw_jobDetailLabel);
            alfw_jobDetailLabel.setSpacing(10, 10);
            // Labels are cleared first because a recycled holder still has the previous card's
            // tags. At most three are shown: five tag names add only the first three, and none
            // hides the widget.
            alfw_jobDetailLabel.removeAllViews();
            JSONArray tags = station.optJSONArray("tag_names");
            if (tags != null && tags.length() > 0) {
                for (int i = 0; i < tags.length() && i < 3; i++) {
                    View labelView = LayoutInflater.from(activity).inflate(R.layout.item_search_company_label,
                            alfw_jobDetailLabel, false);
                    TextView textView = labelView.findViewById(R.id.tv_companyLabel);
                    textView.setText(tags.optString(i));
                    alfw_jobDetailLabel.addView(labelView);
                }
            }
            alfw_jobDetailLabel.setVisibility(alfw_jobDetailLabel.getChildCount() > 0 ? View.VISIBLE : View.GONE);
            ConstraintLayout ll_jobDetailCard = helper.getView(R.id.ll_jobDetailCard);
            // Tapping the card opens the job detail screen with the job's job_flag and the current
            // rongId.
            ll_jobDetailCard.setOnClickListener(view -> openJobDetail(station, view));
        }

        // 公司信息
        JSONObject company = jsonObject.optJSONObject("company_info");
        if (company != null) {
            helper.setText(R.id.tv_jobInfo, company.optString("company_info_text"));
        }

        // HR 信息
        JSONObject hrInfo = jsonObject.optJSONObject("hr_info");
        if (hrInfo != null) {
            // 名字
            helper.setText(R.id.tv_hrName, hrInfo.optString("user_name"));
            // 头像
            ImageView userImage = helper.getView(R.id.iv_hrPortrait);
            ImageLoader.getInstance().loadCircleImage(activity, hrInfo.optString("head_photo"), userImage, R.mipmap.chat_user_default);
        }

        // 沟通信息
        JSONObject chatInfo = jsonObject.optJSONObject("chat_info");
        if (chatInfo != null) {
            // 沟通时间
            helper.setText(R.id.tv_communicateTime, chatInfo.optString("first_send_time"));
        }
    }

    private void openJobDetail(JSONObject jobDetail, View view) {
        JobDetailSlideActivity.startForResult(activity, jobDetail.optString("job_flag"), rongId, 262);
    }

    private void bindAudio(BaseViewHolder helper, IMMessage message, boolean isSelf) {
        AudioAttachment audioAttachment = (AudioAttachment) message.getAttachment();
        long duration = audioAttachment.getDuration();
        // Duration in milliseconds is rounded up to whole seconds and capped at 60: 3000 gives 3,
        // 2500 gives 3, and 61200 gives 62, which is shown as 60.
        long seconds = (duration % 1000) == 0 ? (duration / 1000) : (duration / 1000) + 1;
        helper.setText(R.id.tv_content, String.valueOf(seconds > 60 ? 60 : seconds));
        // The local file path is preferred and the remote URL is used only when no local path
        // exists, so a voice message plays without downloading when it is already on disk.
        String finalPath = TextUtils.isEmpty(audioAttachment.getPath()) ? audioAttachment.getUrl() : audioAttachment.getPath();
        helper.getView(R.id.ll_chatBackground).setOnClickListener(view -> playAudio(finalPath, helper, isSelf, view));
    }

    private void playAudio(String path, BaseViewHolder holder, boolean isSelf, View view) {
        VoicePlayer.getInstance().play(activity, Uri.parse(path), false);
    }

    // 聊天布局 判断文字 音频 图片
    private void bindBubbleVisibility(BaseViewHolder holder, MsgTypeEnum msgType, boolean isSelf) {
        // Image messages hide the text bubble and show the image view; only audio shows the play
        // animation. The bubble background is set only while the bubble is visible, right for
        // outgoing and left for incoming.
        holder.getView(R.id.ll_chatBackground).setVisibility(msgType == MsgTypeEnum.image ? View.GONE : View.VISIBLE);
        holder.getView(R.id.iv_image).setVisibility(msgType == MsgTypeEnum.image ? View.VISIBLE : View.GONE);
        holder.getView(R.id.iv_voicePlayAnimation).setVisibility(msgType == MsgTypeEnum.audio ? View.VISIBLE : View.GONE);

        if (holder.getView(R.id.ll_chatBackground).getVisibility() == View.VISIBLE) {
            if (isSelf) {
                holder.setBackgroundRes(R.id.ll_chatBackground, R.drawable.chat_right_bgm);
            } else {
                holder.setBackgroundRes(R.id.ll_chatBackground, R.drawable.chat_left_bgm);
            }
        }
    }

    private void bindBubble(BaseViewHolder helper, ChatMessageItem<IMMessage> item) {
        View bubble = helper.getView(R.id.ll_chatBackground);
        // Layouts without a bubble view attach the long-press menu to the whole row instead.
        bindLongClickMenu(helper, bubble == null ? helper.itemView : bubble, item);
    }

    private void bindTextContent(BaseViewHolder helper, ChatMessageItem<IMMessage> item) {
        helper.setText(R.id.tv_content, item.getMessage().getContent());
    }

    private void bindLongClickMenu(BaseViewHolder helper, View view, ChatMessageItem<IMMessage> item) {
        // The content view is looked up once here and may be null on layouts without tv_content;
        // the copy action checks for that.
        TextView textView=helper.getView(R.id.tv_content);
        view.setOnLongClickListener(v -> {
            return onMessageLongClick(item, helper,textView, view, v);
        });
    }

    private boolean onMessageLongClick(ChatMessageItem item, BaseViewHolder helper,TextView textView, View view, View v) {
        // A new popup is built on each long press. Returning true consumes the event so no click
        // fires after the menu opens.
        final MenuPopup menuPopup = new MenuPopup(mContext, item);
        menuPopup.setOnMenuActionListener((action, data) -> {
            onMessageMenuAction(helper,textView, action, data);
        });
        menuPopup.show(view);
        return true;
    }

    private void onMessageMenuAction(BaseViewHolder helper,TextView textView, MenuPopup.MenuAction action, Object data) {
        // On a successful revoke the popup passes back the replacement message, which is wrapped
        // and stored at the holder's data index, header count removed, and then rebound. Any other
        // result shows a failure toast.
        if (action == MenuPopup.MenuAction.Revoke) {
            if (data instanceof IMMessage) {
                int position = helper.getAdapterPosition();
                getData().set(position - getHeaderLayoutCount(), MessageTypeHelper.getInstance().wrapMessage((IMMessage) data));
                notifyItemChanged(position);
            } else {
                ToastUtils.show("消息撤回失败");
            }
        } else if (action == MenuPopup.MenuAction.Copy) {
            if (textView!=null){
                DeviceInfo.copyToClipboard(textView.getText().toString());
                ToastUtils.show("已复制");
            }
        }
    }

    private void onAvatarClick(IMMessage message, BaseViewHolder helper, View view) {
        if (avatarClickListener != null) {
            // Reports whether the avatar belongs to an outgoing message together with the adapter
            // position, which includes the header offset.
            avatarClickListener.onAvatarClick(message.getDirect() == MsgDirectionEnum.Out, helper.getAdapterPosition());
        }
    }

    private void bindImageContent(BaseViewHolder holder, boolean isMsgFromMe, String localPath, String previewPath, String defaultPath) {

        // Outgoing images display the local file and incoming ones the thumbnail URL. The
        // full-size path is the remote URL, except for an outgoing message without one, which
        // falls back to the local file.
        final String path = isMsgFromMe ? localPath : previewPath;
        final String originalPath = (isMsgFromMe && TextUtils.isEmpty(defaultPath)) ? localPath : defaultPath;

        ImageView iv_image = holder.getView(R.id.iv_image);
        if (!TextUtils.isEmpty(path)) {
            // The path is set as the view's tag before loading, tying the image view to the path
            // it should show.
            iv_image.setTag(path);
            ImageLoader.getInstance().displayImageCached(activity, path, iv_image, R.mipmap.morenzhaopian, true);
        } else {
            holder.setImageResource(R.id.iv_image, R.mipmap.morenzhaopian);
        }

        iv_image.setOnClickListener(view -> {
            openBigPicture(path, originalPath, view);
        });

    }

    private void openBigPicture(String url, String originalUrl, View view) {
        LookAtTheBigPictureActivity.start(activity, url, originalUrl);
    }

    // 重发消息按钮
    private void onResendClick(IMMessage message, View failImage, BaseViewHolder helper, View view) {
        // Without a network only a toast is shown and the fail icon stays. Otherwise the icon is
        // swapped for the progress bar at once, before the send result arrives.
        if (CommonUtils.isNetworkAvailable()) {
            resendMessage(message);
            failImage.setVisibility(View.GONE);
            helper.getView(R.id.pb_sending).setVisibility(View.VISIBLE);
        } else {
            ToastUtils.show("网络不给力，请稍后重试");
        }
    }

    // 发送消息
    private void resendMessage(final IMMessage message) {
        // The message is sent again through the IM message service with the resend flag set. Each
        // callback writes the final status onto the message and refreshes every row, so
        // bindMessageStatus redraws the progress, fail and read views.
        NIMClient.getService(MsgService.class).sendMessage(message, true)
                .setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void param) {
                        message.setStatus(MsgStatusEnum.success);

                        notifyDataSetChanged();
                    }

                    @Override
                    public void onFailed(int code) {
                        message.setStatus(MsgStatusEnum.fail);

                        notifyDataSetChanged();
                    }

                    @Override
                    public void onException(Throwable exception) {
                        message.setStatus(MsgStatusEnum.fail);

                        notifyDataSetChanged();
                    }
                });
    }

    // 点击面试邀请的拒绝按钮
    private void onInterviewReject(ChatMessageItem item, BaseViewHolder helper, View view) {
        if (actionListener != null) {
            actionListener.onInterviewResponse(false, item);
        }
        // The listener receives the choice and the row is rebound right away; the buttons
        // disappear only once the invite step read in bindInterviewInvite has changed.
        notifyItemChanged(helper.getAdapterPosition());
    }

    // 点击面试邀请的同意按钮
    private void onInterviewAccept(ChatMessageItem item, BaseViewHolder helper, View view) {
        if (actionListener != null) {
            actionListener.onInterviewResponse(true, item);
        }
        notifyItemChanged(helper.getAdapterPosition());
    }

    // 点击查看详情 -> 面试通知
    private void openInterviewNote(ChatMessageItem item, View view) {
        CommonUtils.startActivityWithExtra(activity, InterviewNoteDetailActivity.class, "invite_id", item.getInviteId());
    }


    // 点击查看详情 -> 面试通知
    private void openInterviewDetail(ChatMessageItem item, String s) {
        // Unlike openInterviewNote, this starts the detail screen with a request code, so
        // ChatActivity gets a result when it returns.
        CommonUtils.startActivityWithExtra(activity, InterviewNoteDetailActivity.class, "invite_id", item.getInviteId(), 17);
    }

    private void sendGreetReply(BaseViewHolder helper, ChatMessageItem<IMMessage> item, String likeSate) {
        IMMessage message = item.getMessage();
        // The activity performs the like-state change. The callback stores the state and rebinds
        // only on success, so a failed request leaves both buttons in place.
        activity.setLikeState(item, likeSate, success -> onGreetResult(message, likeSate, helper, success));
    }

    private void onGreetResult(IMMessage message, String likeState, BaseViewHolder helper, Boolean success) {
        if (success) {
            putLocalExtension(message, "key_left_greet_click", likeState);
            notifyItemChanged(helper.getAdapterPosition());
        }
    }

    private void handleGreetResponse(IMMessage message, BaseViewHolder helper, String s) {
        try {
            JSONObject json = new JSONObject(s);
            if (json.optBoolean("success")) {
                // Only like states "1" and "2" are stored and rebound; any other value stores
                // nothing, so the next bind of this row sends the request again.
                String likeState = json.optJSONObject("data").optString("like_state");
                if (TextUtils.equals("1", likeState)) {
                    putLocalExtension(message, "key_left_greet_click", "1");
                    notifyItemChanged(helper.getAdapterPosition());
                } else if (TextUtils.equals("2", likeState)) {
                    putLocalExtension(message, "key_left_greet_click", "2");
                    notifyItemChanged(helper.getAdapterPosition());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty string when the extension map or the key is missing, so callers compare
     * against "1" or "2" without null checks.
     */
    private String getLocalExtensionString(IMMessage message, String key) {
        String value = "";
        Map<String, Object> localExt = message.getLocalExtension();
        if (localExt != null) {
            Object obj = localExt.get(key);
            if (obj != null) {
                value = String.valueOf(obj);
            }
        }
        return value;
    }

    /**
     * Creates the extension map when the message has none. The whole map is written back and the
     * message is persisted through the message service, so the stored state survives reloading the
     * conversation.
     */
    private void putLocalExtension(IMMessage message, String key, String value) {
        Map<String, Object> localExt = message.getLocalExtension();
        if (localExt == null) {
            localExt = new HashMap<>();
        }
        localExt.put(key, value);
        message.setLocalExtension(localExt);
        NIMClient.getService(MsgService.class).updateIMMessage(message);
    }

    private void initUpFetchHeader() {
        // Inflated without a parent because it is attached later as a header view by
        // setUpFetchEnable.
        upFetchView = LayoutInflater.from(activity).inflate(R.layout.layout_upfetch_load_progress, null);
        upFetchLayout = upFetchView.findViewById(R.id.ll_upFetchLoad);
        upFetchText = upFetchView.findViewById(R.id.tv_loadText);
        upFetchProgress = upFetchView.findViewById(R.id.pb_loadProgress);
        // Tapping the header row calls the stored up-fetch listener, for example to retry after
        // showLoadFailed.
        upFetchLayout.setOnClickListener(view -> onUpFetchClick(view));
    }

    private void onUpFetchClick(View view) {
        if (upFetchListener != null) {
            upFetchListener.onUpFetch();
        }
    }

    /**
     * 添加一条消息
     */
    public void addMessage(IMMessage message) {
        // Appends at the end, so a new message lands below the existing ones.
        addData(MessageTypeHelper.getInstance().wrapMessage(message));
    }

    /**
     * 批量添加
     */
    public void addMessages(int position, List<IMMessage> messages) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        List<ChatMessageItem<IMMessage>> items = new ArrayList<>();
        // Messages are wrapped in reverse order before insertion, so [a, b, c] is inserted at
        // position as c, b, a. Null or empty input changes nothing.
        for (int i = messages.size() - 1; i >= 0; --i) {
            IMMessage message = messages.get(i);
            items.add(MessageTypeHelper.getInstance().wrapMessage(message));
        }
        addData(position, items);
    }

    /**
     * 显示加载失败
     */
    public void showLoadFailed() {
        // Keeps the header visible but swaps the spinner for failure text; tapping it then runs
        // the up-fetch listener again.
        upFetchLayout.setVisibility(View.VISIBLE);
        upFetchProgress.setVisibility(View.GONE);
        upFetchText.setText("加载失败");
    }

    @Override
    public void setUpFetchEnable(boolean isUpFetchEnable) {
        super.setUpFetchEnable(isUpFetchEnable);
        // Adding or removing the header changes getHeaderLayoutCount, which every position
        // conversion in this adapter depends on.
        if (isUpFetchEnable) {
            addHeaderView(upFetchView);
        } else {
            removeHeaderView(upFetchView);
        }
    }

    @Override
    public void setUpFetchListener(UpFetchListener upFetchListener) {
        super.setUpFetchListener(upFetchListener);
        // Also kept locally because the header row's click handler calls it directly.
        this.upFetchListener = upFetchListener;
    }

    @Override
    public void setUpFetching(boolean upFetching) {
        super.setUpFetching(upFetching);
        // The header is shown only while fetching, and the spinner and loading text are restored
        // each time, undoing any failure state.
        upFetchLayout.setVisibility(upFetching ? View.VISIBLE : View.GONE);
        upFetchProgress.setVisibility(View.VISIBLE);
        upFetchText.setText("加载中...");
    }

    public void setActionListener(InterviewActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setAvatarClickListener(AvatarClickListener listener) {
        this.avatarClickListener = listener;
    }

    public void setRongId(String rongId) {
        this.rongId = rongId;
    }

    /********************************** 接口 ***********************************/
    public interface InterviewActionListener {
        /**
         * accept is true for the agree button and false for reject; it fires before the row is
         * rebound.
         */
        void onInterviewResponse(boolean accept, ChatMessageItem<IMMessage> item);
    }

    public interface AvatarClickListener {
        /**
         * itemPosition is the adapter position, header included.
         */
        void onAvatarClick(boolean isMine, int itemPosition);
    }

}
