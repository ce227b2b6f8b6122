/*
 * Outcomes of RatingHelper's report prompt: confirmed or dismissed.
 */
package app.rating;

public interface RatingCallback {
    void onConfirm();

    void onDismiss();
}
