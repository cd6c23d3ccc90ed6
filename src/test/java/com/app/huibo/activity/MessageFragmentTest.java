/*
 * Robolectric test of the main screen's message tab, driven through the NIM IM client and Backend.
 * It logs in as one account, delivers three messages from two senders, opens the tab and waits for
 * both rows. It checks row order, last text, unread counts, the company line from
 * get_person_chat_info and the tab badge. A tap on a row must open ChatActivity. Closing the
 * screen must end one ChatContactFilterThread. row lays the list out so view holders exist, and
 * close destroys the screen after each test.
 */
package com.app.huibo.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.app.huibo.R;
import com.lorrera.testing.Backend;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;

/** The main screen's message tab: the recent chats of the logged-in IM account. */
@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {

    @Rule
    public Backend backend = new Backend();

    private ActivityController<MainActivity> screen;

    /** Closes the main screen: its message tab follows the IM until then, and later tests' IM events must not reach it. */
    @After
    public void close() {
        // screen is null when the test has already closed the screen itself.
        if (screen != null) {
            screen.pause().stop().destroy();
        }
    }

    private static void receive(String from, String to, String text) {
        // A P2P text message addressed to "to", with its sender then set to "from", is sent
        // through MsgService.
        IMMessage message = MessageBuilder.createTextMessage(to, SessionTypeEnum.P2P, text);
        message.setFromAccount(from);
        NIMClient.getService(MsgService.class).sendMessage(message, false);
        // Runs main-looper work queued by the send before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(RecyclerView list, int position) {
        // Measuring and laying out at 1080 by 4000 binds the visible rows; without it
        // findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsRecentChatsWithUnreadCountsAndOpensOne() {
        NIMClient.getService(AuthService.class).login(new LoginInfo("mf_seeker", "token"));
        receive("mf_hr1", "mf_seeker", "您好");
        receive("mf_hr2", "mf_seeker", "简历已收到");
        receive("mf_hr2", "mf_seeker", "明天来面试吧");
        backend.answer("get_person_chat_info", "{'success':true,'data':{'company_name':'汇通科技','account_station':'Java开发'}}");

        screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        main.findViewById(R.id.tv_tabMessage).performClick();
        RecyclerView list = main.findViewById(R.id.rv_messageList);
        // Waits for both rows and for the company line of row 1, which is filled only after the
        // backend's chat-info answer.
        Backend.await(() -> list.getAdapter().getItemCount() == 2 && text(row(list, 1), R.id.tv_companyName).length() > 0);

        View newest = row(list, 0);
        assertEquals("mf_hr2", text(newest, R.id.tv_title));
        assertEquals("明天来面试吧", text(newest, R.id.tv_content));
        // mf_hr2 sent two unread messages and mf_hr1 one, so the badge total is 2 + 1 = 3.
        assertEquals("2", text(newest, R.id.tv_unReadCount));
        // Company name and station are joined with " • ".
        assertEquals("汇通科技 • Java开发", text(newest, R.id.tv_companyName));
        assertEquals("1", text(row(list, 1), R.id.tv_unReadCount));
        assertEquals("3", ((TextView) main.findViewById(R.id.tv_messageBadge)).getText().toString());

        newest.findViewById(R.id.rl_item).performClick();
        Intent chat = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("mf_hr2", ((HashMap<?, ?>) chat.getSerializableExtra("param_map")).get("im_targetUserId"));

        // The thread count before closing; after close it must drop by exactly one.
        long filterThreads = filterThreads();
        close();
        // Nulled so the @After method does not destroy the screen a second time.
        screen = null;
        Backend.await(() -> filterThreads() == filterThreads - 1);
    }

    private static long filterThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("ChatContactFilterThread")).count();
    }
}
