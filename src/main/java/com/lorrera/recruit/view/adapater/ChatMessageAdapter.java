/*
 * Binds instant-messaging messages to the rows of a multi-layout chat list and handles taps on
 * them. Each ChatMessageItem wraps an IMMessage, and its item type picks both the layout
 * registered in the constructor and the binder that convert dispatches to. The binders share
 * several pieces of state: the avatar URLs, a read-boundary time, and the presenter's per-uuid
 * maps of time labels and resume details. New or replaced messages always pass through
 * ImMessageClassifier before they enter the list. A header row for loading older messages is built
 * in the constructor and added or removed by setUpFetchEnable. Data indexes are shifted by
 * getHeaderLayoutCount() whenever an adapter position is needed.
 */
package com.lorrera.recruit.view.adapater;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorrera.basic.util.device.DeviceInfo;
import com.lorrera.component.chat.model.ChatMessageItem;
import com.lorrera.component.chat.popup.MenuPopup;
import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.ChatPresenter;
import com.lorrera.recruit.utils.AudioPlayer;
import com.lorrera.recruit.utils.CommonUtils;
import com.lorrera.recruit.utils.ImMessageClassifier;
import com.lorrera.recruit.utils.ImageLoader;
import com.lorrera.recruit.utils.LinkSpan;
import com.app.huibo.utils.ToastUtils;
import com.lorrera.recruit.utils.UrlConfig;
import com.lorrera.recruit.view.ChatCommonPhrasesActivity;
import com.lorrera.recruit.view.InterviewNoteDetailActivity;
import com.app.huibo.activity.LookAtTheBigPictureActivity;
import com.lorrera.recruit.widget.EmojiParser;
import com.makeramen.roundedimageview.RoundedImageView;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.text.MessageFormat;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatMessageAdapter extends BaseMultiItemQuickAdapter<ChatMessageItem<IMMessage>, BaseViewHolder> {

    private Activity activity;
    private LinearLayout upFetchLayout;
    private ProgressBar loadProgressBar;
    private TextView loadTextView;
    private UpFetchListener upFetchListener;
    /**
     * Supplies the time-label map and the resume-detail cache, both keyed by message uuid, and
     * performs detail loads and opens the resume screen.
     */
    private ChatPresenter dataStore;
    private View loadMoreView;
    /**
     * Recomputed from the text view's size on every text bind, so whatever value it held before is
     * overwritten.
     */
    private int emojiSize = 0;
    /**
     * Outgoing messages whose time is at or below this value are shown as read even when the SDK's
     * isRemoteRead() is false. For example, with a boundary of 1000, a message at time 900 reads
     * "read" and one at 1100 depends on isRemoteRead().
     */
    private long readBoundaryTime = 0L;
    private ResumeDecisionListener decisionListener;
    /**
     * Both URLs stay empty until setAvatarUrls is called.
     */
    private String otherAvatarUrl = "";
    private String selfAvatarUrl = "";

    /**
     * Types 7 and 8 share the revoke layout, and types 3 and 9 share the right-hand interview
     * layout; each type still gets its own binder in convert. initHeaderView must run here,
     * because setUpFetching and showUpFetchFailed dereference the header views without null
     * checks.
     */
    public ChatMessageAdapter(Activity activity, List<ChatMessageItem<IMMessage>> list, ChatPresenter dataStore) {
        super(list);
        this.activity = activity;
        this.dataStore = dataStore;
        addItemType(1, R.layout.enp_chatting_item_left);
        addItemType(2, R.layout.enp_chatting_item_right);
        addItemType(3, R.layout.enp_chatting_item_interview_right);
        addItemType(4, R.layout.enp_chatting_item_interview_left);
        addItemType(5, R.layout.enp_chatting_item_resume);
        addItemType(6, R.layout.enp_chatting_item_right_auto_chat);
        addItemType(7, R.layout.enp_chatting_item_revoke_message);
        addItemType(8, R.layout.enp_chatting_item_revoke_message);
        addItemType(9, R.layout.enp_chatting_item_interview_right);
        initHeaderView();
    }

    /**
     * Only sets the fields and does not notify, so rows already on screen keep their old avatars
     * until they are rebound.
     */
    public void setAvatarUrls(String otherUrl, String selfUrl) {
        otherAvatarUrl = otherUrl;
        selfAvatarUrl = selfUrl;
    }

    /**
     * Also does not notify; rows pick up the new boundary the next time they are bound.
     */
    public void setReadBoundaryTime(long readBoundaryTime) {
        this.readBoundaryTime = readBoundaryTime;
    }

    /**
     * Invoked by the accept and reject buttons on the type-4 card, with the item that was tapped.
     */
    public interface ResumeDecisionListener {
        void onDecision(boolean isAccept, ChatMessageItem<IMMessage> messageItem);
    }

    public void setResumeDecisionListener(ResumeDecisionListener listener) {
        this.decisionListener = listener;
    }

    /**
     * Keeps the header visible but replaces the spinner with the failure text. The next
     * setUpFetching call restores the spinner and the loading text.
     */
    public void showUpFetchFailed() {
        loadProgressBar.setVisibility(View.GONE);
        loadTextView.setText("加载失败");
    }

    @Override
    public void setUpFetching(boolean isUpFetching) {
        super.setUpFetching(isUpFetching);
        upFetchLayout.setVisibility(isUpFetching ? View.VISIBLE : View.GONE);
        loadProgressBar.setVisibility(View.VISIBLE);
        loadTextView.setText("加载中...");
    }

    @Override
    protected void convert(BaseViewHolder helper, ChatMessageItem<IMMessage> item) {
        // Types 1 and 2, and any value not listed, fall to the default branch, which binds a plain
        // message without the auto-reply footer.
        switch (item.getItemType()) {
            case 8:
            case 7:
                convertRevoke(helper, item);
                break;
            case 6:
                convertNormalMessage(helper, item, true);
                break;
            case 9:
                convertJobChatLink(helper, item);
                break;
            case 3:
                convertInterviewInvite(helper, item);
                break;
            case 4:
                convertHrReply(helper, item);
                break;
            case 5:
                convertResumeCard(helper, item);
                break;
            default:
                convertNormalMessage(helper, item, false);
                break;
        }
    }

    /**
     * Counts data items only; the up-fetch header is not included.
     */
    public int getMessageCount() {
        return mData.size();
    }

    /**
     * Takes a data index, not an adapter position, so a caller holding an adapter position must
     * subtract the header count first.
     */
    public IMMessage getMessage(int position) {
        return mData.get(position).getMessage();
    }

    /**
     * The header's view references are kept in fields so the up-fetch methods can update them
     * later. Tapping the header calls the stored up-fetch listener, which lets the user retry a
     * load by hand.
     */
    private void initHeaderView() {
        loadMoreView = LayoutInflater.from(activity).inflate(R.layout.enp_layout_upfetch_load_progress, null);
        upFetchLayout = loadMoreView.findViewById(R.id.ll_upFetchLoad);
        loadTextView = loadMoreView.findViewById(R.id.tv_loadText);
        loadProgressBar = loadMoreView.findViewById(R.id.pb_loadProgress);
        upFetchLayout.setOnClickListener(v -> onUpFetchClick(v));
    }

    @Override
    public void setUpFetchEnable(boolean isUpFetchEnable) {
        // The header is attached only while up-fetch is enabled. This keeps the header count, and
        // so every position offset, at zero when it is off.
        super.setUpFetchEnable(isUpFetchEnable);
        if (isUpFetchEnable) {
            addHeaderView(loadMoreView);
        } else {
            removeHeaderView(loadMoreView);
        }
    }

    @Override
    public void setUpFetchListener(UpFetchListener upFetchListener) {
        // A local copy is kept so the header click handler can call the listener.
        super.setUpFetchListener(upFetchListener);
        this.upFetchListener = upFetchListener;
    }

    /**
     * Shared by the plain left and right rows and the auto-reply row. It first sets bubble
     * visibility and send status, then the time label and the avatar, then content by message
     * type, and finally the resend handler. Message types other than text, audio and image get no
     * content binding here.
     */
    private void convertNormalMessage(BaseViewHolder helper, ChatMessageItem<IMMessage> item, boolean isAutoReply) {
        IMMessage message = item.getMessage();
        MsgStatusEnum msgStatus = message.getStatus();
        MsgTypeEnum msgType = message.getMsgType();
        boolean fromSelf = message.getDirect() == MsgDirectionEnum.Out;
        // The same read rule appears in every binder that shows send status.
        boolean remoteRead = message.isRemoteRead() || message.getTime() <= readBoundaryTime;
        updateBubbleStyle(helper, msgType, fromSelf);
        updateSendStatus(helper, msgStatus, remoteRead, fromSelf, message.isInBlackList());
        // Missing or empty labels hide the time row, so only messages the presenter has given a
        // label to show a timestamp.
        String messageTime = dataStore.getTimeTexts().get(message.getUuid());
        if (TextUtils.isEmpty(messageTime)) {
            helper.getView(R.id.tv_time).setVisibility(View.GONE);
        } else {
            helper.setText(R.id.tv_time, messageTime);
            helper.getView(R.id.tv_time).setVisibility(View.VISIBLE);
        }
        RoundedImageView avatarView = helper.getView(R.id.iv_head);
        // Outgoing rows use the self avatar and the HR placeholder; incoming rows use the other
        // party's avatar and the default head placeholder.
        Glide.with(activity).load(fromSelf ? selfAvatarUrl : otherAvatarUrl).apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .placeholder((fromSelf ? R.mipmap.enp_chat_hr_default : R.mipmap.enp_head_male_icon)).into(avatarView);
        if (msgType == MsgTypeEnum.text) {
            TextView contentView = helper.getView(R.id.tv_content);
            // The emoji size is half the text size converted to dp. For example, if px2dp returns
            // 16, emojis are parsed at size 8.
            emojiSize = CommonUtils.px2dp(contentView.getTextSize()) / 2;
            contentView.setText(EmojiParser.getInstance().parse(activity, message.getContent(), emojiSize));
            bindBubbleLongClick(helper, item);
        } else if (msgType == MsgTypeEnum.audio) {
            bindAudioMessage(helper, message, fromSelf);
            bindBubbleLongClick(helper, item);
        } else if (msgType == MsgTypeEnum.image) {
            // The cast relies on image-type messages carrying an ImageAttachment.
            ImageAttachment imageAttachment = (ImageAttachment) message.getAttachment();
            bindImageMessage(helper, fromSelf, imageAttachment.getPath(), imageAttachment.getThumbUrl(), imageAttachment.getUrl());
            // The long press is attached to the image view rather than the bubble, because
            // updateBubbleStyle hides the bubble for image messages.
            bindLongClick(helper, helper.getView(R.id.iv_image), item);
        }
        // getView can return null when the inflated layout has no such view, so the handler is
        // bound only when it exists.
        View sendFailView = helper.getView(R.id.iv_sendFail);
        if (sendFailView != null) {
            sendFailView.setOnClickListener(v -> onResendClick(message, sendFailView, helper, v));
        }
        // Only type-6 rows show this footer; its link opens the common-phrases screen.
        if (isAutoReply) {
            helper.setText(R.id.tv_autoChatSetting, CommonUtils.fromHtml("以上是打招呼的内容，<font color=#426fe6>打招呼设置>></font>"));
            helper.getView(R.id.tv_autoChatSetting).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtils.startActivity(activity, ChatCommonPhrasesActivity.class);
                }
            });
        }
    }

    /**
     * The row's content text view is captured with the handler so that a Copy action from the menu
     * can read its current text.
     */
    private void bindLongClick(BaseViewHolder helper, View bubbleView, ChatMessageItem<IMMessage> item) {
        TextView contentView = helper.getView(R.id.tv_content);
        bubbleView.setOnLongClickListener(v -> showMessageMenu(item, helper, contentView, bubbleView, v));
    }

    /**
     * Rows without a bubble view fall back to the whole item view as the long-press target.
     */
    private void bindBubbleLongClick(BaseViewHolder helper, ChatMessageItem<IMMessage> item) {
        View bubbleView = helper.getView(R.id.ll_chatBackground);
        if (bubbleView == null) {
            bubbleView = helper.itemView;
        }
        bindLongClick(helper, bubbleView, item);
    }

    private void bindAudioMessage(BaseViewHolder helper, IMMessage message, boolean fromSelf) {
        AudioAttachment audioAttachment = (AudioAttachment) message.getAttachment();
        long duration = audioAttachment.getDuration();
        // round the duration up to whole seconds, shown at most as 60
        long seconds = (duration % 1000L == 0L) ? (duration / 1000L) : (duration / 1000L + 1L);
        // Worked cases: 2500 ms has a remainder of 500, so it shows 3; 3000 ms shows 3; 75000 ms
        // becomes 75 and is capped to 60.
        helper.setText(R.id.tv_content, String.valueOf(seconds > 60L ? 60L : seconds));
        // A non-empty local path is used first, so a clip recorded on this device plays from disk;
        // otherwise the remote URL is used.
        String audioPath = TextUtils.isEmpty(audioAttachment.getPath()) ? audioAttachment.getUrl() : audioAttachment.getPath();
        // The last argument passes 1 for outgoing clips and 2 for incoming ones, so the player can
        // tell the two directions apart.
        helper.getView(R.id.ll_chatBackground).setOnClickListener(v -> AudioPlayer.getInstance().play(audioPath, (ImageView) helper.getView(R.id.iv_voicePlayAnimation), fromSelf ? 1 : 2));
    }

    /**
     * Revoke rows show only the message content, with no avatar, status or long-press menu.
     */
    private void convertRevoke(BaseViewHolder helper, ChatMessageItem<IMMessage> item) {
        helper.setText(R.id.tv_content, item.getMessage().getContent());
    }

    /**
     * Shows the other party's avatar, the message text and the time label, and fills the resume
     * card from the presenter's cache.
     */
    private void convertResumeCard(BaseViewHolder helper, ChatMessageItem<IMMessage> item) {
        bindBubbleLongClick(helper, item);
        IMMessage message = item.getMessage();
        String messageTime = dataStore.getTimeTexts().get(message.getUuid());
        if (TextUtils.isEmpty(messageTime)) {
            helper.getView(R.id.tv_time).setVisibility(View.GONE);
        } else {
            helper.setText(R.id.tv_time, messageTime);
            helper.getView(R.id.tv_time).setVisibility(View.VISIBLE);
        }
        ImageView headView = helper.getView(R.id.iv_chatHeader);
        Glide.with(activity).load(otherAvatarUrl).apply(RequestOptions.bitmapTransform(new CircleCrop())).placeholder(R.mipmap.enp_head_male_icon).into(headView);
        ImageLoader.getInstance().displayWithCache(activity, otherAvatarUrl, (ImageView) helper.getView(R.id.iv_chatHeader), R.mipmap.enp_chat_user_default, false);
        helper.setText(R.id.tv_content, message.getContent());
        JSONObject resumeInfo = dataStore.getChatDetails().get(message.getUuid());
        // With no cached details for this uuid, the card is hidden and, once per uuid, a load is
        // requested with this adapter passed in.
        if (resumeInfo == null) {
            helper.setGone(R.id.rl_resumeInfo, false);
            if (!dataStore.getChatDetails().containsKey(message.getUuid())) {
                dataStore.loadChatDetail(message.getUuid(), this);
            }
        } else {
            bindResumeInfo(helper, resumeInfo);
        }
    }

    /**
     * Fills the card from a JSON object and makes it visible. The summary line joins work years,
     * degree, age, height and weight, putting " · " only between non-empty parts. For example,
     * with work years empty, degree "A" and age "B", it shows "A · B" with no leading separator.
     */
    public void bindResumeInfo(BaseViewHolder helper, final JSONObject resumeInfo) {
        helper.setGone(R.id.rl_resumeInfo, true);
        helper.setText(R.id.tv_resumePeopleName, resumeInfo.optString("user_name"));
        String chatTime = resumeInfo.optString("accession_time");
        // The state label is shown only when accession_time is non-empty.
        helper.setGone(R.id.tv_state, !TextUtils.isEmpty(chatTime));
        String age = resumeInfo.optString("age");
        String degree = resumeInfo.optString("degree");
        String workYear = resumeInfo.optString("work_year");
        String stature = resumeInfo.optString("stature");
        String avoirdupois = resumeInfo.optString("avoirdupois");
        StringBuilder content = new StringBuilder();
        content.append(workYear);
        if (!TextUtils.isEmpty(degree)) {
            content.append((content.length() > 0) ? " · " : "");
            content.append(degree);
        }
        if (!TextUtils.isEmpty(age)) {
            content.append((content.length() > 0) ? " · " : "");
            content.append(age);
        }
        if (!TextUtils.isEmpty(stature)) {
            content.append((content.length() > 0) ? " · " : "");
            content.append(stature);
        }
        if (!TextUtils.isEmpty(avoirdupois)) {
            content.append((content.length() > 0) ? " · " : "");
            content.append(avoirdupois);
        }
        helper.setText(R.id.tv_userBaseInfo, content);
        RoundedImageView headView = helper.getView(R.id.iv_resumeHeader);
        Glide.with(activity).load(resumeInfo.optString("photo")).apply(RequestOptions.bitmapTransform(new CircleCrop())).placeholder(R.mipmap.enp_head_male_icon).into(headView);
        LinearLayout positionLayout = helper.getView(R.id.ll_addPositionInfo);
        // Rows are recycled, so the old entries are cleared first; without this, work and
        // education entries would pile up across binds.
        positionLayout.removeAllViews();
        JSONArray array = resumeInfo.optJSONArray("resume_works");
        if (array != null && array.length() > 0) {
            positionLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < array.length(); i++) {
                View positionView = LayoutInflater.from(activity).inflate(R.layout.enp_layout_fast_auto_chat_item_1, null);
                TextView positionTitleTextView = positionView.findViewById(R.id.tv_position);
                TextView workTimeTextView = positionView.findViewById(R.id.tv_workYears);
                JSONObject object = array.optJSONObject(i);
                String station = object.optString("station");
                String companyName = object.optString("company_name");
                // The separator appears only after a non-empty station. "Cashier" with company "X"
                // gives "Cashier · X", and an empty station gives just "X".
                positionTitleTextView.setText(MessageFormat.format("{0}{1}{2}", station, TextUtils.isEmpty(station) ? "" : " · ", companyName));
                workTimeTextView.setText(array.optJSONObject(i).optString("work_time"));
                positionLayout.addView(positionView);
            }
        } else {
            positionLayout.setVisibility(View.GONE);
        }
        LinearLayout schoolLayout = helper.getView(R.id.ll_addCompanyInfo);
        schoolLayout.removeAllViews();
        JSONArray eduArray = resumeInfo.optJSONArray("resume_edus");
        if (eduArray != null && eduArray.length() > 0) {
            schoolLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < eduArray.length(); i++) {
                View schoolView = LayoutInflater.from(activity).inflate(R.layout.enp_layout_fast_auto_chat_item_1, null);
                TextView schoolNameTextView = schoolView.findViewById(R.id.tv_position);
                TextView schoolTimeTextView = schoolView.findViewById(R.id.tv_workYears);
                JSONObject object = eduArray.optJSONObject(i);
                String school = object.optString("school");
                String major = object.optString("major_desc");
                // Same pattern as the work entries: "S" with major "M" gives "S · M", and an empty
                // school leaves only the major.
                schoolNameTextView.setText(MessageFormat.format("{0}{1}{2}", school, TextUtils.isEmpty(school) ? "" : " · ", major));
                schoolTimeTextView.setText(object.optString("date_text"));
                schoolLayout.addView(schoolView);
            }
        } else {
            schoolLayout.setVisibility(View.GONE);
        }
        String chatPosition = resumeInfo.optString("chat_job_station");
        String chatSalary = resumeInfo.optString("chat_job_salary");
        // The salary is put in parentheses only when present; otherwise just the position and a
        // trailing space follow the label.
        String salaryText = TextUtils.isEmpty(chatSalary) ? "" : ("(" + chatSalary + ")");
        helper.setText(R.id.tv_chatPosition, "沟通职位：" + chatPosition + " " + salaryText);
        // The ids are read from the JSON at click time; optString yields an empty string for a
        // missing key.
        helper.getView(R.id.rl_resumeInfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String resumeId = resumeInfo.optString("resume_id");
                String applyId = resumeInfo.optString("apply_id");
                dataStore.openResumeDetailWithIds(resumeId, applyId);
            }
        });
    }

    /**
     * Shows a fixed question text. At invite step 5 or 6 the buttons are replaced by a result
     * label: step 5 shows the passed text and step 6 the not-passed text. Any other step shows the
     * accept and reject buttons.
     */
    private void convertHrReply(BaseViewHolder helper, ChatMessageItem<IMMessage> item) {
        bindBubbleLongClick(helper, item);
        IMMessage message = item.getMessage();
        helper.setText(R.id.tv_content, "您好，我之前参加了贵公司的面试，可否给到面试结果？");
        int inviteStep = ImMessageClassifier.getInstance().getInviteStep(item.getInviteId());
        if (inviteStep == 5 || inviteStep == 6) {
            helper.setGone(R.id.ll_bottomButton, false);
            helper.setGone(R.id.view_bottomLineHorizontal, false);
            helper.setGone(R.id.tv_extraMessage, true);
            ((TextView) helper.getView(R.id.tv_extraMessage)).setText(inviteStep == 5 ? "已通过" : "未通过");
        } else {
            // Each button reports the decision and then rebinds this row, so the step lookup runs
            // again and can swap the buttons for a result label.
            helper.getView(R.id.tv_reject).setOnClickListener(v -> onRejectInvite(item, helper, v));
            helper.getView(R.id.tv_agree).setOnClickListener(v -> onAcceptInvite(item, helper, v));
            helper.setGone(R.id.ll_bottomButton, true);
            helper.setGone(R.id.view_bottomLineHorizontal, true);
            helper.setGone(R.id.tv_extraMessage, false);
        }
    }

    /**
     * Uses the shared interview layout to show the message text, the send status and a link that
     * opens the job linked to this chat.
     */
    private void convertJobChatLink(BaseViewHolder helper, ChatMessageItem<IMMessage> item) {
        bindBubbleLongClick(helper, item);
        IMMessage message = item.getMessage();
        helper.setText(R.id.tv_content, message.getContent());
        MsgStatusEnum msgStatus = message.getStatus();
        boolean fromSelf = message.getDirect() == MsgDirectionEnum.Out;
        boolean remoteRead = message.isRemoteRead() || message.getTime() <= readBoundaryTime;
        updateSendStatus(helper, msgStatus, remoteRead, fromSelf, message.isInBlackList());
        TextView linkView = helper.getView(R.id.tv_extraMessage);
        linkView.setVisibility(View.VISIBLE);
        linkView.setText("查看沟通职位");
        linkView.setTextColor(ContextCompat.getColor(mContext, R.color.enp_base_color));
        linkView.setOnClickListener(v -> openJobDetail(item, v));
    }

    /**
     * Shows the fixed sent-invite text, the send status and the avatar, then a detail link whose
     * prefix depends on the invite step.
     */
    private void convertInterviewInvite(BaseViewHolder helper, ChatMessageItem<IMMessage> item) {
        bindBubbleLongClick(helper, item);
        IMMessage message = item.getMessage();
        helper.setText(R.id.tv_content, "已向求职者发送面试邀请");
        MsgStatusEnum msgStatus = message.getStatus();
        boolean fromSelf = message.getDirect() == MsgDirectionEnum.Out;
        boolean remoteRead = message.isRemoteRead() || message.getTime() <= readBoundaryTime;
        updateSendStatus(helper, msgStatus, remoteRead, fromSelf, message.isInBlackList());
        int inviteStep = ImMessageClassifier.getInstance().getInviteStep(item.getInviteId());
        RoundedImageView avatarView = helper.getView(R.id.iv_head);
        Glide.with(activity).load(!fromSelf ? otherAvatarUrl : selfAvatarUrl).apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .placeholder((fromSelf ? R.mipmap.enp_chat_hr_default : R.mipmap.enp_head_male_icon)).into(avatarView);
        // Steps 4 and above collapse to 2, so every later step is shown as accepted. For example,
        // step 5 shows the accepted prefix.
        if (inviteStep >= 4) {
            inviteStep = 2;
        }
        // Steps 2 and 3 show an accepted or rejected prefix before the link. Every other step
        // shows the link alone, which opens the same detail screen with the same invite id.
        if (inviteStep == 2 || inviteStep == 3) {
            TextView linkView = helper.getView(R.id.tv_extraMessage);
            linkView.setVisibility(View.VISIBLE);
            LinkSpan.setLinkText(linkView, "求职者" + (inviteStep == 2 ? "已接受" : "已拒绝") + "，", "查看详情>>", "", linkText -> openResultDetail(item, linkText));
        } else {
            TextView linkView = helper.getView(R.id.tv_extraMessage);
            linkView.setVisibility(View.VISIBLE);
            LinkSpan.setLinkText(linkView, "", "查看详情>>", "", linkText -> openInviteDetail(item, linkText));
        }
    }

    private void openInviteDetail(ChatMessageItem item, String linkText) {
        // Opens the interview detail screen with the item's invite id under the "invite_id" extra.
        CommonUtils.startActivityWithExtra(activity, InterviewNoteDetailActivity.class, "invite_id", item.getInviteId());
    }

    private void openResultDetail(ChatMessageItem item, String linkText) {
        CommonUtils.startActivityWithExtra(activity, InterviewNoteDetailActivity.class, "invite_id", item.getInviteId());
    }

    /**
     * Returning true consumes the long press, so no click fires after it. A new menu popup is
     * built on every press.
     */
    private boolean showMessageMenu(ChatMessageItem item, BaseViewHolder helper, TextView contentView, View bubbleView, View menuView) {
        MenuPopup menu = new MenuPopup(mContext, item);
        menu.setOnMenuActionListener((action, actionData) -> onMenuAction(helper, contentView, action, actionData));
        menu.show(bubbleView);
        return true;
    }

    /**
     * Without a network connection, only a toast is shown and the fail icon stays. Otherwise the
     * fail icon is swapped for the spinner at once, before the send callback reports.
     */
    private void onResendClick(IMMessage message, View sendFailView, BaseViewHolder helper, View v) {
        if (!CommonUtils.isNetworkAvailable()) {
            ToastUtils.show("网络不给力，请稍后重试");
            return;
        }
        resendMessage(message);
        sendFailView.setVisibility(View.GONE);
        helper.getView(R.id.pb_sending).setVisibility(View.VISIBLE);
    }

    private void onUpFetchClick(View v) {
        if (upFetchListener != null) {
            upFetchListener.onUpFetch();
        }
    }

    /**
     * For Revoke, an IMMessage in actionData is treated as the replacement message: it is
     * classified and stored at the adapter position minus the header count, then that row is
     * rebound. Any other actionData shows a failure toast. Copy puts the content view's text on
     * the clipboard.
     */
    private void onMenuAction(BaseViewHolder helper, TextView contentView, MenuPopup.MenuAction action, Object actionData) {
        if (action == MenuPopup.MenuAction.Revoke) {
            if (actionData instanceof IMMessage) {
                int position = helper.getAdapterPosition();
                getData().set(position - getHeaderLayoutCount(), ImMessageClassifier.getInstance().classify((IMMessage) actionData));
                notifyItemChanged(position);
            } else {
                ToastUtils.show("消息撤回失败");
            }
        } else if (action == MenuPopup.MenuAction.Copy) {
            if (contentView != null) {
                DeviceInfo.copyToClipboard(contentView.getText().toString());
                ToastUtils.show("已复制");
            }
        }
    }

    /**
     * Scans from the last item backwards and acts only on the first uuid match. A non-null new
     * message is classified and replaces the old one; null removes the item. Either way the notify
     * uses the index plus the header count. If nothing matches, nothing changes.
     */
    public void replaceMessage(IMMessage oldMessage, IMMessage newMessage) {
        for (int i = mData.size() - 1; i >= 0; i--) {
            if (TextUtils.equals(mData.get(i).getMessage().getUuid(), oldMessage.getUuid())) {
                if (newMessage != null) {
                    mData.set(i, ImMessageClassifier.getInstance().classify(newMessage));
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
     * The position is a data index, and the message is classified before insertion.
     */
    public void addMessageAt(int position, IMMessage message) {
        addData(position, ImMessageClassifier.getInstance().classify(message));
    }

    public void addMessage(IMMessage message) {
        addData(ImMessageClassifier.getInstance().classify(message));
    }

    /**
     * Does nothing unless showSendStatus is true, which callers set for outgoing messages. A
     * sending message shows the spinner, and a failed or blacklisted one shows the fail icon. A
     * successful message that is not blacklisted shows read or unread.
     */
    private void updateSendStatus(BaseViewHolder helper, MsgStatusEnum msgStatus, boolean isRead, boolean showSendStatus, boolean isBlack) {
        if (showSendStatus) {
            helper.getView(R.id.pb_sending).setVisibility(msgStatus == MsgStatusEnum.sending ? View.VISIBLE : View.GONE);
            helper.getView(R.id.iv_sendFail).setVisibility((msgStatus == MsgStatusEnum.fail || isBlack) ? View.VISIBLE : View.GONE);
            if (msgStatus == MsgStatusEnum.success && !isBlack) {
                helper.setText(R.id.tv_isRead, isRead ? "已读" : "未读");
                helper.getView(R.id.tv_isRead).setVisibility(View.VISIBLE);
            } else {
                helper.getView(R.id.tv_isRead).setVisibility(View.GONE);
            }
        }
    }

    private void resendMessage(IMMessage message) {
        // The callback sets the final status on the message object and rebinds the whole list,
        // since the row's position is not tracked here. The resend row's spinner then gives way to
        // either the read label or the fail icon.
        NIMClient.getService(MsgService.class).sendMessage(message, true).setCallback(new RequestCallback<Void>() {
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

    /**
     * Outgoing images show the local file and open the origin URL, or the local file if there is
     * no origin URL. Incoming images show the thumbnail and open the origin URL. An empty display
     * path shows the default picture, but the tap handler is still bound.
     */
    private void bindImageMessage(BaseViewHolder helper, boolean fromSelf, String localPath, String thumbUrl, String originUrl) {
        String displayPath;
        String originPath;
        if (fromSelf) {
            displayPath = localPath;
            originPath = TextUtils.isEmpty(originUrl) ? localPath : originUrl;
        } else {
            displayPath = thumbUrl;
            originPath = originUrl;
        }
        ImageView imageView = helper.getView(R.id.iv_image);
        if (!TextUtils.isEmpty(displayPath)) {
            imageView.setTag(displayPath);
            ImageLoader.getInstance().displayWithCache(activity, displayPath, imageView, R.mipmap.enp_morenzhaopian, true);
        } else {
            helper.setImageResource(R.id.iv_image, R.mipmap.enp_morenzhaopian);
        }
        final String finalDisplayPath = displayPath;
        final String finalOriginPath = originPath;
        imageView.setOnClickListener(v -> showBigPicture(finalDisplayPath, finalOriginPath, v));
    }

    private void showBigPicture(String thumbPicPath, String originPicPath, View cell) {
        LookAtTheBigPictureActivity.start(activity, thumbPicPath, originPicPath);
    }

    /**
     * Image rows hide the bubble and show the image view, and audio rows show the play-animation
     * icon. The bubble background is set only while the bubble is visible: the right-hand drawable
     * for outgoing rows and the left-hand one for incoming rows.
     */
    private void updateBubbleStyle(BaseViewHolder helper, MsgTypeEnum msgType, boolean fromSelf) {
        helper.getView(R.id.ll_chatBackground).setVisibility(msgType == MsgTypeEnum.image ? View.GONE : View.VISIBLE);
        helper.getView(R.id.iv_image).setVisibility(msgType == MsgTypeEnum.image ? View.VISIBLE : View.GONE);
        helper.getView(R.id.iv_voicePlayAnimation).setVisibility(msgType == MsgTypeEnum.audio ? View.VISIBLE : View.GONE);
        if (helper.getView(R.id.ll_chatBackground).getVisibility() == View.VISIBLE) {
            if (fromSelf) {
                helper.setBackgroundRes(R.id.ll_chatBackground, R.drawable.enp_chat_right_bgm);
            } else {
                helper.setBackgroundRes(R.id.ll_chatBackground, R.drawable.enp_chat_left_bgm);
            }
        }
    }

    private void onRejectInvite(ChatMessageItem item, BaseViewHolder helper, View v) {
        if (decisionListener != null) {
            decisionListener.onDecision(false, item);
        }
        notifyItemChanged(helper.getAdapterPosition());
    }

    private void onAcceptInvite(ChatMessageItem item, BaseViewHolder helper, View v) {
        if (decisionListener != null) {
            decisionListener.onDecision(true, item);
        }
        notifyItemChanged(helper.getAdapterPosition());
    }

    private void openJobDetail(ChatMessageItem item, View v) {
        // The job id comes from the item's "jobId" extra. When it is missing or empty the tap does
        // nothing; otherwise the id is appended to the base URL after "jobdetail&job_id=".
        String jobId = (String) item.getExtra("jobId");
        if (!TextUtils.isEmpty(jobId)) {
            CommonUtils.openLink(activity, UrlConfig.getBaseUrl() + "jobdetail&job_id=" + jobId, false);
        }
    }
}
