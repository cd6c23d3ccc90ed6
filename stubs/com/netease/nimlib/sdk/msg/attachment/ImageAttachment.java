// Stands in for the NetEase IM SDK: an image attachment.
package com.netease.nimlib.sdk.msg.attachment;

import java.io.File;

public class ImageAttachment extends FileAttachment {
    public ImageAttachment(File file) {
        super(file);
    }

    public String getThumbUrl() {
        // No thumbnail is made; this returns the full file url, unlike the SDK's separate
        // thumbnail url.
        return getUrl();
    }
}
