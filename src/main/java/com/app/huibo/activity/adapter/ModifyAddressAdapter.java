/*
 * Lists POIs for the address-change screen, with the current search keyword highlighted in each
 * name and address. A row gets the location icon only when its item is the very instance
 * AddressSelectionHolder returns as the current-location POI; every other row gets the spot icon.
 * Set the keyword before calling setNewData so the rebind uses it. setNewData shows a no-data
 * header when the list is null or empty.
 */
package com.app.huibo.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.app.huibo.R;
import com.app.huibo.utils.AddressSelectionHolder;
import com.app.huibo.widget.HighlightTextView;
import com.baidu.mapapi.search.core.PoiInfo;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class ModifyAddressAdapter extends BaseQuickAdapter<PoiInfo, BaseViewHolder> {
    private Context context;
    private View noDataView;
    private String keyword = "";

    public ModifyAddressAdapter(Context context, List<PoiInfo> data) {
        super(R.layout.item_modify_address, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, PoiInfo item) {
        HighlightTextView nameTv = helper.getView(R.id.tv_addressName);
        HighlightTextView addressTv = helper.getView(R.id.tv_addressDetail);
        nameTv.setHighlightText(item.name, keyword);
        addressTv.setHighlightText(item.address, keyword);
        // The comparison is by reference, so an equal POI from a new search still gets the spot
        // icon.
        nameTv.setCompoundDrawablesRelativeWithIntrinsicBounds(item == AddressSelectionHolder.getCurrentLocationPoi() ? R.mipmap.address_location_icon : R.mipmap.address_spot_icon, 0, 0, 0);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public void setNewData(List<PoiInfo> data) {
        super.setNewData(data);
        setNoDataVisible(data == null || data.size() == 0);
    }

    /**
     * The header view is created and added once on the first empty result; later calls only show
     * or hide it.
     */
    private void setNoDataVisible(boolean visible) {
        if (visible) {
            if (noDataView == null) {
                noDataView = LayoutInflater.from(context).inflate(R.layout.item_address_no_data, null);
                addHeaderView(noDataView);
            }
            noDataView.setVisibility(View.VISIBLE);
        } else if (noDataView != null) {
            noDataView.setVisibility(View.GONE);
        }
    }
}
