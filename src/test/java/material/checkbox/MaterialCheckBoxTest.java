/*
 * Robolectric tests of MaterialCheckBox tinting under AppTheme. An inflated box has no tint until
 * theme colours are switched on. It then gives distinct checked, unchecked and disabled colours,
 * and loses the tint when they are switched off. A buttonTint given in attributes survives
 * attaching, even with theme colours on.
 */
package material.checkbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.mobile.douyin.downloader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MaterialCheckBoxTest {
    /**
     * JUnit builds a new test instance for each test, so each test gets its own
     * created-and-resumed Activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void inflatedBoxShowsItsButtonAndTintsWithThemeColoursOnDemand() {
        // This is set before inflating so that the dialog's views resolve their attributes from
        // AppTheme.
        activity.setTheme(R.style.AppTheme);
        View dialog = LayoutInflater.from(activity).inflate(R.layout.dialog_delete_item, null, false);
        MaterialCheckBox box = dialog.findViewById(R.id.delete_file);
        assertNotNull(box.getButtonDrawable());
        assertNull(box.getButtonTintList());

        box.setUseMaterialThemeColors(true);
        ColorStateList tint = box.getButtonTintList();
        int checked = tint.getColorForState(new int[]{android.R.attr.state_enabled, android.R.attr.state_checked}, 0);
        int unchecked = tint.getColorForState(new int[]{android.R.attr.state_enabled}, 0);
        // An empty state set lacks state_enabled, so it picks the disabled entry; 0 would come
        // back only if no entry matched.
        int disabled = tint.getColorForState(new int[]{}, 0);
        assertEquals(0xFFFE2C55, checked);
        assertNotEquals(unchecked, checked);
        assertNotEquals(disabled, unchecked);

        box.setUseMaterialThemeColors(false);
        assertNull(box.getButtonTintList());
    }

    @Test
    public void buttonTintFromXmlIsKeptWhenAttached() {
        activity.setTheme(R.style.AppTheme);
        MaterialCheckBox box = new MaterialCheckBox(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.buttonTint, "#FF00FF00")
                .addAttribute(R.attr.useMaterialThemeColors, "true").build());
        assertTrue(box.useMaterialThemeColors);
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(box);
        // Adding the box to the content view attaches it to the window; the tint from the
        // attributes must still be in place afterwards rather than replaced by theme colours.
        assertEquals(0xFF00FF00, box.getButtonTintList().getDefaultColor());
    }
}
