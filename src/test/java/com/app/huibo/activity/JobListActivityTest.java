/*
 * Follows a keyword search from the home search screen into the job list: the recorded intent is
 * replayed to build JobListActivity, whose first search_job reply groups jobs by company. It then
 * checks the company's link to more jobs and that scrolling asks for the next page, carrying the
 * first reply's time as updateflag.
 */
package com.app.huibo.activity;

import static com.app.huibo.activity.HomeTabsSupport.texts;
import static com.app.huibo.activity.HomeTabsSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.app.huibo.R;
import com.app.huibo.widget.XRecyclerView;
import com.lorrera.stub.backend.BackendStandIn;
import com.lorrera.testing.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class JobListActivityTest {

    @Rule
    public Backend backend = new Backend();

    @Test
    public void searchesTheKeywordListsByCompanyAndPagesOn() {
        HomePageSearchActivity search = Robolectric.buildActivity(HomePageSearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.et_homeSearch)).setText("司机");
        search.findViewById(R.id.tv_homeSearch).performClick();
        // The list screen is only recorded as started, so it is built by hand from this intent.
        Intent opened = shadowOf(search).getNextStartedActivity();

        // total_count 5 with two jobs shown leaves the company with jobs beyond this page, which
        // the more link reaches.
        backend.answer("search_job", "{'success':true,'time':'t1','data':[{'company_id':'c1','company_name':'甲公司',"
                + "'total_count':5,'data':[{'job_flag':'a1','station':'货车司机'},{'job_flag':'a2','station':'司机'}]}]}");
        JobListActivity activity = Robolectric.buildActivity(JobListActivity.class, opened).setup().get();
        XRecyclerView list = activity.findViewById(R.id.rv_jobList);
        Backend.await(() -> texts(list).contains("货车司机"));
        BackendStandIn.Call call = backend.last("search_job");
        assertEquals("司机", call.params.get("keyword"));
        assertEquals("job", call.params.get("searchtype"));
        assertTrue(texts(list).contains("甲公司"));

        // The company's last row links to its other jobs, past the two shown.
        View more = withText(list, "司机");
        // Climbs from the matched text to the list's direct child, the row holding the more link.
        while (more.getParent() != list) {
            more = (View) more.getParent();
        }
        more.findViewById(R.id.rl_morePosition).performClick();
        Map<?, ?> morePositions = (Map<?, ?>) shadowOf(activity).getNextStartedActivity().getSerializableExtra("param_map");
        assertEquals("c1", morePositions.get("company_id"));
        // offset 2 is the number of the company's jobs already shown.
        assertEquals("2", morePositions.get("offset"));
        assertEquals("司机", morePositions.get("keyword"));

        backend.answer("search_job", "{'success':true,'time':'t2','data':[{'company_name':'乙公司','data':[{'job_flag':'b1','station':'保安'}]}]}");
        // A downward scroll of the list triggers loading the next page.
        list.onScrolled(0, 1);
        Backend.await(() -> backend.calls().stream().filter(c -> c.api.equals("search_job")).count() == 2);
        assertEquals("2", backend.last("search_job").params.get("page_pageno"));
        // updateflag echoes t1, the time of the previous reply.
        assertEquals("t1", backend.last("search_job").params.get("updateflag"));
    }
}
