/*
 * Runs a one-to-one chat screen between the signed-in user and one IM account. It uses the NetEase
 * NIM SDK for messages and the app's HTTP endpoints for job, company and contact-exchange data.
 * onCreate builds the views, then initData reads the target from the intent, loads pages of
 * history into ChatMessageAdapter, registers for incoming messages, read receipts, revokes,
 * network and voice events, and requests chat info. Every outgoing text, image or voice message
 * passes through sendMessage2 carrying the shared remoteExtension map with both users and the job
 * card. Header buttons keep their state in tag strings, while KeyboardPanelHelper switches input
 * panels through numbered steps.
 */
package com.app.huibo.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.huibo.NetWorkRequest;
import com.app.huibo.R;
import com.app.huibo.activity.adapter.ChatMessageAdapter;
import com.app.huibo.callback.CustomEmojiTag;
import com.app.huibo.callback.NetCallback;
import com.app.huibo.model.BooleanCallback;
import com.app.huibo.model.ChatJobCompany;
import com.app.huibo.presenter.RongAccountPresenter;
import com.app.huibo.utils.AppPreferences;
import com.app.huibo.utils.CardInfoParser;
import com.app.huibo.utils.CommonUtils;
import com.app.huibo.utils.ImManager;
import com.app.huibo.utils.TextSpanUtils;
import com.lorrera.basic.util.device.DeviceInfo;
import com.app.huibo.utils.LogUtils;
import com.app.huibo.utils.MessageTypeHelper;
import com.app.huibo.utils.PermissionHelper;
import com.app.huibo.utils.PhotoPicker;
import com.app.huibo.utils.TextStyler;
import com.app.huibo.utils.ToastUtils;
import com.app.huibo.utils.VoicePlayer;
import com.app.huibo.widget.ActivityLauncher;
import com.app.huibo.widget.ConfirmDialog;
import com.app.huibo.widget.EmojiManager;
import com.app.huibo.widget.EnjoyViewPager;
import com.app.huibo.widget.HuiBoRippleBackground;
import com.app.huibo.widget.InputEditText;
import com.app.huibo.widget.XRecyclerView;
import com.example.librarydemo.GetPhotoAlbumPath;
import com.lorrera.basic.config.lifecycle.ActivityTracker;
import com.lorrera.component.chat.model.ChatMessageItem;
import com.lorrera.component.im.event.GlobalEventManager;
import com.lorrera.recruit.service.IncomingMessageObserver;
import com.lorrera.recruit.service.NetworkBroadcastReceiver;
import com.lorrera.recruit.utils.KeyboardPanelHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;
import com.yanzhenjie.permission.Permission;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for the input field, the record button's touches, text changes,
 * incoming messages, voice recording, permissions, connectivity, NIM read receipts (the Observer
 * of MessageReceipt lists), panel state changes and global IM events. initData registers these
 * callbacks and onDestroy removes most of them again.
 */
public class ChatActivity extends BaseActivity implements InputEditText.InputEditTextListener, View.OnTouchListener,
        TextWatcher, IncomingMessageObserver.MessageListener, VoicePlayer.RecordListener,
        PermissionHelper.PermissionCallback, NetworkBroadcastReceiver.NetworkChangeListener,
        Observer<List<MessageReceipt>>, KeyboardPanelHelper.StepListener, GlobalEventManager.GlobalEventListener {
    /**
     * Request code used both when opening the common-word editor from onClick and by
     * showWarningDialog; onActivityResult rebuilds the common-word rows when a result arrives with
     * this code.
     */
    private static final int MSG_MORE_COMMON_WORD_VIEW = 257;
    public static boolean isChatVisible;
    /**
     * Leftward drag distance in pixels (15dp) beyond which a voice recording counts as cancelled;
     * onTouch compares it against the event x, which is measured from the record button's own left
     * edge.
     */
    private final int cancelDistance = CommonUtils.dp2px(15.0F);
    /**
     * Stays 0 until the first keyboard height report; onKeyboardHeightChanged then sets it to -1
     * so keyboardOffset is measured only once.
     */
    int keyboardAdjusted = 0;
    /**
     * Edit area height minus the first keyboard height reported; added to every later keyboard
     * height to get the new edit area height.
     */
    private int keyboardOffset = 0;
    /**
     * Last keyboard height acted on, so repeated reports of the same height post no resize
     * message.
     */
    private int lastKeyboardHeight = 0;
    private List<View> pagerViews = new ArrayList<>();
    private XRecyclerView messageList;
    private InputEditText inputEditText;
    private ImageView moreButton;
    private EnjoyViewPager emojiViewPager;
    private TextView sendButton;
    private RelativeLayout bottomEntryLayout;
    private ImageView emojiButton;
    private ChatMessageAdapter messageAdapter;
    private RelativeLayout editLayout;
    /**
     * Extension map attached to outgoing messages, holding userInfoFirst (this user),
     * userInfoSecond (the target) and cardInfo. sendText, sendImageMessage and sendVoiceMessage
     * attach this map itself; sendTextWithChatType attaches a copy so its chatType key stays out
     * of the shared map.
     */
    private Map<String, Object> remoteExtension = new HashMap<>();
    private LinearLayout pictureLayout;
    private TextView titleNameText;
    private TextView titleCompanyText;
    private TextView exchangePhoneText;
    private TextView exchangeWeChatText;
    private TextView sendResumeText;
    private ImageView settingButton;
    private LinearLayout headButtonLayout;
    /**
     * Message uuid to time label, handed by reference to ChatMessageAdapter at construction;
     * updateMessageTime writes into it and an empty label means the row shows no time.
     */
    private HashMap<String, String> timeTips = new HashMap<>();
    private RelativeLayout commonWordLayout;
    private Vibrator vibrator = null;
    private boolean isRecordingVoice = false;
    private boolean isCancelingVoice = false;
    /**
     * True while a history query is in flight; loadHistoryMessages and onLoadMore check it to
     * avoid overlapping queries, and every callback path resets it.
     */
    private boolean isLoadingHistory = false;
    /**
     * Press time of the record button, or 0 when the microphone permission was missing at press;
     * the release branch of onTouch only sends when it is above 0.
     */
    private long recordStartTime = 0;
    /**
     * Anchor for the next history query: first taken from ImManager's stored last message, then
     * replaced by the adapter's first item after each loaded page.
     */
    private IMMessage oldestMessage = null;
    private KeyboardPanelHelper inputPanelManager;
    /**
     * Largest read-receipt time seen so far; onEvent only ever raises it and hands it to the
     * adapter.
     */
    private long latestReceiptTime = 0;
    private boolean isBlockedByMe = false;//对方被自己屏蔽
    private boolean isBlockedByPeer = false;//被对方屏蔽
    private NetworkBroadcastReceiver networkReceiver;
    private String targetAccountId = "";
    private String targetName = "";
    private String targetAvatarUrl = "";
    private String myAvatarUrl = "";
    private String myName = "";
    private String myAccountId = "";
    private boolean blockDialogShown = false;//对方屏蔽提示是否已显示
    /**
     * Greeting text from the intent. initData schedules it to be sent once after one second, and
     * sendMessage2 compares each message's content with it to choose which daily notice applies.
     */
    private String templateContent = "";
    /**
     * Job card object, from the intent or parsed from the newest history message by
     * updateCardInfo; its job_id and job_flag fill jobCompany when those are empty.
     */
    private JSONObject cardInfo = null;
    /**
     * Newest message received in this session; onResume stores it as the session's last message
     * again.
     */
    private IMMessage lastMessage = null;
    private LinearLayout addCommonWordLayout;//添加常用语布局
    private RongAccountPresenter notInterestedManager;
    private HuiBoRippleBackground voiceRippleView;
    private RelativeLayout voiceRecordLayout;
    private TextView commonWordText;
    private ImageView commonWordKeyboardButton;
    private TextView voiceTipsText;
    private ImageView voiceIcon;
    private TextView voiceCancelText;
    private TextView chatTipsText;
    private TextView chatTipsActionText;
    private LinearLayout chatTipsLayout;
    private LinearLayout uninterestedLayout;
    /**
     * chat_status from chat info; together with communicateState it decides whether an outgoing
     * send (value 1) or an incoming batch (value 2) unlocks the exchange buttons.
     */
    private int chatStatus = 0;
    /**
     * weixinAccount and mobilePhone are this user's own contact details from chat info; the
     * exchange actions need them before anything is sent.
     */
    private String weixinAccount = "";
    private String mobilePhone = "";
    /**
     * accountWeixin and accountPhone are the other side's contact details, filled by chat info or
     * by exchange messages seen in refreshExchangeState; non-empty means state 3 (call or copy).
     */
    private String accountWeixin = "";
    private String accountPhone = "";
    private ChatJobCompany jobCompany = new ChatJobCompany();
    /**
     * Unread count read in readIntentExtras before initData marks the session read, so
     * applyChatInfo still sees how many messages were unread on entry.
     */
    private int unreadCount = 0;
    private LinearLayout loadCommonWordLayout;
    private ProgressBar loadCommonWordProgress;
    private TextView loadCommonWordMessage;
    private LinearLayout mainContainer;
    /**
     * Whether a resume has been delivered for this job; deliverResume returns at once when it is
     * true.
     */
    private boolean resumeDelivered;
    /**
     * communicate_state from chat info. Value 1 enables both exchange buttons; value 2 becomes 1
     * after the first send or receive that matches chatStatus.
     */
    private int communicateState;

    /**
     * 消息UI更新Handler用的
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message message) {
            // Handler(Callback) without a Looper binds to the thread that constructs the activity,
            // so these cases run on the main thread. 0x0109 carries a new edit area height in arg1
            // from onKeyboardHeightChanged; 0x0201 is posted once by initData one second after
            // start.
            switch (message.what) {
                case 0x0109:
                    setEditLayoutHeight(message.arg1);
                    break;
                case 0x0201:
                    // Only sends the greeting when the intent supplied one.
                    if (!TextUtils.isEmpty(templateContent)) {
                        sendHelloTipMessage(templateContent);
                    }
                    break;
            }
            // Returning true marks every message as handled, including unknown codes.
            return true;
        }
    });

    public ChatActivity() {
        // Refreshes ImManager as soon as the instance is created, before onCreate has run.
        ImManager.getInstance().refresh();
    }

    /**
     * result 1 shows the loading row with a progress bar; result 2 shows either the empty message
     * or the word rows; any other value returns after only reading the shared list.
     */
    private void refreshCommonWordPanel(int result) {
        if (result == 1) {
            loadCommonWordLayout.setVisibility(View.VISIBLE);
            loadCommonWordProgress.setVisibility(View.VISIBLE);
            loadCommonWordMessage.setText("加载中...");
            return;
        }
        final List<JSONObject> quickMessageList = ChatExampleWordActivity.commonWords;
        if (result != 2) {
            return;
        }
        // With data the loading row is hidden; without data it stays visible but switches from the
        // spinner to the empty text.
        boolean hasData = quickMessageList != null && quickMessageList.size() > 0;
        loadCommonWordLayout.setVisibility(hasData ? View.GONE : View.VISIBLE);
        loadCommonWordProgress.setVisibility(View.GONE);
        loadCommonWordMessage.setText("暂无常用语...");
        // Rows are built only when the container is empty, so repeated calls with 2 add no
        // duplicate rows; onActivityResult clears the container first when the list should be
        // rebuilt.
        boolean isAnyCommonWordViewExit = addCommonWordLayout.getChildCount() > 0;
        if (!hasData || isAnyCommonWordViewExit) {
            return;
        }
        addCommonWordLayout.removeAllViews();
        for (int index = 0; index < quickMessageList.size(); index++) {
            final View savedView = LayoutInflater.from(ChatActivity.this).inflate(R.layout.layout_personal_chat_bottom_common_word_item, null);
            final TextView textView = (TextView) savedView.findViewById(R.id.tv_commonWord);
            textView.setText(quickMessageList.get(index).optString("content"));
            // Tapping a row copies its text into the input, puts the cursor at the end and sends
            // step 2, the same step a tap on the input sends in onClick.
            savedView.setOnClickListener(view -> {
                inputEditText.setText(textView.getText().toString());
                inputEditText.setSelection(textView.getText().length());
                inputPanelManager.onStepClicked(2);
            });
            addCommonWordLayout.addView(savedView);
        }
    }

    /**
     * Sends the target account and current job id to get_person_chat_info; onChatInfoResponse
     * applies the reply. Called on start and again after the job detail or settings screens
     * return.
     */
    private void requestChatInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put("account_id", targetAccountId);
        params.put("job_id", jobCompany.jobId);
        NetWorkRequest.request(ChatActivity.this, "get_person_chat_info", params, result -> onChatInfoResponse(result));
    }

    /**
     * The static ChatExampleWordActivity.commonWords list serves as a cache shared with that
     * screen; the server is asked only when the list is null or empty.
     */
    private void loadCommonWords() {
        List<JSONObject> quickMessageList = ChatExampleWordActivity.commonWords;
        if (quickMessageList != null && quickMessageList.size() > 0) {
            refreshCommonWordPanel(2);
        } else {
            refreshCommonWordPanel(1);
            NetWorkRequest.request(this, "get_qroud_template_msg", null, new NetCallback() {
                @Override
                public void onResponse(String result) {
                    try {
                        JSONObject jb = new JSONObject(result);
                        if (jb.optBoolean("success")) {
                            JSONArray jsonArray = jb.optJSONArray("data");
                            if (jsonArray != null && jsonArray.length() > 0) {
                                // The cache is replaced only when the server returns a non-empty
                                // array, so a failed or empty reply leaves the old contents in
                                // place.
                                ChatExampleWordActivity.commonWords.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    ChatExampleWordActivity.commonWords.add(jsonArray.optJSONObject(i));
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        // In finally so the loading row always gives way to the result, even when
                        // parsing throws.
                        refreshCommonWordPanel(2);
                    }
                }
            });
        }
    }

    /**
     * Shows at most once per screen and only when checkBlackList found this user blocked by the
     * peer; sendMessage2 calls it before every send, so it appears on the first send after that
     * check.
     */
    private void showBlockedDialog() {
        if (!isBlockedByPeer || blockDialogShown) {
            return;
        }
        blockDialogShown = true;
        ConfirmDialog dialog = new ConfirmDialog(this, "你已被" + targetName
                + "屏蔽，对方将收不到你发的消息", true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * isReset wins over isCancel: it restores the idle prompt, hides the cancel hint and stops the
     * ripple. Otherwise the ripple runs and the hint text, icon and colour follow isCancel, which
     * onTouch sets from the drag distance.
     */
    private void updateVoiceTips(boolean isCancel, boolean isReset) {
        if (isReset) {
            voiceTipsText.setText("按住开始说话");
            voiceCancelText.setVisibility(View.GONE);
            voiceRippleView.stopRippleAnimation();
        } else {
            voiceRippleView.startRippleAnimation();
            voiceTipsText.setText(isCancel ? "松开手指，取消发送" : "手指左滑，取消发送");
            voiceCancelText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, isCancel ? R.mipmap.chat_record_voice_cancel_red :
                    R.mipmap.chat_record_voice_cancel, 0, 0);
            voiceCancelText.setTextColor(ContextCompat.getColor(this, isCancel ? R.color.color_333333 : R.color.color_888888));
            voiceCancelText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Item types 7 and 8 carry the other side's phone or WeChat in their extras and move the
     * matching button to state 3; types 11 and 12 move it to state 1. Any other type leaves both
     * buttons as they are.
     */
    private void refreshExchangeState(ChatMessageItem<IMMessage> item) {
        if (item.getItemType() == 7) {
            accountPhone = String.valueOf(item.getExtras().get("accountPhone"));
            updatePhoneState("3");
        } else if (item.getItemType() == 8) {
            accountWeixin = String.valueOf(item.getExtras().get("accountWeixin"));
            updateWeChatState("3");
        } else if (item.getItemType() == 11) {
            updatePhoneState("1");
        } else if (item.getItemType() == 12) {
            updateWeChatState("1");
        }
    }

    /**
     * Asks the server whether either side has blocked the other. check_type 1 sets isBlockedByMe,
     * 2 sets isBlockedByPeer, 3 sets both, and other values set neither. isBlockedByPeer is only
     * set here.
     */
    private void checkBlackList() {
        String url = "check_black_list&to_identifier=" + targetAccountId;
        NetWorkRequest.request(this, url, null, new NetCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject outerObject = new JSONObject(response);
                    if (outerObject.optBoolean("success")) {
                        JSONObject dataObject = outerObject.optJSONObject("data");
                        String checkType = dataObject.optString("check_type");
                        if (checkType.equals("1")) {
                            isBlockedByMe = true;
                        } else if (checkType.equals("2")) {
                            isBlockedByPeer = true;
                        } else if (checkType.equals("3")) {
                            isBlockedByMe = true;
                            isBlockedByPeer = true;
                        }

                        // When this user did the blocking, a dialog offers to lift it; confirming
                        // calls setBlocked(false), which clears the flag only after NIM reports
                        // success.
                        if (isBlockedByMe) {
                            ConfirmDialog dialog = new ConfirmDialog(ChatActivity.this, targetName + "已被你屏蔽", "解除", "取消");
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                            dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                                @Override
                                public void onConfirm() {
                                    setBlocked(false);
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.getLocalizedMessage();
                }
            }
        });
    }

    private void showRecordTooShort() {
        ToastUtils.show("录制时间太短！");
    }

    /**
     * Adds the current job, by its jobFlag, to favourites; offered by deliverResume when there is
     * no resume to deliver.
     */
    private void favouriteJob() {
        NetWorkRequest.request(this, "do_job_favour&job_flag=" + jobCompany.jobFlag, null, new NetCallback() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jb = new JSONObject(result);
                    if (jb.optBoolean("success")) {
                        ToastUtils.show("收藏成功");
                    } else {
                        ToastUtils.show(jb.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Opens a loading dialog that onSaveWeixinResponse dismisses; on success that method stores
     * the account and then starts the WeChat exchange request.
     */
    private void saveWeixinAccount(final String text) {
        HashMap<String, String> params = new HashMap();
        params.put("weixin_account", text);
        showLoadingDialog("正在发送...");
        NetWorkRequest.request(this, "save_person_weixin", params, result -> onSaveWeixinResponse(text, result));
    }

    private void onExchangePhoneClicked() {
        String tag = CommonUtils.getViewTag(exchangePhoneText);
        // Maps the button tag to an action: tag 1 gives 0 (offer exchange), 2 gives 1 (already
        // requested), 3 gives 2 (call), and 0 or any other tag falls to the default toast. For
        // example, when applyChatInfo set "0" because communicateState was not 1, a tap only shows
        // the wait-for-reply toast.
        int i = -1;
        switch (tag) {
            case "0":
                i = 3;
                break;
            case "1":
                i = 0;
                break;
            case "2":
                i = 1;
                break;
            case "3":
                i = 2;
                break;
        }
        switch (i) {
            case 0:
                // The exchange needs this user's own phone from chat info; when it is empty
                // nothing is sent and a toast asks for it.
                if (TextUtils.isEmpty(mobilePhone)) {
                    ToastUtils.show("电话号码为空，请到简历页面填写");
                } else {
                    AlertDialogHelper.AlertDialogBuilder dialog = AlertDialogHelper.builder(this);
                    dialog.setMessage("是否与对方交换电话？");
                    // On confirm, requestExchange sends chat type 6 and a successful reply moves
                    // the button to state 2.
                    dialog.setOnConfirmListener(dialog1 -> onExchangePhoneConfirm(dialog1));
                    dialog.create().show();
                }
                break;
            case 1:
                ToastUtils.show("已发起交换，等待对方回复");
                break;
            case 2:
                // Calls only when the other side's number is known; with an empty accountPhone the
                // tap does nothing.
                if (!TextUtils.isEmpty(accountPhone)) {
                    CommonUtils.callPhone(this, accountPhone);
                }
                break;
            default:
                ToastUtils.show("对方回复后才能使用");
        }
    }

    private void onExchangeWeChatClicked() {
        // Same tag-to-action mapping as the phone button: 1 offers exchange, 2 reports a pending
        // request, 3 opens the contact, and 0 or anything else shows the wait-for-reply toast.
        String text = CommonUtils.getViewTag(exchangeWeChatText);
        int i = -1;
        switch (text) {
            case "0":
                i = 3;
                break;
            case "1":
                i = 0;
                break;
            case "2":
                i = 1;
                break;
            case "3":
                i = 2;
                break;
        }
        switch (i) {
            case 0:
                // Without this user's own WeChat account, an input dialog (mode 2) asks for it
                // first; onWeChatInputConfirm saves it and the save then triggers the exchange.
                // With an account, a plain confirm sends chat type 8 directly.
                if (TextUtils.isEmpty(weixinAccount)) {
                    AlertDialogHelper.AlertDialogBuilder dialog = AlertDialogHelper.builder(this);
                    dialog.setMode(2);
                    dialog.setInputHint("请输入你的微信号");
                    dialog.setOnInputConfirmListener((dialog1, inputText) -> onWeChatInputConfirm(dialog1, inputText));
                    dialog.create().show();
                } else {
                    AlertDialogHelper.AlertDialogBuilder confirmDialog = AlertDialogHelper.builder(this);
                    confirmDialog.setMessage("是否与对方交换微信？");
                    confirmDialog.setOnConfirmListener(dialog1 -> onWeChatExchangeConfirm(dialog1));
                    confirmDialog.create().show();
                }
                break;
            case 1:
                ToastUtils.show("已发起交换，等待对方回复");
                break;
            case 2:
                // Copies the other side's WeChat id to the clipboard, then launches the WeChat
                // package if CommonUtils reports it installed; a missing launch target is caught
                // and reported with a toast.
                if (!TextUtils.isEmpty(accountWeixin)) {
                    try {
                        DeviceInfo.copyToClipboard(accountWeixin);
                        ToastUtils.show("成功复制微信号");
                        boolean isInstalled = CommonUtils.isAppInstalled("com.tencent.mm");
                        if (isInstalled) {
                            Intent intent = getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
                            startActivity(intent);
                        } else {
                            ToastUtils.show("未安装微信");
                        }
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        ToastUtils.show("未安装微信");
                    }
                }
                break;
            default:
                ToastUtils.show("对方回复后才能使用");
                break;
        }
    }

    /**
     * Sends the greeting as a text with chatType 2 and informs add_hello_tip_resume about the job
     * and account; the server reply is not read.
     */
    private void sendHelloTipMessage(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        sendTextWithChatType(text, "2");
        Map<String, String> params = new HashMap();
        params.put("job_id", jobCompany.jobId);
        params.put("account_id", targetAccountId);
        NetWorkRequest.request(this, "add_hello_tip_resume", params, null);
    }

    /**
     * Fills this user's identity and stores it as userInfoFirst in remoteExtension. The display
     * name falls back to the phone, then to the email, when the resume name is empty; with all
     * three empty it stays empty.
     */
    private void buildUserInfoExtra() {
        try {
            myName = AppPreferences.getResumeUserName();
            myAvatarUrl = AppPreferences.getUserHead();
            myAccountId = AppPreferences.getImUserId();
            if (TextUtils.isEmpty(myName)) {
                String email = AppPreferences.getEmail();
                String phone = AppPreferences.getPhone();
                if (TextUtils.isEmpty(phone)) {
                    if (!TextUtils.isEmpty(email)) {
                        myName = email;
                    }
                } else {
                    myName = phone;
                }
            }
            JSONObject user1 = new JSONObject();
            user1.put("name", myName);
            user1.put("url", myAvatarUrl);
            user1.put("id", AppPreferences.getImUserId());
            remoteExtension.put("userInfoFirst", user1);
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * Builds a P2P image message from the cropped file path and sends it with the shared
     * extension; an empty path sends nothing.
     */
    private void sendImageMessage(String photoFilePath) {
        if (TextUtils.isEmpty(photoFilePath)) {
            return;
        }
        File file = new File(photoFilePath);
        IMMessage message = MessageBuilder.createImageMessage(targetAccountId, SessionTypeEnum.P2P, file, file.getName());
        message.setRemoteExtension(remoteExtension);
        sendMessage2(message);
    }

    /**
     * Loads one page of older messages ending before oldestMessage and prepends it to the adapter,
     * then refreshes time labels, the query anchor and, on the first page, the card info and
     * stored last message.
     */
    private void loadHistoryMessages() {
        if (oldestMessage == null) {
            // With no anchor yet, the query starts from ImManager's stored last message for this
            // target.
            oldestMessage = ImManager.getInstance().getLastMessage(targetAccountId);
        }
        // Taken before the query so onSuccess can tell whether this page landed in an empty list.
        int sizeBefore = messageAdapter.getDataSize();
        if (!isLoadingHistory) {
            isLoadingHistory = true;
            messageAdapter.setUpFetching(true);
            ImManager.getInstance().queryHistory(oldestMessage, new RequestCallback<List<IMMessage>>() {
                @Override
                public void onSuccess(List<IMMessage> messages) {
                    isLoadingHistory = false;
                    // An empty page turns pull-to-fetch off; nothing in this screen turns it back
                    // on.
                    if (messages == null || messages.size() == 0) {
                        messageAdapter.setUpFetchEnable(false);
                    } else {
                        messageAdapter.setUpFetching(false);
                        // Newest first, one at a time at the top, so index 1 is each message's
                        // newer neighbour when its label is computed.
                        for (int i = 0; i < messages.size(); i++) {
                            IMMessage message = messages.get(i);
                            messageAdapter.addMessages(0, Collections.singletonList(message));
                            // Computed right after each insert, while the message sits at index 0,
                            // so updateMessageTime compares it with index 1.
                            updateMessageTime(true, message);
                        }
                        int sizeAfter = messageAdapter.getDataSize();
                        // The first item is now the oldest one loaded and becomes the anchor for
                        // the next page.
                        oldestMessage = messageAdapter.getMessageAt(0);
                        messageAdapter.notifyDataSetChanged();
                        // True only for the first page into an empty list; the last item is then
                        // the newest message in the session.
                        if (sizeBefore == 0 && sizeAfter == messages.size()) {
                            IMMessage lastHistory = messageAdapter.getMessageAt(sizeAfter - 1);
                            boolean isFromMe = lastHistory.getDirect() == MsgDirectionEnum.Out;
                            if (isFromMe && sizeAfter >= 2) {
                                // When the newest message was sent by this user and there are at
                                // least two, the one before it is stored as the last message;
                                // updateCardInfo below then stores the newest one.
                                ImManager.getInstance().saveLastMessage(targetAccountId, messageAdapter.getMessageAt(sizeAfter - 2));
                            }
                            updateCardInfo(lastHistory);
                        }
                        // Keeps the view at the seam of the new page: 20 loaded rows with 1 header
                        // scroll to position 20, the last of the inserted rows.
                        messageList.scrollToPosition(messages.size() + messageAdapter.getHeaderLayoutCount() - 1);
                    }
                }

                @Override
                public void onFailed(int i) {
                    isLoadingHistory = false;
                    messageAdapter.showLoadFailed();
                }

                @Override
                public void onException(Throwable throwable) {
                    isLoadingHistory = false;
                    messageAdapter.showLoadFailed();
                }
            });
        }
    }

    /**
     * Central send path for text, image and voice. It adds the message to the list at once with
     * status sending and lets the NIM callback switch it to success or fail, then updates exchange
     * buttons and the daily notices.
     */
    private void sendMessage2(final IMMessage message) {
        // Runs before the send so the blocked notice appears no later than the first message that
        // the peer would not receive.
        showBlockedDialog();
        Map<String, Object> pushPayload = new HashMap();
        // Push payload with a fixed JSON string under vivoField, set on every outgoing message.
        pushPayload.put("vivoField", "{\"classification\":1}");
        message.setPushPayload(pushPayload);
        // Added to the list before the SDK answers, so the row shows immediately with status
        // sending and the callbacks only change its status.
        messageAdapter.addMessage(message);
        updateMessageTime(false, message);
        messageAdapter.notifyDataSetChanged();
        messageList.scrollToPosition(messageAdapter.getDataSize()
                + messageAdapter.getHeaderLayoutCount() - 1);
        message.setStatus(MsgStatusEnum.sending);
        NIMClient
                .getService(MsgService.class)
                .sendMessage(message, false)
                .setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        message.setStatus(MsgStatusEnum.success);
                        messageAdapter.notifyDataSetChanged();
                    }

                    public void onFailed(int i) {
                        message.setStatus(MsgStatusEnum.fail);
                        messageAdapter.notifyDataSetChanged();
                    }

                    public void onException(Throwable throwable) {
                        message.setStatus(MsgStatusEnum
                                .fail);
                        messageAdapter.notifyDataSetChanged();
                    }
                });
        // The first send while communicate_state is 2 and chat_status is 1 enables both exchange
        // buttons; the later check here then fails because communicateState is 1.
        if (communicateState == 2 && chatStatus == 1) {
            communicateState = 1;
            updatePhoneState("1");
            updateWeChatState("1");
        }
        //非打招呼语且当天首次发送时按一个每日记录提示，否则按另一个每日记录提示
        if (!TextUtils.equals(templateContent, message.getContent()) &&
                !CommonUtils.isSameDay(System.currentTimeMillis(), AppPreferences.getChatPermissionNoticeGreet())) {
            AppPreferences.setChatPermissionNoticeGreet(System.currentTimeMillis());
            // Both branches record today's time even when no dialog is shown. The greeting-path
            // notice appears only when CommonUtils.isQuietHours() is false, the unread-path notice
            // only when it is true.
            if (!CommonUtils.isQuietHours()) {
                showWarningDialog();
            }
        } else if (!CommonUtils.isSameDay(System.currentTimeMillis(), AppPreferences.getChatPermissionNoticeUnreadSend())) {
            AppPreferences.setChatPermissionNoticeUnreadSend(System.currentTimeMillis());
            if (CommonUtils.isQuietHours()) {
                showWarningDialog();
            }
        }
    }

    /**
     * Takes the job card from a history message while none is known yet, fills missing job id and
     * flag from it, then writes cardInfo into remoteExtension and stores the message as the
     * session's last message.
     */
    private void updateCardInfo(IMMessage lastMessage) {
        if (lastMessage == null) {
            return;
        }
        try {
            if (cardInfo == null) {
                JSONObject cardInfoObject = CardInfoParser.parse((HashMap) lastMessage.getRemoteExtension().get("cardInfo"));
                if (cardInfoObject != null) {
                    cardInfo = cardInfoObject;
                }
                if (TextUtils.isEmpty(jobCompany.jobId)) {
                    jobCompany.jobId = cardInfo.optString("job_id");
                }
                if (TextUtils.isEmpty(jobCompany.jobFlag)) {
                    jobCompany.jobFlag = cardInfo.optString("job_flag");
                }
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        // Written on every call, including when cardInfo was already known, so later outgoing
        // messages carry whatever card this screen holds.
        remoteExtension.put("cardInfo", cardInfo);
        ImManager.getInstance().saveLastMessage(targetAccountId, lastMessage);
    }

    /**
     * Accepting posts reply_invite with result 1 straight away; declining first asks for
     * confirmation, then posts result 2. On success MessageTypeHelper records step 2 or 3 for the
     * invite and the adapter redraws from it.
     */
    private void onInterviewInvitationReply(final boolean isAccept, final ChatMessageItem<IMMessage> chatMessage) {
        final String inviteId = chatMessage.getInviteId();
        if (isAccept) {
            HashMap<String, String> map = new HashMap<>();
            map.put("invite_id", inviteId);
            map.put("result", "1");
            showLoadingDialog("接收中...");
            NetWorkRequest.request(this, "reply_invite", map, new NetCallback() {
                @Override
                public void onResponse(String result) {
                    try {
                        JSONObject jb = new JSONObject(result);
                        if (!jb.optBoolean("success")) {
                            ToastUtils.show(jb.optString("msg"));
                        } else {
                            ToastUtils.show("已接受面试邀请");
                            MessageTypeHelper.getInstance().setInviteStep(inviteId, 2);
                            messageAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        LogUtils.log(e.getLocalizedMessage());
                    } finally {
                        dismissLoadingDialog();
                    }
                }
            });
        } else {
            ConfirmDialog dialog = new ConfirmDialog(ChatActivity.this, "你确定要拒绝这次面试机会吗");
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onConfirm() {
                    HashMap<String, String> map1 = new HashMap<>();
                    map1.put("invite_id", inviteId);
                    map1.put("result", "2");
                    showLoadingDialog("拒绝中...");
                    NetWorkRequest.request(ChatActivity.this, "reply_invite", map1, new NetCallback() {
                        @Override
                        public void onResponse(String result1) {
                            try {
                                JSONObject jb1 = new JSONObject(result1);
                                if (!jb1.optBoolean("success")) {
                                    ToastUtils.show(jb1.optString("msg"));
                                } else {
                                    ToastUtils.show("已拒绝面试邀请");
                                    MessageTypeHelper.getInstance().setInviteStep(inviteId, 3);
                                    messageAdapter.notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                LogUtils.log(e.getLocalizedMessage());
                            } finally {
                                dismissLoadingDialog();
                            }
                        }
                    });
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    /**
     * 发送语音消息
     */
    private void sendVoiceMessage() {
        // Takes the file and duration from VoicePlayer; with no recording file nothing is sent.
        File file = VoicePlayer.getInstance().getRecordFile();
        if (file == null) {
            return;
        }
        IMMessage message = MessageBuilder.createAudioMessage(targetAccountId, SessionTypeEnum.P2P, file, VoicePlayer.getInstance().getRecordDuration());
        message.setRemoteExtension(remoteExtension);
        sendMessage2(message);
    }

    /**
     * Order matters: readIntentExtras sets targetAccountId, which every later step uses;
     * buildUserInfoExtra completes remoteExtension before the first send; history and chat info
     * then fill the list and header.
     */
    private void initData() {
        notInterestedManager = new RongAccountPresenter(this);
        // Invite steps live in a singleton helper, so they are cleared here to avoid states left
        // from a previous chat screen.
        MessageTypeHelper.getInstance().clearInviteSteps();
        readIntentExtras();
        buildUserInfoExtra();
        loadHistoryMessages();
        // Runs after readIntentExtras has read unreadCount, so that count still reflects the
        // unread messages on entry.
        ImManager.getInstance().markRead(targetAccountId);
        ImManager.getInstance().setListening(this, true);
        GlobalEventManager.getInstance().addListener(this);
        checkBlackList();
        messageAdapter.setHeadPhotos(targetAvatarUrl, myAvatarUrl);
        messageAdapter.setRongId(targetAccountId);
        messageAdapter.setJobCompany(jobCompany);
        titleNameText.setText(targetName);
        pagerViews = EmojiManager.getInstance().createEmojiPages(this, this);
        // The emoji pager gets an adapter only when EmojiManager produced pages.
        if (!pagerViews.isEmpty()) {
            emojiViewPager.setAdapter(new ViewPagerAdapter());
        }
        IncomingMessageObserver.getInstance().setListener(this);
        VoicePlayer.getInstance().addRecordListener(this);
        PermissionHelper.getInstance().setCallback(this);
        // The connectivity receiver is registered only once and unregistered in onDestroy; each
        // change calls onNetworkChanged.
        if (networkReceiver == null) {
            networkReceiver = new NetworkBroadcastReceiver();
            networkReceiver.setListener(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(networkReceiver, filter);
        }
        loadCommonWords();
        // Tells the server this chat has been read; the reply is ignored. onStop sends the same
        // request.
        String URL = "set_rong_char_read&rong_id=" + targetAccountId;
        NetWorkRequest.request(this, URL, null, null);
        // Sends the greeting after one second through case 0x0201 of uiHandler.
        uiHandler.sendEmptyMessageDelayed(0x0201, 1000);
        // Posted rather than called, so the chat-info request starts after onCreate has returned.
        uiHandler.post(
                () -> requestChatInfo()
        );
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initRecyclerView() {
        messageList = (XRecyclerView) findViewById(R.id.rv_chatMessage);
        messageAdapter = new ChatMessageAdapter(this, new ArrayList<>(), timeTips);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        messageList.setLayoutManager(layoutManager);
        messageList.setAdapter(messageAdapter);
        messageAdapter.setUpFetchEnable(true);
        messageAdapter.setUpFetchListener(() -> onLoadMore());
        messageAdapter.setActionListener((isAccept, message) -> onInterviewInvitationReply(isAccept, message));
        messageAdapter.setAvatarClickListener((isResumeCard, type) -> onJobCardClick(isResumeCard, type));
        messageList.setOnTouchListener((view, motionEvent) -> onListTouch(view, motionEvent));
        messageList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                       int oldRight, int oldBottom) {
                // When the list shrinks, for example when the keyboard opens and bottom drops from
                // 1200 to 800, it scrolls down by the 400 lost so the bottom rows stay visible.
                if (bottom < oldBottom) {
                    messageList.scrollBy(0, oldBottom - bottom);
                } else {
                    // When the list grows it scrolls back by the same amount only if the last row
                    // is not fully visible, so a list already at its end is left alone.
                    if (layoutManager.findLastCompletelyVisibleItemPosition() != messageAdapter.getItemCount() - 1) {
                        messageList.scrollBy(0, oldBottom - bottom);
                    }
                }
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        setStatusBarColor(R.color.white, true);
        emojiViewPager = (EnjoyViewPager) findView(R.id.viewpager);
        mainContainer = (LinearLayout) findView(R.id.ll_chatMainContainer);
        titleNameText = (TextView) findView(R.id.tv_titleName);
        titleCompanyText = (TextView) findView(R.id.tv_titleCompanyName);
        headButtonLayout = (LinearLayout) findViewById(R.id.ll_headButton);
        bottomEntryLayout = (RelativeLayout) findView(R.id.rl_chatBottomEntry);
        editLayout = (RelativeLayout) findView(R.id.rl_edit);
        inputEditText = (InputEditText) findClickableView(R.id.et_inputTextToChat, true);
        moreButton = (ImageView) findClickableView(R.id.iv_more, true);
        emojiButton = (ImageView) findClickableView(R.id.iv_biaoqin, true);
        sendButton = (TextView) findClickableView(R.id.tv_send, true);
        commonWordText = (TextView) findView(R.id.tv_commonWord);
        findClickableView(R.id.rl_commonWordLeft, true);
        pictureLayout = (LinearLayout) findClickableView(R.id.ll_tupian, true);
        findClickableView(R.id.tv_chatPicture, true);
        findClickableView(R.id.tv_chatCamera, true);
        findClickableView(R.id.tv_chatVoice, true);
        findClickableView(R.id.tv_autoChatSetting, true);
        commonWordLayout = (RelativeLayout) findView(R.id.rl_commonWord);
        addCommonWordLayout = (LinearLayout) findView(R.id.ll_addCommonWord);
        loadCommonWordLayout = (LinearLayout) findView(R.id.ll_loadCommonWord);
        loadCommonWordProgress = (ProgressBar) findView(R.id.pb_loadCommonWordAnim);
        loadCommonWordMessage = (TextView) findView(R.id.tv_loadCommonWordMessage);
        voiceRippleView = (HuiBoRippleBackground) findView(R.id.rb_startRecordVoice);
        voiceRecordLayout = (RelativeLayout) findView(R.id.rl_startRecordVoice);
        voiceTipsText = (TextView) findView(R.id.tv_voiceTips);
        voiceIcon = (ImageView) findView(R.id.iv_startRecordVoice);
        voiceCancelText = (TextView) findView(R.id.tv_voiceCancel);
        commonWordKeyboardButton = (ImageView) findView(R.id.iv_commonWordSoftKeyboard);
        findClickableView(R.id.tv_addCommonWord, true);
        findClickableView(R.id.tv_editCommonWord, true);
        findClickableView(R.id.iv_back, true);
        exchangePhoneText = (TextView) findClickableView(R.id.tv_headExchangePhone, true);
        exchangeWeChatText = (TextView) findClickableView(R.id.tv_headExchangeWeChat, true);
        sendResumeText = (TextView) findClickableView(R.id.tv_headSendResume, true);
        findClickableView(R.id.tv_headLoseInterest, true);
        settingButton = (ImageView) findClickableView(R.id.iv_setting, true);
        chatTipsText = (TextView) findView(R.id.tv_chatTipsContent);
        chatTipsActionText = (TextView) findView(R.id.tv_chatTipsOpera);
        chatTipsLayout = (LinearLayout) findView(R.id.ll_chatTipsLayout);
        findClickableView(R.id.iv_chatTipsClose, true);
        uninterestedLayout = (LinearLayout) findView(R.id.ll_headUninterested);
        findClickableView(R.id.tv_uninterestedCancel, true);
        // Starts the common-word container empty so refreshCommonWordPanel builds its rows on the
        // first load.
        addCommonWordLayout.removeAllViews();
        voiceIcon.setOnTouchListener(this);
        bottomEntryLayout.setVisibility(View.GONE);
        inputEditText.setInputEditTextListener(this);
        inputEditText.addTextChangedListener(this);
        // The cursor is made visible whenever the input gains focus.
        inputEditText.setOnFocusChangeListener((view, hasFoucs) -> {
            if (hasFoucs) {
                ((EditText) view).setCursorVisible(true);
            }
        });
        initRecyclerView();
        inputPanelManager = new KeyboardPanelHelper(this, bottomEntryLayout, inputEditText, editLayout);
        inputPanelManager.setStepListener(this);
    }

    /**
     * The edit area's parent must be a LinearLayout, since its layout params are cast to that
     * type.
     */
    private void setEditLayoutHeight(int height) {
        if (editLayout != null) {
            LinearLayout.LayoutParams localLayoutParams = (LinearLayout.LayoutParams) editLayout.getLayoutParams();
            localLayoutParams.height = height;
            editLayout.setLayoutParams(localLayoutParams);
        }
    }

    /**
     * Stores a time label for a message by uuid. Prepended history compares the message with its
     * newer neighbour at index 1 and labels it with its own time; appended messages compare the
     * second-to-last message with the new one and label the new one. A lone message is compared
     * with 0, so it always gets its own time.
     */
    private void updateMessageTime(boolean isForMore, IMMessage message) {
        if (isForMore) {
            if (messageAdapter.getDataSize() >= 2) {
                timeTips.put(message.getUuid(), formatTimeTip(message.getTime(), messageAdapter.getMessageAt(1).getTime(), true));
            } else {
                timeTips.put(message.getUuid(), formatTimeTip(messageAdapter.getMessageAt(0).getTime(), 0L, true));
            }
        } else {
            if (messageAdapter.getDataSize() >= 2)
                timeTips.put(message.getUuid(), formatTimeTip(messageAdapter.getMessageAt(messageAdapter.getDataSize() - 2)
                        .getTime(), message.getTime(), false));
            else {
                timeTips.put(message.getUuid(), formatTimeTip(messageAdapter.getMessageAt(0).getTime(), 0L, false));
            }
        }
    }

    private void onExchangePhoneConfirm(AlertDialogHelper dialog) {
        requestExchange("6", result -> onExchangePhoneResult(result));
        dialog.dismiss();
    }

    private void setResumeDelivered(boolean delivered) {
        resumeDelivered = delivered;
        sendResumeText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, delivered ? R.mipmap.chat_resume_gray_icon :
                R.mipmap.chat_resume_icon, 0, 0);
        sendResumeText.setTextColor(ContextCompat.getColor(this, delivered ? R.color.color_aaaaaa : R.color.color_333333));
        sendResumeText.setText(delivered ? "已投递" : "发简历");
    }

    private void onWeChatInputConfirm(AlertDialogHelper dialog, String inputText) {
        if (TextUtils.isEmpty(inputText)) {
            ToastUtils.show("输入内容不能为空");
        } else {
            saveWeixinAccount(inputText);
            dialog.dismiss();
        }
    }

    private void updatePhoneState(String stateTag) {
        boolean showExchange = TextUtils.equals("1", stateTag) || TextUtils.equals("3", stateTag);
        exchangePhoneText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, showExchange ? R.mipmap.chat_phone_icon : R.mipmap.chat_phone_gray_icon, 0, 0);
        exchangePhoneText.setTextColor(ContextCompat.getColor(this, showExchange ? R.color.color_333333 : R.color.color_aaaaaa));
        exchangePhoneText.setTag(stateTag);
        boolean hasExchange = TextUtils.equals("2", stateTag) || TextUtils.equals("3", stateTag);
        exchangePhoneText.setText(hasExchange ? "打电话" : "换手机");
    }

    private void updateWeChatState(String stateTag) {
        boolean showExchange = TextUtils.equals("1", stateTag) || TextUtils.equals("3", stateTag);
        exchangeWeChatText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, showExchange ? R.mipmap.chat_wechat_icon : R.mipmap.chat_wechat_gray_icon, 0, 0);
        exchangeWeChatText.setTextColor(ContextCompat.getColor(this, showExchange ? R.color.color_333333 : R.color.color_aaaaaa));
        exchangeWeChatText.setTag(stateTag);
        boolean hasExchange = TextUtils.equals("2", stateTag) || TextUtils.equals("3", stateTag);
        exchangeWeChatText.setText(hasExchange ? "看微信" : "换微信");
    }

    private void onWeChatExchangeConfirm(AlertDialogHelper dialog) {
        requestExchange("8", result -> onWeChatExchangeResult(result));
        dialog.dismiss();
    }

    /**
     * Returns a formatted time when l1 is 0 and l is not, or when the gap exceeds five minutes;
     * forAbove picks l, else l1. Example: l 10:00 and l1 10:07 gives a label; 10:00 and 10:03
     * gives an empty string.
     */
    private String formatTimeTip(long l, long l1, boolean forAbove) {
        if (l1 == 0 && l != 0) {
            return CommonUtils.formatDate("yyyy-MM-dd HH:mm", l);
        }
        if (l1 - l > 5 * 60 * 1000) {
            return CommonUtils.formatDate("yyyy-MM-dd HH:mm", forAbove ? l : l1);
        } else {
            return "";
        }
    }

    /**
     * Starts the screen behind ActivityLauncher.Starter with MSG_MORE_COMMON_WORD_VIEW as its
     * request code, so its result is handled like the common-word editor's.
     */
    private void showWarningDialog() {
        ActivityLauncher.Starter.start(this, MSG_MORE_COMMON_WORD_VIEW);
    }


    /**
     * With fewer than 20 items, for example 12, the first page was not full, so the spinner just
     * stops and no query is made.
     */
    private void onLoadMore() {
        if (messageAdapter.getDataSize() < 20) {
            messageAdapter.setUpFetching(false);
        } else if (!isLoadingHistory) {
            loadHistoryMessages();
        }
    }

    /**
     * Applies chat info to jobCompany, the header, both exchange buttons, the tips bar and the
     * adapter. It also runs the unread notice and may insert a local resume-completion message.
     */
    private void applyChatInfo(JSONObject data) {
        // Job id and flag from the intent or card take priority; the server values only fill gaps.
        if (TextUtils.isEmpty(jobCompany.jobId)) {
            jobCompany.jobId = data.optString("job_id");
        }
        if (TextUtils.isEmpty(jobCompany.jobFlag)) {
            jobCompany.jobFlag = data.optString("job_flag");
        }
        jobCompany.companyName = data.optString("company_name");
        jobCompany.companyId = data.optString("company_id");
        jobCompany.accountStation = data.optString("account_station");
        TextStyler.setText(titleCompanyText, jobCompany.companyName);
        communicateState = data.optInt("communicate_state");
        chatStatus = data.optInt("chat_status");
        weixinAccount = data.optString("weixin_account");
        mobilePhone = data.optString("mobile_phone");
        accountWeixin = data.optString("account_weixin");
        accountPhone = data.optString("account_mobile_phone");
        // A known contact from the other side gives state 3; otherwise communicate_state 1 gives
        // state 1 and anything else state 0, as used by the click handlers.
        if (!TextUtils.isEmpty(accountPhone)) {
            updatePhoneState("3");
        } else {
            updatePhoneState(communicateState == 1 ? "1" : "0");
        }
        if (!TextUtils.isEmpty(accountWeixin)) {
            updateWeChatState("3");
        } else {
            updateWeChatState(communicateState == 1 ? "1" : "0");
        }
        // Without a job id the header buttons, settings and tip text are all hidden; with one,
        // is_not_interested decides between the not-interested bar and the header buttons.
        if (!TextUtils.isEmpty(jobCompany.jobId)) {
            if (TextUtils.equals("1", data.optString("is_not_interested"))) {
                uninterestedLayout.setVisibility(View.VISIBLE);
                headButtonLayout.setVisibility(View.GONE);
            } else {
                uninterestedLayout.setVisibility(View.GONE);
                headButtonLayout.setVisibility(View.VISIBLE);
            }
            settingButton.setVisibility(View.VISIBLE);
        } else {
            uninterestedLayout.setVisibility(View.GONE);
            headButtonLayout.setVisibility(View.GONE);
            settingButton.setVisibility(View.GONE);
            chatTipsText.setVisibility(View.GONE);
        }
        setResumeDelivered(TextUtils.equals("1", data.optString("is_applied")));
        // The WeChat push tip shows when wx_bind_status is not 1 and DateUtils.isExpired returns
        // false for the stored dismissal time with 7; otherwise is_recruit 1 shows a report prompt
        // with a link to onReportClick.
        if (!TextUtils.equals("1", data.optString("wx_bind_status"))
                && !com.lorrera.basic.util.DateUtils.isExpired(AppPreferences.getChatTipsWeChat(), 7)) {
            chatTipsLayout.setVisibility(View.VISIBLE);
            chatTipsActionText.setVisibility(View.VISIBLE);
            chatTipsText.setText("开启微信推送，不错过HR回复消息");
            chatTipsActionText.setText("开启");
            chatTipsActionText.setOnClickListener(view -> CommonUtils.openUrl(data.optString("weixin_bind_path"), ChatActivity.this));
        } else {
            if (TextUtils.equals("1", data.optString("is_recruit"))) {
                chatTipsLayout.setVisibility(View.VISIBLE);
                chatTipsActionText.setVisibility(View.GONE);
                TextSpanUtils.setClickableText(chatTipsText, "该HR招聘过程中有任何收费或虚假行为，请", "举报", "", str -> onReportClick(str));
            } else {
                chatTipsLayout.setVisibility(View.GONE);
            }
        }
        messageAdapter.setJobCompany(jobCompany);
        messageAdapter.notifyDataSetChanged();
        // A once-a-day notice for entering with unread messages; the day is recorded even when
        // CommonUtils.isQuietHours() is false and no dialog appears.
        if (!CommonUtils.isSameDay(System.currentTimeMillis(), AppPreferences.getChatPermissionNoticeUnreadSend()) && unreadCount > 0) {
            AppPreferences.setChatPermissionNoticeUnreadSend(System.currentTimeMillis());
            if (CommonUtils.isQuietHours()) {
                showWarningDialog();
            }
        }
        String chatType = data.optString("send_chat_type");
        // send_chat_type 4 or 5 inserts a local incoming message asking to complete the item named
        // by send_chat_type_msg; the callback adds it to the list.
        if (TextUtils.equals(chatType, "4") || TextUtils.equals("5", chatType)) {
            String msgContent = "";
            String completeMsg = data.optString("send_chat_type_msg");
            if (TextUtils.equals("4", chatType)) {
                msgContent = "您的" + completeMsg + "不完善，请您补全下~";
            } else if (TextUtils.equals("5", chatType)) {
                msgContent = "我需要您完善下" + completeMsg + "信息，您是否方便？";
            }
            HashMap hashMap = new HashMap<>();
            hashMap.put("completeResumeTip", completeMsg);
            ImManager.getInstance().insertLocalMessage(targetAccountId, msgContent, MsgDirectionEnum.In,
                    chatType, hashMap, message -> onCompleteResumeReply(message));
        }
    }

    /**
     * 触发震动反馈
     */
    private void vibrateOnce() {
        // The vibrator service is looked up once and reused.
        if (vibrator == null) {
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        }
        if (vibrator != null) {
            // Pattern of no delay then 30 ms of vibration; -1 means the pattern does not repeat.
            vibrator.vibrate(new long[]{0, 30}, -1);
        }
    }

    /**
     * A resume card opens the resume preview; any other card opens the job detail with request
     * code 0x0301, and a RESULT_OK reply reloads chat info.
     */
    private void onJobCardClick(boolean isResumeCard, int invalidType) {
        if (isResumeCard) {
            CommonUtils.startActivity(this, ResumePreviewActivity.class);
        } else {
            JobDetailSlideActivity.startForResult(this, jobCompany.jobFlag, targetAccountId, 0x0301);
        }
    }

    /**
     * A touch down on the list sends step 5 while the keyboard or a panel is shown, the same step
     * onBackPressed sends. Returning false leaves the touch to the list so it still scrolls.
     */
    private boolean onListTouch(View view, MotionEvent motionEvent) {
        int i = motionEvent.getAction();
        if (i == MotionEvent.ACTION_DOWN) {
            if (inputPanelManager.isKeyboardVisible() || inputPanelManager.isPanelVisible()) {
                inputPanelManager.onStepClicked(5);
            }
        }
        return false;
    }

    /**
     * On a server failure the header buttons and the not-interested bar are both hidden; a parse
     * error changes nothing.
     */
    private void onChatInfoResponse(String result) {
        try {
            JSONObject jb = new JSONObject(result);
            if (jb.optBoolean("success")) {
                applyChatInfo(jb.optJSONObject("data"));
            } else {
                headButtonLayout.setVisibility(View.GONE);
                uninterestedLayout.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the target either from the param_map extra or from a plain im_targetUserId extra and
     * finishes when none is found. Missing name or avatar fall back to NIM's cached user info, and
     * the target and card are written into remoteExtension and jobCompany.
     */
    private void readIntentExtras() {
        if (getIntent() == null) {
            finish();
            return;
        }
        // Only the param_map form carries name, avatar, greeting and card; the plain extra
        // supplies the id alone.
        HashMap<String, String> intentExtras = (HashMap) getIntent().getSerializableExtra("param_map");
        if (intentExtras != null) {
            targetAccountId = CommonUtils.getMapValue(intentExtras, "im_targetUserId");
            targetName = CommonUtils.getMapValue(intentExtras, "im_targetUserName");
            targetAvatarUrl = CommonUtils.getMapValue(intentExtras, "im_targetUserHead");
            templateContent = CommonUtils.getMapValue(intentExtras, "msg_template_content");
            try {
                String cardInfoText = CommonUtils.getMapValue(intentExtras, "cardInfo");
                if (!TextUtils.isEmpty(cardInfoText)) {
                    cardInfo = new JSONObject(cardInfoText);
                }
            } catch (Exception e) {
                e.getLocalizedMessage();
            }
        } else {
            targetAccountId = getIntent().getStringExtra("im_targetUserId");
        }
        if (TextUtils.isEmpty(targetAccountId)) {
            finish();
            return;
        }
        if (TextUtils.isEmpty(targetName) || TextUtils.isEmpty(targetAvatarUrl)) {
            UserInfo userInfo = NIMClient.getService(UserService.class).getUserInfo(targetAccountId);
            if (userInfo != null) {
                targetName = userInfo.getName();
                targetAvatarUrl = userInfo.getAvatar();
            }
        }
        // Read here, before initData marks the session read, so applyChatInfo can use it.
        unreadCount = ImManager.getInstance().getUnreadCount(targetAccountId);

        try {
            JSONObject user2 = new JSONObject();
            user2.put("name", targetName);
            user2.put("url", targetAvatarUrl);
            user2.put("id", targetAccountId);
            remoteExtension.put("userInfoSecond", user2);
            remoteExtension.put("cardInfo", cardInfo);

            jobCompany.accountId = targetAccountId;
            jobCompany.hrName = targetName;
            jobCompany.hrAvatar = targetAvatarUrl;
            if (cardInfo != null) {
                jobCompany.jobId = cardInfo.optString("job_id");
                jobCompany.jobFlag = cardInfo.optString("job_flag");
                // The card's is_apply flag sets the resume button before chat info arrives;
                // applyChatInfo later overrides it with is_applied.
                setResumeDelivered(TextUtils.equals("1", cardInfo.optString("is_apply")));
            }

        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * A successful phone exchange moves the button to state 2: grey icon, call label, and a tap
     * reports the pending request.
     */
    private void onExchangePhoneResult(Boolean result) {
        if (result) {
            updatePhoneState("2");
        }
    }

    private void onWeChatExchangeResult(Boolean result) {
        if (result) {
            updateWeChatState("2");
        }
    }

    /**
     * Reached after a new WeChat account was saved and the exchange then succeeded; it gives the
     * same state 2 as a direct exchange.
     */
    private void onWeChatSaveResult(Boolean result) {
        if (result) {
            updateWeChatState("2");
        }
    }

    /**
     * On success shows the not-interested bar or the header buttons to match the new setting; the
     * caller's callback, if any, gets the same result either way.
     */
    private void onNotInterestedResult(boolean isNotInterested, BooleanCallback callback, Boolean result) {
        dismissLoadingDialog();
        if (result) {
            if (isNotInterested) {
                uninterestedLayout.setVisibility(View.VISIBLE);
                headButtonLayout.setVisibility(View.GONE);
            } else {
                uninterestedLayout.setVisibility(View.GONE);
                headButtonLayout.setVisibility(View.VISIBLE);
            }
        } else {
            ToastUtils.show("设置不感兴趣失败");
        }
        if (callback != null) {
            callback.onResult(result);
        }
    }

    /**
     * On success stores the new account as this user's own WeChat and starts the exchange with
     * chat type 8. The loading dialog from saveWeixinAccount is dismissed in finally, while
     * requestExchange opens its own.
     */
    private void onSaveWeixinResponse(String text, String result) {
        try {
            JSONObject jb = new JSONObject(result);
            if (jb.optBoolean("success")) {
                weixinAccount = text;
                requestExchange("8", re1 -> onWeChatSaveResult(re1));
            } else {
                ToastUtils.show(jb.optString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            dismissLoadingDialog();
        }
    }

    /**
     * Treats unparsable replies as failure, toasts the outcome and passes it to the callback; the
     * loading dialog from requestExchange is closed first.
     */
    private void onSendExchangeResponse(BooleanCallback callback, String response) {
        dismissLoadingDialog();
        boolean result = false;
        try {
            JSONObject jb = new JSONObject(response);
            result = jb.optBoolean("success");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ToastUtils.show(result ? "发送成功" : "发送失败");
        if (callback != null) {
            callback.onResult(result);
        }
    }

    /**
     * like_state 2 switches the header to the not-interested bar. The action callback gets true or
     * false from the success flag; on a parse error it is not called at all.
     */
    private void onLikeStateResponse(String likeState, BooleanCallback<Boolean> action, String result) {
        try {
            JSONObject jb = new JSONObject(result);
            if (jb.optBoolean("success")) {
                if (TextUtils.equals("2", likeState)) {
                    uninterestedLayout.setVisibility(View.VISIBLE);
                    headButtonLayout.setVisibility(View.GONE);
                }
                action.onResult(true);
            } else {
                action.onResult(false);
                ToastUtils.show(jb.optString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            dismissLoadingDialog();
        }
    }

    /**
     * Opens the report screen with the company and job from jobCompany; the clicked link text is
     * not used.
     */
    private void onReportClick(String linkClick) {
        HashMap<String, String> intentMap = new HashMap<>();
        intentMap.put("company_id", jobCompany.companyId);
        intentMap.put("company_name", jobCompany.companyName);
        intentMap.put("job_name", jobCompany.accountStation);
        intentMap.put("job_flag", jobCompany.jobFlag);
        CommonUtils.startActivity(this, JobAndCompanyReportActivity.class, intentMap);
    }

    /**
     * Callback of the local message inserted by applyChatInfo; appends it, labels its time and
     * scrolls to the bottom.
     */
    private void onCompleteResumeReply(IMMessage message) {
        messageAdapter.addMessage(message);
        updateMessageTime(false, message);
        messageAdapter.notifyDataSetChanged();
        messageList.scrollToPosition(messageAdapter.getDataSize() + messageAdapter.getHeaderLayoutCount() - 1);
    }

    /**
     * Any connectivity change refreshes ImManager.
     */
    @Override
    public void onNetworkChanged(boolean isConnect) {
        ImManager.getInstance().refresh();
    }

    /**
     * Adds the target to or removes it from NIM's blacklist; isBlockedByMe changes only in the
     * success callbacks, and every outcome shows a toast.
     */
    public void setBlocked(boolean isBlocked) {
        if (isBlocked) {
            NIMClient
                    .getService(FriendService.class)
                    .addToBlackList(targetAccountId)
                    .setCallback(new RequestCallback<Void>() {
                        @Override
                        public void onSuccess(Void param) {
                            isBlockedByMe = true;
                            ToastUtils.show(targetName + "加入黑名单成功");
                        }

                        @Override
                        public void onException(Throwable exception) {
                            ToastUtils.show(targetName + "加入黑名单失败");
                        }

                        @Override
                        public void onFailed(int code) {
                            ToastUtils.show(targetName + "加入黑名单失败");
                        }
                    });
        } else {
            NIMClient
                    .getService(FriendService.class)
                    .removeFromBlackList(targetAccountId)
                    .setCallback(new RequestCallback<Void>() {
                        @Override
                        public void onSuccess(Void param) {
                            isBlockedByMe = false;
                            ToastUtils.show(targetName + "解除黑名单成功");
                        }

                        @Override
                        public void onException(Throwable exception) {
                            ToastUtils.show(targetName + "解除黑名单失败");
                        }

                        @Override
                        public void onFailed(int code) {
                            ToastUtils.show(targetName + "解除黑名单失败");
                        }
                    });
        }
    }

    /**
     * Keeps the largest receipt time across every batch and hands it to the adapter, which decides
     * from it which sent messages are shown as read.
     */
    @Override
    public void onEvent(List<MessageReceipt> messageReceipts) {
        for (int index = 0; index < messageReceipts.size(); index++) {
            long time = messageReceipts.get(index).getTime();
            if (time > latestReceiptTime) {
                latestReceiptTime = time;
            }
        }
        messageAdapter.setRemoteReadTime(latestReceiptTime);
        messageAdapter.notifyDataSetChanged();
    }

    /**
     * Only revokes by the target or by this user change the list; the adapter replaces the revoked
     * message with replaceMessage or removes it.
     */
    @Override
    public void onMessageRevoked(RevokeMsgNotification revoke, IMMessage replaceMessage) {
        if (TextUtils.equals(revoke.getRevokeAccount(), targetAccountId)
                || TextUtils.equals(revoke.getRevokeAccount(), myAccountId)) {
            messageAdapter.replaceOrRemoveMessage(revoke.getMessage(), replaceMessage);
        }
    }

    /**
     * Opens a loading dialog that onNotInterestedResult closes once the presenter reports back.
     */
    public void setNotInterested(boolean isNotInterested, BooleanCallback<Boolean> callback) {
        showLoadingDialog("正在设置不感兴趣");
        notInterestedManager.setNotInterested(targetAccountId, isNotInterested,
                result -> onNotInterestedResult(isNotInterested, callback, result));
    }

    /**
     * Posts job_flag and job id to deliver_resume. Success marks the button delivered and shows
     * either a one-time first-apply dialog or the server message; error code 3 offers to favourite
     * the job or create a resume.
     */
    public void deliverResume() {
        if (resumeDelivered) {
            return;
        }
        final HashMap<String, String> map = new HashMap<>();
        map.put("job_flag", jobCompany.jobFlag);
        map.put("code", jobCompany.jobId);
        showLoadingDialog("投递中");
        NetWorkRequest.request(this, "deliver_resume", map, new NetCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.optBoolean("success")) {
                        JSONObject dataObject = object.optJSONObject("data");
                        boolean firstApply = dataObject.optBoolean("first_apply");
                        // The dialog shows when the server flags a first apply or the local
                        // first-apply preference is still set; the preference is cleared
                        // afterwards.
                        if (firstApply || AppPreferences.isFirstApply()) {
                            new ConfirmDialog(ChatActivity.this, "据统计,平均投递15次能获得一次面试邀请,继续投递简历吧", true).show();
                            AppPreferences.setIsFirstApply(false);
                        } else {
                            ToastUtils.show(object.optString("msg"));
                        }
                        setResumeDelivered(true);
                    } else {
                        int errorCode = object.optInt("code");
                        if (errorCode == 3) {
                            ConfirmDialog dialog = new ConfirmDialog(ChatActivity.this, "没有可投递的简历，您可以：\n1、先将该职位收藏起来\n2、立即创建简历进行投递",
                                    "收藏职位", "创建简历");
                            dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                                @Override
                                public void onConfirm() {
                                    favouriteJob();
                                }

                                @Override
                                public void onCancel() {
                                    CommonUtils.startActivity(ChatActivity.this, CreateResumeActivity.class);
                                }
                            });
                            dialog.show();
                        } else {
                            ToastUtils.show(object.optString("msg"));
                        }
                    }
                } catch (Exception e) {
                    e.getLocalizedMessage();
                } finally {
                    dismissLoadingDialog();
                }
            }
        });
    }

    /**
     * Copies the shared extension before adding chatType, so this type does not stick to later
     * messages.
     */
    public void sendTextWithChatType(String text, String chatType) {
        IMMessage textMessage = MessageBuilder.createTextMessage(targetAccountId, SessionTypeEnum.P2P, text);
        Map extraMap = new HashMap(remoteExtension);
        extraMap.put("chatType", chatType);
        textMessage.setRemoteExtension(extraMap);
        sendMessage2(textMessage);
    }

    /**
     * Sends the text with the shared extension and clears the input; empty text sends nothing.
     */
    public void sendText(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        IMMessage message = MessageBuilder.createTextMessage(targetAccountId, SessionTypeEnum.P2P, text);
        message.setRemoteExtension(remoteExtension);
        inputEditText.setText("");
        sendMessage2(message);
    }

    /**
     * Posts the job, target account and exchange type to exchange_rong_info; this file uses 6 for
     * phone and 8 for WeChat. onSendExchangeResponse closes the loading dialog and reports the
     * result.
     */
    public void requestExchange(String exchangeType, BooleanCallback<Boolean> callback) {
        showLoadingDialog("正在发送...");
        final Map<String, String> map = new HashMap();
        map.put("job_id", jobCompany.jobId);
        map.put("account_id", targetAccountId);
        map.put("chat_type", exchangeType);
        NetWorkRequest.request(this, "exchange_rong_info", map, s1 -> onSendExchangeResponse(callback, s1));
    }

    /**
     * Sends the message's history id and job id with the chosen like_state to
     * set_chat_batch_status; onLikeStateResponse updates the header and calls action.
     */
    public void setLikeState(ChatMessageItem<IMMessage> chatMessage, final String likeState,
                             final BooleanCallback<Boolean> action) {
        showLoadingDialog("");
        final Map map = new HashMap();
        map.put("history_id", chatMessage.getExtra("id"));
        map.put("job_id", chatMessage.getExtra("jobId"));
        map.put("like_state", likeState);
        NetWorkRequest.request(this, "set_chat_batch_status", map, s3 -> onLikeStateResponse(likeState, action, s3));
    }

    /**
     * Confirms blocking the current company, then reads the job id from the clicked message's
     * cardInfo; with no job id nothing is sent, otherwise set_unlike is posted with code 4.
     */
    public void showBlockCompanyDialog(final ChatMessageItem<IMMessage> chatMessageItem) {
        ConfirmDialog dialog = new ConfirmDialog(ChatActivity.this,
                "您确定要屏蔽“" + jobCompany.companyName + "” ？");
        dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                Map<String, Object> remoteExtension =
                        ((IMMessage) chatMessageItem.getMessage()).getRemoteExtension();
                String jobId = "";
                if (remoteExtension != null) {
                    Map jobMap = (Map) remoteExtension.get("cardInfo");
                    if (jobMap != null) {
                        jobId = (String) jobMap.get("job_id");
                    }
                }
                if (!TextUtils.isEmpty(jobId)) {
                    showLoadingDialog("正在屏蔽");
                    HashMap<String, String> param = new HashMap<>();
                    param.put("code", "4");
                    param.put("job_id", jobId);
                    NetWorkRequest.request(ChatActivity.this, "set_unlike", param, s1 ->
                            handleBlockResponse(s1)
                    );
                }
            }

            private void handleBlockResponse(String result) {
                try {
                    JSONObject jb = new JSONObject(result);
                    ToastUtils.show(jb.optBoolean("success") ? "屏蔽成功" : jb.optString("msg"));
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.show("屏蔽失败");
                } finally {
                    dismissLoadingDialog();
                }
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    /**
     * Non-empty input shows the send button in place of the more button.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        if (editable.length() > 0) {
            moreButton.setVisibility(View.GONE);
            sendButton.setVisibility(View.VISIBLE);
        } else {
            moreButton.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.GONE);
        }
    }

    /**
     * Example: edit area 900 and first keyboard 600 give offset 300, and the first report posts
     * height 900; a later keyboard height of 700 posts 1000, applied through uiHandler.
     */
    @Override
    public void onKeyboardHeightChanged(int height) {
        if (keyboardAdjusted == 0 && editLayout != null) {
            keyboardOffset = editLayout.getHeight() - height;
            keyboardAdjusted = -1;
        }
        if (lastKeyboardHeight != height) {
            int keyboardHeight = keyboardOffset + height;
            Message msg = new Message();
            msg.what = 0x0109;
            msg.arg1 = keyboardHeight;
            uiHandler.sendMessage(msg);
            lastKeyboardHeight = height;
        }
    }

    @Override
    public void onPermissionResult(Object target, List<String> deniedList, boolean neverAskAgain) {

    }

    /**
     * Recording past the limit sends what was recorded so far, if a file exists, and resets the
     * record flags.
     */
    @Override
    public void onRecordTooLong() {
        isRecordingVoice = false;
        isCancelingVoice = false;
        ToastUtils.show("最多输入60s语音,超过内容不保存");
        if (VoicePlayer.getInstance().getRecordFile() != null) {
            sendVoiceMessage();
        }
    }

    /**
     * panelState 4 shows the picture panel, 1 the common words and 3 the emoji pager, and the
     * voice layout is always hidden. s sets the common-word button, s1 the emoji button and s2 the
     * more button; the input text then decides between send and more again.
     */
    @Override
    public void onStateChanged(String s, String s1, String s2, int panelState) {
        voiceRecordLayout.setVisibility(View.GONE);
        pictureLayout.setVisibility(panelState == 4 ? View.VISIBLE : View.GONE);
        commonWordLayout.setVisibility(panelState == 1 ? View.VISIBLE : View.GONE);
        emojiViewPager.setVisibility(panelState == 3 ? View.VISIBLE : View.GONE);
        if (TextUtils.equals(s, "1")) {
            commonWordText.setVisibility(View.VISIBLE);
            commonWordKeyboardButton.setVisibility(View.GONE);
        } else if (TextUtils.equals(s, "1-1")) {
            commonWordText.setVisibility(View.GONE);
            commonWordKeyboardButton.setVisibility(View.VISIBLE);
            commonWordKeyboardButton.setImageResource(R.mipmap.keyboard);
        } else if (TextUtils.equals(s, "1-2")) {
            commonWordText.setVisibility(View.GONE);
            commonWordKeyboardButton.setVisibility(View.VISIBLE);
            commonWordKeyboardButton.setImageResource(R.mipmap.news);
        }
        if (TextUtils.equals(s1, "2")) {
            emojiButton.setVisibility(View.VISIBLE);
            moreButton.setImageResource(R.mipmap.jia);
            emojiButton.setImageResource(R.mipmap.xiaolian);
        } else if (TextUtils.equals(s1, "2-1")) {
            emojiButton.setVisibility(View.VISIBLE);
            emojiButton.setImageResource(R.mipmap.jianpan);
        }
        if (TextUtils.equals(s2, "3")) {
            moreButton.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.GONE);
            moreButton.setImageResource(R.mipmap.jia);
        } else if (TextUtils.equals(s2, "3-1")) {
            sendButton.setVisibility(View.GONE);
            moreButton.setImageResource(R.mipmap.chat_close_shut_down);
        }
        if (TextUtils.isEmpty(inputEditText.getText().toString())) {
            sendButton.setVisibility(View.GONE);
            moreButton.setVisibility(View.VISIBLE);
        } else {
            sendButton.setVisibility(View.VISIBLE);
            moreButton.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the permission tip, drops any pending 0x0107 message, stops recording and resets the
     * record flags.
     */
    @Override
    public void onVoiceError() {
        showTipDialog("语音出现异常，请检查您是否关闭了录音权限，如果关闭请您到设置页面手动授权，否则功能无法正常使用！");
        uiHandler.removeMessages(0x0107);
        VoicePlayer.getInstance().stopRecord();
        isRecordingVoice = false;
        isCancelingVoice = false;
    }

    /**
     * Keeps only P2P messages from the target or this user; each is wrapped, checked for exchange
     * data, appended with a time label and scrolled to.
     */
    @Override
    public void onMessagesReceived(List<IMMessage> messages, boolean isReceived) {
        for (int index = 0; index < messages.size(); index++) {
            IMMessage message = messages.get(index);
            if (message.getSessionType() != SessionTypeEnum.P2P
                    || !message.getFromAccount().equals(targetAccountId) && !message.getFromAccount().equals(myAccountId)) {
                continue;
            }
            lastMessage = message;
            ChatMessageItem<IMMessage> messageItem = MessageTypeHelper.getInstance().wrapMessage(message);
            refreshExchangeState(messageItem);
            messageAdapter.addData(messageItem);
            updateMessageTime(false, message);
            messageList.scrollToPosition(messageAdapter.getDataSize() + messageAdapter.getHeaderLayoutCount() - 1);
            // While ActivityTracker reports a pending notification, the message is not stored as
            // the session's last message.
            if (ActivityTracker.getInstance().notificationPending) continue;
            ImManager.getInstance().saveLastMessage(targetAccountId, message);
        }
        // The first incoming batch while communicate_state is 2 and chat_status is 2 enables both
        // exchange buttons.
        if (communicateState == 2 && chatStatus == 2) {
            communicateState = 1;
            updatePhoneState("1");
            updateWeChatState("1");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnValue) {
        super.onActivityResult(requestCode, resultCode, returnValue);
        if (requestCode == PhotoPicker.ALBUM_REQUEST_CODE) { // 相册选择
            if (null == returnValue) {
                return;
            }
            try {
                Uri originalUri = returnValue.getData();
                String fileName = GetPhotoAlbumPath.getPath(this, originalUri);
                if (TextUtils.isEmpty(fileName)) {
                    return;
                }
                // Only paths that CommonUtils reports as image files go on to the upload screen;
                // others get a toast.
                if (CommonUtils.isImageFile(fileName)) {
                    CommonUtils.startActivityWithExtra(this, IMUploadImageActivity.class, "choosePhoto", fileName, PhotoPicker.CROP_REQUEST_CODE);
                } else {
                    Toast.makeText(this, "选择图片文件不正确", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == PhotoPicker.CAMERA_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                CommonUtils.startActivityWithExtra(this, IMUploadImageActivity.class, "choosePhoto",
                        PhotoPicker.tempImagePath, PhotoPicker.CROP_REQUEST_CODE);
            }
        } else if (requestCode == PhotoPicker.CROP_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                if (returnValue != null) {
                    String filePath = returnValue.getStringExtra("imagePath");
                    if (!TextUtils.isEmpty(filePath)) {
                        sendImageMessage(filePath);
                    }
                }
            }
        } else if (MSG_MORE_COMMON_WORD_VIEW == requestCode) {
            addCommonWordLayout.removeAllViews();
            List<JSONObject> jsonObjects = ChatExampleWordActivity.commonWords;
            if (jsonObjects != null && jsonObjects.size() > 0) {
                refreshCommonWordPanel(2);
            }
            if (resultCode == RESULT_OK && returnValue != null) {
                String content = returnValue.getStringExtra("message");
                if (!TextUtils.isEmpty(content)) {
                    inputEditText.setText(content);
                    inputEditText.requestFocus();
                }
            }

        } else if (requestCode == 0x0301) {
            if (resultCode == RESULT_OK) {
                requestChatInfo();
            }
        } else if (requestCode == 1602) {
            if (resultCode == RESULT_OK && returnValue.getBooleanExtra("result_need_finish", false)) {
                finish();
            } else {
                isBlockedByMe = NIMClient.getService(FriendService.class).isInBlackList(targetAccountId);
                requestChatInfo();
            }
        }
    }

    /**
     * While the keyboard or a panel is shown, back sends step 5; otherwise it finishes with
     * RESULT_OK and the target id for the caller.
     */
    @Override
    public void onBackPressed() {
        boolean isEmojiEmptyPacketPanel = inputPanelManager.isKeyboardVisible() || inputPanelManager.isPanelVisible();
        if (isEmojiEmptyPacketPanel) {
            inputPanelManager.onStepClicked(5);
        } else {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("im_targetUserId", targetAccountId);
            setResult(RESULT_OK, returnIntent);
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        String tag = CommonUtils.getViewTag(view);
        if (tag.equals("custom_enjoy")) {
            CustomEmojiTag customEmojiTag = (CustomEmojiTag) view.getTag(R.id.chat_enjoy_id);
            SpannableString spannableStr = EmojiManager.getInstance().createEmojiSpan(this, customEmojiTag.getEmojiName(),
                    customEmojiTag.getEmojiId(), (int) inputEditText.getTextSize());
            inputEditText.append(spannableStr);
            return;
        }
        switch (view.getId()) {
            case R.id.tv_autoChatSetting:
                CommonUtils.startActivity(ChatActivity.this, ChatCommonPhrasesActivity.class);
                break;
            case R.id.et_inputTextToChat:
                inputPanelManager.onStepClicked(2);
                break;
            case R.id.tv_send:
                // sendText clears the input too; the buttons are then reset for an empty input.
                if (!TextUtils.isEmpty(inputEditText.getText().toString())) {
                    sendText(inputEditText.getText().toString());
                    inputEditText.setText("");
                    sendButton.setVisibility(View.GONE);
                    moreButton.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.iv_more:
                inputPanelManager.onStepClicked(4);
                break;
            case R.id.iv_biaoqin:
                inputPanelManager.onStepClicked(3);
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_editCommonWord:
            case R.id.tv_addCommonWord:
                CommonUtils.startActivityForResult(ChatActivity.this, ChatExampleWordActivity.class, MSG_MORE_COMMON_WORD_VIEW);
                break;
            case R.id.rl_commonWordLeft:
                // Step 1 matches panelState 1 in onStateChanged, which shows the common-word
                // panel; the words are loaded or refreshed alongside.
                inputPanelManager.onStepClicked(1);
                loadCommonWords();
                break;
            case R.id.tv_chatVoice:
                pictureLayout.setVisibility(View.GONE);
                voiceRecordLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_headLoseInterest:
                setNotInterested(true, null);
                break;
            case R.id.tv_chatPicture:
                PhotoPicker.getInstance().openAlbum(this);
                break;
            case R.id.tv_chatCamera:
                PhotoPicker.getInstance().openCamera(this);
                break;
            case R.id.tv_headSendResume:
                deliverResume();
                break;
            case R.id.tv_headExchangePhone:
                onExchangePhoneClicked();
                break;
            case R.id.tv_headExchangeWeChat:
                onExchangeWeChatClicked();
                break;
            case R.id.iv_setting:
                Intent intentSetting = new Intent(this, ChatBlackSettingActivity.class);
                intentSetting.putExtra("key_target_hr_info", jobCompany);
                startActivityForResult(intentSetting, 1602);
                break;
            case R.id.tv_uninterestedCancel:
                setNotInterested(false, null);
                break;
            case R.id.iv_chatTipsClose:
                chatTipsLayout.setVisibility(View.GONE);
                AppPreferences.setChatTipsWeChat(System.currentTimeMillis());
                break;
            default:
                break;
        }
    }

    /**
     * initViews must run before initData, which uses the adapter and the title views created
     * there.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
        GlobalEventManager.getInstance().removeListener(this);
        ImManager.getInstance().setListening(this, false);
        IncomingMessageObserver.getInstance().removeListener(this);
        VoicePlayer.getInstance().removeRecordListener(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        VoicePlayer.getInstance().stopPlayback();
        VoicePlayer.getInstance().releaseRecorder();
        ImManager.getInstance().setCurrentChat(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ImManager.getInstance().refresh();
        ImManager.getInstance().setCurrentChat(targetAccountId);
        if (lastMessage != null && !TextUtils.isEmpty(targetAccountId)) {
            ImManager.getInstance().saveLastMessage(targetAccountId, lastMessage);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        String URL = "set_rong_char_read&rong_id=" + targetAccountId;
        NetWorkRequest.request(null, URL, null, null);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                updateVoiceTips(false, false);
                if (com.yanzhenjie.permission.AndPermission.hasPermission(this, Permission.MICROPHONE)) {
                    recordStartTime = System.currentTimeMillis();
                    vibrateOnce();
                    VoicePlayer.getInstance().startRecord();
                } else {
                    recordStartTime = 0;
                    // Without the permission recording does not start and recordStartTime is 0, so
                    // the release branch sends nothing.
                    PermissionHelper.getInstance().requestPermission(this, 2307);
                }
            }
            return true;
            case MotionEvent.ACTION_MOVE: {
                boolean isCanceling = motionEvent.getX() < -cancelDistance;  //向左滑一定距离
                if (isCanceling) {
                    // Vibrates only when the drag first crosses the cancel line, not on every move
                    // past it.
                    if (!isCancelingVoice) {
                        vibrateOnce();
                    }
                }
                isCancelingVoice = isCanceling;
                updateVoiceTips(isCanceling, false);
            }
            return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                updateVoiceTips(false, true);
                VoicePlayer.getInstance().stopRecord();
                if (recordStartTime > 0) {
                    if (!isCancelingVoice) {
                        long duration = System.currentTimeMillis() - recordStartTime;
                        // Presses shorter than 500 ms only show the too-short toast; for example,
                        // released after 320 ms nothing is sent.
                        if (duration < 500) {
                            showRecordTooShort();
                        } else {
                            if (!isRecordingVoice) {
                                if (VoicePlayer.getInstance().getRecordFile() != null) {
                                    sendVoiceMessage();
                                }
                            }
                        }
                    }
                }
                isRecordingVoice = false;
                isCancelingVoice = false;
            }
            return true;
            default:
                return true;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        final Rect contentRect = new Rect();
        mainContainer.getGlobalVisibleRect(contentRect);
        inputPanelManager.onLayoutChanged(hasFocus, contentRect);
    }

    /**
     * Serves the emoji pages made in initData; each page view is added on instantiate and removed
     * on destroy.
     */
    public class ViewPagerAdapter extends PagerAdapter {
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pagerViews.get(position));
        }

        @Override
        public int getCount() {
            return pagerViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pagerViews.get(position));
            return pagerViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so identity tells whether a view
            // belongs to a page.
            return view == object;
        }
    }

}
