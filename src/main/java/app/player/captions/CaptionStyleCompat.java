package app.player.captions;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.accessibility.CaptioningManager;
import android.view.accessibility.CaptioningManager.CaptionStyle;

import com.google.android.exoplayer2.util.Util;

/**
 * Represents the desired style with which to render captions. <p>See {@link CaptioningManager
 * CaptioningManager} for more, equivalent information.
 */
public final class CaptionStyleCompat {
    /**
     * The default caption style to be used. <p>This style uses a white foreground, a black background,
     * no window color, and no edge type.
     */
    public static final CaptionStyleCompat DEFAULT =
            new CaptionStyleCompat(
                    Color.WHITE, Color.BLACK, Color.TRANSPARENT, 0, Color.WHITE, null);

    /**
     * Returns the appropriate {@link CaptionStyleCompat} corresponding to the specified instance of
     * {@link CaptioningManager CaptioningManager}.
     *
     * @param captionStyle A captioning style obtained via {@link
     *     CaptioningManager#getUserStyle()}.
     * @return An instance of this class that represents the captioning style.
     */
    public static CaptionStyleCompat fromCaptionStyle(CaptionStyle captionStyle) {
        // The has* checks exist only from API 21, so older levels take a path that reads each
        // field without them.
        return (Util.SDK_INT >= 21)
                ? fromApi21CaptionStyle(captionStyle)
                : fromLegacyCaptionStyle(captionStyle);
    }

    /**
     * Styles before API 21 carry no window colour, so it is fixed at transparent. The typeface may
     * be null.
     */
    private static CaptionStyleCompat fromLegacyCaptionStyle(CaptionStyle captionStyle) {
        return new CaptionStyleCompat(
                captionStyle.foregroundColor,
                captionStyle.backgroundColor,
                Color.TRANSPARENT,
                captionStyle.edgeType,
                captionStyle.edgeColor,
                captionStyle.getTypeface());
    }

    /**
     * Each property the user has not set falls back to DEFAULT. For example, an unset background
     * gives black and an unset edge type gives 0. The typeface is taken as is and may be null.
     */
    private static CaptionStyleCompat fromApi21CaptionStyle(CaptionStyle captionStyle) {
        return new CaptionStyleCompat(
                captionStyle.hasForegroundColor() ? captionStyle.foregroundColor : DEFAULT.foregroundColor,
                captionStyle.hasBackgroundColor() ? captionStyle.backgroundColor : DEFAULT.backgroundColor,
                captionStyle.hasWindowColor() ? captionStyle.windowColor : DEFAULT.windowColor,
                captionStyle.hasEdgeType() ? captionStyle.edgeType : DEFAULT.edgeType,
                captionStyle.hasEdgeColor() ? captionStyle.edgeColor : DEFAULT.edgeColor,
                captionStyle.getTypeface());
    }

    /**
     * Specifies the foreground color of the text is used.
     */
    public final int foregroundColor;

    /**
     * The background color used for each cue region.
     */
    public final int backgroundColor;

    /**
     * The window color used for each cue.
     */
    public final int windowColor;

    /**
     * The edge type of captions.
     */
    public final int edgeType;

    /**
     * The edge color used for captions.
     */
    public final int edgeColor;

    /**
     * The typeface to be used. May be {@code null} if the default typeface should be used.
     */
    public final Typeface typeface;

    /**
     * @param foregroundColor The foreground color used for the text. Use {@link Color#TRANSPARENT}
     *     to suppress the text.
     * @param backgroundColor The background color used for the text. Use {@link Color#TRANSPARENT}
     *     for no background.
     * @param windowColor The window color used for the windows. Use {@link Color#TRANSPARENT} for no
     *     window color.
     * @param edgeType The type of edge.
     * @param edgeColor The color used for the edge.
     * @param typeface The typeface to be used. May be {@code null} if the default typeface should be
     *     used.
     */
    public CaptionStyleCompat(
            int foregroundColor,
            int backgroundColor,
            int windowColor,
            int edgeType,
            int edgeColor,
            Typeface typeface) {
        // No argument is range-checked. The typeface reference is stored directly, and null means
        // the default typeface.
        this.foregroundColor = foregroundColor;
        this.backgroundColor = backgroundColor;
        this.windowColor = windowColor;
        this.edgeType = edgeType;
        this.edgeColor = edgeColor;
        this.typeface = typeface;
    }
}
