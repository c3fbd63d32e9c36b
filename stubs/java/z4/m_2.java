// Stand-in for Material Components' ThemeEnforcement (not served here): reads the styled attributes.
package z4;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

public class m_2 {
    public static TypedArray h(Context context, AttributeSet set, int[] attrs, int defStyleAttr, int defStyleRes, int... textAppearanceIds) {
        return context.obtainStyledAttributes(set, attrs, defStyleAttr, defStyleRes);
    }
}
