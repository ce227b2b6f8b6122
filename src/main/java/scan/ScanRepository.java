package scan;

import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.mediainfo.infoExtractor.MediaInfo;

import java.util.List;

/**
 * Saves and reads the media info picked for the video merger.
 */
public class ScanRepository {

    public void save(ScanDataSource dataSource, List<MediaInfo> mediaInfos) {
        dataSource.write(mediaInfos);
    }

    public List<MediaInfo> load(ScanDataSource dataSource) {
        return dataSource.read();
    }
}
