/*
 * Robolectric tests of the Find tab, with the Backend rule answering API names with canned JSON
 * and recording each call. openFind stores a city code in the default preferences, starts the main
 * screen with a token and opens the Find tab. opened clicks one entry and reduces the started
 * intent to a short class name plus its "url" extra. The tests cover the new-content dots from
 * check_new_msg, where each entry leads for members and for guests, the rental entry that hides
 * for some cities, and the paged course list.
 */
package com.app.huibo.activity;

import static com.app.huibo.activity.HomeTabsSupport.clickAndWait;
import static com.app.huibo.activity.HomeTabsSupport.clickText;
import static com.app.huibo.activity.HomeTabsSupport.done;
import static com.app.huibo.activity.HomeTabsSupport.rows;
import static com.app.huibo.activity.HomeTabsSupport.start;
import static com.app.huibo.activity.HomeTabsSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.app.huibo.R;
import com.app.huibo.utils.UnreadCounter;
import com.lorrera.testing.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** The Find tab: its entries, new-content dots and the paged course list. */
@RunWith(RobolectricTestRunner.class)
public class FindFragmentTest {

    @Rule
    public Backend backend = new Backend();

    private MainActivity openFind(String token, String cityCode) {
        // commit() writes synchronously, so the city is stored before the screen is started.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("historyLocationCityCode", cityCode).commit();
        MainActivity main = start(token);
        // The second argument names the API call that is waited on after the click.
        clickAndWait(main.findViewById(R.id.tv_tabFind), "course_own");
        return main;
    }

    private String opened(MainActivity main, int entry) {
        main.findViewById(entry).performClick();
        // getNextStartedActivity consumes the intent, so each call of opened sees only the
        // activity its own click started.
        Intent intent = shadowOf(main).getNextStartedActivity();
        String url = intent.getStringExtra("url");
        // The package is stripped up to the last dot. A web entry gives, for example, "X5WebView "
        // followed by the base URL and "part_list", and an entry with no url extra gives only the
        // class name.
        return intent.getComponent().getShortClassName().replaceAll(".*\\.", "") + (url == null ? "" : " " + url);
    }

    @Test
    public void showsItsEntriesAndDotsAndOpensEach() {
        backend.answer("course_own", "{'success':true,'data':[{'picture':'','link':''}]}");
        // Counts of 2, 1 and 1 should show the gossip, part-time and rental dots. The
        // civil-servant count is absent, so its dot stays GONE while the Find tab's own dot shows.
        backend.answer("check_new_msg", "{'success':true,'data':{'gossip_unwatchcount':2,'new_part_job_count':1,'new_rent_count':1}}");
        MainActivity main = openFind("token1", "0300");
        // Waits until check_new_msg has completed once, so the dots are read after its answer is
        // applied.
        Backend.await(() -> done("check_new_msg") == 1);
        // One course_own item makes the advert gallery visible; the guest test's empty list hides
        // it.
        assertEquals(View.VISIBLE, main.findViewById(R.id.fl_advertGallery).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_gossipPoint).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_partTimeWorkPoint).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_rentalHousePoint).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.iv_civilServantPoint).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_findPoint).getVisibility());

        String base = UnreadCounter.getBaseUrl();
        assertEquals("GossipMyPostActivity", opened(main, R.id.tv_gossip));
        assertEquals("X5WebView " + base + "publci_recruit", opened(main, R.id.tv_civilServant));
        assertEquals("X5WebView " + base + "part_list", opened(main, R.id.tv_partTimeWork));
        assertEquals("RentalHouseActivity", opened(main, R.id.tv_rentalHouse));
        assertEquals("X5WebView " + base + "averagesalary", opened(main, R.id.tv_salarySearch));
    }

    @Test
    public void guestsGoToLoginExceptForSalarySearchAndSeeNoRentalOutsideItsCities() {
        backend.answer("course_own", "{'success':true,'data':[]}");
        // An empty token is a guest. City "1100" hides the rental entry, which city "0300" in the
        // first test shows.
        MainActivity main = openFind("", "1100");
        assertEquals(View.GONE, main.findViewById(R.id.tv_rentalHouse).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.fl_advertGallery).getVisibility());
        assertEquals("LoginActivity", opened(main, R.id.tv_gossip));
        assertEquals("LoginActivity", opened(main, R.id.tv_partTimeWork));
        // Salary search opens a web page even for a guest; only the class part of the result is
        // checked.
        assertTrue(opened(main, R.id.tv_salarySearch).startsWith("X5WebView "));
    }

    @Test
    public void courseListPagesAndOpensACourseWithTheTokenOnlyOnItsOwnSite() {
        String own = UnreadCounter.getBaseUrl() + "course&id=1";
        // Twenty rows C1 to C20. C1 links to the backend's own site and C2 to another host. The
        // answer's time and sort_code are expected back as paging parameters.
        backend.answer("course_agency", "{'success':true,'time':'t9','page':{'sort_code':'S7'},'data':["
                + rows("course_name", "C", 20).replace("'job_flag':'C1'", "'job_flag':'C1','link_url':'" + own + "'")
                        .replace("'job_flag':'C2'", "'job_flag':'C2','link_url':'http://courses.example/x?a=1'") + "]}");
        MainActivity main = openFind("token1", "");
        Backend.await(() -> done("course_agency") == 1);
        RecyclerView courses = main.findViewById(R.id.rv_skillTraining);
        assertTrue(texts(courses).contains("C1"));

        clickText(courses, "C1");
        Intent web = shadowOf(main).getNextStartedActivity();
        // The own-site link already has a query, so "&token=token1" is appended. The other host's
        // link is passed on unchanged.
        assertEquals(own + "&token=token1", web.getStringExtra("url"));
        clickText(courses, "C2");
        assertEquals("http://courses.example/x?a=1", shadowOf(main).getNextStartedActivity().getStringExtra("url"));

        // The second page's answer is registered before the scroll that requests it.
        backend.answer("course_agency", "{'success':true,'data':[" + rows("course_name", "D", 2) + "]}");
        courses.scrollToPosition(courses.getAdapter().getItemCount() - 1);
        Backend.await(() -> done("course_agency") == 2);
        Map<String, String> next = backend.last("course_agency").params;
        // The next request asks for page 2 and echoes sort_code "S7" and updateflag "t9" from the
        // first answer.
        assertEquals("2", next.get("page_pageno"));
        assertEquals("S7", next.get("sort_code"));
        assertEquals("t9", next.get("updateflag"));
        // Positions 0 to 19 hold C1 to C20, so position 21 is D2, the second appended row.
        courses.scrollToPosition(21);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(courses).contains("D2"));
    }
}
