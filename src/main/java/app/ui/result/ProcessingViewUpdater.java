/*
 * Applies presenter requests to the ResultPanel views: progress bar and percentage, counters,
 * status and output details, and which sections are visible. setViews must be called before any
 * method that uses views; hideSpinner looks its view up on the activity instead.
 */
package app.ui.result;

import android.app.Activity;
import android.graphics.drawable.Animatable;
import android.view.View;

import com.draranor.audio_video_manager.R;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.Locale;

import app.storage.MediaUtils;

public class ProcessingViewUpdater {
    private Activity activity;
    private ResultPanel views;

    public ProcessingViewUpdater(Activity activity) {
        this.activity = activity;
    }

    private void setIndeterminateOff() {
        views.getProgressBar().setIndeterminate(false);
    }

    private void setIndeterminateOn() {
        views.getProgressBar().setIndeterminate(true);
    }

    /**
     * Resets the count text to the formatted duration for 0 ms.
     */
    private void showZeroTime() {
        String text = MediaUtils.formatDuration(0L);
        views.getCountText().setText(text);
    }

    private void setProgressValue(int value) {
        views.getProgressBar().setProgress(value);
    }

    /**
     * DecimalFormat "##.##" keeps at most two decimals, so 45.678 gives "45.68%" and 50.0 gives
     * "50%". The decimal separator follows the default locale.
     */
    private void showPercent(double progress) {
        views.getNameText().setText(String.format(Locale.US, "%s%%", new DecimalFormat("##.##").format(progress)));
    }

    private void showPercentText(String txt) {
        views.getNameText().setText(txt);
    }

    /**
     * The time text is reset to a formatted size of 0 bytes, not a duration.
     */
    private void showZeroTotal() {
        String text = MediaUtils.formatFileSize(0L);
        views.getTimeText().setText(text);
    }

    /**
     * Controls the battery-optimization button's visibility; GONE also frees its layout space.
     */
    public void setPassiveLayerVisible(boolean isVisible) {
        views.getBatteryOptimizeButton().setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setViews(ResultPanel views) {
        this.views = views;
    }

    public void hideAll() {
        views.hideCountText();
        views.hideTimeText();
    }

    public void hideOutputLayer() {
        views.getContentLayout().setVisibility(View.GONE);
    }

    /**
     * Found through the activity rather than ResultPanel, so it works even before setViews.
     */
    public void hideSpinner() {
        activity.findViewById(R.id.merger_header_text).setVisibility(View.GONE);
    }

    public void hideAdSection() {
        views.getRootLayout().setVisibility(View.GONE);
    }

    public void hideBannerSection() {
        views.getInfoLayout().setVisibility(View.GONE);
    }

    /**
     * Switches the bar to indeterminate mode so it animates while the abort is pending.
     */
    public void showCancelling() {
        showPercentText(activity.getString(R.string.task_cancel_hint));
        setIndeterminateOn();
    }

    public void resetProgress() {
        setProgressValue(0);
        showZeroTime();
        showZeroTotal();
    }

    public void setStatusText(String msg) {
        views.getMessageText().setText(msg);
    }

    public void setOutputPath(String path) {
        views.getCustomOutputView().setText(String.format(Locale.US, "%s", path));
        views.getCustomOutputView().setSelected(true);
    }

    public void setTitleText(String text) {
        views.getHeaderText().setText(text);
    }

    /**
     * Hides the progress and info sections and shows the content layout. The icon drawable must be
     * Animatable, or the cast throws.
     */
    public void showProcessing() {
        hideAdSection();
        hideBannerSection();
        views.getContentLayout().setVisibility(View.VISIBLE);
        ((Animatable) views.getIconView().getDrawable()).start();
    }

    public void setOutputDetails(String fileSize, String resString, String ratioString) {
        views.getTitleText().setText(fileSize);
        views.getSubtitleText().setText(resString);
        views.getFooterText().setText(ratioString);
    }

    public void showAdSection() {
        views.getRootLayout().setVisibility(View.VISIBLE);
    }

    /**
     * The thumbnail drawable must be Animatable, or the cast throws.
     */
    public void showBannerSection() {
        views.getInfoLayout().setVisibility(View.VISIBLE);
        ((Animatable) views.getThumbnail().getDrawable()).start();
    }

    /**
     * The bar receives the rounded value, so 45.5 becomes 46, while the text keeps two decimals.
     * The elapsed time argument is not shown.
     */
    public void updateProgress(double progress, long elapsedTime) {
        setIndeterminateOff();
        setProgressValue((int) Math.round(progress));
        showPercent(progress);
    }

    /**
     * MessageFormat groups large numbers, so a count of 1000 is shown as "1,000".
     */
    public void showCounts(int processingIndex, int totalCount) {
        views.getCountText().setText(MessageFormat.format("Processing {0}", processingIndex));
        views.getTimeText().setText(MessageFormat.format("Total {0}", totalCount));
    }

    /**
     * The type text view serves as the status indicator.
     */
    public void setSpinnerVisible(boolean isShown) {
        views.getTypeText().setVisibility(isShown ? View.VISIBLE : View.GONE);
    }
}
