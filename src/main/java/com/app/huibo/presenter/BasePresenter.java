/*
 * Base for presenters; keeps the activity they were built with so subclasses can use it as a
 * context.
 */
package com.app.huibo.presenter;

import android.app.Activity;

public class BasePresenter {
    protected Activity activity;

    public BasePresenter(Activity activity) {
        this.activity = activity;
    }
}
