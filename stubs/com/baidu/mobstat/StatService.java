// Stand-in for Baidu mobile statistics: nothing is tracked.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {
    /**
     * Empty here; the library starts its automatic tracking.
     */
    public static void autoTrace(Context context) {
    }
}
