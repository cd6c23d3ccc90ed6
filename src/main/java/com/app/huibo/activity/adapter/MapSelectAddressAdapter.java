/*
 * Lists Baidu map POI results as selectable address rows, with the search keyword highlighted in
 * each row's name and address. Call setKeyword, setHomePoi, setKeepHomeAddress and
 * setShowHomeModify before setNewData. setNewData reads keepHomeAddress and selectedPoi to decide
 * whether to put the home POI first, and convert reads all four on every bind. setSelectedPosition
 * marks one row and rebinds the list, and getSelectedPoi reads that row back from the data list. A
 * row's modify button reports through OnAddressModifyListener, and an empty result shows an
 * inflated no-data header instead of rows.
 */
package com.app.huibo.activity.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.app.huibo.R;
import com.app.huibo.utils.LocationTagHelper;
import com.app.huibo.widget.HighlightTextView;
import com.baidu.mapapi.search.core.PoiInfo;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * 功能：   选择详细地址
 */
public class MapSelectAddressAdapter extends BaseQuickAdapter<PoiInfo, BaseViewHolder> {
    private Context context;
    private int selectedPosition = -1; //默认无选中项
    private boolean showHomeModify = false;
    private OnAddressModifyListener listener;
    private View noDataView;
    private String keyword = "";
    /**
     * The home address POI. Rows are matched against it by reference (==), so only this exact
     * instance counts as the home row, not an equal-looking search result.
     */
    private PoiInfo selectedPoi;
    /**
     * When true and a home POI is set, setNewData puts the home POI first in each non-empty result
     * and convert tags it with the home image.
     */
    private boolean keepHomeAddress = false;

    public MapSelectAddressAdapter(Context context, List<PoiInfo> data) {
        super(R.layout.item_map_select_address, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, PoiInfo item) {
        boolean showHome = false;
        HighlightTextView titleView = helper.getView(R.id.tv_addressTitle);
        HighlightTextView detailView = helper.getView(R.id.tv_addressDetail);
        titleView.setTextColor(ContextCompat.getColor(context, R.color.color_222222)); //初始化颜色(因为回收)
        titleView.setHighlightText(item.name, keyword);
        detailView.setHighlightText(item.address, keyword);
        helper.setImageResource(R.id.iv_addressIcon, R.mipmap.list_location_icon); //初始化为非选中状态的icon

        //显示设置为住址
        if (showHomeModify) {
            // True only for the exact home instance while keeping is on; setNewData normally puts
            // that instance at index 0.
            showHome = keepHomeAddress && selectedPoi == item;
            TextView modifyTv = helper.getView(R.id.tv_homeModify);
            if (showHome) {
                LocationTagHelper.appendImageTag(titleView, item.name, R.mipmap.place_home_img);
            }
            // The click lambda needs an effectively final copy of showHome.
            final boolean finalShowHome = showHome;
            // The listener is set again on every bind, so a recycled row always reports the item
            // it currently shows.
            modifyTv.setOnClickListener(v -> onModifyClick(finalShowHome, item, v));
            // Only the selected row shows the button and the highlight colour and icon; every
            // other row hides the button. selectedPosition indexes mData, so the no-data header
            // (kept once added) is not counted.
            if (selectedPosition == helper.getAdapterPosition() - getHeaderLayoutCount()) {
                modifyTv.setVisibility(View.VISIBLE);
                titleView.setTextColor(ContextCompat.getColor(context, R.color.color_0fd5c6)); //设置选中的title指定颜色
                helper.setImageResource(R.id.iv_addressIcon, R.mipmap.list_location_on_icon); //设置icon为选中状态
                //有住址 引导显示修改 并调整位置
                if (showHome) {
                    modifyTv.setVisibility(View.VISIBLE);
                    modifyTv.setText("修改");
                    modifyTv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.place_modify_icon, 0, 0, 0);
                    // Returning here skips the "设为住址" text and icon below, so the selected home
                    // row keeps its "修改" label.
                    return;
                }
                //没有住址 选中的引导设置为住址
                modifyTv.setText("设为住址");
                modifyTv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.place_home_icon, 0, 0, 0);

                //已有住址时不显示设为住址
                if (selectedPoi != null) {
                    // Once a home POI exists, a selected row that is not the home instance hides
                    // the button, so a second home cannot be set from the list.
                    modifyTv.setVisibility(View.GONE);
                }

            } else {
                modifyTv.setVisibility(View.GONE);
            }
        } else {
            // BaseViewHolder.setGone with false hides the button in every row while home editing
            // is off.
            helper.setGone(R.id.tv_homeModify,false);
        }
    }

    /**
     * The listener gets the inverse of the row's home flag: the home row reports false and any
     * other row reports true.
     */
    private void onModifyClick(boolean b, PoiInfo item, View v) {
        if (listener != null) {
            listener.onModify(!b, item); //修改/设置
        }
    }

    /**
     * 获取选中的对象
     */
    public PoiInfo getSelectedPoi() {
        // The range check covers the default of -1 and a stale index left after a shorter list
        // arrives, and returns null in both cases.
        if (selectedPosition >= 0 && selectedPosition < mData.size()) {
            return mData.get(selectedPosition);
        }
        return null;
    }

    /**
     * 设置是否显示为住址修改项
     */
    public void setShowHomeModify(boolean showHomeModify) {
        this.showHomeModify = showHomeModify;
    }

    /**
     * 设置搜索关键字
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * 设置住址po
     */
    public void setHomePoi(PoiInfo selectedPoi) {
        this.selectedPoi = selectedPoi;
    }

    /**
     * 设置是否保留住址项
     *
     * @param isKeep 是否需要保留住址项
     */
    public void setKeepHomeAddress(boolean isKeep) {
        this.keepHomeAddress = isKeep;
    }

    public void setOnAddressModifyListener(OnAddressModifyListener listener) {
        this.listener = listener;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // Every row is rebound because the old and new selected rows both change colour, icon and
        // button visibility.
        notifyDataSetChanged();
    }

    @Override
    public void setNewData(List<PoiInfo> data) {
        // The caller's list is changed in place. For example, with home H kept and results [A, B],
        // it becomes [H, A, B] with H selected. With results [H, A] nothing is inserted. On null
        // or empty data, selectedPosition keeps its old value.
        if (data != null && data.size() > 0) {
            //刷新后默认选中地址未第一个
            selectedPosition = 0;
            //结果为非空时 是否保留住址项
            if (keepHomeAddress && selectedPoi != null) {
                //第一条结果不是住址项
                if (selectedPoi != data.get(0)) {
                    //往第一条插入住址
                    data.add(0, selectedPoi);
                }
            }
        }
        super.setNewData(data);
        // Null and empty data both count as no results.
        setNoDataVisible(data == null || data.size() == 0);
    }

    /**
     * The header is inflated and added only once, then only its visibility changes, so the header
     * count stays 1 from then on.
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

    /**
     * modify carries the inverted home flag passed by onModifyClick.
     */
    public interface OnAddressModifyListener {
        void onModify(boolean modify, PoiInfo info);
    }
}
