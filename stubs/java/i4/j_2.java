// Stand-in for Material Components' style ids (not served here), under their shrunk names.
package i4;

import com.mobile.douyin.downloader.R;

public class j_2 {
    public static final int k = R.style.Widget_CompoundButton_CheckBox;
}
