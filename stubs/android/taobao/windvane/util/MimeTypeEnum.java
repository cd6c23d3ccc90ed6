// Stand-in for WindVane's MimeTypeEnum: file types with their MIME type.
package android.taobao.windvane.util;

public enum MimeTypeEnum {
    PNG("image/png");

    private final String mimeType;

    MimeTypeEnum(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getMimeType() {
        return mimeType;
    }
}
