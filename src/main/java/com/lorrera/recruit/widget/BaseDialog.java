/*
 * Shared window setup for the app's dialogs: a subclass passes its theme to the constructor, sets
 * its layout, and then calls initWindow to resize and centre the window that now holds that
 * layout.
 */
package com.lorrera.recruit.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/** A dialog whose window is a centred, transparent-backed panel 85% of the screen wide. */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int style) {
        super(context, style);
    }

    /** Call after setContentView. */
    public void initWindow() {
        Window window = getWindow();
        // Without a window there is nothing to size, so the call does nothing.
        if (window == null) {
            return;
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
        // Multiplying before dividing keeps integer precision: a 1080-pixel-wide screen gives 1080
        // * 85 / 100 = 918 pixels, where dividing first would give 850.
        params.width = getContext().getResources().getDisplayMetrics().widthPixels * 85 / 100;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
    }
}
