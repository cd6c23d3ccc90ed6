/*
 * Exercises the favourite-jobs screen end to end. The first get_job_favourite page fills the
 * SListView. Ticking a row and tapping batch delivery sends deliver_resume_more, and a pull-up
 * then asks for the next page. The row, rows, pullUp and count helpers are shared from
 * FootPrintActivityTest. Preferences written before setup supply the token and resume flag that
 * the screen reads.
 */
package com.app.huibo.activity;

import static com.app.huibo.activity.FootPrintActivityTest.count;
import static com.app.huibo.activity.FootPrintActivityTest.pullUp;
import static com.app.huibo.activity.FootPrintActivityTest.row;
import static com.app.huibo.activity.FootPrintActivityTest.rows;
import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.app.huibo.R;
import com.app.huibo.widget.SListView;
import com.lorrera.testing.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyCollectionJobActivityTest {

    @Rule
    public Backend backend = new Backend();

    @Test
    public void listsTheFavouritesPagesOnAndDeliversTheTickedOnes() {
        // commit writes synchronously, so both values are in place before the activity is built.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("tokens", "token1").putBoolean("resumeFlag", true).commit();
        backend.answer("get_job_favourite", "{'success':true,'time':'t1','data':[{'job_flag':'j1','station':'司机',"
                + "'status':'招聘中'},{'job_flag':'j2','station':'厨师'}]}");
        MyCollectionJobActivity activity = Robolectric.buildActivity(MyCollectionJobActivity.class).setup().get();
        SListView list = activity.findViewById(R.id.listView);
        Backend.await(() -> rows(list) == 2);
        // A row shows the status text from the listing reply.
        assertEquals("招聘中", ((TextView) row(list, 0).findViewById(R.id.tv_isApplied)).getText().toString());

        backend.answer("deliver_resume_more", "{'success':true,'data':{'success_jobs':['j1'],'fail_jobs':[]}}");
        View tick = row(list, 0).findViewById(R.id.iv_selectedPosition);
        // The tick control is visible on the row, so it can be tapped directly.
        assertEquals(View.VISIBLE, tick.getVisibility());
        tick.performClick();
        activity.findViewById(R.id.ll_batchDelivery).performClick();
        // job_flags lists the ticked flags, each followed by a comma, so ticking only j1 gives
        // "j1,".
        assertEquals("j1,", backend.last("deliver_resume_more").params.get("job_flags"));
        Backend.await(() -> "成功投递1个职位".equals(ShadowToast.getTextOfLatestToast()));
        // success_jobs naming j1 turns that row to 已投, and the toast counts the successes: one
        // entry gives 成功投递1个职位.
        assertEquals("已投", ((TextView) row(list, 0).findViewById(R.id.tv_isApplied)).getText().toString());

        backend.answer("get_job_favourite", "{'success':true,'time':'t2','data':[{'job_flag':'j3','station':'保安'}]}");
        pullUp(list);
        Backend.await(() -> rows(list) == 3);
        assertEquals(2, count(backend, "get_job_favourite"));
        // Page two is asked for as page_pageno 2 and passes the first reply's time, t1, as
        // updateflag. Its single row is appended, so 2 + 1 = 3 rows.
        assertEquals("2", backend.last("get_job_favourite").params.get("page_pageno"));
        assertEquals("t1", backend.last("get_job_favourite").params.get("updateflag"));
    }
}
