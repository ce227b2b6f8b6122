/*
 * Aliases one style resource id so callers can refer to it by this name.
 */
package app.theme;

import com.draranor.audio_video_manager.R;

/**
 * Default style of app.ui.ThemedCompoundButton.
 */
public abstract class ThemeStyles {

    public static final int themedButtonDefaultStyle = R.style.Widget_MaterialComponents_CompoundButton_RadioButton;
}
