// Stand-in for Material Components' MaterialThemeOverlay (not served here): no overlay, the context as given.
package k5;

import android.content.Context;
import android.util.AttributeSet;

public class a_2 {
    public static Context c(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        return context;
    }
}
