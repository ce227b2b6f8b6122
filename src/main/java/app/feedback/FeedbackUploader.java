/*
 * Sends one feedback message to the Firebase Realtime Database when ReportHelper allows the
 * upload, and records a failed write to Crashlytics.
 */
package app.feedback;

import android.content.Context;

import com.draranor.audio_video_manager.feedback.Feedback;
import com.draranor.audio_video_manager.feedback.FirebaseDatabaseKey;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.database.FirebaseDatabase;

import java.util.Locale;

import app.helper.ReportHelper;

/**
 * Writes a user's feedback text to a new node under production/feedback/V<version>.
 */
public class FeedbackUploader {
    private final Context context;

    public FeedbackUploader(Context context) {
        this.context = context;
    }

    public void upload(String message) {
        if (!ReportHelper.canUpload(context, null)) {
            return;
        }
        // Joins the root key, the feedback key and the fixed version; Locale.US keeps the digits
        // ASCII, giving "V2000133".
        String path = FirebaseDatabaseKey.PRODUCTION_ROOT.getValue()
                + FirebaseDatabaseKey.FEEDBACK.getValue()
                + String.format(Locale.US, "V%d", 2000133);
        // push adds a child with a generated key, so earlier feedback is kept; only the message
        // field of Feedback is filled.
        FirebaseDatabase.getInstance().getReference(path).push()
                .setValue(new Feedback(null, message, null, null, null))
                .addOnFailureListener(e -> FirebaseCrashlytics.getInstance().recordException(e));
    }
}
