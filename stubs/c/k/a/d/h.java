// Stand-in for Qiniu's UpCompletionHandler (upload result callback).
package c.k.a.d;

import c.k.a.c.i;

import org.json.JSONObject;

public interface h {
    void a(String key, i info, JSONObject response);
}
