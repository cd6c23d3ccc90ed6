/*
 * Tests the company MainActivity across its tabs. They cover the home resume list for the selected
 * job with paging and retry after failure, the job tabs and distance search, and the
 * awaiting-reply list with its reject-the-rest button and not-suitable filter. They also cover the
 * home notice and agreement dialogs, the my tab's switch to the job-seeker side, and opening on a
 * single job. signedIn puts a logged-in session in place before each test and empties the static
 * HomePageFragment.jobList. contains matches substrings, visible or not, and layout forces a
 * measure and layout pass so the RecyclerView binds its rows and footer.
 */
package com.lorrera.recruit.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.EventLogger;
import com.lorrera.recruit.utils.UserSession;
import com.lorrera.recruit.view.adapater.HomePageResumeAdapter;
import com.lorrera.testing.Backend;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public Backend backend = new Backend();

    @Before
    public void signedIn() {
        UserSession.setToken("tk1");
        UserSession.setLoggedIn(true);
        EventLogger.putValue("4", String.valueOf(System.currentTimeMillis()));
        HomePageFragment.jobList.clear();
    }

    private static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    private static ListAdapter rows(ListView list) {
        // Once headers exist, ListView wraps its adapter in HeaderViewListAdapter; unwrapping
        // leaves only the data rows, so counts and positions skip the headers.
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    private static boolean dialogShowing(String text) {
        // getShownDialogs also lists dialogs that have since closed, so isShowing keeps the check
        // to open ones.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && contains(dialog.getWindow().getDecorView(), text)) {
                return true;
            }
        }
        return false;
    }

    private static boolean contains(View view, String text) {
        // Any TextView whose text contains the string matches, whether it is visible or hidden.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        // The loop condition doubles as the ViewGroup check, so a leaf view runs no iterations.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (contains(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void homeTabListsTheSelectedJobsResumesAndLoadsTheNextPage() {
        backend.answer("get_search_job", "{'success':true,'data':[{'job_id':'1','station':'销售代表','job_flag':'f1'}]}");
        backend.answer("get_home_resume", "{'success':true,'data':{'list':[{'resume_id':'r1','user_name':'张三'},"
                + "{'resume_id':'r2','user_name':'李四'}]}}");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_resumeList);
        // The first selected job's job_flag f1 is sent with the resume request.
        Backend.await(() -> "f1".equals(backend.last("get_home_resume").params.get("job_flag")));
        Backend.await(() -> list.getAdapter().getItemCount() >= 2);

        backend.answer("get_home_resume", "{'success':true,'data':{'list':[{'resume_id':'r3','user_name':'王五'}]}}");
        // After a layout the list's end has been reached, and page 2 is requested.
        layout(list);
        Backend.await(() -> "2".equals(backend.last("get_home_resume").params.get("page_pageno")));
        HomePageResumeAdapter adapter = (HomePageResumeAdapter) list.getAdapter();
        // Page 2's single row is appended to the first two, making 3, with r3 last at index 2.
        Backend.await(() -> adapter.getData().size() == 3);
        assertEquals("r3", adapter.getData().get(2).optString("resume_id"));

        // A failed page is asked for again when its footer is tapped.
        backend.answer("get_home_resume", "{'success':false,'msg':'busy'}");
        // The next request, for page 3, fails, and the footer shows the retry text; layout returns
        // true so it can refresh the views inside the condition on every poll.
        Backend.await(() -> layout(list) && contains(list, "加载失败，请点我重试"));
        // An empty last page ends the list; the rows already loaded stay in view.
        backend.answer("get_home_resume", "{'success':true,'data':{'list':[]}}");
        // The last child is the footer; tapping it retries the page that failed.
        list.getChildAt(list.getChildCount() - 1).performClick();
        Backend.await(() -> layout(list) && contains(list, "没有更多数据"));
        // Still page 3: the failed page was not counted as loaded, so the retry asks for it again.
        assertEquals("3", backend.last("get_home_resume").params.get("page_pageno"));
        // Once the list has ended, the loading hint is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_loadingRecommendPosition).getVisibility());
    }

    /**
     * Returns true only so it can be chained inside an await condition; the list is given an exact
     * 1080 by 5000 pixel size.
     */
    private static boolean layout(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return true;
    }

    @Test
    public void jobTabsShowTheirCountsAndADistanceSearchUsesTheSelectedJobsPosition() {
        // red_text 5 on the first job is shown after its station as 销售代表 5, while the second job
        // has no count and shows its name alone.
        backend.answer("get_search_job", "{'success':true,'data':[{'job_id':'1','station':'销售代表','job_flag':'f1','map_x':'106.1','map_y':'29.1','red_text':5},"
                + "{'job_id':'2','station':'仓管','job_flag':'f2','map_x':'106.2','map_y':'29.2'}]}");
        backend.answer("get_home_resume", "{'success':true,'data':{'list':[{'resume_id':'r1','user_name':'张三'}]}}");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tab strip's first child holds one tab view per job, so 2 tabs for the two jobs.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.ti_advertisingJobTop)).getChildAt(0);
        Backend.await(() -> tabs.getChildCount() == 2);
        assertEquals("销售代表 5", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("仓管", ((TextView) tabs.getChildAt(1)).getText().toString());

        activity.findViewById(R.id.tv_distanceTop).performClick();
        // The distance search sends search_type "1".
        Backend.await(() -> "1".equals(backend.last("get_home_resume").params.get("search_type")));
        // Selecting tab 1 switches job_flag to f2 and sends that job's coordinates, 106.2 and
        // 29.2.
        tabs.getChildAt(1).performClick();
        Backend.await(() -> "f2".equals(backend.last("get_home_resume").params.get("job_flag")));
        assertEquals("106.2", backend.last("get_home_resume").params.get("map_x"));
        assertEquals("29.2", backend.last("get_home_resume").params.get("map_y"));
    }

    @Test
    public void waitReplyListLoadsMarksReadRowsRejectsTheRestAndSwitchesToNotSuitable() {
        // wait_count 2 is shown as 待回复(2), and refuse_count 1 later as 不合适(1) in the filter.
        backend.answer("get_apply_resume", "{'success':true,'data':[{'resume_id':'r1','user_name':'张三'},{'resume_id':'r2','user_name':'李四'}],"
                + "'page':{'page_isnextpage':false,'total_count':3,'wait_count':2,'refuse_count':1}}");
        backend.answer("get_refuse_resume", "{'success':true,'data':[{'resume_id':'r9','user_name':'王五'}],'page':{'total_count':1}}");
        backend.answer("refuse_remain_resume", "{'success':true,'msg':'已回绝'}");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.tv_tabResume).performClick();
        Backend.await(() -> "待回复(2)".equals(text(activity, R.id.tv_changeResume)));
        ListView list = activity.findViewById(R.id.mListView);
        assertEquals(2, rows(list).getCount());

        // Back from the first resume's detail: it was set unsuitable there, the second was read.
        rows(list).getView(0, null, list).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        HashMap<String, String> handled = new HashMap<>();
        // position 0 with r1 set to "-1" removes row 0's resume, and r2 in the read list marks its
        // row as read.
        handled.put("position", "0");
        handled.put("r1", "-1");
        ArrayList<String> read = new ArrayList<>();
        read.add("r2");
        shadowOf(activity).receiveResult(detail, Activity.RESULT_OK,
                new Intent().putExtra("returnResumeListData", handled).putStringArrayListExtra("hasReadResumeList", read));
        // r1 is gone, leaving r2 alone at index 0.
        assertEquals(1, rows(list).getCount());
        // A read row's name is drawn at alpha 0.5, and a delta of 0 demands an exact match.
        assertEquals(0.5f, rows(list).getView(0, null, list).findViewById(R.id.tv_resumeName).getAlpha(), 0f);

        // The list's header (after the pull-to-refresh one) holds the reject-the-rest button.
        list.getAdapter().getView(1, null, list).findViewById(R.id.tv_reject_resume).performClick();
        assertTrue(dialogShowing("是否回绝所有剩余简历"));
        // Confirming sends refuse_remain_resume and then reloads the list, so get_apply_resume
        // appears a second time.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        backend.last("refuse_remain_resume");
        Backend.await(() -> backend.calls().stream().filter(c -> c.api.equals("get_apply_resume")).count() == 2);

        activity.findViewById(R.id.rl_changeResume).performClick();
        // The category filter opens as a PopupWindow; item 1 is the not-suitable entry showing the
        // refuse count.
        PopupWindow filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup items = filter.getContentView().findViewById(R.id.ll_listItems);
        assertEquals("不合适(1)", ((TextView) items.getChildAt(1)).getText().toString());
        items.getChildAt(1).performClick();
        backend.last("get_refuse_resume");
        // Choosing it puts a NotMatchFragment into fl_resumeList, and that fragment's own category
        // label is checked.
        NotMatchFragment notMatch = (NotMatchFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_resumeList);
        TextView notMatchCategory = notMatch.getView().findViewById(R.id.tv_changeResume);
        Backend.await(() -> "不合适(1)".equals(notMatchCategory.getText().toString()));
    }

    @Test
    public void homeNoticePromptsOnlyForUnfinishedCompanyInfoAndTheAgreementShowsItsText() {
        // Prompts are once a day; the test clock starts on day 0, the day of a never-shown prompt.
        ShadowSystemClock.advanceBy(Duration.ofDays(2));
        backend.answer("get_home_config", "{'success':true,'data':{'need_agreement':'1','agreement_word':'服务协议正文'}}");
        // The two %s slots take is_info_full and the audit title, so one template serves both
        // replies.
        String notice = "{'success':true,'data':{'has_mobile':true,'is_audit':'1','identifica_audit':'1','environment_audit':'1',"
                + "'is_info_full':'%s','audit_data':{'code':'1','title':'%s'}}}";
        // With is_info_full "1" only the upload label changes, and no 企业资料 prompt is expected.
        backend.answer("get_home_notice", String.format(notice, "1", "去上传"));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TextView upload = controller.get().findViewById(R.id.tv_uploadInfo);
        // need_agreement "1" makes the agreement dialog show its agreement_word text.
        Backend.await(() -> "去上传".equals(upload.getText().toString()) && dialogShowing("服务协议正文"));
        assertFalse(dialogShowing("企业资料"));

        // With is_info_full "0", a pause and resume fetch the notice again, and this time the 企业资料
        // prompt appears.
        backend.answer("get_home_notice", String.format(notice, "0", "去完善"));
        controller.pause().resume();
        Backend.await(() -> "去完善".equals(upload.getText().toString()));
        assertTrue(dialogShowing("企业资料"));
    }

    @Test
    public void myTabShowsTheAccountAndSwitchesToTheJobSeekerSide() {
        backend.answer("get_center_info", "{'success':true,'data':{'is_bind':'1','hr_name':'王经理',"
                + "'company_name':'甲公司','audit_status':'1','info_percent':90}}");
        // loginnew succeeds and p1 is stored as the last job-seeker token, so the switch can go
        // through.
        backend.answer("loginnew", "{'success':true,'data':{'token':'p2'}}");
        com.app.huibo.utils.AppPreferences.setLastLoginToken("p1");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.tv_tabMy).performClick();
        TextView name = activity.findViewById(R.id.tv_hrUserName);
        TextView company = activity.findViewById(R.id.tv_companyName);
        Backend.await(() -> "王经理".equals(name.getText().toString()));
        assertEquals("甲公司", company.getText().toString());

        activity.findViewById(R.id.tv_switchToJobSeeker).performClick();
        // The logout call is looked up but not inspected; the started screen is the job-seeker
        // MainActivity.
        backend.last("logout");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.app.huibo.activity.MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void openedOnAJobTheResumeTabFiltersByItAndTheHeaderOffersToRejectStoppedJobs() {
        // reply_rate 85 is shown as 85%, and stop_job_list holds one stopped job, j9, which the
        // header offers to reject.
        backend.answer("get_apply_resume", "{'success':true,'data':[{'resume_id':'r1','user_name':'张三'}],'page':{'wait_count':1,"
                + "'reply_info':{'reply_rate':'85','reply_avg_time':'2小时'},'stop_job_list':[{'job_id':'j9','station':'仓管','count':'3'}]}}");
        backend.answer("refuse_apply_job", "{'success':true,'msg':'已回绝'}");
        // Opening with job_id j1 and state_code "2" filters the resume request by job_id and
        // child_status.
        Intent intent = new Intent().putExtra("job_id", "j1").putExtra("job_name", "销售代表")
                .putExtra("state_name", "未读").putExtra("state_code", "2");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Backend.await(() -> "85%".equals(text(activity, R.id.tv_dispose_rate)));
        assertEquals("j1", backend.last("get_apply_resume").params.get("job_id"));
        assertEquals("2", backend.last("get_apply_resume").params.get("child_status"));

        ListView list = activity.findViewById(R.id.mListView);
        // Adapter position 1 is the header that follows the pull-to-refresh one.
        View header = list.getAdapter().getView(1, null, list);
        assertEquals(View.VISIBLE, header.findViewById(R.id.rl_reject_stop_all).getVisibility());
        ViewGroup stopped = header.findViewById(R.id.ll_reject_stop_single);
        assertEquals(View.VISIBLE, stopped.getVisibility());
        // The first entry in the stopped-jobs row rejects that job alone, sending its id as
        // job_ids.
        stopped.getChildAt(0).performClick();
        assertEquals("j9", backend.last("refuse_apply_job").params.get("job_ids"));
    }
}
