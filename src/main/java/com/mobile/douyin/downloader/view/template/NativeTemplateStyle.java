/*
 * Holds the background drawable that a template view is painted with. The nested builder collects
 * the drawable, and build hands it to the private constructor, so a style can only be made through
 * the builder.
 */
package com.mobile.douyin.downloader.view.template;

import android.graphics.drawable.ColorDrawable;

/**
 * The style a TemplateView shows its native ad in.
 */
public class NativeTemplateStyle {
    public final ColorDrawable mainBackground;

    private NativeTemplateStyle(ColorDrawable mainBackground) {
        this.mainBackground = mainBackground;
    }

    public static class Builder {
        private ColorDrawable mainBackground;

        public Builder withMainBackgroundColor(ColorDrawable background) {
            mainBackground = background;
            return this;
        }

        public NativeTemplateStyle build() {
            return new NativeTemplateStyle(mainBackground);
        }
    }
}
