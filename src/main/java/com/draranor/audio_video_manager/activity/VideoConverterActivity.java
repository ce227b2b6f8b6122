/*
 * Lets the user pick an output container for one or more selected videos, choose which audio and
 * subtitle tracks of a single input to keep, and confirm save settings before conversion starts.
 * onCreate loads the selected files; a single file is then probed by MediaProbeTask, whose streams
 * fill audioStreams and subtitleStreams, while several files skip probing and hide the track
 * options. The track sheet's presenter and metadata handlers write choices back through the static
 * helpers at the bottom, which update the operation fields, the checked flags and the labels. Once
 * settings are confirmed, buildInfo turns these fields into a ProcessingInfo, which is run
 * directly for one file or queued as one batch job per file, in both cases possibly after an
 * interstitial.
 */
package com.draranor.audio_video_manager.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import com.draranor.audio_video_manager.R;
import com.draranor.audio_video_manager._enum.Codec;
import com.draranor.audio_video_manager._enum.User;
import com.draranor.audio_video_manager.activity.videoConverter.AudioMetadataDialogHandler;
import com.draranor.audio_video_manager.activity.videoConverter.AudioTrackCallback;
import com.draranor.audio_video_manager.activity.videoConverter.SubtitleMetadataDialogHandler;
import com.draranor.audio_video_manager.activity.videoConverter.SubtitleTrackCallback;
import com.draranor.audio_video_manager.adController.AdHelper;
import com.draranor.audio_video_manager.adController.RemoteConfigManager;
import com.draranor.audio_video_manager.batch_processing.common.BatchProcess;
import com.draranor.audio_video_manager.batch_processing.usecase.BatchUseCase2;
import com.draranor.audio_video_manager.common.ProcessingActivity;
import com.draranor.audio_video_manager.model.ProcessingInfo;
import com.draranor.audio_video_manager.model.StreamInfo;
import com.draranor.audio_video_manager.processorFactory.EncodingType;
import com.draranor.audio_video_manager.processorFactory.MediaProcessor;
import com.draranor.audio_video_manager.processorFactory.ProcessingStatus;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory;
import com.arthenica.ffmpegkit.usecase.ExecuteBinaryResponseHandler;

import java.util.ArrayList;
import java.util.Locale;

import adapters.TrackSpinnerAdapter;
import app.billing.ui.SpeedOptionsDialog;
import app.callback.AdActionCallback;
import app.ffmpeg.MediaProbeTask;
import app.profile.OptionSheet;
import app.util.AppPaths;
import app.util.AppUtils;
import app.util.FileUtils;
import media.MediaFolders;
import media.MediaItem;

/**
 * Converts the selected videos to another container: output format, the audio and subtitle tracks
 * to keep (activity/videoConverter/* check and apply the choices), then the save settings sheet.
 * One file runs through MediaProcessor (VIDEO_CONVERTER → app/ffmpeg/VideoCommandBuilder); several
 * are queued as batch jobs.
 */
public class VideoConverterActivity extends ProcessingActivity implements MediaProcessor.Callback,
        SpeedOptionsDialog.SettingsListener {

    /**
     * Tracks of the single input, filled from the probe task; each entry's checked flag marks
     * whether it is written. The static helpers may replace these lists with the ones the track
     * sheet returns.
     */
    public ArrayList<StreamInfo> audioStreams = new ArrayList<>();
    public ArrayList<StreamInfo> subtitleStreams = new ArrayList<>();
    /**
     * Shown over the track choices while audioStreamOperation2 is false.
     */
    public View audioLockView, subtitleLockView;
    /**
     * Extension without the dot, taken from the format spinner; "Original" makes buildInfo use
     * each input's own extension instead.
     */
    public String selectedFormat = "mp4";
    public TextView subtitleLabel;
    private TextView audioLabel;
    private AppCompatSpinner outputFormatSpinner;
    private ArrayList<StreamInfo> formatItems;
    /**
     * True once the user chose no audio track; buildInfo disables audio from it and
     * applyAudioOperation turns any operation into TYPE_NO_STREAM.
     */
    private boolean noAudio;
    private boolean audioChanged;
    /**
     * How the list is read: DEFAULT checks only the first track, ADDALL every track, NO none,
     * CUSTOM keeps the user's own checks.
     */
    private ProcessingInfo.StreamOperationType audioOperation = ProcessingInfo.StreamOperationType.TYPE_DEFAULT_STREAM;
    private ProcessingInfo.StreamOperationType subtitleOperation = ProcessingInfo.StreamOperationType.TYPE_DEFAULT_STREAM;
    /**
     * Created with the activity, so any unlock lasts only as long as this activity instance.
     */
    private final SessionManager sessionManager = new SessionManager();
    /**
     * Set in onSettingsConfirmed before buildInfo runs; "ultrafast" selects Codec.FAST, any other
     * value Codec.RECOMMENDED.
     */
    private String preset;
    private boolean keepMetadata;

    /**
     * What the user unlocked with a rewarded ad on this screen: more than one track.
     */
    public static class SessionManager {
        /**
         * Both flags start false and change only through the setters.
         */
        private boolean audioTrackUnlocked;
        private boolean subtitleTrackUnlocked;

        public boolean isAudioTrackUnlocked() {
            return audioTrackUnlocked;
        }

        public void setAudioTrackUnlocked(boolean unlocked) {
            audioTrackUnlocked = unlocked;
        }

        public boolean isSubtitleTrackUnlocked() {
            return subtitleTrackUnlocked;
        }

        public void setSubtitleTrackUnlocked(boolean unlocked) {
            subtitleTrackUnlocked = unlocked;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_converter);
        setupToolbar();
        enableBackNavigation();
        loadBannerAd();
        // Runs after setContentView, because the load callbacks look views up by id.
        loadMediaInfo();
    }

    /**
     * Views are bound only inside the success callback, after selectedFiles and currentItem are
     * set, because bindViews reads hasMultipleFiles and sets up the track options from them.
     */
    private void loadMediaInfo() {
        showProgressDialog(getString(R.string.please_wait), getString(R.string.extracting_media_info));
        BatchUseCase2 loader = new BatchUseCase2();
        loader.setLoadFilesCallback(new BatchUseCase2.LoadFilesCallback() {
            @Override
            public void onSuccess(ArrayList<MediaItem> files) {
                selectedFiles = files;
                // An empty list leaves currentItem as it was.
                if (!files.isEmpty()) currentItem = files.get(0);
                initViews();
                onMediaLoaded();
                bindViews();
                // For several files the progress dialog closes here; for one file it stays up
                // until the probe callback hides it.
                if (hasMultipleFiles()) {
                    hideProgressDialog();
                    showResultsList();
                } else {
                    probe();
                }
            }

            @Override
            public void onError(Throwable tr) {
                // On a load error no views are bound, so only the dialog is shown.
                hideProgressDialog();
                AppUtils.showSimpleDialog(VideoConverterActivity.this, getString(R.string.alert),
                        getString(R.string.failed_to_load_media_file), false, null);
            }
        });
        loader.loadSelectedFiles(this);
    }

    private void bindViews() {
        outputFormatSpinner = findViewById(R.id.output_format_spinner);
        audioLabel = findViewById(R.id.audio_label);
        subtitleLabel = findViewById(R.id.subtitle_label);
        audioLockView = findViewById(R.id.audio_lock_view);
        subtitleLockView = findViewById(R.id.subtitle_lock_view);
        // Both lock views follow the same check, so a user who may keep several tracks sees
        // neither lock.
        audioLockView.setVisibility(audioStreamOperation2() ? View.GONE : View.VISIBLE);
        subtitleLockView.setVisibility(audioStreamOperation2() ? View.GONE : View.VISIBLE);
        // Several inputs have no common track list, so each keeps its default tracks.
        findViewById(R.id.track_options).setVisibility(hasMultipleFiles() ? View.GONE : View.VISIBLE);
        audioLabel.setOnClickListener(v -> showTrackSheet(true));
        subtitleLabel.setOnClickListener(v -> showTrackSheet(false));

        // Each format name becomes an unchecked StreamInfo so the shared TrackSpinnerAdapter can
        // list it; the input's own extension is passed to the adapter as well.
        formatItems = new ArrayList<>();
        // Each entry of the format list is cast to String, so any other type would throw
        // ClassCastException here.
        for (Object format : getVideoFormatList()) formatItems.add(new StreamInfo((String) format, false));
        String inputFormat = extensionOf(fileName);
        outputFormatSpinner.setAdapter(new TrackSpinnerAdapter(this, 0, formatItems, inputFormat, true));
        outputFormatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // "Original" (offered for several inputs) keeps each input's own format.
                selectedFormat = formatItems.get(position).getName();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Set only after every view and listener above is in place.
        viewsReady = true;
    }

    /** The output format has its own spinner here (output_format_spinner). */
    @Override
    public void setupSpinner() {
    }

    /** Reads the single input's tracks, resolution and rotation. */
    private void probe() {
        // A fresh probe starts with no retries counted and no earlier failure.
        retryCount = 0;
        probeFailed = false;
        findViewById(R.id.progress_group).setVisibility(View.VISIBLE);
        // The probe task is kept as processingHandler; later steps read its audio bitrate,
        // resolution, rotation, frame rate, duration and log output.
        processingHandler = new MediaProbeTask(this, new ExecuteBinaryResponseHandler() {
            @Override
            public void onFailure(String message) {
                // The streams are read from the probe task here and the progress UI is stopped.
                probeFailed = true;
                stopProgressUpdates();
                hideProgressDialog();
                audioStreams = processingHandler.getAudioStreams();
                subtitleStreams = processingHandler.getSubtitleStreams();
                // Each track's title and language can be edited (its row's menu, the metadata handlers).
                for (StreamInfo stream : audioStreams) stream.setCanEdit(true);
                for (StreamInfo stream : subtitleStreams) stream.setCanEdit(true);
                // Re-applying the current operations sets the checked flags on the newly read
                // lists and fills both labels; with the default operations only the first track of
                // each kind is checked.
                applyAudioOperation(VideoConverterActivity.this, audioOperation, getKeepAudio(VideoConverterActivity.this));
                applySubtitleOperation(VideoConverterActivity.this, subtitleOperation);
            }
        });
        // Submitting is what starts the probe task built above.
        submitProcessing();
    }

    private void showTrackSheet(boolean audio) {
        // Taps while the cooldown is active are ignored and each accepted tap starts it again, so
        // a quick double tap opens only one sheet.
        if (AppUtils.isAdCooldownActive()) return;
        AppUtils.startAdCooldown();
        OptionSheet sheet = new OptionSheet();
        Bundle args = new Bundle();
        args.putString("title", getString(audio ? R.string.audio_track : R.string.subtitles));
        args.putBoolean("ismultiple", false);
        args.putBoolean("showTitleAndLanguage", true);
        args.putBoolean("deletebutton", true);
        // Preselects the sheet's "none" button: for audio from noAudio, for subtitles from a
        // TYPE_NO_STREAM operation.
        args.putBoolean("deletestatus", audio ? noAudio : subtitleOperation == ProcessingInfo.StreamOperationType.TYPE_NO_STREAM);
        args.putString("deletetext", getString(audio ? R.string.no_audio_track : R.string.no_subtitle));
        args.putSerializable("data", audio ? audioStreams : subtitleStreams);
        sheet.setArguments(args);
        // The track callback handles the track choice, and the metadata handler handles editing a
        // row's title and language.
        if (audio) {
            sheet.setPresenter(new AudioTrackCallback(this, sheet, audioStreams));
            sheet.setSelectListener(new AudioMetadataDialogHandler(this, sheet));
        } else {
            sheet.setPresenter(new SubtitleTrackCallback(this, sheet, subtitleStreams));
            sheet.setSelectListener(new SubtitleMetadataDialogHandler(this, sheet));
        }
        // A fragment transaction after onSaveInstanceState throws, so the sheet is skipped when
        // state is saved or the activity is gone.
        if (AppUtils.isContextAlive(this, null) && !getSupportFragmentManager().isStateSaved())
            sheet.show(getSupportFragmentManager(), "TRACK_FRAGMENT");
    }

    /** The process button passed the limit check: the save settings sheet comes next. */
    @Override
    public void onReadyToProcess() {
        // A single file needs its probe task before settings open, since the sheet uses its audio
        // bitrate and convertSingleFile reads its data.
        if (!hasMultipleFiles() && processingHandler == null) {
            showToast(getString(R.string.please_wait));
            return;
        }
        // For several files the name field starts empty, and 128 is used as the audio bitrate
        // whenever there is no probe task.
        showControllerDialog(hasMultipleFiles() ? "" : fileNameWithoutExtension, "." + selectedFormat,
                ProcessorsFactory.ProcessorType.VIDEO_CONVERTER,
                processingHandler != null ? processingHandler.getAudioBitrate() : 128,
                true, getSelectedFiles().size(), true, hasMultipleFiles(), false, false);
    }

    @Override
    public void onSettingsConfirmed(String preset, String bitRate, String fileName, boolean autoGeneratedName,
                                    boolean saveImmediate, boolean keepMetaData, boolean isHardwareEncoding) {
        // Stored first so that every buildInfo call made afterwards, single or batch, reads the
        // confirmed preset and metadata choice.
        this.preset = preset;
        this.keepMetadata = keepMetaData;
        if (hasMultipleFiles()) {
            startWithAd(() -> {
                queueBatchJobs(fileName, autoGeneratedName);
                startBatchProcessing(saveImmediate);
            });
        } else if (saveImmediate) {
            convertSingleFile(fileName);
        }
    }

    @Override
    public void onAdUnlocked() {
    }

    @Override
    public void convertSingleFile(String name) {
        showProgressDialog(getString(R.string.please_wait), getString(R.string.preparing_to_process));
        prepareForStart();
        // The multi-threaded processor runs the job, while VIDEO_CONVERTER below selects which
        // command is built.
        processor = processorsFactory.getProcessor(ProcessorsFactory.ProcessorType.MULTI_THREADED_PROCESSOR);
        // Needs processingHandler, which onReadyToProcess ensures for one file; resolution index 0
        // is taken as width and index 1 as height.
        ProcessingInfo info = buildInfo(currentItem, name, processingHandler.getLogOutput());
        info.setInputWidth(processingHandler.getResolution()[0]);
        info.setInputHeight(processingHandler.getResolution()[1]);
        info.setRotation(processingHandler.getRotation());
        info.setSourceFrameRate(processingHandler.getFrameRate());
        info.setAudioStreams(audioStreams);
        info.setAudioOperationType(audioOperation);
        info.setSubtitleStreams(subtitleStreams);
        info.setSubtitleOperationType(subtitleOperation);
        // Start is deferred through startWithAd so a free user may see an interstitial first.
        startWithAd(() -> executeProcessor(ProcessorsFactory.ProcessorType.VIDEO_CONVERTER, currentItem, info));
    }

    /** One job per input, named after it (autoGeneratedName) or by the typed name, which BatchManager numbers. */
    @Override
    protected void queueBatchJobs(String name, boolean autoGeneratedName) {
        ArrayList<MediaItem> files = getSelectedFiles();
        for (int i = 0; i < files.size(); i++) {
            MediaItem item = files.get(i);
            // Only the last extension is dropped: "clip.final.mov" gives "clip.final"; a name
            // without a dot is kept whole.
            String inputName = item.getName().contains(".")
                    ? item.getName().substring(0, item.getName().lastIndexOf('.')) : item.getName();
            // With a typed name every job gets that same name before sanitizing.
            String outputName = AppUtils.sanitizeFileName(autoGeneratedName ? inputName : name);
            BatchProcess.BatchJobBuilder builder = new BatchProcess.BatchJobBuilder();
            builder.addItem(item);
            // No probe log exists for batch items, so null is passed.
            ProcessingInfo info = buildInfo(item, outputName, null);
            // The inputs are not probed one by one: all of each one's audio is kept ("0:a?") and
            // its subtitles are left out.
            ArrayList<StreamInfo> allAudio = new ArrayList<>();
            allAudio.add(new StreamInfo("0:a?", "Audio", true));
            info.setAudioStreams(allAudio);
            info.setAudioOperationType(ProcessingInfo.StreamOperationType.TYPE_ADDALL_STREAM);
            // Only MediaFolders items carry width and height; other items leave them unset.
            if (item instanceof MediaFolders) {
                info.setInputWidth(((MediaFolders) item).getWidth());
                info.setInputHeight(((MediaFolders) item).getHeight());
            }
            builder.setProcessingInfo(info)
                    .setProcessorType(ProcessorsFactory.ProcessorType.VIDEO_CONVERTER);
            // Each item becomes its own job, added in list order.
            addBatchProcess(builder.build(this));
        }
    }

    private ProcessingInfo buildInfo(MediaItem item, String name, String log) {
        // "Original" matches in any case and takes the item's extension: for "clip.MKV" the output
        // ends ".mkv", lowercased with Locale.US so the result does not depend on the device
        // locale.
        String format = selectedFormat.equalsIgnoreCase("Original")
                ? FileUtils.getFileExtension(item.getName()) : selectedFormat;
        String outputPath = FileUtils.getOutputPath(ProcessorsFactory.ProcessorType.VIDEO_CONVERTER, name,
                "." + format.toLowerCase(Locale.US));
        // Without persisted URI access the output path is placed under AppPaths.MOVIES_DIR.
        if (!FileUtils.hasPersistedUriAccess(this)) {
            outputPath = AppPaths.MOVIES_DIR + outputPath;
        }
        // Duration comes from the probe for the current item, from MediaFolders for other such
        // items, and is 0 otherwise.
        long itemDuration = item == currentItem && processingHandler != null ? getDurationMs()
                : item instanceof MediaFolders ? ((MediaFolders) item).getDuration() : 0;
        // The audio bitrate comes from the probe task when there is one and is null otherwise.
        ProcessingInfo info = new ProcessingInfo(Uri.parse(item.getUri()), outputPath, name, null,
                processingHandler != null ? String.valueOf(processingHandler.getAudioBitrate()) : null, null,
                EncodingType.SIMPLE, ProcessorsFactory.ProcessorType.VIDEO_CONVERTER, itemDuration, log,
                FileUtils.getFileExtension(item.getName()));
        info.setDisplayName(getDisplayName(item));
        info.setFileSize(item.getSize());
        // The fast speed copies the streams where the format allows; the default one re-encodes.
        Codec codec = "ultrafast".equals(preset) ? Codec.FAST : Codec.RECOMMENDED;
        info.setVideoCodec(codec);
        info.setAudioCodec(codec);
        info.setEncoderPreset(preset);
        info.setCopyMetadata(keepMetadata);
        info.setAudioDisabled(noAudio);
        // The chosen format string is passed as the subtitle option.
        info.setSubtitleOption(format);
        // A fixed quality scale of 3 is set for every job.
        info.setQscale(3);
        return info;
    }

    /** A free user may see an interstitial first; the start runs when it is gone. */
    private void startWithAd(Runnable start) {
        // canStartProcess stays false until pendingStartAction runs, which sets it again and only
        // then runs start; paid users, or free users the remote config does not gate, start at
        // once.
        if (User.INSTANCE.getType() == User.Type.FREE
                && RemoteConfigManager.getInstance().canShowInterstitialBeforeProcessStarts(this)) {
            canStartProcess = false;
            pendingStartAction = () -> {
                canStartProcess = true;
                start.run();
            };
            showInterstitialAd();
        } else {
            start.run();
        }
    }

    // ---- MediaProcessor.Callback ----

    @Override
    public void onSuccess() {
        // The end is reported first with true, then the success handling runs.
        onProcessingEnded(true);
        onProcessingSucceeded();
    }

    @Override
    public void onFinishing() {
        // Finishing without success reports the end with false.
        onProcessingEnded(false);
    }

    @Override
    public void onProgress(float progress, String time, String size) {
        updateProgress(progress, time, size);
    }

    @Override
    public void onStatusChanged(ProcessingStatus status) {
        // Only stored here; nothing on this screen reacts to it directly.
        processingStatus = status;
    }

    @Override
    public void onPrepared() {
        showProcessingStarted();
    }

    @Override
    public void onReady() {
        setReadyState(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            AppUtils.showSettingsPage(this, android.R.id.content);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resuming also starts a new app-open ad load.
        AdHelper.INSTANCE.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdHelper.INSTANCE.onPause();
    }

    // ---- what activity/videoConverter/* call ----

    /** Premium users and users with credits may keep any number of tracks. */
    public boolean audioStreamOperation2() {
        // Gates keeping several tracks; when false the lock views show and the rewarded unlock
        // applies.
        return isSubscribed() || hasEnoughCredits();
    }

    public String getStringById(int id) {
        return getString(id);
    }

    public static Context getActivityContext(VideoConverterActivity activity) {
        return activity;
    }

    public static SessionManager getSessionManager(VideoConverterActivity activity) {
        return activity.sessionManager;
    }

    /**
     * The inverse of noAudio.
     */
    public static boolean getKeepAudio(VideoConverterActivity activity) {
        return !activity.noAudio;
    }

    public static void setNoAudio(VideoConverterActivity activity, boolean noAudio) {
        activity.noAudio = noAudio;
    }

    public static void setAudioChanged(VideoConverterActivity activity, boolean changed) {
        activity.audioChanged = changed;
    }

    public static int countStreams(VideoConverterActivity activity, ArrayList<StreamInfo> streams) {
        // Counts only checked entries; an empty list gives 0.
        int count = 0;
        for (StreamInfo stream : streams) {
            if (stream.isChecked()) count++;
        }
        return count;
    }

    /** The checked tracks are written as they are, or no audio at all. */
    public static void applyAudioStreams(VideoConverterActivity activity, ArrayList<StreamInfo> streams, boolean keepAudio) {
        // The given list replaces the current one; with keepAudio false the label shows the no
        // audio text whatever is checked.
        activity.audioStreams = streams;
        activity.audioOperation = keepAudio ? ProcessingInfo.StreamOperationType.TYPE_CUSTOM_STREAM
                : ProcessingInfo.StreamOperationType.TYPE_NO_STREAM;
        activity.audioLabel.setText(keepAudio ? describe(activity, streams, R.string.no_audio_track)
                : activity.getString(R.string.no_audio_track));
    }

    public static void setAudioOperation(VideoConverterActivity activity, ProcessingInfo.StreamOperationType type) {
        activity.audioOperation = type;
    }

    public static void applyAudioOperation(VideoConverterActivity activity, ProcessingInfo.StreamOperationType type, boolean keepAudio) {
        // keepAudio false overrides type with TYPE_NO_STREAM, which unchecks every track, so the
        // label falls back to the no audio text.
        activity.audioOperation = keepAudio ? type : ProcessingInfo.StreamOperationType.TYPE_NO_STREAM;
        markStreams(activity.audioStreams, activity.audioOperation);
        activity.audioLabel.setText(describe(activity, activity.audioStreams, R.string.no_audio_track));
    }

    public static void applySubtitleStreams(VideoConverterActivity activity, ArrayList<StreamInfo> streams) {
        activity.subtitleStreams = streams;
        // Any list set through here is read as the user's own choice.
        activity.subtitleOperation = ProcessingInfo.StreamOperationType.TYPE_CUSTOM_STREAM;
        activity.subtitleLabel.setText(describe(activity, streams, R.string.no_subtitle));
    }

    public static void setSubtitleOperation(VideoConverterActivity activity, ProcessingInfo.StreamOperationType type) {
        activity.subtitleOperation = type;
    }

    public static void applySubtitleOperation(VideoConverterActivity activity, ProcessingInfo.StreamOperationType type) {
        activity.subtitleOperation = type;
        // Unlike audio, there is no keep flag to override the given type.
        markStreams(activity.subtitleStreams, type);
        activity.subtitleLabel.setText(describe(activity, activity.subtitleStreams, R.string.no_subtitle));
    }

    /** Offers the rewarded ad for a locked choice: onReward runs once it is earned, onCancel if declined. */
    public static void showRewardedAdDialog(VideoConverterActivity activity, String key, boolean canReward,
                                            Runnable onReward, Runnable onCancel) {
        // onReward is handed to adLoader before the ad is shown, so it runs when the reward is
        // earned.
        activity.showPromo("VideoConverter", canReward, false, true,
                activity.getString(R.string.unlock_tracks), "", key, new AdActionCallback() {
                    @Override
                    public void onWatchAd() {
                        activity.adLoader.setOnRewardEarned(onReward);
                        activity.adLoader.showAd(activity);
                    }

                    @Override
                    public void onCancel() {
                        // onCancel is posted to the main handler, and a null onCancel is skipped.
                        if (onCancel != null) activity.getMainHandler().post(onCancel);
                    }
                });
    }

    public static void showAudioLimitDialog(VideoConverterActivity activity, String message) {
        AppUtils.showSimpleDialog(activity, activity.getString(R.string.alert), message, false, null);
    }

    public static void showSubtitleLimitDialog(VideoConverterActivity activity, boolean showMessage, String message) {
        // With showMessage false nothing is shown.
        if (showMessage) AppUtils.showSimpleDialog(activity, activity.getString(R.string.alert), message, false, null);
    }

    /** Sets the checked flags the way the builder will read an operation. */
    private static void markStreams(ArrayList<StreamInfo> streams, ProcessingInfo.StreamOperationType type) {
        // TYPE_CUSTOM_STREAM matches no branch, so the user's checks stay as they are; DEFAULT on
        // three tracks checks only index 0.
        for (int i = 0; i < streams.size(); i++) {
            if (type == ProcessingInfo.StreamOperationType.TYPE_ADDALL_STREAM) streams.get(i).setChecked(true);
            else if (type == ProcessingInfo.StreamOperationType.TYPE_DEFAULT_STREAM) streams.get(i).setChecked(i == 0);
            else if (type == ProcessingInfo.StreamOperationType.TYPE_NO_STREAM) streams.get(i).setChecked(false);
        }
    }

    /** "Audio 1, Audio 3" for the checked tracks (their titles where they have one). */
    private static String describe(VideoConverterActivity activity, ArrayList<StreamInfo> streams, int noneText) {
        StringBuilder text = new StringBuilder();
        // The number is the position in the whole list plus one, so unchecked tracks still use up
        // numbers, and an empty title counts as none.
        for (int i = 0; i < streams.size(); i++) {
            StreamInfo stream = streams.get(i);
            if (!stream.isChecked()) continue;
            if (text.length() > 0) text.append(", ");
            text.append(stream.getTitle() != null && !stream.getTitle().isEmpty()
                    ? stream.getTitle() : stream.getType() + " " + (i + 1));
        }
        // With nothing checked, the noneText string is returned.
        return text.length() > 0 ? text.toString() : activity.getString(noneText);
    }
}
