/*
 * Checks where the launcher routes. WelcomeActivity finishes at once and starts either
 * MainActivity or the company-side welcome screen, depending on AppSwitchHelper's running flag.
 * launch builds the launcher, asserts that it is finishing and returns the next intent it started.
 */
package com.app.huibo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lorrera.basic.switcher.AppSwitchHelper;
import com.lorrera.testing.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    @Rule
    public Backend backend = new Backend();

    private Intent launch() {
        WelcomeActivity launcher = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertTrue(launcher.isFinishing());
        return shadowOf(launcher).getNextStartedActivity();
    }

    @Test
    public void firstLaunchOpensTheJobSeekerMainScreen() {
        Intent next = launch();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Actually building MainActivity from that intent shows that opening the job-seeker side
        // leaves the company flag false.
        Robolectric.buildActivity(MainActivity.class, next).setup();
        assertFalse(AppSwitchHelper.getInstance().getCompanyRunning());
    }

    @Test
    public void withTheCompanySideStoredAsRunningTheLaunchOpensTheCompanyWelcomeScreen() {
        // Set before launch, because the launcher reads the flag during setup.
        AppSwitchHelper.getInstance().setCompanyRunning(true);
        assertEquals(com.lorrera.recruit.view.WelcomeActivity.class.getName(), launch().getComponent().getClassName());
    }
}
