/*
 * Tests with native graphics and a fixed screen size walk from the home screen into the audio
 * converter, then run the queued jobs through BatchProcessingService. openConverter resolves each
 * registered Uri through MediaStoreSource2 and saves the items as the picker's selection. It then
 * opens the converter and waits until every file is listed. start fills the name dialog and waits
 * for the service intent, which each test uses to build the service by hand. The tests then poll
 * BatchManager's shared job list until nothing is pending and compare statuses, ffprobe output and
 * batch-list rows.
 */
package com.draranor.audio_video_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draranor.audio_video_manager._enum.User;
import com.draranor.audio_video_manager.activity.AudioConverterActivity;
import com.draranor.audio_video_manager.batch_processing.batchlistscreen.BatchListActivity;
import com.draranor.audio_video_manager.batch_processing.common.BatchManager;
import com.draranor.audio_video_manager.batch_processing.common.BatchProcess;
import com.draranor.audio_video_manager.batch_processing.service.BatchProcessingService;
import com.draranor.audio_video_manager.batch_processing.usecase.BatchUseCase2;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory.ProcessorType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.mediastore.MediaStoreSource2;
import media.MediaItem;
import resource.Resource;

/**
 * Several files at once: the audio converter queues one job per file, BatchProcessingService converts them one after
 * another and the batch list shows them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class BatchProcessingTest {
    /**
     * Its shadow records the services started from the app, and the tests build
     * BatchProcessingService from the recorded intent.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The queue is the app's singleton: each test starts with it empty. */
    @Before
    public void emptyQueue() {
        BatchManager.getInstance().clearBatch();
    }

    /** A subscription that a test took ends with it. */
    @After
    public void freeUser() {
        User.INSTANCE.setType(User.Type.FREE);
    }

    /** Three files under one typed name (a subscriber's batch: a free user may queue two) give three outputs. */
    @Test
    public void audioConverterQueuesThreeFilesAndTheServiceConvertsThemOneAfterAnother() throws Exception {
        User.INSTANCE.setType(User.Type.SUBSCRIBED);
        AudioConverterActivity converter = openConverter(TestMedia.audio("one.mp3", 3), TestMedia.audio("two.mp3", 4),
                TestMedia.audio("three.mp3", 5));
        start(converter, "tones");

        // Confirming opens BatchListActivity and starts BatchProcessingService. The intent is kept
        // and used to build the service by hand.
        assertEquals(BatchListActivity.class.getName(), shadowOf(converter).getNextStartedActivity().getComponent().getClassName());
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        assertEquals(BatchProcessingService.class.getName(), serviceIntent.getComponent().getClassName());
        List<BatchProcess> jobs = BatchManager.getInstance().getProcesses();
        assertEquals(3, jobs.size());

        // startCommand(0, 1) passes flags 0 and start id 1. Right after it, only the first job is
        // RUNNING and the second is still QUEUED, so jobs run one at a time.
        ServiceController<BatchProcessingService> service = Robolectric.buildService(BatchProcessingService.class, serviceIntent)
                .create().startCommand(0, 1);
        assertEquals(BatchProcess.StatusCode.RUNNING, jobs.get(0).getStatusCode());
        assertEquals(BatchProcess.StatusCode.QUEUED, jobs.get(1).getStatusCode());
        // The list is opened before the jobs finish, so its rows must follow the status changes.
        BatchListActivity list = Robolectric.buildActivity(BatchListActivity.class).setup().get();
        waitFor(() -> BatchManager.getInstance().getPendingCount() == 0);

        for (BatchProcess job : jobs) assertEquals(BatchProcess.StatusCode.SUCCESSFUL, job.getStatusCode());
        // With a typed name the first output is that name and later ones get _1 and _2 suffixes.
        // probe reports the codec and the length rounded to a tenth.
        assertEquals("mp3 3.0", probe(output(jobs.get(0), "tones.mp3")));
        assertEquals("mp3 4.0", probe(output(jobs.get(1), "tones_1.mp3")));
        assertEquals("mp3 5.0", probe(output(jobs.get(2), "tones_2.mp3")));
        // The service is expected to stop itself once the queue is empty.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        RecyclerView rows = list.findViewById(R.id.batch_list);
        // Idling lets the RecyclerView lay out its rows. Without that,
        // findViewHolderForAdapterPosition can return null.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, rows.getAdapter().getItemCount());
        String done = list.getString(R.string.batch_status_done);
        for (int i = 0; i < 3; i++) {
            TextView status = rows.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.status_label);
            assertTrue(status.getText().toString(), status.getText().toString().contains(done));
        }
        // Writes an image of the finished list under target/screenshots.
        AppLauncher.screenshot(list, new File("target/screenshots/batch-list.png"));
    }

    /** Cancelling the running job from the list ends it as cancelled, with no output left, and the queue goes on. */
    @Test
    public void cancellingTheRunningJobFromTheListMovesOnToTheNextJob() throws Exception {
        // A free user, reset by freeUser, queuing two files with their own names kept.
        AudioConverterActivity converter = openConverter(TestMedia.audio("one.mp3", 3), TestMedia.audio("two.wav", 4));
        start(converter, null);
        BatchListActivity list = Robolectric.buildActivity(BatchListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.batch_list);
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildService(BatchProcessingService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The first row's remove button is clicked while that job runs.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.remove_button).performClick();
        waitFor(() -> BatchManager.getInstance().getPendingCount() == 0);

        List<BatchProcess> jobs = BatchManager.getInstance().getProcesses();
        assertEquals(BatchProcess.StatusCode.CANCELLED, jobs.get(0).getStatusCode());
        assertEquals(BatchProcess.StatusCode.SUCCESSFUL, jobs.get(1).getStatusCode());
        // The cancelled job leaves no one.mp3. The next job still gives two.wav with 16-bit PCM, 4
        // s long.
        assertFalse(output(jobs.get(0), "one.mp3").exists());
        assertEquals("pcm_s16le 4.0", probe(output(jobs.get(1), "two.wav")));
        shadowOf(Looper.getMainLooper()).idle();
        TextView status = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.status_label);
        assertTrue(status.getText().toString().contains(list.getString(R.string.batch_status_cancelled)));
    }

    /** Home → Audio converter, with the picked files saved as the picker saves them; the converter screen on them. */
    private AudioConverterActivity openConverter(File... files) throws Exception {
        List<Uri> uris = TestMedia.register(files);
        // Only the home screen's launch intent is checked here. The converter itself is built
        // below with its own intent.
        Activity home = AppLauncher.start();
        home.findViewById(R.id.audio_converter_button).performClick();
        assertEquals(ProcessorType.AUDIO_CONVERTER, shadowOf(home).getNextStartedActivity().getSerializableExtra("REQUESTED_FOR"));
        ArrayList<MediaItem> picked = new ArrayList<>();
        // Each lookup must return Resource.Success. Any other result fails the cast with
        // ClassCastException.
        for (Uri uri : uris) picked.add((MediaItem) ((Resource.Success<?>) new MediaStoreSource2(home).findAudioByUri(uri)).getData());
        // The one-element array lets the anonymous callback set the flag. onError does nothing, so
        // a failed save shows up only as a waitFor timeout.
        boolean[] saved = {false};
        BatchUseCase2 selection = new BatchUseCase2();
        selection.setSaveCallback(new BatchUseCase2.SaveCallback() {
            public void onSuccess() {
                saved[0] = true;
            }

            public void onError(Throwable tr) {
            }
        });
        selection.saveSelectedFiles(home, picked);
        waitFor(() -> saved[0]);
        Intent tool = new Intent(home, AudioConverterActivity.class).putExtra("requested_for", ProcessorType.AUDIO_CONVERTER);
        AudioConverterActivity converter = Robolectric.buildActivity(AudioConverterActivity.class, tool).setup().get();
        RecyclerView inputs = converter.findViewById(R.id.Videolist);
        // The screen is returned only when its list holds one row per file.
        waitFor(() -> inputs.getAdapter() != null && inputs.getAdapter().getItemCount() == files.length);
        return converter;
    }

    /** Start, and in the name dialog type the name, or with none keep the original file names. */
    private void start(AudioConverterActivity converter, String name) throws Exception {
        converter.findViewById(R.id.startButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.keep_names_check)).setChecked(name == null);
        if (name != null) ((EditText) dialog.findViewById(R.id.output_name_input)).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits for the service start that follows confirmation, so the caller can read it with
        // getNextStartedService.
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
    }

    /** The job's output file in the converter's folder under Music. */
    static File output(BatchProcess job, String name) {
        // Asserts that the job wrote into Music/AudioCutter/AudioConverter under the given name
        // before returning the file.
        String path = job.getProcessingInfo().getOutputPath();
        assertTrue(path, path.endsWith("/Music/AudioCutter/AudioConverter/" + name));
        return new File(path);
    }

    static String probe(File file) throws Exception {
        // "default=nw=1:nk=1" prints bare values, one per line: the stream codec first, then the
        // format duration. A duration of 3.0247 gives round(30.247) = 30 and so 3.0, hence "mp3
        // 3.0".
        Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_name:format=duration",
                "-of", "default=nw=1:nk=1", file.getAbsolutePath()).start();
        String[] out = new String(process.getInputStream().readAllBytes()).trim().split("\n");
        process.waitFor();
        return out[0] + " " + Math.round(Double.parseDouble(out[1]) * 10) / 10.0;
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Has a 30-second wall-clock limit and checks the condition first, then sleeps 20 ms and
        // gives 100 ms of looper time each round. A timeout fails through assertTrue.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
