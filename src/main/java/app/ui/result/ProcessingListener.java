/*
 * Declares ten no-argument callbacks, one for each event the processing screen's panel reports to
 * whatever implements it.
 */
package app.ui.result;

/**
 * Buttons of the processing screen's panel.
 */
public interface ProcessingListener {
    void onCancelled();

    void onPlayOutput();

    void onRateRequested();

    void onOpenOutput();

    void onOpenOptions();

    void onExit();

    void onReturnFromAd();

    void onDialogDismissed();

    void onOpenFile();

    void onHelpRequested();
}
