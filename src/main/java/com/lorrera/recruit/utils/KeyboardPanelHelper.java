/*
 * Switches the area under an EditText between the soft keyboard and a custom panel (panelLayout),
 * so that one of them replaces the other without both showing. The keyboard is detected by
 * subtracting the root layout's visible bottom from windowHeight, which onLayoutChanged supplies
 * the first time it is called with shown true. onStepClicked moves three string states (stepOne,
 * stepTwo, stepThree) through their transitions and shows or hides the keyboard and the panel.
 * When the keyboard has to close before the panel opens, keyboardPending defers the panel to the
 * pre-draw callback, which also records the measured keyboard height as the panel height. Each
 * transition is reported to the StepListener.
 */
package com.lorrera.recruit.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

/**
 * 软键盘与面板切换帮助类
 */
public class KeyboardPanelHelper {

    /**
     * Static, so it is shared by every instance: the constructor sets it to two fifths of the
     * screen height, and restorePanelHeight overwrites it with any saved keyboard height.
     */
    public static int maxPanelHeight = 400;
    private Activity activity;
    private int panelHeight = 0;
    private Rect visibleRect = new Rect();
    private int windowHeight;
    private RelativeLayout rootLayout;
    private RelativeLayout panelLayout;
    private EditText editText;
    /**
     * Set once the panel or the keyboard has been seen open; it lets onPreDraw detect the moment
     * both have closed and reset the steps.
     */
    private boolean stepActive = false;
    /**
     * True from the moment a step hides the keyboard in order to show the panel, until a pre-draw
     * finds the keyboard gone and shows the panel.
     */
    private boolean keyboardPending;
    private StepListener StepListener;
    /**
     * Step states: stepOne moves between "1", "1-1" and "1-2", stepTwo between "2" and "2-1", and
     * stepThree between "3" and "3-1".
     */
    public String stepOne = "1";
    public String stepTwo = "2";
    public String stepThree = "3";


    public KeyboardPanelHelper(Activity activity, RelativeLayout panelLayout, EditText editText, RelativeLayout rootLayout) {
        this.activity = activity;
        panelHeight = UserSession.getKeyboardHeight();
        this.panelLayout = panelLayout;
        this.editText = editText;
        this.rootLayout = rootLayout;
        // Integer arithmetic divides before multiplying, e.g. 1920 / 5 * 2 = 768.
        maxPanelHeight = CommonUtils.getScreenHeight(activity) / 5 * 2;
        init();
    }

    private void registerPreDrawListener() {
        // Whatever onPreDraw returns is handed back to the view tree, and false cancels the frame
        // that is about to draw.
        editText.getViewTreeObserver().addOnPreDrawListener(() -> onPreDraw());
    }

    private int calcHiddenHeight() {
        // Height of the window below the root layout's visible bottom; it only means something
        // once onLayoutChanged has set windowHeight.
        return windowHeight - getVisibleBottom();
    }

    private int getVisibleBottom() {
        rootLayout.getGlobalVisibleRect(visibleRect);
        return visibleRect.bottom;
    }

    private void hidePanel() {
        if (panelLayout.getVisibility() != View.GONE) {
            panelLayout.setVisibility(View.GONE);
        }
    }

    private void init() {
        restorePanelHeight(); 
        registerPreDrawListener();
    }

    public boolean isKeyboardVisible() {
        // The keyboard counts as visible when more than 180 px is hidden, or, while the panel is
        // showing, more than the panel height plus 180 px.
        return (calcHiddenHeight() > 180 && !isPanelVisible())
                || (calcHiddenHeight() > (panelLayout.getHeight() + 180) && isPanelVisible());
    }

    public boolean isPanelVisible() {
        return panelLayout.getVisibility() == View.VISIBLE;
    }

    private boolean onPreDraw() {
        // While the keyboard is still closing, each frame is skipped and the hidden height is
        // stored as the panel height and in UserSession; once the keyboard has gone, the panel is
        // shown and the pending flag is cleared.
        if (keyboardPending) {
            if (isKeyboardVisible()) {
                ViewGroup.LayoutParams params = panelLayout.getLayoutParams();
                int height = calcHiddenHeight();
                if (height > 180 && height != params.height) {
                    params.height = height;
                    panelLayout.setLayoutParams(params);
                    UserSession.saveKeyboardHeight(height);
                }
                return false;
            } else {
                showPanel();
                keyboardPending = false;
                return false;
            }
        } else {
            // Without a pending switch, a keyboard that opens over the visible panel hides the
            // panel, and that frame is skipped.
            if (isPanelVisible() && isKeyboardVisible()) {
                hidePanel();
                return false;
            }
        }
        //记录下几个布局的状态
        boolean panelVisible = isPanelVisible();
        boolean keyboardVisible = isKeyboardVisible();

        if (panelVisible || keyboardVisible)
            stepActive = true;

        // The reset and the action-5 callback happen only when a listener is set; without one,
        // stepActive stays true.
        if (stepActive && !panelVisible && !keyboardVisible) {
            if (StepListener != null) {
                stepActive = false;
                stepOne = "1";
                stepTwo = "2";
                stepThree = "3";
                StepListener.onStateChanged(stepOne, stepTwo, stepThree, 5);
            }
        }
        return true;
    }

    private void restorePanelHeight() {

        ViewGroup.LayoutParams params = panelLayout.getLayoutParams();
        // A saved height of 0 falls back to maxPanelHeight; a non-zero saved height replaces the
        // static maxPanelHeight instead.
        if (panelHeight == 0) {
            panelHeight = KeyboardPanelHelper.maxPanelHeight;
        } else {
            KeyboardPanelHelper.maxPanelHeight = panelHeight;
        }
        params.height = panelHeight;
        panelLayout.setLayoutParams(params);
    }

    private void showPanel() {
        if (panelLayout.getVisibility() != View.VISIBLE) {
            panelLayout.setVisibility(View.VISIBLE);
        }
    }

    public void onStepClicked(int action) {

        boolean panelVisible = isPanelVisible();
        boolean keyboardVisible = isKeyboardVisible();

        // Actions 1 to 4 toggle between the panel and the keyboard. Hiding a visible keyboard sets
        // keyboardPending, so the panel appears only after the keyboard has closed. Action 5
        // closes both and resets all steps, and any other action changes nothing but is still
        // reported.
        switch (action) {
            case 1:
                // stepOne "1" or "1-2" opens the panel and moves to "1-1", and "1-1" opens the
                // keyboard and moves to "1-2", so repeated clicks alternate between them.
                if (TextUtils.equals(stepOne, "1-1")) {
                    showKeyboard(editText);
                    stepOne = "1-2";
                } else if (TextUtils.equals(stepOne, "1-2")) {
                    if (keyboardVisible) {
                        keyboardPending = true;
                        hideKeyboard(editText);
                    } else {
                        showPanel();
                    }
                    stepOne = "1-1";
                } else if (TextUtils.equals(stepOne, "1")) {
                    if (keyboardVisible) {
                        keyboardPending = true;
                        hideKeyboard(editText);
                    } else {
                        showPanel();
                    }
                    stepOne = "1-1";
                }
                stepThree = "3";
                stepTwo = "2";
                break;
            case 2:
                if (!keyboardVisible) {
                    showKeyboard(editText);
                }
                stepOne = "1-2";
                stepThree = "3";
                stepTwo = "2";
                break;
            case 3:
                if (TextUtils.equals(stepTwo, "2")) {
                    if (keyboardVisible) {
                        keyboardPending = true;
                        hideKeyboard(editText);
                    } else {
                        showPanel();
                    }

                    stepTwo = "2-1";
                } else if (TextUtils.equals(stepTwo, "2-1")) {
                    stepTwo = "2";
                    showKeyboard(editText);
                }
                stepOne = "1-2";
                stepThree = "3";
                break;
            case 4:
                if (TextUtils.equals(stepThree, "3")) {
                    if (keyboardVisible) {
                        keyboardPending = true;
                        hideKeyboard(editText);
                    } else {
                        showPanel();
                    }
                    stepOne = "1-2";
                    stepThree = "3-1";
                } else if (TextUtils.equals(stepThree, "3-1")) {
                    // The second click of action 4 closes both the keyboard and the panel and
                    // returns stepOne and stepThree to their start values.
                    hideKeyboard(editText);
                    hidePanel();
                    stepThree = "3";
                    stepOne = "1";
                }
                stepTwo = "2";
                break;
            case 5:
                hideKeyboard(editText);
                hidePanel();
                stepThree = "3";
                stepOne = "1";
                stepTwo = "2";
                //全部收起并重置状态
                break;
            default:

                break;
        }
        // Notified after every action, including unknown ones, with the step strings as they stand
        // after the transition.
        if (StepListener != null) {
            StepListener.onStateChanged(stepOne, stepTwo, stepThree, action);
        }
    }

    /**
     * 隐藏软键盘
     */
    public void hideKeyboard(View editText) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * 键盘面板布局变化回调事件，首次显示时记录窗口底部位置
     */
    public void onLayoutChanged(boolean shown, Rect visibleRect) {
        // Only the first call with shown true is kept: it stores the given Rect as visibleRect and
        // its bottom as windowHeight, and later calls are ignored.
        if (shown && windowHeight <= 0) {
            this.visibleRect = visibleRect;
            windowHeight = visibleRect.bottom;
        }
    }

    public void setStepListener(StepListener StepListener) {
        this.StepListener = StepListener;
    }

    /**
     * 显示软键盘
     */
    public void showKeyboard(View editText) {
        //请求获取焦点
        editText.requestFocus();
        //显示键盘
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    public interface StepListener {
        void onStateChanged(String stepOne, String stepTwo, String stepThree, int action);
    }

}
