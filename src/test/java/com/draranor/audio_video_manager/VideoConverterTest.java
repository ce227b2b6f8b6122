package com.draranor.audio_video_manager;

import static com.draranor.audio_video_manager.VideoCutterTest.idle;
import static com.draranor.audio_video_manager.VideoCutterTest.open;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.draranor.audio_video_manager.activity.VideoConverterActivity;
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
public class VideoConverterTest {

    @Test
    public void explore() throws Exception {
        File video = TestMedia.video("clip.mp4", 4);
        TestMedia.register(video);
        Activity screen = open(VideoConverterActivity.class, ProcessorType.VIDEO_CONVERTER);
        idle(5);
        AppLauncher.print(screen.getWindow().getDecorView(), "");
        AppLauncher.screenshot(screen, new File("target/screenshots/converter.png"));
        screen.findViewById(R.id.process_bt).performClick();
        idle(2);
        DialogFragment sheet = (DialogFragment) ((AppCompatActivity) screen).getSupportFragmentManager().findFragmentByTag("controllerDialog");
        AppLauncher.print(sheet.getDialog().getWindow().getDecorView(), "");
        sheet.getDialog().findViewById(R.id.primary_button).performClick();
        idle(10);
        AppLauncher.print(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "");
    }
}
