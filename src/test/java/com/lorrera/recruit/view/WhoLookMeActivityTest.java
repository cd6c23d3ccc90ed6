package com.lorrera.recruit.view;

import static org.junit.Assert.assertEquals;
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
    public void listsWhoViewedTheJobAndReloadsAfterAJobIsPublished() {
        UserSession.setToken("tk1");
        UserSession.setLoggedIn(true);
        EventLogger.putValue("4", String.valueOf(System.currentTimeMillis()));
        backend.answer("get_read_job_resume", "{'success':true,'time':'100','data':[{'resume_id':'r1','user_name':'张三'}],"
                + "'page':{'has_job':true,'pub_job_count':'1','default_select_job_name':'销售代表',"
                + "'select_job_list':[{'job_flag':'f1','job_name':'销售代表'}]}}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rl_whoLookMeTop).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(WhoLookMeActivity.class.getName(), open.getComponent().getClassName());

        WhoLookMeActivity activity = Robolectric.buildActivity(WhoLookMeActivity.class, open).setup().get();
        ListView list = activity.findViewById(R.id.mListView);
        TextView title = activity.findViewById(R.id.tv_whoPositionTitle);
        Backend.await(() -> "销售代表".equals(title.getText().toString()));
        assertEquals(1, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());

        activity.findViewById(R.id.tv_generalizeOrIssuePosition).performClick();
        Intent publish = shadowOf(activity).getNextStartedActivity();
        assertEquals(X5WebViewActivity.class.getName(), publish.getComponent().getClassName());
        long before = loads();
        shadowOf(activity).receiveResult(publish, Activity.RESULT_OK, new Intent());
        Backend.await(() -> loads() > before);
        assertEquals("1", backend.last("get_read_job_resume").params.get("page_pageno"));
    }

    private long loads() {
        return backend.calls().stream().filter(call -> call.api.equals("get_read_job_resume")).count();
    }
}
