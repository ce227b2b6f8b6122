/*
 * Binds a media-list screen with a player view, control texts, a play button and a range slider,
 * and turns every user action into calls on each PlayerControls in the selection inherited from
 * SelectionTracker. List taps, button clicks and slider drags all flow outward through that
 * selection loop, so with an empty selection the input is ignored. The other direction runs
 * through the public setters, which push items, range, progress, video and text back into the
 * widgets. The slider only exists once the constructor has called setupRangeSlider, and the range,
 * progress and video setters rely on that.
 */
package app.trim.ui;

import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ui.PlayerView;

import com.draranor.audio_video_manager.R;
import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.mediainfo.infoExtractor.MediaInfo;

import java.util.List;

import ui.selection.SelectionTracker;
import widget.RangeSeekBar2;
import widget.ViewUtils;

public class TrimViewHolder extends SelectionTracker<PlayerControls> implements MediaInfoAdapter.OnItemClickListener,
        View.OnClickListener {
    RecyclerView recyclerView;
    ImageButton playButton;
    TextView cancelText;
    MediaInfoAdapter adapter;
    RangeSeekBar2 rangeSlider;
    PlayerView playerView;
    TextView placeholderView;
    TextView infoText;
    TextView statusText;


    public TrimViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // Inflated with attachToRoot false, so the parent only supplies layout params and the
        // returned view is the inflated root.
        setView(inflater.inflate(R.layout.file_scroll, parent, false));
        recyclerView = findView(R.id.rv);
        playButton = findView(R.id.btnPlay);
        cancelText = findView(R.id.tvCancel);
        adapter = new MediaInfoAdapter(getContext());
        playerView = findView(R.id.vv);
        placeholderView = findView(R.id.placeholderView);
        infoText = findView(R.id.tvInfo);
        statusText = findView(R.id.statusText);

        // The holder is both the adapter's item listener and the shared click listener for all
        // four clickable views, so onClick tells them apart by id.
        adapter.setOnItemClickListener(this);
        recyclerView.addItemDecoration(new SpaceItemDecoration(24));
        recyclerView.setAdapter(adapter);
        cancelText.setOnClickListener(this);
        playButton.setOnClickListener(this);
        infoText.setOnClickListener(this);
        statusText.setOnClickListener(this);

        // The slider is built in code and added to this container rather than inflated, so
        // rangeSlider is set only after this call.
        setupRangeSlider(findView(R.id.sliderContainer));
    }


    private void setupRangeSlider(FrameLayout container) {
        rangeSlider = new RangeSeekBar2(getContext());
        rangeSlider.setMinProgressDiff(0.1f);
        rangeSlider.attachTo(container, ViewUtils.dp(50.0f));
        rangeSlider.setClipToOutline(true);
        // The slider works with fractions; listeners receive the range in percent.
        rangeSlider.setDelegate(new RangeSeekBar2.Delegate() {

            @Override
            public void onTrackingStopped() {

            }

            @Override
            public void onTrackingStarted() {

            }

            @Override
            public void onLeftProgressChanged(float progressLeft) {
                Log.d("customTag", "onLeftProgressChanged: " + progressLeft);
                // Both ends are read back from the slider, so listeners always get a matching
                // pair. The third argument is true here and false in onRightProgressChanged, which tells
                // them which thumb moved.
                for (PlayerControls selected : getSelection())
                    selected.onSeek(rangeSlider.getLeftProgress() * 100,
                            rangeSlider.getRightProgress() * 100,
                            true);
            }

            @Override
            public void onRightProgressChanged(float progressRight) {
                for (PlayerControls selected : getSelection())
                    selected.onSeek(rangeSlider.getLeftProgress() * 100,
                            rangeSlider.getRightProgress() * 100,
                            false);
            }

            @Override
            public void onTrackingEnded() {
                // A drag ends with one onRangeChanged call carrying both ends, e.g. left 0.25 and
                // right 0.8 give onRangeChanged(25, 80), while the seek callbacks above fire on
                // every move.
                for (PlayerControls selected : getSelection())
                    selected.onRangeChanged(rangeSlider.getLeftProgress() * 100,
                            rangeSlider.getRightProgress() * 100);
            }

            @Override
            public void onProgressChanged(float val) {
                // The dragged playback position arrives in percent already and is passed on as it
                // is.
                for (PlayerControls selected : getSelection())
                    selected.onVolumeChanged(val);
            }
        });
    }


    public void selectItem(int index) {
        // The guard skips the call when adapter is null; selectPosition then has no effect.
        if (adapter != null)
            adapter.selectPosition(index);
    }

    public void setRange(float from, float to) {
        // Values go to the slider as given, with no percent conversion, unlike the listener path
        // that multiplies by 100.
        rangeSlider.setLeftRightProgress(from, to);
    }

    void setInfoText(String text) {
        infoText.setText(text);
    }

    public void setProgress(float progress) {
        rangeSlider.setCurrentProgress(progress);
    }


    @Override
    public void onItemClick(MediaInfo item, int position) {
        // Each selected controller receives the tapped item and its adapter position; if nothing
        // is selected, the tap has no effect.
        for (PlayerControls selected : getSelection())
            selected.onMediaSelected(item, position);
    }

    @Override
    public void onClick(View v) {
        // The switch sits inside the loop, so every selected controller gets the same action:
        // cancel pauses, play plays, info stops and status resets. Any other id does nothing.
        for (PlayerControls selected : getSelection())
            switch (v.getId()) {
                case R.id.tvCancel:
                    selected.onPause();
                    break;
                case R.id.btnPlay:
                    selected.onPlay();
                    break;
                case R.id.tvInfo:
                    selected.onStop();
                    break;
                case R.id.statusText:
                    selected.onReset();
                    break;
            }
    }

    public void setItems(List<MediaInfo> mediaList) {
        adapter.setItems(mediaList);
    }

    public PlayerView getPlayerView() {
        return playerView;
    }

    public void hideHint() {
        // GONE rather than INVISIBLE, so the hint also stops taking layout space.
        placeholderView.setVisibility(View.GONE);
    }

    public void scrollToPosition(int index) {
        recyclerView.scrollToPosition(index);
    }


    public void setVideoUri(Uri path) {
        rangeSlider.setVideoPath(path);
    }

    void setStatusText(String text) {
        statusText.setText(text);
    }

    /**
     * Like selectItem, this does nothing while adapter is null.
     */
    public void setSelectedItem(MediaInfo media) {
        if (adapter != null)
            adapter.updateItem(media);
    }

}
