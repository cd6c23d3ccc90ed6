package com.app.huibo.callback;

import c.c.a.m;

/**
 * Static slots for two clients; each getter returns null until its setter has been called, and
 * setting again replaces the stored value.
 */
public class ServiceClientHolder {

    private static m primaryClient;
    private static m secondaryClient;

    public static m getPrimaryClient() {
        return primaryClient;
    }

    public static m getSecondaryClient() {
        return secondaryClient;
    }

    public static void setPrimaryClient(m primaryClient) {
        ServiceClientHolder.primaryClient = primaryClient;
    }

    public static void setSecondaryClient(m secondaryClient) {
        ServiceClientHolder.secondaryClient = secondaryClient;
    }
}
