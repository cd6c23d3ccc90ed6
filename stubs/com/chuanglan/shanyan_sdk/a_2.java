// Stand-in for Shanyan's OneKeyLoginManager (one-key login): initializes like a phone with no SIM,
// then cannot get a number, so every later call answers "not available".
package com.chuanglan.shanyan_sdk;

import android.content.Context;

import com.chuanglan.shanyan_sdk.f.c_2;
import com.chuanglan.shanyan_sdk.f.d_2;
import com.chuanglan.shanyan_sdk.f.f_2;
import com.chuanglan.shanyan_sdk.f.g_2;
import com.chuanglan.shanyan_sdk.g.b_2;

public class a_2 {

    /** Failure code reported by every call but init, which answers success (1022). */
    static final int CODE_NOT_AVAILABLE = 1023;
    static final String MSG_NOT_AVAILABLE = "one-key login not available";

    private static final a_2 INSTANCE = new a_2();

    /** getInstance */
    public static a_2 b() {
        return INSTANCE;
    }

    /** finishAuthActivity: no auth page is ever shown. */
    public void a() {
    }

    /** getPhoneInfo */
    public void c(c_2 listener) {
        listener.a(CODE_NOT_AVAILABLE, MSG_NOT_AVAILABLE);
    }

    /** init */
    public void d(Context context, String appId, d_2 listener) {
        listener.a(1022, "init success");
    }

    /** openLoginAuth */
    public void e(boolean isFinish, g_2 openListener, f_2 loginListener) {
        // loginListener is never called and isFinish is ignored; the SDK shows its auth page and
        // reports the login through loginListener.
        openListener.a(CODE_NOT_AVAILABLE, MSG_NOT_AVAILABLE);
    }

    /** setAuthThemeConfig */
    public void f(b_2 config) {
    }

    /** setLoadingVisibility */
    public void g(boolean visible) {
    }
}
