/*
 * Robolectric tests of OutputsActivity, the screen that lists outputs in tool folders under
 * external storage, one tab per tool. output moves a generated file into a tool folder,
 * TestMedia.register makes it visible, and open builds the activity and waits for loading to
 * finish. page finds the list of the tab shown now by comparing page positions with the pager's
 * scroll, which is why the screen size and density are fixed. Deletion waits on an intent-sender
 * request with code 120; the file stays until the test answers that request with RESULT_OK.
 */
package com.draranor.audio_video_manager;

import static com.draranor.audio_video_manager.MediaPickerTest.rowNames;
import static com.draranor.audio_video_manager.MediaPickerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.draranor.audio_video_manager.activity.OutputsActivity;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory.ProcessorType;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.time.Duration;
import java.util.List;

import app.util.AppPreferences;

/** My outputs, one tab per tool folder; open, share and delete outputs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class OutputsTest {

    @Test
    public void outputsOfTheRecentToolOpenShareAndDelete() throws Exception {
        // Audio outputs go under Music/AudioCutter/<tool> and video outputs under
        // Movies/AudioCutter/<tool>.
        File cut = output(TestMedia.audio("cut.mp3", 1), "Music/AudioCutter/AudioCutter");
        File convA = output(TestMedia.audio("conv_a.m4a", 1), "Music/AudioCutter/AudioConverter");
        File convB = output(TestMedia.audio("conv_b.mp3", 2), "Music/AudioCutter/AudioConverter");
        // other.mp3 is registered but sits outside every tool folder, so no tab lists it.
        List<Uri> uris = TestMedia.register(cut, convA, convB, TestMedia.audio("other.mp3", 1));
        // The recent-processor preference decides which tab is selected on opening.
        AppPreferences.setRecentProcessor(RuntimeEnvironment.getApplication(), ProcessorType.AUDIO_CONVERTER);
        Activity home = AppLauncher.start();
        home.findViewById(R.id.my_outputs_button).performClick();
        OutputsActivity outputs = open(shadowOf(home).getNextStartedActivity());

        TabLayout tabs = outputs.findViewById(R.id.tabs);
        assertEquals(5, tabs.getTabCount());
        assertEquals("Audio Converter", tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());
        assertEquals(List.of("conv_a.m4a", "conv_b.mp3"), rowNames(page(outputs)));

        row(outputs, "conv_b.mp3").performClick();
        Intent view = shadowOf(outputs).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(uris.get(2), view.getData());
        assertEquals("audio/*", view.getType());

        itemMenu(outputs, "conv_b.mp3", R.id.share);
        // Sharing starts a chooser, so the ACTION_SEND intent is read from its EXTRA_INTENT.
        Intent share = shadowOf(outputs).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(uris.get(2), share.getParcelableExtra(Intent.EXTRA_STREAM));

        itemMenu(outputs, "conv_b.mp3", R.id.delete);
        // Deleting first asks for permission through an intent sender, and the file remains until
        // that request is answered.
        waitFor(() -> shadowOf(outputs).getLastIntentSenderRequest() != null);
        assertEquals(120, shadowOf(outputs).getLastIntentSenderRequest().requestCode);
        assertTrue(convB.exists());
        TestMedia.allowDeleteRequest();
        // Only a RESULT_OK answer to request 120, given after TestMedia.allowDeleteRequest,
        // removes the file and refreshes the list.
        shadowOf(outputs).callOnActivityResult(120, Activity.RESULT_OK, null);
        waitFor(() -> rowNames(page(outputs)).equals(List.of("conv_a.m4a")));
        assertFalse(convB.exists());
        // Files in other tool folders are not touched.
        assertTrue(cut.exists());
    }

    /** FOCUSED_TAB picks the tab; a long press starts selection, whose menu selects all, shares and deletes. */
    @Test
    public void selectionModeSharesAndDeletesTogether() throws Exception {
        File a = output(TestMedia.video("a.mp4", 1), "Movies/AudioCutter/VideoConverter");
        File b = output(TestMedia.video("b.mkv", 1), "Movies/AudioCutter/VideoConverter");
        TestMedia.register(a, b, output(TestMedia.audio("v2a.mp3", 1), "Music/AudioCutter/VideoToAudio"));
        OutputsActivity outputs = open(new Intent(RuntimeEnvironment.getApplication(), OutputsActivity.class)
                .putExtra("FOCUSED_TAB", ProcessorType.VIDEO_CONVERTER));
        // Index 4 is the fifth page, the one for the video converter.
        assertEquals(4, ((ViewPager) outputs.findViewById(R.id.view_pager)).getCurrentItem());

        // A long press starts selection mode with that row selected. Select all then raises the
        // count from 1 to 2.
        row(outputs, "a.mp4").performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(outputs.hasSelectedItems());
        assertEquals(1, selected(outputs));
        outputs.findViewById(R.id.select_all).performClick();
        assertEquals(2, selected(outputs));
        outputs.findViewById(R.id.share).performClick();
        Intent share = shadowOf(outputs).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals("video/*", share.getType());
        assertEquals(2, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        assertFalse(outputs.hasSelectedItems());

        row(outputs, "b.mkv").performLongClick();
        // In selection mode a plain tap adds the row instead of opening it, so both videos are
        // deleted together.
        row(outputs, "a.mp4").performClick();
        outputs.findViewById(R.id.delete).performClick();
        waitFor(() -> shadowOf(outputs).getLastIntentSenderRequest() != null);
        TestMedia.allowDeleteRequest();
        shadowOf(outputs).callOnActivityResult(120, Activity.RESULT_OK, null);
        waitFor(() -> page(outputs).getChildCount() == 0);
        assertFalse(a.exists() || b.exists());
    }

    static File output(File file, String folder) {
        File moved = new File(new File(Environment.getExternalStorageDirectory(), folder), file.getName());
        moved.getParentFile().mkdirs();
        // renameTo reports failure by returning false rather than throwing, so its result is
        // asserted.
        assertTrue(file.renameTo(moved));
        return moved;
    }

    static OutputsActivity open(Intent intent) throws InterruptedException {
        OutputsActivity outputs = Robolectric.buildActivity(OutputsActivity.class, intent).setup().get();
        // Loading runs off the main thread, so the test waits until it ends, then runs one more
        // second of looper time.
        waitFor(() -> !outputs.isLoading());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return outputs;
    }

    /** The list of the tab shown now. */
    static RecyclerView page(OutputsActivity outputs) {
        ViewPager pager = outputs.findViewById(R.id.view_pager);
        // The pager keeps neighbouring pages as children. The page shown is the one whose left
        // edge equals the scroll offset: with page width w, page 4 has its left edge at 4w when
        // scrollX is 4w.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) return page.findViewById(R.id.picker_list);
        }
        throw new AssertionError("no page shown");
    }

    static View row(OutputsActivity outputs, String name) {
        // The list is read twice, once to find the index and once to fetch the child, both on the
        // page shown now.
        return page(outputs).getChildAt(rowNames(page(outputs)).indexOf(name));
    }

    static int selected(OutputsActivity outputs) {
        // The activity's media-items value holds the current selection, so its size is the
        // selected count.
        return ((List<?>) outputs.getMediaItems().getValue()).size();
    }

    static void itemMenu(OutputsActivity outputs, String name, int item) {
        row(outputs, name).findViewById(R.id.picker_more).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's click listener is invoked directly with the item found by id. The idle then
        // runs what it posts.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
