// Stand-in for Material Components' MaterialResources (not served here).
package d5;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;

public class c_2 {
    /** getColorStateList(Context, TypedArray, int). */
    public static ColorStateList a(Context context, TypedArray attributes, int index) {
        return attributes.getColorStateList(index);
    }
}
