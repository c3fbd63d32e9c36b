// Stand-in for androidx.core's ResourcesCompat (not served here), under its shrunk name.
package h0;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class f_2 {
    /** getDrawable(Resources, int, Theme). */
    public static Drawable e(Resources res, int id, Resources.Theme theme) {
        return res.getDrawable(id, theme);
    }
}
