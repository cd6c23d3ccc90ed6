/*
 * Shows a vertical RecyclerView in a title-less dialog. The address array and the starting PoiInfo
 * go straight to DialogJobAddressAdapter, which draws the rows and handles taps.
 */
package com.app.huibo.widget;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Window;

import com.app.huibo.R;
import com.app.huibo.activity.adapter.DialogJobAddressAdapter;
import com.baidu.mapapi.search.core.PoiInfo;

import org.json.JSONArray;

/**
 * A job's addresses (DialogJobAddressAdapter); a tap shows the route from the given place. Nothing
 * in the first commit opens it.
 */
public class JobAddressDialog extends Dialog {

    public JobAddressDialog(Activity activity, JSONArray addresses, PoiInfo from) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_job_address);
        RecyclerView list = findViewById(R.id.rv_jobAddress);
        // Without a layout manager the RecyclerView lays out no rows, so this must be set before
        // the list can show anything.
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new DialogJobAddressAdapter(activity, addresses, from));
    }
}
