/*
 * Drives the rental listing's filter menus against get_rent_list. The first test checks the
 * initial request and the identity notice. It then checks that choosing an area restarts from page
 * one with an empty updateflag, and that the next pull-up keeps the area and passes the latest
 * reply's time. choose opens a menu, taps options by their text, confirms if asked, and returns
 * the request that follows. The second test chains choices to show that earlier filters carry into
 * later requests.
 */
package com.app.huibo.activity;

import static com.app.huibo.activity.FootPrintActivityTest.count;
import static com.app.huibo.activity.FootPrintActivityTest.pullUp;
import static com.app.huibo.activity.FootPrintActivityTest.rows;
import static com.app.huibo.activity.HomeTabsSupport.clickText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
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
public class RentalHouseActivityTest {

    @Rule
    public Backend backend = new Backend();

    @Test
    public void filtersByAreaFromPageOneAndPagesOnWithTheFilter() {
        // idcard_status 2 with a reason is shown as a refused notice followed by that reason.
        backend.answer("get_rent_list", "{'success':true,'time':'t1','data':[{'title':'一室'},{'title':'两室'}],"
                + "'rend_data':{'idcard_status':'2','idcard_fail_reason':'照片模糊'}}");
        RentalHouseActivity activity = Robolectric.buildActivity(RentalHouseActivity.class).setup().get();
        SListView list = activity.findViewById(R.id.listView);
        Backend.await(() -> rows(list) == 2);
        // The first load sends rent_type 2.
        assertEquals("2", backend.last("get_rent_list").params.get("rent_type"));
        assertEquals("实名认证已拒绝：照片模糊",
                ((TextView) activity.findViewById(R.id.tv_identificationNotice)).getText().toString());

        backend.answer("get_rent_list", "{'success':true,'time':'t2','data':[{'title':'三室'}]}");
        activity.findViewById(R.id.ll_selectAddress).performClick();
        PopupWindow areas = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) areas.getContentView().findViewById(R.id.ll_areaList)).getChildAt(0).performClick();
        // The filtered reply replaces the list instead of being appended: two rows become one.
        Backend.await(() -> rows(list) == 1);
        BackendStandIn.Call filtered = backend.last("get_rent_list");
        // The first entry of the area list is sent as code 0300.
        assertEquals("0300", filtered.params.get("area_id"));
        assertEquals("1", filtered.params.get("page_pageno"));
        // The filter change starts again at page one and drops the earlier t1, so updateflag is
        // empty.
        assertEquals("", filtered.params.get("updateflag"));

        backend.answer("get_rent_list", "{'success':true,'time':'t3','data':[{'title':'四室'}]}");
        pullUp(list);
        Backend.await(() -> rows(list) == 2);
        BackendStandIn.Call next = backend.last("get_rent_list");
        assertEquals(3, count(backend, "get_rent_list"));
        assertEquals("2", next.params.get("page_pageno"));
        assertEquals("0300", next.params.get("area_id"));
        // Paging after the filter passes t2, the filtered reply's time, not t1.
        assertEquals("t2", next.params.get("updateflag"));
    }

    private BackendStandIn.Call choose(RentalHouseActivity activity, int menu, int confirm, String... options) {
        // The count is taken before the click, so the wait below only ends on a request caused by
        // this choice.
        long before = count(backend, "get_rent_list");
        activity.findViewById(menu).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (String option : options) {
            clickText(popup, option);
        }
        // Pass 0 for menus that apply a choice on tap; the source menu only sends after its
        // confirm button.
        if (confirm != 0) {
            popup.findViewById(confirm).performClick();
        }
        Backend.await(() -> count(backend, "get_rent_list") > before);
        return backend.last("get_rent_list");
    }

    @Test
    public void eachFilterMenuOffersItsChoicesAndSendsTheChosenCode() {
        backend.answer("get_rent_list", "{'success':true,'time':'t1','data':[{'title':'一室'}]}");
        RentalHouseActivity activity = Robolectric.buildActivity(RentalHouseActivity.class).setup().get();
        Backend.await(() -> count(backend, "get_rent_list") == 1);
        // Each menu turns a label into a code, for example 江北区 gives area_id 0302.
        assertEquals("0302", choose(activity, R.id.ll_selectAddress, 0, "江北区").params.get("area_id"));
        assertEquals("2", choose(activity, R.id.ll_price, 0, "500-1000元").params.get("fee_id"));
        assertEquals("2", choose(activity, R.id.ll_mode, 0, "合租").params.get("type_id"));
        // The source request still carries fee_id 2 and area_id 0302 from the earlier menus.
        BackendStandIn.Call source = choose(activity, R.id.ll_source, R.id.tv_filterConfirm, "中介");
        assertEquals("2", source.params.get("agent_type"));
        assertEquals("2", source.params.get("fee_id"));
        assertEquals("0302", source.params.get("area_id"));
        // Reopening the source menu keeps agent_type 2 and adds sex 2 for 限女 and other_require 1
        // for 可短租.
        BackendStandIn.Call limits = choose(activity, R.id.ll_source, R.id.tv_filterConfirm, "限女", "可短租");
        assertEquals("2", limits.params.get("sex"));
        assertEquals("1", limits.params.get("other_require"));
        assertEquals("2", limits.params.get("agent_type"));
    }
}
