/*
 * Gates one-tap login behind an enabled flag and builds the auth-page configuration through a
 * caller-supplied provider. When enabled, it passes that configuration and the listeners to
 * ShanyanSdkBridge. Preloading and the privacy-checked setting are forwarded to the bridge
 * unchanged.
 */
package com.lorrera.basic.config.shanyan;

import android.app.Activity;

import com.chuanglan.shanyan_sdk.f.f_2;
import com.chuanglan.shanyan_sdk.f.g_2;
import com.chuanglan.shanyan_sdk.g.b_2;

public class ShanyanLoginHelper {

    /**
     * Supplies the b_2 configuration for each login from the activity, the UI flag and the volume.
     */
    public interface ShanyanAuthProvider {
        b_2 createAuthSdk(Activity activity, boolean isInitializeUI, int volume);
    }

    private boolean enabled;
    private ShanyanAuthProvider provider;

    public ShanyanLoginHelper(boolean enabled, ShanyanAuthProvider provider) {
        this.enabled = enabled;
        this.provider = provider;
    }

    public void preload() {
        ShanyanSdkBridge.preload();
    }

    public void login(Activity activity, boolean isInitializeUI, int volume, g_2 loginListener, f_2 widgetListener) {
        // When disabled, only the login listener is called, with code -9999, and no SDK call is
        // made.
        if (!enabled) {
            if (loginListener != null) {
                loginListener.a(-9999, "");
            }
            return;
        }

        b_2 shanyanAuthSdk = provider.createAuthSdk(activity, isInitializeUI, volume);
        ShanyanSdkBridge.login(shanyanAuthSdk, loginListener, widgetListener);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setPrivacyChecked(boolean privacyChecked) {
        ShanyanSdkBridge.setPrivacyChecked(privacyChecked);
    }

}
