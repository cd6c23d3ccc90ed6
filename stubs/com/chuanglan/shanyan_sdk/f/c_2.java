// Stand-in for Shanyan's GetPhoneInfoListener (one-key login).
package com.chuanglan.shanyan_sdk.f;

public interface c_2 {
    void a(int code, String result);
}
