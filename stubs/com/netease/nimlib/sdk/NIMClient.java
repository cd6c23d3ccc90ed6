// Stands in for the NetEase IM SDK: the entry point handing out the in-process IM server's services.
package com.netease.nimlib.sdk;

public final class NIMClient {
    private NIMClient() {
    }

    public static <T> T getService(Class<T> service) {
        // Every service is this one object, so asking for an interface it does not implement
        // throws ClassCastException, unlike the SDK.
        return service.cast(ImServer.INSTANCE);
    }

    // This stand-in shows no status-bar notifications, so there is nothing to switch.
    public static void toggleNotification(boolean on) {
    }
}
