// Stand-in for Material Components' attribute ids (not served here), under their shrunk names.
package i4;

import com.mobile.douyin.downloader.R;

public class b_2 {
    public static final int z = R.attr.checkboxStyle;
    public static final int g = R.attr.colorControlActivated;
    public static final int i = R.attr.colorOnSurface;
    public static final int l = R.attr.colorSurface;
}
