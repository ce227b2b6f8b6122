package app.theme;

import com.draranor.audio_video_manager.R;

/**
 * Theme attributes read by app.ui.ThemedCompoundButton: its default style attribute and the three
 * theme colours its tint list is built from.
 */
public abstract class ThemeAttrs {

    public static final int themedButtonStyle = R.attr.radioButtonStyle;

    public static final int checkedColor = R.attr.colorControlActivated;

    public static final int inactiveColor = R.attr.colorOnSurface;

    public static final int surfaceColor = R.attr.colorSurface;
}
