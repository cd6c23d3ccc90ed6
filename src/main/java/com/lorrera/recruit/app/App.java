/*
 * Static holder of the Application object, for code that has no Context of its own.
 */
package com.lorrera.recruit.app;

import android.app.Application;
import android.content.Context;

/**
 * The company side's handle on the Application, set once by RecruitApplication.onCreate.
 */
public class App {
    private static Application instance;

    public static void init(Application application) {
        // Must run before getContext, which reads this field and throws while it is still null.
        instance = application;
    }

    public static Application getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }
}
