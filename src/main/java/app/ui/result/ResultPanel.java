/*
 * Builds the processing and result panel from R.layout.processing_pannel and routes its button
 * clicks to the listeners held in the inherited selection. The constructor runs a fixed sequence:
 * set the view, look up every child into fields, possibly hide the noise-reducer entry per remote
 * config, wire the click handlers, then subscribe to user-type changes. Each click goes through
 * handleEvent, which throttles by MediaUtils' busy flag and calls one method on every selected
 * listener. Ad views are hidden whenever the user type is reported as not FREE. Public getters
 * expose the looked-up views so callers can fill in the panel.
 */
package app.ui.result;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.draranor.audio_video_manager.R;
import com.draranor.audio_video_manager._enum.User;
import com.draranor.audio_video_manager.adController.RemoteConfigManager;
import com.draranor.audio_video_manager.module.newVideoMergerModule.common.Event;

import java.util.Set;

import app.storage.MediaUtils;
import app.util.AppUtils;
import ui.selection.SelectionTracker;

public class ResultPanel extends SelectionTracker {

    /**
     * Used for the remote-config check, the purchase page and the user-type subscription.
     */
    AppCompatActivity activity;

    public ResultPanel(AppCompatActivity activity, LayoutInflater inflater, ViewGroup parent) {
        this.activity = activity;
        // The order of these calls matters. hidePromoIfApplicable and bindClickListeners
        // dereference fields that bindViews assigns, so calling them earlier would throw
        // NullPointerException.
        setView(inflater.inflate(R.layout.processing_pannel, parent, false));
        bindViews();
        hidePromoIfApplicable();
        bindClickListeners();
        observeUserType();
    }

    /**
     * This also sets up the remove-ad button as a side effect, so the button is configured exactly
     * when bindViews looks up the ad container.
     */
    private LinearLayout findAdContainer() {
        bindRemoveAdButton();
        return (LinearLayout) findView(R.id.ad_container);
    }

    private View.OnClickListener createRemoveAdClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the purchase page with the tag "remove_ad" and the value 2.
                AppUtils.showPurchasePage(
                        activity,
                        "remove_ad",
                        2);
            }
        };
    }

    private void observeUserType() {
        // The subscription passes activity along with the callback. Every reported type change
        // leads to hideAdViews.
        User.INSTANCE.observeType(
                activity,
                this::onUserTypeChanged);
    }

    /**
     * The new type is not read here; hideAdViews reads User.INSTANCE.getType() itself.
     */
    private void onUserTypeChanged(User.Type type) {
        hideAdViews();
    }

    /**
     * Dispatch runs only while MediaUtils.busy is false; a click arriving otherwise is
     * dropped, not queued. setBusyFor is called before any listener runs. Every selected item gets
     * the same call, and an empty selection does nothing.
     */
    private void handleEvent(Event event) {
        if (!MediaUtils.busy) {
            MediaUtils.setBusyFor(1_000L);
            // The selection is cast unchecked. An element that is not a ProcessingListener throws
            // ClassCastException when the loop assigns it.
            for (ProcessingListener bean : (Set<ProcessingListener>) getSelection()) {
                // The switch has no default branch, so any Event not listed here is ignored for
                // every listener.
                switch (event) {
                    case ON_STOP_BTN_CLICKED:
                        bean.onCancelled();
                        break;
                    case ON_PLAY_BTN_CLICKED:
                        bean.onPlayOutput();
                        break;
                    case ON_FEEDBACK_BTN_CLICKED:
                        bean.onRateRequested();
                        break;
                    case ON_SHARE_BTN_CLICKED:
                        bean.onOpenOutput();
                        break;
                    case ON_DONE_BTN_CLICKED:
                        bean.onOpenOptions();
                        break;
                    case ON_DISMISS_BTN_CLICKED:
                        bean.onExit();
                        break;
                    case ON_BATTERY_OPTIMIZE__BTN_CLICKED:
                        bean.onReturnFromAd();
                        break;
                    case ON_REPORT_ISSUE_BTN_CLICKED:
                        bean.onDialogDismissed();
                        break;
                    case ON_CUSTOM_OUTPUT_CLICKED:
                        bean.onOpenFile();
                        break;
                    case ON_CLICK_OPEN_NOISE_REDUCER_V3:
                        bean.onHelpRequested();
                        break;
                }
            }
        }
    }

    /**
     * A view holds one click listener, so this replaces any earlier one. The event is fixed per
     * view at binding time.
     */
    private void bindClick(View view, Event event) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleEvent(event);
            }
        });
    }

    private void hidePromoIfApplicable() {
        // This only ever hides the entry. Nothing here makes it visible again if the config answer
        // changes later.
        if(RemoteConfigManager.getInstance().canRemoveNoiseReducerButton(activity)){
            noiseReducerLayout.setVisibility(View.GONE);
        }
    }

    private void bindRemoveAdButton() {
        // Any exception in this block is swallowed. A missing or mistyped button leaves
        // removeAdButton null or partly configured, and bindViews continues either way.
        try {
            removeAdButton = (Button) findView(R.id.remove_ad_button);
            // Resources.getFont exists only from API 26, so on older devices the button keeps its
            // default typeface.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Typeface typeface = getContext().getResources().getFont(R.font.inter_bold);
                removeAdButton.setTypeface(typeface);
            }
            // The button is shown here regardless of user type. hideAdViews hides it together with
            // the container for users who are not FREE.
            removeAdButton.setVisibility(View.VISIBLE);
            removeAdButton.setOnClickListener(createRemoveAdClickListener());
        } catch (Exception ignored) {}
    }

    private void hideAdViews() {
        // This acts only when the container exists and the type is not FREE. For a FREE user both
        // views keep their current visibility, and nothing here shows them again after they are
        // hidden.
        if (adContainer != null && User.INSTANCE.getType() != User.Type.FREE) {
            adContainer.setVisibility(View.GONE);
            if(removeAdButton != null) {
                removeAdButton.setVisibility(View.GONE);
            }
        }
    }

    public TextView getSubtitleText() {
        return subtitleText;
    }

    public TextView getTitleText() {
        return titleText;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public ConstraintLayout getRootLayout() {
        return rootLayout;
    }

    public TextView getNameText() {
        return nameText;
    }

    public TextView getDateText() {
        return dateText;
    }

    public TextView getTypeText() {
        return typeText;
    }

    public TextView getTimeText() {
        return timeText;
    }

    public ImageView getThumbnail() {
        return thumbnail;
    }

    public ConstraintLayout getInfoLayout() {
        return infoLayout;
    }

    public TextView getHeaderText() {
        return headerText;
    }

    public void hideBanner(){
        bannerView.setVisibility(View.GONE);
    }

    public void hideCountText() {
        countText.setVisibility(View.GONE);
    }

    public void hideReportIssueButton(){
        reportIssueButton.setVisibility(View.GONE);
    }

    public void hideTimeText() {
        timeText.setVisibility(View.GONE);
    }

    /**
     * Each findView result is cast to the field's declared type, so a layout view of another class
     * throws ClassCastException here. The ad container comes last because looking it up also
     * configures the remove-ad button. Calling this again reassigns every field.
     */
    public void bindViews() {
        rootLayout = (ConstraintLayout) findView(R.id.root);
        stopButton = (Button) findView(R.id.stop_button);
        nameText = (TextView) findView(R.id.base_name);
        typeText = (TextView) findView(R.id.type);
        dateText = (TextView) findView(R.id.update_date);
        timeText = (TextView) findView(R.id.time);
        countText = (TextView) findView(R.id.count_text);
        progressBar = (ProgressBar) findView(R.id.progressBar);
        infoLayout = (ConstraintLayout) findView(R.id.info_layout);
        headerText = (TextView) findView(R.id.header);
        customOutputView = (TextView) findView(R.id.custom_output);
        statusText = (TextView) findView(R.id.status);
        sizeText = (TextView) findView(R.id.size);
        durationText = (TextView) findView(R.id.duration);
        formatText = (TextView) findView(R.id.format);
        thumbnail = (ImageView) findView(R.id.thumbnail);
        playButton = (Button) findView(R.id.play_button);
        feedbackButton = (Button) findView(R.id.feedback_button);
        shareButton = (Button) findView(R.id.share_button);
        doneButton = (Button) findView(R.id.done_button);
        contentLayout = (ConstraintLayout) findView(R.id.content_layout);
        iconView = (ImageView) findView(R.id.icon);
        messageText = (TextView) findView(R.id.message);
        dismissButton = (Button) findView(R.id.dismiss_button);
        reportIssueButton = (Button) findView(R.id.reporting_issue_btn);
        pricingLayout = (ConstraintLayout) findView(R.id.paying_layout);
        batteryOptimizeButton = (Button) findView(R.id.btn_battery_optimize);
        titleText = (TextView) findView(R.id.title);
        subtitleText = (TextView) findView(R.id.subtitle);
        footerText = (TextView) findView(R.id.footer_text);
        bannerView = findView(R.id.bannerAd);
        noiseReducerLayout = (ConstraintLayout) findView(R.id.noise_reducer);
        actionsLayout = (LinearLayout) findView(R.id.button_layout);
        adContainer = findAdContainer();
    }

    /**
     * Each view keeps a single click listener, so calling this again replaces the listeners rather
     * than adding to them. noiseReducerLayout gets a listener even when hidePromoIfApplicable has
     * set it to GONE.
     */
    public void bindClickListeners() {
        bindClick(stopButton, Event.ON_STOP_BTN_CLICKED);
        bindClick(playButton, Event.ON_PLAY_BTN_CLICKED);
        bindClick(feedbackButton, Event.ON_FEEDBACK_BTN_CLICKED);
        bindClick(shareButton, Event.ON_SHARE_BTN_CLICKED);
        bindClick(doneButton, Event.ON_DONE_BTN_CLICKED);
        bindClick(dismissButton, Event.ON_DISMISS_BTN_CLICKED);
        bindClick(reportIssueButton, Event.ON_REPORT_ISSUE_BTN_CLICKED);
        bindClick(batteryOptimizeButton, Event.ON_BATTERY_OPTIMIZE__BTN_CLICKED);
        bindClick(customOutputView, Event.ON_CUSTOM_OUTPUT_CLICKED);
        bindClick(noiseReducerLayout, Event.ON_CLICK_OPEN_NOISE_REDUCER_V3);
    }

    /**
     * Puts the report button into a disabled thank-you state. Its click listener stays attached,
     * but a disabled view does not deliver clicks, so ON_REPORT_ISSUE_BTN_CLICKED stops firing.
     */
    public void styleReportIssueButton() {
        reportIssueButton.setEnabled(false);
        reportIssueButton.setText(getContext().getResources().getString(R.string.thank_you_for_issue_report));
        reportIssueButton.setTextColor(getContext().getResources().getColor(R.color.light_background));
        reportIssueButton.setBackgroundTintList(ColorStateList.valueOf(androidx.core.content.ContextCompat.getColor(getContext(), R.color.hint_text)));
    }

    public void showBanner() {
        bannerView.setVisibility(View.VISIBLE);
    }

    public Button getBatteryOptimizeButton() {
        return batteryOptimizeButton;
    }

    public LinearLayout getAdContainer() {
        return adContainer;
    }

    public TextView getCountText() {
        return countText;
    }

    public ConstraintLayout getContentLayout() {
        return contentLayout;
    }

    public ImageView getIconView() {
        return iconView;
    }

    public TextView getMessageText() {
        return messageText;
    }

    public LinearLayout getActionsLayout() {
        return actionsLayout;
    }

    public TextView getCustomOutputView() {
        return customOutputView;
    }

    public TextView getFooterText() {
        return footerText;
    }

    private TextView nameText;
    private TextView dateText;
    private ConstraintLayout rootLayout;
    private TextView typeText;
    private TextView timeText;
    private TextView countText;
    private Button stopButton;
    private ProgressBar progressBar;
    private ConstraintLayout infoLayout;
    private TextView headerText;
    private TextView statusText;
    private TextView sizeText;
    private TextView durationText;
    private TextView formatText;
    private TextView customOutputView;
    private Button playButton;
    private Button feedbackButton;
    private Button shareButton;
    private Button doneButton;
    private ConstraintLayout contentLayout;
    private ImageView iconView;
    private TextView messageText;
    private Button dismissButton;
    private Button reportIssueButton;
    private ImageView thumbnail;
    private TextView titleText;
    private TextView subtitleText;
    private ConstraintLayout pricingLayout;
    private Button batteryOptimizeButton;
    /**
     * Package-private, unlike most fields. hideAdViews checks it and removeAdButton for null
     * before touching them.
     */
    LinearLayout adContainer;
    private TextView footerText;
    private View bannerView;
    private ConstraintLayout noiseReducerLayout;
    /**
     * Assigned only inside the try block of bindRemoveAdButton, so it stays null if the lookup or
     * cast there throws.
     */
    Button removeAdButton;
    private LinearLayout actionsLayout;
}
