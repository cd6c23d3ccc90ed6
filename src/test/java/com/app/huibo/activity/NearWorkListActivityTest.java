/*
 * Grants both location permissions before setup so the screen can locate itself at once. It
 * registers a map_search answer for one company that lists three of its five jobs. The test then
 * checks the request built from the located position and what the list and header show.
 */
package com.app.huibo.activity;

import static com.app.huibo.activity.FootPrintActivityTest.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.TextView;

import com.app.huibo.R;
import com.app.huibo.widget.SListView;
import com.lorrera.stub.backend.BackendStandIn;
import com.lorrera.testing.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NearWorkListActivityTest {

    @Rule
    public Backend backend = new Backend();

    @Test
    public void loadsTheJobsAroundTheLocatedPositionGroupedByCompany() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        backend.answer("map_search", "{'success':true,'time':'t1','data':[{'company_id':'c1','company_name':'甲公司',"
                + "'total_count':5,'data':[{'job_flag':'a1'},{'job_flag':'a2'},{'job_flag':'a3'}]}]}");
        NearWorkListActivity activity = Robolectric.buildActivity(NearWorkListActivity.class).setup().get();

        // Read straight after setup, which shows the search is sent while the activity starts.
        BackendStandIn.Call call = backend.last("map_search");
        // The stand-in's default fix is 39.915,116.404 in 北京; map_x carries the longitude.
        assertEquals("116.404", call.params.get("map_x"));
        assertEquals("39.915", call.params.get("map_y"));
        // The search radius goes out as 4, and the screen names itself in comeFromThatActivity.
        assertEquals("4", call.params.get("distance"));
        assertEquals("NearWorkListActivity", call.params.get("comeFromThatActivity"));
        SListView list = activity.findViewById(R.id.listView);
        // The wait is on visible rows; jobItems, checked below, holds one entry more than the
        // three rows shown.
        Backend.await(() -> rows(list) == 3);
        // The header names the place resolved from the located position.
        assertEquals("你的位置：北京", ((TextView) activity.findViewById(R.id.tv_addressAndSize)).getText().toString());
        // The third row of a company with more jobs is the "more" row, followed by its own page.
        assertEquals(4, activity.jobItems.size());
    }
}
