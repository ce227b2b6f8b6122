package app.ui.audioedit;

import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.mediainfo.infoExtractor.MediaInfo;

import java.util.ArrayList;

/**
 * Answers of the merger's audio dialog.
 */
public interface AudioEditCallbacks {
    interface AudioEditListener {
        /**
         * The user wants to pick an external audio file; items carry the mute choices so far.
         */
        void onExternalAudioAdded(ArrayList<MediaInfo> items);

        /**
         * Done: items carry the mute choices, filePath is the external audio (null for none).
         */
        void onAudioListSubmitted(ArrayList<MediaInfo> items, String filePath);
    }
}
