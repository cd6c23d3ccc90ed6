/*
 * Callback interface that reports a side switch's outcome as one boolean.
 */
package com.lorrera.basic.switcher;

/**
 * Result of a switch between the two sides: true when the other side was entered.
 */
public interface AppSwitchCallback {
    void onResult(boolean success);
}
