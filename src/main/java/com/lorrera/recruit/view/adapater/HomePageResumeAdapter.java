/*
 * Adapter that binds each JSON resume through the shared row code; the sort type recorded by the
 * last set or add call picks which field fills the time slot.
 */
package com.lorrera.recruit.view.adapater;

import android.app.Activity;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorrera.recruit.R;
import com.lorrera.recruit.view.HomePageFragment;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The home resume list; under the distance sort ("1") the row shows "distance", else "time". */
public class HomePageResumeAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {

    private final Activity activity;
    private String searchType = "";

    public HomePageResumeAdapter(Activity activity, HomePageFragment fragment) {
        super(R.layout.enp_item_resume, new ArrayList<>());
        this.activity = activity;
    }

    /**
     * Copies the list, so later changes to the caller's list do not alter the rows shown.
     */
    public void setResumeData(List<JSONObject> resumes, String searchType) {
        this.searchType = searchType;
        setNewData(new ArrayList<>(resumes));
    }

    /**
     * Appends after the current rows; the new sort type also applies to earlier rows when they are
     * rebound.
     */
    public void addResumeData(List<JSONObject> resumes, String searchType) {
        this.searchType = searchType;
        addData(getData().size(), resumes);
    }

    @Override
    protected void convert(BaseViewHolder helper, JSONObject item) {
        // Example: searchType "1" with distance "2km" shows "2km"; any other type, including
        // empty, shows the time field.
        ResumeRow.bind(activity, helper.itemView, item, item.optString("1".equals(searchType) ? "distance" : "time"), false);
    }
}
