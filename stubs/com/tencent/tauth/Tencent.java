// Stand-in for QQ's open SDK entry (com.tencent.tauth.Tencent): QQ sign-in and share are not available here.
package com.tencent.tauth;

import android.content.Context;

public class Tencent {

    private Tencent() {
    }

    /**
     * Ignores appId and context, unlike QQ's SDK.
     */
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }
}
