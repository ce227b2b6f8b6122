/*
 * Presenter for the subtitle-track option sheet: it gates selections and operations against the
 * selected format's limits and the subtitle unlock flag. checkSelections and checkItem return 1 to
 * allow a change, 0 or -1 to stop it, or send it behind a rewarded-ad dialog whose task later
 * calls onSelectionsChanged or onItemSelected. Selections allowed without the ad are also checked
 * codec by codec against the format. pendingTracks is the list given at construction, and the
 * retry task applies it again.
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
import java.util.Locale;

public class SubtitleTrackCallback implements OptionSheetPresenter {
    final VideoConverterActivity host;
    final OptionSheet dialogFragment;
    final ArrayList pendingTracks;

    public SubtitleTrackCallback(VideoConverterActivity activity, OptionSheet optionsDialogFragment, ArrayList tracks) {
        this.host = activity;
        this.dialogFragment = optionsDialogFragment;
        this.pendingTracks = tracks;
    }

    @Override // options.OptionSheetPresenter
    public void onSelectionsChanged(ArrayList<StreamInfo> tracks) {
        // Modified flags are cleared, then the list is stored as host.subtitleStreams and applied.
        tracks.forEach(optionsItem -> {
            optionsItem.setModified(false);
        });
        this.host.subtitleStreams = tracks;
        VideoConverterActivity.applySubtitleStreams(this.host, tracks);
    }

    @Override // options.OptionSheetPresenter
    public void onItemSelected(ProcessingInfo.StreamOperationType streamOperationType) {
        // The operation is recorded on the host before it is applied.
        VideoConverterActivity.setSubtitleOperation(this.host, streamOperationType);
        VideoConverterActivity.applySubtitleOperation(this.host, streamOperationType);
    }

    @Override // options.OptionSheetPresenter
    public int checkSelections(ArrayList<StreamInfo> tracks) {
        int countStreams = VideoConverterActivity.countStreams(this.host, tracks);
        boolean countSupported = CodecPreferences.getInstance().isSubtitleCountSupported(this.host.selectedFormat, countStreams);
        // Probing for one subtitle splits the refusals: a format that allows one but not this many
        // gets a message and -1. A format that allows none also gets the limit dialog and returns
        // 0.
        boolean singleSupported = CodecPreferences.getInstance().isSubtitleCountSupported(this.host.selectedFormat, 1);
        if (!countSupported && singleSupported) {
            this.dialogFragment.showMessage(VideoConverterActivity.getActivityContext(this.host).getResources().getString(2131952130));
            return -1;
        } else if (!countSupported) {
            VideoConverterActivity.showSubtitleLimitDialog(this.host, false, "");
            this.dialogFragment.showMessage(VideoConverterActivity.getActivityContext(this.host).getResources().getString(2131952131));
            return 0;
        } else if (this.host.audioStreamOperation2() || VideoConverterActivity.getSessionManager(this.host).isSubtitleTrackUnlocked() || countStreams <= 1) {
            Iterator<StreamInfo> it = tracks.iterator();
            while (it.hasNext()) {
                StreamInfo next = it.next();
                if (next.isChecked() && next.getCodec() != null && !CodecPreferences.getInstance().isSubtitleCodecSupported(this.host.selectedFormat, next.getCodec().toLowerCase(Locale.US))) {
                    this.dialogFragment.showMessage(VideoConverterActivity.getActivityContext(this.host).getResources().getString(2131951803));
                    return 0;
                }
            }
            return 1;
        } else {
            // Copies are kept so the selection can be applied once the reward is granted
            ArrayList clonedTracks = new ArrayList<>();
            Iterator<StreamInfo> iterator = tracks.iterator();
            while (iterator.hasNext()) {
                clonedTracks.add(iterator.next().clone());
            }
            // On reward, SubtitleTrackSelectedTask unlocks the flag and applies the clones, while
            // the other task applies pendingTracks again.
            VideoConverterActivity.showRewardedAdDialog(this.host, "subtitle_track", RemoteConfigManager.getInstance().canRewardedFeature(VideoConverterActivity.getActivityContext(this.host)), new SubtitleTrackSelectedTask(this, clonedTracks), new SubtitleTrackRetryTask(this));
            this.dialogFragment.dismiss();
            return -1;
        }
    }

    @Override // options.OptionSheetPresenter
    public int checkItem(ProcessingInfo.StreamOperationType streamOperationType) {
        // Removing subtitles is allowed before any lock or format check.
        if (streamOperationType == ProcessingInfo.StreamOperationType.TYPE_NO_STREAM) {
            return 1;
        }
        // Add-all while locked, when the format allows it, goes through the ad, with no retry task, and returns 0.
        if (streamOperationType == ProcessingInfo.StreamOperationType.TYPE_ADDALL_STREAM && !this.host.audioStreamOperation2() && !VideoConverterActivity.getSessionManager(this.host).isSubtitleTrackUnlocked() && CodecPreferences.getInstance().isSubtitleCountSupported(this.host.selectedFormat, 100)) {
            VideoConverterActivity.showRewardedAdDialog(this.host, "subtitle_track", RemoteConfigManager.getInstance().canRewardedFeature(VideoConverterActivity.getActivityContext(this.host)), new SubtitleStreamOperationTask(this, streamOperationType), null);
            this.dialogFragment.dismiss();
            return 0;
        } else if (CodecPreferences.getInstance().isSubtitleCountSupported(this.host.selectedFormat, streamOperationType == ProcessingInfo.StreamOperationType.TYPE_DEFAULT_STREAM ? 1 : 100)) {
            return 1;
        } else {
            VideoConverterActivity.showSubtitleLimitDialog(this.host, true, this.host.getString(2131952703));
            return 0;
        }
    }

    @Override // options.OptionSheetPresenter
    public boolean setDeleteState(boolean noStreams) {
        // The label changes only when noStreams is true. The TYPE_NO_STREAM operation is applied
        // either way, and true is always returned.
        if (noStreams) {
            this.host.subtitleLabel.setText(VideoConverterActivity.getActivityContext(this.host).getResources().getString(2131952553));
        }
        VideoConverterActivity.applySubtitleOperation(this.host, ProcessingInfo.StreamOperationType.TYPE_NO_STREAM);
        return true;
    }
}
