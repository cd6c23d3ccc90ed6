/*
 * Implements LoginDialog.LoginListener while keeping the MyCenterFragment it was built with in a
 * public final field.
 */
package com.lorrera.recruit.view;

import com.lorrera.recruit.widget.LoginDialog;

public final class MyCenterLoginListener implements LoginDialog.LoginListener {
    public final MyCenterFragment fragment;

    public MyCenterLoginListener(MyCenterFragment fragment) {
        this.fragment = fragment;
    }
}
