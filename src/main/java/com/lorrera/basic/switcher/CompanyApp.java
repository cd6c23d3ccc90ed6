/*
 * Host-supplied contract for starting company login or verification, each given an auto-login
 * token and an AppSwitchCallback.
 */
package com.lorrera.basic.switcher;

import android.app.Activity;

public interface CompanyApp {
    void startLogin(Activity context, String autoLoginPersonToken, AppSwitchCallback callback);
    void startVerify(Activity context, String autoLoginPersonToken, AppSwitchCallback callback);
}
