/*
 * Tests InterviewManagerActivity's invitation list. The list is loaded and paged through
 * get_invite_list, an interview result can be set from a row's action, and a row is dropped when
 * the resume detail reports the resume removed. Each test starts from the single invitation that
 * open waits for. Row layout, menu picks and call lookups go through ManageUi.
 */
package com.lorrera.recruit.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.testing.Backend;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class InterviewManagerActivityTest {

    @Rule
    public Backend backend = new Backend();

    private InterviewManagerActivity activity;

    @Before
    public void open() {
        // page_isnextpage true lets the footer ask for a second page, and time t1 comes back as
        // updateflag on that next request.
        backend.answer("get_invite_list", "{'success':true,'time':'t1','page':{'page_isnextpage':true},'data':{'list':["
                + "{'id':'i1','invite_id':'i1','resume_id':'r1','user_name':'李四','station':'销售代表','status':'0','status_name':'待面试'}]}}");
        activity = Robolectric.buildActivity(InterviewManagerActivity.class).setup().get();
        // The adapter field is read directly; the load is done once it holds the one row.
        Backend.await(() -> activity.adapter.getCount() == 1);
    }

    @Test
    public void loadsTheInvitationsAndPages() {
        // The first load asks for page 1.
        assertEquals("1", backend.last("get_invite_list").params.get("page_pageno"));
        ManageUi.layout(activity);
        activity.findViewById(R.id.tv_xlistviewFooter).performClick();
        assertEquals("t1", ManageUi.call(backend, "get_invite_list", "page_pageno", "2").params.get("updateflag"));
        // The same answer serves page 2, so its row is appended to the first, making 2.
        Backend.await(() -> activity.adapter.getCount() == 2);
    }

    @Test
    public void aResultSetFromTheRowBecomesItsLabel() {
        backend.answer("set_audition_result", "{'success':true}");
        ManageUi.layout(activity);
        // Before a result is set, the row action shows the 面试结果 prompt.
        assertEquals("面试结果", status());
        activity.findViewById(R.id.tv_rowAction1).performClick();
        // Picking item 1 sends value "2", which the row then shows as 面试未通过.
        ManageUi.pick(1);
        assertEquals("2", ManageUi.call(backend, "set_audition_result", "id", "i1").params.get("value"));
        Backend.await(() -> "面试未通过".equals(status()));
    }

    private String status() {
        // Lays the list out again so the action text reflects the adapter's latest data.
        ManageUi.layout(activity);
        return ((TextView) activity.findViewById(R.id.tv_rowAction1)).getText().toString();
    }

    @Test
    public void aResumeRemovedInTheDetailEmptiesTheList() {
        ManageUi.layout(activity);
        activity.findViewById(R.id.tv_rowTitle).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResumeDetailSlideActivity.class.getName(), started.getComponent().getClassName());
        HashMap<String, String> changes = new HashMap<>();
        // "-1" against resume id r1 reports that resume as removed in the detail screen.
        changes.put("r1", "-1");
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("returnResumeListData", changes));
        // With its only row gone, the list falls back to the empty state: the 暂无信息 message and a
        // hidden spinner.
        assertEquals(0, activity.adapter.getCount());
        assertEquals("暂无信息", ((TextView) activity.findViewById(R.id.tv_loadingMsg)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.pb_loading).getVisibility());
    }
}
