/*
 * Inflates the single-processing screen, binds its widgets, and turns clicks into calls on a
 * SingleProcessingListener. The show* methods switch panels, icons and texts for progress, retry,
 * success and failure, and showProgress, showRetrying and showResult each also record a
 * ProcessingStatus. onClick uses that recorded status to decide which callback a shared button
 * fires, so the same button can finish, go back, resume or wait depending on what was last shown.
 * The constructor inflates the layout and binds the views before anything else, and every other
 * method relies on those views being bound.
 */
package com.draranor.audio_video_manager.single_processing;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.draranor.audio_video_manager.R;
import com.draranor.audio_video_manager.adController.RemoteConfigManager;
import com.draranor.audio_video_manager.processorFactory.ProcessingStatus;

import app.util.AppPaths;
import app.util.AppUtils;

/**
 * Not a View itself: it owns an inflated root view that callers obtain through getRootView() and
 * add to their own hierarchy.
 */
public class SingleProcessingView implements View.OnClickListener {
    /**
     * Stored by setCallback. The click handlers call it without a null check, so it must be set
     * before any bound view can be tapped.
     */
    public interface SingleProcessingListener {
        void onFinish();

        void onRetryFromStart();

        void onOpen();

        void onResume();

        void goBack();

        void onPause();

        void onDelete();

        void onCancel();

        void onRetry();

        void onStart();

        void onSuccessOpen();

        void onShare();

        void onWait();
    }

    /**
     * Created in the constructor; every findViewById lookup and getContext call goes through it.
     */
    private View rootView;
    private CardView mainCard, secondaryCard;
    private ImageView iconView;
    private TextView iconLabel, messageLabel, detailText, subtitleLabel, statusText, noticeText, messageText,
            labelN, labelP, labelQ, labelS, labelT, labelU, labelV, labelX, labelY, videoSeekMsgButton, actionLabelA, shareLabel;
    private TextView videoSeekMsg;
    private Button primaryButton;
    private ImageButton playButton, openButton, downloadButton, shareButton, settingsButton, retryButton, pauseButton, stopButton;
    private ProgressBar progressBar;
    private LinearLayout playPanel, panelN, headerPanel, actionsPanel, summaryPanel,
            progressPanel, retryPanel, lowerPanel, footerPanel, contentPanel,
            onboardingPanel;
    private ConstraintLayout hideablePanel;
    private LinearLayout actionRow;
    private SingleProcessingListener listener;
    private TextView labelS2, labelT2, labelU2, labelV2;


    /**
     * Starts as IDEAL and is changed only by showProgress, showRetrying and showResult; the click
     * handlers read it to pick a listener callback.
     */
    private ProcessingStatus status = ProcessingStatus.IDEAL;

    /**
     * One-shot flag: it is cleared the first time progress reaches 1, so the seek hint is hidden
     * only once.
     */
    private boolean seekHintShown = true;


    private void setPanelVisibility(int visibility) {
        panelN.setVisibility(visibility);
    }

    private void setActionsVisibility(int visibility) {
        actionsPanel.setVisibility(visibility);
    }

    /**
     * The bar receives the percentage truncated to an int (42.9 becomes 42); each view is skipped
     * if the layout did not provide it.
     */
    private void updateProgress(float percentage, String speed, String size) {
        if (progressBar != null) {
            progressBar.setProgress((int) percentage);
        }
        if (statusText != null) {
            statusText.setText(speed);
        }
        if (detailText != null) {
            detailText.setText(size);
        }
    }

    /**
     * Logs instead of failing when the hint view was not found in the layout.
     */
    private void setSeekHintVisibility(int visibility) {
        if (videoSeekMsg != null) {
            videoSeekMsg.setVisibility(visibility);
        } else {
            Log.d("SINGLE_PROCESS", "setVideoSeekMsgVisibility: videoSeekMsg null");
        }
    }


    /**
     * Hides the onboarding panel when the remote config check returns true; otherwise the layout's
     * own visibility stays.
     */
    private void applyOnboardingVisibility() {
        boolean hide = RemoteConfigManager.getInstance().canRemoveNoiseReducerButton(getContext());
        if (hide) {
            onboardingPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing unless both views were found. Showing the row also marks settingsButton as
     * selected, while hiding it leaves the selection unchanged.
     */
    private void setActionRowVisible(boolean visible) {
        if (settingsButton != null && actionRow != null) {
            actionRow.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (visible) {
                settingsButton.setSelected(true);
            }
        }
    }

    private void setSubtitle(String text) {
        if (subtitleLabel != null) {
            subtitleLabel.setText(text);
        }
    }

    /**
     * Searches only inside rootView, so it can be used only after the constructor has inflated the
     * layout.
     */
    private View findViewById(int resId) {
        return getRootView().findViewById(resId);
    }

    // ===================== RESOURCE HELPERS =====================

    private Resources getResources() {
        return getContext().getResources();
    }

    private String getStringById(int resId) {
        return getResources().getString(resId);
    }

    private String getFormattedString(int resId, String arg) {
        return getResources().getString(resId, arg);
    }

    /**
     * Each lookup is cast to a fixed widget type, so the layout's widget types must match these
     * casts, or a ClassCastException is thrown here.
     */
    private void bindViews() {
        iconLabel = (TextView) findViewById(R.id.iconLabel);
        iconView = (ImageView) findViewById(R.id.iconView);
        playPanel = (LinearLayout) findViewById(R.id.playPanel);
        onboardingPanel = (LinearLayout) findViewById(R.id.onboardingPanel);
        panelN = (LinearLayout) findViewById(R.id.panelN);
        headerPanel = (LinearLayout) findViewById(R.id.headerPanel);
        actionsPanel = (LinearLayout) findViewById(R.id.actionsPanel);
        footerPanel = (LinearLayout) findViewById(R.id.footerPanel);
        summaryPanel = (LinearLayout) findViewById(R.id.summaryPanel);
        progressPanel = (LinearLayout) findViewById(R.id.progressPanel);
        actionRow = (LinearLayout) findViewById(R.id.actionRow);
        lowerPanel = (LinearLayout) findViewById(R.id.lowerPanel);
        retryPanel = (LinearLayout) findViewById(R.id.retryPanel);
        mainCard = (CardView) findViewById(R.id.mainCard);
        secondaryCard = (CardView) findViewById(R.id.secondaryCard);
        labelN = (TextView) findViewById(R.id.labelN);
        messageLabel = (TextView) findViewById(R.id.messageLabel);
        labelP = (TextView) findViewById(R.id.labelP);
        labelQ = (TextView) findViewById(R.id.labelQ);
        videoSeekMsg = (TextView) findViewById(R.id.videoSeekMsg);
        labelS2 = (TextView) findViewById(R.id.labelS2);
        labelT2 = (TextView) findViewById(R.id.labelT2);
        labelU2 = (TextView) findViewById(R.id.labelU2);
        labelV2 = (TextView) findViewById(R.id.labelV2);
        hideablePanel = (ConstraintLayout) findViewById(R.id.hideablePanel);
        subtitleLabel = (TextView) findViewById(R.id.subtitleLabel);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        contentPanel = (LinearLayout) findViewById(R.id.contentPanel);
        primaryButton = (Button) findViewById(R.id.primaryButton);
        stopButton = (ImageButton) findViewById(R.id.stopButton);
        actionLabelA = (TextView) findViewById(R.id.actionLabelA);
        playButton = (ImageButton) findViewById(R.id.playButton);
        labelV = (TextView) findViewById(R.id.labelV);
        downloadButton = (ImageButton) findViewById(R.id.downloadButton);
        videoSeekMsgButton = (TextView) findViewById(R.id.videoSeekMsgButton);
        openButton = (ImageButton) findViewById(R.id.openButton);
        labelX = (TextView) findViewById(R.id.labelX);
        shareButton = (ImageButton) findViewById(R.id.shareButton);
        shareLabel = (TextView) findViewById(R.id.shareLabel);
        settingsButton = (ImageButton) findViewById(R.id.settingsButton);
        labelS = (TextView) findViewById(R.id.labelS);
        retryButton = (ImageButton) findViewById(R.id.retryButton);
        labelU = (TextView) findViewById(R.id.labelU);
        pauseButton = (ImageButton) findViewById(R.id.pauseButton);
        labelT = (TextView) findViewById(R.id.labelT);
        statusText = (TextView) findViewById(R.id.statusText);
        detailText = (TextView) findViewById(R.id.detailText);
        noticeText = (TextView) findViewById(R.id.noticeText);
        // The notice is built by inserting the remove-ads string into the note template string.
        noticeText.setText(getFormattedString(R.string.txt_remove_ad_note, getStringById(R.string.txt_remove_ads)));
        messageText = (TextView) findViewById(R.id.messageText);
        labelY = (TextView) findViewById(R.id.labelY);

        // On first launch the notice and the action row are both hidden; on later launches both
        // are shown.
        if (AppPaths.firstLaunch) {
            noticeText.setVisibility(View.GONE);
            setActionRowVisible(false);
        } else {
            noticeText.setVisibility(View.VISIBLE);
            setActionRowVisible(true);

        }

        AppUtils.applyIconToButton(getContext(), primaryButton);

        // Every clickable view shares this object as its listener, and onClick dispatches by view
        // id.
        stopButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        openButton.setOnClickListener(this);
        actionLabelA.setOnClickListener(this);
        labelV.setOnClickListener(this);
        videoSeekMsgButton.setOnClickListener(this);
        labelS.setOnClickListener(this);
        labelU.setOnClickListener(this);
        labelT.setOnClickListener(this);
        shareLabel.setOnClickListener(this);
        labelX.setOnClickListener(this);
        primaryButton.setOnClickListener(this);
        secondaryCard.setOnClickListener(this);
        mainCard.setOnClickListener(this);
        playPanel.setOnClickListener(this);
        onboardingPanel.setOnClickListener(this);
    }

    // ===================== EVENT HANDLERS =====================

    private void onCardClicked() {
        // Clicks reach onRetry only while the card is enabled; showCardDisabled turns that off.
        if (mainCard.isEnabled()) {
            listener.onRetry();
        }
    }

    /**
     * Reached from retryButton and labelU. ERROR goes back, FAILED and RETRYING finish, and
     * PROCESSING and IDEAL call onStart and then onFinish in that order. SUCCESSFUL matches no
     * case and does nothing.
     */
    private void handleErrorAction() {
        if (status == null) return;
        switch (status) {
            case ERROR:
                listener.goBack();
                break;
            case FAILED:
            case RETRYING:
                listener.onFinish();
                break;
            case PROCESSING:
            case IDEAL:
                listener.onStart();
                listener.onFinish();
                break;
        }
    }

    private void onShareClicked() {
        listener.onShare();
    }

    private void onOpenClicked() {
        listener.onOpen();
    }

    /**
     * Reached from playButton and labelV in onClick; it calls onDelete.
     */
    private void onDownloadClicked() {
        listener.onDelete();
    }

    private void onCancelClicked() {
        listener.onCancel();
    }

    private void onPauseClicked() {
        listener.onPause();
    }

    /**
     * Reached from secondaryCard, stopButton and actionLabelA. SUCCESSFUL calls onSuccessOpen and
     * then onFinish, FAILED and RETRYING finish, and ERROR goes back. IDEAL and PROCESSING match
     * no case and do nothing.
     */
    private void handleStatusAction() {
        switch (status) {
            case SUCCESSFUL:
                listener.onSuccessOpen();
                listener.onFinish();
                break;
            case FAILED:
            case RETRYING:
                listener.onFinish();
                break;
            case ERROR:
                listener.goBack();
                break;
        }
    }

    private void onRetryClicked() {
        listener.onRetryFromStart();
    }

    private void onResumeClicked() {
        listener.onResume();
    }

    /**
     * Reached from downloadButton and videoSeekMsgButton. It resumes only while the status is
     * RETRYING; in every other status it calls onWait.
     */
    private void handleRetryAction() {
        if (status == ProcessingStatus.RETRYING) {
            listener.onResume();
        } else {
            listener.onWait();
        }
    }

    // ===================== PUBLIC API =====================

    public void setCardVisibility(int visibility) {
        mainCard.setVisibility(visibility);
    }

    public void setLowerPanelVisibility(int visibility) {
        lowerPanel.setVisibility(visibility);
    }

    public void setSecondaryCardVisibility(int visibility) {
        secondaryCard.setVisibility(visibility);
    }

    /**
     * Disables playPanel, so its click no longer reaches onPause, and swaps the icon to a warning
     * through Glide.
     */
    public void showStopped() {
        playPanel.setEnabled(false);
        Glide.with(iconView).load(R.drawable.ic_warning).fitCenter().into(iconView);
    }

    public void setPlayButtonVisibility(int visibility) {
        playPanel.setVisibility(visibility);
    }

    public void setHeaderVisibility(int visibility) {
        headerPanel.setVisibility(visibility);
    }

    /**
     * Always makes the label visible before setting the text.
     */
    public void setMessage(String message) {
        setMessageVisibility(View.VISIBLE);
        messageLabel.setText(message);
    }

    public void setMessageVisibility(int visibility) {
        messageLabel.setVisibility(visibility);
    }

    /**
     * Shows or hides the content panel and the primary button together.
     */
    public void setRetryVisibility(int visibility) {
        contentPanel.setVisibility(visibility);
        primaryButton.setVisibility(visibility);
    }

    public void setFooterVisibility(int i) {
        footerPanel.setVisibility(i);
    }

    public void setProgressPanelVisibility(int visibility) {
        progressPanel.setVisibility(visibility);
    }

    public void setSummaryVisibility(int visibility) {
        summaryPanel.setVisibility(visibility);
    }

    public void setTitleVisibility(int visibility) {
        labelN.setVisibility(visibility);
    }

    public void setCallback(SingleProcessingListener callback) {
        this.listener = callback;
    }

    /**
     * Accepts a listener without storing it; only setCallback changes the listener that clicks
     * use.
     */
    public void setCallbackIgnored(SingleProcessingListener ignored) {
    }

    /**
     * A null text hides the view. Otherwise the drawable goes in the left slot, the zeros leave
     * the other sides without drawables, and a hidden view is made visible.
     */
    public void setMessageWithIcon(String text, int drawableRes) {
        if (text == null) {
            messageText.setVisibility(View.GONE);
        } else {
            messageText.setText(text);
            messageText.setCompoundDrawablesWithIntrinsicBounds(drawableRes, 0, 0, 0);
            if (messageText.getVisibility() == View.GONE) {
                messageText.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Sets PROCESSING on every call, so a progress update arriving after showRetrying makes
     * downloadButton call onWait instead of onResume.
     */
    public void showProgress(float percentage, String speed, String size) {
        status = ProcessingStatus.PROCESSING;
        updateProgress(percentage, speed, size);
        // The subtitle is formatted with the float itself, not with the truncated value the bar
        // shows.
        setSubtitle(getResources().getString(R.string.txt_single_processing_progress, percentage));

        // Example: 0.5 keeps the hint; the first call at 1.0 or above hides it, and later calls
        // skip the block because the flag is now false. Any exception from the lookup is ignored.
        if (percentage >= 1f && seekHintShown) {
            seekHintShown = false;
            try {
                View videoSeekMsg = findViewById(R.id.videoSeekMsg);
                videoSeekMsg.setVisibility(View.GONE);
            } catch (Exception e) {
            }
        }
    }

    public void setCardVisible(boolean set) {
        int visibility = set ? View.VISIBLE : View.GONE;
        setCardVisibility(visibility);
    }

    /**
     * The status becomes RETRYING even when enable is false, and pauseButton's selected state
     * follows enable.
     */
    public void showRetrying(boolean enable) {
        retryPanel.setVisibility(enable ? View.VISIBLE : View.GONE);
        pauseButton.setSelected(enable);
        status = ProcessingStatus.RETRYING;
    }

    /**
     * Besides recoloring the card and changing its label, disabling it makes onCardClicked ignore
     * clicks.
     */
    public void showCardDisabled() {
        mainCard.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.processing_card_disabled_color));
        labelY.setText(getContext().getResources().getString(R.string.txt_processing_error));
        mainCard.setEnabled(false);
    }

    /**
     * Disables playPanel and tints the icon and label. isFtc chooses the failed-to-convert text
     * over the generic operation-failed text.
     */
    public void showFailed(boolean isFtc) {
        playPanel.setEnabled(false);
        iconView.setColorFilter(getContext().getResources().getColor(R.color.tertiary));
        iconLabel.setTextColor(getContext().getResources().getColor(R.color.tertiary));
        Glide.with(iconView).load(R.drawable.ic_failed).fitCenter().into(iconView);
        if (isFtc) {
            iconLabel.setText(getContext().getString(R.string.txt_processing_failed_to_convert));
        } else {
            iconLabel.setText(getContext().getString(R.string.txt_single_processing_operation_failed));
        }

    }

    /**
     * Re-enables the playPanel that showStopped and showFailed disable, and shows the green
     * success icon and text.
     */
    public void showReady() {
        playPanel.setEnabled(true);
        iconView.setColorFilter(getContext().getResources().getColor(R.color.green));
        iconLabel.setTextColor(getContext().getResources().getColor(R.color.green));
        iconLabel.setText(getContext().getString(R.string.txt_single_processing_ready));
        Glide.with(iconView).load(R.drawable.ic_success).fitCenter().into(iconView);
    }

    /**
     * The settings click casts this context to AppCompatActivity.
     */
    public Context getContext() {
        return getRootView().getContext();
    }

    public View getPanel() {
        return contentPanel;
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Safe to call more than once; it does nothing if the layout has no hideable panel.
     */
    public void hideSeekBar() {
        if (hideablePanel != null)
            hideablePanel.setVisibility(View.GONE);
    }

    /**
     * Inflated with no parent and not attached. bindViews must run before
     * applyOnboardingVisibility, which uses onboardingPanel.
     */
    public SingleProcessingView(LayoutInflater inflater) {
        this.rootView = inflater.inflate(R.layout.lay_fragment_single_processing, null, false);
        bindViews();
        applyOnboardingVisibility();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.playPanel:
                onPauseClicked();
                break;
            case R.id.downloadButton:
            case R.id.videoSeekMsgButton:
                handleRetryAction();
                break;
            case R.id.settingsButton:
            case R.id.labelS:
                // Requires the view's context to be an AppCompatActivity; with any other context
                // the cast throws ClassCastException.
                AppUtils.showPurchasePage((AppCompatActivity) getContext(), "remove_ad", 2);
                break;
            case R.id.onboardingPanel:
                onCancelClicked();
                break;
            case R.id.retryButton:
            case R.id.labelU:
                handleErrorAction();
                break;
            case R.id.pauseButton:
            case R.id.labelT:
                onResumeClicked();
                break;
            case R.id.shareButton:
            case R.id.shareLabel:
                onShareClicked();
                break;
            case R.id.openButton:
            case R.id.labelX:
                onOpenClicked();
                break;
            case R.id.playButton:
            case R.id.labelV:
                onDownloadClicked();
                break;
            case R.id.mainCard:
                onCardClicked();
                break;
            case R.id.secondaryCard:
            case R.id.stopButton:
            case R.id.actionLabelA:
                handleStatusAction();
                break;
            case R.id.primaryButton:
                onRetryClicked();
                break;
        }
    }

    /**
     * Hides the seek hint and the action row, records SUCCESSFUL or FAILED, switches panels to
     * match, and then sets the play panel from hasOutput and resultType.
     */
    public void showResult(boolean isSuccess, String path, String savedLocation, int resultType, boolean hasOutput) {
        setSeekHintVisibility(View.GONE);
        setActionRowVisible(false);
        if (isSuccess) {
            hideSeekBar();
            status = ProcessingStatus.SUCCESSFUL;
            setSummaryVisibility(View.VISIBLE);
            setFooterVisibility(View.VISIBLE);
            setProgressPanelVisibility(View.VISIBLE);
            setCardVisibility(View.GONE);
            setLowerPanelVisibility(View.GONE);
            setActionsVisibility(View.VISIBLE);
            setHeaderVisibility(View.VISIBLE);
            setPanelVisibility(View.VISIBLE);
            playButton.setSelected(true);

            String defaultMessage = getStringById(R.string.success_video_single_processing);
            // A null or empty savedLocation falls back to the default success text.
            String successMessage = (savedLocation != null && savedLocation.length() > 0)
                    ? getResources().getString(R.string.success_saved_on, savedLocation)
                    : defaultMessage;
            setMessage(successMessage);
        } else {
            status = ProcessingStatus.FAILED;
            setMessage(getStringById(R.string.failed_operation));
            setSecondaryCardVisibility(View.VISIBLE);
            hideSeekBar();
            setCardVisible(true);
            setFooterVisibility(View.GONE);
            setLowerPanelVisibility(View.GONE);
        }

        // With an output, resultType 0 shows ready, 1 shows the failed-to-convert text, and any
        // other value (for example 2) shows the generic failure text. Without an output, the play
        // panel is hidden whatever the resultType.
        if (hasOutput && resultType == 0) {
            setPlayButtonVisibility(View.VISIBLE);
            showReady();
        } else if (hasOutput) {
            setPlayButtonVisibility(View.VISIBLE);
            showFailed(resultType == 1);
        } else {
            setPlayButtonVisibility(View.GONE);
        }
    }

    /**
     * The arguments are not in label order: s goes to labelS2, s1 to labelU2, s2 to labelT2 and s3
     * to labelV2.
     */
    public void showDetails(String s, String s1, String s2, String s3) {
        hideSeekBar();
        labelS2.setText(s);
        labelU2.setText(s1);
        labelT2.setText(s2);
        labelV2.setText(s3);
        // The details table is looked up on each call, because bindViews does not keep it in a
        // field.
        findViewById(R.id.detailsTable).setVisibility(View.VISIBLE);
    }
}
