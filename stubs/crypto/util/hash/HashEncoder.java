// Stand-in for the crypto.util.hash md5 helper: the same MD5 as c.j.a.a_2.
package crypto.util.hash;

import c.j.a.a_2;

public class HashEncoder {

    public String encode(String text) {
        return new a_2().c(text);
    }
}
