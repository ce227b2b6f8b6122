package resources;

import com.draranor.audio_video_manager.R;

/**
 * Layout resource ids used by the rating module's dialogs.
 */
public abstract class Layouts {

    public static final int dialogThankYou = R.layout.dialog_thank_you;
}
