/*
 * Holds the two Volley request queues in static fields. Both stay null until their setters run;
 * RecruitApplication's initSdks sets them, in the main process only.
 */
package com.lorrera.recruit.app;

import com.android.volley.RequestQueue;

/**
 * HTTP 客户端统一持有者。
 * <p>
 * 提供对两个客户端（带自定义证书/不带自定义证书）的访问。
 */
public class ClientHolder {

    private static RequestQueue secureClient;
    private static RequestQueue plainClient;

    public static RequestQueue getSecureClient() {
        return secureClient;
    }

    public static RequestQueue getPlainClient() {
        return plainClient;
    }

    /**
     * 设置使用 lorrera_https 证书的客户端。
     */
    public static void setSecureClient(RequestQueue client) {
        secureClient = client;
    }

    /**
     * 设置不使用自定义证书的客户端。
     */
    public static void setPlainClient(RequestQueue client) {
        plainClient = client;
    }
}
