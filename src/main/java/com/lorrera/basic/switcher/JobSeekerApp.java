/*
 * Host-supplied contract to start job-seeker login with a callback, or to log out.
 */
package com.lorrera.basic.switcher;

import android.app.Activity;

public interface JobSeekerApp {
    void startLogin(Activity context, AppSwitchCallback callback);
    void logout(Activity context);
}
