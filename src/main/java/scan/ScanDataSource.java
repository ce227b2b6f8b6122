package scan;

import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.mediainfo.infoExtractor.MediaInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps, for the running app, the media info of the files last picked for the video merger.
 */
public class ScanDataSource {
    private static List<MediaInfo> scannedMedia = new ArrayList<>();

    public synchronized void write(List<MediaInfo> mediaInfos) {
        scannedMedia = new ArrayList<>(mediaInfos);
    }

    public synchronized List<MediaInfo> read() {
        return new ArrayList<>(scannedMedia);
    }
}
