// Stands in for the NetEase IM SDK: the profile fields an account can set.
package com.netease.nimlib.sdk.uinfo.constant;

public enum UserInfoFieldEnum {
    Name, AVATAR
}
