/*
 * Answers the invalid-files dialog: continuing removes the invalid entries before scanning and
 * forwarding, cancelling forwards the full list unchanged.
 */
package com.draranor.audio_video_manager.activity;

import com.draranor.audio_video_manager.batch_processing.usecase.ConfirmCallback;

import java.util.List;

@SuppressWarnings("Convert2Lambda")
class ReviewCallback implements ConfirmCallback {
    final MergeInfoCallback owner;
    final List invalidItems;
    final List allItems;

    ReviewCallback(MergeInfoCallback owner, List invalidItems, List allItems) {
        this.owner = owner;
        this.invalidItems = invalidItems;
        this.allItems = allItems;
    }

    @Override
    public void onConfirm() {
        if (invalidItems.size() > 0) {
            // removeAll changes the list shared with MergeInfoCallback in place.
            allItems.removeAll(invalidItems);
        }
        owner.host.scanMediaFiles(allItems);
        MediaPickerActivity.addSelectedItems(owner.host, allItems);
    }

    @Override
    public void onCancel() {
        owner.host.scanMediaFiles(allItems);
        MediaPickerActivity.addSelectedItems(owner.host, allItems);
    }
}
