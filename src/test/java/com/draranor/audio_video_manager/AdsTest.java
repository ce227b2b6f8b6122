/*
 * Robolectric tests that lead a free user to three ad points: the app-open ad at start, the
 * interstitial a tool waits on, and the rewarded unlock of a premium output format. At each point
 * no ad appears, and the test checks that the app carries on. openTool saves a one-file selection
 * as the picker would and opens a tool screen. idle advances the main looper in quarter-second
 * steps with short real sleeps so background work can post back. indexOf and isPremium read
 * spinner rows through the adapter's own row views.
 */
package com.draranor.audio_video_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.draranor.adhelper.util.AdType;
import com.draranor.audio_video_manager._enum.User;
import com.draranor.audio_video_manager.activity.AudioConverterActivity;
import com.draranor.audio_video_manager.activity.AudioCutterActivity;
import com.draranor.audio_video_manager.activity.OptionSelectorActivity;
import com.draranor.audio_video_manager.adController.AdController;
import com.draranor.audio_video_manager.adController.AdHelper;
import com.draranor.audio_video_manager.adController.AdStateListener;
import com.draranor.audio_video_manager.adController.AppAdController;
import com.draranor.audio_video_manager.batch_processing.usecase.BatchUseCase2;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory.ProcessorType;

import org.draranor.cross_promo.helpers.LanviTecType;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import media.AudioItem;
import media.MediaItem;

/** A free user meets the app's ads where the code puts them; no ad ever loads, and the app goes on without one. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /** Second open (app_open_ad_show_frequency 2): the splash decides on the app-open ad, none loads, home follows. */
    @Test
    public void appOpenAdOnSecondStartGoesOnWithoutAnAd() {
        // The Application has already counted this start before the test body runs.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        assertEquals(1, prefs.getInt("app_open_count", 0)); // this open, counted by the Application
        // Pretends two earlier opens and three returns from background; commit writes at once, so
        // the splash reads these values.
        prefs.edit().putInt("app_open_count", 2).putInt("app_open_count_from_background", 3).commit();

        // Follows the splash hand-off to the screen that stays.
        Activity home = AppLauncher.start();

        assertEquals(OptionSelectorActivity.class, home.getClass());
        // Both counters back at 0 show the ad branch ran even though nothing was displayed.
        assertEquals(0, prefs.getInt("app_open_count", -1));
        assertEquals(0, prefs.getInt("app_open_count_from_background", -1)); // reset by the shown-ad branch
        // No ad is left marked as on screen.
        assertFalse(AdController.INSTANCE.isAdShowing());
    }

    /** The interstitial a tool's start waits on answers "not shown" when nothing loaded, first (no ad requested yet) and later. */
    @Test
    public void interstitialBeforeAStartAnswersWithoutAnAd() throws Exception {
        // Clearing the static singleton by reflection means the first pass meets a controller that
        // has not requested an interstitial yet.
        Field instance = AppAdController.class.getDeclaredField("instance"); // a new process: no interstitial yet
        instance.setAccessible(true);
        instance.set(null, null);
        Activity converter = openTool(AudioConverterActivity.class, ProcessorType.AUDIO_CONVERTER);

        // Two passes: the first with no request made yet, the second after the first attempt came
        // to nothing.
        for (int i = 0; i < 2; i++) {
            List<String> heard = new ArrayList<>();
            // Shown and not-shown callbacks of both families write to one list, so any path that
            // displays something would record "shown".
            AdHelper.INSTANCE.showInterstitialAd(converter, new AdStateListener() {
                public void onAdShown(AdType adType) { heard.add("shown"); }
                public void onAdClosed(AdType adType) { heard.add("closed"); }
                public void onAdNotShown(AdType adType) { heard.add("not shown"); }
                public void onLanviTecShown(LanviTecType type) { heard.add("shown"); }
                public void onLanviTecNotShown(LanviTecType type) { heard.add("not shown"); }
            });
            // Two seconds of looper time for the controller to answer.
            idle(2);
            // Exactly one answer per request: no repeat callback and no close without a show.
            assertEquals(List.of("not shown"), heard);
        }
        assertFalse(AdController.INSTANCE.isAdShowing());
    }

    /** A premium output format in the cutter's save dialog: "Watch ad" unlocks it although no ad loads. */
    @Test
    public void rewardedUnlockOfAPremiumFormatGoesOnWithoutAnAd() {
        // A 2-second tone is selected and the cutter opened on it.
        AudioCutterActivity cutter = (AudioCutterActivity) openTool(AudioCutterActivity.class, ProcessorType.AUDIO_CUTTER);
        // Opens the save-as dialog directly rather than through the start button.
        cutter.showOutputFormatDialog("tone", "mp3", ProcessorType.AUDIO_CUTTER, "128");
        idle(1);
        Dialog saveAs = ShadowDialog.getLatestDialog();
        Spinner formats = saveAs.findViewById(R.id.output_format_sp);
        int wav = indexOf(formats, "wav");
        assertTrue(isPremium(formats, wav));

        // Choosing a locked format brings up the unlock prompt instead of keeping the choice.
        formats.setSelection(wav);
        idle(1);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(0, formats.getSelectedItemPosition()); // kept until the reward
        prompt.findViewById(R.id.btn_cancel).performClick(); // "Watch ad"
        // Time for the rewarded load to fail and the unlock to be granted anyway.
        idle(2);

        assertFalse(prompt.isShowing());
        // After the unlock, wav stays chosen and other premium rows such as flac lose their badge
        // too, while the user stays free.
        assertEquals(wav, formats.getSelectedItemPosition());
        assertFalse(isPremium(formats, indexOf(formats, "flac")));
        assertEquals(User.Type.FREE, User.INSTANCE.getType());
    }

    /**
     * Makes a 2-second tone, registers it to get a content Uri and saves it as the picked
     * selection the tool reads at start. It then builds the tool with the extra naming its
     * processor type; the idles let the background save and the tool's own loading finish.
     */
    static Activity openTool(Class<? extends FragmentActivity> tool, ProcessorType type) {
        File tone = TestMedia.audio("tone.mp3", 2);
        Uri uri = TestMedia.register(tone).get(0);
        ArrayList<MediaItem> picked = new ArrayList<>();
        picked.add(new AudioItem(tone.getName(), uri.toString(), 2000, "Download", tone.length()));
        new BatchUseCase2().saveSelectedFiles(RuntimeEnvironment.getApplication(), picked);
        idle(2);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), tool).putExtra("requested_for", type);
        Activity screen = Robolectric.buildActivity(tool, intent).setup().get();
        idle(4);
        return screen;
    }

    /**
     * Each second is four 250 ms looper steps, each followed by a 50 ms real sleep; idle(2)
     * advances 2 s of looper time and takes about 0.4 s of wall time.
     */
    static void idle(int seconds) {
        for (int i = 0; i < seconds * 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The row the user sees for a format: its name, and a "Premium" badge when it is locked. */
    static int indexOf(Spinner spinner, String name) {
        for (int i = 0; i < spinner.getCount(); i++) {
            // Each row is built through the adapter, as the spinner would show it, and its label
            // is matched ignoring case.
            TextView text = spinner.getAdapter().getView(i, null, spinner).findViewById(R.id.spinner_text);
            if (text.getText().toString().equalsIgnoreCase(name)) return i;
        }
        // A format that is not offered fails the test instead of returning -1.
        throw new AssertionError(name + " not offered");
    }

    static boolean isPremium(Spinner spinner, int position) {
        // A row counts as premium when its badge view is visible; a fresh row is built each call,
        // so the current lock state is read.
        return spinner.getAdapter().getView(position, null, spinner).findViewById(R.id.video_codec_pro_txt)
                .getVisibility() == View.VISIBLE;
    }
}
