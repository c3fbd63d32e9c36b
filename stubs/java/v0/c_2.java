// Stand-in for androidx.core's CompoundButtonCompat (not served here), under its shrunk name.
package v0;

import android.content.res.ColorStateList;
import android.widget.CompoundButton;

public class c_2 {
    /** setButtonTintList. */
    public static void c(CompoundButton button, ColorStateList tint) {
        button.setButtonTintList(tint);
    }

    /** getButtonTintList. */
    public static ColorStateList b(CompoundButton button) {
        return button.getButtonTintList();
    }
}
