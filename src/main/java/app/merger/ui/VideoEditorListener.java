/*
 * Callbacks the merger panel sends to each listener in its selection set. They cover button and
 * icon clicks, trim-slider movement, and stream add, change, remove and move events from the
 * thumbnail adapter.
 */
package app.merger.ui;

import java.util.ArrayList;

import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.mediainfo.infoExtractor.MediaInfo;

public interface VideoEditorListener {
    void onVideoPlayClicked();
    void onVideoPauseClicked();
    void onRewindClicked();
    void onForwardClicked();
    void onScaleItemClicked();
    void onResolutionItemClicked();
    void onFormatItemClicked();
    void onFrameRateItemClicked();
    void onMergeItemClicked();
    void onQualityItemClicked();
    void onSpeedItemClicked();
    void onSelectionCancel();
    void onSelectedItemDelete();
    void onHomeButtonClicked();
    void onEditAudioClicked();
    void onMergeTypeClicked();
    void onAddMoreFilesClicked();
    void onPlayModeChanged();
    void onTrimVideo();
    void onStartTimeClicked();
    void onEndTimeClicked();
    /**
     * start and end arrive as the slider's handle positions multiplied by 100. leftChanged is true
     * when the left handle moved and false when the right one did.
     */
    void onTrimRangeChanged(float start, float end,boolean leftChanged);
    void onStreamAdded(MediaInfo streamInfo, int position);
    void onStreamChanged(MediaInfo streamInfo, int position);
    void onStreamRemoved(MediaInfo streamInfo, int position);
    /**
     * Receives the adapter's list after a drag, together with the positions the item moved from
     * and to.
     */
    void onItemsSwapped(ArrayList<MediaInfo> list ,int fromPosition, int toPosition);
    void onProgressChanged(float percent);
    void onTrimTouchEnded(float start, float end);

}
