// Stand-in for the Google Mobile Ads SDK (not served here), under its shrunk name; it serves no ad.
package n2;

import android.content.Context;

/** The banner view. */
public class h_2 extends com.google.android.gms.ads.b_2 {
    public h_2(Context context) {
        super(context);
    }
}
