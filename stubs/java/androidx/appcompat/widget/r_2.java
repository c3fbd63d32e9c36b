// Stand-in for androidx.appcompat's AppCompatCheckBox (not served here), under its shrunk name.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class r_2 extends CheckBox {
    public r_2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
