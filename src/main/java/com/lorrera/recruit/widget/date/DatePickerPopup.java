/*
 * A full-width bottom popup around a DatePicker. The constructor inflates the layout, seeds the
 * picker from a yyyy-MM-dd string, and wires the cancel and confirm buttons. setRange may then
 * bound the selectable dates, and the title-taking showAtLocation fills in the title before
 * showing. Confirm dismisses first and then, only if a listener was set with
 * setOnDateSelectListener, formats the picker's year, month and day back into yyyy-MM-dd.
 */
package com.lorrera.recruit.widget.date;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrera.recruit.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** A bottom date picker; "确定" reports the date as yyyy-MM-dd. It opens on the given date, or today. */
public class DatePickerPopup extends PopupWindow {

    private final DatePicker datePicker;
    private OnDateSelectListener listener;

    public DatePickerPopup(Activity activity, DateType type, String date) {
        super(LayoutInflater.from(activity).inflate(R.layout.enp_popup_date_picker, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setBackgroundDrawable(new ColorDrawable(0xffffffff));
        View root = getContentView();
        datePicker = (DatePicker) root.findViewById(R.id.dp_date);
        Calendar calendar = Calendar.getInstance();
        try {
            // A null or unparsable date throws here and is swallowed, which leaves the calendar at
            // the current instant, so the picker opens on today.
            calendar.setTime(format().parse(date));
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        root.findViewById(R.id.tv_pickerCancel).setOnClickListener(v -> dismiss());
        root.findViewById(R.id.tv_pickerConfirm).setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                Calendar picked = Calendar.getInstance();
                // DatePicker and Calendar both count months from 0, so the values pass straight
                // through, and the formatter then prints month index 0 as "01".
                picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                listener.onDateSelected(format().format(picked.getTime()));
            }
        });
    }

    /**
     * A new formatter is made on each call, so the parse in the constructor and the format on
     * confirm share no formatter state. The fixed locale keeps the output independent of the
     * device locale.
     */
    private static SimpleDateFormat format() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    }

    /** Limits the years to minYear..maxYear. */
    public void setRange(int minYear, int maxYear) {
        // For example, setRange(1960, 2005) allows the first of January 1960 through the last of
        // December 2005, with the time of day taken from the current instant.
        Calendar calendar = Calendar.getInstance();
        calendar.set(minYear, Calendar.JANUARY, 1);
        datePicker.setMinDate(calendar.getTimeInMillis());
        calendar.set(maxYear, Calendar.DECEMBER, 31);
        datePicker.setMaxDate(calendar.getTimeInMillis());
    }

    public void showAtLocation(View parent, int gravity, int x, int y, String title, int mode) {
        ((TextView) getContentView().findViewById(R.id.tv_pickerTitle)).setText(title);
        showAtLocation(parent, gravity, x, y);
    }

    public void setOnDateSelectListener(OnDateSelectListener listener) {
        this.listener = listener;
    }

    public enum DateType {
        YEAR_MONTH_DAY
    }

    public interface OnDateSelectListener {
        void onDateSelected(String date);
    }
}
