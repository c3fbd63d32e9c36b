// Stand-in for the Google Mobile Ads SDK (not served here), under its shrunk name; it serves no ad.
package n2;

import android.content.Context;

import java.util.function.Consumer;

/** The ads SDK's entry point. */
public class m_2 {
    public static void a(Context context) {
    }

    /** Initializes the SDK and reports its status to the listener. */
    public static void b(Context context, Consumer<s2.b_2> listener) {
        listener.accept(new s2.b_2());
    }
}
