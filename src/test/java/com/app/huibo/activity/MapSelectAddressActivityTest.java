/*
 * Checks the address picker's list: it starts with its no-data header, then when places arrive
 * only the first place row offers the home edit link, and the confirm button returns that first
 * place. Places are made as PoiInfo objects and handed straight to the adapter.
 */
package com.app.huibo.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.app.huibo.R;
import com.app.huibo.activity.adapter.MapSelectAddressAdapter;
import com.baidu.mapapi.search.core.PoiInfo;
import com.chad.library.adapter.base.BaseViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MapSelectAddressActivityTest {

    private static PoiInfo place(String name) {
        PoiInfo poi = new PoiInfo();
        poi.name = name;
        // The address is derived from the name so each place stays distinct.
        poi.address = name + "路";
        return poi;
    }

    @Test
    public void afterAnEmptyResultTheSelectedPlaceIsStillTheHighlightedRowAndIsReturned() {
        // No position is known, so the list starts empty with its no-data header.
        MapSelectAddressActivity activity = Robolectric.buildActivity(MapSelectAddressActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_address);
        MapSelectAddressAdapter adapter = (MapSelectAddressAdapter) list.getAdapter();
        // Only the no-data header is present while no position is known.
        assertEquals(1, adapter.getHeaderLayoutCount());

        adapter.setShowHomeModify(true);
        adapter.setNewData(new ArrayList<>(Arrays.asList(place("甲"), place("乙"))));
        // Measuring and laying out at a fixed size creates the view holders that
        // findViewHolderForAdapterPosition returns.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Adapter positions count the header first, so position 1 is place 甲 and 2 is 乙.
        BaseViewHolder first = (BaseViewHolder) list.findViewHolderForAdapterPosition(1);
        BaseViewHolder second = (BaseViewHolder) list.findViewHolderForAdapterPosition(2);
        assertEquals(View.VISIBLE, first.getView(R.id.tv_homeModify).getVisibility());
        assertEquals(View.GONE, second.getView(R.id.tv_homeModify).getVisibility());

        // The right title button confirms, returning the highlighted place under
        // key_result_map_selected_address.
        activity.findViewById(R.id.tv_right).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        PoiInfo picked = shadowOf(activity).getResultIntent().getParcelableExtra("key_result_map_selected_address");
        assertEquals("甲", picked.name);
    }
}
