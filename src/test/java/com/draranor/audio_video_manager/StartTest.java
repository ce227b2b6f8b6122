/*
 * Launches the app through AppLauncher and checks the home activity it lands on. Each tool button
 * must start MediaPickerActivity with the matching ProcessorType in the REQUESTED_FOR extra, and
 * the outputs button must start OutputsActivity. A minimum-version entry written to default shared
 * preferences must, on the next launch, show the FORCE_UPDATE fragment, whose button opens a
 * market link for the package.
 */
package com.draranor.audio_video_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.draranor.audio_video_manager.activity.MediaPickerActivity;
import com.draranor.audio_video_manager.activity.OptionSelectorActivity;
import com.draranor.audio_video_manager.activity.OutputsActivity;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory.ProcessorType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app starts from its launcher through the splash to the home screen, whose entries open the tools. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherReachesHomeAndEntriesOpenTheirTools() {
        Activity home = AppLauncher.start();
        assertEquals(OptionSelectorActivity.class, home.getClass());

        // Parallel arrays: button i must start the picker with types[i].
        int[] buttons = {R.id.audio_cutter_button, R.id.audio_converter_button, R.id.audio_merger_button,
                R.id.video_cutter_button, R.id.video_converter_button, R.id.video_to_audio_button, R.id.video_merger_button};
        ProcessorType[] types = {ProcessorType.AUDIO_CUTTER, ProcessorType.AUDIO_CONVERTER, ProcessorType.AUDIO_MERGER,
                ProcessorType.VIDEO_CUTTER, ProcessorType.VIDEO_CONVERTER, ProcessorType.VIDEO_TO_AUDIO, ProcessorType.VIDEO_MERGER};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each round sees only what
            // its own click started; a click that started nothing yields null and fails.
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(MediaPickerActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(types[i], next.getSerializableExtra("REQUESTED_FOR"));
        }
        home.findViewById(R.id.my_outputs_button).performClick();
        assertEquals(OutputsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** The minimum version RemoteConfigManager stores: above the app's, home is covered by the force-update page. */
    @Test
    public void aRequiredUpdateCoversHomeWithTheStorePage() {
        AppCompatActivity home = (AppCompatActivity) AppLauncher.start();
        // A normal launch shows no force-update fragment, so the later one comes from the stored
        // preference.
        assertNull(home.getSupportFragmentManager().findFragmentByTag("FORCE_UPDATE"));

        // A JSON object mapping the package name to a version code kept as a string; commit stores
        // it before the relaunch.
        PreferenceManager.getDefaultSharedPreferences(home).edit().putString("minimum_allowed_version_code",
                "{\"com.draranor.audio_video_manager\": \"2000134\"}").commit();
        // A second launch, so the home screen is built again with the new preference.
        home = (AppCompatActivity) AppLauncher.start();
        Fragment page = home.getSupportFragmentManager().findFragmentByTag("FORCE_UPDATE");
        assertTrue(page.isVisible());
        page.requireView().findViewById(R.id.update_button).performClick();
        // The update button starts an intent whose data is the market scheme link for this
        // package.
        assertEquals("market://details?id=com.draranor.audio_video_manager",
                shadowOf(home).getNextStartedActivity().getData().toString());
    }
}
