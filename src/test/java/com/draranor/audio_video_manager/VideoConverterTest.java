/*
 * Checks the video converter end to end on real media. TestMedia makes clips with ffmpeg and
 * serves them as the MediaStore, and the helpers imported from VideoCutterTest open the tool
 * through home and picker. ffprobe then inspects the written files. One test renames the audio
 * track and sets its language, converts to spinner position 4, and probes the container, codecs,
 * tags and duration, then removes the audio track and converts again. The other picks two videos
 * and checks that both buttons of the settings sheet queue one job per video, but only Convert
 * starts a service. settle clears the app's static state after every test.
 */
package com.draranor.audio_video_manager;

import static com.draranor.audio_video_manager.VideoCutterTest.alertMessage;
import static com.draranor.audio_video_manager.VideoCutterTest.duration;
import static com.draranor.audio_video_manager.VideoCutterTest.ffprobe;
import static com.draranor.audio_video_manager.VideoCutterTest.idle;
import static com.draranor.audio_video_manager.VideoCutterTest.open;
import static com.draranor.audio_video_manager.VideoCutterTest.sheet;
import static com.draranor.audio_video_manager.VideoCutterTest.text;
import static com.draranor.audio_video_manager.VideoCutterTest.waitFor;
import static com.draranor.audio_video_manager.VideoCutterTest.waitForAlert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.draranor.audio_video_manager.activity.VideoConverterActivity;
import com.draranor.audio_video_manager.batch_processing.batchlistscreen.BatchListActivity;
import com.draranor.audio_video_manager.batch_processing.common.BatchManager;
import com.draranor.audio_video_manager.batch_processing.common.BatchProcess;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory.ProcessorType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;
import java.util.Set;

import app.util.AppPaths;

/**
 * The video converter: a picked video in another container, with the chosen tracks and their edited titles and
 * languages; several go to the batch.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoConverterTest {

    @After
    public void settle() {
        VideoCutterTest.leaveNoState();
    }

    @Test
    public void convertsToTheChosenFormatWithTheChosenTracks() throws Exception {
        TestMedia.register(TestMedia.video("clip.mp4", 4));
        VideoConverterActivity screen = open(R.id.video_converter_button, "clip.mp4");
        // The label shows the first audio track only once the picked video has been read.
        waitFor(() -> text(screen, R.id.audio_label).equals("Audio 1"));
        ((Spinner) screen.findViewById(R.id.output_format_spinner)).setSelection(4);
        Dialog tracks = trackSheet(screen);
        ((RecyclerView) tracks.findViewById(R.id.optionList)).getChildAt(0).findViewById(R.id.stream_options_button).performClick();
        idle(0);
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.titleEditTextView)).setText("Commentary");
        EditText language = edit.findViewById(R.id.languageEditText);
        language.setText("en-US");
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // en-US is refused with an error on the field and the dialog stays open; the three-letter
        // eng is then accepted.
        assertEquals(screen.getString(R.string.language_not_valid), language.getError().toString());
        language.setText("eng");
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        // The label now shows the edited title instead of "Audio 1".
        assertEquals("Commentary", text(screen, R.id.audio_label));

        File mkv = convert(screen, "clip");
        // The extension follows the chosen format, under MOVIES_DIR/AudioCutter/VideoConverter.
        assertEquals(new File(AppPaths.MOVIES_DIR + "/AudioCutter/VideoConverter/clip.mkv"), mkv);
        assertTrue(ffprobe(mkv, "format=format_name").contains("matroska"));
        // A set comparison ignores stream order, and duplicate lines collapse, so this checks the
        // kinds of streams rather than their count.
        assertEquals(Set.of("h264,video", "aac,audio"), Set.of(ffprobe(mkv, "stream=codec_name,codec_type").split("\n")));
        assertTrue(ffprobe(mkv, "stream_tags=title").contains("Commentary"));
        assertTrue(ffprobe(mkv, "stream_tags=language").contains("eng"));
        // A 4 s clip must stay within 0.2 s of its length.
        assertEquals(4.0, duration(mkv), 0.2);

        // A fresh sheet is opened after the cooldown; deleteCheck drops the audio track.
        trackSheet(screen).findViewById(R.id.deleteCheck).performClick();
        idle(0);
        assertEquals(screen.getString(R.string.no_audio_track), text(screen, R.id.audio_label));
        // A new name keeps the first output intact; only a video stream remains.
        assertEquals("h264,video", ffprobe(convert(screen, "clip_silent"), "stream=codec_name,codec_type"));
    }

    @Test
    public void severalVideosAreQueuedInTheirOwnFormat() throws Exception {
        TestMedia.register(TestMedia.video("a.mp4", 2), TestMedia.video("b.mp4", 3));
        VideoConverterActivity screen = open(R.id.video_converter_button, "a.mp4", "b.mp4");
        waitFor(() -> ((RecyclerView) screen.findViewById(R.id.video_list_view)).getChildCount() == 2);
        // With several videos picked, the format is "Original", so each job keeps its input's
        // container, hence .mp4 below.
        assertEquals("Original", screen.selectedFormat);
        // The sheet's second button (Cancel) queues the jobs and starts none; Convert, on an emptied queue, starts them.
        for (int button : new int[]{R.id.secondary_button, R.id.primary_button}) {
            // The queue is emptied at the start of each round, so after the loop it holds only the
            // last round's two jobs.
            BatchManager.getInstance().clearBatch();
            idle(1);
            screen.findViewById(R.id.process_bt).performClick();
            idle(0);
            sheet(screen).getDialog().findViewById(button).performClick();
            // Polls until the click has started an activity, then checks that it is the batch
            // list.
            waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
            assertEquals(BatchListActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            // A started service is expected only after the primary (Convert) button.
            assertEquals(button == R.id.primary_button, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        }

        List<BatchProcess> jobs = BatchManager.getInstance().getProcesses();
        assertEquals(2, jobs.size());
        for (int i = 0; i < 2; i++) {
            assertEquals(ProcessorType.VIDEO_CONVERTER, jobs.get(i).getProcessorType());
            // "ab".charAt(i) yields a then b: jobs are in pick order, each named after its input.
            assertEquals(AppPaths.MOVIES_DIR + "/AudioCutter/VideoConverter/" + "ab".charAt(i) + ".mp4",
                    jobs.get(i).getProcessingInfo().getOutputPath());
        }
    }

    /** The audio track sheet, after the 1 s in which the screen ignores a second tap. */
    private static Dialog trackSheet(VideoConverterActivity screen) throws Exception {
        // Idles past the one-second tap cooldown before tapping, because a tap inside it would be
        // ignored.
        idle(1);
        screen.findViewById(R.id.audio_label).performClick();
        idle(0);
        // Found by the TRACK_FRAGMENT tag; the sheet's views live in the fragment's dialog.
        return ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("TRACK_FRAGMENT")).getDialog();
    }

    /**
     * After the 1 s in which the screen ignores a second tap, Process → the settings sheet: names the output,
     * Convert; returns the file the saved report names.
     */
    private static File convert(VideoConverterActivity screen, String name) throws Exception {
        idle(1);
        screen.findViewById(R.id.process_bt).performClick();
        idle(0);
        Dialog settings = sheet(screen).getDialog();
        ((EditText) settings.findViewById(R.id.file_name_input)).setText(name);
        settings.findViewById(R.id.primary_button).performClick();
        // Waits for the result alert; its message is "Saved to " plus the output path, which
        // becomes the returned File.
        waitForAlert();
        assertTrue(alertMessage(), alertMessage().startsWith("Saved to "));
        return new File(alertMessage().substring("Saved to ".length()));
    }
}
