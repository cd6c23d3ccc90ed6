/*
 * Robolectric tests of switching between the job-seeker and company sides through AppSwitchHelper,
 * with Backend answering loginnew and logout. storedCompanyRunning reads the stored side flag from
 * the "sp_switch_app_helper" preferences. entered waits for the next started screen, checks its
 * class and builds it with the same intent. openedOnce waits for one started screen and fails if a
 * second follows. The tests cover each side's auto-login after a refused or accepted answer,
 * switching from each side's "my" page, and a refused switch that keeps the job-seeker side with
 * no logout.
 */
package com.lorrera.basic.switcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.app.huibo.utils.AppPreferences;
import com.lorrera.recruit.R;
import com.lorrera.stub.backend.BackendStandIn;
import com.lorrera.testing.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Switching sides from the two "my" pages, with the stand-in's loginnew and logout answers. */
@RunWith(RobolectricTestRunner.class)
public class AppSwitchTest {
    @Rule
    public Backend backend = new Backend();

    private static boolean storedCompanyRunning() {
        // Defaults to false when the flag was never stored.
        return RuntimeEnvironment.getApplication().getSharedPreferences("sp_switch_app_helper", Context.MODE_PRIVATE)
                .getBoolean("whichAppRunFlag", false);
    }

    /** Waits for the screen {@code from} opens, checks it is {@code main} and opens it. */
    private static void entered(Activity from, Class<? extends Activity> main) {
        Backend.await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(main.getName(), next.getComponent().getClassName());
        // Building the screen with the started intent runs its setup, as a real switch would.
        Robolectric.buildActivity(main, next).setup();
    }

    /** Waits for the one screen {@code from} opens, checks that no second one follows and returns its class name. */
    private static String openedOnce(Activity from) {
        Backend.await(() -> shadowOf(from).peekNextStartedActivity() != null);
        String opened = shadowOf(from).getNextStartedActivity().getComponent().getClassName();
        // Runs any queued main-looper work so that a second, late start would be seen by the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(from).getNextStartedActivity());
        return opened;
    }

    @Test
    public void eachSidesAutoLoginWithADialogOpensTheMainOrLoginScreenOnce() {
        // For each side, a refused loginnew must open that side's login screen and an accepted one
        // its main screen, each exactly once.
        AppPreferences.setLastLoginToken("p1");
        backend.answer("loginnew", "{'success':false,'code':-1}");
        // A bare Activity hosts the call, so the only starts seen are those made by logout or
        // startVerify.
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        AppSwitchHelper.getInstance().getJobSeekerApp().logout(first);
        assertEquals(com.app.huibo.activity.LoginActivity.class.getName(), openedOnce(first));

        backend.answer("loginnew", "{'success':true,'data':{'token':'p2'}}");
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        AppSwitchHelper.getInstance().getJobSeekerApp().logout(second);
        assertEquals(com.app.huibo.activity.MainActivity.class.getName(), openedOnce(second));

        backend.answer("loginnew", "{'success':false,'code':-1}");
        Activity third = Robolectric.buildActivity(Activity.class).setup().get();
        // The result callback is left empty; only the started screen is checked.
        AppSwitchHelper.getInstance().getCompanyApp().startVerify(third, "p2", result -> { });
        assertEquals(com.lorrera.recruit.view.LoginActivity.class.getName(), openedOnce(third));

        backend.answer("loginnew", "{'success':true,'data':{'token':'c1','account_id':'9','rong_data':{'qcloud_identifier':'c9','qcloud_usersig':'s9'}}}");
        Activity fourth = Robolectric.buildActivity(Activity.class).setup().get();
        AppSwitchHelper.getInstance().getCompanyApp().startVerify(fourth, "p2", result -> { });
        assertEquals(com.lorrera.recruit.view.MainActivity.class.getName(), openedOnce(fourth));
        // After a successful company auto-login the hosting activity is finishing.
        assertTrue(fourth.isFinishing());
    }

    @Test
    public void theJobSeekerMyPageSwitchesToTheCompanyMainScreenAndStoresTheSide() {
        // The job-seeker token "p1" must be sent as auto_login_person_token when switching from
        // the "my" tab, index 4.
        AppPreferences.setTokens("p1");
        backend.answer("loginnew", "{'success':true,'data':{'token':'c1','account_id':'9','rong_data':{'qcloud_identifier':'c9','qcloud_usersig':'s9'}}}");
        backend.answer("logout", "{'success':true}");
        com.app.huibo.activity.MainActivity seeker = Robolectric.buildActivity(com.app.huibo.activity.MainActivity.class).setup().get();
        seeker.switchTab(4);
        seeker.findViewById(R.id.tv_recruit).performClick();

        assertEquals("p1", backend.last("loginnew").params.get("auto_login_person_token"));
        // Confirms a logout request was sent as part of the switch.
        backend.last("logout");
        entered(seeker, com.lorrera.recruit.view.MainActivity.class);
        // Both the in-memory flag and the stored flag must now say the company side runs.
        assertTrue(AppSwitchHelper.getInstance().getCompanyRunning());
        assertTrue(storedCompanyRunning());
    }

    @Test
    public void aRefusedAutoLoginOpensTheCompanyLoginPageAndKeepsTheJobSeekerSide() {
        // No loginnew answer is registered here; the test expects the company login page, tagged
        // with source "AppSwitchHelper", and the job-seeker side kept.
        AppPreferences.setTokens("p1");
        com.app.huibo.activity.MainActivity seeker = Robolectric.buildActivity(com.app.huibo.activity.MainActivity.class).setup().get();
        seeker.switchTab(4);
        seeker.findViewById(R.id.tv_recruit).performClick();

        backend.last("loginnew");
        Backend.await(() -> shadowOf(seeker).peekNextStartedActivity() != null);
        Intent next = shadowOf(seeker).getNextStartedActivity();
        assertEquals(com.lorrera.recruit.view.LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("AppSwitchHelper", next.getStringExtra("source"));
        assertFalse(AppSwitchHelper.getInstance().getCompanyRunning());
        // No logout may be sent when the switch fails, so the job-seeker session stays.
        for (BackendStandIn.Call call : backend.calls()) {
            assertFalse("logout".equals(call.api));
        }
    }

    @Test
    public void theCompanyMyPageSwitchesToTheJobSeekerMainScreenAndStoresTheSide() {
        AppPreferences.setLastLoginToken("p1");
        backend.answer("loginnew", "{'success':true,'data':{'token':'p2','has_resume':'1'}}");
        backend.answer("logout", "{'success':true}");
        com.lorrera.recruit.view.MainActivity company = Robolectric.buildActivity(com.lorrera.recruit.view.MainActivity.class).setup().get();
        // The flag is already stored as true once the company main screen is set up.
        assertTrue(storedCompanyRunning());
        company.findViewById(R.id.tv_tabMy).performClick();
        company.findViewById(R.id.tv_switchToJobSeeker).performClick();

        // The last login token "p1" is sent with a suffix after an underscore as auto_login_token.
        assertTrue(backend.last("loginnew").params.get("auto_login_token").startsWith("p1_"));
        backend.last("logout");
        entered(company, com.app.huibo.activity.MainActivity.class);
        assertFalse(AppSwitchHelper.getInstance().getCompanyRunning());
        assertFalse(storedCompanyRunning());
        // The token from the job-seeker auto-login answer replaces the stored one.
        assertEquals("p2", AppPreferences.getTokens());
    }
}
