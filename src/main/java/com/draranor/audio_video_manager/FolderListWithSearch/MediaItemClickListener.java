package com.draranor.audio_video_manager.FolderListWithSearch;

import android.net.Uri;

import com.draranor.audio_video_manager.model.AudioFile;
import com.draranor.audio_video_manager.model.MediaFile;
import com.draranor.audio_video_manager.model.VideoFile;

/**
 * Callbacks from the rows of MRListAdapter to the list that shows them.
 */
public interface MediaItemClickListener {

    void onSelectedFolder(String folderPath);

    void onSelectedAudio(AudioFile audioFile);

    void onSelectedVideo(VideoFile videoFile);

    void onPlayMediaFile(Uri fileUri, boolean isAudio);

    void onMediaSelectionChanged(MediaFile mediaFile, boolean isSelected);

    void onMediaSelectionChanged(VideoFile videoFile, boolean isSelected);

    boolean isSelected(String filePath);

    boolean isValidSelection();

    void showPrePurchaseDialog();

    void onDefaultFilePickerSelected();

    /**
     * Called on the main thread once the adapter has published new rows.
     */
    void onListPopulated();
}
