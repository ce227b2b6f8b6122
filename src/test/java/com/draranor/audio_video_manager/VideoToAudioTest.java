package com.draranor.audio_video_manager;

import static com.draranor.audio_video_manager.VideoCutterTest.idle;
import static com.draranor.audio_video_manager.VideoCutterTest.open;

import android.app.Activity;

import com.draranor.audio_video_manager.activity.VideoToAudioActivity;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory.ProcessorType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class VideoToAudioTest {

    @Test
    public void explore() throws Exception {
        File video = TestMedia.video("clip.mp4", 4);
        TestMedia.register(video);
        Activity screen = open(VideoToAudioActivity.class, ProcessorType.VIDEO_TO_AUDIO);
        idle(5);
        AppLauncher.print(screen.getWindow().getDecorView(), "");
        AppLauncher.screenshot(screen, new File("target/screenshots/v2a.png"));
        screen.findViewById(R.id.process_bt).performClick();
        idle(3);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(-1).performClick();
        idle(8);
        AppLauncher.print(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "");
        System.out.println("MUSIC " + app.util.AppPaths.MUSIC_DIR);
        new ProcessBuilder("bash", "-c", "ls -laR " + app.util.AppPaths.MUSIC_DIR).inheritIO().start().waitFor();
    }
}
