/*
 * Robolectric tests of ChatBlackSettingActivity reached from a live chat. openSettings logs in,
 * opens ChatActivity, clicks its settings icon and builds the settings screen from the very intent
 * the chat started for a result. Each test then edits settings against scripted backend replies.
 * At the end it hands the settings' result back to the chat with receiveResult to check how the
 * chat reacts.
 */
package com.app.huibo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.huibo.R;
import com.lorrera.testing.Backend;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The chat's settings for the HR, opened from the chat's settings icon. */
@RunWith(RobolectricTestRunner.class)
public class ChatBlackSettingActivityTest {

    @Rule
    public Backend backend = new Backend();

    /**
     * Set by openSettings and kept so the result can be delivered back to the chat that asked for
     * it.
     */
    private ChatActivity chat;
    private Intent request;

    private ChatBlackSettingActivity openSettings(String seeker, String hr) {
        ChatActivityTest.login(seeker);
        chat = ChatActivityTest.open(hr).get();
        chat.findViewById(R.id.iv_setting).performClick();
        // Building the settings activity from this intent gives it exactly the extras the chat
        // passed.
        request = shadowOf(chat).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(ChatBlackSettingActivity.class, request).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void enter(String input) {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_dialogInput)).setText(input);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
    }

    private long count(String api) {
        // Counts the recorded calls to one API, for waits that need a reload rather than a first
        // load.
        return backend.calls().stream().filter(c -> api.equals(c.api)).count();
    }

    @Test
    public void showsTheHrsSettingsAndSavesEachChange() {
        backend.answer("get_rong_person_account_set", "{'success':true,'data':{'remark':'王经理','is_not_interested':'0',"
                        + "'tag_list':[{'id':'t1','tag_name':'靠谱'}]}}")
                .answer("get_person_weixin", "{'success':true,'data':{'status':true}}")
                .answer("set_rong_person_account_set", "{'success':true,'data':{}}")
                .answer("del_rong_person_account_tag", "{'success':true}")
                .answer("unbind_person_weixin", "{'success':true}");
        ChatBlackSettingActivity settings = openSettings("bs_seeker1", "bs_hr1");
        LinearLayout tags = settings.findViewById(R.id.ll_tags);
        // The remark, the tag chips and the WeChat line fill from separate replies, so all three
        // are awaited together.
        Backend.await(() -> text(settings, R.id.tv_remark).equals("备注：王经理") && tags.getChildCount() == 1
                && text(settings, R.id.tv_weixinBind).equals("微信推送：已绑定(点击解除)"));
        assertEquals("bs_hr1", backend.last("get_rong_person_account_set").params.get("account_id"));
        assertEquals("靠谱 ×", ((TextView) tags.getChildAt(0)).getText().toString());

        settings.findViewById(R.id.tv_remark).performClick();
        enter("人事主管");
        Backend.await(() -> text(settings, R.id.tv_remark).equals("备注：人事主管"));
        assertEquals("人事主管", backend.last("set_rong_person_account_set").params.get("remark"));

        // A chip click deletes its tag by id.
        tags.getChildAt(0).performClick();
        Backend.await(() -> tags.getChildCount() == 0);
        assertEquals("t1", backend.last("del_rong_person_account_tag").params.get("id"));
        settings.findViewById(R.id.tv_addTag).performClick();
        enter("回复快");
        // Adding a tag reloads the settings, so the test awaits the second
        // get_rong_person_account_set call. The one chip then comes from the reloaded reply, which
        // still lists only its single tag.
        Backend.await(() -> count("get_rong_person_account_set") == 2 && tags.getChildCount() == 1);
        assertEquals("回复快", backend.last("set_rong_person_account_set").params.get("tag_name"));

        settings.findViewById(R.id.tv_notInterested).performClick();
        Backend.await(() -> text(settings, R.id.tv_notInterested).equals("已设置不感兴趣(点击取消)"));
        assertEquals("1", backend.last("set_rong_person_account_set").params.get("is_not_interested"));

        settings.findViewById(R.id.tv_weixinBind).performClick();
        Backend.await(() -> text(settings, R.id.tv_weixinBind).equals("微信推送：未绑定"));
        backend.last("unbind_person_weixin");

        // Back to the chat, which stays and reads its info again.
        settings.onBackPressed();
        // The result is passed to the chat by hand. The chat's second get_person_chat_info call,
        // after the one made at open, shows that it reloaded.
        shadowOf(chat).receiveResult(request, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        Backend.await(() -> count("get_person_chat_info") == 2);
        assertFalse(chat.isFinishing());
    }

    @Test
    public void blockingTheHrEndsTheChatAndUnblockingKeepsIt() {
        ChatBlackSettingActivity settings = openSettings("bs_seeker2", "bs_hr2");
        FriendService friends = NIMClient.getService(FriendService.class);
        // Put on the blacklist up front so the first click takes the removing path, which needs no
        // dialog and leaves the screen open.
        friends.addToBlackList("bs_hr2");
        settings.findViewById(R.id.tv_block).performClick();
        Backend.await(() -> !friends.isInBlackList("bs_hr2"));
        assertEquals("加入黑名单", text(settings, R.id.tv_block));
        assertFalse(settings.isFinishing());

        settings.findViewById(R.id.tv_block).performClick();
        // Blocking asks for confirmation, then finishes the settings screen with a result that
        // also finishes the chat once it is delivered.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        Backend.await(settings::isFinishing);
        assertTrue(friends.isInBlackList("bs_hr2"));
        shadowOf(chat).receiveResult(request, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        assertTrue(chat.isFinishing());
    }
}
