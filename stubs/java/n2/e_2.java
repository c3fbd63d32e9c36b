// Stand-in for the Google Mobile Ads SDK (not served here), under its shrunk name; it serves no ad.
package n2;

/** An ad request. */
public class e_2 {
    public static class a_2 {
        public e_2 c() {
            return new e_2();
        }
    }
}
