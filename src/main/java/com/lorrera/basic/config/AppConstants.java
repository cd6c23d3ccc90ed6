/*
 * Holds the WeChat and QQ app IDs that ShareSdkInstances.init reads.
 */
package com.lorrera.basic.config;

public class AppConstants {

    /**
     * 微信 AppID
     */
    public static String wxAppId = "YOUR_WECHAT_APP_ID";

    /**
     * QQ AppID
     */
    public static String qqAppId = "YOUR_QQ_APP_ID";

}
