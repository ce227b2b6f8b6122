package com.draranor.audio_video_manager.utilities;

/**
 * Buttons of the rate-us, rate-conversion and join-us dialogs that Utilities shows.
 */
public interface RateUsDialogListener {
    void onRateUsBtnClicked();

    void onFeedbackBtnClicked();

    void onLaterBtnClicked();
}
