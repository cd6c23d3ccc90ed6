// Stands for the real-name (face) verification service: it is not available here, so every request answers "not verified".
package com.lorrera.recruit.utils;

import android.app.Activity;

public final class RealNameVerifier {

    private RealNameVerifier() {
    }

    public static void verify(Activity activity, String params, Callback callback) {
        callback.onResult(false, "");
    }

    public interface Callback {
        void onResult(boolean success, String returnUrl);
    }
}
