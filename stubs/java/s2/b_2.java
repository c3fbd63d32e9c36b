// Stand-in for the Google Mobile Ads SDK (not served here), under its shrunk name; it serves no ad.
package s2;

/** The SDK's initialization status. */
public class b_2 {
}
