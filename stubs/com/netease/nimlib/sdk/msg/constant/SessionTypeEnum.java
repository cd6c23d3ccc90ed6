// Stands in for the NetEase IM SDK: the type of a session.
package com.netease.nimlib.sdk.msg.constant;

public enum SessionTypeEnum {
    /**
     * Only P2P; the SDK also has team sessions.
     */
    P2P
}
