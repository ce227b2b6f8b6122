/*
 * Runs the trim screen for a list of clips. handleArguments loads the list and selects one clip,
 * select points both the view and the player at it, and the control callbacks turn slider and
 * button events into seeks and into start and end percents written onto the selected MediaInfo. A
 * 100 ms main-thread loop moves the progress marker and stops playback at the end of the kept
 * range. bindView has to run before handleArguments and onStart, because both use the view.
 */
package app.trim.ui;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.mediainfo.infoExtractor.MediaInfo;
import com.draranor.audio_video_manager.module.newVideoMergerModule.players.VideoPlayer;

import java.util.ArrayList;

import app.merger.util.TimeFormatUtils;

/**
 * Presenter of the trim screen (MediaFragment): one clip at a time is previewed and its kept range
 * is set with the slider. The clips are the merger screen's own objects, so a trim changes them in
 * place; the listener gets the list back after every change.
 */
public class TrimRangeDialog {

    public interface TrimRangeListener {
        void setMediaItems(ArrayList<MediaInfo> items);
    }

    private final FragmentActivity activity;
    private final VideoPlayer player;
    /**
     * Main-looper handler, so progressUpdater runs on the UI thread, where the view and the player
     * are touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TrimViewHolder view;
    private TrimRangeListener listener;
    private ArrayList<MediaInfo> items = new ArrayList<>();
    /**
     * The clip being edited. It stays null until handleArguments selects one, and most control
     * callbacks return early while it is null.
     */
    private MediaInfo current;

    /**
     * Reposts itself every 100 ms whether or not a clip is loaded. onStart posts it and onStop
     * removes it, so calling onStart twice without onStop would run two loops.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // With no clip, or a duration of zero, the work is skipped but the loop keeps going.
            if (current != null && current.getDuration() > 0) {
                // The position is on the same 0–100 scale as the start and end percents; it is
                // compared with the end percent here and divided by 100 for the view.
                float percent = TimeFormatUtils.percentFromDuration(current.getDuration(), player.getCurrentPosition());
                // playback stays inside the kept range
                if (player.isPlaying() && percent >= current.getEndPercent()) {
                    player.pause();
                    // Rewinds to the kept start, so the next play begins inside the range again.
                    player.seekTo(TimeFormatUtils.timeAtPercent(current.getDuration(), current.getStartPercent()));
                }
                view.setProgress(percent / 100f);
            }
            handler.postDelayed(this, 100);
        }
    };

    private final PlayerControls controls = new PlayerControls() {
        @Override
        public void onPlay() {
            // The play button toggles: pressing it while playing pauses instead.
            if (player.isPlaying()) {
                player.pause();
                return;
            }
            view.hideHint();
            player.setPlayWhenReady(true);
        }

        @Override
        public void onPause() {
            // Leaving the screen: pause, hand the edited list back, then pop this screen off the
            // back stack.
            player.pause();
            if (listener != null) listener.setMediaItems(items);
            activity.getSupportFragmentManager().popBackStack();
        }

        @Override
        public void onStop() {
            player.pause();
        }

        @Override
        public void onReset() {
            // The full range is 0–100 on the clip but 0–1 on the slider, hence two calls on
            // different scales. onRangeChanged stores the percents and labels and notifies the
            // listener.
            if (current == null) return;
            onRangeChanged(0f, 100f);
            view.setRange(0f, 1f);
        }

        @Override
        public void onSeek(float startPercent, float endPercent, boolean isStart) {
            if (current == null) return;
            // Seeks to whichever thumb is moving. The range is only previewed in the info text;
            // nothing on the clip changes until onRangeChanged.
            player.seekTo(TimeFormatUtils.timeAtPercent(current.getDuration(), isStart ? startPercent : endPercent));
            view.setInfoText(TimeFormatUtils.formatTrimmedTime(current.getDuration(), startPercent, endPercent));
        }

        @Override
        public void onRangeChanged(float minValue, float maxValue) {
            if (current == null) return;
            // Writes straight into the shared MediaInfo, so the merger screen's object changes at
            // once. The listener then receives that same list.
            current.setStartPercent(minValue);
            current.setEndPercent(maxValue);
            // Labels are the times at each percent of the clip's duration, kept on the clip
            // alongside the percents.
            current.setStartLabel(TimeFormatUtils.formatTimeAtPercent(current.getDuration(), minValue));
            current.setEndLabel(TimeFormatUtils.formatTimeAtPercent(current.getDuration(), maxValue));
            view.setSelectedItem(current);
            showTrimInfo();
            if (listener != null) listener.setMediaItems(items);
        }

        @Override
        public void onMediaSelected(MediaInfo item, int position) {
            select(position);
        }

        @Override
        public void onVolumeChanged(float percent) {
            if (current == null) return;
            player.seekTo(TimeFormatUtils.timeAtPercent(current.getDuration(), percent));
        }
    };

    /**
     * The player is created here and belongs to this presenter; onDestroy releases it.
     */
    public TrimRangeDialog(FragmentActivity activity) {
        this.activity = activity;
        this.player = new VideoPlayer(activity);
    }

    public void bindView(TrimViewHolder view) {
        this.view = view;
        // Routes the player's output to the view's player surface.
        view.getPlayerView().setPlayer(player.getPlayer());
    }

    /**
     * Reads the clips ("SELECTED_FILE") and the clip to show first ("selected_index").
     */
    public void handleArguments(Bundle args) {
        if (args == null) return;
        ArrayList<MediaInfo> list = (ArrayList<MediaInfo>) args.getSerializable("SELECTED_FILE");
        // A null or empty list leaves the previous items and selection as they were.
        if (list == null || list.isEmpty()) return;
        items = list;
        view.setItems(items);
        // Clamps the index into range. A missing key reads as 0, and with 3 clips an index of 5
        // becomes 2.
        select(Math.max(0, Math.min(args.getInt("selected_index"), items.size() - 1)));
    }

    public void setListener(TrimRangeListener listener) {
        this.listener = listener;
    }

    private void select(int index) {
        // The view is updated first, then the player gets the clip and seeks to its kept start
        // rather than to zero.
        current = items.get(index);
        view.selectItem(index);
        view.scrollToPosition(index);
        Uri uri = Uri.parse(current.getUri());
        view.setVideoUri(uri);
        player.setVideoUri(uri);
        player.seekTo(TimeFormatUtils.timeAtPercent(current.getDuration(), current.getStartPercent()));
        // The slider works in fractions: a 25–80 percent range becomes 0.25–0.8.
        view.setRange(current.getStartPercent() / 100f, current.getEndPercent() / 100f);
        view.setStatusText(current.getDisplayName());
        showTrimInfo();
    }

    private void showTrimInfo() {
        view.setInfoText(TimeFormatUtils.formatTrimmedTime(current.getDuration(),
                current.getStartPercent(), current.getEndPercent()));
    }

    public void onStart() {
        // Registers the controls with the view and starts the progress loop; onStop undoes both.
        view.select(controls);
        handler.post(progressUpdater);
    }

    public void onStop() {
        view.deselect(controls);
        handler.removeCallbacks(progressUpdater);
    }

    public void onPause() {
        // Only pauses. The controls and the progress loop are left as they are.
        player.pause();
    }

    public void onDestroy() {
        // Frees the slider and the player; the presenter must not be used after this.
        view.rangeSlider.release();
        player.releasePlayer();
    }
}
