package material.checkbox;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.r_2;

import d5.c_2;

import i4.b_2;
import i4.j_2;
import i4.k_2;

import z4.m_2;

/**
 * Check box that can tint its button with colors taken from the theme when useMaterialThemeColors is set.
 */
public class MaterialCheckBox extends r_2 {
    public static final int DEF_STYLE_RES = j_2.k;
    /**
     * Row order is the lookup order, and the colors array fills the same indices: enabled checked,
     * enabled unchecked, disabled checked, disabled unchecked.
     */
    public static final int[][] CHECKED_STATES = {
            new int[] {android.R.attr.state_enabled, android.R.attr.state_checked},
            new int[] {android.R.attr.state_enabled, -android.R.attr.state_checked},
            new int[] {-android.R.attr.state_enabled, android.R.attr.state_checked},
            new int[] {-android.R.attr.state_enabled, -android.R.attr.state_checked}
    };
    public ColorStateList tintList;
    public boolean useMaterialThemeColors;

    public MaterialCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, b_2.z);
    }

    public MaterialCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(k5.a_2.c(context, attrs, defStyleAttr, DEF_STYLE_RES), attrs, defStyleAttr);

        // Attributes are read with the view's own context rather than the one passed in.
        context = getContext();
        TypedArray a = m_2.h(context, attrs, k_2.a2, defStyleAttr, DEF_STYLE_RES);
        if (a.hasValue(k_2.b2)) {
            v0.c_2.c(this, c_2.a(context, a, k_2.b2));
        }
        // If the attribute is absent, theme colors stay off.
        useMaterialThemeColors = a.getBoolean(k_2.c2, false);
        a.recycle();
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        // The list is built once and cached, so later theme changes do not rebuild it.
        if (tintList == null) {
            int[][] states = CHECKED_STATES;
            int checkedColor = s4.a_2.d(this, b_2.g);
            int defaultColor = s4.a_2.d(this, b_2.i);
            int disabledColor = s4.a_2.d(this, b_2.l);
            int[] colors = new int[states.length];
            colors[0] = s4.a_2.h(disabledColor, checkedColor, 1f);
            colors[1] = s4.a_2.h(disabledColor, defaultColor, 0.54f);
            colors[2] = s4.a_2.h(disabledColor, defaultColor, 0.38f);
            colors[3] = s4.a_2.h(disabledColor, defaultColor, 0.38f);
            tintList = new ColorStateList(states, colors);
        }
        return tintList;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs only when v0.c_2.b returns null, so a value applied earlier, such as from attribute
        // b2, is kept.
        if (useMaterialThemeColors && v0.c_2.b(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;
        // Turning the flag off passes null but keeps the cached list for reuse.
        v0.c_2.c(this, useMaterialThemeColors ? getMaterialThemeColorsTintList() : null);
    }
}
