/*
 * Presenter for the audio-track option sheet: it gates selections and operations and applies them
 * to the VideoConverterActivity. checkSelections and checkItem return 1 to allow a change, -1 or 0
 * to stop it, or send it behind a rewarded-ad dialog whose task later calls onSelectionsChanged or
 * onItemSelected. The apply methods write the host's audio stream list and flags, then apply them
 * again with the current keep-audio setting. pendingTracks is the list given at construction, and
 * the retry task applies it again.
 */
package com.draranor.audio_video_manager.activity.videoConverter;

import com.draranor.audio_video_manager.activity.VideoConverterActivity;

import app.profile.OptionSheet;

import options.OptionSheetPresenter;

import com.draranor.audio_video_manager.adController.RemoteConfigManager;
import com.draranor.audio_video_manager.model.ProcessingInfo;
import com.draranor.audio_video_manager.model.StreamInfo;

import config.CodecPreferences;

import java.util.ArrayList;
import java.util.Iterator;

public class AudioTrackCallback implements OptionSheetPresenter {
    final VideoConverterActivity host;
    final OptionSheet dialogFragment;
    final ArrayList pendingTracks;

    public AudioTrackCallback(VideoConverterActivity activity, OptionSheet optionsDialogFragment, ArrayList tracks) {
        this.host = activity;
        this.dialogFragment = optionsDialogFragment;
        this.pendingTracks = tracks;
    }

    @Override // options.OptionSheetPresenter
    public void onSelectionsChanged(ArrayList<StreamInfo> tracks) {
        // Modified flags are cleared on every track. The list is stored as host.audioStreams
        // before applyAudioStreams reads it back from the activity.
        tracks.forEach(optionsItem -> {
            optionsItem.setModified(false);
        });
        this.host.audioStreams = tracks;
        // A count of zero sets the no-audio flag, and any other count clears it.
        VideoConverterActivity.setNoAudio(this.host, VideoConverterActivity.countStreams(this.host, tracks) == 0);
        VideoConverterActivity activity = this.host;
        VideoConverterActivity.applyAudioStreams(activity, activity.audioStreams, VideoConverterActivity.getKeepAudio(activity));
        VideoConverterActivity.setAudioChanged(this.host, true);
    }

    @Override // options.OptionSheetPresenter
    public void onItemSelected(ProcessingInfo.StreamOperationType streamOperationType) {
        VideoConverterActivity activity = this.host;
        VideoConverterActivity.applyAudioOperation(activity, streamOperationType, VideoConverterActivity.getKeepAudio(activity));
    }

    @Override // options.OptionSheetPresenter
    public int checkSelections(ArrayList<StreamInfo> tracks) {
        // Example: three counted streams on a format that allows only one give the message and -1.
        // If the format allows three, a locked session without audioStreamOperation2 reaches the
        // ad branch.
        int countStreams = VideoConverterActivity.countStreams(this.host, tracks);
        boolean countSupported = CodecPreferences.getInstance().isAudioCountSupported(this.host.selectedFormat, countStreams);
        // Zero or one stream skips this message even when the format check fails, and the next
        // branch then returns 1.
        if (!countSupported && countStreams > 1) {
            this.dialogFragment.showMessage(VideoConverterActivity.getActivityContext(this.host).getResources().getString(2131952129));
            return -1;
        } else if (this.host.audioStreamOperation2() || countStreams <= 1 || VideoConverterActivity.getSessionManager(this.host).isAudioTrackUnlocked()) {
            return 1;
        } else {
            // Copies are kept so the selection can be applied once the reward is granted
            ArrayList clonedTracks = new ArrayList<>();
            Iterator<StreamInfo> it = tracks.iterator();
            while (it.hasNext()) {
                clonedTracks.add(it.next().clone());
            }
            // On reward, AudioTrackSelectedTask unlocks the flag and applies the clones, while the
            // other task applies pendingTracks again.
            VideoConverterActivity.showRewardedAdDialog(this.host, "audio_track", RemoteConfigManager.getInstance().canRewardedFeature(VideoConverterActivity.getActivityContext(this.host)), new AudioTrackSelectedTask(this, clonedTracks), new AudioTrackRetryTask(this));
            this.dialogFragment.dismiss();
            return -1;
        }
    }

    @Override // options.OptionSheetPresenter
    public int checkItem(ProcessingInfo.StreamOperationType streamOperationType) {
        // The lock check comes before the format check, and no second task is passed to the ad
        // dialog here.
        if (streamOperationType == ProcessingInfo.StreamOperationType.TYPE_ADDALL_STREAM && !this.host.audioStreamOperation2() && !VideoConverterActivity.getSessionManager(this.host).isAudioTrackUnlocked()) {
            VideoConverterActivity.showRewardedAdDialog(this.host, "audio_track", RemoteConfigManager.getInstance().canRewardedFeature(VideoConverterActivity.getActivityContext(this.host)), new AudioStreamOperationTask(this, streamOperationType), null);
            this.dialogFragment.dismiss();
            return 0;
        } else if (streamOperationType == ProcessingInfo.StreamOperationType.TYPE_ADDALL_STREAM && !CodecPreferences.getInstance().isAudioCountSupported(this.host.selectedFormat, 100)) {
            VideoConverterActivity.showAudioLimitDialog(this.host, this.host.getString(2131952702));
            return 0;
        } else {
            return 1;
        }
    }

    @Override // options.OptionSheetPresenter
    public boolean setDeleteState(boolean noStreams) {
        VideoConverterActivity.setNoAudio(this.host, noStreams);
        VideoConverterActivity activity = this.host;
        VideoConverterActivity.applyAudioStreams(activity, activity.audioStreams, VideoConverterActivity.getKeepAudio(activity));
        VideoConverterActivity.setAudioOperation(this.host, ProcessingInfo.StreamOperationType.TYPE_NO_STREAM);
        VideoConverterActivity.setAudioChanged(this.host, true);
        return true;
    }
}
