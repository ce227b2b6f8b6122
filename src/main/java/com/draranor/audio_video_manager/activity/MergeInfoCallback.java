/*
 * Receives the merger's media-info results for MediaPickerActivity and decides whether the picked
 * files go on to the merger. Results are posted to the activity's main-looper handler, where
 * progress is cleared, files without streams are marked invalid and rotated videos get width and
 * height swapped. All invalid ends with a toast; some invalid asks the user through
 * ReviewCallback; none invalid scans the list and forwards it.
 */
package com.draranor.audio_video_manager.activity;

import android.widget.Toast;

import com.draranor.audio_video_manager.R;
import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.mediainfo.infoExtractor.MediaInfo;

import java.util.ArrayList;
import java.util.List;

import merger.MediaInfoExtractionTask;
import app.util.AppUtils;

class MergeInfoCallback implements MediaInfoExtractionTask.Listener {
    final MediaPickerActivity host;

    MergeInfoCallback(MediaPickerActivity host) {
        this.host = host;
    }

    @Override
    public void onProgress(int progressPercentage, int index) {

    }

    @Override
    public void onInfoExtracted(List listMediaInfo) {
        MediaPickerActivity.getUiHandler(host).post(() -> onMediaInfoExtracted(listMediaInfo));
    }

    private void onMediaInfoExtracted(List<MediaInfo> listMediaInfos) {
        host.mergeInProgress = false;
        MediaPickerActivity.dismissProgressFromActivity(host);

        if (listMediaInfos == null || listMediaInfos.isEmpty()) {
            AppUtils.showToast(host, host.getString(R.string.process_failed), Toast.LENGTH_SHORT);
            return;
        }

        List<MediaInfo> reviewList = new ArrayList<>();
        for (MediaInfo info : listMediaInfos) {
            if (info.getStreams().size() == 0) {
                info.markInvalid();
                reviewList.add(info);
                continue;
            }
            // Swap the dimensions of rotated videos
            if (info.getRotation() == 0 || info.getRotation() == 180) {
                continue;
            }
            // A rotation other than 0 or 180, such as 90, turns 1920x1080 into 1080x1920.
            int width = info.getWidth();
            info.setWidth(info.getHeight());
            info.setHeight(width);
        }
        // Every file is invalid, so nothing is forwarded.
        if (reviewList.size() == listMediaInfos.size()) {
            AppUtils.showToast(host, host.getString(R.string.invalid_media_files), Toast.LENGTH_SHORT);
            return;
        }

        if (!reviewList.isEmpty()) {
            AppUtils.showActionDialog(
                    host,
                    host.getResources().getString(R.string.invalid_merge_message),
                    host.getResources().getString(R.string.continue_string),
                    new ReviewCallback(this, reviewList, listMediaInfos)
            );
            return;
        }
        host.scanMediaFiles(listMediaInfos);
        MediaPickerActivity.addSelectedItems(host, listMediaInfos);
    }
}
