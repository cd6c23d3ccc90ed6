/*
 * Registers itself as a global-layout listener while it is attached to a window. On every layout
 * pass it compares the root view's height with the bottom of the visible window frame. The
 * difference, with small gaps treated as zero, is taken as the keyboard height and passed to the
 * listener only when it changes.
 */
package com.app.huibo.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Chat input that reports the soft keyboard's height (0 when hidden) to its listener whenever it
 * changes, measured from the window's visible frame.
 */
public class InputEditText extends AppCompatEditText implements ViewTreeObserver.OnGlobalLayoutListener {

    private InputEditTextListener listener;
    /**
     * Last height reported. It starts at 0, so the first notification comes only once a keyboard
     * appears.
     */
    private int keyboardHeight;

    public InputEditText(Context context) {
        super(context);
    }

    public InputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInputEditTextListener(InputEditTextListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration follows attach and detach, so the tree observer holds this view only while
        // it is in a window.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onGlobalLayout() {
        View root = getRootView();
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        // Example: a root 1920 px tall with the visible bottom at 1200 gives 720. The clamp keeps
        // the value at 0 if the frame reaches past the root.
        int height = Math.max(0, root.getHeight() - visible.bottom);
        // A gap under a sixth of the screen is the navigation bar, not a keyboard.
        if (height <= root.getHeight() / 6) {
            // With a 1920 px root the cut-off is 320, so a 126 px gap reads as 0.
            height = 0;
        }
        // Repeated layouts at the same height are swallowed, so the listener hears each show, hide
        // or resize once.
        if (height != keyboardHeight) {
            keyboardHeight = height;
            if (listener != null) {
                listener.onKeyboardHeightChanged(height);
            }
        }
    }

    public interface InputEditTextListener {
        void onKeyboardHeightChanged(int heightPx);
    }
}
