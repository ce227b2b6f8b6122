/*
 * Robolectric tests that drive the tool screens' toolbar menus, the processing result dialog and
 * the rating dialog, then check the intents started, the fragments shown and the values written to
 * the FirebaseDatabase instance's private values map. Every test except
 * converterMenusOpenTheSettingsAndTheFaqOnce opens its tool through openTool, which saves a
 * one-file selection with BatchUseCase2 before building the activity. Saving and uploading happen
 * off the main thread. For that reason the helpers alternate real sleeps with advancing the main
 * looper: idle runs a fixed number of rounds, and waitForDatabase polls until keys under a path
 * prefix appear. clearReports resets static state before each test, because that state outlives a
 * test within one JVM.
 */
package com.draranor.audio_video_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.draranor.audio_video_manager.activity.AudioConverterActivity;
import com.draranor.audio_video_manager.activity.AudioCutterActivity;
import com.draranor.audio_video_manager.batch_processing.usecase.BatchUseCase2;
import com.draranor.audio_video_manager.feedback.Feedback;
import com.draranor.audio_video_manager.module.BaseProcessingActivity;
import com.draranor.bugreport.model.BugReport;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory.ProcessorType;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.bugreport.BugReportRepository;
import app.util.AppPaths;
import app.util.AppPreferences;
import app.util.AppUtils;
import media.AudioItem;
import media.MediaItem;

/** Help, support e-mail, rating and bug reports, reached from the tool screens. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    /** Static state of earlier tests in this JVM: the database stand-in, the report buffer, the "reported" flag. */
    @Before
    public void clearReports() throws Exception {
        // The map is emptied so that waitForDatabase sees only this test's writes. Otherwise a key
        // left under the same prefix by an earlier test would end the wait at once and break the
        // one-entry size checks.
        databaseValues().clear();
        // Both the stored reports and the current report of the repository singleton are emptied,
        // so the failed-run test starts with no report at all.
        BugReportRepository.INSTANCE.clearReports();
        BugReportRepository.INSTANCE.clearCurrentReport();
        // This static flag is not reset by building a new activity, so it has to be cleared here
        // or it keeps the value an earlier run gave it.
        BaseProcessingActivity.processingNotified = false;
    }

    /**
     * The FAQ dialog is found by its fragment tag, its rows are counted, one row is expanded by a
     * click, and the dialog is then closed with its own button.
     */
    @Test
    public void converterHelpMenuOpensTheFaqFromItsAsset() throws Exception {
        // The second argument of TestMedia.audio is a length in seconds. Elsewhere a 3-second file
        // reads back as a duration of about 3000 ms.
        Activity converter = openTool(AudioConverterActivity.class, ProcessorType.AUDIO_CONVERTER, TestMedia.audio("tone.mp3", 2));
        ((Toolbar) converter.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_help, 0);
        // Each idle round sleeps 100 ms of real time and advances the main looper by 500 ms, so
        // two rounds give the dialog fragment time to commit and its list time to lay out.
        idle(2);

        // The fragment is looked up by the tag "FAQ_PAGE" rather than by type. The converterMenus
        // test counts that same tag.
        DialogFragment faq = (DialogFragment) ((AppCompatActivity) converter).getSupportFragmentManager().findFragmentByTag("FAQ_PAGE");
        RecyclerView list = faq.getDialog().findViewById(R.id.faq_recycler_view);
        // The adapter holds five entries, and the first row shown is the question about where
        // files are saved.
        assertEquals(5, list.getAdapter().getItemCount());
        View first = list.getChildAt(0);
        assertTrue(((TextView) first.findViewById(R.id.question_text)).getText().toString().contains("Where are my files saved?"));
        LinearLayout answer = first.findViewById(R.id.item_content);
        // Rows start collapsed: the answer container stays GONE until its row is clicked.
        assertEquals(View.GONE, answer.getVisibility());
        first.performClick();
        idle(1);
        // The row at position 0 is fetched again after the click, so the assertion checks whatever
        // view the list shows there now, even if it rebound the row.
        answer = list.getChildAt(0).findViewById(R.id.item_content);
        assertEquals(View.VISIBLE, answer.getVisibility());
        // The expanded answer holds two child views.
        assertEquals(2, answer.getChildCount());

        faq.getDialog().findViewById(R.id.faq_close_button).performClick();
        idle(1);
        // Either state counts as closed: removal may still be in progress or already finished,
        // depending on how far the looper has run.
        assertTrue(faq.isRemoving() || !faq.isAdded());
    }

    /**
     * For each of the three converters, the settings action and the help action are fired, and
     * each page must then exist exactly once in the screen's fragment manager.
     */
    @Test
    public void converterMenusOpenTheSettingsAndTheFaqOnce() throws Exception {
        // One audio file and one video file are registered. The loop gives the tone to the audio
        // converter (i == 0) and the clip to the two video-based tools.
        TestMedia.register(TestMedia.audio("tone.mp3", 2), TestMedia.video("clip.mp4", 2));
        int[] tools = {R.id.audio_converter_button, R.id.video_to_audio_button, R.id.video_converter_button};
        for (int i = 0; i < tools.length; i++) {
            AppCompatActivity screen = VideoCutterTest.open(tools[i], i == 0 ? "tone.mp3" : "clip.mp4");
            idle(2);
            Menu menu = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu();
            // Both actions are fired before a single idle, so their fragment transactions are
            // committed together.
            menu.performIdentifierAction(R.id.action_settings, 0);
            menu.performIdentifierAction(R.id.action_help, 0);
            idle(1);
            List<String> tags = new ArrayList<>();
            for (Fragment page : screen.getSupportFragmentManager().getFragments()) tags.add(page.getTag());
            // Collections.frequency counts matching tags over every fragment in the manager. A
            // result of 1 means the page was added once, neither missing nor duplicated.
            assertEquals(1, Collections.frequency(tags, "SETTINGS_PAGE"));
            assertEquals(1, Collections.frequency(tags, "FAQ_PAGE"));
        }
    }

    /**
     * The support menu item must start an ACTION_SENDTO mailto intent whose body carries device
     * details.
     */
    @Test
    public void cutterSupportMenuWritesAMailWithTheDeviceInfo() throws Exception {
        Activity cutter = openTool(AudioCutterActivity.class, ProcessorType.AUDIO_CUTTER, TestMedia.audio("tone.mp3", 2));
        // Activities started while the tool was set up are dropped, so the next started activity
        // is the one the menu item launches.
        shadowOf(cutter).clearNextStartedActivities();
        ((Toolbar) cutter.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.support_menu_item, 0);

        Intent mail = shadowOf(cutter).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        Uri data = mail.getData();
        assertEquals("mailto", data.getScheme());
        // The subject and the body are both Uri.encode-d query parts. Only the part up to "&body="
        // is compared exactly, because the body varies with the device.
        assertTrue(data.toString().startsWith("mailto:support@app.example?subject=" + Uri.encode("Feedback: Audio Video Manager (version 2000133)") + "&body="));
        // The API level is read from Build.VERSION.SDK_INT and encoded the same way, so the check
        // holds for whatever SDK level Robolectric runs.
        assertTrue(data.toString().contains(Uri.encode("API Version: " + android.os.Build.VERSION.SDK_INT)));
    }

    @Test
    public void failedRunIsUploadedAsABugReportAndTheReportMailCarriesItsId() throws Exception {
        // A listed file that is gone when the cutter opens it: the copy fails, so its ffmpeg import runs and fails.
        // (A corrupt but readable file fails earlier, at the probe, with "Could not load the file" and no run.)
        File gone = TestMedia.audio("gone.mp3", 2);
        // register returns URIs in the order of its arguments, so index 0 is the URI of the file
        // that is deleted next.
        Uri uri = TestMedia.register(gone).get(0);
        gone.delete();
        // The four-argument overload reuses the URI already obtained; the three-argument one would
        // register the now-deleted file a second time.
        Activity cutter = openTool(AudioCutterActivity.class, ProcessorType.AUDIO_CUTTER, gone, uri);

        // Report keys are full paths: a base path, the tool's name, a version segment and then the
        // report key. This call waits until at least one key under that prefix is written.
        Map<String, Object> written = waitForDatabase("production/bug_reports/AudioCutter/V2000133/");
        assertEquals(1, written.size());
        String path = written.keySet().iterator().next();
        // The value at that path is a map holding a single BugReport.
        Map<?, ?> reports = (Map<?, ?>) written.get(path);
        assertEquals(1, reports.size());
        BugReport report = (BugReport) reports.values().iterator().next();
        // The ffmpeg command recorded in the report must contain an input option, and it is shown
        // as the message if the check fails.
        assertTrue(report.getCommand(), report.getCommand().contains("-i"));
        assertTrue(report.getErrorMessage().trim().length() > 0);

        // After the failure, the progress dialog (fragment tag "progressDialog") shows a card that
        // sends the report by mail.
        DialogFragment progress = (DialogFragment) ((AppCompatActivity) cutter).getSupportFragmentManager().findFragmentByTag("progressDialog");
        View reportCard = progress.getDialog().findViewById(R.id.card_action);
        assertEquals(View.VISIBLE, reportCard.getVisibility());
        shadowOf(cutter).clearNextStartedActivities();
        reportCard.performClick();
        idle(1);

        Intent mail = shadowOf(cutter).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The report ID is the last path segment. For example, a path "a/b/k" gives "k".
        String key = path.substring(path.lastIndexOf('/') + 1);
        // The whole URI is compared: an encoded subject, then a body holding only the "Report ID:
        // <key>" line and a newline.
        assertEquals("mailto:support@app.example?subject=" + Uri.encode("Audio Video Manager Bug report | Version 2000133") + "&body="
                + Uri.encode("Report ID: " + key + "\n"), mail.getData().toString());
    }

    /**
     * A rating of 2 with a checked tag and typed text uploads a Feedback entry and starts a mail.
     * A rating of 5 instead opens a market: details URI naming the app's package.
     */
    @Test
    public void lowRatingSendsFeedbackAndTopRatingOpensThePlayStore() throws Exception {
        Activity cutter = openTool(AudioCutterActivity.class, ProcessorType.AUDIO_CUTTER, TestMedia.audio("tone.mp3", 2));
        shadowOf(cutter).clearNextStartedActivities();

        // What the result dialog's "Feedback" button runs (BaseProcessingActivity.pauseProcessing).
        AppUtils.showRateUsDialog((AppCompatActivity) cutter, true);
        // ShadowDialog keeps the dialog shown most recently, which is the rating dialog just
        // opened.
        AlertDialog rating = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RatingBar) rating.findViewById(R.id.rating_bar)).setRating(2);
        // The rating decides the path taken. Low ratings reveal the feedback panel and make the
        // positive button send feedback; the top rating hides the panel, as checked further down.
        assertEquals(View.VISIBLE, rating.findViewById(R.id.feedback_panel).getVisibility());
        ((CheckBox) ((LinearLayout) rating.findViewById(R.id.feedback_tags)).getChildAt(1)).setChecked(true);
        ((EditText) rating.findViewById(R.id.feedback_text)).setText("The output sounds muffled");
        // The positive button triggers the upload and the mail. The idle lets the looper run what
        // the button posts.
        rating.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1);

        // Feedback is written under its own versioned path. The stored message starts with the
        // typed text and includes "Rating: 2"; the checked tag is not asserted.
        Map<String, Object> feedback = waitForDatabase("production/feedback/V2000133/");
        String message = ((Feedback) feedback.values().iterator().next()).getMsg();
        assertTrue(message, message.startsWith("The output sounds muffled") && message.contains("Rating: 2"));
        Intent mail = shadowOf(cutter).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The same typed text is encoded into the mail body.
        assertTrue(mail.getData().toString().contains("body=" + Uri.encode("The output sounds muffled")));

        AppUtils.showRateUsDialog((AppCompatActivity) cutter, true);
        // The dialog is fetched again because the second call creates a new one.
        rating = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RatingBar) rating.findViewById(R.id.rating_bar)).setRating(5);
        assertEquals(View.GONE, rating.findViewById(R.id.feedback_panel).getVisibility());
        rating.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1);
        Intent store = shadowOf(cutter).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.draranor.audio_video_manager", store.getData().toString());
    }

    /**
     * The rating prompt appears only once the job counter allows it, and never again after the
     * rating is marked done.
     */
    @Test
    public void rateUsAsksOnlyOnceEnoughJobsAreDoneAndUntilRated() throws Exception {
        // The cast gives access to stopProcessing, which the test calls directly instead of
        // pressing the result dialog's button.
        BaseProcessingActivity cutter = (BaseProcessingActivity) openTool(AudioCutterActivity.class, ProcessorType.AUDIO_CUTTER, TestMedia.audio("tone.mp3", 2));
        // The result dialog's "Rate us" button runs stopProcessing; the frequency defaults to 2 jobs.
        AppPaths.audioFileCount = 0;
        // assertSame compares identities, so an unchanged latest dialog means no dialog was
        // created while the counter was 0.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        cutter.stopProcessing();
        assertSame(before, ShadowDialog.getLatestDialog());

        // With the counter at 1, the next call shows the dialog that holds the rating bar.
        AppPaths.audioFileCount = 1;
        cutter.stopProcessing();
        android.app.Dialog rating = ShadowDialog.getLatestDialog();
        assertNotNull(rating.findViewById(R.id.rating_bar));
        rating.dismiss();

        // Once the preference marks the rating as done, the latest dialog stays the one dismissed
        // above, even with the counter still at 1.
        AppPreferences.markRateUsDone(cutter);
        cutter.stopProcessing();
        assertSame(rating, ShadowDialog.getLatestDialog());
    }

    /** Opens a tool as the picker does: the selection saved by BatchUseCase2, then the tool's intent. */
    private static Activity openTool(Class<? extends Activity> tool, ProcessorType type, File file) throws Exception {
        // The file is registered first, and its single URI is passed on.
        return openTool(tool, type, file, TestMedia.register(file).get(0));
    }

    private static Activity openTool(Class<? extends Activity> tool, ProcessorType type, File file, Uri uri) throws Exception {
        ArrayList<MediaItem> items = new ArrayList<>();
        // The third and fourth AudioItem arguments are the same for every file, whatever its real
        // length. file.length() supplies the size in bytes.
        items.add(new AudioItem(file.getName(), uri.toString(), 2000, "Download", file.length()));
        // Two separate BatchUseCase2 instances are used, one to save and one to find the selection
        // file, so they share only what is on disk.
        new BatchUseCase2().saveSelectedFiles(RuntimeEnvironment.getApplication(), items);
        File saved = new BatchUseCase2().getSelectionFile(RuntimeEnvironment.getApplication());
        // The save finishes on another thread, so this loop polls for up to 50 × 100 ms = 5 s
        // until the file has content. It does not fail when time runs out.
        for (int i = 0; i < 50 && saved.length() == 0; i++) Thread.sleep(100);
        // The tool reads its ProcessorType from the "requested_for" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), tool).putExtra("requested_for", type);
        // setup() takes the activity through create, start and resume. idle(10) then gives about 1
        // s of real time and 5 s of looper time for the tool to load the selection.
        Activity activity = Robolectric.buildActivity(tool, intent).setup().get();
        idle(10);
        return activity;
    }

    /** The realtime database stand-in's values under a path, once the upload thread wrote some. */
    static Map<String, Object> waitForDatabase(String prefix) throws Exception {
        // The returned map is the live map shared with the upload thread, not a copy.
        Map<String, Object> values = databaseValues();
        Map<String, Object> found = new HashMap<>();
        // Up to 50 rounds of idle(1) are run. If nothing is found, an empty map comes back, and
        // the caller's size check or iterator().next() then fails.
        for (int i = 0; i < 50 && found.isEmpty(); i++) {
            idle(1);
            // Iteration holds the map's monitor, which keeps out any writer that locks the same
            // map.
            synchronized (values) {
                for (Map.Entry<String, Object> entry : values.entrySet())
                    if (entry.getKey().startsWith(prefix)) found.put(entry.getKey(), entry.getValue());
            }
        }
        return found;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> databaseValues() throws Exception {
        // Reflection reads the private "values" field. Because getInstance returns the same
        // instance each time, the map persists across tests and is cleared in clearReports.
        Field field = FirebaseDatabase.class.getDeclaredField("values");
        field.setAccessible(true);
        return (Map<String, Object>) field.get(FirebaseDatabase.getInstance());
    }

    /**
     * The real sleep gives background threads time to run. idleFor then advances the main looper's
     * clock by 500 ms and runs the tasks that come due.
     */
    private static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }
}
