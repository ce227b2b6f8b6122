package com.draranor.audio_video_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.draranor.audio_video_manager.activity.OutputsActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class OutputsTest {

    static File output(File file, String folder) {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        File moved = new File(dir, file.getName());
        assertTrue(file.renameTo(moved));
        return moved;
    }

    @Test
    public void explore() throws Exception {
        TestMedia.register(output(TestMedia.audio("cut.mp3", 2), "Music/AudioCutter/AudioCutter"),
                output(TestMedia.audio("conv_a.m4a", 2), "Music/AudioCutter/AudioConverter"),
                output(TestMedia.audio("conv_b.mp3", 3), "Music/AudioCutter/AudioConverter"),
                output(TestMedia.video("conv.mp4", 2), "Movies/AudioCutter/VideoConverter"),
                TestMedia.audio("other.mp3", 2));
        Activity home = AppLauncher.start();
        home.findViewById(R.id.my_outputs_button).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        OutputsActivity outputs = Robolectric.buildActivity(OutputsActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        for (int i = 0; i < 30; i++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); }
        AppLauncher.print(outputs.getWindow().getDecorView(), "");
        AppLauncher.screenshot(outputs, new File("target/screenshots/outputs.png"));
        TabLayout tabs = outputs.findViewById(R.id.tabs);
        ViewPager pager = outputs.findViewById(R.id.view_pager);
        pager.setCurrentItem(1);
        for (int i = 0; i < 30; i++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); }
        AppLauncher.print(outputs.getWindow().getDecorView(), "");
        AppLauncher.screenshot(outputs, new File("target/screenshots/outputs-1.png"));
    }
}
