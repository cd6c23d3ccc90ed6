/*
 * Hosts the received-resume lists and switches between the wait-reply and not-suitable children.
 * The root view is inflated once and reused across view recreations. The wait-reply child is added
 * once in onActivityCreated, and the not-suitable child is added on its first selection.
 * showFilterWindow puts the caller's counts into one order and offers both choices; showList hides
 * one child, shows or adds the other, then tells it to refresh.
 */
package com.lorrera.recruit.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrera.recruit.R;
import com.lorrera.recruit.widget.ListPopup;

/**
 * The received-resume tab: WaitReplyFragment ("待回复") or NotMatchFragment ("不合适") in
 * fl_resumeList, switched from the filter window. The two lists sit in the same fragment manager
 * as this tab, where they find it by fl_content.
 */
public class ReceiveResumeFragment extends BaseFragment {

    private View rootView;
    private WaitReplyFragment waitReplyFragment;
    private NotMatchFragment notMatchFragment;
    private FilterPopup filterWindow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept across onCreateView calls, and below it is detached from its old
        // parent, because a view with a parent cannot be added to a new container.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.enp_fragment_receive_resume, container, false);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Null only on the first call, so the child is never added twice to fl_resumeList.
        if (waitReplyFragment == null) {
            // The job (and state) MainActivity was opened with preset the list's filters.
            waitReplyFragment = new WaitReplyFragment();
            Bundle extras = getActivity().getIntent().getExtras();
            // Extras are forwarded only when they carry job_id; otherwise the child starts without
            // arguments.
            if (extras != null && extras.containsKey("job_id")) {
                waitReplyFragment.setArguments(extras);
            }
            getFragmentManager().beginTransaction().add(R.id.fl_resumeList, waitReplyFragment).commit();
        }
    }

    /**
     * current 0 is the wait-reply list, whose counts are (total, pending, unread, reject); 2 is
     * the not-suitable list, which hands back (total, pending, reject, unread).
     */
    public void showFilterWindow(int current, View anchor, int total, int pending, int third, int fourth) {
        // Two count orders are reconciled: with counts (10, 3, 4, 1), current 0 gives unread 4 and
        // reject 1, while current 2 gives unread 1 and reject 4.
        int unread = current == 2 ? fourth : third;
        int reject = current == 2 ? third : fourth;
        // Any open window is closed first, so at most one popup exists.
        dismissFilterWindow();
        filterWindow = new FilterPopup(getActivity());
        // A zero count shows the bare label: pending 0 gives "待回复", and pending 3 gives "待回复(3)".
        filterWindow.add(pending == 0 ? "待回复" : "待回复(" + pending + ")", () -> showList(false, total, pending, unread, reject));
        filterWindow.add(reject == 0 ? "不合适" : "不合适(" + reject + ")", () -> showList(true, total, pending, unread, reject));
        filterWindow.showAsDropDown(anchor);
    }

    public void dismissFilterWindow() {
        if (filterWindow != null && filterWindow.isShowing()) {
            filterWindow.dismiss();
        }
        filterWindow = null;
    }

    private void showList(boolean notMatch, int total, int pending, int unread, int reject) {
        Fragment show = notMatch ? notMatchFragment : waitReplyFragment;
        Fragment hide = notMatch ? waitReplyFragment : notMatchFragment;
        // Choosing the list already on screen does nothing.
        if (show != null && show.isVisible()) {
            return;
        }
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (hide != null) {
            transaction.hide(hide);
        }
        // The first not-suitable choice creates and adds that child; afterwards the existing one
        // is shown. The wait-reply child always exists by now.
        if (notMatch && notMatchFragment == null) {
            notMatchFragment = new NotMatchFragment();
            transaction.add(R.id.fl_resumeList, notMatchFragment);
        } else {
            transaction.show(show);
        }
        // commitNow attaches the child before the calls below reach it.
        transaction.commitNow();
        if (notMatch) {
            // Counts are passed in the order the not-suitable list takes: total, pending, reject,
            // unread.
            notMatchFragment.setFilterParams(total, pending, reject, unread);
            notMatchFragment.setUserVisibleHint(true);
            notMatchFragment.onResumeFilterChanged();
        } else {
            // Returning to wait-reply only asks it to refresh; its filters are not reset.
            waitReplyFragment.refreshAfterReply();
        }
    }

    private static class FilterPopup extends ListPopup {
        FilterPopup(Context context) {
            super(context);
        }

        void add(String text, Runnable action) {
            addItem(text, action);
        }
    }
}
