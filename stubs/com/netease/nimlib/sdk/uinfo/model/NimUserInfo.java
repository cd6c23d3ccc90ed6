// Stands in for the NetEase IM SDK: the profile of an account kept by the IM server.
package com.netease.nimlib.sdk.uinfo.model;

public interface NimUserInfo extends UserInfo {
}
