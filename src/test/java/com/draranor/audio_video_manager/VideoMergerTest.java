/*
 * Drives the video merger end to end under Robolectric and checks the merged file with the host's
 * ffprobe. Each screen is built by hand from the intent the previous screen started, and the main
 * looper is idled after every tap. openMerger skips the picker UI: it runs the picker's probe task
 * and scan itself, then opens the merger screen. merge taps Merge, fills the name dialog, hands a
 * Robolectric-built MergerService's binder to the application and starts that service once the
 * processing screen asks for it. waitFor is the shared polling loop that lets background ffmpeg
 * work finish while the main looper keeps advancing.
 */
package com.draranor.audio_video_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draranor.audio_video_manager.activity.MediaPickerActivity;
import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.service.MergerService;
import com.draranor.audio_video_manager.module.newVideoMergerModule.processingScreen.ProcessingScreenActivity;
import com.draranor.audio_video_manager.module.newVideoMergerModule.processorFactory.ProcessStatus;
import com.draranor.audio_video_manager.module.newVideoMergerModule.screen.dialogs.purchaseDialog.PurchaseDialog;
import com.draranor.audio_video_manager.module.newVideoMergerModule.screen.videoMergerScreen.VideoMergerScreenActivity;
import com.arthenica.ffmpegkit.usecase.FFmpegKitUseCase;
import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.model.MediaItem;
import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.model.MergeJob;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory.ProcessorType;
import com.google.gson.Gson;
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
import java.io.FileReader;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.util.AppPaths;
import merger.MediaInfoExtractionTask;
import scan.ScanDataSource;
import scan.ScanRepository;
import usecase.MediaScanUseCase;

/** The video merger: from the home screen through picker, merger screen and processing screen to the merged file. */
@RunWith(RobolectricTestRunner.class)
public class VideoMergerTest {
    /**
     * Merged outputs are looked up here; the two path constants are joined as plain strings, with
     * no separator added between them.
     */
    private static final File OUT_DIR = new File(AppPaths.MOVIES_DIR + AppPaths.MERGED_VIDEO_DIR);

    @Before
    public void setUp() {
        // Robolectric creates no manifest providers; the picker's thumbnails need Picasso's.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.draranor.audio_video_manager.com.squareup.picasso");
        // A device that granted full media access also grants the selected-media permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
    }

    @Test
    public void mergesTwoPickedClipsOneAfterTheOther() throws Exception {
        // A 2-second and a 3-second clip; with the first clip's start moved to one second, the
        // join should last 2 - 1 + 3 = 4 seconds.
        TestMedia.register(TestMedia.video("clip_a.mp4", 2), TestMedia.video("clip_b.mp4", 3));
        Activity home = AppLauncher.start();
        home.findViewById(R.id.video_merger_button).performClick();
        // Robolectric does not launch started activities, so the picker is built from the intent
        // the home screen's button started.
        MediaPickerActivity picker = Robolectric.buildActivity(MediaPickerActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // The null check is there because the list is polled before it may exist; the count must
        // match the two registered clips.
        waitFor(() -> list(picker, R.id.picker_list) != null && list(picker, R.id.picker_list).getAdapter().getItemCount() == 2);
        RecyclerView files = list(picker, R.id.picker_list);
        // Advances the main looper clock by a second so delayed work runs first;
        // findViewHolderForAdapterPosition returns null for an item that has not been laid out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Selects both clips in order, idling after each click so it is handled before the next
        // one.
        for (int i = 0; i < 2; i++) {
            files.findViewHolderForAdapterPosition(i).itemView.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        picker.findViewById(R.id.picker_next_button).performClick();
        // The picker probes both files before it opens the merger screen.
        waitFor(() -> shadowOf(picker).peekNextStartedActivity() != null);
        // Unlike the peek used while waiting, getNextStartedActivity consumes the intent.
        Intent next = shadowOf(picker).getNextStartedActivity();
        assertEquals(VideoMergerScreenActivity.class.getName(), next.getComponent().getClassName());
        Activity merger = Robolectric.buildActivity(VideoMergerScreenActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list(merger, R.id.merger_thumbnails_rv).getAdapter().getItemCount());

        // Two clips bring up the merge-type choice on their own.
        ShadowDialog.getLatestDialog().findViewById(R.id.merge_type_sequential).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first clip is selected; its start moves to 0:01 in the time picker.
        merger.findViewById(R.id.startTimeTV).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog time = ShadowDialog.getLatestDialog();
        ((NumberPicker) time.findViewById(R.id.secPicker)).setValue(1);
        time.findViewById(R.id.accept).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The start time label shows one second as "1.0".
        assertEquals("1.0", text(merger, R.id.startTimeTV));
        Activity result = merge(merger, "joined");

        // The output name typed in the dialog gains the ".mp4" extension.
        File output = new File(OUT_DIR, "joined.mp4");
        assertEquals(merger.getString(R.string.process_completed), text(result, R.id.header));
        assertEquals(output.getPath(), text(result, R.id.custom_output));
        // probe prints the video stream, then the audio stream, then the duration, one per line.
        String[] facts = probe(output).split("\n");
        assertEquals("h264 video 320 240", facts[0]);
        assertEquals("aac audio 48000 2", facts[1]);
        // 4 seconds as traced above, within 0.15 s.
        assertEquals(4.0, Double.parseDouble(facts[2]), 0.15);

        // A free user is offered to remove ads there; the offer opens the purchase page.
        View removeAds = result.findViewById(R.id.remove_ad_button);
        assertEquals(View.VISIBLE, removeAds.getVisibility());
        removeAds.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The remove-ads tap adds the purchase fragment under the tag "PURCHASE_MODULE".
        assertNotNull(((AppCompatActivity) result).getSupportFragmentManager().findFragmentByTag("PURCHASE_MODULE"));
    }

    @Test
    public void mergeTypeAndSpeedChooseTheCommandPath() throws Exception {
        File two = TestMedia.video("two.mp4", 2);
        File three = TestMedia.video("three.mp4", 3);
        // Side by side: one ffmpeg run stacks both clips in a 720p frame; the output lasts as long as the longer clip.
        Activity merger = openMerger(two, three);
        ShadowDialog.getLatestDialog().findViewById(R.id.merge_type_side_by_side).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Activity result = merge(merger, "stacked");
        String[] facts = probe(new File(OUT_DIR, "stacked.mp4")).split("\n");
        // Both clips are scaled into one 1280x720 frame.
        assertEquals("h264 video 1280 720", facts[0]);
        assertEquals(3.0, Double.parseDouble(facts[2]), 0.15);

        // Three clips go step by step: each is converted on its own, then the parts are joined.
        merger = openMerger(two, three, two);
        // Three clips get no merge-type dialog, so no choice is tapped before merging.
        result = merge(merger, "three");
        // The processing screen counts one step per clip: three conversions.
        assertEquals("Processing 3", text(result, R.id.count_text));
        assertEquals("Total 3", text(result, R.id.time));
        facts = probe(new File(OUT_DIR, "three.mp4")).split("\n");
        assertEquals("aac audio 48000 2", facts[1]);
        // 2 + 3 + 2 = 7 seconds; the tolerance is wider (0.2 s) because there are three joins.
        assertEquals(7.0, Double.parseDouble(facts[2]), 0.2);

        // Fast merging of matching clips copies their streams (mono 44.1 kHz audio stays as it is).
        merger = openMerger(two, three);
        ShadowDialog.getLatestDialog().findViewById(R.id.merge_type_sequential).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The true argument taps the fast-speed option in the name dialog.
        result = merge(merger, "fast", true);
        // Only two steps are reported, because streams are copied instead of converted.
        assertEquals("Total 2", text(result, R.id.time));
        facts = probe(new File(OUT_DIR, "fast.mp4")).split("\n");
        assertEquals("h264 video 320 240", facts[0]);
        // Copied audio keeps the source clips' mono 44.1 kHz format, unlike the 48 kHz stereo of a
        // converted merge.
        assertEquals("aac audio 44100 1", facts[1]);
        // 2 + 3 = 5 seconds, since no start time was changed.
        assertEquals(5.0, Double.parseDouble(facts[2]), 0.15);
    }

    @Test
    public void aClipThatBrokeAfterPickingEndsInItsErrorOnTheResultScreen() throws Exception {
        File good = TestMedia.video("good.mp4", 2);
        File broken = TestMedia.video("broken.mp4", 2);
        // Both clips are still whole here, so probing them while opening the merger succeeds.
        Activity merger = openMerger(good, broken);
        ShadowDialog.getLatestDialog().findViewById(R.id.merge_type_sequential).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cut off the end of the file, where ffmpeg keeps the index (moov atom).
        try (RandomAccessFile file = new RandomAccessFile(broken, "rw")) {
            // Halving the length of the 2-second clip removes its tail, so the merge itself must
            // fail.
            file.setLength(file.length() / 2);
        }
        Activity result = merge(merger, "never");
        // The result screen shows the error for a file whose index is missing, not the completion
        // header.
        assertEquals(merger.getString(R.string.mdat_before_moov), text(result, R.id.message));
        assertFalse(new File(OUT_DIR, "never.mp4").exists());
        // The job saved to disk is marked failed as well.
        assertEquals(ProcessStatus.FAILED, savedJob().getProcessStatus());
    }

    @Test
    public void freeUsersMergeAtMostFiveFiles() throws Exception {
        // One 1-second clip, registered four times, stands in for four picks.
        File clip = TestMedia.video("clip.mp4", 1);
        // Four clips: a duplicate still fits and makes five.
        Activity merger = openMerger(clip, clip, clip, clip);
        RecyclerView thumbnails = list(merger, R.id.merger_thumbnails_rv);
        // Duplicating the first item adds a fifth.
        thumbnails.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.merger_item_duplicate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, thumbnails.getAdapter().getItemCount());

        // Five clips: neither a duplicate nor "add more" gets past the offer to watch an ad or buy.
        FragmentManager fragments = ((AppCompatActivity) merger).getSupportFragmentManager();
        // A sixth item is refused: the premium purchase dialog appears and the count stays at
        // five.
        thumbnails.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.merger_item_duplicate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragments.findFragmentByTag("FORMAT_PREMIUM") instanceof PurchaseDialog);
        assertEquals(5, thumbnails.getAdapter().getItemCount());
        merger.findViewById(R.id.add_more_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Adding more files also stops at a purchase dialog.
        assertTrue(fragments.findFragmentByTag("ADD_EXTRA_FILE_DIALOG") instanceof PurchaseDialog);
        // No picker is started; the merger screen had started nothing before.
        assertNull(shadowOf(merger).getNextStartedActivity());
    }

    /**
     * Probes the clips with the picker's task, saves what it found as the picker does and opens the
     * merger screen with the picker's intent.
     */
    static Activity openMerger(File... clips) throws Exception {
        List<Uri> uris = TestMedia.register(clips);
        List<MediaItem> items = new ArrayList<>();
        for (int i = 0; i < clips.length; i++) {
            // Each clip becomes a picker item with its file name, the "Download/" folder, its
            // content URI and an "mp4" type.
            items.add(new MediaItem(clips[i].getName(), "Download/", uris.get(i).toString(), 0L, "mp4"));
        }
        // Filled from the task's listener; waitFor polls its size until one result per clip has
        // arrived.
        List<Object> probed = new ArrayList<>();
        MediaInfoExtractionTask task = new MediaInfoExtractionTask(FFmpegKitUseCase.getInstance());
        task.setMediaItems(items);
        task.setListener(new MediaInfoExtractionTask.Listener() {
            @Override
            public void onProgress(int progressPercentage, int index) {
            }

            @Override
            public void onInfoExtracted(List listMediaInfo) {
                probed.addAll(listMediaInfo);
            }
        });
        task.start();
        // Waits until every clip has been probed.
        waitFor(() -> probed.size() == clips.length);
        // Stores the probe results the way the picker does before it opens the merger screen.
        new MediaScanUseCase(new ScanDataSource(), new ScanRepository()).scan(probed);
        // The extras say the screen is for the merger and that no reward for extra files was
        // granted; the five-file limit test runs with this false value.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoMergerScreenActivity.class)
                .putExtra("requested_for", ProcessorType.VIDEO_MERGER)
                .putExtra("key_rewarded_for_multiple_file", false);
        Activity merger = Robolectric.buildActivity(VideoMergerScreenActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return merger;
    }

    /** Taps Merge, names the output, and runs the processing screen with its service until it shows a result. */
    static Activity merge(Activity merger, String name) throws Exception {
        return merge(merger, name, false);
    }

    static Activity merge(Activity merger, String name, boolean fast) throws Exception {
        merger.findViewById(R.id.merge_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(R.id.name_input)).setText(name);
        // The fast-speed option is tapped only when asked for; otherwise the dialog's default
        // speed is used.
        if (fast) nameDialog.findViewById(R.id.fast_speed_option).performClick();
        nameDialog.findViewById(R.id.positive_button).performClick();
        // Confirming the name starts the processing screen, which must be built by hand like the
        // others.
        waitFor(() -> shadowOf(merger).peekNextStartedActivity() != null);
        Intent processing = shadowOf(merger).getNextStartedActivity();
        assertEquals(ProcessingScreenActivity.class.getName(), processing.getComponent().getClassName());

        Intent serviceIntent = new Intent(merger, MergerService.class);
        // create() runs only onCreate; the service gets no start command until later.
        ServiceController<MergerService> service = Robolectric.buildService(MergerService.class, serviceIntent).create();
        // Registers this instance's binder before the screen is built, so a bind made during the
        // screen's setup reaches this service.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                serviceIntent.getComponent(), service.get().onBind(serviceIntent));
        Activity screen = Robolectric.buildActivity(ProcessingScreenActivity.class, processing).setup().get();
        // Waits until the processing screen has called startService.
        waitFor(() -> shadowOf(screen).peekNextStartedService() != null);
        // Robolectric does not run started services on its own, so onStartCommand is delivered
        // here, with flags 0 and start id 1.
        service.startCommand(0, 1);
        // Stops at completion or at any error message, so failures return the screen too; callers
        // assert which of the two it shows.
        waitFor(() -> text(screen, R.id.header).equals(screen.getString(R.string.process_completed))
                || !text(screen, R.id.message).isEmpty());
        return screen;
    }

    /**
     * Reads the job that was saved to the merge process file, parsing it as JSON with Gson.
     */
    private static MergeJob savedJob() throws Exception {
        try (Reader reader = new FileReader(AppPaths.MERGE_PROCESS_FILE)) {
            return new Gson().fromJson(reader, MergeJob.class);
        }
    }

    private static RecyclerView list(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** "codec type width height" or "codec type rate channels" per stream, then the duration in seconds. */
    private static String probe(File file) throws Exception {
        // Runs the host's ffprobe with errors only; "csv=p=0" drops section names and the
        // separator is a space, so each stream is one line such as "h264 video 320 240", and the
        // format duration comes last.
        Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
                "stream=codec_name,codec_type,width,height,sample_rate,channels:format=duration", "-of", "csv=p=0:s=\\ ",
                file.getAbsolutePath()).start();
        // Reads all output before waitFor so a full pipe cannot stall the process; trim drops the
        // last newline.
        String out = new String(process.getInputStream().readAllBytes()).trim();
        process.waitFor();
        return out;
    }

    /**
     * Checks the condition first, so a condition that already holds returns at once; otherwise it
     * fails with "timed out" after 60 seconds of wall time.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each pass gives background threads 20 ms of real time, then advances the looper by
            // 100 ms so posted and delayed main-thread work runs.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
