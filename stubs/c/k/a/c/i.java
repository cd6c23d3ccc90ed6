// Stand-in for Qiniu's ResponseInfo (upload result); field a is the status code.
package c.k.a.c;

public class i {

    /** The request never reached a server. */
    public static final int NETWORK_ERROR = -1;

    /** statusCode */
    public final int a;

    public i(int statusCode) {
        this.a = statusCode;
    }
}
