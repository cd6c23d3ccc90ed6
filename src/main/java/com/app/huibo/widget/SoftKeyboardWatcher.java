/*
 * Hooks a global-layout listener onto the activity's decor view at construction. On each layout it
 * takes the gap below the visible window frame as the keyboard height. The listener hears only
 * changes, with isShow true whenever that height is above zero.
 */
package com.app.huibo.widget;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

/** Reports the soft keyboard showing or hiding, with its height, from the window's visible frame. */
public class SoftKeyboardWatcher {

    private final View root;
    private OnKeyboardChangeListener listener;
    private int keyboardHeight;

    public SoftKeyboardWatcher(Activity activity) {
        root = activity.getWindow().getDecorView();
        // Registered in the constructor, so changes that happen before setOnKeyboardChangeListener
        // are tracked but reported to no one.
        root.getViewTreeObserver().addOnGlobalLayoutListener(this::check);
    }

    public void setOnKeyboardChangeListener(OnKeyboardChangeListener listener) {
        this.listener = listener;
    }

    private void check() {
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        // Example: a decor view 2340 px tall with the visible bottom at 1500 gives 840. That is
        // above the 390 cut-off, so the listener gets true and 840.
        int height = Math.max(0, root.getHeight() - visible.bottom);
        // A gap under a sixth of the screen is the navigation bar, not a keyboard.
        int shown = height > root.getHeight() / 6 ? height : 0;
        // Starts at 0, so layouts without a keyboard report nothing, and each real change is
        // reported once.
        if (shown != keyboardHeight) {
            keyboardHeight = shown;
            if (listener != null) {
                listener.onKeyboardChange(shown > 0, shown);
            }
        }
    }

    public interface OnKeyboardChangeListener {
        void onKeyboardChange(boolean isShow, int keyboardHeight);
    }
}
