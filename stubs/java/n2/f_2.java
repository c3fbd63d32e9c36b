// Stand-in for the Google Mobile Ads SDK (not served here), under its shrunk name; it serves no ad.
package n2;

/** Banner sizes. */
public class f_2 {
    public static final f_2 o = new f_2();
}
