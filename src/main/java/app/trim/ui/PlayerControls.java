/*
 * Callbacks for player actions: playback commands, seeks given as start and end percents with a
 * flag for which end moved, range changes, media selection by list position, and volume.
 */
package app.trim.ui;

import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.mediainfo.infoExtractor.MediaInfo;

public interface PlayerControls {
    void onPlay();

    void onPause();

    void onStop();

    void onReset();

    void onSeek(float startPercent, float endPercent, boolean isStart);

    void onRangeChanged(float minValue, float maxValue);

    void onMediaSelected(MediaInfo item, int position);

    void onVolumeChanged(float volume);
}
