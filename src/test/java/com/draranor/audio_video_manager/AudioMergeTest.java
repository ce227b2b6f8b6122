/*
 * Robolectric tests drive AudioMergeActivity with the static helpers of AudioCutterTest and check
 * merged files with ffprobe. openMerger stores the files as the picker's selection and opens the
 * merger, returning when the list adapter is set or an alert dialog appears. The BatchManager
 * singleton is shared process state and is cleared before each test. Starting the merge is
 * expected to behave differently when the queue already holds a job, and one test seeds such a
 * job.
 */
package com.draranor.audio_video_manager;

import static com.draranor.audio_video_manager.AudioCutterTest.ffprobe;
import static com.draranor.audio_video_manager.AudioCutterTest.seconds;
import static com.draranor.audio_video_manager.AudioCutterTest.select;
import static com.draranor.audio_video_manager.AudioCutterTest.text;
import static com.draranor.audio_video_manager.AudioCutterTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.draranor.audio_video_manager.activity.AudioMergeActivity;
import com.draranor.audio_video_manager.batch_processing.batchlistscreen.BatchListActivity;
import com.draranor.audio_video_manager.batch_processing.common.BatchManager;
import com.draranor.audio_video_manager.batch_processing.common.BatchProcess;
import com.draranor.audio_video_manager.model.ProcessingInfo;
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
import java.io.FileWriter;

import adapters.VideoListAdapter;
import app.util.AppPaths;
import media.MediaItem;

/** The audio merger: probe, reorder and drop files, merge them, or queue the merge behind waiting jobs. */
@RunWith(RobolectricTestRunner.class)
public class AudioMergeTest {
    /** The app's output folder (AppPaths resolves Music once per process, so a later test's Environment may differ). */
    private static final File OUT = new File(AppPaths.MUSIC_DIR + AppPaths.MERGED_AUDIO_DIR);

    @Before
    public void emptyQueue() {
        // Removes jobs left by an earlier test, including BatchProcessingTest's, which uses the
        // same singleton.
        BatchManager.getInstance().clearBatch();
    }

    @Test
    public void mergesTheListedFilesInTheirNewOrderIntoTheChosenFormat() {
        // Three tones of 3, 4 and 2 seconds are listed in that order.
        AudioMergeActivity merger = openMerger(TestMedia.audio("one.mp3", 3), TestMedia.audio("two.mp3", 4),
                TestMedia.audio("three.mp3", 2));
        VideoListAdapter rows = (VideoListAdapter) ((RecyclerView) merger.findViewById(R.id.list_videos)).getAdapter();
        assertEquals(3, rows.getItemCount());
        // Moving 2→1 gives one, three, two; moving 1→0 gives three, one, two. Dismissing position
        // 2 drops two, leaving 2 s + 3 s = 5 s, which the output length checks.
        rows.onItemMove(2, 1);
        rows.onItemMove(1, 0);
        rows.onItemDismiss(2);
        assertEquals("three.mp3", ((MediaItem) rows.getVideos().get(0)).getName());
        ((AppCompatSpinner) merger.findViewById(R.id.spinner_merge_format)).setSelection(1);
        AudioCutterTest.idle(0);

        start(merger, "joined");
        File out = new File(OUT, "joined.wav");
        // Completion is detected by the process_completed toast, which is the latest toast once
        // the merge finishes.
        waitFor(() -> merger.getString(R.string.process_completed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(5.0, seconds(out), 0.1);
        assertEquals("pcm_s16le,2", ffprobe(out, "stream=codec_name,channels"));
        // The progress dialog's message must contain the absolute output path.
        assertTrue(text(progress(merger), R.id.text_message).contains(out.getAbsolutePath()));
    }

    @Test
    public void aQueueWithJobsTakesTheMergeAsABatchJob() {
        // A waiting converter job is seeded with only an output name. With it in the queue,
        // starting the merge is expected to add a second job rather than merge at once.
        BatchManager.getInstance().addProcess(new BatchProcess.BatchJobBuilder().setProcessorType(ProcessorType.AUDIO_CONVERTER)
                .setProcessingInfo(new ProcessingInfo(null, "converted.mp3", null)).build(RuntimeEnvironment.getApplication()));
        AudioMergeActivity merger = openMerger(TestMedia.audio("one.mp3", 3), TestMedia.audio("two.mp3", 4));

        start(merger, "queued");
        waitFor(() -> BatchManager.getInstance().getProcesses().size() == 2);
        BatchProcess job = BatchManager.getInstance().getProcesses().get(1);
        assertEquals(ProcessorType.AUDIO_MERGER, job.getProcessorType());
        // The queued job keeps the output path and both media items, opens BatchListActivity, and
        // writes no file yet.
        assertEquals(new File(OUT, "queued.mp3").getAbsolutePath(), job.getProcessingInfo().getOutputPath());
        assertEquals(2, job.getMediaItems().size());
        waitFor(() -> shadowOf(merger).peekNextStartedActivity() != null);
        assertEquals(BatchListActivity.class.getName(), shadowOf(merger).getNextStartedActivity().getComponent().getClassName());
        assertFalse(new File(OUT, "queued.mp3").exists());
    }

    @Test
    public void aFileWithoutAudioIsDroppedAndOneFileIsNotEnoughToMerge() throws Exception {
        // A file holding plain text is placed next to the generated tones under an .mp3 name.
        File broken = new File(TestMedia.audio("one.mp3", 3).getParentFile(), "broken.mp3");
        try (FileWriter writer = new FileWriter(broken)) {
            writer.write("not audio");
        }
        AudioMergeActivity merger = openMerger(TestMedia.audio("one.mp3", 3), broken);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The probe is expected to report the bad file by name in an alert. Confirming it leaves
        // one row, and starting with one file gives low_file_count_error_msg.
        assertTrue(text(dialog, android.R.id.message).contains("broken.mp3"));
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AudioCutterTest.idle(0);
        assertEquals(1, ((RecyclerView) merger.findViewById(R.id.list_videos)).getAdapter().getItemCount());

        merger.findViewById(R.id.btn_start).performClick();
        assertEquals(merger.getString(R.string.low_file_count_error_msg), ShadowToast.getTextOfLatestToast());
    }

    /** Saves the files as the picker's selection, opens the merger as the picker does and waits for the probes. */
    private static AudioMergeActivity openMerger(File... files) {
        select(TestMedia.register(files), files);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioMergeActivity.class)
                .putExtra("requested_for", ProcessorType.AUDIO_MERGER);
        AudioMergeActivity merger = Robolectric.buildActivity(AudioMergeActivity.class, intent).setup().get();
        // Either outcome ends the wait: a ready list, or the alert raised when a file cannot be
        // probed.
        waitFor(() -> ((RecyclerView) merger.findViewById(R.id.list_videos)).getAdapter() != null
                || ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return merger;
    }

    private static void start(AudioMergeActivity merger, String name) {
        // idle(0) lets the name dialog appear before it is filled with the name and confirmed.
        merger.findViewById(R.id.btn_start).performClick();
        AudioCutterTest.idle(0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.filename_edit_text)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static Dialog progress(AudioMergeActivity merger) {
        // Unlike AudioCutterTest's helper, this one throws NullPointerException when no
        // "progressDialog" fragment exists, so it is called only after the completion toast.
        return ((DialogFragment) merger.getSupportFragmentManager().findFragmentByTag("progressDialog")).getDialog();
    }
}
