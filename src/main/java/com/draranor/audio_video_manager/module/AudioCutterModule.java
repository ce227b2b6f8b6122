/*
 * Hosts an audio trimming screen. It checks a file path, plays the file with ExoPlayer and builds
 * a waveform for it on a background thread, then lets the user pick a selection on the Waves view.
 * The selection bounds, the play position and cutMode are shared by the Waves callbacks, the
 * button listeners and a main-thread progress loop. With cutMode off, playback is held inside the
 * selection; with it on, playback jumps over the selection. bindViews must run before loadAudio,
 * because loadAudio uses the views that bindViews looks up. A back press first pauses; a second
 * press within 500 ms stops wave generation or an export before closing.
 */
package com.draranor.audio_video_manager.module;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import app.util.AppUtils;
import app.util.FileUtils;

import com.alphacoder.waves.views.Waves;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.draranor.audio_video_manager.R;

import java.io.File;
import java.io.InvalidObjectException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public class AudioCutterModule extends BaseModule
        implements Waves.WaveListener, Waves.SeekbarListener {
    /**
     * Position in milliseconds that the play button starts from. The progress loop, waveform taps,
     * clampPlayPosition and the end-of-playback listener all rewrite it.
     */
    protected long playPosition;
    private TextView startTimeText;
    private TextView endTimeText;
    private TextView durationText;
    private ExoPlayer player;

    public String filePath;

    private Handler uiHandler;

    /**
     * Selection bounds in milliseconds. onWaveReady first centres them on the waveform, and after
     * that the Waves callbacks and the time dialog move them.
     */
    protected long     selectionStart;
    protected long     selectionEnd;
    private ImageButton zoomInButton;
    private ImageButton zoomOutButton;
    private ImageButton playButton;
    private ImageButton rewindButton;
    private ImageButton forwardButton;

    private File audioFile;

    protected String  sourceName;
    /**
     * When false (trim mode), playback stays inside the selection. When true (cut mode), the
     * selected region is skipped during playback and is subtracted from the shown duration.
     */
    protected boolean cutMode   = false;
    protected boolean exporting = false;

    protected Waves waveView;
    private TextView  statusText;
    /**
     * Holds the waveform generator while it runs. The generator sets this field back to null only
     * when it succeeds, and the back handler reads it to decide whether there is work to
     * interrupt.
     */
    private Thread waveThread;

    /**
     * Marks a back press made in the last 500 ms. resetPauseTask clears it, so a second press
     * counts only inside that window.
     */
    private       boolean  pauseRequested = false;
    private final Runnable resetPauseTask = new Runnable() {
        @Override
        public void run() {
            pauseRequested = false;
        }
    };

    private final View.OnClickListener rewindClickListener = new View.OnClickListener() {
        public void onClick(View v) {

            // The rewind button acts only during playback, so a paused player keeps its position.
            if (player == null || !player.isPlaying()) {
                return;
            }

            long pos = player.getCurrentPosition();

            // Skip backward 5 seconds (5000 ms)
            long then = pos - 5000;

            // Clamp to start time
            if (!cutMode && then < selectionStart) {
                then = selectionStart;
            } else if (then < 0) {
                then = 0;
            }

            player.seekTo(then);
        }
    };
    private final View.OnClickListener forwardClickListener = new View.OnClickListener() {
        public void onClick(View v) {

            if (player == null || !player.isPlaying()) {
                return;
            }

            long pos = player.getCurrentPosition();

            // Skip forward 5 seconds (5000 ms)
            long then = pos + 5000;

            // Clamp to end time
            if (!cutMode && then > selectionEnd) {
                then = selectionEnd;
            }

            player.seekTo(then);
        }
    };
    private final View.OnClickListener playClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // seekAndPlay toggles, so the same button pauses when playing and otherwise starts
            // from playPosition.
            seekAndPlay(playPosition);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerBackHandler();
    }

    /**
     * Chooses between two image resources depending on whether the player is playing right now; a
     * null player takes the second one.
     */
    private void updatePlayButtonIcon() {
        if (player != null && player.isPlaying()) {
            playButton.setImageResource(2131230964);
        } else {
            playButton.setImageResource(2131230965);
        }
    }

    @Override
    protected void initModule() {
    }

    /**
     * Writes both bounds and the duration label from the current fields. Every selection change
     * calls this after it updates selectionStart or selectionEnd.
     */
    private synchronized void updateTimeLabels() {

        try {
            startTimeText.setText(formatTime(selectionStart));
            endTimeText.setText(formatTime(selectionEnd));
            updateSelectionLabel(selectionStart, selectionEnd);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the play position out of audio that would not be heard. Trim example: selection 4000
     * to 9000 with a position of 12000 gives 4000. Cut example: the same selection with a position
     * of 6000 gives 0. In cut mode a position sitting exactly on a bound is left as it is.
     */
    private void clampPlayPosition() {
        if (!cutMode && (playPosition < selectionStart || playPosition > selectionEnd)) {
            playPosition = selectionStart;
            return;
        }
        if (cutMode &&
                playPosition > selectionStart &&
                playPosition < selectionEnd) {
            playPosition = 0;
        }
    }

    private void registerBackHandler() {
        registerBackPressedCallback();
    }

    /**
     * The callback sits on the activity's lifecycle. On the first press it pauses and opens the
     * 500 ms window. If neither an export nor the generator thread is busy, it disables itself and
     * dispatches the press again, so the next handler in line receives it. A second press inside
     * the window cancels generation or the copy and finishes.
     */
    private void registerBackPressedCallback() {
        getOnBackPressedDispatcher().addCallback(
                this,
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {

                        pausePlayerIfPlaying();

                        Thread generator = waveThread;
                        // A non-null generator means the waveform has not finished successfully,
                        // because the thread clears the field only on success.
                        if (pauseRequested && generator != null) {
                            if (waveView != null) {
                                waveView.cancel();
                            }
                            generator.interrupt();
                            finish();
                        } else if (pauseRequested && exporting) {
                            FileUtils.interruptCopy();
                            finish();
                        } else {
                            requestDelayedPause();
                            if (!exporting && (generator == null || !generator.isAlive())) {
                                setEnabled(false);
                                getOnBackPressedDispatcher().onBackPressed();
                            }
                        }
                    }
                }
        );
    }

    /**
     * Splits the value into hours, minutes, seconds and milliseconds by subtracting each larger
     * unit in turn. Example: 3723045 ms gives 1 h, 2 min, 3 s and 45 ms, written as
     * "01:02:03:045". Locale.US keeps the digits ASCII.
     */
    private String formatTime(long millis) {

        long totalHours = TimeUnit.MILLISECONDS.toHours(millis);
        long totalMinutes = TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(totalHours);
        long totalSeconds = TimeUnit.MILLISECONDS.toSeconds(millis)
                - (TimeUnit.HOURS.toSeconds(totalHours) + TimeUnit.MINUTES.toSeconds(totalMinutes));
        long totalMilliSecond = TimeUnit.MILLISECONDS.toMillis(millis)
                - (TimeUnit.HOURS.toMillis(totalHours) + TimeUnit.MINUTES.toMillis(totalMinutes)
                + TimeUnit.SECONDS.toMillis(totalSeconds));

        return String.format(Locale.US, "%02d:%02d:%02d:%03d",
                totalHours, totalMinutes, totalSeconds, totalMilliSecond);
    }

    protected void pauseAudio() {
        pausePlayerIfPlaying();
    }

    private void requestDelayedPause() {
        pauseRequested = true;
        // Posting resetPauseTask lets the flag expire, so two presses far apart act as two first
        // presses.
        getMainHandler().postDelayed(resetPauseTask, 500);
    }

    private synchronized void pausePlayerIfPlaying() {

        if (player == null) return;

        if (player.isPlaying()) {
            player.pause();
        }
    }

    /**
     * Stops with showError when the path is null, the file does not exist or the check throws.
     * Otherwise it builds the player and starts waveform generation. The player's listener and the
     * progress loop both need waveView to be set already.
     */
    protected void loadAudio() {
        //load waveform
        boolean isValidFile;
        try {
            isValidFile = filePath != null && new File(filePath).exists();
        } catch (Exception e) {
            showError(e);
            return;
        }
        if (!isValidFile) {
            showError(new InvalidObjectException("File is invalid."));
            return;
        }

        audioFile = new File(filePath);

        try {

            DefaultTrackSelector params = new DefaultTrackSelector(getContextSelf());

            player = new ExoPlayer
                    .Builder(getContextSelf())
                    .setTrackSelector(params)
                    .build();

            MediaItem item = MediaItem.fromUri(
                    filePath != null
                            ? Uri.fromFile(new File(filePath))
                            : Uri.parse("")
            );

            player.setMediaItem(item);
            player.prepare();

            // The listener maps raw playback state numbers. State 3 starts the progress loop.
            // States 4 and 1 pause the player and move playPosition back to selectionStart, or to
            // 0 in cut mode.
            player.addListener(new Player.Listener() {

                @Override
                public void onPlaybackStateChanged(int playbackState) {

                    switch (playbackState) {

                        case 3:
                            startProgressLoop();
                            break;

                        case 4:
                        case 1:

                            pausePlayerIfPlaying();

                            updatePlayButtonIcon();

                            if (cutMode) {
                                playPosition = 0;
                            } else {
                                playPosition = selectionStart;
                            }

                            // Skips the waveform update while the activity is closing, because the
                            // callback can arrive during teardown.
                            if (!isFinishing() && !isDestroyed()) {
                                waveView.setPlayPosition(playPosition);
                            }
                            break;
                    }
                }

                @Override
                public void onIsPlayingChanged(boolean isPlaying) {
                    updatePlayButtonIcon();
                }

                @Override
                public void onPlayerError(PlaybackException error) {
                    Log.e("AudioCutterModule", "onPlayerError: ", error);
                }
            });

        } catch (Exception e) {
        }

        //generate the waveform in new thread
        waveView.setVisibility(View.INVISIBLE);
        // The waveform stays hidden behind a status line until onWaveReady. onStatusChanged
        // refreshes the same text with the progress value.
        statusText.setText(getString(2131952514, 0));
        statusText.setVisibility(View.VISIBLE);

        waveThread = new Thread() {
            public void run() {
                try {
                    // Sample extraction runs off the main thread. Errors, including
                    // OutOfMemoryError, are posted back to the main handler because showError
                    // changes views.
                    waveView.setSampleFrom(audioFile);
                    waveThread = null;
                } catch (final Exception | OutOfMemoryError e) {
                    getMainHandler().post(new Runnable() {
                        public void run() {
                            showError(e);
                        }
                    });
                }
            }
        };
        waveThread.setName("Wave_Generator");
        waveThread.start();
    }

    private void startProgressLoop() {

        // Each call creates a new Handler bound to the main looper. It keeps the waveform cursor
        // in step with the player and applies the selection rules to live playback.
        uiHandler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {

                super.handleMessage(msg);
                if (player == null) return;
                // This loop reschedules itself every 16 ms only while player.isPlaying() is true. Once
                // that is false it stops, and it is restarted only when the listener reports state
                // 3.
                if (waveView.isWaveformReady()) {
                    waveView.followPlayback(player.getCurrentPosition());
                }
                // ===== main playback logic =====
                if (player.isPlaying()) {

                    playPosition = player.getCurrentPosition();

                    // In trim mode, reaching selectionEnd pauses playback and rewinds playPosition
                    // to the start. The next press of play therefore replays the selection.
                    if (!cutMode && playPosition >= selectionEnd) {
                        playPosition = selectionStart;
                        pausePlayerIfPlaying();
                    }

                    // In cut mode, entering the selection jumps straight to selectionEnd. Example:
                    // selection 4000 to 9000 and position 4010, so the player seeks to 9000.
                    if (cutMode && playPosition >= selectionStart && playPosition < selectionEnd) {
                        playPosition = selectionEnd;
                        player.seekTo(selectionEnd);
                    }

                    uiHandler.sendEmptyMessageDelayed(0, 16);
                }
            }
        };
        uiHandler.sendEmptyMessage(0);

    }

    /**
     * This acts as a toggle. While the player plays it only pauses and ignores position.
     */
    private synchronized void seekAndPlay(long position) {

        if (player == null) return;

        if (player.isPlaying()) {
            pausePlayerIfPlaying();
            return;
        }

        player.seekTo(position);
        player.play();
    }

    @Override
    public void onProcessingErrors(List<Throwable> errors) {
        // Each reported error is recorded in Crashlytics, and the zoom controls are hidden because
        // the waveform did not load.
        statusText.setText(getString(2131952001));

        zoomInButton.setVisibility(View.INVISIBLE);
        zoomOutButton.setVisibility(View.INVISIBLE);

        for (Throwable exception : errors) {
            // ################## CRASHLYTICS LOG ####################
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.recordException(exception);
        }
    }

    protected void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    /**
     * Stores the length in mediaDurationMillis. The time-input dialog uses it as a limit, and the
     * cut-mode duration label uses it for its total.
     */
    protected void setDuration(long duration) {
        this.mediaDurationMillis = duration;
    }

    @Override
    public void startProcessing() {

    }

    @Override
    public void onProcessFinished() {

    }

    @Override
    public void showErrorToast(String message) {

    }

    @Override
    public void showMessage(String message) {

    }

    @Override
    public void showError(Throwable exception) {
        // Shows the failure text, hides zoom and records the exception. Play, rewind and forward
        // stay disabled because only onWaveReady enables them.
        statusText.setText(getString(2131952001));

        zoomInButton.setVisibility(View.INVISIBLE);
        zoomOutButton.setVisibility(View.INVISIBLE);

        // ################## CRASHLYTICS LOG ####################
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.recordException(exception);
    }

    @Override
    public void onTimeSelected(long position, boolean isStart) {
        if (isStart) {
            selectionStart = position;
            waveView.setSelectionStart(position);
        } else {
            selectionEnd = position;
            waveView.setSelectionEnd(position);
        }
        updateTimeLabels();
        clampPlayPosition();
        waveView.setPlayPosition(playPosition);
    }


    @Override
    public void onWaveReady() {
        statusText.setVisibility(View.GONE);
        waveView.setVisibility(View.VISIBLE);
        zoomInButton.setVisibility(View.VISIBLE);
        zoomOutButton.setVisibility(View.VISIBLE);
        playButton.setEnabled(true);
        rewindButton.setEnabled(true);
        forwardButton.setEnabled(true);

        // Selects the middle half of the audio, but never less than 500 ms. Example: with 10000
        // ms, the selection runs from 2500 to 7500. With 600 ms it runs from 50 to 550.
        long selectionDuration = Math.max(waveView.getDuration() / 2, 500);
        long unSelectedRegionDuration = waveView.getDuration() - selectionDuration;

        selectionStart = unSelectedRegionDuration / 2;
        selectionEnd = (selectionStart + selectionDuration);

        playPosition = selectionStart;

        waveView.setSelectionStart(selectionStart);
        waveView.setSelectionEnd(selectionEnd);
        waveView.setPlayPosition(playPosition);

        // The duration is taken from the waveform rather than from the player, because the player
        // may not have reported a length yet.
        setDuration(waveView.getDuration());
        updateTimeLabels();
    }

    @Override
    public void onPlayPositionChanged(long millis) {

        // NORMAL MODE
        if (!cutMode && millis >= selectionStart && millis <= selectionEnd) {
            playPosition = millis;
            waveView.setPlayPosition(millis);

            if (player != null) {
                player.seekTo(playPosition);
            }

            if (player != null && !player.isPlaying()) {
                player.play();
            }
        }

        // CUT MODE
        else if (cutMode && (millis <= selectionStart || millis >= selectionEnd)) {

            playPosition = millis;
            waveView.setPlayPosition(millis);

            if (player != null) {
                player.seekTo(playPosition);
            }

            if (player != null && !player.isPlaying()) {
                player.play();
            }
        }
    }

    @Override
    public void onSelectionEndChanged(long position) {
        // A drag of a selection handle. Unlike onSelectionEndSet, it also clamps the play position
        // and moves the cursor.
        selectionEnd = position;
        updateTimeLabels();
        clampPlayPosition();
        waveView.setPlayPosition(playPosition);
    }

    @Override
    public void onSelectionStartChanged(long position) {
        selectionStart = position;
        updateTimeLabels();
        clampPlayPosition();
        waveView.setPlayPosition(playPosition);
    }

    @Override
    public void onPlayStopped(long millis) {
        pauseAudio();
    }

    @Override
    public void onPlaybackEnded(long millis) {
        pauseAudio();
    }

    @Override
    public void onStatusChanged(int progress) {
        statusText.setText(getString(2131952514, progress));
    }

    protected void refreshTimeLabels() {
        updateTimeLabels();
    }

    @Override
    public void onSelectionEndSet(long position) {
        // Updates only the field and the labels, leaving the play position as it is.
        selectionEnd = position;
        updateTimeLabels();
    }

    @Override
    public void onSelectionStartSet(long position) {
        selectionStart = position;
        updateTimeLabels();
    }

    @Override
    protected void onDestroy() {
        // Releasing and then nulling the player makes the null checks in the listeners and the
        // progress loop return early after teardown.
        super.onDestroy();
        if (player != null) {
            try { player.release(); } catch (Exception ignored) {}
            player = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses when the screen leaves the foreground; onResume does not resume playback.
        pausePlayerIfPlaying();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    protected void bindViews() {
        // Zoom taps are ignored until the waveform is ready.
        zoomInButton = findViewById(R.id.zoomIn);
        zoomInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!waveView.isWaveformReady())
                    return;
                waveView.zoomIn();
            }
        });
        zoomOutButton = findViewById(R.id.zoomOut);
        zoomOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!waveView.isWaveformReady())
                    return;
                waveView.zoomOut();
            }
        });

        playButton = findViewById(R.id.playButton);
        playButton.setOnClickListener(playClickListener);
        // Playback controls start disabled, and only onWaveReady turns them on.
        playButton.setEnabled(false);


        rewindButton = findViewById(R.id.rewindButton);
        rewindButton.setOnClickListener(rewindClickListener);
        rewindButton.setEnabled(false);

        forwardButton = findViewById(R.id.forwardButton);
        forwardButton.setOnClickListener(forwardClickListener);
        forwardButton.setEnabled(false);

        waveView = findViewById(R.id.waveView);
        waveView.setWaveListener(this);
        waveView.setSeekbarListener(this);

        statusText = findViewById(R.id.status);
        startTimeText = findViewById(R.id.start_time);
        endTimeText = findViewById(R.id.end_time);
        durationText = findViewById(R.id.duration);

        startTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A tap is dropped unless waveView.isWaveformReady() is true and no ad cooldown is running. The
                // cooldown starts before the dialog opens, so repeated taps during it do nothing.
                if (!waveView.isWaveformReady()) return;
                if (AppUtils.isAdCooldownActive()) return;

                // The cooldown starts before the dialog opens. The dialog receives both bounds and
                // the media length, and its final argument says which bound is being edited.
                AppUtils.startAdCooldown();

                showTimeInputDialog(
                        v.getContext(),
                        selectionStart,
                        selectionEnd,
                        mediaDurationMillis,
                        true  // start == true
                );
            }
        });

        endTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!waveView.isWaveformReady()) return;
                if (AppUtils.isAdCooldownActive()) return;

                AppUtils.startAdCooldown();

                showTimeInputDialog(
                        v.getContext(),
                        selectionStart,
                        selectionEnd,
                        mediaDurationMillis,
                        false // start == false
                );
            }
        });

    }

    protected void updateSelectionLabel(long playedTime, long endTime) {

        // In cut mode the label shows what remains after removing the selection. Example: 60000 ms
        // of media with a selection from 10000 to 25000 gives 45000, shown as "00:00:45:000". In
        // trim mode it shows the selection's own length.
        long duration = cutMode ? mediaDurationMillis - (endTime - playedTime) : endTime - playedTime;
        durationText.setText(duration < 0 ? "00:00:00:00" : formatTime(duration));

    }

    /**
     * Switches the Waves drawing mode, then recomputes the duration label and re-clamps the play
     * position. A position that was valid in one mode can be invalid in the other.
     */
    protected void setCutMode(boolean cutMode) {
        this.cutMode = cutMode;
        if (cutMode)
            waveView.setMode(Waves.MODE.MODE_CUT);
        else
            waveView.setMode(Waves.MODE.MODE_TRIM);
        updateSelectionLabel(selectionStart, selectionEnd);
        clampPlayPosition();
        waveView.setPlayPosition(playPosition);
    }

}
