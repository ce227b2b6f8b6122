package com.draranor.audio_video_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draranor.audio_video_manager.activity.MediaPickerActivity;
import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.service.MergerService;
import com.draranor.audio_video_manager.module.newVideoMergerModule.processingScreen.ProcessingScreenActivity;
import com.draranor.audio_video_manager.module.newVideoMergerModule.screen.videoMergerScreen.VideoMergerScreenActivity;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The video merger: from the home screen through picker, merger screen and processing screen to the merged file. */
@RunWith(RobolectricTestRunner.class)
public class VideoMergerTest {
    private static final File OUT_DIR = new File(Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_MOVIES), "AudioCutter/MergedVideo");

    @Before
    public void setUp() {
        // Robolectric creates no manifest providers; the picker's thumbnails need Picasso's.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.draranor.audio_video_manager.com.squareup.picasso");
        // A device that granted full media access also grants the selected-media permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
    }

    @Test
    public void mergesTwoPickedClipsOneAfterTheOther() throws Exception {
        TestMedia.register(TestMedia.video("clip_a.mp4", 2), TestMedia.video("clip_b.mp4", 3));
        Activity home = AppLauncher.start();
        home.findViewById(R.id.video_merger_button).performClick();
        MediaPickerActivity picker = Robolectric.buildActivity(MediaPickerActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        waitFor(() -> list(picker, R.id.picker_list) != null && list(picker, R.id.picker_list).getAdapter().getItemCount() == 2);
        RecyclerView files = list(picker, R.id.picker_list);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int i = 0; i < 2; i++) {
            files.findViewHolderForAdapterPosition(i).itemView.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        picker.findViewById(R.id.picker_next_button).performClick();
        // The picker probes both files before it opens the merger screen.
        waitFor(() -> shadowOf(picker).peekNextStartedActivity() != null);
        Intent next = shadowOf(picker).getNextStartedActivity();
        assertEquals(VideoMergerScreenActivity.class.getName(), next.getComponent().getClassName());
        Activity merger = Robolectric.buildActivity(VideoMergerScreenActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list(merger, R.id.merger_thumbnails_rv).getAdapter().getItemCount());

        // Two clips bring up the merge-type choice on their own.
        ShadowDialog.getLatestDialog().findViewById(R.id.merge_type_sequential).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Activity result = merge(merger, "joined");

        File output = new File(OUT_DIR, "joined.mp4");
        assertEquals(merger.getString(R.string.process_completed), text(result, R.id.header));
        assertEquals(output.getPath(), text(result, R.id.custom_output));
        String[] facts = probe(output).split("\n");
        assertEquals("h264 video 320 240", facts[0]);
        assertEquals("aac audio", facts[1].trim());
        assertEquals(5.0, Double.parseDouble(facts[2]), 0.15);
    }

    /** Taps Merge, names the output, and runs the processing screen with its service until it shows a result. */
    private static Activity merge(Activity merger, String name) throws Exception {
        merger.findViewById(R.id.merge_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(R.id.name_input)).setText(name);
        nameDialog.findViewById(R.id.positive_button).performClick();
        waitFor(() -> shadowOf(merger).peekNextStartedActivity() != null);
        Intent processing = shadowOf(merger).getNextStartedActivity();
        assertEquals(ProcessingScreenActivity.class.getName(), processing.getComponent().getClassName());

        Intent serviceIntent = new Intent(merger, MergerService.class);
        ServiceController<MergerService> service = Robolectric.buildService(MergerService.class, serviceIntent).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                serviceIntent.getComponent(), service.get().onBind(serviceIntent));
        Activity screen = Robolectric.buildActivity(ProcessingScreenActivity.class, processing).setup().get();
        waitFor(() -> shadowOf(screen).peekNextStartedService() != null);
        service.startCommand(0, 1);
        waitFor(() -> text(screen, R.id.header).equals(screen.getString(R.string.process_completed))
                || !text(screen, R.id.status).isEmpty());
        return screen;
    }

    private static RecyclerView list(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** "codec type width height" per stream, then the duration in seconds. */
    private static String probe(File file) throws Exception {
        Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
                "stream=codec_name,codec_type,width,height:format=duration", "-of", "csv=p=0:s=\\ ",
                file.getAbsolutePath()).start();
        String out = new String(process.getInputStream().readAllBytes()).trim();
        process.waitFor();
        return out;
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
