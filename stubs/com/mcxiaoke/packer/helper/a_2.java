// Stand-in for PackerNg's channel reader: the channel is system property lorrera.channel (null when unset).
package com.mcxiaoke.packer.helper;

import android.content.Context;

public class a_2 {
    /** getChannel */
    public static String a(Context context) {
        // The library instead reads the channel written into the APK.
        return System.getProperty("lorrera.channel");
    }
}
