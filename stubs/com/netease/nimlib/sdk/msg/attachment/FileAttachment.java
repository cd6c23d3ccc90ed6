// Stands in for the NetEase IM SDK: a file attachment; with no upload server its url points at the local file.
package com.netease.nimlib.sdk.msg.attachment;

import android.net.Uri;

import java.io.File;

public class FileAttachment implements MsgAttachment {
    private final String path;
    private final String url;

    public FileAttachment(File file) {
        path = file.getPath();
        url = Uri.fromFile(file).toString();
    }

    public String getPath() {
        return path;
    }

    public String getUrl() {
        return url;
    }
}
