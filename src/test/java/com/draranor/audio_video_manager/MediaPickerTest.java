/*
 * Robolectric tests of MediaPickerActivity. openPicker clicks a tool button on the home screen and
 * builds the picker from the started intent; tap clicks a row by its visible name; nextActivity
 * waits for the picker to start the next screen; loadSelection reads back what BatchUseCase2
 * saved. Picker limits depend on static AppPaths counters, so they are reset before and after each
 * test. waitFor, the polling loop the other helpers rely on, and rowNames are also imported by
 * OutputsTest. Like the tests above, these alternate short real sleeps with advancing the main
 * looper, because the listing, saving and probing finish on other threads.
 */
package com.draranor.audio_video_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draranor.audio_video_manager.activity.AudioConverterActivity;
import com.draranor.audio_video_manager.activity.AudioCutterActivity;
import com.draranor.audio_video_manager.activity.MediaPickerActivity;
import com.draranor.audio_video_manager.activity.OptionSelectorActivity;
import com.draranor.audio_video_manager.activity.VideoCutterActivity;
import com.draranor.audio_video_manager.batch_processing.usecase.BatchUseCase2;
import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.mediainfo.infoExtractor.MediaInfo;
import com.draranor.audio_video_manager.module.newVideoMergerModule.screen.videoMergerScreen.VideoMergerScreenActivity;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory.ProcessorType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.util.AppPaths;
import media.AudioItem;
import media.MediaFolders;
import media.MediaItem;
import scan.ScanDataSource;
import scan.ScanRepository;

/** The media picker, from the home screen's tool buttons (and another app's share) to the tool's screen. */
@RunWith(RobolectricTestRunner.class)
public class MediaPickerTest {

    /**
     * The processing flag and the pending and completed counters are static, and the free batch
     * and merge limits are checked against them, so each test starts them at zero.
     */
    @Before
    public void freshLimits() {
        AppPaths.processingFlag = false;
        AppPaths.setPendingCount(0);
        AppPaths.setCompletedCount(0);
    }

    /** A reward's raised limits and the picker's tap debounce are static: they must not reach other tests. */
    @After
    public void settle() {
        // Tasks posted with a delay run now, before the reset that follows, instead of running
        // during a later test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        freshLimits();
    }

    @Test
    public void pickedFilesAreSavedAndTheToolOpens() throws Exception {
        // Three files are registered, but the audio converter's picker lists only the two audio
        // ones, in registration order.
        List<Uri> uris = TestMedia.register(TestMedia.audio("tone_a.mp3", 2), TestMedia.audio("tone_b.mp3", 3),
                TestMedia.video("clip.mp4", 2));
        MediaPickerActivity picker = openPicker(R.id.audio_converter_button);
        assertEquals(List.of("tone_a.mp3", "tone_b.mp3"), rowNames(picker.findViewById(R.id.picker_list)));

        // tone_b is tapped first and tone_a arrives later through browsing, so the saved selection
        // follows the order of addition: tone_b, then tone_a.
        tap(picker, "tone_b.mp3");
        shadowOf(picker).clickMenuItem(R.id.picker_browse);
        ShadowActivity.IntentForResult browse = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals("audio/*", browse.intent.getType());
        // The browse result returns uris.get(0), which is tone_a.
        shadowOf(picker).receiveResult(browse.intent, Activity.RESULT_OK, new Intent().setData(uris.get(0)));
        // The browse intent stays listed as started: dropped, so nextActivity waits for the tool's, however slow the save.
        shadowOf(picker).clearNextStartedActivities();
        // Adding a browsed file happens asynchronously, so the test waits until the picker's list
        // holds two items.
        waitFor(() -> picker.getMediaItems().getValue().size() == 2);
        assertEquals("2 selected", ((TextView) picker.findViewById(R.id.picker_selection_count)).getText().toString());
        picker.findViewById(R.id.picker_next_button).performClick();

        Intent tool = nextActivity(picker);
        assertEquals(AudioConverterActivity.class.getName(), tool.getComponent().getClassName());
        // The tool's type travels as the "requested_for" extra.
        assertEquals(ProcessorType.AUDIO_CONVERTER, tool.getSerializableExtra("requested_for"));
        List<MediaItem> saved = loadSelection();
        assertEquals(List.of("tone_b.mp3", "tone_a.mp3"), List.of(saved.get(0).getName(), saved.get(1).getName()));
        assertTrue(saved.get(0) instanceof AudioItem);
        // A 3-second tone reads back as 3000 ms, within 100 ms.
        assertEquals(3000, ((AudioItem) saved.get(0)).getDuration(), 100);
        // URIs are numbered in registration order, so tone_b, the second file registered, gets id
        // 2.
        assertEquals("content://media/external/audio/media/2", saved.get(0).getUri());
    }

    /**
     * Single-file tools open at the first tap; the video merger probes the files first; "add more" returns them
     * to the merger, with the files it has counted against the free merge limit (5).
     */
    @Test
    public void eachToolIsReachedItsOwnWay() throws Exception {
        // The audio cutter, a single-file tool, needs no next button. The merger needs two taps
        // and a press of next.
        TestMedia.register(TestMedia.audio("tone.mp3", 2), TestMedia.video("clip_a.mp4", 2), TestMedia.video("clip_b.mp4", 3));
        MediaPickerActivity cutter = openPicker(R.id.audio_cutter_button);
        tap(cutter, "tone.mp3");
        assertEquals(AudioCutterActivity.class.getName(), nextActivity(cutter).getComponent().getClassName());
        assertEquals("tone.mp3", loadSelection().get(0).getName());

        MediaPickerActivity merger = openPicker(R.id.video_merger_button);
        tap(merger, "clip_a.mp4");
        tap(merger, "clip_b.mp4");
        merger.findViewById(R.id.picker_next_button).performClick();
        assertEquals(VideoMergerScreenActivity.class.getName(), nextActivity(merger).getComponent().getClassName());
        // The merger's probe results are read back through ScanRepository. The second entry,
        // clip_b, is 3 s long, 320 px wide and has one audio stream.
        List<MediaInfo> probed = new ScanRepository().load(new ScanDataSource());
        assertEquals(2, probed.size());
        assertEquals(3000, probed.get(1).getDuration(), 100);
        assertEquals(320, probed.get(1).getWidth());
        assertEquals(1, probed.get(1).getAudioStreams().size());

        // Here the key is the upper-case "REQUESTED_FOR". key_total_file_size says 4 files are
        // already counted against the free limit of 5, so only one more fits.
        Intent addMore = new Intent(merger, MediaPickerActivity.class).putExtra("REQUESTED_FOR", ProcessorType.VIDEO_MERGER)
                .putExtra("key_add_more_file", true).putExtra("key_total_file_size", 4);
        MediaPickerActivity more = showList(Robolectric.buildActivity(MediaPickerActivity.class, addMore).setup().get());
        tap(more, "clip_a.mp4");
        tap(more, "clip_b.mp4");
        // clip_a brings the count to 4 + 1 = 5, so tapping clip_b raises the merge-limit prompt.
        assertEquals("Merge limit reached", ((TextView) more.findViewById(R.id.dialogTitle)).getText().toString());
        more.findViewById(R.id.picker_next_button).performClick();
        waitFor(more::isFinishing);
        // The picker finishes with a serialized list of MediaInfo in "key_extra_file", which holds
        // only the one file that fit.
        List<MediaInfo> added = (List<MediaInfo>) shadowOf(more).getResultIntent().getSerializableExtra("key_extra_file");
        assertEquals(1, added.size());
        assertEquals(Activity.RESULT_OK, shadowOf(more).getResultCode());
    }

    /** Free users: a batch over the limit and a premium format raise the prompt; an ad (none loads) or a purchase answers it. */
    @Test
    public void limitsAndThePremiumFormatGate() throws Exception {
        // Three small audio files test the batch limit, and the .f4v video tests the
        // premium-format gate.
        TestMedia.register(TestMedia.audio("a.mp3", 1), TestMedia.audio("b.mp3", 1), TestMedia.audio("c.mp3", 1),
                TestMedia.video("clip.f4v", 2));
        MediaPickerActivity converter = openPicker(R.id.audio_converter_button);
        tap(converter, "a.mp3");
        tap(converter, "b.mp3");
        tap(converter, "c.mp3");
        View prompt = converter.findViewById(R.id.dialogContainer);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        assertEquals("Batch limit reached", ((TextView) prompt.findViewById(R.id.dialogTitle)).getText().toString());
        // The third tap raises the prompt and is not added, so two files remain selected.
        assertEquals(2, converter.getMediaItems().getValue().size());
        // The watch-ad option adds the pending file even though no ad loads, taking the count from
        // 2 to 3.
        prompt.findViewById(R.id.watchAdLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, converter.getMediaItems().getValue().size());

        MediaPickerActivity cutter = openPicker(R.id.video_cutter_button);
        prompt = cutter.findViewById(R.id.dialogContainer);
        tap(cutter, "clip.f4v");
        assertEquals("F4V is a premium format", ((TextView) prompt.findViewById(R.id.dialogTitle)).getText().toString());
        // Closing the prompt hides it without starting anything.
        prompt.findViewById(R.id.closeButton).performClick();
        assertEquals(View.GONE, prompt.getVisibility());
        tap(cutter, "clip.f4v");
        prompt.findViewById(R.id.purchaseLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The purchase option opens the purchase fragment (tag "PURCHASE_MODULE") and starts no
        // activity.
        assertNotNull(cutter.getSupportFragmentManager().findFragmentByTag("PURCHASE_MODULE"));
        assertNull(shadowOf(cutter).peekNextStartedActivity());
        tap(cutter, "clip.f4v");
        prompt.findViewById(R.id.watchAdLayout).performClick();
        // After the ad option, the video cutter opens with the .f4v file. Its saved item is a
        // MediaFolders instance.
        assertEquals(VideoCutterActivity.class.getName(), nextActivity(cutter).getComponent().getClassName());
        assertTrue(loadSelection().get(0) instanceof MediaFolders);
    }

    /** Another app shares audio files: the home screen asks for the tool, whose picker takes the shared files. */
    @Test
    public void sharedFilesGoToTheChosenTool() throws Exception {
        List<Uri> uris = TestMedia.register(TestMedia.audio("one.mp3", 1), TestMedia.audio("two.mp3", 2));
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("audio/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(uris))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // ClipData lists two.mp3 before one.mp3, the reverse of EXTRA_STREAM. The saved order two,
        // one shows the picker follows the ClipData order.
        ClipData clip = ClipData.newRawUri(null, uris.get(1));
        clip.addItem(new ClipData.Item(uris.get(0)));
        share.setClipData(clip);
        Activity home = Robolectric.buildActivity(OptionSelectorActivity.class, share).setup().get();
        home.findViewById(R.id.audio_converter_button).performClick();
        MediaPickerActivity picker = Robolectric.buildActivity(MediaPickerActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();

        // The picker receives the shared files and moves straight to the tool with no taps.
        assertEquals(AudioConverterActivity.class.getName(), nextActivity(picker).getComponent().getClassName());
        List<MediaItem> saved = loadSelection();
        assertEquals("two.mp3", saved.get(0).getName());
        assertEquals("one.mp3", saved.get(1).getName());
    }


    static MediaPickerActivity openPicker(int toolButton) throws InterruptedException {
        Activity home = AppLauncher.start();
        home.findViewById(toolButton).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        // showList waits until the listing appears before the picker is returned.
        return showList(Robolectric.buildActivity(MediaPickerActivity.class, next).setup().get());
    }

    static MediaPickerActivity showList(MediaPickerActivity picker) throws InterruptedException {
        RecyclerView list = picker.findViewById(R.id.picker_list);
        // Loading runs off the main thread, so the test waits until it ends and the adapter has
        // rows. Three more seconds of looper time then let delayed posts settle before rows are
        // read.
        waitFor(() -> !picker.isLoading() && list.getAdapter().getItemCount() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return picker;
    }

    /** The names shown in a picker list. */
    static List<String> rowNames(View list) {
        // Only attached children are read, so names come in on-screen order, and rows not laid out
        // are missing.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < ((RecyclerView) list).getChildCount(); i++) {
            names.add(((TextView) ((RecyclerView) list).getChildAt(i).findViewById(R.id.picker_name)).getText().toString());
        }
        return names;
    }

    static void tap(Activity picker, String name) {
        RecyclerView list = picker.findViewById(R.id.picker_list);
        // A name that is not shown gives index -1, getChildAt returns null, and the click throws.
        list.getChildAt(rowNames(list).indexOf(name)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen the picker starts, once it has saved the selection; then the tap debounce runs out. */
    static Intent nextActivity(Activity picker) throws InterruptedException {
        // The wait ends once an intent is recorded. One second of looper time then lets the tap
        // debounce expire before the intent is taken.
        waitFor(() -> shadowOf(picker).peekNextStartedActivity() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(picker).getNextStartedActivity();
    }

    static List<MediaItem> loadSelection() throws InterruptedException {
        List<MediaItem> loaded = new ArrayList<>();
        BatchUseCase2 useCase = new BatchUseCase2();
        // onSuccess collects the items. onError turns a load failure into an assertion error on
        // the thread that delivers it.
        useCase.setLoadFilesCallback(new BatchUseCase2.LoadFilesCallback() {
            @Override
            public void onSuccess(ArrayList<MediaItem> selectedItems) {
                loaded.addAll(selectedItems);
            }

            @Override
            public void onError(Throwable tr) {
                throw new AssertionError(tr);
            }
        });
        useCase.loadSelectedFiles(RuntimeEnvironment.getApplication());
        // An empty saved selection never fills the list, so this wait times out.
        waitFor(() -> !loaded.isEmpty());
        return loaded;
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 20 s of wall-clock time. Each round sleeps 20 ms and advances the main
        // looper by 100 ms.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
