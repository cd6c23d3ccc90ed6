// Stand-in for Shanyan's click listener of a custom view on the auth page (one-key login).
package com.chuanglan.shanyan_sdk.f;

import android.content.Context;
import android.view.View;

public interface ShanYanCustomInterface {
    void onClick(Context context, View view);
}
