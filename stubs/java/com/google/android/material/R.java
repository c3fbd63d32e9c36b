// Stand-in for Material Components' resource ids (not served here): the app's own resources that carry them.
package com.google.android.material;

public final class R {
    public static final class attr {
        public static final int checkboxStyle = com.mobile.douyin.downloader.R.attr.checkboxStyle;
        public static final int colorControlActivated = com.mobile.douyin.downloader.R.attr.colorControlActivated;
        public static final int colorOnSurface = com.mobile.douyin.downloader.R.attr.colorOnSurface;
        public static final int colorSurface = com.mobile.douyin.downloader.R.attr.colorSurface;
    }

    public static final class style {
        public static final int Widget_MaterialComponents_CompoundButton_CheckBox = com.mobile.douyin.downloader.R.style.Widget_CompoundButton_CheckBox;
    }

    public static final class styleable {
        public static final int[] MaterialCheckBox = com.mobile.douyin.downloader.R.styleable.MaterialCheckBox;
        public static final int MaterialCheckBox_buttonTint = com.mobile.douyin.downloader.R.styleable.MaterialCheckBox_android_buttonTint;
        public static final int MaterialCheckBox_useMaterialThemeColors = com.mobile.douyin.downloader.R.styleable.MaterialCheckBox_useMaterialThemeColors;
    }
}
