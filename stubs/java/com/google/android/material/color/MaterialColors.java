// Stand-in for Material Components' MaterialColors (not served here).
package com.google.android.material.color;

import android.util.TypedValue;
import android.view.View;

public class MaterialColors {
    /** The colour a theme attribute resolves to; throws when the theme does not set it. */
    public static int getColor(View view, int colorAttr) {
        TypedValue value = new TypedValue();
        if (!view.getContext().getTheme().resolveAttribute(colorAttr, value, true)) {
            throw new IllegalArgumentException("Theme does not set attribute " + colorAttr);
        }
        return value.resourceId != 0 ? view.getContext().getColor(value.resourceId) : value.data;
    }

    /** The overlay colour, its alpha scaled by overlayAlpha, laid over the background colour. */
    public static int layer(int background, int overlay, float overlayAlpha) {
        float a = ((overlay >>> 24) / 255f) * overlayAlpha;
        int r = Math.round(((overlay >> 16) & 0xff) * a + ((background >> 16) & 0xff) * (1 - a));
        int g = Math.round(((overlay >> 8) & 0xff) * a + ((background >> 8) & 0xff) * (1 - a));
        int b = Math.round((overlay & 0xff) * a + (background & 0xff) * (1 - a));
        int alpha = Math.round(255 * (a + ((background >>> 24) / 255f) * (1 - a)));
        return alpha << 24 | r << 16 | g << 8 | b;
    }
}
