package resources;

import com.draranor.audio_video_manager.R;

/**
 * Style resource ids used by the rating module's dialogs.
 */
public abstract class Styles {

    public static final int thankYouDialogTheme = R.style.ThankYouDialogTheme;
}
