/*
 * End-to-end tests of the audio converter under Robolectric: the app writes real encoded files,
 * which are then checked by running the ffprobe command-line tool. Each test seeds a selection
 * through openConverter, picks options with choose, and starts the job through convert or
 * nameDialog. Conversion and probing run on background threads, so waitFor alternates real sleeps
 * with simulated looper time. Static user, queue and counter state is reset before each test, and
 * the looper is advanced after each so a pending cooldown reset runs.
 */
package com.draranor.audio_video_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.draranor.audio_video_manager._enum.User;
import com.draranor.audio_video_manager.activity.AudioConverterActivity;
import com.draranor.audio_video_manager.batch_processing.batchlistscreen.BatchListActivity;
import com.draranor.audio_video_manager.batch_processing.common.BatchManager;
import com.draranor.audio_video_manager.batch_processing.common.BatchProcess;
import com.draranor.audio_video_manager.batch_processing.usecase.BatchUseCase2;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory.ProcessorType;
import com.draranor.bugreport.model.BugReport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.BooleanSupplier;

import app.util.AppPaths;
import media.AudioItem;
import media.MediaItem;

/** The audio converter: from the home screen to a converted file in Music/AudioCutter/AudioConverter. */
@RunWith(RobolectricTestRunner.class)
public class AudioConverterTest {
    /** The device's Music folder as the app took it when first loaded (tests of one run share it). */
    private static final File OUT_DIR = new File(AppPaths.MUSIC_DIR, "AudioCutter/AudioConverter");

    /** Static state earlier runs leave: the user type, the queue, the saved-file count that raises the free limit. */
    @Before
    public void freeUserWithEmptyQueue() throws Exception {
        // Done first so the earliest option taps in this test are not swallowed.
        VideoCutterTest.endTapCooldown();
        User.INSTANCE.setType(User.Type.FREE);
        BatchManager.getInstance().clearBatch();
        AppPaths.audioFileCount = 0;
    }

    /** Lets the static option-tap cooldown run out, as the next test's looper would drop its reset. */
    @After
    public void endCooldown() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void convertsOneFileToMp3AndToFlac() throws Exception {
        // A 3-second source whose probed settings fill the buttons checked below.
        File input = TestMedia.audio("tone.wav", 3);
        List<Uri> uris = TestMedia.register(input);
        Activity home = AppLauncher.start();
        // The home button only starts the converter, with the tool named in the extra; the test
        // then opens the screen itself.
        home.findViewById(R.id.audio_converter_button).performClick();
        assertEquals(ProcessorType.AUDIO_CONVERTER,
                shadowOf(home).getNextStartedActivity().getSerializableExtra("REQUESTED_FOR"));
        Activity screen = openConverter(uris, input);
        // The probe filled in the source's settings.
        assertEquals("wav", text(screen, R.id.formateButton));
        assertEquals("Mono", text(screen, R.id.audioChannelButton));
        assertEquals("44100", text(screen, R.id.sampleRateButton));

        choose(screen, R.id.formateButton, "FORMAT_FRAGMENT", "mp3");
        assertEquals("mp3", text(screen, R.id.formateButton));
        // Same source and settings except the format; the probe shows channels, rate and length
        // kept.
        File mp3 = convert(screen, "tone_mp3", ".mp3");
        assertEquals("mp3 audio 1 44100 3.0", probe(mp3));
        assertEquals("File Saved", ShadowToast.getTextOfLatestToast());
        // The result dialog names the full output path.
        assertTrue(message(ShadowDialog.getLatestDialog()).contains(mp3.getAbsolutePath()));

        choose(screen, R.id.formateButton, "FORMAT_FRAGMENT", "flac");
        assertEquals("flac audio 1 44100 3.0", probe(convert(screen, "tone_flac", ".flac")));
    }

    @Test
    public void subscriberSettingsReachTheOutput() throws Exception {
        // Subscribed, so pro options apply without the unlock prompt.
        User.INSTANCE.setType(User.Type.SUBSCRIBED);
        File input = TestMedia.audio("tone.wav", 2);
        Activity screen = openConverter(TestMedia.register(input), input);
        choose(screen, R.id.formateButton, "FORMAT_FRAGMENT", "aac (.m4a)");
        choose(screen, R.id.audioChannelButton, "AUDIO_CHANNEL_FRAGMENT", "Stereo");
        choose(screen, R.id.sampleRateButton, "SAMPLE_RATE_FRAGMENT", "22050");
        ((CompoundButton) screen.findViewById(R.id.advancedSwitch)).setChecked(true);
        choose(screen, R.id.bitrateButton, "BITRATE_FRAGMENT", "96");
        // With no option, choose only opens the metadata editor; its first row becomes the title
        // tag checked below.
        choose(screen, R.id.metadataButton, "METADATA_FRAGMENT", null);
        DialogFragment editor = (DialogFragment) ((AppCompatActivity) screen).getSupportFragmentManager()
                .findFragmentByTag("METADATA_FRAGMENT");
        RecyclerView rows = editor.getDialog().findViewById(R.id.metadataRecyclerView);
        ((EditText) rows.getChildAt(0).findViewById(R.id.inputEditText)).setText("My Song");
        editor.getDialog().findViewById(R.id.saveMetadataButton).performClick();

        File output = convert(screen, "tone_settings", ".m4a");
        assertEquals("aac audio 2 22050 2.0", probe(output));
        // One ffprobe call returns the stream bit rate, then the title tag, one per line.
        String[] rateAndTitle = ffprobe(output, "stream=bit_rate:format_tags=title").split("\n");
        // Bits per second over 1000 must be within 2 of 96, e.g. 95800 gives 95.8.
        assertEquals(96, Integer.parseInt(rateAndTitle[0]) / 1000.0, 2);
        assertEquals("My Song", rateAndTitle[1]);
    }

    @Test
    public void corruptInputFailsLeavesNoOutputAndIsReportedWithItsMail() throws Exception {
        // Clears recorded database writes so only this run's report is found.
        HelpTest.databaseValues().clear();
        File input = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "bad.mp3");
        input.getParentFile().mkdirs();
        // 8 KiB of seeded random bytes under an .mp3 name; the fixed seed gives the same bad input
        // every run.
        byte[] noise = new byte[8192];
        new Random(22).nextBytes(noise);
        Files.write(input.toPath(), noise);
        TestMedia.register(input);
        Activity screen = VideoCutterTest.open(R.id.audio_converter_button, "bad.mp3");
        waitFor(() -> text(screen, R.id.formateButton).length() > 0 && !ShadowDialog.getLatestDialog().isShowing());
        screen.findViewById(R.id.startButton).performClick();
        // Names the output bad_out without keeping source names.
        nameDialog("bad_out", false);
        // Done once the result dialog's message starts with the processing-failed string.
        waitFor(() -> message(ShadowDialog.getLatestDialog()).startsWith(screen.getString(R.string.processing_failed)));
        // A failed run leaves no partial file in the output folder.
        assertFalse(new File(OUT_DIR, "bad_out.mp3").exists());

        // The failed run's report (its ffmpeg command) is uploaded, and the dialog offers its mail.
        Map<String, Object> written = HelpTest.waitForDatabase("production/bug_reports/AudioCutter/V2000133/");
        // The first written key is the report's path; its last segment is the report ID quoted in
        // the mail.
        String path = written.keySet().iterator().next();
        // Each written value is a map whose first value is the report itself.
        BugReport report = (BugReport) ((Map<?, ?>) written.get(path)).values().iterator().next();
        assertTrue(report.getCommand(), report.getCommand().contains("-i"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent mail = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mailto data is decoded before matching, and the body must end with the ID and a
        // newline.
        assertTrue(Uri.decode(mail.getData().toString()).endsWith("&body=Report ID: " + path.substring(path.lastIndexOf('/') + 1) + "\n"));
    }

    @Test
    public void freeUserQueuesTwoFilesButNotThreeNorProOptions() throws Exception {
        File a = TestMedia.audio("a.wav", 1);
        File b = TestMedia.audio("b.mp3", 1);
        File c = TestMedia.audio("c.ogg", 1);
        Activity three = openConverter(TestMedia.register(a, b, c), a, b, c);
        // With three different sources the format shows Original, not one probed value.
        assertEquals("Original", text(three, R.id.formateButton));
        // A pro option (a sample rate of its own) brings the unlock prompt and keeps the old value.
        choose(three, R.id.sampleRateButton, "SAMPLE_RATE_FRAGMENT", "22050");
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btn_go_pro).isShown());
        assertEquals("Original", text(three, R.id.sampleRateButton));
        ShadowDialog.getLatestDialog().dismiss();
        // A free user may queue two files: three bring the limit prompt instead of the name dialog.
        three.findViewById(R.id.startButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.findViewById(R.id.btn_go_pro).isShown());
        // The refused start queued nothing.
        assertEquals(0, BatchManager.getInstance().getPendingCount());
        prompt.dismiss();

        Activity two = openConverter(TestMedia.register(a, b), a, b);
        two.findViewById(R.id.startButton).performClick();
        // Empty name with keep names on: each output takes its source's file name, extension
        // included, as the paths below show.
        nameDialog("", true);
        waitFor(() -> BatchManager.getInstance().getPendingCount() == 2);
        List<BatchProcess> jobs = BatchManager.getInstance().getProcesses();
        assertEquals(ProcessorType.AUDIO_CONVERTER, jobs.get(0).getProcessorType());
        assertEquals(new File(OUT_DIR, "a.wav").getPath(), jobs.get(0).getProcessingInfo().getOutputPath());
        assertEquals(new File(OUT_DIR, "b.mp3").getPath(), jobs.get(1).getProcessingInfo().getOutputPath());
        // After queuing, the app moves on to the batch list screen.
        waitFor(() -> shadowOf(two).peekNextStartedActivity() != null);
        assertEquals(BatchListActivity.class.getName(), shadowOf(two).getNextStartedActivity().getComponent().getClassName());
    }

    /** Saves the selection as the picker does and opens the converter with the picker's intent. */
    private static Activity openConverter(List<Uri> uris, File... files) throws Exception {
        // Items pair files with uris by position, so both must come in the same order.
        ArrayList<MediaItem> items = new ArrayList<>();
        for (int i = 0; i < files.length; i++) {
            items.add(new AudioItem(files[i].getName(), uris.get(i).toString(), 1000, "Download/", files[i].length()));
        }
        // A one-element array lets the anonymous callback set the flag.
        boolean[] saved = {false};
        BatchUseCase2 selection = new BatchUseCase2();
        selection.setSaveCallback(new BatchUseCase2.SaveCallback() {
            @Override
            public void onSuccess() {
                saved[0] = true;
            }

            @Override
            public void onError(Throwable throwable) {
                // A failed save fails the test at once instead of ending in the timeout.
                throw new AssertionError(throwable);
            }
        });
        selection.saveSelectedFiles(RuntimeEnvironment.getApplication(), items);
        // Waits for the background save, since the screen reads the selection when it starts.
        waitFor(() -> saved[0]);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioConverterActivity.class)
                .putExtra("requested_for", ProcessorType.AUDIO_CONVERTER);
        Activity screen = Robolectric.buildActivity(AudioConverterActivity.class, intent).setup().get();
        // Loaded (and for one file probed) once the format shows and the loading dialog is gone.
        waitFor(() -> text(screen, R.id.formateButton).length() > 0 && !ShadowDialog.getLatestDialog().isShowing());
        return screen;
    }

    /** Opens an option sheet (or the metadata editor, with no option) and taps the row with the given name. */
    private static void choose(Activity screen, int button, String tag, String option) {
        // Two simulated seconds let the cooldown from the previous tap pass, so this click is not
        // ignored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        screen.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        if (option == null) return;
        DialogFragment sheet = (DialogFragment) ((AppCompatActivity) screen).getSupportFragmentManager().findFragmentByTag(tag);
        RecyclerView rows = sheet.getDialog().findViewById(R.id.optionList);
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            // Scrolling first makes the row's view holder exist; rows off screen have none.
            rows.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            View row = rows.findViewHolderForAdapterPosition(i).itemView;
            // Labels are trimmed and compared exactly, so "aac (.m4a)" must match the shown text.
            if (((TextView) row.findViewById(R.id.media_name)).getText().toString().trim().equals(option)) {
                row.performClick();
                break;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the job, names its output and waits for the saved file. */
    private static File convert(Activity screen, String name, String extension) throws Exception {
        // The path the result dialog must name.
        File output = new File(OUT_DIR, name + extension);
        screen.findViewById(R.id.startButton).performClick();
        nameDialog(name, false);
        // Done once the result dialog names the output path; an error dialog never matches, so
        // that case ends in the timeout.
        waitFor(() -> message(ShadowDialog.getLatestDialog()).contains(output.getPath()));
        return output;
    }

    /**
     * Idles so the save dialog is showing, fills its name and keep-names box, and presses the
     * positive button.
     */
    private static void nameDialog(String name, boolean keepNames) {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.output_name_input)).setText(name);
        ((CheckBox) dialog.findViewById(R.id.keep_names_check)).setChecked(keepNames);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String message(Dialog dialog) {
        // Gives empty text when there is no dialog, it is dismissed or it has no message view, so
        // polling before a dialog exists does not throw.
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 50 ms sleep plus 200 ms of looper time: about 10 s of wall time
        // and 40 s simulated.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        // Checked once more, so a condition that turned true in the last round still passes.
        assertTrue("timed out", done.getAsBoolean());
    }

    /** "codec type channels sample-rate seconds" of the file's only stream. */
    private static String probe(File file) throws Exception {
        // ffprobe prints fields in its own order, sample rate before channels, so indexes 3 and 2
        // are swapped to give the documented layout.
        String[] lines = ffprobe(file, "stream=codec_name,codec_type,channels,sample_rate:format=duration").split("\n");
        // Five values mean exactly one stream.
        assertEquals(5, lines.length);
        return lines[0] + " " + lines[1] + " " + lines[3] + " " + lines[2] + " "
                + Math.round(Double.parseDouble(lines[4]) * 10) / 10.0;
    }

    private static String ffprobe(File file, String entries) throws Exception {
        // nw=1:nk=1 drops section wrappers and key names, leaving bare values.
        Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", entries,
                "-of", "default=nw=1:nk=1", file.getAbsolutePath()).start();
        // All output is read before waitFor, so a full pipe cannot block the process.
        String out = new String(process.getInputStream().readAllBytes()).trim();
        process.waitFor();
        return out;
    }
}
