package com.draranor.audio_video_manager.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.draranor.audio_video_manager.R;
import com.draranor.audio_video_manager.adController.RemoteConfigManager;
import com.draranor.audio_video_manager.common.CustomApplication;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory;

import app.util.AppUtils;

/**
 * Home screen: one entry per tool, each opening the media picker for that tool, and one for the
 * outputs. Coming back from a finished job ("canShowIAPReview") it may ask for an in-app review.
 * A version below the stored minimum gets the force-update page over it, and Play's in-app update
 * is checked.
 * Audio and video files shared by other apps open this screen too, and go to the chosen tool.
 */
public class OptionSelectorActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_option_selector);

        bindTool(R.id.audio_cutter_button, ProcessorsFactory.ProcessorType.AUDIO_CUTTER);
        bindTool(R.id.audio_converter_button, ProcessorsFactory.ProcessorType.AUDIO_CONVERTER);
        bindTool(R.id.audio_merger_button, ProcessorsFactory.ProcessorType.AUDIO_MERGER);
        bindTool(R.id.video_cutter_button, ProcessorsFactory.ProcessorType.VIDEO_CUTTER);
        bindTool(R.id.video_converter_button, ProcessorsFactory.ProcessorType.VIDEO_CONVERTER);
        bindTool(R.id.video_to_audio_button, ProcessorsFactory.ProcessorType.VIDEO_TO_AUDIO);
        bindTool(R.id.video_merger_button, ProcessorsFactory.ProcessorType.VIDEO_MERGER);
        findViewById(R.id.my_outputs_button).setOnClickListener(v ->
                startActivity(new Intent(this, OutputsActivity.class)));

        if (savedInstanceState == null && getIntent().getBooleanExtra("canShowIAPReview", false)
                && RemoteConfigManager.getInstance().canShowIapReview(this))
            AppUtils.requestInAppReview(this);
        if (savedInstanceState == null && AppUtils.isUpdateRequired(this))
            AppUtils.showForceUpdatePage(this, android.R.id.content);
        ((CustomApplication) getApplication()).getAppDependencies().getUpdateChecker().checkForUpdate(this);
    }

    private void bindTool(int buttonId, ProcessorsFactory.ProcessorType processorType) {
        findViewById(buttonId).setOnClickListener(v ->
                startActivity(withSharedFiles(new Intent(this, MediaPickerActivity.class)
                        .putExtra("REQUESTED_FOR", processorType))));
    }

    /**
     * Opened by another app's share (ACTION_SEND / SEND_MULTIPLE of audio or video files), this screen asks for
     * the tool; its picker then gets the shared files (type and ClipData) with "start_via_share".
     */
    private Intent withSharedFiles(Intent intent) {
        Intent share = getIntent();
        if (share.getType() == null || share.getClipData() == null) return intent;
        intent.setClipData(share.getClipData());
        return intent.setType(share.getType()).putExtra("start_via_share", true)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }
}
