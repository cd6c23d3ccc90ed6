/*
 * Robolectric tests of ChatActivity driven through NIMClient services and scripted backend
 * replies. login picks the local account, receive and sendMessage put messages into the peer's
 * conversation, and open starts the chat for a peer. The adapter, row and text helpers read back
 * what the list shows. Each test uses its own seeker and HR accounts, so no two tests share a
 * conversation, and it waits with Backend.await because history, chat info and IM events arrive on
 * later main-looper turns. login and open are package-visible so the settings test can reuse them.
 */
package com.app.huibo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.app.huibo.R;
import com.app.huibo.activity.adapter.ChatMessageAdapter;
import com.app.huibo.utils.CommonUtils;
import com.app.huibo.utils.ImManager;
import com.app.huibo.utils.PhotoPicker;
import com.lorrera.testing.Backend;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The job-seeker chat with an HR account (the peer), over the IM replacement and the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    /**
     * Scripted get_person_chat_info reply. company_name is what the tests wait for in the title,
     * and job_flag and job_id come back as the job_flag and code parameters of deliver_resume.
     */
    private static final String CHAT_INFO = "{'success':true,'data':{'job_id':'7','job_flag':'f7','company_name':'汇通科技',"
            + "'account_station':'Java开发','communicate_state':1,'mobile_phone':'13800000000','weixin_account':'wx_me',"
            + "'is_applied':'0','wx_bind_status':'1'}}";

    @Rule
    public Backend backend = new Backend();

    /**
     * Every test calls this first, and the plain sendMessage in the first test relies on it to
     * make the logged-in seeker the sender.
     */
    static void login(String account) {
        NIMClient.getService(AuthService.class).login(new LoginInfo(account, "token"));
    }

    /** A message from the peer reaching the logged-in account. */
    private static IMMessage receive(String from, String to, String text, Map<String, Object> extension) {
        // The message is addressed to the logged-in account and its sender is then overwritten
        // with the peer, so after the send it reads as incoming. The main looper is drained so
        // that observers, including an open chat, see it before this returns.
        IMMessage message = MessageBuilder.createTextMessage(to, SessionTypeEnum.P2P, text);
        message.setFromAccount(from);
        message.setRemoteExtension(extension);
        NIMClient.getService(MsgService.class).sendMessage(message, false);
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    static ActivityController<ChatActivity> open(String peer) {
        HashMap<String, String> params = new HashMap<>();
        params.put("im_targetUserId", peer);
        // The peer travels in a HashMap under the param_map extra. setup() takes the activity
        // through create, start and resume, and the controller is returned so a test can pause it
        // later.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("param_map", params);
        return Robolectric.buildActivity(ChatActivity.class, intent).setup();
    }

    private static ChatMessageAdapter adapter(ChatActivity chat) {
        return (ChatMessageAdapter) ((RecyclerView) chat.findViewById(R.id.rv_chatMessage)).getAdapter();
    }

    /** The laid-out row of message index. */
    private static View row(ChatActivity chat, int index) {
        // The list is measured and laid out by hand at 1080 by 4000 pixels, so view holders exist
        // for every row of these short chats. Each call lays out again, so a row fetched after an
        // await shows the current data.
        RecyclerView list = chat.findViewById(R.id.rv_chatMessage);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // Adapter positions count the header rows too, so the message index is shifted by the
        // header count. A row that is not laid out gives null here and fails the test.
        return list.findViewHolderForAdapterPosition(index + adapter(chat).getHeaderLayoutCount()).itemView;
    }

    private static String text(View root, int id) {
        TextView view = root.findViewById(id);
        // A hidden label reads as empty, so an assertion of "" covers both a gone view and an
        // empty one.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    private static List<IMMessage> history(String peer) {
        List<IMMessage> page = new ArrayList<>();
        // Fetches the stored history anchored on the peer's last message. The callback runs on the
        // main looper, which is drained before returning, and a failure leaves the list empty.
        ImManager.getInstance().queryHistory(ImManager.getInstance().getLastMessage(peer), new RequestCallback<List<IMMessage>>() {
            @Override
            public void onSuccess(List<IMMessage> result) {
                page.addAll(result);
            }

            @Override
            public void onFailed(int code) {
            }

            @Override
            public void onException(Throwable exception) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    @Test
    public void opensWithItsHistoryTimeLabelAndTheHeaderFromTheChatInfo() {
        login("ca_seeker1");
        receive("ca_hr1", "ca_seeker1", "您好", null);
        receive("ca_hr1", "ca_seeker1", "方便聊聊吗", null);
        // Sent from the logged-in seeker to the HR, so it becomes the outgoing third message after
        // the two incoming ones.
        NIMClient.getService(MsgService.class).sendMessage(MessageBuilder.createTextMessage("ca_hr1", SessionTypeEnum.P2P, "可以"), false);
        backend.answer("get_person_chat_info", CHAT_INFO);

        ChatActivity chat = open("ca_hr1").get();
        TextView company = chat.findViewById(R.id.tv_titleCompanyName);
        // Both conditions are awaited together because the history and the chat info arrive
        // separately.
        Backend.await(() -> adapter(chat).getDataSize() == 3 && company.getText().toString().equals("汇通科技"));

        assertEquals("您好", adapter(chat).getMessageAt(0).getContent());
        assertEquals("可以", adapter(chat).getMessageAt(2).getContent());
        assertEquals("ca_hr1", backend.last("get_person_chat_info").params.get("account_id"));
        // No name or avatar came with the start, so both are the IM's.
        assertEquals("ca_hr1", ((TextView) chat.findViewById(R.id.tv_titleName)).getText().toString());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.ll_headButton).getVisibility());
        assertEquals("换手机", ((TextView) chat.findViewById(R.id.tv_headExchangePhone)).getText().toString());
        assertEquals("发简历", ((TextView) chat.findViewById(R.id.tv_headSendResume)).getText().toString());
        // Messages moments apart: each history message is compared with its own newer neighbour,
        // so only the newest one carries the time.
        assertEquals(CommonUtils.formatDate("yyyy-MM-dd HH:mm", adapter(chat).getMessageAt(2).getTime()), text(row(chat, 2), R.id.tv_time));
        assertEquals("", text(row(chat, 0), R.id.tv_time));
        assertEquals("", text(row(chat, 1), R.id.tv_time));
    }

    @Test
    public void sentTextShowsAsSuccessAndStaysInTheHistory() {
        login("ca_seeker2");
        ChatActivity chat = open("ca_hr2").get();
        EditText input = chat.findViewById(R.id.et_inputTextToChat);
        input.setText("你好，我想了解一下");
        chat.findViewById(R.id.tv_send).performClick();

        Backend.await(() -> adapter(chat).getDataSize() == 1 && adapter(chat).getMessageAt(0).getStatus() == MsgStatusEnum.success);
        assertEquals("你好，我想了解一下", adapter(chat).getMessageAt(0).getContent());
        assertEquals("", input.getText().toString());
        // Until a receipt comes, a sent message shows the unread label; the receipt below flips it
        // to the read one.
        assertEquals("未读", text(row(chat, 0), R.id.tv_isRead));
        assertEquals("你好，我想了解一下", history("ca_hr2").get(0).getContent());

        // The HR reads it: the receipt reaches the open chat.
        NIMClient.getService(MsgService.class).sendMessageReceipt("ca_seeker2", adapter(chat).getMessageAt(0));
        Backend.await(() -> text(row(chat, 0), R.id.tv_isRead).equals("已读"));
    }

    @Test
    public void anEmptyMessageIsNotSent() {
        login("ca_seeker3");
        ChatActivity chat = open("ca_hr3").get();
        chat.findViewById(R.id.tv_send).performClick();
        // There is nothing to await here, so the looper is drained once to let any send work run
        // before checking that none happened.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, adapter(chat).getDataSize());
        assertTrue(history("ca_hr3").isEmpty());
    }

    @Test
    public void anIncomingMessageIsAppendedWithItsTimeAndCountsUnreadOnlyOnceTheChatIsLeft() {
        login("ca_seeker4");
        ActivityController<ChatActivity> controller = open("ca_hr4");
        ChatActivity chat = controller.get();
        // Runs the chat's queued startup work before the message arrives.
        shadowOf(Looper.getMainLooper()).idle();

        IMMessage first = receive("ca_hr4", "ca_seeker4", "在吗", null);
        Backend.await(() -> adapter(chat).getDataSize() == 1);
        assertEquals("在吗", adapter(chat).getMessageAt(0).getContent());
        assertEquals(CommonUtils.formatDate("yyyy-MM-dd HH:mm", first.getTime()), text(row(chat, 0), R.id.tv_time));
        // While the chat is resumed, an incoming message is counted as read at once.
        assertEquals(0, ImManager.getInstance().getUnreadCount("ca_hr4"));

        controller.pause();
        receive("ca_hr4", "ca_seeker4", "还在吗", null);
        // After pause the next message is counted, and a total of 1 shows the earlier one was not.
        assertEquals(1, ImManager.getInstance().getUnreadCount("ca_hr4"));
    }

    @Test
    public void headerActionsSendTheirRequestsAndChangeTheHeader() {
        login("ca_seeker5");
        // answer returns the backend, so the replies chain; all four are set before the chat opens
        // and asks for them.
        backend.answer("get_person_chat_info", CHAT_INFO)
                .answer("deliver_resume", "{'success':true,'msg':'投递成功','data':{'first_apply':false}}")
                .answer("exchange_rong_info", "{'success':true}")
                .answer("set_rong_person_account_set", "{'success':true}");
        ChatActivity chat = open("ca_hr5").get();
        TextView company = chat.findViewById(R.id.tv_titleCompanyName);
        Backend.await(() -> company.getText().toString().equals("汇通科技"));

        TextView resume = chat.findViewById(R.id.tv_headSendResume);
        resume.performClick();
        Backend.await(() -> resume.getText().toString().equals("已投递"));
        // Both values come from the job_flag and job_id in CHAT_INFO.
        assertEquals("f7", backend.last("deliver_resume").params.get("job_flag"));
        assertEquals("7", backend.last("deliver_resume").params.get("code"));

        TextView phone = chat.findViewById(R.id.tv_headExchangePhone);
        phone.performClick();
        // Exchanging the phone asks for confirmation first; the test confirms through the latest
        // dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        Backend.await(() -> phone.getText().toString().equals("打电话"));
        // The phone exchange sends chat_type 6 and the WeChat one below sends 8, and each label
        // then changes to its after-exchange text.
        assertEquals("6", backend.last("exchange_rong_info").params.get("chat_type"));

        TextView weChat = chat.findViewById(R.id.tv_headExchangeWeChat);
        weChat.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        Backend.await(() -> weChat.getText().toString().equals("看微信"));
        assertEquals("8", backend.last("exchange_rong_info").params.get("chat_type"));

        chat.findViewById(R.id.tv_headLoseInterest).performClick();
        // Losing interest swaps the button bar for the uninterested bar, and the request sends
        // is_not_interested 1 for the peer.
        Backend.await(() -> chat.findViewById(R.id.ll_headUninterested).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, chat.findViewById(R.id.ll_headButton).getVisibility());
        assertEquals("1", backend.last("set_rong_person_account_set").params.get("is_not_interested"));
        assertEquals("ca_hr5", backend.last("set_rong_person_account_set").params.get("account_id"));
    }

    @Test
    public void acceptingAnInterviewInviteRepliesAndMarksTheCard() {
        login("ca_seeker6");
        // The invite travels in the remote extension under inviteInfo, with a step of 1 and the id
        // that reply_invite must send back.
        Map<String, Object> invite = new HashMap<>();
        invite.put("inviteStep", 1);
        invite.put("inviteId", "inv9");
        Map<String, Object> extension = new HashMap<>();
        extension.put("inviteInfo", invite);
        receive("ca_hr6", "ca_seeker6", "面试邀请", extension);
        backend.answer("reply_invite", "{'success':true}").answer("get_person_chat_info", CHAT_INFO);
        ChatActivity chat = open("ca_hr6").get();
        Backend.await(() -> adapter(chat).getDataSize() == 1);
        assertEquals(3, adapter(chat).getData().get(0).getItemType());
        // The card, drawn before the chat info came, now names the company.
        Backend.await(() -> text(row(chat, 0), R.id.tv_content).equals("汇通科技向您发出面试邀请"));

        // The row is fetched again for each check, after a fresh layout, so the clicks and reads
        // hit the currently bound card.
        row(chat, 0).findViewById(R.id.tv_agree).performClick();
        Backend.await(() -> text(row(chat, 0), R.id.tv_extraMessage).startsWith("已同意"));
        assertEquals("inv9", backend.last("reply_invite").params.get("invite_id"));
        // The reply carries the invite id and result 1, and afterwards the card's buttons are
        // hidden.
        assertEquals("1", backend.last("reply_invite").params.get("result"));
        assertEquals(View.GONE, row(chat, 0).findViewById(R.id.ll_bottomButton).getVisibility());
    }

    @Test
    public void revokingASentMessageReplacesItWithTheNotice() {
        login("ca_seeker7");
        ChatActivity chat = open("ca_hr7").get();
        ((EditText) chat.findViewById(R.id.et_inputTextToChat)).setText("发错了");
        chat.findViewById(R.id.tv_send).performClick();
        Backend.await(() -> adapter(chat).getDataSize() == 1 && adapter(chat).getMessageAt(0).getStatus() == MsgStatusEnum.success);

        // A long press on the bubble opens a popup menu. Its children are text views, and the one
        // labelled 撤回 is clicked.
        row(chat, 0).findViewById(R.id.ll_chatBackground).performLongClick();
        ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (((TextView) menu.getChildAt(i)).getText().toString().equals("撤回")) {
                menu.getChildAt(i).performClick();
            }
        }
        // The row is replaced in place by one of item type 16, whose text is the notice.
        Backend.await(() -> adapter(chat).getData().get(0).getItemType() == 16);
        assertEquals("你撤回了一条消息", text(row(chat, 0), R.id.tv_content));
        List<IMMessage> kept = history("ca_hr7");
        // The stored history also holds exactly one message, now the notice, so the revoked text
        // is not kept beside it.
        assertEquals(1, kept.size());
        assertEquals("你撤回了一条消息", kept.get(0).getContent());
    }

    @Test
    public void aMessageRevokedByTheHrIsReplacedWithTheNotice() {
        login("ca_seeker8");
        IMMessage sent = receive("ca_hr8", "ca_seeker8", "地址发错了", null);
        ChatActivity chat = open("ca_hr8").get();
        Backend.await(() -> adapter(chat).getDataSize() == 1);

        // The revoke is made through the IM service for the incoming message. The open chat turns
        // it into item type 17 with the peer's notice, both in the list and in history.
        NIMClient.getService(MsgService.class).revokeMessage(sent);
        Backend.await(() -> adapter(chat).getData().get(0).getItemType() == 17);
        assertEquals("对方撤回了一条消息", text(row(chat, 0), R.id.tv_content));
        assertEquals("对方撤回了一条消息", history("ca_hr8").get(0).getContent());
    }

    @Test
    public void theCameraAsksThroughThePermissionScreenThenShootsIntoTheAppsFileProvider() {
        login("ca_seeker9");
        ChatActivity chat = open("ca_hr9").get();
        chat.findViewById(R.id.tv_chatCamera).performClick();
        // Without the camera permission the first click starts another activity, and the test only
        // checks that the package manager resolves it.
        assertNotNull(chat.getPackageManager().resolveActivity(shadowOf(chat).getNextStartedActivity(), 0));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The photo path was fixed when first read, in an earlier test's storage; put it in this one's.
        String path = PhotoPicker.tempImagePath;
        PhotoPicker.tempImagePath = Environment.getExternalStorageDirectory() + "/photo.jpg";
        try {
            // With the permission granted, the second click goes straight to the capture intent.
            chat.findViewById(R.id.tv_chatCamera).performClick();
        } finally {
            // Restored in finally so later tests see the value they would otherwise read.
            PhotoPicker.tempImagePath = path;
        }
        Intent capture = shadowOf(chat).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The capture writes to a Uri under the app's FileProvider authority.
        assertEquals("com.app.huibo.fileProvider", ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getAuthority());
    }
}
