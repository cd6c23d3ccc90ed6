/*
 * Exercises the company ChatActivity against the NIMClient services and the Backend rule. Messages
 * are injected by building them with MessageBuilder, setting the sender with setFromAccount and
 * sending through MsgService, then idling the main looper so the delivery callbacks run. open
 * builds the activity from an intent and waits until the chat_base_info reply has been applied,
 * which shows as the report button becoming visible. Rows are found by laying the RecyclerView out
 * at a fixed size and searching its visible TextViews for an exact text. rowOf then climbs back up
 * to the row so its sibling status views can be checked.
 */
package com.lorrera.recruit.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.lorrera.recruit.R;
import com.lorrera.recruit.app.ClientHolder;
import com.lorrera.recruit.utils.UserSession;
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
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/** The company chat over the IM replacement; each test uses its own HR and job-seeker accounts. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    @Rule
    public Backend backend = new Backend();

    @Before
    public void baseInfo() {
        // Registered for every test because open waits on this reply; its non-empty report_list is
        // what makes iv_report visible.
        backend.answer("chat_base_info", "{'success':true,'data':{'resume_id':'77','station':'店长',"
                + "'report_list':[{'id':'1','name':'广告'}],'is_report':'0'}}");
    }

    /** The HR account that login stored. */
    private static void hr(String account) {
        // Called before any message is injected or the chat opened, so the HR account is in place
        // for both.
        UserSession.setChatIdentifier(account);
        // The signature is built as "sig-" plus the account, for example sig-c12-hr2.
        UserSession.setChatUserSig("sig-" + account);
    }

    /** A job seeker's message reaching the HR account, as the IM server delivers it. */
    private static IMMessage fromSeeker(String seeker, String hr, String text) {
        // Addressed to the HR account, with the seeker set as sender afterwards, so it arrives on
        // the HR side as an incoming P2P message from the seeker.
        IMMessage message = MessageBuilder.createTextMessage(hr, SessionTypeEnum.P2P, text);
        message.setFromAccount(seeker);
        NIMClient.getService(MsgService.class).sendMessage(message, false);
        // Runs the delivery callbacks queued on the main looper before the caller inspects the
        // list.
        idle();
        return message;
    }

    /** The job seeker's resume card (chatType "2"), whose details the chat asks get_chat_detail for. */
    private static void resumeCard(String seeker, String hr) {
        IMMessage card = MessageBuilder.createTextMessage(hr, SessionTypeEnum.P2P, "我投递了简历");
        HashMap<String, Object> extension = new HashMap<>();
        // chatType "2" in the remote extension marks the message as a resume card rather than
        // plain text.
        extension.put("chatType", "2");
        card.setRemoteExtension(extension);
        card.setFromAccount(seeker);
        NIMClient.getService(MsgService.class).sendMessage(card, false);
        idle();
    }

    private static void idle() {
        // Runs everything posted to the main looper, including IM callbacks and the UI updates
        // they post.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ChatActivity open(String peer, String card) {
        HashMap<String, String> params = new HashMap<>();
        params.put("im_targetUserId", peer);
        params.put("im_targetUserName", "李四");
        params.put("im_targetUserHead", "");
        params.put("cardInfo", card);
        // The map travels as a Serializable extra under param_map, the same key the resume screen
        // fills in the pay-gate test.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("param_map", params);
        return open(intent);
    }

    private ChatActivity open(Intent intent) {
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        // The activity asks for chat_base_info on creation; this looks up that call before waiting
        // on its effect.
        backend.last("chat_base_info");
        // Its reply handled: the base info's report reasons show the report button.
        Backend.await(() -> activity.findViewById(R.id.iv_report).getVisibility() == View.VISIBLE);
        return activity;
    }

    /** The list laid out, so its rows exist as views. */
    private static RecyclerView list(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.rv_messages);
        // Without a measure and layout pass the RecyclerView creates no child views and find sees
        // nothing; an exact 1080 by 4000 pixel size lays out rows down to that height.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /** The shown view whose text is {@code text} in the list, or null. */
    private static TextView find(View view, String text) {
        // Only visible views are searched, and a hidden parent hides its whole subtree; the match
        // is exact on the full text.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE
                && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Depth-first in child order, so the first match found is returned.
        return null;
    }

    private static TextView row(Activity activity, String text) {
        TextView found = find(list(activity), text);
        assertNotNull("no row shows " + text, found);
        return found;
    }

    private static View rowOf(View view) {
        // Climbs until the parent is the RecyclerView, which leaves the row's item view; the view
        // passed in must sit inside a RecyclerView row.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static void send(ChatActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.et_content)).setText(text);
        // The click sends the typed text, and idling lets the send's callbacks update the row
        // before the caller checks it.
        activity.findViewById(R.id.tv_send).performClick();
        idle();
    }

    @Test
    public void theImNotificationOpensTheChatWithThePeersNameHistoryAndResumeCard() {
        AuthService auth = NIMClient.getService(AuthService.class);
        // The user info update applies to the logged-in account, so the seeker's name is stored
        // under c12-seeker1 before logging out.
        auth.login(new LoginInfo("c12-seeker1", "t"));
        HashMap<UserInfoFieldEnum, Object> name = new HashMap<>();
        name.put(UserInfoFieldEnum.Name, "张三");
        NIMClient.getService(UserService.class).updateUserInfo(name);
        resumeCard("c12-seeker1", "c12-hr1");
        IMMessage hello = fromSeeker("c12-seeker1", "c12-hr1", "您好，我想应聘店长");
        auth.logout();
        hr("c12-hr1");
        backend.answer("get_chat_detail", "{'success':true,'data':{'user_name':'张三','chat_job_station':'店长','resume_id':'77'}}");

        // The intent carries what the IM notification delivers: the tapped message list under the
        // notify-content extra, with FLAG_ACTIVITY_BROUGHT_TO_FRONT set.
        Intent notification = new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class)
                .putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", new ArrayList<>(Collections.singletonList(hello)))
                .addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // Only create runs; WelcomeActivity finishes at once and forwards to ChatActivity.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, notification).create().get();
        assertTrue(welcome.isFinishing());
        Intent chat = shadowOf(welcome).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());

        ChatActivity activity = open(chat);
        // The peer account taken from the notification's message is sent to chat_base_info as
        // person_account_id.
        assertEquals("c12-seeker1", backend.last("chat_base_info").params.get("person_account_id"));
        assertEquals("张三", ((TextView) activity.findViewById(R.id.tv_titleName)).getText().toString());
        row(activity, "您好，我想应聘店长");
        // A further layout pass comes before the get_chat_detail check, giving the resume card row
        // a chance to be bound.
        list(activity);
        assertEquals("c12-seeker1", backend.last("get_chat_detail").params.get("rong_id"));
        // The name on the card comes from the get_chat_detail reply, so this polls for it, laying
        // the list out again on each try.
        Backend.await(() -> find(list(activity), "张三") != null);
        // The trailing space is part of the rendered text, and find compares the whole string
        // exactly.
        row(activity, "沟通职位：店长 ");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_resumeCard).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_report).getVisibility());
    }

    @Test
    public void aResumeCardWhoseDetailsFailIsAskedForOnce() {
        // Single-element arrays let the listener lambda update counts declared in the enclosing
        // method.
        int[] queued = {0}, finished = {0};
        // The listener sees queue events for every get_chat_detail request, whatever the screen
        // does with the replies.
        ClientHolder.getSecureClient().addRequestEventListener((request, event) -> {
            if (request.getUrl().endsWith("get_chat_detail")) {
                queued[0] += event == RequestQueue.RequestEvent.REQUEST_QUEUED ? 1 : 0;
                finished[0] += event == RequestQueue.RequestEvent.REQUEST_FINISHED ? 1 : 0;
            }
        });
        hr("c12-hr4");
        resumeCard("c12-seeker4", "c12-hr4");
        // No get_chat_detail answer is registered, so the details request does not succeed.
        ChatActivity activity = open("c12-seeker4", "");
        // Waits until the first request has finished, laying the list out on each poll.
        Backend.await(() -> list(activity) != null && finished[0] > 0);
        // After the failure, a further layout and looper run give the card row another bind; any
        // second request made there would push queued above 1.
        list(activity);
        idle();
        assertEquals(1, queued[0]);
    }

    @Test
    public void sentTextIsShownWithStatusSuccess() {
        hr("c12-hr2");
        ChatActivity activity = open("c12-seeker2", "");
        send(activity, "明天来面试吧");

        View sent = rowOf(row(activity, "明天来面试吧"));
        // Once the send succeeded, both the sending spinner and the failure icon are hidden.
        assertEquals(View.GONE, sent.findViewById(R.id.pb_sending).getVisibility());
        assertEquals(View.GONE, sent.findViewById(R.id.iv_sendFail).getVisibility());
        // A message the peer has not read shows the 未读 label.
        assertEquals("未读", ((TextView) sent.findViewById(R.id.tv_isRead)).getText().toString());
        RecyclerView list = list(activity);
        // The chat has no history, so the only message, the one just sent, is at index 0.
        IMMessage message = ((com.lorrera.recruit.view.adapater.ChatMessageAdapter) list.getAdapter()).getMessage(0);
        assertEquals(MsgStatusEnum.success, message.getStatus());
        // The message's session id is the peer's account, not the HR's.
        assertEquals("c12-seeker2", message.getSessionId());
    }

    @Test
    public void aMessageFromTheJobSeekerReachesTheOpenChatAndTheRecentContacts() {
        hr("c12-hr3");
        ChatActivity activity = open("c12-seeker3", "");
        // The message arrives while the chat with this seeker is open.
        fromSeeker("c12-seeker3", "c12-hr3", "请问还招人吗");

        row(activity, "请问还招人吗");
        List<RecentContact> recents = new ArrayList<>();
        // queryRecentContacts answers asynchronously; the callback fills recents only once the
        // looper is idled below.
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallback<List<RecentContact>>() {
            @Override
            public void onSuccess(List<RecentContact> result) {
                recents.addAll(result);
            }

            @Override
            public void onFailed(int code) {
            }

            @Override
            public void onException(Throwable exception) {
            }
        });
        idle();
        assertEquals("c12-seeker3", recents.get(0).getContactId());
        assertEquals("请问还招人吗", recents.get(0).getContent());
        // The message arrived in the open chat, so its recent contact shows no unread count.
        assertEquals(0, recents.get(0).getUnreadCount());

        // Another job seeker's message stays out of this chat.
        fromSeeker("c12-seeker3b", "c12-hr3", "我也想应聘");
        assertEquals(null, find(list(activity), "我也想应聘"));
    }

    @Test
    public void anInterviewInviteIsSentAndItsCardShown() {
        hr("c12-hr5");
        // Single quotes are swapped for double quotes so cardInfo is valid JSON; with isDownResume
        // "1" the invite opens the web page directly.
        ChatActivity activity = open("c12-seeker5", "{'chatCardType':'1','job_id':'9','resume_id':'77','apply_id':'3','isDownResume':'1'}".replace('\'', '"'));
        activity.findViewById(R.id.tv_invite).performClick();
        ShadowActivity.IntentForResult invite = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(X5WebViewActivity.class.getName(), invite.intent.getComponent().getClassName());
        // The invite URL carries the card's resume_id 77, apply_id 3 and job_id 9 in that order.
        assertTrue(invite.intent.getStringExtra("url").endsWith("invite&resume_id=77&apply_id=3&job_id=9"));

        // Returns RESULT_OK with a result extra from the web page, after which the chat posts the
        // invite card.
        shadowOf(activity).receiveResult(invite.intent, Activity.RESULT_OK, new Intent().putExtra("result", "inv8"));
        idle();
        View card = rowOf(row(activity, "已向求职者发送面试邀请"));
        assertNotNull(find(card, "查看详情>>"));
        // The invite card is a sent message, so it too carries the unread label.
        assertEquals("未读", ((TextView) card.findViewById(R.id.tv_isRead)).getText().toString());
    }

    @Test
    public void anInviteBeforeTheResumeIsDownloadedRunsTheDownloadCheckFirst() {
        hr("c12-hr6");
        // isDownResume "0" marks a resume that has not been downloaded yet.
        ChatActivity activity = open("c12-seeker6", "{'job_id':'9','resume_id':'78','isDownResume':'0'}".replace('\'', '"'));
        activity.findViewById(R.id.tv_invite).performClick();
        // The click first sends download_resume with download_type check instead of opening the
        // invite page.
        assertEquals("check", backend.last("download_resume").params.get("download_type"));
        // No web page has been started for a result at this point.
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void theChatPayGateStopsAnUnpaidChatAndOpensAFreeOne() {
        // rong_data in the resume detail gives the seeker's IM account, name and image that the
        // chat is later opened with.
        backend.answer("get_resume_detail", "{'success':true,'data':{'basic_data':{'user_name':'王五','near_login_app':'1',"
                + "'resume_level':'3','audit_data':{}},'other_data':{},'rong_data':{'rong_id':'c12-seeker9','rong_name':'王五','rong_image':''},"
                + "'chat_jobs':[{'job_id':'9','station':'店长'}]}}");
        // A message plus a button with code "2" makes the chat button show a pay dialog instead of
        // opening the chat.
        backend.answer("get_chat_pay", "{'success':true,'msg':'沟通需付费','data':{'button_info':[{'button_name':'去充值','button_code':'2'}]}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResumeDetailSlideActivity.class)
                .putExtra("resume_id", "79").putExtra("apply_id", "").putExtra("releaseJobId", "9").putExtra("releaseJobName", "店长");
        ResumeDetailSlideActivity resume = Robolectric.buildActivity(ResumeDetailSlideActivity.class, intent).setup().get();
        backend.last("get_resume_detail");
        // The decor view is searched because the name is not inside a list.
        Backend.await(() -> find(resume.getWindow().getDecorView(), "王五") != null);

        resume.findViewById(R.id.tv_chat).performClick();
        assertEquals("79", backend.last("get_chat_pay").params.get("resume_id"));
        // The loading dialog shows first; wait for the pay dialog with the server's message.
        Backend.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "沟通需付费") != null);
        // Confirming the pay dialog starts RechargeActivity and nothing else; the null check on
        // the next start proves no chat was opened as well.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        Intent next = shadowOf(resume).getNextStartedActivity();
        assertEquals(RechargeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(null, shadowOf(resume).getNextStartedActivity());

        // With an empty data object no payment is asked for, so the next click opens the chat.
        backend.answer("get_chat_pay", "{'success':true,'data':{}}");
        resume.findViewById(R.id.tv_chat).performClick();
        Backend.await(() -> shadowOf(resume).peekNextStartedActivity() != null);
        Intent chat = shadowOf(resume).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The rong_id from the resume detail becomes im_targetUserId in the chat's param_map.
        assertEquals("c12-seeker9", ((HashMap<?, ?>) chat.getSerializableExtra("param_map")).get("im_targetUserId"));
    }

    @Test
    public void ownAndPeerMessagesAreRevoked() {
        hr("c12-hr7");
        // Injected before the chat opens, so it appears as history in the first row.
        IMMessage first = fromSeeker("c12-seeker7", "c12-hr7", "发错了");
        ChatActivity activity = open("c12-seeker7", "");
        send(activity, "撤回这条");

        // A long click on the bubble background opens the message menu as a PopupWindow.
        rowOf(row(activity, "撤回这条")).findViewById(R.id.ll_chatBackground).performLongClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        find(menu.getContentView(), "撤回").performClick();
        idle();
        // Revoking your own message replaces its row with the 你撤回了一条消息 notice and removes the
        // original text.
        row(activity, "你撤回了一条消息");
        assertEquals(null, find(list(activity), "撤回这条"));

        // The job seeker revokes the oldest message, the list's first row.
        NIMClient.getService(MsgService.class).revokeMessage(first);
        idle();
        // A revoke by the peer shows the 对方撤回了一条消息 notice in place of its message.
        row(activity, "对方撤回了一条消息");
        assertEquals(null, find(list(activity), "发错了"));
    }
}
