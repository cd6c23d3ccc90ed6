/*
 * Sets a single length filter on the field: 20 characters for "major" and 30 for any other kind,
 * including null.
 */
package com.app.huibo.widget;

import android.app.Activity;
import android.text.InputFilter;
import android.widget.EditText;

/** Caps an input at the length its kind allows: "school" 30 characters, "major" 20. */
public class EditTextLimiter {

    public static void attach(Activity activity, EditText editText, String kind) {
        int max = "major".equals(kind) ? 20 : 30;
        // Replaces any filters the field already had.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
    }
}
