// Stands in for the NetEase IM SDK: the direction of a message for its owner.
package com.netease.nimlib.sdk.msg.constant;

public enum MsgDirectionEnum {
    Out, In
}
