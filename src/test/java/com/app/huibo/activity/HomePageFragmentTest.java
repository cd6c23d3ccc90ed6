/*
 * Exercises the home tab's recommended-job list in MainActivity through its job_recommend request.
 * Covered are the first and next pages, a failed next page, the category tab, sort and urgent
 * toggles, and the keyword, area and other filters returned from picker screens. Also covered are
 * opening a job and blocking, both logged in and as a guest. Each picker is built from the intent
 * MainActivity started, and its result intent is fed back with receiveResult, which triggers the
 * reload. Every change is checked the same way: take done's count, wait for it to rise, then read
 * the params of the last call.
 */
package com.app.huibo.activity;

import static com.app.huibo.activity.HomeTabsSupport.clickAndWait;
import static com.app.huibo.activity.HomeTabsSupport.clickText;
import static com.app.huibo.activity.HomeTabsSupport.done;
import static com.app.huibo.activity.HomeTabsSupport.rows;
import static com.app.huibo.activity.HomeTabsSupport.start;
import static com.app.huibo.activity.HomeTabsSupport.texts;
import static com.app.huibo.activity.HomeTabsSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.app.huibo.R;
import com.lorrera.component.weight.TabIndicator;
import com.lorrera.testing.Backend;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** The home tab: recommended jobs, paging, filters, keyword picker, job detail and blocking. */
@RunWith(RobolectricTestRunner.class)
public class HomePageFragmentTest {

    @Rule
    public Backend backend = new Backend();

    /**
     * Opens the page object but leaves it unclosed, so callers can append more keys. jobs closes
     * both the page and the response.
     */
    private static final String PAGE = "'page':{'spread_brand':{},'blue_advert':{}";

    /**
     * Queues a job_recommend answer with the given rows and extra page keys. The page argument
     * must be empty or start with a comma, so that it joins PAGE as further keys, as the
     * station-category tag list does.
     */
    private void jobs(String rows, String page) {
        backend.answer("job_recommend", "{'success':true,'time':'t1','data':[" + rows + "]," + PAGE + page + "}}");
    }

    /**
     * Waits for the job_recommend call that MainActivity makes on start.
     */
    private MainActivity startWithJobs(String token) {
        MainActivity main = start(token);
        Backend.await(() -> done("job_recommend") == 1);
        return main;
    }

    private RecyclerView list(Activity main) {
        return main.findViewById(R.id.listView);
    }

    @Test
    public void loadsRecommendedJobsAndTheNextPage() {
        jobs(rows("station", "J", 20), "");
        MainActivity main = startWithJobs("");
        Map<String, String> first = backend.last("job_recommend").params;
        // The first request is page 1 with sort_type 0.
        assertEquals("1", first.get("page_pageno"));
        assertEquals("0", first.get("sort_type"));
        assertTrue(texts(list(main)).contains("J1"));

        jobs(rows("station", "K", 3), "");
        // Twenty rows overflow the screen, so scrolling far down reaches the end. That requests
        // page 2 with the first answer's time t1 as updateflag.
        list(main).scrollBy(0, 100000);
        Backend.await(() -> done("job_recommend") == 2);
        Map<String, String> next = backend.last("job_recommend").params;
        assertEquals("2", next.get("page_pageno"));
        assertEquals("t1", next.get("updateflag"));
        // The new rows sit at the end and must be scrolled into view and bound before K3 can be
        // found.
        list(main).scrollToPosition(list(main).getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(list(main)).contains("K3"));
    }

    @Test
    public void failedNextPageKeepsTheRowsAndSaysSo() {
        jobs(rows("station", "J", 20), "");
        MainActivity main = startWithJobs("");
        // The next-page answer fails. The list must stay visible, keep page one's rows and show
        // the load-failure toast.
        backend.answer("job_recommend", "{'success':false,'msg':'busy'}");
        list(main).scrollBy(0, 100000);
        Backend.await(() -> done("job_recommend") == 2);
        assertEquals("加载数据失败!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, list(main).getVisibility());
        list(main).scrollToPosition(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(list(main)).contains("J1"));
    }

    @Test
    public void categoryTabSortAndUrgentReloadWithTheirParameters() {
        // The cached resume info holds one category with code 100, the resume's category code and
        // salary 4. Single quotes are swapped for double so the stored string is valid JSON.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("tempResumeInfo", "{'jobsorts':[{'code':'100','name':'Java'}],'jobsorts_code':'100','salary':'4'}"
                        .replace('\'', '"')).commit();
        jobs(rows("station", "J", 2), "");
        MainActivity main = startWithJobs("");
        // The default first tab sends an empty category code.
        assertEquals("", backend.last("job_recommend").params.get("select_jobsort_code"));

        TabIndicator tabs = main.findViewById(R.id.ti_category);
        // Tab 1 is the resume's category. Selecting it reloads with that code and name, the
        // resume's category ids and its expected salary.
        clickAndWait(((ViewGroup) tabs.getChildAt(0)).getChildAt(1), "job_recommend");
        Map<String, String> tab = backend.last("job_recommend").params;
        assertEquals("100", tab.get("select_jobsort_code"));
        assertEquals("Java", tab.get("select_jobsort_name"));
        assertEquals("100", tab.get("jobsort_ids"));
        assertEquals("4", tab.get("exp_salary"));

        // Pairs each sort button's id with the sort_type it must send. Ids are stored as strings
        // to fit the String array and parsed back when clicked. The last pair returns to 0.
        String[][] sorts = {{"" + R.id.tv_recommendNewPosition, "1"}, {"" + R.id.tv_recommendNearPosition, "2"},
                {"" + R.id.tv_recommendJobIntentPosition, "0"}};
        for (String[] sort : sorts) {
            clickAndWait(main.findViewById(Integer.parseInt(sort[0])), "job_recommend");
            assertEquals(sort[1], backend.last("job_recommend").params.get("sort_type"));
        }

        // Urgent is a toggle: the first click sends fast_reply 02 and the second sends it empty.
        clickAndWait(main.findViewById(R.id.tv_urgentJob), "job_recommend");
        assertEquals("02", backend.last("job_recommend").params.get("fast_reply"));
        clickAndWait(main.findViewById(R.id.tv_urgentJob), "job_recommend");
        assertEquals("", backend.last("job_recommend").params.get("fast_reply"));
    }

    @Test
    public void keywordPickerReturnsAtMostFivePerCategoryAndFiltersTheList() {
        // A station-category tag list in the page makes the keyword row visible. Its code 100
        // becomes the picker's jobsort_ids.
        jobs(rows("station", "J", 2), ",'has_station_category_tag':[{'code':'100','name':'Java'}]");
        MainActivity main = startWithJobs("");
        View keywordRow = main.findViewById(R.id.rl_recommendKeyword);
        assertEquals(View.VISIBLE, keywordRow.getVisibility());
        keywordRow.performClick();
        Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(HomePageCategoryKeywordActivity.class.getName(), opened.getComponent().getClassName());

        backend.answer("get_jobsort_station_tag", "{'success':true,'data':[{'station_category':[{'station_category_name':'Skills',"
                + "'station_category_tag':['a','b','c','d','e','f']}]}]}");
        HomePageCategoryKeywordActivity picker = Robolectric.buildActivity(HomePageCategoryKeywordActivity.class, opened).setup().get();
        Backend.await(() -> done("get_jobsort_station_tag") == 1);
        assertEquals("100", backend.last("get_jobsort_station_tag").params.get("jobsort_ids"));
        View content = picker.findViewById(R.id.ll_items);
        // All six keywords are clicked. The sixth exceeds the limit of five and is refused with a
        // toast, leaving a to e chosen.
        for (String keyword : new String[]{"a", "b", "c", "d", "e", "f"}) {
            clickText(content, keyword);
        }
        assertEquals("最多选择5个", ShadowToast.getTextOfLatestToast());
        // Deselecting a frees a place, so f can then be chosen, giving b to f.
        clickText(content, "a");
        clickText(content, "f");
        picker.findViewById(R.id.btn_ok).performClick();
        ShadowActivity shadowPicker = shadowOf(picker);
        assertEquals(Activity.RESULT_OK, shadowPicker.getResultCode());
        // The result maps each category code to a JSON array string of the chosen keywords.
        HashMap<?, ?> chosen = (HashMap<?, ?>) shadowPicker.getResultIntent().getSerializableExtra("selectedPositionCategoryKeywordData");
        assertEquals("[\"b\",\"c\",\"d\",\"e\",\"f\"]", chosen.get("100"));

        // The count is taken before the result is delivered, so the wait catches exactly the
        // reload it causes.
        int before = done("job_recommend");
        shadowOf(main).receiveResult(opened, Activity.RESULT_OK, shadowPicker.getResultIntent());
        Backend.await(() -> done("job_recommend") > before);
        // The reload sends the picks as a JSON array of code and tag-list objects.
        assertEquals("[{\"code\":\"100\",\"station_category_tag\":[\"b\",\"c\",\"d\",\"e\",\"f\"]}]",
                backend.last("job_recommend").params.get("jobsort_tag_json"));

        // Reopened, the picker shows the five as chosen; clearing them clears the filter.
        keywordRow.performClick();
        Intent again = shadowOf(main).getNextStartedActivityForResult().intent;
        HomePageCategoryKeywordActivity second = Robolectric.buildActivity(HomePageCategoryKeywordActivity.class, again).setup().get();
        // The reopened picker fetches its tags again, making the second call.
        Backend.await(() -> done("get_jobsort_station_tag") == 2);
        assertNotNull(withText(second.findViewById(R.id.ll_addSelectedPosition), "5"));
        second.findViewById(R.id.btn_clear).performClick();
        second.findViewById(R.id.btn_ok).performClick();
        int count = done("job_recommend");
        shadowOf(main).receiveResult(again, Activity.RESULT_OK, shadowOf(second).getResultIntent());
        Backend.await(() -> done("job_recommend") > count);
        // With the keywords cleared, the filter sends an empty array rather than dropping the key.
        assertEquals("[]", backend.last("job_recommend").params.get("jobsort_tag_json"));
    }

    @Test
    public void openingAJobStartsTheDetailWithItsJobFlag() {
        jobs(rows("station", "J", 3), "");
        MainActivity main = startWithJobs("");
        clickText(list(main), "J2");
        // The detail is started for a result, carrying the clicked row's job_flag and is_recommend
        // set to 1.
        Intent detail = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(JobDetailSlideActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("J2", detail.getStringExtra("job_flag"));
        assertEquals("1", detail.getStringExtra("is_recommend"));

        // Back from the detail, its answer redraws the list and the opened job turns grey.
        JobDetailSlideActivity slide = Robolectric.buildActivity(JobDetailSlideActivity.class, detail).setup().get();
        // Back press sets the result code, which is passed to MainActivity without a data intent.
        slide.onBackPressed();
        shadowOf(main).receiveResult(detail, shadowOf(slide).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getColor(R.color.color_999999), withText(list(main), "J2").getCurrentTextColor());
    }

    @Test
    public void blockingSendsItsRequestAndDropsTheRow() {
        // The home data is queued together with a token start, setting up the logged-in case in
        // which blocking goes through.
        backend.answer("home_data", "{'success':true,'data':[{'type':1,'data':{'jobsort_data':[{'code':'100','name':'Java'}],"
                + "'recommend_show':true,'is_open':'1','has_resume':true}}]}");
        // J2 carries a company name and a calling, so the block dialog can offer to block either.
        jobs("{'station':'J1','job_flag':'J1'},{'station':'J2','job_flag':'J2','company_name':'Acme','calling':'IT'},"
                + "{'station':'J3','job_flag':'J3'}", "");
        backend.answer("set_unlike", "{'success':true}");
        MainActivity main = startWithJobs("token1");

        // The reload answer without J2 is queued before the dialog click, so the list that follows
        // the block no longer contains J2.
        jobs("{'station':'J1','job_flag':'J1'},{'station':'J3','job_flag':'J3'}", "");
        View row = withText(list(main), "J2");
        // Climbs from the matched text view to the row that is the list's direct child, so that
        // row's own buttons can be found.
        while (row.getParent() != list(main)) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.iv_noWantPosition).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(withText(dialog.getWindow().getDecorView(), "屏蔽Acme"));
        assertNotNull(withText(dialog.getWindow().getDecorView(), "屏蔽IT行业"));
        // Blocking the position sends set_unlike with code 1 and J2's job_flag, then reloads with
        // fast_reply 06.
        clickAndWait(dialog.findViewById(R.id.tv_shieldPosition), "job_recommend");

        Map<String, String> unlike = backend.last("set_unlike").params;
        assertEquals("1", unlike.get("code"));
        assertEquals("J2", unlike.get("job_flag"));
        assertEquals("06", backend.last("job_recommend").params.get("fast_reply"));
        assertEquals("屏蔽成功", ShadowToast.getTextOfLatestToast());
        assertFalse(texts(list(main)).contains("J2"));
        assertTrue(texts(list(main)).contains("J3"));
    }

    @Test
    public void blockingAsAGuestAsksToLogInInstead() {
        jobs(rows("station", "J", 2), "");
        MainActivity main = startWithJobs("");
        View row = withText(list(main), "J1");
        // Same climb as above, to reach the row that holds the matched text.
        while (row.getParent() != list(main)) {
            row = (View) row.getParent();
        }
        // A guest tapping hide-company gets a login-required dialog instead of a request.
        row.findViewById(R.id.tv_hideCompany).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(withText(dialog.getWindow().getDecorView(), "对不起，登录之后才能屏蔽"));
        // Idling lets any request triggered by the tap run before the test checks that no
        // set_unlike was recorded.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(backend.calls().stream().noneMatch(call -> call.api.equals("set_unlike")));
    }

    /**
     * Opens the filter screen behind a row and checks its class. It then clicks each option text
     * once that text appears, since options may come from a request. It confirms with tv_right
     * unless a click has already finished the picker. Finally it hands back the result and waits
     * for the reload it triggers.
     */
    private void pickAndReturn(MainActivity main, int row, Class<? extends Activity> screen, String... texts) {
        main.findViewById(row).performClick();
        Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), opened.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(screen, opened).setup().get();
        View options = picker.findViewById(R.id.ll_options);
        for (String text : texts) {
            Backend.await(() -> withText(options, text) != null);
            clickText(options, text);
        }
        // A pick can finish the picker by itself. Pressing confirm on a finishing screen is
        // skipped.
        if (!picker.isFinishing()) {
            picker.findViewById(R.id.tv_right).performClick();
        }
        int before = done("job_recommend");
        shadowOf(main).receiveResult(opened, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        Backend.await(() -> done("job_recommend") > before);
    }

    @Test
    public void areaAndOtherFiltersReturnTheirPicksAndAnEmptyPickClears() {
        jobs(rows("station", "J", 2), "");
        // These answers supply the area list and the calling list that the two pickers show.
        backend.answer("get_expect_area", "{'success':true,'data':[{'code':'0301','name':'渝中区'}]}");
        backend.answer("get_callings", "{'success':true,'data':[{'code':'7','name':'物流'}]}");
        MainActivity main = startWithJobs("");
        pickAndReturn(main, R.id.rl_recommendSelectAddress, HomePageSelectAddressActivity.class, "渝中区");
        assertEquals("0301", backend.last("job_recommend").params.get("area"));

        // Three picks: a salary band split into salary_min and salary_max, a degree sent as
        // degree_id 3, and a calling sent by its code 7.
        pickAndReturn(main, R.id.rl_recommendSelectOther, HomePageOtherSelectActivity.class, "3000-5000", "本科", "物流");
        Map<String, String> other = backend.last("job_recommend").params;
        assertEquals("3000", other.get("salary_min"));
        assertEquals("5000", other.get("salary_max"));
        assertEquals("3", other.get("degree_id"));
        assertEquals("7", other.get("calling_ids"));

        // The unlimited option sends an empty area, which clears the area filter.
        pickAndReturn(main, R.id.rl_recommendSelectAddress, HomePageSelectAddressActivity.class, "不限");
        assertEquals("", backend.last("job_recommend").params.get("area"));
    }

    @Test
    public void jobCategoriesOpenTheJobListOfTheFirstOneChosen() throws Exception {
        jobs(rows("station", "J", 2), "");
        backend.answer("get_jobsorts", "{'success':true,'data':[{'name':'司机','code':'100'},{'name':'厨师','code':'200'}]}");
        MainActivity main = startWithJobs("");
        main.findViewById(R.id.tv_jobClassification).performClick();
        Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
        CategorySelectWidgetActivity picker = Robolectric.buildActivity(CategorySelectWidgetActivity.class, opened).setup().get();
        View options = picker.findViewById(R.id.ll_addDataLayout);
        Backend.await(() -> withText(options, "厨师") != null);
        // The second category is clicked first, so it becomes the first chosen and is sent as
        // jobsort.
        clickText(options, "厨师");
        clickText(options, "司机");
        picker.findViewById(R.id.tv_right).performClick();

        shadowOf(main).receiveResult(opened, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // This result opens JobListActivity instead of reloading the home list. Its param_map
        // carries code 200 and both chosen categories in jobSortObject.
        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals(JobListActivity.class.getName(), list.getComponent().getClassName());
        Map<?, ?> search = (Map<?, ?>) list.getSerializableExtra("param_map");
        assertEquals("200", search.get("jobsort"));
        assertEquals(2, new JSONArray((String) search.get("jobSortObject")).length());
    }
}
