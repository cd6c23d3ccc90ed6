/*
 * The PopupWindow counterpart of ListDialog: the same rows, built through ListDialog.addRow into
 * the popup's own container, with the same close-then-run order on a tap.
 */
package com.lorrera.recruit.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.lorrera.recruit.R;

/** A full-width popup of text rows; a row tap dismisses, then runs its action. */
public class ListPopup extends PopupWindow {

    private final LinearLayout items;

    public ListPopup(Context context) {
        // The last argument makes the popup focusable, so it takes key events such as back while
        // it is shown.
        super(LayoutInflater.from(context).inflate(R.layout.enp_popup_list, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // An opaque white background together with outside-touchable lets a tap outside the popup
        // dismiss it.
        setBackgroundDrawable(new ColorDrawable(0xffffffff));
        setOutsideTouchable(true);
        items = (LinearLayout) getContentView().findViewById(R.id.ll_listItems);
    }

    protected void addItem(String text, Runnable action) {
        ListDialog.addRow(items, text, (View v) -> {
            // Dismissing first fires any dismiss listener before the row's action runs.
            dismiss();
            action.run();
        });
    }
}
