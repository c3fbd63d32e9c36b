package com.mobile.douyin.downloader.view.template;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * The frame a native ad is shown in, styled by the template's style.
 */
public class TemplateView extends FrameLayout {
    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStyles(NativeTemplateStyle styles) {
        setBackground(styles.mainBackground);
    }

    /** The served ad's content goes here; the ad SDK stand-in's ads hold none. */
    public void setNativeAd(NativeAd nativeAd) {
    }
}
