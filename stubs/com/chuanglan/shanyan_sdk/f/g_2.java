// Stand-in for Shanyan's OpenLoginAuthListener (one-key login).
package com.chuanglan.shanyan_sdk.f;

public interface g_2 {
    void a(int code, String result);
}
