/*
 * Tests the visited-jobs footprint list, and provides list helpers that other tests import. The
 * first get_jobvisit_history page is shown in an SListView, and a row click opens the job detail
 * for a result with that row's job_flag. A pull-up at the end of the list asks for page 2, echoing
 * page one's time as updateflag, and its rows are appended. The static helpers simulate the
 * platform's scroll callbacks, count recorded calls and read rows through the adapter, so no
 * layout pass is needed.
 */
package com.app.huibo.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.app.huibo.R;
import com.app.huibo.widget.CustomTextImageMix;
import com.app.huibo.widget.SListView;
import com.lorrera.stub.backend.BackendStandIn;
import com.lorrera.testing.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FootPrintActivityTest {

    @Rule
    public Backend backend = new Backend();

    /** What the platform calls when a drag brings the list's end into view and the finger lifts. */
    static void pullUp(SListView list) {
        // Starts a drag so that the following onScroll happens during a touch scroll. onScroll
        // reports first item 0, with as many visible items as the list holds, which puts the end
        // in view.
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        list.onScroll(list, 0, list.getCount(), list.getCount());
        // Ended, so the rows the next page adds do not count as scrolling on to a further page.
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /**
     * Counts every recorded call to the given api, repeats included.
     */
    static long count(Backend backend, String api) {
        return backend.calls().stream().filter(c -> api.equals(c.api)).count();
    }

    /**
     * Counts data rows only: the adapter count includes footer views, so those are subtracted.
     */
    static int rows(SListView list) {
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    /**
     * Builds a fresh view for the row from the adapter instead of reading an on-screen child. This
     * works whether or not the row has been laid out.
     */
    static View row(SListView list, int row) {
        return list.getAdapter().getView(row, null, list);
    }

    @Test
    public void listsTheVisitedJobsAndLoadsTheNextPageWithThePageOneFlag() {
        backend.answer("get_jobvisit_history", "{'success':true,'time':'t1','data':["
                + "{'job_flag':'j1','station':'司机','salary_text':'5000'},{'job_flag':'j2','station':'厨师','salary_text':'6000'}]}");
        FootPrintActivity activity = Robolectric.buildActivity(FootPrintActivity.class).setup().get();
        SListView list = activity.findViewById(R.id.listView);
        // The first page arrives asynchronously, so the test waits until both rows are present.
        Backend.await(() -> rows(list) == 2);
        View second = row(list, 1);
        assertEquals("厨师", ((CustomTextImageMix) second.findViewById(R.id.customTextImageMix_positionName)).getText());
        assertEquals("6000", ((TextView) second.findViewById(R.id.tv_salary)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.swipeRefreshLayout).getVisibility());

        second.findViewById(R.id.rl_positionLayout).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(JobDetailSlideActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals("j2", opened.intent.getStringExtra("job_flag"));
        assertEquals(260, opened.requestCode);

        // Queued before pullUp so the second request receives it. updateflag must be page one's
        // t1, not this answer's t2.
        backend.answer("get_jobvisit_history", "{'success':true,'time':'t2','data':[{'job_flag':'j3','station':'保安'}]}");
        pullUp(list);
        Backend.await(() -> count(backend, "get_jobvisit_history") == 2);
        BackendStandIn.Call next = backend.last("get_jobvisit_history");
        assertEquals("2", next.params.get("page_pageno"));
        assertEquals("t1", next.params.get("updateflag"));
        // The one new row is appended to the existing two, making three.
        Backend.await(() -> rows(list) == 3);
    }
}
