/*
 * Robolectric tests drive AudioCutterActivity through its own views and dialogs, let the real
 * encoding run on worker threads, and check the written files with the ffprobe command-line tool.
 * Each test gets its screen from openCutter, which makes a tone, stores it as the picker's
 * selection and builds the activity, returning once the waveform is ready. The encoding and the
 * waveform work run off the main thread, so waitFor alternates between idling the main looper and
 * sleeping until a condition holds. The helpers are static and package-visible so that
 * AudioMergeTest can reuse select, text, idle, waitFor, seconds and ffprobe.
 */
package com.draranor.audio_video_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.DialogFragment;

import com.alphacoder.waves.views.Waves;
import com.draranor.audio_video_manager.activity.AudioCutterActivity;
import com.draranor.audio_video_manager.batch_processing.usecase.BatchUseCase2;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory.ProcessorType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.util.AppPaths;
import media.AudioItem;
import media.MediaItem;

/** The audio cutter: keep a selection, cut one out (with undo), and the rules and failures around them. */
@RunWith(RobolectricTestRunner.class)
public class AudioCutterTest {

    /**
     * Ends the tap cooldown through VideoCutterTest's helper before each test, so each test's
     * first clicks start from the same state.
     */
    @Before
    public void noTapCooldown() throws Exception {
        VideoCutterTest.endTapCooldown();
    }
    /** The app's output folder (AppPaths resolves Music once per process, so a later test's Environment may differ). */
    private static final File OUT = new File(AppPaths.MUSIC_DIR + AppPaths.AUDIO_CUTTER_DIR);

    @Test
    public void keepsTheTimeDialogSelectionAsM4aAndOffersToOpenIt() {
        AudioCutterActivity cutter = openCutter(10);
        // Each enterTime call opens the time dialog for that label. A start of 2 s and an end of 6
        // s give 6 − 2 = 4 s, shown in the hh:mm:ss:mmm form.
        enterTime(cutter, R.id.start_time, "2");
        enterTime(cutter, R.id.end_time, "6");
        assertEquals("00:00:04:000", text(cutter, R.id.duration));

        cutter.findViewById(R.id.btn_save).performClick();
        // idle(0) runs the main-looper tasks that are already due, so the save dialog exists
        // before getLatestDialog is read.
        idle(0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((AppCompatSpinner) dialog.findViewById(R.id.output_format_sp)).setSelection(1);
        idle(0);
        ((EditText) dialog.findViewById(R.id.file_name_tv)).setText("kept");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File out = new File(OUT, "kept.m4a");
        // Waits until the progress dialog shows its result layout, then checks the 4 s length
        // within ±0.1 s.
        waitFor(() -> resultShown(cutter));
        assertEquals(4.0, seconds(out), 0.1);
        assertEquals("aac", ffprobe(out, "stream=codec_name"));
        assertEquals(cutter.getString(R.string.msg_file_save_complete), ShadowToast.getTextOfLatestToast());
        // The saved file is handed to the media scanner once.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> Uri.fromFile(out).equals(i.getData())).count());

        // The progress dialog's resume button is expected to start an ACTION_VIEW intent whose
        // MIME type starts with "audio".
        progress(cutter).findViewById(R.id.button_resume).performClick();
        Intent open = shadowOf(cutter).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertTrue(open.getType().startsWith("audio"));
    }

    @Test
    public void cutsOutTheSelectionUndoesItAndSavesTheRest() {
        AudioCutterActivity cutter = openCutter(10);
        // Trim mode makes btn_trim remove the selection instead of keeping it. From the 10 s tone
        // the result is about 5 s (±0.15).
        cutter.findViewById(R.id.btn_trim_mode).performClick();
        // cutOut points cutter.filePath at the shorter result, so the path is kept here to check
        // that undo restores it.
        String original = cutter.filePath;
        cutOut(cutter);
        assertEquals(5.0, seconds(new File(cutter.filePath)), 0.15);

        cutter.findViewById(R.id.btn_undo).performClick();
        Waves wave = cutter.findViewById(R.id.waveView);
        // The reloaded waveform must last over 9000 ms, which tells the 10 s original from the
        // roughly 5 s cut.
        waitFor(() -> wave.isWaveformReady() && wave.getDuration() > 9000);
        assertEquals(original, cutter.filePath);
        // After the one undo the button is disabled. With trim mode still on, save is refused with
        // the undo-first message.
        assertFalse(cutter.findViewById(R.id.btn_undo).isEnabled());
        cutter.findViewById(R.id.btn_save).performClick();
        assertEquals(cutter.getString(R.string.message_undo_first_to_proceed_import), ShadowToast.getTextOfLatestToast());

        cutOut(cutter);
        // No format is chosen here, so the spinner's default gives rest.mp3.
        save(cutter, "rest");
        waitFor(() -> resultShown(cutter));
        assertEquals(5.0, seconds(new File(OUT, "rest.mp3")), 0.15);
    }

    @Test
    public void selectionRulesStopWorkThatMakesNoSense() {
        AudioCutterActivity cutter = openCutter(4);
        // A start of 3 s 500 ms is rejected with time_start_after_end, and the dialog stays open
        // until it is cancelled.
        cutter.findViewById(R.id.start_time).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.second_input)).setText("3");
        ((EditText) dialog.findViewById(R.id.millis_input)).setText("500");
        dialog.findViewById(R.id.ok_button).performClick();
        assertEquals(cutter.getString(R.string.time_start_after_end), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.cancel_button).performClick();
        idle(1100);

        Waves wave = cutter.findViewById(R.id.waveView);
        // Dragging from a quarter to 0 and from three quarters to 1 moves the markers to the ends,
        // so the start reads zero. Keeping the whole file is then refused with msg_nothing_to_do.
        drag(wave, 0.25f, 0f);
        drag(wave, 0.75f, 1f);
        assertEquals("00:00:00:000", text(cutter, R.id.start_time));
        cutter.findViewById(R.id.btn_save).performClick();
        assertEquals(cutter.getString(R.string.msg_nothing_to_do), ShadowToast.getTextOfLatestToast());

        cutter.findViewById(R.id.btn_trim_mode).performClick();
        // In trim mode the marker is dragged from the right edge to the middle. Trimming is then
        // expected to be refused as too short.
        drag(wave, 1f, 0.5f);
        cutter.findViewById(R.id.btn_trim).performClick();
        assertEquals(cutter.getString(R.string.msg_duration_too_short), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedFfmpegRunReportsTheFailureAndWritesNothing() {
        AudioCutterActivity cutter = openCutter(4);
        // The source is deleted after the cutter has loaded it, so the failure only shows when
        // ffmpeg runs. The progress message must name source_file_not_found, and no lost.mp3 may
        // appear.
        new File(cutter.filePath).delete();
        save(cutter, "lost");
        waitFor(() -> progress(cutter) != null && text(progress(cutter), R.id.text_message)
                .contains(cutter.getString(R.string.source_file_not_found)));
        assertFalse(new File(OUT, "lost.mp3").exists());
    }

    /** Lists a tone of the given length, saves it as the picker's selection and opens the cutter as the picker does. */
    static AudioCutterActivity openCutter(int seconds) {
        // TestMedia.register returns one Uri per file in the same order, which select relies on.
        File tone = TestMedia.audio("tone.mp3", seconds);
        select(TestMedia.register(tone), tone);
        // The extra key "requested_for" carries the ProcessorType as the picker sends it. setup()
        // runs the activity up to resumed, and the waveform is then built in the background.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioCutterActivity.class)
                .putExtra("requested_for", ProcessorType.AUDIO_CUTTER);
        AudioCutterActivity cutter = Robolectric.buildActivity(AudioCutterActivity.class, intent).setup().get();
        waitFor(() -> waveReady(cutter));
        return cutter;
    }

    /**
     * Pairs files[i] with uris.get(i) by index, so uris needs at least as many entries as there
     * are files. Each AudioItem gets the name, Uri string, duration in ms, a "Download/" folder
     * and the byte size. The selection file is then polled until it has content, since nothing
     * else here waits for the save.
     */
    static void select(List<Uri> uris, File... files) {
        ArrayList<MediaItem> items = new ArrayList<>();
        for (int i = 0; i < files.length; i++) {
            items.add(new AudioItem(files[i].getName(), uris.get(i).toString(), TestMedia.durationMs(files[i]),
                    "Download/", files[i].length()));
        }
        new BatchUseCase2().saveSelectedFiles(RuntimeEnvironment.getApplication(), items);
        File saved = new BatchUseCase2().getSelectionFile(RuntimeEnvironment.getApplication());
        waitFor(() -> saved.length() > 0);
    }

    private static void enterTime(AudioCutterActivity cutter, int label, String seconds) {
        // Opens the time dialog for that label, sets whole seconds with 0 ms, confirms, then
        // advances looper time by 1100 ms.
        cutter.findViewById(label).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.second_input)).setText(seconds);
        ((EditText) dialog.findViewById(R.id.millis_input)).setText("0");
        dialog.findViewById(R.id.ok_button).performClick();
        idle(1100);
    }

    /** Drags a selection marker on the waveform from one fraction of its width to another. */
    private static void drag(Waves wave, float from, float to) {
        // X positions are fractions of the view width: with a width of 1000, from 0.25 gives x =
        // 250. Down, move and up are sent 50 ms apart along the vertical middle.
        long now = SystemClock.uptimeMillis();
        float y = wave.getHeight() / 2f;
        wave.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from * wave.getWidth(), y, 0));
        wave.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, to * wave.getWidth(), y, 0));
        wave.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, to * wave.getWidth(), y, 0));
        idle(0);
    }

    /** Cuts out the selection and waits until the shorter result is loaded. */
    private static void cutOut(AudioCutterActivity cutter) {
        Waves wave = cutter.findViewById(R.id.waveView);
        // The duration before the cut is the baseline. The wait ends only on a ready waveform that
        // is strictly shorter.
        long before = wave.getDuration();
        cutter.findViewById(R.id.btn_trim).performClick();
        waitFor(() -> wave.isWaveformReady() && wave.getDuration() < before);
    }

    /**
     * Leaves the format spinner as it is, types the name and confirms with the positive button.
     */
    private static void save(AudioCutterActivity cutter, String name) {
        cutter.findViewById(R.id.btn_save).performClick();
        idle(0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.file_name_tv)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static boolean waveReady(AudioCutterActivity cutter) {
        return ((Waves) cutter.findViewById(R.id.waveView)).isWaveformReady();
    }

    private static Dialog progress(AudioCutterActivity cutter) {
        // Returns null while no fragment tagged "progressDialog" exists, which lets waitFor
        // conditions poll before the work starts.
        DialogFragment fragment = (DialogFragment) cutter.getSupportFragmentManager().findFragmentByTag("progressDialog");
        return fragment == null ? null : fragment.getDialog();
    }

    private static boolean resultShown(AudioCutterActivity cutter) {
        return progress(cutter) != null && progress(cutter).findViewById(R.id.layout_primary).isShown();
    }

    /**
     * Accepts a Dialog or an Activity. Any other object fails the cast with ClassCastException.
     */
    static String text(Object screen, int id) {
        return ((TextView) (screen instanceof Dialog ? ((Dialog) screen).findViewById(id)
                : ((android.app.Activity) screen).findViewById(id))).getText().toString();
    }

    static void idle(long millis) {
        // Advances Robolectric's paused main-looper clock by the given time and runs every task
        // that falls due. With 0 it runs only the tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds (ffmpeg and the waveform work on other threads). */
    static void waitFor(BooleanSupplier condition) {
        // The 60-second limit is measured on the wall clock. Each round gives 200 ms of looper
        // time and 50 ms of real sleep, so worker threads can post their results.
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            idle(200);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static double seconds(File file) {
        // If ffprobe prints nothing, for example for a missing file, Double.parseDouble throws
        // NumberFormatException.
        return Double.parseDouble(ffprobe(file, "format=duration"));
    }

    static String ffprobe(File file, String entries) {
        // Needs ffprobe on the PATH. "-of csv=p=0" prints the values comma-separated without the
        // section name, for example "pcm_s16le,2". stdout is read to the end before waitFor, and
        // any exception becomes an AssertionError.
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", entries,
                    "-of", "csv=p=0", file.getAbsolutePath()).start();
            String out = new String(process.getInputStream().readAllBytes()).trim();
            process.waitFor();
            return out;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
