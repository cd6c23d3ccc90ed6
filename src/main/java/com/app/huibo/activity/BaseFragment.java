/*
 * Fragment counterpart of BaseActivity. Views are looked up in a root view the subclass passes in,
 * and calls that need the host activity or context return quietly when the fragment is detached.
 * Page-state visibility is delegated to BaseActivity.showPageState. A once-only first-visible hook
 * is checked from onResume, setUserVisibleHint and onHiddenChanged, since any of them can be the
 * last condition to become true. This covers both pager tabs and fragments shown or hidden by
 * transactions.
 */
package com.app.huibo.activity;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.app.huibo.R;
import com.app.huibo.widget.LoadingDialog;

/**
 * Base of the job-seeker fragments; same members as BaseActivity, looked up in the fragment's
 * root view. onFirstVisible runs once, the first time the fragment is resumed while visible.
 */
public class BaseFragment extends Fragment implements View.OnClickListener {

    /**
     * Paging state kept for subclasses, starting at page 1 with 20 rows. Nothing in this class
     * changes it.
     */
    public int pageNo = 1;
    public int pageSize = 20;
    public String updateFlag = "";

    private View titleBar;
    private TextView titleText;
    private View backButton;
    private View rightText;
    private View rightImage;
    private View loadingLayout;
    private TextView loadingText;
    private TextView failText;
    private LoadingDialog loadingDialog;
    /**
     * Set before onFirstVisible runs, so a visibility change made inside the hook cannot fire it
     * again. It is never reset, so recreating the view does not fire the hook again for this
     * instance.
     */
    private boolean firstVisibleDone;

    @Override
    public void onClick(View v) {
    }

    public <T extends View> T findView(View root, int id) {
        return root.findViewById(id);
    }

    /** Registers this fragment as the view's click listener when clickable is true. */
    public <T extends View> T findClickableView(View root, int id, boolean clickable) {
        T view = root.findViewById(id);
        if (view != null && clickable) {
            view.setOnClickListener(this);
        }
        return view;
    }

    /**
     * Call with the inflated root from onCreateView or later; views outside that root are not
     * found.
     */
    public void initTitleBar(View root) {
        titleBar = root.findViewById(R.id.rl_titleBar);
        titleText = root.findViewById(R.id.tv_title);
        backButton = root.findViewById(R.id.iv_back);
        rightText = root.findViewById(R.id.tv_right);
        rightImage = root.findViewById(R.id.iv_right);
        if (backButton != null) {
            backButton.setOnClickListener(v -> onBackClick());
        }
        if (rightText != null) {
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

    public void setBackButtonVisible(boolean visible) {
        if (backButton != null) {
            backButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setRightButtonVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        if (rightText != null) {
            rightText.setVisibility(visibility);
        }
        if (rightImage != null) {
            rightImage.setVisibility(visibility);
        }
    }

    public void setTitleBarBackground(int colorRes) {
        if (titleBar != null) {
            // The colour is resolved with the title bar's own context, so it works even when the
            // fragment is detached.
            titleBar.setBackgroundColor(ContextCompat.getColor(titleBar.getContext(), colorRes));
        }
    }

    /** Colours the host's status bar, with dark icons. */
    public void setStatusBarColor(int colorRes) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorRes));
        View decor = activity.getWindow().getDecorView();
        // The flag is only added here, never cleared, so the icons stay dark after this call.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * Back finishes the whole host activity, not just this fragment.
     */
    public void onBackClick() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    public void onRightClick() {
    }

    /** Binds the page-state views of root; tapping the error text calls onReload. */
    public void initLoadingView(View root) {
        loadingLayout = root.findViewById(R.id.ll_pageLoading);
        loadingText = root.findViewById(R.id.tv_pageLoading);
        failText = root.findViewById(R.id.tv_LoadingFail);
        if (failText != null) {
            failText.setOnClickListener(v -> onReload());
        }
    }

    protected void onReload() {
    }

    public void setPageState(int state) {
        setPageStateWithMessage(state, "");
    }

    /** The fragments override this to show their content only in state 2. */
    public void setPageStateWithMessage(int state, String msg) {
        // getView is null before the view exists and after it is destroyed. Nothing is bound then,
        // and the state call changes nothing.
        if (loadingLayout == null && failText == null && getView() != null) {
            initLoadingView(getView());
        }
        BaseActivity.showPageState(loadingLayout, loadingText, failText, state, msg);
    }

    public void showLoadingDialog(String message) {
        // Returns before creating the dialog when detached or finishing, so no dialog is built for
        // a missing or closing activity.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            // The dialog is tied to the activity present at first use and is reused afterwards
            // with the new message.
            loadingDialog = new LoadingDialog(getActivity(), message);
        } else {
            loadingDialog.setMessage(message);
        }
        loadingDialog.show();
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void showToast(String message) {
        // getContext is null once the fragment is detached, for example when a reply arrives after
        // the user left; the toast is then dropped.
        if (getContext() != null) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    public void hideSoftKeyboard() {
        Activity activity = getActivity();
        // Both a host and a focused view in it are needed for a window token; otherwise nothing is
        // hidden.
        if (activity != null && activity.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    protected void onFirstVisible() {
    }

    private void checkFirstVisible() {
        // All three must hold: resumed, marked visible by the pager, and not hidden by a
        // transaction. For example, an off-screen tab that resumes with the hint false waits until
        // setUserVisibleHint(true) calls this again.
        if (!firstVisibleDone && isResumed() && getUserVisibleHint() && !isHidden()) {
            firstVisibleDone = true;
            onFirstVisible();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        checkFirstVisible();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // super runs first so the check below reads the new hint value.
        super.setUserVisibleHint(isVisibleToUser);
        checkFirstVisible();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // super runs first so isHidden already reflects the new value in the check.
        super.onHiddenChanged(hidden);
        checkFirstVisible();
    }

    @Override
    public void onDestroy() {
        // Dismissed before super.onDestroy, so the dialog does not stay on screen after the
        // fragment is gone.
        dismissLoadingDialog();
        super.onDestroy();
    }
}
