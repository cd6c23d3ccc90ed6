/*
 * A full-width bottom popup holding three NumberPicker columns behind the public picker field.
 * Callers fill the columns through that field, and confirm dismisses the popup and then passes
 * every column's current value to the listener set with setOnPickListener. Columns left without
 * data are hidden but still report their value, which fill has pinned to 0.
 */
package com.lorrera.recruit.widget.date;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrera.recruit.R;

import java.util.List;

/**
 * A bottom popup of up to three wheel columns, filled through picker.setData/setThreeData (which
 * also choose the starting rows); "确定" reports the picked indexes and closes.
 */
public class PickerPopup extends PopupWindow {

    public final Picker picker;
    private OnPickListener listener;

    public PickerPopup(Activity activity, int selected, String title) {
        super(LayoutInflater.from(activity).inflate(R.layout.enp_popup_picker, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setBackgroundDrawable(new ColorDrawable(0xffffffff));
        View root = getContentView();
        ((TextView) root.findViewById(R.id.tv_pickerTitle)).setText(title);
        picker = new Picker((NumberPicker) root.findViewById(R.id.np_first),
                (NumberPicker) root.findViewById(R.id.np_second), (NumberPicker) root.findViewById(R.id.np_third));
        root.findViewById(R.id.tv_pickerCancel).setOnClickListener(v -> dismiss());
        root.findViewById(R.id.tv_pickerConfirm).setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                // These values are row indexes, because fill sets each range to 0..size-1 and
                // shows the labels only through displayed values.
                listener.onPicked(picker.first.getValue(), picker.second.getValue(), picker.third.getValue());
            }
        });
    }

    public void setOnPickListener(OnPickListener listener) {
        this.listener = listener;
    }

    public interface OnPickListener {
        void onPicked(int first, int second, int third);
    }

    /** The wheel columns; a column without data is hidden. */
    public static class Picker {
        final NumberPicker first, second, third;

        Picker(NumberPicker first, NumberPicker second, NumberPicker third) {
            this.first = first;
            this.second = second;
            this.third = third;
        }

        /**
         * For single-column use the second and third columns get null, so they are hidden with
         * value 0.
         */
        public void setData(List<String> items, int selected) {
            setThreeData(items, null, null, selected, 0, 0);
        }

        public void setThreeData(List<String> items1, List<String> items2, List<String> items3, int selected1, int selected2, int selected3) {
            fill(first, items1, selected1);
            fill(second, items2, selected2);
            fill(third, items3, selected3);
        }

        private static void fill(NumberPicker column, List<String> items, int selected) {
            boolean empty = items == null || items.isEmpty();
            column.setVisibility(empty ? View.GONE : View.VISIBLE);
            // The labels are cleared before the range changes, so the old label array is never
            // indexed past its length. They are set again only once the maximum matches the new
            // list's size.
            column.setDisplayedValues(null);
            column.setMinValue(0);
            column.setMaxValue(empty ? 0 : items.size() - 1);
            if (!empty) {
                column.setDisplayedValues(items.toArray(new String[0]));
            }
            // Clamps the starting row into range: with three items, -1 becomes 0 and 10 becomes 2,
            // and an empty column always sits at 0.
            column.setValue(Math.max(0, Math.min(selected, column.getMaxValue())));
        }
    }
}
