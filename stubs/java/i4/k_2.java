// Stand-in for Material Components' styleables (not served here), under their shrunk names.
package i4;

import com.mobile.douyin.downloader.R;

public class k_2 {
    public static final int[] a2 = R.styleable.MaterialCheckBox;
    public static final int b2 = R.styleable.MaterialCheckBox_android_buttonTint;
    public static final int c2 = R.styleable.MaterialCheckBox_useMaterialThemeColors;
}
