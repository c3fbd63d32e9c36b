// Stand-in for the Google Mobile Ads SDK (not served here), under its shrunk name; it serves no ad.
package b3;

/** A native ad. */
public class b_2 {
    public interface c_2 {
        void onNativeAdLoaded(b_2 nativeAd);
    }
}
