/*
 * A check box that can tint its button from the current theme. The constructor wraps the context
 * in the Material theme overlay, applies any buttonTint attribute and reads
 * useMaterialThemeColors. When the view is attached, the theme-based tint is applied only if that
 * flag is set and no tint exists yet. setUseMaterialThemeColors installs or clears a tint list
 * that is built lazily and cached in tintList.
 */
package material.checkbox;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.internal.ThemeEnforcement;
import com.google.android.material.resources.MaterialResources;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;

/**
 * Check box that can tint its button with colors taken from the theme when useMaterialThemeColors is set.
 */
public class MaterialCheckBox extends AppCompatCheckBox {
    public static final int DEF_STYLE_RES = R.style.Widget_MaterialComponents_CompoundButton_CheckBox;
    /**
     * ColorStateList returns the color of the first state set that matches, so this order must
     * stay in step with the colors array: enabled+checked, enabled+unchecked, disabled+checked,
     * disabled+unchecked.
     */
    public static final int[][] CHECKED_STATES = {
            new int[] {android.R.attr.state_enabled, android.R.attr.state_checked},
            new int[] {android.R.attr.state_enabled, -android.R.attr.state_checked},
            new int[] {-android.R.attr.state_enabled, android.R.attr.state_checked},
            new int[] {-android.R.attr.state_enabled, -android.R.attr.state_checked}
    };
    /**
     * Cache for the theme-based tint. It is built on the first request and reused while it is
     * non-null.
     */
    public ColorStateList tintList;
    public boolean useMaterialThemeColors;

    public MaterialCheckBox(Context context, AttributeSet attrs) {
        // Falls back to the theme's checkboxStyle attribute for default styling.
        this(context, attrs, R.attr.checkboxStyle);
    }

    public MaterialCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        // The context is wrapped before super runs, so the view is inflated with the Material
        // overlay applied.
        super(MaterialThemeOverlay.wrap(context, attrs, defStyleAttr, DEF_STYLE_RES), attrs, defStyleAttr);

        // Replaces the caller's context with the wrapped one, so the attributes below resolve
        // against the overlay theme.
        context = getContext();
        TypedArray a = ThemeEnforcement.obtainStyledAttributes(context, attrs, R.styleable.MaterialCheckBox, defStyleAttr, DEF_STYLE_RES);
        if (a.hasValue(R.styleable.MaterialCheckBox_buttonTint)) {
            CompoundButtonCompat.setButtonTintList(this, MaterialResources.getColorStateList(context, a, R.styleable.MaterialCheckBox_buttonTint));
        }
        useMaterialThemeColors = a.getBoolean(R.styleable.MaterialCheckBox_useMaterialThemeColors, false);
        // The TypedArray must be recycled once it has been read. All values needed from it are
        // read before this point.
        a.recycle();
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        if (tintList == null) {
            int[][] states = CHECKED_STATES;
            int checkedColor = MaterialColors.getColor(this, R.attr.colorControlActivated);
            int defaultColor = MaterialColors.getColor(this, R.attr.colorOnSurface);
            int disabledColor = MaterialColors.getColor(this, R.attr.colorSurface);
            int[] colors = new int[states.length];
            // layer blends the second color over the first at the given alpha. Checked+enabled
            // uses the full activated color, while unchecked+enabled uses 54% of onSurface over
            // surface.
            colors[0] = MaterialColors.layer(disabledColor, checkedColor, 1f);
            colors[1] = MaterialColors.layer(disabledColor, defaultColor, 0.54f);
            // Both disabled states use the same 38% blend, so while disabled a checked and an
            // unchecked box get the same tint.
            colors[2] = MaterialColors.layer(disabledColor, defaultColor, 0.38f);
            colors[3] = MaterialColors.layer(disabledColor, defaultColor, 0.38f);
            tintList = new ColorStateList(states, colors);
        }
        return tintList;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs only when getButtonTintList returns null, so a value applied earlier, such as from
        // attribute buttonTint, is kept.
        if (useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;
        // Passing false sets the tint list to null, which also removes a tint that came from the
        // buttonTint attribute.
        CompoundButtonCompat.setButtonTintList(this, useMaterialThemeColors ? getMaterialThemeColorsTintList() : null);
    }
}
