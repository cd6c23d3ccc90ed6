/*
 * Builds an address list around a centre place. The centre comes from the Intent or, failing that,
 * from the current position held by AddressSelectionHolder after its refresh, and it is shown
 * first. The places from a reverse geocode of its coordinates are appended when they arrive. Taps
 * only mark a row as selected; the right title button returns the selected place and closes the
 * screen.
 */
package com.app.huibo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.app.huibo.R;
import com.app.huibo.activity.adapter.MapSelectAddressAdapter;
import com.app.huibo.utils.AddressSelectionHolder;
import com.app.huibo.utils.MapLocator;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a place near the given one (extra key_location_address, else the current position): the
 * place itself and the places the map search finds around it; "确定" returns the selected row as
 * key_result_map_selected_address.
 */
public class MapSelectAddressActivity extends BaseActivity {

    private MapSelectAddressAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_select_address);
        initTitleBar();
        setTitleText("选择地址");
        setRightText("确定");
        RecyclerView recyclerView = findView(R.id.rv_address);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MapSelectAddressAdapter(this, new ArrayList<>());
        adapter.setOnItemClickListener((a, view, position) -> adapter.setSelectedPosition(position));
        recyclerView.setAdapter(adapter);

        AddressSelectionHolder.refresh();
        PoiInfo place = getIntent().getParcelableExtra("key_location_address");
        PoiInfo center = place != null ? place : AddressSelectionHolder.getCurrentLocationPoi();
        List<PoiInfo> places = new ArrayList<>();
        // With no centre, or a centre without coordinates, the list stays empty and no search is
        // made.
        if (center == null || center.location == null) {
            adapter.setNewData(places);
            return;
        }
        places.add(center);
        // The adapter gets copies, so the later addAll on places does not change a list the
        // adapter already holds.
        adapter.setNewData(new ArrayList<>(places));
        MapLocator.getInstance().reverseGeocode(center.location.latitude, center.location.longitude,
                (success, latitude, longitude, address, poiList) -> {
                    if (poiList != null && !poiList.isEmpty()) {
                        places.addAll(poiList);
                        adapter.setNewData(new ArrayList<>(places));
                    }
                });
    }

    @Override
    public void onRightClick() {
        PoiInfo selected = adapter.getSelectedPoi();
        // With nothing selected the screen closes without setting a result, so the starter gets
        // Android's default cancelled result.
        if (selected != null) {
            setResult(RESULT_OK, new Intent().putExtra("key_result_map_selected_address", selected));
        }
        finish();
    }
}
