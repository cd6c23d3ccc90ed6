// Stands in for the NetEase IM SDK: the type of a message.
package com.netease.nimlib.sdk.msg.constant;

public enum MsgTypeEnum {
    /**
     * Only three types; the SDK has many more, such as video and custom.
     */
    text, image, audio
}
