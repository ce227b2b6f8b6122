package com.draranor.audio_video_manager.SingleProcess;

import android.content.Context;

/**
 * The single-process dialog as its controller sees it: progress, the result and the buttons
 * shown with it. Button taps reach the registered Listener.
 */
public interface SingleProcessViewMvc {

    interface Listener {
        void onCancelBtnPressed();

        void onDialogCloseAfterFail();

        void onDialogCloseAfterSuccess();

        void onDialogCreated();

        void onFaqBtnPressed();

        void onFeedbackBtnPressed();

        void onFileBugReport();

        void onRemoveAdBtnPressed();

        void onTryAgainBtnPressed();

        void showOutput();

        void goBack();

        void onShareOutputFile();

        void playOutputFile();
    }

    Context getContext();

    void registerListener(Listener listener);

    void unRegisterListener(Listener listener);

    void updateProgress(int progress, String currentProcessingTime, String outputFileSize);

    /**
     * On success msg is the output location (null when it is not to be shown); on failure the
     * error message.
     */
    void onProcessFinished(boolean result, String msg);

    void setMessage(String msg);

    void updateTryAgainBtnVisibility(boolean visible);

    void updateReportIssueVisibility(boolean visible);

    void onPublishCompressionResult(String sizeBefore, String sizeAfter, String resolutionBefore,
                                    String resolutionAfter);
}
