/*
 * Keeps one process-wide boolean in a static field; it is false until set.
 */
package com.lorrera.basic.context;

public class AppRunFlag {
    private static boolean runFlag;

    public static boolean getRunFlag() {
        return runFlag;
    }
    public static void setRunFlag(boolean flag) {
        runFlag = flag;
    }
}
