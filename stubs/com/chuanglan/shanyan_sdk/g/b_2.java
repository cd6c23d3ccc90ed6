// Stand-in for Shanyan's ShanYanUIConfig (one-key login auth page look); one-key login is not available, so settings are dropped.
package com.chuanglan.shanyan_sdk.g;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.chuanglan.shanyan_sdk.f.ShanYanCustomInterface;

public class b_2 {

    /** ShanYanUIConfig.Builder: every setter returns this. */
    public static class b_3 {

        public b_3 J1(String enterAnim, String exitAnim) { return this; } // activity enter/exit animations
        public b_3 a2(int color) { return this; } // nav bar colour
        public b_3 g2(String text) { return this; } // nav bar text
        public b_3 d2(int width) { return this; } // return button width
        public b_3 b2(int height) { return this; } // return button height
        public b_3 c2(int offsetX) { return this; } // return button x
        public b_3 f2(Drawable icon) { return this; } // return button icon
        public b_3 e2(boolean hidden) { return this; } // return button hidden
        public b_3 N1(Drawable background) { return this; } // auth page background
        public b_3 Z1(boolean value) { return this; } // nav styling
        public b_3 P1(float value) { return this; } // nav styling
        public b_3 Q1(boolean value) { return this; } // nav styling
        public b_3 t2(boolean value) { return this; } // nav styling
        public b_3 k2(int color) { return this; } // number colour
        public b_3 j2(int value) { return this; } // number/logo size and offset
        public b_3 l2(int value) { return this; } // number/logo size and offset
        public b_3 h2(int value) { return this; } // number/logo size and offset
        public b_3 i2(int value) { return this; } // number/logo size and offset
        public b_3 V1(String text) { return this; } // login button text
        public b_3 W1(int color) { return this; } // login button text colour
        public b_3 T1(Drawable background) { return this; } // login button background
        public b_3 X1(int size) { return this; } // login button text size
        public b_3 S1(int height) { return this; } // login button height
        public b_3 U1(int offsetY) { return this; } // login button y
        public b_3 Y1(int width) { return this; } // login button width
        public b_3 L1(String name, String url) { return this; } // privacy item 1
        public b_3 M1(String name, String url) { return this; } // privacy item 2
        public b_3 K1(int baseColor, int linkColor) { return this; } // privacy colours
        public b_3 p2(String s1, String s2, String s3, String s4, String s5) { return this; } // privacy text
        public b_3 m2(int value) { return this; } // privacy styling
        public b_3 q2(int value) { return this; } // privacy styling
        public b_3 n2(int value) { return this; } // privacy styling
        public b_3 o2(boolean value) { return this; } // privacy styling
        public b_3 s2(boolean value) { return this; } // privacy styling
        public b_3 O1(boolean value) { return this; } // privacy styling
        public b_3 r2(int value) { return this; } // privacy styling
        public b_3 H1(View view, boolean finish, boolean onTop, ShanYanCustomInterface listener) { return this; } // addCustomView
        public b_3 R1(View loadingView) { return this; } // setLoadingView

        /** build */
        public b_2 I1() {
            // The built config holds none of the settings; the SDK's builder passes them all into
            // the config that styles the auth page.
            return new b_2();
        }
    }
}
