/*
 * Shared base for the job-seeker screens. It binds optional common views by id and null-checks
 * every use, so a layout without a title bar or page-state block ignores those calls. Subclasses
 * call initTitleBar after setContentView and override onBackClick, onRightClick, onReload and
 * onClick. Page-state views are bound lazily on first use. showPageState is static so BaseFragment
 * applies the same visibility rules. One LoadingDialog is reused and is dismissed on destroy.
 */
package com.app.huibo.activity;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.huibo.R;
import com.app.huibo.widget.ConfirmDialog;
import com.app.huibo.widget.LoadingDialog;

/**
 * Base of the job-seeker screens: title bar (common_title_bar), page state (common_page_state:
 * 1 loading, 2 content, 3 empty/error), loading dialog, toast, keyboard and paging fields.
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Paging state kept for subclasses: pageNo starts at 1 and pageSize at 20. Nothing in this
     * class advances or resets them.
     */
    public int pageNo = 1;
    public int pageSize = 20;
    public String updateFlag = "";

    private View titleBar;
    private TextView titleText;
    private TextView rightText;
    private ImageView rightImage;
    private View loadingLayout;
    private TextView loadingText;
    private TextView failText;
    private LoadingDialog loadingDialog;

    /**
     * Empty by default; subclasses override it to handle views registered through
     * findClickableView.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * The caller's target type drives the cast, so TextView t = findView(id) needs no explicit
     * cast.
     */
    public <T extends View> T findView(int id) {
        return findViewById(id);
    }

    /** Registers this activity as the view's click listener when clickable is true. */
    public <T extends View> T findClickableView(int id, boolean clickable) {
        T view = findViewById(id);
        if (view != null && clickable) {
            view.setOnClickListener(this);
        }
        return view;
    }

    /**
     * Must run after setContentView. Called earlier, every lookup returns null and the title
     * setters silently do nothing.
     */
    public void initTitleBar() {
        titleBar = findViewById(R.id.rl_titleBar);
        titleText = findViewById(R.id.tv_title);
        rightText = findViewById(R.id.tv_right);
        rightImage = findViewById(R.id.iv_right);
        View back = findViewById(R.id.iv_back);
        if (back != null) {
            back.setOnClickListener(v -> onBackClick());
        }
        if (rightText != null) {
            // Text and image share one handler, so onRightClick cannot tell which of the two was
            // tapped.
            rightText.setOnClickListener(v -> onRightClick());
        }
        if (rightImage != null) {
            rightImage.setOnClickListener(v -> onRightClick());
        }
    }

    public void setTitleText(String title) {
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    public void setRightText(String text) {
        if (rightText != null) {
            rightText.setText(text);
        }
    }

    public void setRightButtonVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden button frees its space in the bar.
        int visibility = visible ? View.VISIBLE : View.GONE;
        if (rightText != null) {
            rightText.setVisibility(visibility);
        }
        if (rightImage != null) {
            rightImage.setVisibility(visibility);
        }
    }

    public ImageView getRightImage() {
        return rightImage;
    }

    public void setTitleBarBackground(int colorRes) {
        if (titleBar != null) {
            titleBar.setBackgroundColor(ContextCompat.getColor(this, colorRes));
        }
    }

    public void setBackgroundColor(int colorRes) {
        getWindow().getDecorView().setBackgroundColor(ContextCompat.getColor(this, colorRes));
    }

    public void initStatusBar() {
        setStatusBarColor(android.R.color.white, true);
    }

    public void setStatusBarColor(int colorRes, boolean darkText) {
        getWindow().setStatusBarColor(ContextCompat.getColor(this, colorRes));
        View decor = getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Only the light-status-bar bit is changed: it is OR-ed in for dark icons and masked out
        // otherwise, so all other system UI flags stay as they were.
        decor.setSystemUiVisibility(darkText ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /** Title-bar back button; finishes the screen unless overridden. */
    public void onBackClick() {
        finish();
    }

    public void onRightClick() {
    }

    /** Binds the page-state views; tapping the error text calls onReload. */
    public void initLoadingView() {
        loadingLayout = findViewById(R.id.ll_pageLoading);
        loadingText = findViewById(R.id.tv_pageLoading);
        failText = findViewById(R.id.tv_LoadingFail);
        if (failText != null) {
            failText.setOnClickListener(v -> onReload());
        }
    }

    /** Retry hook for the error view. */
    protected void onReload() {
    }

    public void setPageState(int state) {
        // An empty message keeps the texts already in the layout.
        setPageStateWithMessage(state, "");
    }

    /** The screens override this to show their content only in state 2. */
    public void setPageStateWithMessage(int state, String msg) {
        // Lazy binding lets a subclass that never called initLoadingView still get the views on
        // the first state change. If the layout lacks both views, the lookup repeats on every call
        // and changes nothing.
        if (loadingLayout == null && failText == null) {
            initLoadingView();
        }
        showPageState(loadingLayout, loadingText, failText, state, msg);
    }

    /** Shows the page-state views (BaseFragment's too) for state, with msg when given. */
    static void showPageState(View loadingLayout, TextView loadingText, TextView failText, int state, String msg) {
        if (loadingLayout != null) {
            // State 1 shows only the loading block and 3 only the error text. State 2, or any
            // other value, hides both and leaves the content to the subclass.
            loadingLayout.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
        }
        // A message goes only to the view the state shows. For example, state 3 with "x" changes
        // the error text and leaves the loading text alone.
        if (loadingText != null && state == 1 && !TextUtils.isEmpty(msg)) {
            loadingText.setText(msg);
        }
        if (failText != null) {
            failText.setVisibility(state == 3 ? View.VISIBLE : View.GONE);
            if (state == 3 && !TextUtils.isEmpty(msg)) {
                failText.setText(msg);
            }
        }
    }

    public void showLoadingDialog(String message) {
        // One dialog per activity: a second call updates the message of the same instance instead
        // of stacking dialogs.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, message);
        } else {
            loadingDialog.setMessage(message);
        }
        // Showing a dialog on a finishing activity can fail for lack of a valid window, so it is
        // skipped then. The message is still updated.
        if (!isFinishing()) {
            loadingDialog.show();
        }
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void showTipDialog(String message) {
        new ConfirmDialog(this, message, true).show();
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void hideSoftKeyboard() {
        // With no focused view there is no window token to hide the keyboard from, so nothing
        // happens.
        View focus = getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy, so the dialog's window is not left attached to a
        // destroyed activity.
        dismissLoadingDialog();
        super.onDestroy();
    }
}
