/*
 * The user types a message about a job, and the screen writes it as a new entry under the feedback
 * path of the realtime database, together with the job details taken from the launching intent.
 * The screen thanks the user and closes as soon as the write has been started; it does not wait
 * for the write to finish.
 */
package com.draranor.audio_video_manager.feedback;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.draranor.audio_video_manager.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.database.FirebaseDatabase;

import java.util.Locale;

import app.helper.ReportHelper;
import app.util.AppUtils;

/**
 * Feedback on a failed job: the user's message goes out together with the job's input info,
 * executed command and output path (the extras "file_info_msg_for_feedback",
 * "executed_command_for_feedback" and "output_file_path_for_feedback").
 */
public class FeedbackActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        setTitle(R.string.feedback);
        EditText messageInput = findViewById(R.id.feedback_message);
        findViewById(R.id.feedback_send).setOnClickListener(v -> {
            String message = messageInput.getText().toString().trim();
            // Blank or whitespace-only text is ignored, and the screen stays open.
            if (message.isEmpty()) return;
            send(message);
            AppUtils.showToast(this, getString(R.string.thank_you_text), Toast.LENGTH_SHORT);
            finish();
        });
    }

    private void send(String message) {
        // When uploading is not allowed, nothing is written, but the click handler still shows the
        // thanks toast and closes the screen.
        if (!ReportHelper.canUpload(this, null)) {
            return;
        }
        Feedback feedback = new Feedback(null, message,
                getIntent().getStringExtra("file_info_msg_for_feedback"),
                getIntent().getStringExtra("executed_command_for_feedback"),
                getIntent().getStringExtra("output_file_path_for_feedback"));
        // The segments are joined with no separator, for example "production/" + "feedback/" +
        // "V2000133" gives "production/feedback/V2000133".
        String path = FirebaseDatabaseKey.PRODUCTION_ROOT.getValue()
                + FirebaseDatabaseKey.FEEDBACK.getValue()
                + String.format(Locale.US, "V%d", 2000133);
        // push adds a child under a generated key, so each feedback is a new entry. The write
        // finishes asynchronously, and a failure is only recorded to Crashlytics.
        FirebaseDatabase.getInstance().getReference(path).push()
                .setValue(feedback)
                .addOnFailureListener(e -> FirebaseCrashlytics.getInstance().recordException(e));
    }
}
