// Stand-in for Qiniu's UploadManager: there is no upload server, so every upload fails with a network error on the main looper.
package c.k.a.d;

import android.os.Handler;
import android.os.Looper;

import c.k.a.c.i;

public class k {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** put(file path, key, token, handler, options) */
    public void f(String filePath, String key, String token, h handler, Object options) {
        fail(key, handler);
    }

    /** put(bytes, key, token, handler, options) */
    public void g(byte[] data, String key, String token, h handler, Object options) {
        fail(key, handler);
    }

    private void fail(String key, h handler) {
        mainHandler.post(() -> handler.a(key, new i(i.NETWORK_ERROR), null));
    }
}
