/*
 * Covers the swipeable resume detail screen. start builds the two-entry list extra and launches
 * the screen with a canned get_resume_detail answer, page finds the visible fragment, and the
 * tests act through its more menu, contact button and wheel pickers. They check the parameters of
 * the detail, favourite, report, download and interview-result requests, the failed-load and audit
 * views, paging to the second resume, and the result map handed back on back press. Every test
 * must call open or start first, because page, click and activity all depend on it.
 */
package com.lorrera.recruit.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.stub.backend.BackendStandIn;
import com.lorrera.testing.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ResumeDetailSlideActivityTest {

    /**
     * The canned detail holds one tag, one report reason and one extra menu entry with bottom_id
     * 4; the menu tests tap these by their labels.
     */
    private static final String DETAIL = "{'success':true,'data':{"
            + "'basic_data':{'user_name':'张三','sex_text':'男','resume_level':'3','audit_data':{}},"
            + "'other_data':{'is_show_linkway':'0'},'rong_data':{'rong_id':'u1','rong_name':'张三'},"
            + "'mark_data':[{'tag_id':'t1','tag_name':'重点 人才'}],'report_data':[{'report_id':'r9','report_name':'虚假简历'}],"
            + "'bottom_botton2':[{'bottom_id':4,'bottom_name':'面试结果'}]}}";

    @Rule
    public Backend backend = new Backend();

    private ResumeDetailSlideActivity activity;

    /** Opens r1 of the list [r1, r2] from the home list, waiting for it to show. */
    private void open() {
        start(DETAIL);
        // Waits until the visible fragment exists and shows the name, because both the fragment
        // and its detail load arrive asynchronously.
        Backend.await(() -> page() != null && "张三".equals(((TextView) page().getView().findViewById(R.id.tv_resume_name)).getText().toString()));
    }

    private void start(String detail) {
        // The answer must be queued before launch, because the first detail load starts during
        // setup.
        backend.answer("get_resume_detail", detail);
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        // Builds the entries r1/a1 and r2/a2; r1 is opened, so paging forward reaches r2 at
        // position 1.
        for (String id : new String[]{"1", "2"}) {
            HashMap<String, String> map = new HashMap<>();
            map.put("resume_id", "r" + id);
            map.put("apply_id", "a" + id);
            list.add(map);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResumeDetailSlideActivity.class);
        intent.putExtra("resumeSlideDataList", list);
        intent.putExtra("resume_id", "r1");
        // resumeSource comes back on the detail request as resume_source.
        intent.putExtra("resumeSource", "1");
        activity = Robolectric.buildActivity(ResumeDetailSlideActivity.class, intent).setup().get();
    }

    private Fragment page() {
        // The pager may keep neighbouring fragments alive, so the page whose user-visible hint is
        // set is taken as the shown one; returns null before any fragment is added.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getUserVisibleHint()) {
                return fragment;
            }
        }
        return null;
    }

    private void click(int id) {
        // Clicks inside the shown page and then drains the main looper.
        page().getView().findViewById(id).performClick();
        ManageUi.idle();
    }

    private void awaitToast(String text) {
        Backend.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void loadsTheOpenedResumeAndMarksItRead() {
        open();
        BackendStandIn.Call call = ManageUi.call(backend, "get_resume_detail", "resume_id", "r1");
        assertEquals("a1", call.params.get("apply_id"));
        assertEquals("1", call.params.get("resume_source"));
        // Opening a resume also sends set_apply_resume_read for it.
        ManageUi.call(backend, "set_apply_resume_read", "resume_id", "r1");
    }

    @Test
    public void aResumeWithoutChatDataStillShows() {
        // Removes only the chat block from the canned detail and leaves the rest unchanged.
        start(DETAIL.replace(",'rong_data':{'rong_id':'u1','rong_name':'张三'}", ""));
        Backend.await(() -> page() != null && "张三".equals(((TextView) page().getView().findViewById(R.id.tv_resume_name)).getText().toString()));
        // The loading/fail overlay stays hidden, so a detail without rong_data still shows its
        // page.
        assertFalse(page().getView().findViewById(R.id.rl_loading_or_fail).isShown());
    }

    @Test
    public void aFailedLoadShowsTheServersMessageAndAnAuditFailureItsButton() {
        // A plain failure shows the answer's msg and no action button.
        start("{'success':false,'msg':'该简历已被求职者隐藏'}");
        Backend.await(() -> page() != null && page().getView().findViewById(R.id.rl_loading_or_fail).isShown()
                && "该简历已被求职者隐藏".equals(((TextView) page().getView().findViewById(R.id.tv_loadingMsg)).getText().toString()));
        assertFalse(page().getView().findViewById(R.id.tv_errorBtn).isShown());

        // Calling start again replaces activity. The audit failure shows audit_msg and the page's
        // button_text, and clicking the button starts a screen with the link as its url extra.
        start("{'success':false,'audit_msg':'请先完成企业认证','page':{'show_audit':true,'button_text':'去认证','link':'http://h5/audit'}}");
        Backend.await(() -> page() != null && "请先完成企业认证".equals(((TextView) page().getView().findViewById(R.id.tv_loadingMsg)).getText().toString()));
        TextView button = page().getView().findViewById(R.id.tv_errorBtn);
        assertTrue(button.isShown());
        assertEquals("去认证", button.getText().toString());
        button.performClick();
        assertEquals("http://h5/audit", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void pagesToTheNextResume() {
        open();
        ((ViewPager) activity.findViewById(R.id.vp_resumeDetail)).setCurrentItem(1);
        // Idling lets the pager create and show the second fragment, which then loads r2.
        ManageUi.idle();
        ManageUi.call(backend, "get_resume_detail", "resume_id", "r2");
        // The page's arguments carry its list entry under data, with position added as a string.
        HashMap<?, ?> data = (HashMap<?, ?>) page().getArguments().getSerializable("data");
        assertEquals("r2", data.get("resume_id"));
        assertEquals("1", data.get("position"));
        Backend.await(() -> "张三".equals(((TextView) page().getView().findViewById(R.id.tv_resume_name)).getText().toString()));
    }

    @Test
    public void favouritesWithAChineseTag() {
        open();
        backend.answer("fav_resume", "{'success':true}");
        click(R.id.iv_getMore);
        // Tapping the favourite entry opens a second list built from mark_data; the tag is sent
        // with its space unchanged as tag_name.
        ManageUi.row("收藏");
        ManageUi.row("重点 人才");
        BackendStandIn.Call call = ManageUi.call(backend, "fav_resume", "resume_id", "r1");
        assertEquals("t1", call.params.get("tag_id"));
        assertEquals("重点 人才", call.params.get("tag_name"));
        awaitToast("收藏简历成功");
        click(R.id.iv_getMore);
        // After a successful favourite, the menu entry reads 取消收藏 and asks for confirmation before
        // doing anything.
        ManageUi.row("取消收藏");
        assertEquals("是否取消收藏", ManageUi.message());
    }

    @Test
    public void reportsOnceOnly() {
        open();
        backend.answer("report_resume", "{'success':true,'msg':'举报成功'}");
        click(R.id.iv_getMore);
        ManageUi.row("举报");
        ManageUi.row("虚假简历");
        assertEquals("r9", ManageUi.call(backend, "report_resume", "resume_id", "r1").params.get("report_id"));
        Backend.await(() -> "举报成功".equals(ManageUi.message()));
        click(R.id.iv_getMore);
        // After a report, the menu entry reads 已举报 and only shows a message, so no second report
        // is sent.
        ManageUi.row("已举报");
        assertEquals("您已举报过该简历了,我们会仔细核实", ManageUi.message());
    }

    @Test
    public void downloadingUnpaidLeadsToTheRechargeScreen() {
        open();
        // Code 113 with two buttons makes the download prompt's confirm lead to the recharge
        // screen.
        backend.answer("download_resume", "{'success':true,'data':{'code':'113','button_msg':'余额不足，请充值',"
                + "'button_info':[{'button_name':'去充值'},{'button_name':'取消'}]}}");
        click(R.id.tv_getContactInfo);
        // The contact button first sends a download request with download_type check.
        ManageUi.call(backend, "download_resume", "download_type", "check");
        Backend.await(() -> "余额不足，请充值".equals(ManageUi.message()));
        ManageUi.confirm();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RechargeActivity.class.getName(), next.getComponent().getClassName());
        // Builds the recharge screen from the started intent to check its title and its back
        // button.
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class, next).setup().get();
        assertEquals("充值", ((TextView) recharge.findViewById(R.id.tv_titleName)).getText().toString());
        recharge.findViewById(R.id.iv_titleBack).performClick();
        assertTrue(recharge.isFinishing());
    }

    @Test
    public void aDownloadCheckWithoutButtonsOnlyShowsItsMessage() {
        open();
        // With no buttons in the answer, confirming only closes the prompt.
        backend.answer("download_resume", "{'success':true,'data':{'code':'0','button_msg':'该简历已下载','button_info':[]}}");
        click(R.id.tv_getContactInfo);
        Backend.await(() -> "该简历已下载".equals(ManageUi.message()));
        ManageUi.confirm();
        assertNotEquals("下载简历失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Only the check request goes out; confirming sends no second download.
        assertEquals(1, backend.calls().stream().filter(c -> "download_resume".equals(c.api)).count());
    }

    @Test
    public void setsAnAuditionResultAndReturnsIt() {
        open();
        backend.answer("set_more_bottom", "{'success':true}");
        click(R.id.iv_getMore);
        ManageUi.row("面试结果");
        // Picker index 0 is sent as audition_result 1.
        ManageUi.pick(0);
        BackendStandIn.Call call = ManageUi.call(backend, "set_more_bottom", "bottom_id", "4");
        assertEquals("1", call.params.get("audition_result"));
        assertEquals("r1", call.params.get("resume_id"));
        awaitToast("设置面试结果成功");
        activity.onBackPressed();
        // The returned map is keyed by resume id and holds the result that was set.
        HashMap<?, ?> result = (HashMap<?, ?>) shadowOf(activity).getResultIntent().getSerializableExtra("returnResumeListData");
        assertEquals("1", result.get("r1"));
    }

    @Test
    public void aMissedInterviewWithoutNoticeAsksTheReasonAndWarns() {
        open();
        backend.answer("set_more_bottom", "{'success':true}");
        click(R.id.iv_getMore);
        ManageUi.row("面试结果");
        // Index 2 is sent as audition_result 3 and opens a second picker for the reason, whose
        // index 1 is sent as cancel_type 2.
        ManageUi.pick(2);
        ManageUi.pick(1);
        BackendStandIn.Call call = ManageUi.call(backend, "set_more_bottom", "bottom_id", "4");
        assertEquals("3", call.params.get("audition_result"));
        assertEquals("2", call.params.get("cancel_type"));
        Backend.await(() -> "已警告该求职者，后续爽约会影响其求职成功率".equals(ManageUi.message()));
    }
}
