/*
 * Shows bottom picker popups that fill TextViews and remember the chosen positions in each view's
 * tag. The tag is read back as the initial selection the next time a picker opens. Single-column
 * and up to three-column pickers store each index as a decimal string tag. The range picker stores
 * "first-second" index pairs and checks that an age range is ordered. The date picker writes the
 * selected date text to its view. Exceptions thrown while building a picker, such as a non-numeric
 * tag, are caught and discarded, so no picker appears.
 */
package com.lorrera.recruit.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.lorrera.recruit.widget.ConfirmDialog;
import com.lorrera.recruit.widget.date.DatePickerPopup;
import com.lorrera.recruit.widget.date.PickerPopup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 选择帮助类
 */
public class PickerHelper {

    private Activity activity;
    private InputMethodManager inputMethodManager = null;

    public PickerHelper(Activity activity) {
        // The field is always null at construction, so the input method manager is fetched on
        // every new instance.
        if (inputMethodManager == null) {
            this.inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        this.activity = activity;
    }


    private void showMessage(String message) {
        if (activity == null) return;
        ConfirmDialog confirmDialog = new ConfirmDialog(activity, message, 1);
        confirmDialog.show();
    }

    /**
     * 最多三列的选择框，选中位置保存在各TextView的tag中
     */
    private void showThreePicker(String title, String[] array1, final String[] array2, final String[] array3, final TextView view1, final TextView view2, final TextView view3, final ConfirmListener listener) {
        try {
            if (activity == null || array1 == null || view1 == null)
                return;
            this.inputMethodManager.hideSoftInputFromWindow(view1.getWindowToken(), 0);
            int selected = 0;
            int selected2 = 0;
            int selected3 = 0;
            // Each tag must be a decimal index string; an empty or missing tag starts that column
            // at 0.
            if (view1.getTag() != null && !TextUtils.isEmpty(view1.getTag().toString())) {
                selected = Integer.valueOf(view1.getTag().toString());
            }
            if (array2 != null && view2 != null && view2.getTag() != null && !TextUtils.isEmpty(view2.getTag().toString())) {
                selected2 = Integer.valueOf(view2.getTag().toString());
            }
            if (array3 != null && view3 != null && view3.getTag() != null && !TextUtils.isEmpty(view3.getTag().toString())) {
                selected3 = Integer.valueOf(view3.getTag().toString());
            }
            // Copies of the arrays are captured by the pick listener, which turns picked indices
            // back into text.
            final List<String> list1 = new ArrayList<>(Arrays.asList(array1));
            final List<String> list2 = array2 == null ? null : new ArrayList<>(Arrays.asList(array2));
            final List<String> list3 = array3 == null ? null : new ArrayList<>(Arrays.asList(array3));
            final PickerPopup picker = new PickerPopup(activity, selected, title);
            picker.picker.setThreeData(list1, list2, list3, selected, selected2, selected3 - 1);
            picker.showAtLocation(view1, Gravity.BOTTOM, 0, 0);
            picker.setOnPickListener(new PickerPopup.OnPickListener() {
                @Override
                public void onPicked(int pick1, int pick2, int pick3) {
                    // Each column that has both a list and a view gets the picked text and the
                    // picked index as its tag, and the confirm listener runs after all columns are
                    // written.
                    view1.setText(list1.get(pick1));
                    view1.setTag(String.valueOf(pick1));
                    if (list2 != null && view2 != null) {
                        view2.setText(list2.get(pick2));
                        view2.setTag(String.valueOf(pick2));
                    }
                    if (list3 != null && view3 != null) {
                        view3.setText(list3.get(pick3));
                        view3.setTag(String.valueOf(pick3));
                    }
                    if (listener != null) {
                        listener.onConfirmed();
                    }
                }
            });
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }


    public void showRangePicker(final Activity context, final String title, final String[] array1, final String[] array2, final TextView view) {
        if (context == null || array1 == null || array2 == null || view == null) return;
        try {
            int selected = 0;
            int selected2 = 0;
            if (view != null && view.getTag() != null && !TextUtils.isEmpty(view.getTag().toString())) {
                String position = view.getTag().toString();
                // The tag is split at the first "-", e.g. "3-7" starts the columns at indices 3
                // and 7; a tag without "-" throws, which the catch below swallows.
                int split = position.indexOf("-");
                selected = Integer.valueOf(position.substring(0, split));
                selected2 = Integer.valueOf(position.substring(split + 1, position.length()));
            }
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            final List<String> list1 = new ArrayList<>(Arrays.asList(array1));
            final List<String> list2 = new ArrayList<>(Arrays.asList(array2));
            final PickerPopup dlgPicker = new PickerPopup(context, selected, title);
            dlgPicker.picker.setThreeData(list1, list2, null, selected, selected2, 0);
            dlgPicker.showAtLocation(view, Gravity.BOTTOM, 0, 0);
            dlgPicker.setOnPickListener(new PickerPopup.OnPickListener() {
                @Override
                public void onPicked(int pick1, int pick2, int pick3) {
                    // Only the age title is checked, by comparing the numeric values: e.g. "25"
                    // then "20" fails because 25 >= 20, so a message is shown and the view keeps
                    // its old text and tag.
                    if (title.equals("年龄")) {
                        if (Integer.valueOf(list1.get(pick1)) >= Integer.valueOf(list2.get(pick2))) {
                            showMessage("请选择正确的年龄区间");
                        } else {
                            view.setText(list1.get(pick1) + "-" + list2.get(pick2));
                            view.setTag(String.valueOf(pick1 + "-" + pick2));
                        }
                    } else {
                        view.setText(list1.get(pick1) + "-" + list2.get(pick2));
                        view.setTag(String.valueOf(pick1 + "-" + pick2));
                    }
                }
            });
        } catch (Exception e) {
            e.getLocalizedMessage();
        }

    }


    /**
     * 初始选中位置为view的tag，即上一次选中时的位置
     */
    public void showSinglePicker(String title, String[] array, View view, final ItemPickListener listener) {
        try {
            if (activity == null || array == null || view == null)
                return;
            int selected = 0;
            // The keyboard is hidden only when the view already has a tag; this method reads the
            // tag but never writes it, so the caller has to store the position for the next
            // opening.
            if (view != null && view.getTag() != null && !TextUtils.isEmpty(view.getTag().toString())) {
                selected = Integer.valueOf(view.getTag().toString());
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);// 隐藏输入键盘
            }
            final List<String> list = new ArrayList<>(Arrays.asList(array));
            final PickerPopup picker = new PickerPopup(activity, selected, title);
            picker.picker.setData(list, selected);
            picker.showAtLocation(view, Gravity.BOTTOM, 0, 0);
            picker.setOnPickListener(new PickerPopup.OnPickListener() {
                @Override
                public void onPicked(int pick1, int pick2, int pick3) {
                    // Only the listener receives the pick, as the item text and its index; the
                    // view itself is not changed.
                    if (listener != null) {
                        listener.onItemPicked(list.get(pick1), pick1);
                    }
                }
            });
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    public void showPicker(String title, String[] array, TextView view) {
        showThreePicker(title, array, null, null, view, null, null, null);
    }

    public void showPickerWithConfirm(String title, String[] array, TextView view, ConfirmListener listener) {
        showThreePicker(title, array, null, null, view, null, null, listener);
    }

    /**
     * 时间选择
     */
    public void showDatePicker(Activity context, final TextView view, final String title, int minYear, int maxYear, String date) {
        // Picks year, month and day between minYear and maxYear, starting from the given date
        // string, and writes the selected date string into the view.
        DatePickerPopup datePicker = new DatePickerPopup(context, DatePickerPopup.DateType.YEAR_MONTH_DAY, date);
        datePicker.setRange(minYear, maxYear);
        datePicker.showAtLocation(view, Gravity.BOTTOM, 0, 0, title, 1);
        datePicker.setOnDateSelectListener(new DatePickerPopup.OnDateSelectListener() {

            @Override
            public void onDateSelected(String date) {
                view.setText(date);
            }
        });
    }

    //选择框确定监听器
    public interface ConfirmListener {
        void onConfirmed();
    }

    public interface ItemPickListener {
        void onItemPicked(String item, int itemPosition);
    }

}
