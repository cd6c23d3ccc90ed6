/*
 * Holds two Volley request queues in static fields so any code can fetch them once they are set;
 * each getter returns null until its setter has run, and a later set replaces the queue for every
 * caller.
 */
package com.app.huibo.callback;

import com.android.volley.RequestQueue;

public class ServiceClientHolder {

    private static RequestQueue primaryClient;
    private static RequestQueue secondaryClient;

    public static RequestQueue getPrimaryClient() {
        return primaryClient;
    }

    public static RequestQueue getSecondaryClient() {
        return secondaryClient;
    }

    public static void setPrimaryClient(RequestQueue primaryClient) {
        ServiceClientHolder.primaryClient = primaryClient;
    }

    public static void setSecondaryClient(RequestQueue secondaryClient) {
        ServiceClientHolder.secondaryClient = secondaryClient;
    }
}
