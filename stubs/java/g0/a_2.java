// Stand-in for androidx.core's ContextCompat (not served here), under its shrunk name.
package g0;

import android.content.Context;

public class a_2 {
    /** checkSelfPermission(Context, String). */
    public static int a(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
