/*
 * Holds two push constants, a log tag and the phone brand, read once when the class loads.
 */
package com.lorrera.basic.thirdpart.push;

import android.os.Build;

import java.util.Locale;

/** Push facts shared by both sides: the log tag and the phone brand (lower case) that picks the push channel. */
public class BasicPushMessageUtils {

    public static final String TAG = "BasicPush";
    /**
     * A null brand becomes the empty string, and Locale.ROOT keeps the lowercasing independent of
     * the device language.
     */
    public static final String PHONE_BRAND = Build.BRAND == null ? "" : Build.BRAND.toLowerCase(Locale.ROOT);
}
