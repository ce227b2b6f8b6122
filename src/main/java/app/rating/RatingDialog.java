/*
 * Builds the rating dialog each time show() runs. show() asks the listener for a custom view and
 * the tags, adds one checkbox per tag, toggles the feedback panel as stars change, and the
 * positive button routes the rating. setListener must come before show(), which uses the listener
 * at once.
 */
package app.rating;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;

import com.draranor.audio_video_manager.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Five stars. A rating at or above minRatingForPlayStore goes to the Play Store; a lower one shows
 * the feedback tags and a text field, and is submitted to the listener.
 */
public class RatingDialog {
    private final Activity activity;
    private RatingDialogListener listener;
    /**
     * With the default of 4, ratings of 4 and 5 go to onPlayStoreRating and 1 to 3 go to onSubmit.
     */
    private int minRatingForPlayStore = 4;

    public RatingDialog(Activity activity) {
        this.activity = activity;
    }

    public RatingDialog setListener(RatingDialogListener listener) {
        this.listener = listener;
        return this;
    }

    public RatingDialog setMinRatingForPlayStore(int minRating) {
        this.minRatingForPlayStore = minRating;
        return this;
    }

    public void show() {
        // A non-null custom view replaces the inflated layout but must still hold the rating_bar,
        // feedback_panel, feedback_tags and feedback_text ids looked up below.
        View view = listener.getCustomView(R.layout.dialog_rating);
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.dialog_rating, null);
        }
        RatingBar ratingBar = view.findViewById(R.id.rating_bar);
        View feedbackPanel = view.findViewById(R.id.feedback_panel);
        LinearLayout tagContainer = view.findViewById(R.id.feedback_tags);
        EditText feedbackText = view.findViewById(R.id.feedback_text);

        List<FeedbackTag> tags = listener.getFeedbackTags();
        // boxes is filled in the same order as tags, so index i of one matches index i of the
        // other when the ticked tags are collected.
        List<CheckBox> boxes = new ArrayList<>();
        for (FeedbackTag tag : tags) {
            CheckBox box = new CheckBox(activity);
            box.setText(tag.getText());
            tagContainer.addView(box);
            boxes.add(box);
        }
        // Hidden at start since no star is set; the change listener shows it only for ratings
        // above 0 and below the threshold, e.g. 2 stars with threshold 4.
        feedbackPanel.setVisibility(View.GONE);
        ratingBar.setOnRatingBarChangeListener((bar, rating, fromUser) ->
                feedbackPanel.setVisibility(rating > 0 && rating < minRatingForPlayStore
                        ? View.VISIBLE : View.GONE));

        new AlertDialog.Builder(activity)
                .setTitle(R.string.rating_dialog_title)
                .setView(view)
                .setPositiveButton(R.string.rating_submit, (dialog, which) -> {
                    // The cast truncates, so a bar value of 3.5 counts as 3; a rating of 0 closes
                    // the dialog without calling the listener.
                    int rating = (int) ratingBar.getRating();
                    if (rating == 0) {
                        return;
                    }
                    if (rating >= minRatingForPlayStore) {
                        listener.onPlayStoreRating(rating);
                        return;
                    }
                    List<FeedbackTag> checked = new ArrayList<>();
                    for (int i = 0; i < boxes.size(); i++) {
                        if (boxes.get(i).isChecked()) {
                            checked.add(tags.get(i));
                        }
                    }
                    listener.onSubmit(checked, feedbackText.getText().toString(), rating);
                })
                .setNegativeButton(R.string.rating_later, null)
                .show();
    }
}
