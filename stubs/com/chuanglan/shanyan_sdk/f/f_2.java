// Stand-in for Shanyan's OneKeyLoginListener (one-key login).
package com.chuanglan.shanyan_sdk.f;

public interface f_2 {
    void a(int code, String result);
}
