/*
 * Shows a non-cancelable dialog with the progress of a processing task and its outcome, and passes
 * the user's choices to a ProgressDialogCallback. onCreateView inflates the layout, binds every
 * view and routes all buttons, labels and cards to onClick. onActivityCreated then resets the
 * state to IDEAL and calls onDialogReady. The host drives the dialog with onProgress, showResult
 * and showError, which set the status field; that status decides what the cancel and error-action
 * clicks do. setCallback must be called before any click, because the handlers call the callback
 * without a null check. show avoids adding the fragment twice under one tag, and dismissSafely
 * falls back to a state-loss dismissal.
 */
package app.billing.ui;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.util.ScreenNavigationStats;

import com.draranor.audio_video_manager.R;
import com.draranor.audio_video_manager._enum.User;
import com.draranor.audio_video_manager.module.BaseProcessingActivity;
import com.draranor.audio_video_manager.processorFactory.ProcessingStatus;

public class ProgressDialogFragment extends DialogFragment implements View.OnClickListener {
    private ProgressDialogFragment.ProgressDialogCallback callback;
    private LinearLayout successLayout;
    private LinearLayout failureLayout;
    private LinearLayout pendingLayout;
    private LinearLayout completeLayout;
    private LinearLayout bottomLayout;
    private CardView actionCard;
    private CardView infoCard;
    private TextView titleView;
    private TextView messageView;
    private TextView statusView;
    private ProgressBar progressBar;
    private ConstraintLayout contentLayout;
    private ImageButton backButton;
    private LinearLayout buttonsLayout;
    private TextView actionLabel;
    private LinearLayout errorLayout;
    private LinearLayout cancelLayout;
    private TextView cancelLabel;
    private View rootView;
    private TextView noticeView;
    private TextView noticeMessageView;

    private ImageButton resumeButton;
    private TextView retryLabel;

    private ImageButton nextButton;

    private ImageButton skipButton;
    private TextView stopLabel;

    private ImageButton retryButton;
    private TextView errorLabel;

    private ImageButton cancelImageButton;
    private TextView doneLabel;

    private ImageButton infoButton;
    private TextView infoLabel;
    private ImageButton hideButton;

    private TextView primaryText;
    private TextView skipLabel;
    private TextView secondaryText;
    private TextView infoText;
    private TextView hintText;

    private ConstraintLayout containerView;
    private Button cancelButton;
    private TextView resumeLabel;
    private LinearLayout primaryLayout;
    /**
     * Set to IDEAL in onActivityCreated, PROCESSING by onProgress, SUCCESSFUL or FAILED by
     * showResult and ERROR by showError. It is null until onActivityCreated runs.
     */
    private ProcessingStatus status;
    /**
     * Reset to false in onActivityCreated. When showResult reports a failure after a cancel, this
     * makes the dialog dismiss itself.
     */
    private boolean cancelRequested=false;// set once the user asked to cancel
    /**
     * Set by showOverlay and cleared by onProgress once progress reaches 1.0, so the notice is
     * hidden at most once per showOverlay call.
     */
    private boolean overlayShown;

    /**
     * Must run before any setter that dereferences these fields, because most setters have no null
     * check. onCreateView calls it right after inflating.
     */
    private void bindViews(View view) {
        primaryLayout = view.findViewById(R.id.layout_primary);
        successLayout = view.findViewById(R.id.layout_success);
        failureLayout = view.findViewById(R.id.layout_failure);
        pendingLayout = view.findViewById(R.id.layout_pending);
        completeLayout = view.findViewById(R.id.layout_complete);
        errorLayout = view.findViewById(R.id.layout_error);
        bottomLayout = view.findViewById(R.id.layout_bottom);
        cancelLayout = view.findViewById(R.id.layout_cancel);
        actionCard = view.findViewById(R.id.card_action);
        infoCard = view.findViewById(R.id.card_info);
        titleView = view.findViewById(R.id.text_title);
        messageView = view.findViewById(R.id.text_message);
        noticeView = view.findViewById(R.id.text_notice);
        contentLayout = view.findViewById(R.id.layout_content);
        statusView = view.findViewById(R.id.text_status);
        progressBar = view.findViewById(R.id.processing_progress_bar);
        buttonsLayout = view.findViewById(R.id.layout_buttons);
        cancelButton = view.findViewById(R.id.button_cancel);
        backButton = view.findViewById(R.id.button_backward);
        actionLabel = view.findViewById(R.id.label_action);

        resumeButton = view.findViewById(R.id.button_resume);
        retryLabel = view.findViewById(R.id.label_retry);
        nextButton = view.findViewById(R.id.button_next);
        nextButton = view.findViewById(R.id.button_next);


        resumeLabel = view.findViewById(R.id.label_resume);

        skipButton = view.findViewById(R.id.button_skip);
        stopLabel = view.findViewById(R.id.label_stop);

        retryButton = view.findViewById(R.id.button_retry);
        errorLabel = view.findViewById(R.id.label_die);

        cancelImageButton = view.findViewById(R.id.button_cancel_processing);
        cancelLabel = view.findViewById(R.id.label_cancel_processing);
        doneLabel = view.findViewById(R.id.label_done);

        hideButton = view.findViewById(R.id.button_hide);
        skipLabel = view.findViewById(R.id.label_skip);

        infoButton = view.findViewById(R.id.button_info);
        infoLabel = view.findViewById(R.id.label_info);

        primaryText = view.findViewById(R.id.text_primary);
        secondaryText = view.findViewById(R.id.text_secondary);
        infoText = view.findViewById(R.id.text_info);
        hintText = view.findViewById(R.id.text_hint);

        // Resets the cancel label, which onCancelClicked switches to the cancelling text.
        cancelLabel.setText(R.string.cancel);
        // Every clickable view shares this fragment as listener; onClick tells them apart by view
        // id.
        backButton.setOnClickListener(this);
        resumeButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        cancelImageButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);
        hideButton.setOnClickListener(this);
        infoButton.setOnClickListener(this);

        actionLabel.setOnClickListener(this);
        retryLabel.setOnClickListener(this);
        resumeLabel.setOnClickListener(this);
        cancelLabel.setOnClickListener(this);
        errorLabel.setOnClickListener(this);
        stopLabel.setOnClickListener(this);
        skipLabel.setOnClickListener(this);
        infoLabel.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        infoCard.setOnClickListener(this);
        actionCard.setOnClickListener(this);
    }

    /**
     * Dismisses before notifying, so the callback runs with the dialog already on its way out.
     */
    private void onProceedClicked() {
        dismissSafely();
        callback.proceed();
    }

    /**
     * The button and label are disabled first so a second tap cannot repeat the request. The
     * status then picks the action: IDEAL and PROCESSING suspend and then dismiss the failure.
     * ERROR only goes back, FAILED only dismisses the failure, and SUCCESSFUL does nothing more.
     * With a null status, only the label change and flag apply.
     */
    private void onCancelClicked() {
        cancelLabel.setText(R.string.cancelling);
        cancelImageButton.setEnabled(false);
        cancelLabel.setEnabled(false);
        cancelRequested =true;
        if(status!=null){
            switch (status){
                case IDEAL:
                    callback.suspendProcessing();
                    break;
                case PROCESSING:
                    callback.suspendProcessing();
                    break;
                case ERROR:
                    callback.goBack();
                    return;
                case FAILED:
                    break;
                default:
                    return;
            }
            callback.dismissFailure();
        }
    }

    private void onPauseClicked() {
        callback.pauseProcessing();
    }

    private void onStopClicked() {
        callback.stopProcessing();
    }

    private void onResumeClicked() {
        callback.resumeProcessing();
    }

    /**
     * Maps the outcome to one callback: SUCCESSFUL accepts the result, FAILED dismisses the
     * failure, and ERROR goes back. Any other status calls nothing, but the dialog is still
     * dismissed. The switch dereferences status, so it needs onActivityCreated to have run.
     */
    private void onErrorActionClicked() {
        switch (status){
            case SUCCESSFUL:
                callback.acceptResult();
                break;
            case FAILED:
                callback.dismissFailure();
                break;
            case ERROR:
                callback.goBack();
                break;

        }
        dismissSafely();

    }

    private void onDismissClicked() {
        callback.cancelProcessing();
    }

    private void onHideClicked() {
        callback.hideDialog();
        dismissSafely();
    }

    private void onSkipClicked() {
        callback.skipProcessing();
    }

    /**
     * 8 is View.GONE and 0 is View.VISIBLE. The action card and error layout are always hidden.
     * With completeAction true, only the bottom and cancel layouts are shown; otherwise the
     * outcome layouts are shown and the resume button is marked selected.
     */
    private void showPrimaryLayout(boolean completeAction) {
        setActionCardVisibility(8);
        setErrorLayoutVisibility(8);
        if (completeAction) {
            setBottomLayoutVisibility(0);
            setCancelLayoutVisibility(0);
        } else {
            setCompleteLayoutVisibility(0);
            setFailureLayoutVisibility(0);
            setPendingLayoutVisibility(0);
            setSuccessLayoutVisibility(0);
            setPrimaryLayoutVisibility(0);
            resumeButton.setSelected(true);
        }

    }
    private void setSuccessLayoutVisibility(int visibility) {
        this.successLayout.setVisibility(visibility);
    }
    private void setContainerVisibility(int visibility) {
        if (this.containerView != null) {
            this.containerView.setVisibility(visibility);
        }

    }

    /**
     * Each view is null-checked, so calls that arrive before the views are bound are ignored. The
     * float progress is truncated toward zero, so 42.9 shows as 42.
     */
    private void updateProgress(float progress, String primaryMessage, String secondaryMessage) {
        if (this.progressBar != null) {
            this.progressBar.setProgress((int)progress);
        }

        if (this.primaryText != null) {
            this.primaryText.setText(primaryMessage);
        }

        if (this.secondaryText != null) {
            this.secondaryText.setText(secondaryMessage);
        }
    }

    private void setOverlayVisibility(int visibility) {
        if (this.noticeView != null) {
            this.noticeView.setVisibility(visibility);
        }

    }
    private void setStatusText(String text) {
        if (this.statusView != null) {
            this.statusView.setText(text);
        }

    }

    public View getButtonsLayout() {
        return this.buttonsLayout;
    }

    public void hideContent() {
        if (this.contentLayout != null) {
            this.contentLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Sets status to ERROR, so a later cancel or error-action click goes back instead of
     * dismissing or accepting.
     */
    public void showError(String message) {
        hideContent();
        setMessage(message);
        status = ProcessingStatus.ERROR;
    }

    /**
     * On success, a non-empty message picks the formatted success text and the full outcome
     * layouts. A null or empty message picks the plain success text and the compact bottom layout.
     * On failure the dialog is dismissed if a cancel was requested, but the status and views below
     * are still updated.
     */
    public void showResult(boolean isSuccessful, String message) {
        setOverlayVisibility(8);
        if (isSuccessful) {
            String msg;
            if (message != null && message.length() > 0) {
                msg = this.getResources().getString(R.string.success_message, message);
                showPrimaryLayout(false);
            } else {
                msg = this.getString(R.string.processing_successful);
                showPrimaryLayout(true);
            }

            hideContent();
            this.status = ProcessingStatus.SUCCESSFUL ;
            this.setMessage(msg);
        } else {
            if(cancelRequested)
                dismissSafely();
            this.status = ProcessingStatus.FAILED;
            this.setMessage(this.getString(R.string.processing_failed));

            setInfoCardVisibility(View.VISIBLE);
            hideContent();
            this.setActionCardVisibility(View.VISIBLE);
            setFailureLayoutVisibility(View.GONE);
            setErrorLayoutVisibility(View.GONE);
        }

    }

    /**
     * Both views are null-checked here because bindViews does not assign them; while they are null
     * only hideContent has an effect.
     */
    public void showNotice(String noticeMessage) {
        hideContent();
        setContainerVisibility(View.VISIBLE);
        if (this.noticeMessageView != null) {
            this.noticeMessageView.setText(noticeMessage);
        }

    }

    /**
     * The card is enabled only while visible, since 0 is View.VISIBLE. Making it visible again
     * also re-enables a card that showUnavailable disabled.
     */
    public void setActionCardVisibility(int visibility) {
        this.actionCard.setVisibility(visibility);
        this.actionCard.setEnabled(visibility == 0);
    }

    public void setBottomLayoutVisibility(int visibility) {
        this.bottomLayout.setVisibility(visibility);
    }
    public void setInfoCardVisibility(int visibility) {
        this.infoCard.setVisibility(visibility);
    }

    public void setCompleteLayoutVisibility(int visibility) {
        this.completeLayout.setVisibility(visibility);
    }
    public void setPrimaryLayoutVisibility(int visibility) {
        this.primaryLayout.setVisibility(visibility);
    }
    public void setCallback(ProgressDialogFragment.ProgressDialogCallback callback) {
        this.callback = callback;
    }
    public void setMessage(String message) {
        // Always makes the message visible, so callers do not have to show it separately.
        setMessageVisibility(0);
        this.messageView.setText(message);
    }
    public void setMessageVisibility(int visibility) {
        this.messageView.setVisibility(visibility);
    }
    public void setButtonsVisibility(int visibility) {
        this.buttonsLayout.setVisibility(visibility);
        this.cancelButton.setVisibility(visibility);
    }
    public void setFailureLayoutVisibility(int visibility) {
        this.failureLayout.setVisibility(visibility);
    }
    public void setErrorLayoutVisibility(int visibility) {
        this.errorLayout.setVisibility(visibility);
    }
    public void setCancelLayoutVisibility(int visibility) {
        this.cancelLayout.setVisibility(visibility);
    }
    public void setPendingLayoutVisibility(int visibility){
        this.pendingLayout.setVisibility(visibility);
    }

    /**
     * Runs after onCreateView, so the views exist when the progress bar is reset. A callback set
     * after this point misses onDialogReady.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        status = ProcessingStatus.IDEAL;
        cancelRequested=false;
        if (this.progressBar != null) {
            this.progressBar.setProgress(0);
        }
        if (this.callback != null) {
            this.callback.onDialogReady();
        }

    }
    @Override
    public void onClick(View view) {
        // The handler is chosen by view id, not by label text. For example, button_retry and
        // label_die call pauseProcessing, and button_next and label_resume call skipProcessing.
        switch (view.getId()) {
            case R.id.button_backward:
            case R.id.label_action:
            case R.id.button_info:
            case R.id.label_info:
                onErrorActionClicked();
                break;
            case R.id.label_retry:
            case R.id.button_resume:
                onResumeClicked();
                break;
            case R.id.button_next:
            case R.id.label_resume:
                onSkipClicked();
                break;
            case R.id.button_hide:
            case R.id.label_skip:
                onHideClicked();
                break;
            case R.id.button_retry:
            case R.id.label_die:
                onPauseClicked();
                break;
            case R.id.button_cancel_processing:
            case R.id.label_cancel_processing:
                onCancelClicked();
                break;
            case R.id.button_skip:
            case R.id.label_stop:
                onStopClicked();
                break;
            case R.id.button_cancel:
                onDismissClicked();
                break;
            case R.id.card_action:
                onProceedClicked();
                break;
            case R.id.card_info:
                onErrorActionClicked();
                break;
            default:
                return;
        }

    }

    /**
     * Every method is called from a click handler except onDialogReady, which is called from
     * onActivityCreated.
     */
    public interface ProgressDialogCallback {
        void skipProcessing();

        void onDialogReady();

        void pauseProcessing();

        void resumeProcessing();

        void suspendProcessing();

        void stopProcessing();

        void cancelProcessing();

        void goBack();

        void hideDialog();

        void acceptResult();
        void proceed();

        void dismissFailure();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logged both here and in onResume, so a newly created dialog records two entries.
        ScreenNavigationStats.logScreenNavigation(this.getContext(), "ProgressDialog");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent because the dialog window hosts the view, so the root layout
        // params of the layout file are not applied.
        this.rootView = inflater.inflate(R.layout.fragment_progress_dialog, null, false);
        bindViews(this.rootView);
        // Together with the outside-touch setting, this keeps the dialog open until one of its own
        // actions dismisses it.
        getDialog().setCancelable(false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);

        // swallow the release of the back key
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                // Consumes only the back key's release; other keys return false and keep default
                // handling.
                return keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP;
            }
        });


        try{
            // A fully transparent background lets the layout draw its own card shape. Any failure
            // is printed and the default background stays.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        } catch (Exception e) {
            e.printStackTrace();
        }


        return this.rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ScreenNavigationStats.logScreenNavigation(this.getContext(), "ProgressDialog");
        // Every user type other than FREE gets the buttons hidden and the title shown each time
        // the dialog resumes.
        if (User.INSTANCE.getType() != User.Type.FREE){
            setButtonsVisibility(View.GONE);
            setTitleVisibility(View.VISIBLE);
        }
    }

    public void showTitle(String title) {
        setTitleVisibility(0);
        this.titleView.setText(title);
    }

    public void setTitleVisibility(int visibility) {
        this.titleView.setVisibility(visibility);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            FragmentTransaction ft = manager.beginTransaction();
            // If manager.findFragmentByTag(tag) finds a fragment, only this instance's dialog is re-shown when
            // hidden. Otherwise this fragment is added under tag.
            if (manager.findFragmentByTag(tag) != null) {
                // The tag is already in use, so only this instance's hidden dialog is shown again;
                // nothing is added.
                if (getDialog() != null && !getDialog().isShowing()) {
                    getDialog().show();
                }
            } else {
                ft.add(this,tag);
                ft.commit();
                // Runs the add at once so getDialog is available to callers right after show
                // returns.
                manager.executePendingTransactions();
            }
        } catch (IllegalStateException exception) {
            Log.d(tag, "fragment transaction exception on custom_progress_dialog", exception);
        } catch (NullPointerException exception2) {
            Log.d(tag, "fragment transaction exception on custom_progress_dialog", exception2);
        }

    }

    public void showOverlay() {

        overlayShown = true;
        try {
            // Looked up by id each time rather than through the noticeView field; any exception,
            // such as a null rootView before onCreateView, is ignored.
            rootView.findViewById(R.id.text_notice).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.text_notice).setSelected(true);
        } catch (Exception e) { }
    }

    /**
     * A null hint hides the view. Otherwise icon is a drawable resource id placed on the left,
     * where 0 means no icon.
     */
    public void setHintText(String hint,int icon) {
        if (hint == null) {
            this.hintText.setVisibility(View.GONE);
        } else {
            this.hintText.setText(hint);
            hintText.setCompoundDrawablesWithIntrinsicBounds(icon,0,0,0);

            if (this.hintText.getVisibility() == View.GONE) {
                this.hintText.setVisibility(View.VISIBLE);
            }
        }

    }

    public void onProgress(float percentage, String primary, String secondary) {
        this.status = ProcessingStatus.PROCESSING;
        this.updateProgress(percentage, primary, secondary);
        // Formats the raw percentage into the status text, separately from the integer value given
        // to the progress bar.
        this.setStatusText(getString(R.string.percentage_string, percentage));

        // Once progress reaches 1.0 or more, a notice shown by showOverlay is hidden.
        if (percentage >= 1.0F) {
            if (overlayShown) {
                overlayShown = false;
                try {
                    rootView.findViewById(R.id.text_notice).setVisibility(View.GONE);
                } catch (Exception e) {
                }
            }
        }
    }

    public void dismissSafely() {
        try {
            // Clears the shared processing flag before dismissing, so the reset happens even when
            // dismiss throws.
            BaseProcessingActivity.processingNotified = false;
            this.dismiss();
        } catch (IllegalStateException exception) {
            // dismiss throws IllegalStateException once the host state is saved; this variant
            // allows the state loss instead.
            this.dismissAllowingStateLoss();
        }

    }

    public void showUnavailable() {
        // Recolors the action card and relabels it with the go-premium text. Disabling it stops
        // its clicks until setActionCardVisibility is called with View.VISIBLE again.
        actionCard.setCardBackgroundColor(ContextCompat.getColor(this.getContext(),R.color.colorPrimary));
        doneLabel.setText(this.getContext().getResources().getString(R.string.go_premium));
        this.actionCard.setEnabled(false);
    }


}
