/*
 * FootPrintActivity's failed load hides the refresh layout and shows the server message in
 * tv_LoadingFail. Tapping that message reloads, and a successful reply swaps both visibilities
 * back. On the registration screen, back opens a confirm dialog: cancel only dismisses it, while
 * confirm finishes the activity.
 */
package com.app.huibo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.app.huibo.R;
import com.app.huibo.utils.AppPreferences;
import com.lorrera.testing.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The base screen's page state reaching a screen's own override, and ConfirmDialog's two answers. */
@RunWith(RobolectricTestRunner.class)
public class PageStateAndConfirmTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void aFailedLoadHidesTheListShowsTheMessageAndATapReloads() {
        AppPreferences.setTokens("t1");
        backend.answer("get_jobvisit_history", "{'success':false,'msg':'暂无浏览记录'}");
        FootPrintActivity activity = Robolectric.buildActivity(FootPrintActivity.class).setup().get();
        TextView fail = activity.findViewById(R.id.tv_LoadingFail);
        Backend.await(() -> "暂无浏览记录".equals(fail.getText().toString()));
        assertEquals(View.GONE, activity.findViewById(R.id.swipeRefreshLayout).getVisibility());

        // The success answer is registered before the tap, so the reload receives it.
        backend.answer("get_jobvisit_history", "{'success':true,'time':'t1','data':[{'job_flag':'j1','station':'厨师'}]}");
        fail.performClick();
        Backend.await(() -> activity.findViewById(R.id.swipeRefreshLayout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, fail.getVisibility());
    }

    @Test
    public void leavingTheRegistrationAsksAndOnlyConfirmLeaves() {
        CompanyRecruitmentRegisterActivity activity = Robolectric.buildActivity(CompanyRecruitmentRegisterActivity.class).setup().get();

        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancel closes the dialog and leaves the activity running.
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // Each back press opens a new dialog, which is why the latest one is fetched again.
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertTrue(activity.isFinishing());
    }
}
