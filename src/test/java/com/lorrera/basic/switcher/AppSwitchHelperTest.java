/*
 * Checks how AppSwitchHelper keeps its running side in the sp_switch_app_helper preferences.
 * Setting the value it already holds writes nothing, and a changed value is read back by a fresh
 * init.
 */
package com.lorrera.basic.switcher;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppSwitchHelperTest {

    @Test
    public void theRunningSideSurvivesANewProcessAndIsWrittenOnlyOnAChange() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = context.getSharedPreferences("sp_switch_app_helper", Context.MODE_PRIVATE);
        AppSwitchHelper helper = AppSwitchHelper.getInstance();

        helper.init(context, null, null);
        helper.setCompanyRunning(false);
        // After init the flag is already false, so setting false again leaves the whichAppRunFlag
        // key unwritten.
        assertFalse(prefs.contains("whichAppRunFlag"));

        helper.setCompanyRunning(true);
        // A second init reloads the stored value, as it would in a new process.
        helper.init(context, null, null);
        assertTrue(helper.getCompanyRunning());
    }
}
