/*
 * List adapter that reuses or inflates a row view and leaves all filling to a Binder supplied by
 * the screen.
 */
package com.lorrera.recruit.view.adapater;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.basic.util.JsonAdapter;

import org.json.JSONObject;

/**
 * JSON rows in layout enp_item_manage_row (title, info, up to three action links); the screen's
 * binder fills each row.
 */
public class JsonRowAdapter extends JsonAdapter {

    /**
     * Called for every shown row, including recycled ones, so it must set every view it uses.
     */
    public interface Binder {
        void bind(View row, JSONObject item, int position);
    }

    private final Binder binder;

    public JsonRowAdapter(Binder binder) {
        this.binder = binder;
    }

    /** Sets a text view of the row; an empty text hides it. */
    public static void text(View row, int id, String text, View.OnClickListener click) {
        // Null or empty text hides the view; the listener is set either way, and passing null
        // clears an earlier one.
        TextView view = (TextView) row.findViewById(id);
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        view.setOnClickListener(click);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses convertView, so a row may keep the previous item's state until the binder
        // overwrites it.
        View row = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.enp_item_manage_row, parent, false);
        binder.bind(row, data.get(position), position);
        return row;
    }
}
