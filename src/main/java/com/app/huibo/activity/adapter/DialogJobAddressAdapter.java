/*
 * Lists job address strings in a RecyclerView, one row per entry of a JSON array, and opens a
 * route screen when a row's text is tapped. Every row pairs its address with the same PoiInfo
 * given to the constructor, so all routes share one point of interest.
 */
package com.app.huibo.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.huibo.R;
import com.app.huibo.activity.AddressRouteActivity;
import com.baidu.mapapi.search.core.PoiInfo;

import org.json.JSONArray;

public class DialogJobAddressAdapter extends RecyclerView.Adapter<DialogJobAddressAdapter.ViewHolder> {

    private Context context;

    /**
     * Entries are read by position with optString, so a missing or non-string entry still yields
     * text instead of throwing.
     */
    private JSONArray jobAddresses;

    private PoiInfo poiInfo;

    public DialogJobAddressAdapter(Context context, JSONArray jobAddresses, PoiInfo poiInfo) {
        this.context = context;
        this.jobAddresses = jobAddresses;
        this.poiInfo = poiInfo;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_dialog_job_address, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    private void openRoute(String address, View view){
        AddressRouteActivity.launch(context, address, poiInfo);

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String address = jobAddresses.optString(position);
        holder.addressView.setText(address);

        // The lambda captures this row's address, so a recycled holder gets a new listener bound
        // to its new address on every bind.
        holder.addressView.setOnClickListener(v -> openRoute(address, v));
    }

    @Override
    public int getItemCount() {
        // The row count follows the array's current length, so the array must not be null.
        return jobAddresses.length();
    }


    protected class ViewHolder extends RecyclerView.ViewHolder {

        private TextView addressView;

        public ViewHolder(View itemView) {
            super(itemView);
            addressView = itemView.findViewById(R.id.tv_address);
        }
    }
}
