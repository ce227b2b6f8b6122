package app.rating;

import android.view.View;

import java.util.List;

public interface RatingDialogListener {
    /**
     * A view to show instead of the given layout, or null for the dialog's own.
     */
    View getCustomView(int layoutID);

    /**
     * A rating below the Play Store minimum, with the ticked tags and the typed text.
     */
    void onSubmit(List<FeedbackTag> tagList, String feedback, int rating);

    List<FeedbackTag> getFeedbackTags();

    /**
     * A rating at or above the Play Store minimum.
     */
    void onPlayStoreRating(int rating);
}
