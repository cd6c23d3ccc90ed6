/*
 * Builds a list popup whose rows come from a string array chosen by the condition name.
 * updateCondition clears and refills the rows, so one popup can switch between the price and mode
 * lists. Each row's click closes the popup and passes the entry's id and label to the listener.
 */
package com.app.huibo.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.huibo.R;

/**
 * Single choice of a rental price ("clickPriceCondition", R.array.rental_price_options) or mode
 * (R.array.rental_mode_options); entries are "id,name". The row whose id is the selected tag is
 * marked; a tap reports id and name and closes the popup.
 */
public class ConditionPopupWindow extends PopupWindow {

    private final Activity activity;
    private final LinearLayout list;
    private OnConditionSelectedListener listener;

    public ConditionPopupWindow(Activity activity, String condition, String selectedTag) {
        super(LayoutInflater.from(activity).inflate(R.layout.popup_condition, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.activity = activity;
        list = getContentView().findViewById(R.id.ll_conditionList);
        setOutsideTouchable(true);
        updateCondition(condition, selectedTag);
    }

    public void setOnConditionSelectedListener(OnConditionSelectedListener listener) {
        this.listener = listener;
    }

    public void updateCondition(String condition, String selectedTag) {
        list.removeAllViews();
        // Any other condition, including null, gets the mode options.
        int array = "clickPriceCondition".equals(condition) ? R.array.rental_price_options : R.array.rental_mode_options;
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (String entry : activity.getResources().getStringArray(array)) {
            // A limit of 2 splits at the first comma only, so "3,a,b" gives the id "3" and the
            // name "a,b".
            String[] parts = entry.split(",", 2);
            TextView row = (TextView) inflater.inflate(R.layout.item_popup_option, list, false);
            row.setText(parts[1]);
            // A null selectedTag marks no row.
            row.setSelected(parts[0].equals(selectedTag));
            row.setOnClickListener(v -> {
                dismiss();
                if (listener != null) {
                    listener.onConditionSelected(parts[0], parts[1]);
                }
            });
            list.addView(row);
        }
    }

    public interface OnConditionSelectedListener {
        void onConditionSelected(String targetId, String value);
    }
}
