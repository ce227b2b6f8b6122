package model;

import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.mediainfo.infoExtractor.MediaInfo;

import java.util.ArrayList;

/**
 * The clips shown in the merger screen's strip, in merge order.
 */
public class MediaItemList extends ArrayList<MediaInfo> {
}
