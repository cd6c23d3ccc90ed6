/*
 * Fragment counterpart of BaseActivity: click wiring, a state view with retry, a single loading
 * dialog, toasts and alert dialogs. showStateView records the state so that onClick calls
 * reloadData only from state 3. onResume calls onResumeVisible only while the user-visible hint is
 * set, and onDestroy dismisses the dialog.
 */
package com.lorrera.recruit.view;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.lorrera.recruit.R;
import com.lorrera.recruit.widget.ConfirmDialog;
import com.lorrera.recruit.widget.LoadingDialog;

/**
 * Base of the company fragments. initStateView finds the state view (enp_layout_state_view) in
 * the fragment's layout; a tap on its text in state 3 calls the retry hook reloadData().
 */
public class BaseFragment extends Fragment implements View.OnClickListener {

    private View stateView;
    private int state;
    private LoadingDialog loadingDialog;

    public View findView(View root, int id) {
        return root.findViewById(id);
    }

    public View findClickableView(View root, int id, boolean clickable) {
        View view = root.findViewById(id);
        if (clickable && view != null) {
            view.setOnClickListener(this);
        }
        return view;
    }

    public void initStateView(View root) {
        // Must run before showStateView can change the state view; until then stateView is null
        // and only the list's visibility is set.
        stateView = root.findViewById(R.id.rl_loading_or_fail);
        if (stateView != null) {
            // The message text is the retry target; onClick filters taps on it by the stored
            // state.
            stateView.findViewById(R.id.tv_loadingMsg).setOnClickListener(this);
        }
    }

    /** 1 loading, 2 content (list shown), 3 empty or failed with the tip. */
    public void showStateView(int state, View list, String tip) {
        // Stored even when no state view exists, so onClick always sees the latest state.
        this.state = state;
        if (list != null) {
            list.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
        }
        if (stateView != null) {
            StateViews.show(stateView, state, tip);
        }
    }

    /** Retry hook of the state view. */
    public void reloadData() {
    }

    /** Called when the fragment resumes while visible to the user. */
    public void onResumeVisible() {
    }

    public void showProgressDialog(Activity activity, String message) {
        // Replaces any dialog already showing, so at most one is tracked.
        hideLoading();
        if (activity != null && !activity.isFinishing()) {
            loadingDialog = new LoadingDialog(activity, message);
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    public void showToastMessage(Activity activity, String message) {
        // A null activity shows nothing instead of throwing.
        if (activity != null) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }

    public void showAlertDialog(Activity activity, String message) {
        if (activity != null && !activity.isFinishing()) {
            new ConfirmDialog(activity, message, 1).show();
        }
    }

    @Override
    public void onClick(View v) {
        // Taps in states 1 and 2 are ignored, so this text never reloads a view that is loading or
        // showing content.
        if (v.getId() == R.id.tv_loadingMsg && state == 3) {
            reloadData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // getUserVisibleHint is true by default in Fragment, so fragments that never change the
        // hint always get this callback on resume.
        if (getUserVisibleHint()) {
            onResumeVisible();
        }
    }

    @Override
    public void onDestroy() {
        hideLoading();
        super.onDestroy();
    }
}
