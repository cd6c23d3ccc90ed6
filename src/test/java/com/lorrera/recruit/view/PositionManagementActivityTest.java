/*
 * Drives the job management screen against canned get_jobs answers, starting each test with one
 * recruiting job listed. The tests check the tab counts, delaying a job through the wheel picker,
 * deleting a stopped job through the confirm dialog, and marking a job as quality. Rows are found
 * by laying the screen out and matching their title text. Requests are found through ManageUi.call
 * by api name and one parameter.
 */
package com.lorrera.recruit.view;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.stub.backend.BackendStandIn;
import com.lorrera.testing.Backend;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PositionManagementActivityTest {

    /**
     * The tab labels come from these counts: pub_count 2 gives 招聘中(2) and stop_count 1 gives
     * 已停招(1). page_isnextpage false keeps the list to a single page.
     */
    private static final String JOBS = "{'success':true,'time':'t100','page':{'page_isnextpage':false},'data':{"
            + "'pub_count':'2','not_pass_count':'0','stop_count':'1','urgent_days':[],"
            + "'job_list':[{'job_id':'j1','station':'销售代表','end_time_name':'06-30到期'}]}}";

    @Rule
    public Backend backend = new Backend();

    private PositionManagementActivity activity;

    @Before
    public void open() {
        backend.answer("get_jobs", JOBS);
        activity = Robolectric.buildActivity(PositionManagementActivity.class).setup().get();
        // Blocks until the row is laid out, so every test starts with the first page shown.
        Backend.await(() -> row("销售代表") != null);
    }

    /** The shown row whose title is title. */
    private View row(String title) {
        // Lays the screen out on every call, so rows added since the last look are children;
        // returns null when there is no match, which callers rely on inside await.
        ManageUi.layout(activity);
        View list = activity.findViewById(R.id.mListView);
        // Only the list's direct children are scanned, so only rows currently laid out count.
        for (int i = 0; i < ((android.view.ViewGroup) list).getChildCount(); i++) {
            View row = ((android.view.ViewGroup) list).getChildAt(i);
            TextView text = (TextView) row.findViewById(R.id.tv_rowTitle);
            if (text != null && title.equals(text.getText().toString())) {
                return row;
            }
        }
        return null;
    }

    private String text(View view, int id) {
        // Throws if the view has no child with that id or if that child is not a TextView.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheRecruitingJobsWithTheCounts() {
        BackendStandIn.Call call = ManageUi.call(backend, "get_jobs", "get_type", "0");
        // The first list load asks for page 1 of the recruiting tab, get_type 0.
        assertEquals("1", call.params.get("page_pageno"));
        assertEquals("06-30到期", text(row("销售代表"), R.id.tv_rowInfo));
        assertEquals("招聘中(2)", ((TextView) activity.findViewById(R.id.tv_tab0)).getText().toString());
        assertEquals("已停招(1)", ((TextView) activity.findViewById(R.id.tv_tab2)).getText().toString());
    }

    @Test
    public void delaysAJobByThePickedDays() {
        backend.answer("delay_job", "{'success':true,'data':{'end_time_name':'07-07到期'}}");
        row("销售代表").findViewById(R.id.tv_rowAction1).performClick();
        // Picker index 0 is sent as a delay_day of 7.
        ManageUi.pick(0);
        assertEquals("7", ManageUi.call(backend, "delay_job", "job_id", "j1").params.get("delay_day"));
        // The row takes its new end time from the delay_job answer, so no reload of the list is
        // needed.
        Backend.await(() -> "07-07到期".equals(text(row("销售代表"), R.id.tv_rowInfo)));
    }

    @Test
    public void deletesAStoppedJobAndRecounts() {
        activity.findViewById(R.id.tv_tab2).performClick();
        ManageUi.call(backend, "get_jobs", "get_type", "2");
        Backend.await(() -> row("销售代表") != null);
        // These answers are queued after the stopped tab has loaded, so only the reload after
        // deletion gets the empty list with stop_count 0.
        backend.answer("delete_job", "{'success':true}");
        backend.answer("get_jobs", "{'success':true,'page':{},'data':{'pub_count':'2','not_pass_count':'0',"
                + "'stop_count':'0','job_list':[]}}");
        row("销售代表").findViewById(R.id.tv_rowAction1).performClick();
        // Idling lets the confirm dialog appear before confirm taps it.
        ManageUi.idle();
        ManageUi.confirm();
        ManageUi.call(backend, "delete_job", "job_id", "j1");
        // The recount shows on the tab label: stop_count 0 gives 已停招(0).
        Backend.await(() -> "已停招(0)".equals(((TextView) activity.findViewById(R.id.tv_tab2)).getText().toString()));
        assertEquals("删除职位成功", ShadowToast.getTextOfLatestToast());
        // With the list now empty, the loading view shows the no-data message.
        assertEquals("暂无信息", ((TextView) activity.findViewById(R.id.tv_loadingMsg)).getText().toString());
    }

    @Test
    public void setsAJobAsQuality() {
        backend.answer("set_job_quality", "{'success':true,'msg':'设置优质职位成功','data':{}}");
        row("销售代表").findViewById(R.id.tv_rowAction3).performClick();
        BackendStandIn.Call call = ManageUi.call(backend, "set_job_quality", "job_id", "j1");
        // Marking a job as quality sends type add.
        assertEquals("add", call.params.get("type"));
        Backend.await(() -> "设置优质职位成功".equals(ShadowToast.getTextOfLatestToast()));
    }
}
