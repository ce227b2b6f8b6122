/*
 * A radio button that takes its button tint either from a styled attribute or from colors blended
 * out of the current theme. The constructor wraps the context in a Material theme overlay and
 * reads the styled attributes through it. An explicit tint is applied at once, and a flag records
 * whether theme colors are wanted. When that flag is set, the theme-based tint list is applied on
 * attach if the button has no tint yet, or whenever setUseMaterialThemeColors(true) is called.
 * That list is built on first use and cached in a field.
 */
package app.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import app.color.ColorUtils;
import app.theme.ThemeAttrs;
import app.theme.ThemeStyleables;
import app.theme.ThemeStyles;

import com.google.android.material.internal.ThemeEnforcement;
import com.google.android.material.resources.MaterialResources;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;

public class ThemedCompoundButton extends AppCompatRadioButton {

    private static final int DEF_STYLE_RES = ThemeStyles.themedButtonDefaultStyle;
    /**
     * ColorStateList uses the first state set that matches. Each row here is a different
     * enabled/checked combination, and together they cover all four, so the rows only have to line
     * up with the color array built in getMaterialThemeColorsTintList.
     */
    private static final int[][] ENABLED_STATES =
            new int[][] {
                    new int[] {android.R.attr.state_enabled, android.R.attr.state_checked},
                    new int[] {android.R.attr.state_enabled, -android.R.attr.state_checked},
                    new int[] {-android.R.attr.state_enabled, android.R.attr.state_checked},
                    new int[] {-android.R.attr.state_enabled, -android.R.attr.state_checked},
            };

    private ColorStateList materialThemeColorsTintList;
    private boolean useMaterialThemeColors;


    public ThemedCompoundButton(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, ThemeAttrs.themedButtonStyle);
    }

    public ThemedCompoundButton(
            Context context, AttributeSet attributeSet, int defStyleAttr) {
        // The superclass gets the overlay-wrapped context, so the themed defaults apply to this
        // view.
        super(MaterialThemeOverlay.wrap(context, attributeSet, defStyleAttr, DEF_STYLE_RES), attributeSet, defStyleAttr);

        // Reassigned so that the attribute reads below resolve against the wrapped context that
        // the view now holds, not the caller's.
        context = getContext();

        // Values come from the XML attributes first, then the defStyleAttr theme attribute, then
        // DEF_STYLE_RES as the last fallback.
        final TypedArray a =
                ThemeEnforcement.obtainStyledAttributes(
                        context,
                        attributeSet,
                        ThemeStyleables.themedButton,
                        defStyleAttr,
                        DEF_STYLE_RES);

        // The tint is set only when the attribute is present, so without it the inherited default
        // tint stays.
        if (a.hasValue(ThemeStyleables.themedButtonTint)) {
            androidx.core.widget.CompoundButtonCompat.setButtonTintList(
                    this,
                    MaterialResources.getColorStateList(context, a, ThemeStyleables.themedButtonTint));
        }

        useMaterialThemeColors = a.getBoolean(ThemeStyleables.themedButtonUseMaterialThemeColors, false);
        // The TypedArray is recycled once both values are read and must not be touched afterwards.
        a.recycle();
    }

    /**
     * The colors are read from the view's context on the first call and kept, so a later theme
     * change does not rebuild this list.
     */
    private ColorStateList getMaterialThemeColorsTintList() {
        if (materialThemeColorsTintList != null) {
            return materialThemeColorsTintList;
        }

        int colorPrimary = ColorUtils.getViewColor(this, ThemeAttrs.checkedColor);
        int colorControlActivated = ColorUtils.getViewColor(this, ThemeAttrs.inactiveColor);
        int colorSurface = ColorUtils.getViewColor(this, ThemeAttrs.surfaceColor);

        // One color per entry of ENABLED_STATES, each laid over the surface color
        int[] checkBoxColorEnabled = new int[ENABLED_STATES.length];
        // Checked and enabled uses checkedColor at full strength, unchecked and enabled uses
        // inactiveColor at 0.54, and both disabled states use inactiveColor at 0.38, whatever
        // their checked state.
        checkBoxColorEnabled[0] = ColorUtils.blendWithAlpha(colorSurface, colorPrimary, 1f);
        checkBoxColorEnabled[1] = ColorUtils.blendWithAlpha(colorSurface, colorControlActivated, 0.54f);
        checkBoxColorEnabled[2] = ColorUtils.blendWithAlpha(colorSurface, colorControlActivated, 0.38f);
        checkBoxColorEnabled[3] = ColorUtils.blendWithAlpha(colorSurface, colorControlActivated, 0.38f);

        materialThemeColorsTintList = new ColorStateList(ENABLED_STATES, checkBoxColorEnabled);
        return materialThemeColorsTintList;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // This runs only when the flag is set and getButtonTintList returns null for this button, so a list
        // applied before attach is kept.
        if (useMaterialThemeColors && androidx.core.widget.CompoundButtonCompat.getButtonTintList(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    /**
     * Tints the button with colors taken from the theme, or clears the tint.
     */
    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;

        if (useMaterialThemeColors) {
            androidx.core.widget.CompoundButtonCompat.setButtonTintList(this, getMaterialThemeColorsTintList());
        } else {
            // Passing false clears any tint, including one set from the XML attribute in the
            // constructor.
            androidx.core.widget.CompoundButtonCompat.setButtonTintList(this, null);
        }
    }

}
