package app.color;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import theme.ThemeAttrs;

/**
 * Utility class for color operations
 */
public abstract class ColorUtils {

    /**
     * Scale the alpha of a color.
     *
     * @param color The color to apply alpha to
     * @param alpha The alpha scale (0-255)
     * @return The color with applied alpha
     */
    public static int withAlpha(int color, int alpha) {
        // Scales the existing alpha rather than replacing it: 128 scaled by 128 gives 128*128/255
        // = 64 with integer division, and 255 leaves alpha unchanged.
        return androidx.core.graphics.ColorUtils.setAlphaComponent(color, Color.alpha(color) * alpha / 255);
    }

    /**
     * Get a color from the theme.
     *
     * @param context The context
     * @param attrRes The attribute resource
     * @param defaultValue The default value
     * @return The color
     */
    public static int getColorOrDefault(Context context, int attrRes, int defaultValue) {
        // Falls back to defaultValue only when the attribute lookup returns null.
        Integer color = resolveColor(context, attrRes);
        return color != null ? color : defaultValue;
    }

    /**
     * Get a color from the theme.
     *
     * @param context The context
     * @param resId The attribute resource
     * @param colorName The name passed to the attribute lookup
     * @return The color
     */
    public static int getColorByName(Context context, int resId, String colorName) {
        TypedValue value = ThemeAttrs.resolveAttrByName(context, resId, colorName);
        // There is no null check here, so unlike resolveColor the lookup must return a value.
        return resolveTypedColor(context, value);
    }

    /**
     * Get a color from the theme.
     *
     * @param view The view
     * @param attrRes The attribute resource
     * @return The color
     */
    public static int getViewColor(View view, int attrRes) {
        // Same precondition as getColorByName: resolveTypedColor dereferences the value.
        TypedValue value = ThemeAttrs.resolveViewAttr(view, attrRes);
        return resolveTypedColor(view.getContext(), value);
    }

    /**
     * Get a color from the theme.
     *
     * @param view The view
     * @param attrRes The attribute resource
     * @param defaultValue The default value
     * @return The color
     */
    public static int getViewColorOrDefault(View view, int attrRes, int defaultValue) {
        // Resolves through the view's context, not the view-specific lookup that getViewColor
        // uses.
        return getColorOrDefault(view.getContext(), attrRes, defaultValue);
    }

    /**
     * Resolve a color from the theme.
     *
     * @param context The context
     * @param attrRes The attribute resource
     * @return The color or null if not available
     */
    public static Integer resolveColor(Context context, int attrRes) {
        TypedValue value = ThemeAttrs.resolveAttr(context, attrRes);
        return value != null ? resolveTypedColor(context, value) : null;
    }

    /**
     * Get a color state list from the theme.
     *
     * @param context The context
     * @param attrRes The attribute resource
     * @return The color state list or null if not available
     */
    public static android.content.res.ColorStateList getColorStateList(Context context, int attrRes) {
        TypedValue value = ThemeAttrs.resolveAttr(context, attrRes);
        if (value == null) {
            return null;
        }
        // A resource reference takes priority over inline data. An inline value of 0 also yields
        // null.
        if (value.resourceId != 0) {
            return androidx.core.content.ContextCompat.getColorStateList(context, value.resourceId);
        } else if (value.data != 0) {
            return android.content.res.ColorStateList.valueOf(value.data);
        }
        return null;
    }

    /**
     * Check if a color is light.
     *
     * @param color The color to check
     * @return True if the color is light, false otherwise
     */
    public static boolean isLight(int color) {
        // A fully transparent color is never treated as light, whatever its other channels are.
        return color != Color.TRANSPARENT && androidx.core.graphics.ColorUtils.calculateLuminance(color) > 0.5;
    }

    /**
     * Blend two colors.
     *
     * @param color The color to blend
     * @param baseColor The base color
     * @return The blended color
     */
    public static int blend(int color, int baseColor) {
        // The arguments are passed to composite in the reverse of this method's parameter order.
        return androidx.core.graphics.ColorUtils.compositeColors(baseColor, color);
    }

    /**
     * Blend two colors, scaling the alpha of the base color first.
     *
     * @param color The color to blend
     * @param baseColor The base color
     * @param ratio The alpha factor (0-1)
     * @return The blended color
     */
    public static int blendWithAlpha(int color, int baseColor, float ratio) {
        // Example: a ratio of 0.5 on alpha 255 gives Math.round(127.5) = 128 before blending.
        return blend(
                color,
                androidx.core.graphics.ColorUtils.setAlphaComponent(
                        baseColor,
                        Math.round(Color.alpha(baseColor) * ratio)
                )
        );
    }

    /**
     * Blend two colors from the theme.
     *
     * @param view The view
     * @param colorAttr The color attribute (to be blended)
     * @param baseColorAttr The base color attribute
     * @param alphaFactor The alpha factor (0-1)
     * @return The blended color
     */
    public static int blendViewColors(View view, int colorAttr, int baseColorAttr, float alphaFactor) {
        int colorToBlend = getViewColor(view, colorAttr);
        int baseColor = getViewColor(view, baseColorAttr);
        return blendWithAlpha(colorToBlend, baseColor, alphaFactor);
    }

    private static int resolveTypedColor(Context context, TypedValue value) {
        // A non-zero resourceId means a color resource reference. Otherwise data holds the color
        // itself.
        if (value.resourceId != 0) {
            return androidx.core.content.ContextCompat.getColor(context, value.resourceId);
        } else {
            return value.data;
        }
    }
}
