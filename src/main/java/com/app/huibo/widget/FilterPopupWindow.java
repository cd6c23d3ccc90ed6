/*
 * Builds three single-choice option groups whose selection lives only in each option view's
 * selected state. fill inflates a group's options with the id as the tag, select marks the one
 * option whose tag matches, and selected reads it back. Taps only change the marks; nothing is
 * reported until the confirm button. setSelection restores earlier choices, for instance before
 * the popup is shown again.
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
 * Rental filters: one choice each of sex, agent type and other limit (R.array.rental_sex_options,
 * rental_agent_options, rental_limit_options; entries "id,name"). "确定" reports the three ids.
 */
public class FilterPopupWindow extends PopupWindow {

    private final LinearLayout sexGroup;
    private final LinearLayout agentGroup;
    private final LinearLayout limitGroup;
    private OnFilterSelectedListener listener;

    public FilterPopupWindow(Activity activity) {
        super(LayoutInflater.from(activity).inflate(R.layout.popup_filter, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        sexGroup = getContentView().findViewById(R.id.ll_filterSex);
        agentGroup = getContentView().findViewById(R.id.ll_filterAgent);
        limitGroup = getContentView().findViewById(R.id.ll_filterLimit);
        fill(activity, sexGroup, R.array.rental_sex_options);
        fill(activity, agentGroup, R.array.rental_agent_options);
        fill(activity, limitGroup, R.array.rental_limit_options);
        getContentView().findViewById(R.id.tv_filterConfirm).setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onFilterSelected(selected(sexGroup), selected(agentGroup), selected(limitGroup));
            }
        });
    }

    public void setOnFilterSelectedListener(OnFilterSelectedListener listener) {
        this.listener = listener;
    }

    public void setSelection(String sex, String agentType, String limit) {
        select(sexGroup, sex);
        select(agentGroup, agentType);
        select(limitGroup, limit);
    }

    private static void fill(Activity activity, LinearLayout group, int array) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (String entry : activity.getResources().getStringArray(array)) {
            String[] parts = entry.split(",", 2);
            TextView option = (TextView) inflater.inflate(R.layout.item_popup_option, group, false);
            option.setText(parts[1]);
            option.setTag(parts[0]);
            // A tap re-marks options inside its own group only, so each group keeps a single
            // choice.
            option.setOnClickListener(v -> select(group, parts[0]));
            group.addView(option);
        }
        // Starts with the option whose id is empty marked, if the array has one; otherwise no
        // option is marked.
        select(group, "");
    }

    private static void select(LinearLayout group, String id) {
        for (int i = 0; i < group.getChildCount(); i++) {
            // A null id counts as empty, so setSelection(null, ...) returns a group to its
            // empty-id option.
            group.getChildAt(i).setSelected(group.getChildAt(i).getTag().equals(id == null ? "" : id));
        }
    }

    private static String selected(LinearLayout group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i).isSelected()) {
                // Returns the first marked tag, or an empty string when none is marked, so the
                // listener never gets null.
                return (String) group.getChildAt(i).getTag();
            }
        }
        return "";
    }

    public interface OnFilterSelectedListener {
        void onFilterSelected(String sex, String agentType, String limit);
    }
}
