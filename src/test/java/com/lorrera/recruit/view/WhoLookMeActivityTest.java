/*
 * Drives the who-viewed-me flow through the real screens. A logged-in user taps the top entry on
 * the main screen, and the opened screen reports that no job is on offer and shows a publish
 * button. An OK result from the web screen then makes it ask the backend again and list one
 * viewer. The Backend rule serves each request the JSON last given to answer, and Backend.await
 * pumps the main looper, where replies arrive, until the screen shows the expected text.
 */
package com.lorrera.recruit.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.EventLogger;
import com.lorrera.recruit.utils.UserSession;
import com.lorrera.testing.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WhoLookMeActivityTest {

    @Rule
    public Backend backend = new Backend();

    @Test
    public void withNoJobOffersToPublishOneThenListsWhoViewedIt() {
        // Session values are static, so they are set before any activity is built and MainActivity
        // starts logged in.
        UserSession.setToken("tk1");
        UserSession.setLoggedIn(true);
        EventLogger.putValue("4", String.valueOf(System.currentTimeMillis()));
        backend.answer("get_read_job_resume", "{'success':true,'data':[],'page':{'has_job':false}}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric only records the started intent, so the test builds the new screen from that
        // intent itself.
        main.findViewById(R.id.rl_whoLookMeTop).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(WhoLookMeActivity.class.getName(), open.getComponent().getClassName());

        WhoLookMeActivity activity = Robolectric.buildActivity(WhoLookMeActivity.class, open).setup().get();
        TextView message = activity.findViewById(R.id.tv_loadingMsg);
        TextView publishButton = activity.findViewById(R.id.tv_generalizeOrIssuePosition);
        Backend.await(() -> "您现在没有招聘中的职位哦".equals(message.getText().toString()));
        assertTrue(publishButton.isShown());
        assertEquals("立即发布", publishButton.getText().toString());

        // Swapped in before the click, so the request made after the web screen returns gets a job
        // and one viewer.
        backend.answer("get_read_job_resume", "{'success':true,'time':'100','data':[{'resume_id':'r1','user_name':'张三'}],"
                + "'page':{'has_job':true,'pub_job_count':'1','default_select_job_name':'销售代表',"
                + "'select_job_list':[{'job_flag':'f1','job_name':'销售代表'}]}}");
        publishButton.performClick();
        Intent publish = shadowOf(activity).getNextStartedActivity();
        assertEquals(X5WebViewActivity.class.getName(), publish.getComponent().getClassName());
        // Delivers RESULT_OK as if the web screen had finished, which is what makes this screen
        // ask the backend again.
        shadowOf(activity).receiveResult(publish, Activity.RESULT_OK, new Intent());
        ListView list = activity.findViewById(R.id.mListView);
        TextView title = activity.findViewById(R.id.tv_whoPositionTitle);
        Backend.await(() -> "销售代表".equals(title.getText().toString()));
        // The list carries header or footer views, so the count comes from the wrapped adapter: 1
        // is resume r1.
        assertEquals(1, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
        // The repeated request starts again at page 1.
        assertEquals("1", backend.last("get_read_job_resume").params.get("page_pageno"));
        assertFalse(publishButton.isShown());
    }
}
