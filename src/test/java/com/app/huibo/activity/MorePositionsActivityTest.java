/*
 * Tests the more-positions list reached two ways: from the nearby job list, where a company's more
 * link reruns the map search for that company, and from a job page, where it asks for similar
 * jobs. open builds the screen and waits until its list has rows; row builds a row view straight
 * from the adapter, so no layout pass is needed.
 */
package com.app.huibo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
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

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class MorePositionsActivityTest {

    @Rule
    public Backend backend = new Backend();

    /**
     * Three jobs under one company with total_count 5; the same reply answers the nearby search
     * and the company's more search.
     */
    private static final String COMPANY = "{'success':true,'time':'t1','data':[{'company_id':'c1','total_count':5,"
            + "'data':[{'job_flag':'a1','station':'司机'},{'job_flag':'a2','station':'厨师'},{'job_flag':'a3','station':'保安'}]}]}";

    private static View row(ListView list, int row) {
        // No convert view is passed, so each call builds a fresh row with the adapter's listeners
        // set.
        return list.getAdapter().getView(row, null, list);
    }

    private MorePositionsActivity open(Intent intent) {
        MorePositionsActivity activity = Robolectric.buildActivity(MorePositionsActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.listView);
        Backend.await(() -> list.getCount() > 0);
        return activity;
    }

    @Test
    public void theNearbyMoreLinkAsksTheNearbySearchForThatCompany() {
        // Location permission lets the nearby screen search around a position.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        backend.answer("map_search", COMPANY);
        NearWorkListActivity nearby = Robolectric.buildActivity(NearWorkListActivity.class).setup().get();
        SListView jobs = nearby.findViewById(R.id.listView);
        // Waits until the list holds more than the three jobs, so the company's extra rows are in
        // place.
        Backend.await(() -> jobs.getCount() > 3);
        row(jobs, 2).findViewById(R.id.rl_morePosition).performClick();
        // The nearby search itself stays without the company.
        assertFalse(nearby.requestParams.containsKey("company_id"));

        // The more screen is built by hand from the intent the nearby screen recorded.
        MorePositionsActivity more = open(shadowOf(nearby).getNextStartedActivity());
        // The more search keeps the nearby search's map_x and adds company_id.
        assertEquals("c1", backend.last("map_search").params.get("company_id"));
        assertEquals("116.404", backend.last("map_search").params.get("map_x"));
        ListView list = more.findViewById(R.id.listView);
        assertEquals(3, list.getCount());
        // Clicking the third row opens the detail of its job a3.
        row(list, 2).findViewById(R.id.rl_positionLayout).performClick();
        assertEquals("a3", shadowOf(more).getNextStartedActivity().getStringExtra("job_flag"));
    }

    @Test
    public void aJobPagesCompanyJobsAskTheSimilarJobsOfThatJob() {
        backend.answer("job_detail_similar", "{'success':true,'data':[{'job_flag':'s1','station':'司机','salary_text':'5000'}]}");
        HashMap<String, String> params = new HashMap<>();
        params.put("job_flag", "j1");
        // comeFromThatActivity set to JobDetailFragment makes the screen ask job_detail_similar
        // for this job's flag instead of the map search.
        params.put("comeFromThatActivity", "JobDetailFragment");
        MorePositionsActivity more = open(new Intent(RuntimeEnvironment.getApplication(), MorePositionsActivity.class)
                .putExtra("param_map", params));
        assertEquals("j1", backend.last("job_detail_similar").params.get("job_flag"));
        assertEquals("5000", ((TextView) row(more.findViewById(R.id.listView), 0).findViewById(R.id.tv_salary)).getText().toString());
    }
}
