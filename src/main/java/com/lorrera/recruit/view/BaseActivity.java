/*
 * Base class for the company screens: it wires taps on chosen views to this activity, configures
 * the included title bar and state view, and owns at most one loading dialog. onClick sends the
 * title-bar back tap to onNavigateBack, which subclasses override. onDestroy dismisses any dialog
 * still showing before the window goes away.
 */
package com.lorrera.recruit.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.widget.LoadingDialog;

/**
 * Base of the company screens. The title bar (layout enp_layout_title_bar) and the state view
 * (enp_layout_state_view) are found by id in the screen's own layout, which includes them.
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    private LoadingDialog loadingDialog;

    public View findView(int id) {
        return findViewById(id);
    }

    /**
     * Registers this activity as the listener only when asked and the view exists. Subclasses then
     * tell taps apart by id in onClick, which must call super to keep the back button working.
     */
    public View findClickableView(int id, boolean clickable) {
        View view = findViewById(id);
        if (clickable && view != null) {
            view.setOnClickListener(this);
        }
        return view;
    }

    /** showLine shows the divider under the bar; bgColor is a colour string such as "#ffffff". */
    public void initTitleBar(String title, String rightText, boolean showBack, boolean showLine, String bgColor) {
        View bar = findViewById(R.id.rl_title_bgm);
        // Screens whose layout lacks the title bar skip the whole setup. The remaining lookups are
        // not null-checked, so a layout that has the bar must carry all of its children.
        if (bar == null) {
            return;
        }
        // An empty or null colour keeps the layout's own background; a non-empty value must be
        // parseable by Color.parseColor, which throws otherwise.
        if (!TextUtils.isEmpty(bgColor)) {
            bar.setBackgroundColor(Color.parseColor(bgColor));
        }
        ((TextView) findViewById(R.id.tv_titleName)).setText(title);
        TextView right = (TextView) findViewById(R.id.tv_titleRight);
        right.setText(rightText);
        // An empty right text hides the view, so callers pass "" when there is no right action.
        right.setVisibility(TextUtils.isEmpty(rightText) ? View.GONE : View.VISIBLE);
        findClickableView(R.id.iv_titleBack, true).setVisibility(showBack ? View.VISIBLE : View.GONE);
        findViewById(R.id.view_titleLine).setVisibility(showLine ? View.VISIBLE : View.GONE);
    }

    /** White status bar with dark icons. */
    public void initStatusBar() {
        getWindow().setStatusBarColor(Color.WHITE);
        // The light-status-bar flag exists from API 23 (M); below that only the white colour is
        // set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /** 1 loading, 2 content (list shown), 3 empty or failed with the tip. */
    public void showStateView(int state, View list, String tip) {
        if (list != null) {
            // Only state 2 shows the list; states 1 and 3, and any other number, hide it.
            list.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
        }
        View stateView = findViewById(R.id.rl_loading_or_fail);
        if (stateView != null) {
            StateViews.show(stateView, state, tip);
        }
    }

    /** Title-bar back; does nothing unless a screen overrides it. */
    public void onNavigateBack() {
    }

    public void showLoadingDialog(Activity activity, String message) {
        // Dismissing first keeps a single dialog: a second call replaces the first rather than
        // stacking a new one on top.
        dismissLoadingDialog();
        // For a null or finishing activity no dialog is created, and loadingDialog stays null.
        if (activity != null && !activity.isFinishing()) {
            loadingDialog = new LoadingDialog(activity, message);
            loadingDialog.show();
        }
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Cleared even when the dialog was already hidden, so the next show starts fresh.
        loadingDialog = null;
    }

    public void showLoading(String message) {
        showLoadingDialog(this, message);
    }

    public void hideLoading() {
        dismissLoadingDialog();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_titleBack) {
            onNavigateBack();
        }
    }

    @Override
    protected void onDestroy() {
        dismissLoadingDialog();
        super.onDestroy();
    }
}
