/*
 * Shows a one-line text route under the title bar, from an optional starting PoiInfo to a
 * destination address. start packs everything into Intent extras; launch sends empty coordinates.
 * onCreate reads only "from" and "address" back.
 */
package com.app.huibo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.app.huibo.R;
import com.baidu.mapapi.search.core.PoiInfo;

/** The way from a place (extra "from") to an address (extras address, lat, lng). */
public class AddressRouteActivity extends BaseActivity {

    public static void start(Context context, String address, String lat, String lng, PoiInfo from) {
        context.startActivity(new Intent(context, AddressRouteActivity.class)
                .putExtra("address", address).putExtra("lat", lat).putExtra("lng", lng).putExtra("from", from));
    }

    /** An address without known coordinates. */
    public static void launch(Context context, String address, PoiInfo from) {
        start(context, address, "", "", from);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.huibo_activity_text_page);
        initTitleBar();
        setTitleText("路线");
        // Without a "from" extra the page shows the address alone. With one it reads "name →
        // address".
        PoiInfo from = getIntent().getParcelableExtra("from");
        ((TextView) findView(R.id.tv_pageText)).setText((from == null ? "" : from.name + " → ")
                + getIntent().getStringExtra("address"));
    }
}
