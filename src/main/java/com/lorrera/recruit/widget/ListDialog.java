/*
 * A bottom sheet that subclasses fill by calling addItem once per row, here always in their
 * constructor or show. Each row's action runs after the sheet closes. ListPopup also uses addRow,
 * so both share the same row layout and append order.
 */
package com.lorrera.recruit.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrera.recruit.R;

/** A bottom sheet of text rows with a title and a cancel row; a row tap dismisses, then runs its action. */
public class ListDialog extends BaseDialog {

    private final LinearLayout items;

    public ListDialog(Context context, String title) {
        super(context, R.style.enp_Alert_Dialog);
        setContentView(R.layout.enp_dialog_list);
        // Sized here instead of through initWindow: full screen width, the height of its content,
        // and pinned to the bottom edge.
        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
        }
        TextView titleText = (TextView) findViewById(R.id.tv_listTitle);
        titleText.setText(title);
        // A null or empty title hides the title row. Subclasses pass "" to get a sheet without
        // one.
        titleText.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        items = (LinearLayout) findViewById(R.id.ll_listItems);
        // Cancel only closes the sheet; no row action runs.
        findViewById(R.id.tv_listCancel).setOnClickListener(v -> dismiss());
    }

    protected void addItem(String text, Runnable action) {
        addRow(items, text, v -> {
            // The action runs with the sheet already dismissed, so it may open another dialog in
            // its place.
            dismiss();
            action.run();
        });
    }

    /** Adds one text row (layout enp_item_list_text) to a list container. */
    static void addRow(LinearLayout container, String text, View.OnClickListener click) {
        // Inflating against the container without attaching gives the row the container's layout
        // params. addView then appends it, so rows appear in the order they were added.
        TextView row = (TextView) LayoutInflater.from(container.getContext())
                .inflate(R.layout.enp_item_list_text, container, false);
        row.setText(text);
        row.setOnClickListener(click);
        container.addView(row);
    }
}
