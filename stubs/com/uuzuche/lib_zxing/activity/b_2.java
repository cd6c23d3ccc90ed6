// Stand-in for the zxing library's ZXingLibrary (display setup): nothing to set up.
package com.uuzuche.lib_zxing.activity;

import android.content.Context;

/**
 * Method a does nothing, whereas ZXingLibrary.initDisplayOpinion records the screen's density and
 * pixel size.
 */
public class b_2 {
    /** initDisplayOpinion */
    public static void a(Context context) {
    }
}
