// Stand-in for the native ad template's style (not served here), under its shrunk name.
package x5;

import android.graphics.drawable.ColorDrawable;

public class a_2 {
    public final ColorDrawable mainBackground;

    private a_2(ColorDrawable mainBackground) {
        this.mainBackground = mainBackground;
    }

    public static class a_3 {
        private ColorDrawable mainBackground;

        public a_3 b(ColorDrawable background) {
            mainBackground = background;
            return this;
        }

        public a_2 a() {
            return new a_2(mainBackground);
        }
    }
}
