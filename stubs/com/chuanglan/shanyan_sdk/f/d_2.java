// Stand-in for Shanyan's InitListener (one-key login).
package com.chuanglan.shanyan_sdk.f;

public interface d_2 {
    void a(int code, String result);
}
