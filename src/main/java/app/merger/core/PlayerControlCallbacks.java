package app.merger.core;

import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.mediainfo.infoExtractor.MediaInfo;

import java.util.ArrayList;

/**
 * Callbacks that feed the merger screen with its clips.
 */
public interface PlayerControlCallbacks {
    interface PlayerControlListener {
        void onMediaRetrieved(ArrayList<MediaInfo> list);

        void onRetrieveFailed();
    }
}
