/*
 * Exercises the video cutter through its UI, trimming or cutting a range of a 12 s test clip. The
 * file also hosts the helpers other tool tests import: open walks home, picker and tool, save
 * waits for the result alert, and ffprobe and duration read the written files. idle sleeps in real
 * time while also advancing Robolectric's paused main looper, so other threads get wall-clock time
 * and posted main-thread tasks still run. leaveNoState runs after each test, advancing past the
 * tap cooldown and resetting BatchManager and the AppPaths counters, which are static and would
 * otherwise carry into the next test.
 */
package com.draranor.audio_video_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.draranor.audio_video_manager.activity.MediaPickerActivity;
import com.draranor.audio_video_manager.activity.VideoCutterActivity;
import com.draranor.audio_video_manager.batch_processing.common.BatchManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Set;
import java.util.function.BooleanSupplier;

import app.bugreport.BugReportRepository;
import app.util.AppPaths;
import app.util.AppUtils;

/** The video cutter: keep a range (trim) or remove it (cut), from the home screen through the picker. */
@RunWith(RobolectricTestRunner.class)
public class VideoCutterTest {

    @After
    public void settle() {
        leaveNoState();
    }

    @Test
    public void trimKeepsTheRangeAndOpensTheOutput() throws Exception {
        TestMedia.register(TestMedia.video("clip.mp4", 12));
        VideoCutterActivity cutter = openCutter();
        typeTime(cutter, R.id.start_time_text, "00:00:01.000");
        // Durations read HH:MM:SS:mmm; a 12 s clip starting at 1.000 leaves 00:00:11:000.
        assertEquals("00:00:11:000", text(cutter, R.id.duration_text));

        save(cutter, "clip_trim");
        File output = new File(AppPaths.MOVIES_DIR + "/AudioCutter/VideoCutter/clip_trim.mp4");
        // savedMessage checks the alert's title and returns its message, which must be the
        // output's absolute path.
        assertEquals(output.getAbsolutePath(), savedMessage());
        assertEquals(11.0, duration(output), 0.3);
        assertEquals(Set.of("video", "audio"), Set.of(ffprobe(output, "stream=codec_type").split("\n")));
        String defaultCommand = BugReportRepository.INSTANCE.getCurrentReport().getCommand();
        // With the default preset the input comes right after -hide_banner, so no seek precedes
        // it.
        assertTrue(defaultCommand, defaultCommand.startsWith("[-y, -hide_banner, -i, "));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        Intent view = shadowOf(cutter).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/mp4", view.getType());
        assertTrue(view.getData().getPath().endsWith("/Movies/AudioCutter/VideoCutter/clip_trim.mp4"));

        // Fast is the processor's turbo preset: it seeks before reading the input.
        save(cutter, "clip_fast", R.id.radio_fast);
        String fastCommand = BugReportRepository.INSTANCE.getCurrentReport().getCommand();
        // Here -ss 00:00:01.000 sits before -i, the seek-before-input form.
        assertTrue(fastCommand, fastCommand.startsWith("[-y, -hide_banner, -ss, 00:00:01.000, -i, "));
        assertEquals(11.0, duration(new File(AppPaths.MOVIES_DIR + "/AudioCutter/VideoCutter/clip_fast.mp4")), 0.3);
    }

    @Test
    public void aReopenedTimeKeepsItsMilliseconds() throws Exception {
        TestMedia.register(TestMedia.video("clip.mp4", 12));
        VideoCutterActivity cutter = openCutter();
        // The start is reopened and confirmed without edits; if milliseconds were dropped the
        // duration would read 11:000 instead of 12.000 − 1.050 = 10.950.
        typeTime(cutter, R.id.start_time_text, "00:00:01.050");
        cutter.findViewById(R.id.start_time_text).performClick();
        idle(0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals("00:00:10:950", text(cutter, R.id.duration_text));
    }

    @Test
    public void cutRemovesTheRangeAndJoinsThePieces() throws Exception {
        TestMedia.register(TestMedia.video("clip.mp4", 12));
        VideoCutterActivity cutter = openCutter();
        // Cut mode plus the re-encode switch; the range 1 s to 3 s is then removed.
        cutter.findViewById(R.id.cut_mode_switch).performClick();
        cutter.findViewById(R.id.reencode_switch).performClick();
        typeTime(cutter, R.id.start_time_text, "00:00:01.000");
        typeTime(cutter, R.id.end_time_text, "00:00:03.000");
        // Removing 2 s of 12 s leaves 00:00:10:000.
        assertEquals("00:00:10:000", text(cutter, R.id.duration_text));

        save(cutter, "clip_cut");
        File output = new File(AppPaths.MOVIES_DIR + "/AudioCutter/VideoCutter/clip_cut.mp4");
        assertEquals(output.getAbsolutePath(), savedMessage());
        assertEquals(10.0, duration(output), 0.3);
        assertEquals(Set.of("video", "audio"), Set.of(ffprobe(output, "stream=codec_type").split("\n")));
        // The intermediate piece written under TEMP_DIR must be gone after the join.
        assertFalse("temporary pieces are deleted", new File(AppPaths.TEMP_DIR, "video_trimmer_1.mp4").exists());
    }

    @Test
    public void lockedFormatsTheWholeVideoRemovedAndAFailedRunAreRefused() throws Exception {
        File video = TestMedia.video("clip.mp4", 12);
        TestMedia.register(video);
        VideoCutterActivity cutter = openCutter();
        Spinner formats = cutter.findViewById(R.id.format_spinner3);
        // Position 4 is locked for a free user: the spinner returns to 0 and a dialog offers the
        // feature.
        formats.setSelection(4);
        idle(0);
        assertEquals("back on the input's format, mp4", 0, formats.getSelectedItemPosition());
        assertEquals(cutter.getString(R.string.enable_features_for_format),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.format_title)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        // In cut mode the default range is the whole video, 0 to 12 s, so Start only shows a toast
        // and opens no sheet.
        cutter.findViewById(R.id.cut_mode_switch).performClick();
        cutter.findViewById(R.id.button_start).performClick();
        assertEquals(cutter.getString(R.string.uncut_msg), ShadowToast.getTextOfLatestToast());
        assertNull(sheet(cutter));

        // Back to trim mode, then the source is deleted after it was picked, so the run must fail
        // and write nothing.
        cutter.findViewById(R.id.cut_mode_switch).performClick();
        assertTrue(video.delete());
        save(cutter, "clip_gone");
        assertTrue(alertMessage().startsWith(cutter.getString(R.string.processing_failed)));
        assertFalse(new File(AppPaths.MOVIES_DIR + "/AudioCutter/VideoCutter/clip_gone.mp4").exists());
    }

    /**
     * What the app keeps in static fields must not reach the next test: the tap cooldown ends (the task that ends it
     * runs), and the counts are a fresh install's (no batch jobs, nothing processed: they decide the free limits).
     */
    static void leaveNoState() {
        // Advancing the looper by a second runs tasks due within it, including the one that ends
        // the tap cooldown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        freshInstall();
    }

    /**
     * Resets the batch queue, the processing flag and both counts, which decide the free limits.
     */
    private static void freshInstall() {
        BatchManager.getInstance().clearBatch();
        AppPaths.processingFlag = false;
        AppPaths.setPendingCount(0);
        AppPaths.setCompletedCount(0);
    }

    /**
     * From the home screen: the tool's button, the picker (files tapped, then Next where it has one), the tool.
     * Counts and a tap cooldown left by an earlier test that did not settle are cleared first.
     */
    /** The app's static option-tap cooldown may be left on by a test that ended within its second. */
    static void endTapCooldown() throws Exception {
        // The private static setAdCooldown is found with getDeclaredMethod, made accessible, and
        // invoked with a null receiver and false.
        Method endCooldown = AppUtils.class.getDeclaredMethod("setAdCooldown", boolean.class);
        endCooldown.setAccessible(true);
        endCooldown.invoke(null, false);
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(int toolButton, String... names) throws Exception {
        // Cleared before opening as well, because an earlier test may have ended without settling.
        freshInstall();
        endTapCooldown();
        MediaPickerActivity picker = MediaPickerTest.openPicker(toolButton);
        for (String name : names) MediaPickerTest.tap(picker, name);
        // Only multi-select pickers get a Next tap; single-select pickers get none.
        if (picker.isMultiSelectEnabled()) picker.findViewById(R.id.picker_next_button).performClick();
        Intent next = MediaPickerTest.nextActivity(picker);
        // The intent the picker fired is turned into a real activity: its class is loaded by name,
        // and setup runs it from create through resume.
        return (T) Robolectric.buildActivity(AppLauncher.loadClass(next.getComponent().getClassName()), next).setup().get();
    }

    private static VideoCutterActivity openCutter() throws Exception {
        VideoCutterActivity cutter = open(R.id.video_cutter_button, "clip.mp4");
        // The end time reads the full 12 s only once the clip has been read.
        waitFor(() -> "00:00:12:000".equals(text(cutter, R.id.end_time_text)));
        return cutter;
    }

    /** Taps a time and types a new one into the time dialog. */
    private static void typeTime(Activity screen, int field, String time) throws Exception {
        screen.findViewById(field).performClick();
        idle(0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's EditText is found by walking its decor view.
        findEdit(dialog.getWindow().getDecorView()).setText(time);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    /** Start → the output settings sheet: taps the choices, names the output and saves; waits for the run to end. */
    private static void save(VideoCutterActivity cutter, String name, int... choices) throws Exception {
        cutter.findViewById(R.id.button_start).performClick();
        idle(0);
        Dialog sheet = sheet(cutter).getDialog();
        // Choices are tapped before the name is typed and before saving.
        for (int choice : choices) sheet.findViewById(choice).performClick();
        ((EditText) sheet.findViewById(R.id.file_name_input)).setText(name);
        sheet.findViewById(R.id.primary_button).performClick();
        waitForAlert();
    }

    static DialogFragment sheet(Activity screen) {
        // Returns null when no sheet with the controllerDialog tag is present, as the
        // locked-format test checks.
        return (DialogFragment) ((AppCompatActivity) screen).getSupportFragmentManager().findFragmentByTag("controllerDialog");
    }

    /** Waits (at most 60 s) for an alert with a message, e.g. the saved or failed report. */
    static void waitForAlert() throws Exception {
        // Needs an AlertDialog that is showing with a non-empty message.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && !alertMessage().isEmpty());
    }

    static String alertMessage() {
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // An empty string when the dialog has no message view, so waitForAlert keeps polling.
        return message == null ? "" : message.getText().toString();
    }

    private static String savedMessage() {
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.file_saved),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        return alertMessage();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static EditText findEdit(View view) {
        // Depth-first, returning the first EditText in child order, or null if there is none.
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText edit = findEdit(((ViewGroup) view).getChildAt(i));
                if (edit != null) return edit;
            }
        }
        return null;
    }

    static void idle(int seconds) throws InterruptedException {
        // Runs seconds × 10 + 1 steps of 100 ms: idle(0) is one step, and idle(1) is 11 steps,
        // about 1.1 s of both real and looper time.
        for (int i = 0; i <= seconds * 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    static void waitFor(BooleanSupplier condition) throws Exception {
        // Up to 600 idle(0) steps, about 60 s; the final assertion evaluates the condition once
        // more, so a late success still passes.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) idle(0);
        assertTrue("timed out", condition.getAsBoolean());
    }

    static double duration(File file) throws Exception {
        // ffprobe prints the duration in seconds, e.g. 11.0 for the trimmed clip.
        return Double.parseDouble(ffprobe(file, "format=duration"));
    }

    /** ffprobe's values for the entries, one a line, e.g. "stream=codec_name". */
    static String ffprobe(File file, String entries) throws Exception {
        // csv=p=0 prints bare values without section names, one line per entry.
        Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", entries, "-of", "csv=p=0",
                file.getAbsolutePath()).start();
        // Standard output is read fully before waitFor, so a full pipe cannot block the process; a
        // non-zero exit fails the test.
        String out = new String(process.getInputStream().readAllBytes()).trim();
        assertEquals(0, process.waitFor());
        return out;
    }
}
