package com.draranor.audio_video_manager.interfaces;

import androidx.appcompat.app.AlertDialog;

/**
 * Answer of the purchase-or-watch-an-ad dialogs: buy, watch a rewarded ad or cancel. Only the
 * watch-ad answer must be handled; the others do nothing unless overridden.
 */
public interface PurchaseOrRewardedDialogListener {
    void onWatchAdClick();

    default void onPurchaseClick() {
    }

    default void onCancelClick() {
    }

    /**
     * The pre-purchase dialog's purchase text was tapped; the dialog is still open.
     */
    default void onPurchaseTxtClicked(AlertDialog dialog) {
    }

    /**
     * The pre-purchase dialog's dismiss text was tapped; the dialog is still open.
     */
    default void onDismissTxtClicked(AlertDialog dialog) {
    }
}
