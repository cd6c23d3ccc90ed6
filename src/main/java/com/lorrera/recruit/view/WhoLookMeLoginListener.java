/*
 * Implements LoginDialog.LoginListener while keeping the WhoLookMeActivity that created it in a
 * public final field.
 */
package com.lorrera.recruit.view;

import com.lorrera.recruit.widget.LoginDialog;

public final class WhoLookMeLoginListener implements LoginDialog.LoginListener {
    public final WhoLookMeActivity activity;

    public WhoLookMeLoginListener(WhoLookMeActivity activity) {
        this.activity = activity;
    }
}
