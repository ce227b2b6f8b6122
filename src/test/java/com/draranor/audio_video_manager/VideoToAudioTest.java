/*
 * Tests the video-to-audio screen using helpers shared with VideoCutterTest: open starts the
 * screen from its home button with the named clips picked, and waitFor and idle drive the looper.
 * A single video is extracted through the output-name dialog, and its file is found from the
 * "Saved to" alert and inspected with ffprobe. Picking several videos instead queues one job each
 * in BatchManager, opens the batch list and starts BatchProcessingService. After each test, state
 * is reset through VideoCutterTest.leaveNoState.
 */
package com.draranor.audio_video_manager;

import static com.draranor.audio_video_manager.VideoCutterTest.alertMessage;
import static com.draranor.audio_video_manager.VideoCutterTest.duration;
import static com.draranor.audio_video_manager.VideoCutterTest.ffprobe;
import static com.draranor.audio_video_manager.VideoCutterTest.findEdit;
import static com.draranor.audio_video_manager.VideoCutterTest.idle;
import static com.draranor.audio_video_manager.VideoCutterTest.open;
import static com.draranor.audio_video_manager.VideoCutterTest.text;
import static com.draranor.audio_video_manager.VideoCutterTest.waitFor;
import static com.draranor.audio_video_manager.VideoCutterTest.waitForAlert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.draranor.audio_video_manager.activity.VideoToAudioActivity;
import com.draranor.audio_video_manager.batch_processing.batchlistscreen.BatchListActivity;
import com.draranor.audio_video_manager.batch_processing.common.BatchManager;
import com.draranor.audio_video_manager.batch_processing.common.BatchProcess;
import com.draranor.audio_video_manager.batch_processing.service.BatchProcessingService;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory.ProcessorType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import app.util.AppPaths;

/** Video to audio: the audio of a picked video as a file of the chosen format; several go to the batch. */
@RunWith(RobolectricTestRunner.class)
public class VideoToAudioTest {

    /**
     * JUnit runs this after every test, including failed ones, so the reset happens even when an
     * assertion fails.
     */
    @After
    public void settle() {
        VideoCutterTest.leaveNoState();
    }

    @Test
    public void theAudioTrackBecomesMp3OrIsCopiedToM4a() throws Exception {
        // One 4-second clip; both extracted files should last 4 seconds.
        TestMedia.register(TestMedia.video("clip.mp4", 4));
        VideoToAudioActivity screen = open(R.id.video_to_audio_button, "clip.mp4");
        // The sample-rate label stays empty until the video's probe has finished.
        waitFor(() -> !text(screen, R.id.sample_rate_label).isEmpty());
        assertEquals("Audio 1", text(screen, R.id.audio_track_label));

        File mp3 = extract(screen, "clip_audio");
        // Extracted audio goes to AudioCutter/VideoToAudio under the music folder, with the
        // default ".mp3" extension added to the typed name.
        assertEquals(new File(AppPaths.MUSIC_DIR + "/AudioCutter/VideoToAudio/clip_audio.mp3"), mp3);
        assertEquals("mp3", ffprobe(mp3, "stream=codec_name"));
        assertEquals(4.0, duration(mp3), 0.2);

        screen.findViewById(R.id.format_label).performClick();
        idle(0);
        // The format choice opens as a dialog fragment tagged "FORMAT_FRAGMENT".
        DialogFragment sheet = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("FORMAT_FRAGMENT");
        ((RecyclerView) sheet.getDialog().findViewById(R.id.optionList)).getChildAt(0).performClick();
        idle(0);
        assertEquals("m4a", text(screen, R.id.format_label));
        File m4a = extract(screen, "clip_copy");
        // AAC in an m4a container shows that the audio track was copied, not re-encoded.
        assertEquals("aac", ffprobe(m4a, "stream=codec_name"));
        assertEquals(4.0, duration(m4a), 0.2);
    }

    @Test
    public void severalVideosAreQueuedForTheBatch() throws Exception {
        TestMedia.register(TestMedia.video("a.mp4", 2), TestMedia.video("b.mp4", 3));
        VideoToAudioActivity screen = open(R.id.video_to_audio_button, "a.mp4", "b.mp4");
        // Waits until both picked videos are shown as rows.
        waitFor(() -> ((RecyclerView) screen.findViewById(R.id.video_list_view)).getChildCount() == 2);
        screen.findViewById(R.id.process_bt).performClick();
        idle(0);
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        // Keeping the original names makes the outputs a.mp3 and b.mp3 instead of names typed by
        // hand.
        name.findViewById(R.id.keep_names_check).performClick();
        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);

        assertEquals(BatchListActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(BatchProcessingService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        List<BatchProcess> jobs = BatchManager.getInstance().getProcesses();
        // One batch job for each picked video, kept in pick order.
        assertEquals(2, jobs.size());
        for (int i = 0; i < 2; i++) {
            assertEquals(ProcessorType.VIDEO_TO_AUDIO, jobs.get(i).getProcessorType());
            // "ab".charAt(i) gives 'a' for the first job and 'b' for the second.
            assertEquals(AppPaths.MUSIC_DIR + "/AudioCutter/VideoToAudio/" + "ab".charAt(i) + ".mp3",
                    jobs.get(i).getProcessingInfo().getOutputPath());
        }
    }

    /** Process → the output name dialog → OK; waits for the saved report and returns the file it names. */
    private static File extract(VideoToAudioActivity screen, String name) throws Exception {
        screen.findViewById(R.id.process_bt).performClick();
        idle(0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // findEdit searches the dialog's view tree for its text field.
        findEdit(dialog.getWindow().getDecorView()).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Processing runs in the background; the alert appears only when it ends.
        waitForAlert();
        assertTrue(alertMessage(), alertMessage().startsWith("Saved to "));
        // The saved path is the rest of the alert message after "Saved to ".
        return new File(alertMessage().substring("Saved to ".length()));
    }
}
