// Stand-in for the Google Mobile Ads SDK (not served here), under its shrunk name; it serves no ad.
package n2;

import android.content.Context;

/** A native ad loader: loading delivers no ad. */
public class d_2 {
    public void a(e_2 request) {
    }

    public static class a_2 {
        public a_2(Context context, String adUnitId) {
        }

        public a_2 c(b3.b_2.c_2 listener) {
            return this;
        }

        public d_2 a() {
            return new d_2();
        }
    }
}
