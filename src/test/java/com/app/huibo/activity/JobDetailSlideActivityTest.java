/*
 * Robolectric tests of the swipeable job detail screen against canned replies from the Backend
 * rule: each test queues a reply with answer, opens the screen with a list of page maps, then
 * waits for the reply to show before asserting. start and open launch the screen as a job list
 * does, page reads the fragment view at the pager's current item, and backend.calls tells which
 * requests went out. The tests cover loading and paging, a failed load and its retry, delivery and
 * favourites, the report and HR pages, login from a logged-out state and screenshot sharing.
 */
package com.app.huibo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.huibo.R;
import com.app.huibo.utils.AppPreferences;
import com.lorrera.stub.backend.BackendStandIn;
import com.lorrera.testing.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class JobDetailSlideActivityTest {

    /**
     * Reply used for job pages: its station text is what open waits for, and its company, account
     * and job ids reappear in the report, HR and share intents below.
     */
    private static final String JOB = "{'success':true,'data':{'job_id':'11','station':'司机','salary_text':'5000-6000',"
            + "'company_id':'c1','company_shortname':'甲公司','account_id':'a1','recruit_type':'1','effect_status':1,'can_apply':1,"
            + "'account_info':{'user_name':'王经理','active_time':'刚刚活跃'}}}";

    /**
     * Serves queued answers per api and records each call made; answers are queued before the
     * action that sends the request.
     */
    @Rule
    public Backend backend = new Backend();

    /** Opens the pages the way a job list does: page maps, the first one shown. */
    private static JobDetailSlideActivity start(ArrayList<HashMap<String, String>> pages) {
        // The first page's job_flag tells the screen which page to show first, while the whole
        // list goes under data.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JobDetailSlideActivity.class)
                .putExtra("data", pages).putExtra("job_flag", pages.get(0).get("job_flag"));
        return Robolectric.buildActivity(JobDetailSlideActivity.class, intent).setup().get();
    }

    private JobDetailSlideActivity open(String... jobFlags) {
        // One reply serves every page, so each page shows the same station.
        backend.answer("query_job_info", JOB);
        ArrayList<HashMap<String, String>> pages = new ArrayList<>();
        for (String jobFlag : jobFlags) {
            // Only the job flag varies; the other buildIntent arguments stay empty and the extra
            // map is null.
            pages.add(JobDetailSlideActivity.buildIntent("", jobFlag, "", "", null));
        }
        JobDetailSlideActivity activity = start(pages);
        // Waits on the station text because it appears only once the reply has been bound to the
        // page.
        Backend.await(() -> "司机".equals(text(page(activity), R.id.tv_station)));
        return activity;
    }

    private static View page(JobDetailSlideActivity activity) {
        ViewPager pager = activity.findViewById(R.id.vp_jobDetail);
        // Asks the pager's adapter for the fragment at the current position and returns its view,
        // which is null until that fragment has one.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    private static String text(View root, int id) {
        // A null root gives an empty string, so await conditions can be checked before the page
        // exists.
        return root == null ? "" : ((TextView) root.findViewById(id)).getText().toString();
    }

    private boolean visited(String jobFlag) {
        // Matches set_jobvisit_history by the job_flag it sent, telling which page recorded a
        // visit.
        return backend.calls().stream().anyMatch(c -> c.api.equals("set_jobvisit_history") && jobFlag.equals(c.params.get("job_flag")));
    }

    private static void logIn() {
        // Token, resume flag and phone together put the app in a logged-in state with a resume for
        // the tests that deliver or collect.
        AppPreferences.setTokens("tk1");
        AppPreferences.setResumeFlag(true);
        AppPreferences.setPhone("13800000000");
    }

    @Test
    public void showsTheJobAndPagesToTheNext() {
        JobDetailSlideActivity activity = open("j1", "j2");
        View first = page(activity);
        assertEquals("5000-6000", text(first, R.id.tv_salary));
        assertEquals("王经理", text(first, R.id.tv_hrName));
        assertEquals(View.VISIBLE, first.findViewById(R.id.scrollview).getVisibility());
        // The visit is recorded after loading, so it is awaited rather than asserted at once.
        Backend.await(() -> visited("j1"));
        assertFalse(activity.isLastPage());

        ((ViewPager) activity.findViewById(R.id.vp_jobDetail)).setCurrentItem(1);
        // Moving to item 1 loads j2 and records its visit.
        Backend.await(() -> visited("j2"));
        assertEquals("司机", text(page(activity), R.id.tv_station));
        // With two pages, index 1 is the last, so isLastPage turns true.
        assertTrue(activity.isLastPage());
    }

    @Test
    public void aFailedLoadShowsTheServersMessageAndRetriesAndTheCompanyEndPageAsksNothing() {
        // The failed reply carries a msg, which the page shows in its failure text.
        backend.answer("query_job_info", "{'success':false,'msg':'职位已下线'}");
        HashMap<String, String> more = new HashMap<>();
        more.put("company_id", "c1");
        ArrayList<HashMap<String, String>> pages = new ArrayList<>();
        // The first page comes from the nearby list with a job flag; the second has no flag and
        // only a company id in its extra map, and shows as the company end page.
        pages.add(JobDetailSlideActivity.buildIntent(NearWorkListActivity.class.getSimpleName(), "j1", "", "", null));
        pages.add(JobDetailSlideActivity.buildIntent(JobListActivity.class.getSimpleName(), "", "", "", more));
        JobDetailSlideActivity activity = start(pages);
        TextView fail = page(activity).findViewById(R.id.tv_LoadingFail);
        Backend.await(() -> fail.getVisibility() == View.VISIBLE && "职位已下线".equals(fail.getText().toString()));

        backend.answer("query_job_info", JOB);
        // Clicking the failure text retries the query, now answered with JOB.
        fail.performClick();
        Backend.await(() -> "司机".equals(text(page(activity), R.id.tv_station)));

        ((ViewPager) activity.findViewById(R.id.vp_jobDetail)).setCurrentItem(1);
        View end = page(activity);
        assertEquals("已经是最后一个公司了", text(end, R.id.tv_showNextPosition));
        assertEquals(View.VISIBLE, end.findViewById(R.id.ll_morePosition).getVisibility());
        // Two queries only, the failed one and the retry: the end page sent none.
        assertEquals(2, backend.calls().stream().filter(c -> c.api.equals("query_job_info")).count());
    }

    @Test
    public void deliversTheResumeAndTogglesTheFavourite() {
        logIn();
        JobDetailSlideActivity activity = open("j1");
        backend.answer("deliver_resume", "{'success':true,'msg':'投递成功','data':{}}");
        // The deliver button sits in the page fragment, unlike the favourite icon below, which is
        // found on the activity.
        TextView deliver = page(activity).findViewById(R.id.tv_deliverResume);
        assertTrue(deliver.isEnabled());
        deliver.performClick();
        BackendStandIn.Call call = backend.last("deliver_resume");
        assertEquals("j1", call.params.get("job_flag"));
        assertEquals("1", call.params.get("must_apply"));
        // The button turns disabled once the delivery reply is handled, which marks when the toast
        // can be read.
        Backend.await(() -> !deliver.isEnabled());
        assertEquals("投递成功", ShadowToast.getTextOfLatestToast());

        ImageView collect = activity.findViewById(R.id.iv_collect);
        backend.answer("do_job_favour", "{'success':true,'data':{}}");
        collect.performClick();
        assertEquals("j1", backend.last("do_job_favour").params.get("job_flag"));
        // The icon's source resource tells the state: collection_on after do_job_favour, the plain
        // icon after del_job_favourite.
        Backend.await(() -> shadowOf(collect.getDrawable()).getCreatedFromResId() == R.mipmap.details_collection_on_icon);

        backend.answer("del_job_favourite", "{'success':true,'data':{}}");
        // The same icon, clicked in the favoured state, sends del_job_favourite instead of
        // do_job_favour.
        collect.performClick();
        Backend.await(() -> shadowOf(collect.getDrawable()).getCreatedFromResId() == R.mipmap.details_collection_icon);
        assertEquals("取消收藏成功!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reportsTheJobAndOpensTheHrPageWithItsPositions() {
        logIn();
        JobDetailSlideActivity activity = open("j1");
        activity.findViewById(R.id.tv_report).performClick();
        // The report screen gets company id, job name and job flag of the loaded job in its
        // param_map.
        Intent report = shadowOf(activity).getNextStartedActivity();
        assertEquals(JobAndCompanyReportActivity.class.getName(), report.getComponent().getClassName());
        HashMap<?, ?> reported = (HashMap<?, ?>) report.getSerializableExtra("param_map");
        assertEquals("c1", reported.get("company_id"));
        assertEquals("司机", reported.get("job_name"));
        assertEquals("j1", reported.get("job_flag"));

        page(activity).findViewById(R.id.rl_hrInfo).performClick();
        Intent hr = shadowOf(activity).getNextStartedActivity();
        assertEquals("a1", hr.getStringExtra("key_company_account_id"));
        backend.answer("hr_center", "{'success':true,'time':'t1','data':{'account_info':{'user_name':'王经理',"
                + "'company_name':'甲公司','station':'人事'},'tip_list':[{'code':'7','name':'司机'}],"
                + "'job_list':[{'job_flag':'j5','station':'货车司机','salary_text':'6000'}]}}");
        // Robolectric only records started activities, so the HR page is built by hand from the
        // recorded intent.
        HRInfoPageActivity hrPage = Robolectric.buildActivity(HRInfoPageActivity.class, hr).setup().get();
        assertEquals("a1", backend.last("hr_center").params.get("account_id"));
        RecyclerView jobs = hrPage.findViewById(R.id.rv_hrJobList);
        // The job list fills only after the hr_center reply is bound.
        Backend.await(() -> jobs.getChildCount() > 0);
        assertEquals("甲公司 · 人事", ((TextView) hrPage.findViewById(R.id.tv_hrPosition)).getText().toString());
        View row = jobs.getChildAt(0);
        assertEquals("货车司机", text(row, R.id.tv_jobName));

        ((LinearLayout) hrPage.findViewById(R.id.ll_jobLabel)).getChildAt(0).performClick();
        // Clicking the first job label resends hr_center with that tip's code 7.
        Backend.await(() -> "7".equals(backend.last("hr_center").params.get("code")));
        row.performClick();
        Intent detail = shadowOf(hrPage).getNextStartedActivity();
        assertEquals(JobDetailSlideActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("j5", detail.getStringExtra("job_flag"));
    }

    @Test
    public void deliveringWhileLoggedOutLogsInAndReloadsTheJob() {
        JobDetailSlideActivity activity = open("j1");
        // Without a token the delivery opens login for a result and sends no deliver_resume.
        page(activity).findViewById(R.id.tv_deliverResume).performClick();
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertTrue(backend.calls().stream().noneMatch(c -> c.api.equals("deliver_resume")));

        backend.answer("loginnew", "{'success':true,'data':{'user_name':'zhangsan','token':'tk1'}}");
        // Built from the recorded intent, so the login screen runs as it would when opened from
        // the detail page.
        LoginActivity loginPage = Robolectric.buildActivity(LoginActivity.class, login.intent).setup().get();
        ((EditText) loginPage.findViewById(R.id.et_account)).setText("zhangsan");
        ((EditText) loginPage.findViewById(R.id.et_password)).setText("pw123456");
        loginPage.findViewById(R.id.tv_login).performClick();
        Backend.await(loginPage::isFinishing);
        // Drains every intent the login started: logging in from here must not open the main
        // screen.
        for (Intent next; (next = shadowOf(loginPage).getNextStartedActivity()) != null; ) {
            assertFalse(MainActivity.class.getName().equals(next.getComponent().getClassName()));
        }
        // Login alone already leads to a second query_job_info, before any result reaches the
        // detail screen.
        Backend.await(() -> backend.calls().stream().filter(c -> c.api.equals("query_job_info")).count() == 2);

        // The login's result reloads the job as well.
        shadowOf(activity).receiveResult(login.intent, shadowOf(loginPage).getResultCode(), shadowOf(loginPage).getResultIntent());
        // Three queries in all: the first load, the one after login and the one from the delivered
        // result.
        Backend.await(() -> backend.calls().stream().filter(c -> c.api.equals("query_job_info")).count() == 3);
    }

    @Test
    public void aScreenshotShareSavesThePageForTheGossipPost() {
        logIn();
        JobDetailSlideActivity activity = open("j1");
        activity.findViewById(R.id.tv_share).performClick();
        // The share dialog's screenshot option.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_shareScreenshot).performClick();
        // Advances the main looper by one second so posted, delayed work from the screenshot step
        // runs before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Intent post = shadowOf(activity).getNextStartedActivity();
        assertEquals(GossipReleaseActivity.class.getName(), post.getComponent().getClassName());
        HashMap<?, ?> map = (HashMap<?, ?>) post.getSerializableExtra("param_map");
        // param_ids carries the job_id 11 from JOB, not the job flag j1.
        assertEquals("11", map.get("param_ids"));
        // The saved image file must exist and hold data.
        assertTrue(new File((String) map.get("imagePath")).length() > 0);
    }
}
