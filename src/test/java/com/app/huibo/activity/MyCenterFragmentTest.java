/*
 * Checks MainActivity's "my" tab against a getuser reply. openMyCenter stores a token, registers
 * the reply and builds MainActivity. It then switches tabs through openMineTab and waits until the
 * user name shows. It hands the activity back through a one-element array, because the method
 * already returns the tab's view and tests still need the host for intent checks. The tests cover
 * how profile fields are rendered, the hide/open toggle and how it gates resume refresh, and the
 * update prompt driven by check_version.
 */
package com.app.huibo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyCenterFragmentTest {

    /**
     * basic feeds the summary line and work state; other carries completeness, the open flag and
     * can_refresh; has_resume feeds the stored resume flag.
     */
    private static final String USER = "{'success':true,'data':{'has_resume':'1','appraise_count':'0',"
            + "'lorrera_tel_phone':'023-61234567','share_data':{'share_title':'分享'},"
            + "'resume_data':{'basic':{'photo_display':'','user_name':'李四','sex':'1','age':'25','degree_text':'本科',"
            + "'job_state_id':'1','job_state_text':'在职看机会'},"
            + "'other':{'complete_percent':'80','video_count':'0','is_open':'1','can_refresh':'1'}}}}";

    @Rule
    public Backend backend = new Backend();

    /** The main screen's "my" tab, logged in, once the user info has arrived. */
    private View openMyCenter(MainActivity[] host) {
        // Stored before the activity is built, because getuser is answered during setup and the
        // name is only waited for afterwards.
        AppPreferences.setTokens("tk1");
        backend.answer("getuser", USER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View view = openMineTab(activity);
        Backend.await(() -> "李四".equals(text(view, R.id.tv_userName)));
        // The caller's array receives the host activity so shadowOf can later read the intents it
        // started.
        host[0] = activity;
        return view;
    }

    private static View openMineTab(MainActivity activity) {
        activity.findViewById(R.id.tv_tabMine).performClick();
        View root = null;
        // Scans every attached fragment and keeps the last MyCenterFragment's view. If the tab
        // click attached none, root stays null and callers fail on their first findViewById.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MyCenterFragment) {
                root = fragment.getView();
            }
        }
        return root;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static long count(Backend backend, String api) {
        // Counts every recorded call to the api, not just the latest, so a test can prove that a
        // tap sent nothing.
        return backend.calls().stream().filter(c -> api.equals(c.api)).count();
    }

    @Test
    public void showsTheUserAndOpensTheFootprint() {
        MainActivity[] host = new MainActivity[1];
        View view = openMyCenter(host);
        // The summary joins sex, age and degree with slashes: sex 1, age 25 and 本科 give 男/25/本科.
        assertEquals("男/25/本科", text(view, R.id.tv_otherUserInfo));
        assertEquals("在职看机会", text(view, R.id.tv_workState));
        // complete_percent 80 is shown with a percent sign, and is_open 1 is shown as 已公开.
        assertEquals("80%", text(view, R.id.tv_resumePerfectionDegree));
        assertEquals("已公开", text(view, R.id.tv_hideResume));
        // has_resume 1 ends up as the resume flag in AppPreferences.
        assertTrue(AppPreferences.isResumeFlag());

        view.findViewById(R.id.tv_footPrint).performClick();
        Intent next = shadowOf(host[0]).getNextStartedActivity();
        assertEquals(FootPrintActivity.class.getName(), next.getComponent().getClassName());

        // The HR phone from getuser is the one the company registration screen shows.
        CompanyRecruitmentRegisterActivity register = Robolectric.buildActivity(CompanyRecruitmentRegisterActivity.class).setup().get();
        assertTrue(((TextView) register.findViewById(R.id.tv_phoneNumber)).getText().toString().endsWith("023-61234567"));
    }

    @Test
    public void hidesAndOpensTheResumeAndRefreshesItOnlyWhileOpen() {
        View view = openMyCenter(new MainActivity[1]);
        // Hiding asks for confirmation first, so the request only goes out after tv_confirm is
        // tapped.
        backend.answer("set_open", "{'success':true,'data':{'job_state_id':'1','refresh_time':''}}");
        view.findViewById(R.id.iv_hideResume).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        // Hiding sends open_mode 0.
        assertEquals("0", backend.last("set_open").params.get("open_mode"));
        Backend.await(() -> "已隐藏".equals(text(view, R.id.tv_hideResume)));

        TextView refresh = view.findViewById(R.id.tv_refreshResume);
        refresh.performClick();
        // While the resume is hidden, refresh is refused locally with a toast, and no
        // refresh_resume request is made.
        assertEquals("请先公开简历，再进行刷新", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count(backend, "refresh_resume"));

        // Reopening needs no confirm tap here; the wait covers both the second set_open request
        // and the label switching back.
        view.findViewById(R.id.iv_hideResume).performClick();
        Backend.await(() -> count(backend, "set_open") == 2 && "已公开".equals(text(view, R.id.tv_hideResume)));
        assertEquals("1", backend.last("set_open").params.get("open_mode"));

        backend.answer("refresh_resume", "{'success':true,'data':{'refresh_time':'今天 09:30 刷新'}}");
        refresh.performClick();
        // The refresh_time from the reply replaces the button text.
        Backend.await(() -> "今天 09:30 刷新".equals(refresh.getText().toString()));
        // A second tap after a successful refresh sends nothing, since the count stays at 1.
        refresh.performClick();
        assertEquals(1, count(backend, "refresh_resume"));
    }

    @Test
    public void aNewerVersionAtStartOffersTheUpdateAndShowsTheUpdateDots() {
        // The version check runs during startup, so its answer must be registered before
        // MainActivity is built.
        backend.answer("check_version", "{'success':true,'data':{'vercode':'2','forcever':'0','info':'修复了已知问题',"
                + "'downurl':'http://127.0.0.1/app.apk'}}");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        try {
            // E is static and outlives the activity, so the finally block puts it back to 0 for
            // later tests.
            Backend.await(() -> MainActivity.E == 1);
            assertEquals("修复了已知问题", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_updateInfo)).getText().toString());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_minePoint).getVisibility());
            // The tab's own update dot lives in the fragment view, which openMineTab returns.
            assertEquals(View.VISIBLE, openMineTab(activity).findViewById(R.id.view_updateAppDot).getVisibility());
        } finally {
            MainActivity.E = 0;
        }
    }
}
