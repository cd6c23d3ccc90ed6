/*
 * Lists the current position from AddressSelectionHolder, refreshed first, followed by the places
 * found by reverse geocoding its coordinates, added when the search answers. Tapping any row
 * returns that place at once and closes the screen.
 */
package com.app.huibo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.app.huibo.R;
import com.app.huibo.activity.adapter.ModifyAddressAdapter;
import com.app.huibo.utils.AddressSelectionHolder;
import com.app.huibo.utils.MapLocator;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Host of ModifyAddressAdapter: the current place and the places the map search finds around it;
 * a tap returns that place as key_result_map_selected_address. Nothing in the first commit
 * starts it.
 */
public class ModifyAddressActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_address);
        initTitleBar();
        setTitleText("修改地址");
        RecyclerView recyclerView = findView(R.id.rv_address);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        ModifyAddressAdapter adapter = new ModifyAddressAdapter(this, new ArrayList<>());
        adapter.setOnItemClickListener((a, view, position) -> {
            // The tapped row is read from the adapter's current data, so rows added by the search
            // can be returned as soon as they show.
            setResult(RESULT_OK, new Intent().putExtra("key_result_map_selected_address", adapter.getData().get(position)));
            finish();
        });
        recyclerView.setAdapter(adapter);

        AddressSelectionHolder.refresh();
        PoiInfo current = AddressSelectionHolder.getCurrentLocationPoi();
        List<PoiInfo> places = new ArrayList<>();
        // With no current position the list stays empty and no search is made.
        if (current == null) {
            adapter.setNewData(places);
            return;
        }
        places.add(current);
        // Copies go to the adapter. places keeps growing as the search's places are appended, and
        // each append hands over a fresh copy with the current place still first.
        adapter.setNewData(new ArrayList<>(places));
        MapLocator.getInstance().reverseGeocode(current.location.latitude, current.location.longitude,
                (success, latitude, longitude, address, poiList) -> {
                    if (poiList != null && !poiList.isEmpty()) {
                        places.addAll(poiList);
                        adapter.setNewData(new ArrayList<>(places));
                    }
                });
    }
}
