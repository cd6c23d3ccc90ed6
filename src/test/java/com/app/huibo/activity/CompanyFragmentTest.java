/*
 * Drives the company tab of MainActivity against the Backend rule, end to end. It loads the
 * famous-company list, scrolls to the end to trigger its second page, switches to the search tab
 * and follows a keyword through HomePageSearchActivity and back into search_company. Each step
 * waits until the call count it expects has been reached before it reads that call's params. This
 * makes every assert look at the request that the scroll or the returned result caused.
 */
package com.app.huibo.activity;

import static com.app.huibo.activity.HomeTabsSupport.clickAndWait;
import static com.app.huibo.activity.HomeTabsSupport.done;
import static com.app.huibo.activity.HomeTabsSupport.rows;
import static com.app.huibo.activity.HomeTabsSupport.start;
import static com.app.huibo.activity.HomeTabsSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.app.huibo.R;
import com.lorrera.testing.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The company tab: the famous-company pages and the company search. */
@RunWith(RobolectricTestRunner.class)
public class CompanyFragmentTest {

    @Rule
    public Backend backend = new Backend();

    @Test
    public void pagesTheFamousCompaniesAndSearchesByKeyword() {
        // Twenty rows give the list enough height to scroll past. The answer's time t3 is what the
        // later page request must send back as updateflag.
        backend.answer("famous_company_list", "{'success':true,'time':'t3','data':[" + rows("company_name", "F", 20) + "]}");
        MainActivity main = start("");
        clickAndWait(main.findViewById(R.id.tv_tabCompany), "famous_company_list");
        RecyclerView famous = main.findViewById(R.id.rv_companyList);
        assertTrue(texts(famous).contains("F1"));
        // Scrolling far beyond the content reaches the last row, which requests page 2. The wait
        // is for the second completed call, so the first call's params are never read by mistake.
        famous.scrollBy(0, 100000);
        Backend.await(() -> done("famous_company_list") == 2);
        assertEquals("2", backend.last("famous_company_list").params.get("page_pageno"));
        assertEquals("t3", backend.last("famous_company_list").params.get("updateflag"));

        View tabs = main.findViewById(R.id.ti_companyPage);
        assertTrue(texts(tabs).containsAll(Arrays.asList("名企", "搜公司")));
        ((ViewGroup) ((ViewGroup) tabs).getChildAt(0)).getChildAt(1).performClick();
        TextView searchBox = main.findViewById(R.id.tv_companySearch);
        assertEquals(View.VISIBLE, searchBox.getVisibility());
        assertEquals("搜索公司", searchBox.getHint().toString());
        searchBox.performClick();
        // The search box starts HomePageSearchActivity for a result. It tags the intent with its
        // origin and passes an empty keyword, since nothing has been searched yet.
        Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("SearchCompanyFragment", opened.getStringExtra("comeFromThatActivity"));
        assertEquals("", opened.getStringExtra("keywords"));

        // The search screen is built from the exact intent the tab sent, so it sees the same
        // extras.
        HomePageSearchActivity search = Robolectric.buildActivity(HomePageSearchActivity.class, opened).setup().get();
        ((EditText) search.findViewById(R.id.et_homeSearch)).setText("Acme");
        search.findViewById(R.id.tv_homeSearch).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());

        // Queued before the result is delivered, because handling the result is what sends
        // search_company.
        backend.answer("search_company", "{'success':true,'data':[" + rows("company_name", "S", 2) + "]}");
        shadowOf(main).receiveResult(opened, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        Backend.await(() -> done("search_company") == 1);
        assertEquals("Acme", backend.last("search_company").params.get("keyword"));
        assertEquals("Acme", searchBox.getText().toString());
        // Idling the main looper lets the adapter bind the new rows before their texts are read
        // from the view pager.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(main.findViewById(R.id.viewpager)).contains("S1"));
    }
}
