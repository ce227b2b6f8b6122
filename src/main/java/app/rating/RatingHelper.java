/*
 * Singleton that schedules a delayed report prompt on the main thread and keeps the shown dialog
 * so cancel can close it. At most one prompt is pending, because each showRatingPrompt call
 * cancels the previous one first.
 */
package app.rating;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.draranor.audio_video_manager.R;

/**
 * After a failed or cancelled job, asks the user after a short delay whether to report the
 * problem. cancel drops a pending prompt and closes a shown one.
 */
public class RatingHelper {
    public static final RatingHelper INSTANCE = new RatingHelper();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AlertDialog dialog;

    private RatingHelper() {
    }

    public void showRatingPrompt(Activity activity, int delaySeconds, RatingCallback callback) {
        cancel();
        handler.postDelayed(() -> {
            // The activity may be finishing or gone when the delay ends; the prompt is then
            // skipped rather than shown on a dead window.
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            dialog = new AlertDialog.Builder(activity)
                    .setTitle(R.string.rating_prompt_title)
                    .setMessage(R.string.rating_prompt_message)
                    .setPositiveButton(R.string.rating_prompt_report, (d, which) -> callback.onConfirm())
                    .setNegativeButton(R.string.rating_later, (d, which) -> callback.onDismiss())
                    .setOnCancelListener(d -> callback.onDismiss())
                    .show();
        }, delaySeconds * 1000L);
    }

    public void cancel() {
        // A null token removes every callback and message queued on this handler, which here means
        // any pending prompt.
        handler.removeCallbacksAndMessages(null);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
