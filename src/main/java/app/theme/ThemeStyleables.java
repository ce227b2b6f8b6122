/*
 * Aliases Material radio button styleable entries: the attribute array, plus two ints that are
 * indices into that array for reading values from TypedArrays obtained with it.
 */
package app.theme;

import com.draranor.audio_video_manager.R;

/**
 * Styleable of app.ui.ThemedCompoundButton (Material's radio button attributes).
 */
public abstract class ThemeStyleables {

    public static final int[] themedButton = R.styleable.MaterialRadioButton;

    public static final int themedButtonTint = R.styleable.MaterialRadioButton_buttonTint;

    public static final int themedButtonUseMaterialThemeColors = R.styleable.MaterialRadioButton_useMaterialThemeColors;
}
