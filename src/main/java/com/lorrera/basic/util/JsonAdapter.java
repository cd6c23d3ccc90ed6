/*
 * Base list adapter backed by a list of JSON objects; count, item and id come from that list, and
 * subclasses supply the row views.
 */
package com.lorrera.basic.util;

import android.widget.BaseAdapter;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A list adapter over JSON rows (both sides); subclasses make the row views. */
public abstract class JsonAdapter extends BaseAdapter {

    protected List<JSONObject> data = new ArrayList<>();

    /**
     * Keeps the given list itself, not a copy, then redraws; a null list would make getCount
     * throw.
     */
    public void setData(List<JSONObject> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so an id changes whenever rows shift.
        return position;
    }
}
