/*
 * Sets the text. A null or empty text hides the view with GONE, which also frees its layout space;
 * any other text makes the view visible again.
 */
package com.app.huibo.utils;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

/** Sets a text and shows the view only while the text is not empty. */
public class TextStyler {

    public static void setText(TextView textView, String text) {
        textView.setText(text);
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
