/*
 * Lets the user turn one or more selected video files into audio files, choosing the audio track,
 * format, sample rate, encoding mode with bitrate or quality, volume and metadata. Startup runs
 * onCreate, then loadMediaInfo, whose success callback binds views and builds option defaults. A
 * single file is then probed through a MediaProbeTask held in processingHandler, which supplies
 * streams, metadata and the original sample rate. Changing the format rebuilds the sample rates,
 * which in turn rebuild the bitrates, and all pickers share the selected* fields and cached lists.
 * The process button leads through onReadyToProcess to startProcessing for one file or
 * queueBatchJobs for several; both build ProcessingInfo from the same fields and can hold the
 * start behind an interstitial using pendingStartAction and canStartProcess.
 */
package com.draranor.audio_video_manager.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.Group;

import com.arthenica.ffmpegkit.usecase.ExecuteBinaryResponseHandler;
import com.arthenica.ffmpegkit.util.Pair;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.draranor.audio_video_manager._enum.AudioChannel;
import com.draranor.audio_video_manager._enum.FileFormat;
import com.draranor.audio_video_manager._enum.User;
import com.draranor.audio_video_manager.adController.AdHelper;
import com.draranor.audio_video_manager.adController.RemoteConfigManager;
import com.draranor.audio_video_manager.batch_processing.common.BatchManager;
import com.draranor.audio_video_manager.batch_processing.common.BatchProcess;
import com.draranor.audio_video_manager.batch_processing.usecase.BatchUseCase2;
import com.draranor.audio_video_manager.common.ProcessingActivity;
import com.draranor.audio_video_manager.model.Metadata2;
import com.draranor.audio_video_manager.model.ProcessingInfo;
import com.draranor.audio_video_manager.model.StreamInfo;
import com.draranor.audio_video_manager.processorFactory.EncodingType;
import com.draranor.audio_video_manager.processorFactory.MediaProcessor;
import com.draranor.audio_video_manager.processorFactory.ProcessingStatus;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory;

import app.analytics.ScreenEventTracker;
import app.callback.AdActionCallback;
import options.OptionSheetPresenter;
import app.profile.OptionSheet;
import app.ffmpeg.BaseCommandBuilder;
import app.ffmpeg.MediaProbeTask;
import media.MediaFolders;
import media.MediaItem;
import app.metadata.editor.MetadataEditFragment;
import app.util.AppPaths;
import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.DialogCallback;
import app.util.FileUtils;
import app.util.ScreenNavigationStats;

import java.util.ArrayList;
import java.util.Locale;

public class VideoToAudioActivity extends ProcessingActivity implements MediaProcessor.Callback {

    /**
     * Current picks as strings, shown in the labels and copied into ProcessingInfo. selectedVolume
     * holds a percentage such as "100". clearSelections sets selectedBitrate and
     * selectedSampleRate to null.
     */
    private String selectedBitrate, selectedSampleRate, selectedQuality, selectedVolume;
    /**
     * Audio streams reported by processingHandler. loadStreamStateInternal leaves only the first
     * one checked, and the track picker edits their checked flags.
     */
    private ArrayList audioStreams;
    /**
     * Lists shown in the pickers. Each is built lazily, and each picker stores back the list it
     * edited, so check marks survive when the sheet is reopened. A null list makes the matching
     * getter rebuild it, and for sample rates and bitrates an empty list does too.
     */
    ArrayList formatList, sampleRateList, bitrateList, qualityList;

    /**
     * Metadata from the probe, or a blank Metadata2 when there is no handler. It is passed on only
     * when keepDefaultMetadata is false; otherwise ProcessingInfo gets null.
     */
    Metadata2 metadata;
    private StreamInfo selectedStream;
    boolean keepDefaultMetadata = true;
    /**
     * The source's sample rate as reported by processingHandler, or "Original" when there is no
     * handler. Picking this rate, or the default label, sends null as the sample rate.
     */
    private String originalSampleRate;

    private Group progressGroup, vbrGroup, cbrGroup, bitrateGroup;
    private LinearLayout outputContainer;
    private TextView audioTrackLabel, formatLabel, sampleRateLabel, bitrateLabel,
            qualityLabel, metadataButton, volumeLabel, firstHintView, secondHintView;
    private SeekBar volumeSeekBar;
    private SwitchCompat metadataSwitch;
    private RadioButton vbrButton, cbrButton;
    private RadioGroup encodingGroup;
    private ImageButton processButton2;
    /**
     * Set from the probe handler. When it is false and at most one file is selected,
     * onReadyToProcess stops with a toast.
     */
    private boolean hasAudioStreams;

    /**
     * Per-session unlock flags. Once a reward sets one, the matching prompt is skipped and its
     * hint stays hidden.
     */
    private boolean formatChanged = false;
    private boolean sampleRateChanged = false;
    private boolean metadataChanged = false;
    /**
     * True except while a batch is being queued from onOutputNameSelected. queueBatchJobs posts
     * the results list only while it is true.
     */
    private boolean singleFileMode = true;
    /**
     * Base name for single-file output. If it is still null when a name is needed, it is taken
     * from the first file's name without its extension.
     */
    private String outputName;

    /**
     * Runs when the encoding switch is turned off. The bitrate and sample rate picks become null,
     * and encoding falls back to SIMPLE, which updateEncodingGroups leaves untouched.
     */
    private void clearSelections() {
        selectedBitrate = null;
        selectedSampleRate = null;
        encodingType = EncodingType.SIMPLE;
    }

    /**
     * Shows a progress dialog and loads the selection through BatchUseCase2. Views are bound only
     * in the success callback, so nothing that touches views may run before that callback.
     */
    private void loadMediaInfo() {
        showProgressDialog(getString(2131952470), getString(2131952068));
        BatchUseCase2 loader = new BatchUseCase2();
        loader.setLoadFilesCallback(new BatchUseCase2.LoadFilesCallback() {
            @Override
            public void onError(Throwable e) {
                // A load failure is recorded and reported in a dialog whose positive button closes
                // the activity.
                FirebaseCrashlytics.getInstance().recordException(e);
                hideProgressDialog();
                Context context = VideoToAudioActivity.this;
                AppUtils.showSimpleDialog(context, context.getString(2131951730), getString(2131952381), false,
                        new DialogCallback() {
                            @Override
                            public void onPositive() {
                                finish();
                            }

                            @Override
                            public void onNegative() {
                            }
                        });
            }

            @Override
            public void onSuccess(ArrayList files) {
                // A null result leaves selectedFiles as it was; an empty one leaves
                // currentItem unchanged.
                if (files != null) {
                    selectedFiles = files;
                    if (!files.isEmpty()) {
                        currentItem = (MediaItem) files.get(0);
                    }
                }
                // Order matters here. The base views and bindViews must exist before onMediaLoaded
                // and initOptions, because initOptions writes the format, volume and option
                // labels.
                VideoToAudioActivity.super.initViews();
                bindViews();
                onMediaLoaded();
                initOptions();
                // When remote config disables the file list, both the output container and the
                // list are hidden. Otherwise one file shows the container and several files show
                // the results list.
                if (!RemoteConfigManager.getInstance().isFileListEnabled(getContext())) {
                    hideOutputViewsInternal();
                    return;
                }
                if (getSelectedFiles().size() == 1) {
                    showOutputContainer();
                    return;
                }
                showResultsList();
            }
        });
        loader.loadSelectedFiles(this);
    }

    /**
     * Builds the bitrate picker for the current format and sample rate. The table is copied in
     * reverse, so the list runs from highest to lowest. findBitrateIndex then picks the default,
     * which is checked, stored and shown. Example: the table 32..224 with a default of 128 becomes
     * 224, 192, 160, 128, …, and index 3 is picked.
     */
    private void buildBitrateList() {
        bitrateList = new ArrayList();

        int[] bitrates = getBitratesForFormat();

        for (int i = bitrates.length - 1; i >= 0; i--)
            bitrateList.add(new StreamInfo(String.valueOf(bitrates[i])));

        int defaultPos = findBitrateIndex();

        ((StreamInfo) bitrateList.get(defaultPos)).setChecked(true);

        selectedBitrate = ((StreamInfo) bitrateList.get(defaultPos)).getName();

        setBitrateLabel(selectedBitrate);
    }

    private Context getContext() {
        return this;
    }

    /**
     * Rebuilds the sample-rate picker for outputFormat and sets selectedSampleRate. Rates below
     * getMinSampleRate are skipped. The entry equal to originalSampleRate is checked and tagged
     * with the default text. If nothing matches, the first entry is checked; for example, mp3 with
     * an original of 96000 ends on 48000. Entries keep the order written in the tables.
     */
    private void buildSampleRateList() {
        int minSampleRate = getMinSampleRate();

        int[] sampleRates;

        // Names are compared ignoring case. m4a, aac, flac and wav get the widest table, opus gets
        // five rates, and every other format, including a null one, gets the last table.
        if (outputFormat != null &&
                (outputFormat.equalsIgnoreCase("m4a")
                        || outputFormat.equalsIgnoreCase("aac")
                        || outputFormat.equalsIgnoreCase("flac")
                        || outputFormat.equalsIgnoreCase("wav"))) {
            sampleRates = new int[]{
                    96000,
                    88200,
                    64000,
                    48000,
                    44100,
                    32000,
                    24000,
                    22050,
                    16000,
                    11025,
                    12000,
                    8000
            };
        } else if (outputFormat != null && outputFormat.equalsIgnoreCase("opus")) {

            sampleRates = new int[]{
                    48000,
                    24000,
                    16000,
                    12000,
                    8000
            };

        } else
            sampleRates = new int[]{
                    48000,
                    44100,
                    32000,
                    24000,
                    22050,
                    16000,
                    11025,
                    12000,
                    8000
            };

        sampleRateList = new ArrayList();

        boolean hasDefault = false;

        // Several selected files have no single source rate, so a default-label entry heads the
        // list. Setting hasDefault here means no numeric rate is pre-checked or tagged, and
        // selectedSampleRate keeps its previous value.
        if (getStreamCount() > 1) {
            StreamInfo stream = new StreamInfo(getString(2131952430), "", "", true, "");
            sampleRateList.add(stream);
            hasDefault = true;
        }

        int length = sampleRates.length;
        for (int i = 0; i < length; i++) {

            // For these tables only the lower bound has any effect. For ac3 the minimum of 32000
            // drops 24000 and below; every other format gets -1 and keeps every entry.
            if (sampleRates[i] < minSampleRate || sampleRates[i] > 500000) {
                continue;
            }

            StreamInfo stream = new StreamInfo(String.valueOf(sampleRates[i]));

            // Only the first match is tagged; hasDefault then blocks any later match.
            if (!hasDefault && equalsIgnoreCaseSafe(originalSampleRate, String.valueOf(sampleRates[i]))) {
                selectedSampleRate = String.valueOf(sampleRates[i]);
                stream.setChecked(true);
                stream.setAppendText(getString(2131952430));
                hasDefault = true;
            }

            sampleRateList.add(stream);
        }

        // Fallback used when there was neither a multi-file entry nor a match for the original
        // rate.
        if (!hasDefault) {
            selectedSampleRate = ((StreamInfo) sampleRateList.get(0)).getName();
            ((StreamInfo) sampleRateList.get(0)).setChecked(true);
        }

        setSampleRateLabel(selectedSampleRate);

        // CBR needs bitrates that fit the new rate, so the bitrate list is rebuilt here. VBR and
        // SIMPLE keep their earlier bitrate state.
        if (isEncodingModeSupported() && encodingType == EncodingType.CBR)
            buildBitrateList();
    }

    private void showOutputContainer() {
        outputContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Watching the ad runs rewardAction through adLoader. Cancel posts dismissAction to the
     * current thread's looper rather than running it inside the dialog callback.
     */
    private void showConfirmDialog(String premiumFeatureName, String premiumFeatureType, boolean canShowRewarded, Runnable rewardAction, Runnable dismissAction) {
        showPromo("VideoToAudio", canShowRewarded, false, true, premiumFeatureName, "", premiumFeatureType, new AdActionCallback() {
            @Override
            public void onWatchAd() {
                adLoader.setOnRewardEarned(rewardAction);
                adLoader.showAd(getContext());
            }

            @Override
            public void onCancel() {
                // Every caller in this activity passes null for dismissAction. Cancelling then
                // only closes the promo, and the picker keeps the earlier selection that was
                // re-marked before the prompt.
                if (dismissAction != null) new Handler().post(dismissAction);
            }
        });
    }

    /**
     * Starts a single-file conversion. It builds the output path, takes a
     * MULTI_THREADED_PROCESSOR, fills ProcessingInfo from the current picks, and either calls
     * executeProcessor at once or stores the call in pendingStartAction behind an interstitial. A
     * null sourceUri stops with a toast.
     */
    private void startProcessing(String name) {
        showProgressDialog(getString(2131952470), getString(2131952491));
        if (sourceUri != null) {
            isSubscribed();
            ProcessorsFactory.ProcessorType outputType = ProcessorsFactory.ProcessorType.VIDEO_TO_AUDIO;

            // The extension is the lowercased format, so "MP3" gives ".mp3". Without persisted URI
            // access, the path is prefixed with the music directory.
            this.outputFilePath = FileUtils.getOutputPath(outputType, name, "." + outputFormat.toLowerCase(Locale.US));

            if (!FileUtils.hasPersistedUriAccess(getContext())) {
                this.outputFilePath = AppPaths.MUSIC_DIR + outputFilePath;
            }

            prepareForStart();

            processor = processorsFactory.getProcessor(ProcessorsFactory.ProcessorType.MULTI_THREADED_PROCESSOR);

            ProcessingInfo processingInfo;
            try {
                // The source extension comes from the first selected file's name. Any Exception,
                // NoClassDefFoundError or UnsatisfiedLinkError raised while building or starting
                // is caught and shown as an error dialog.
                processingInfo = new ProcessingInfo(
                        sourceUri,
                        outputFilePath,
                        name,
                        selectedStream,
                        selectedBitrate,
                        selectedQuality,
                        encodingType,
                        outputType,
                        getDurationMs(),
                        this.processingHandler != null ? this.processingHandler.getLogOutput() : null,
                        (!this.selectedFiles.isEmpty()) ? FileUtils.getFileExtension(((MediaItem) this.selectedFiles.get(0)).getName()) : null);

                processingInfo.setFileSize(((MediaItem) getSelectedFiles().get(0)).getSize());
                processingInfo.setDisplayName(getDisplayName((MediaItem) getSelectedFiles().get(0)));

                processingInfo.setSampleRate(getSelectedSampleRateOrNull());
                processingInfo.setVolume(selectedVolume);

                // Without a probe handler, the channel layout defaults to STEREO.
                processingInfo.setAudioChannel(this.processingHandler == null ? AudioChannel.STEREO : this.processingHandler.getAudioChannel());

                processingInfo.setMetadata(keepDefaultMetadata ? null : metadata);

                // This stored flag is set to true whenever an interstitial is queued below, so a
                // later start skips the ad.
                boolean adShownEarlier = AppPreferences.getProcessPendingToStart(getContext());
                // An interstitial is shown only when all of these hold: the user is FREE, no ad
                // was queued earlier, remote config allows it, and it is not the case that a
                // rewarded ad is allowed and resumeFlag is set. Example: a free user with rewarded
                // ads enabled and resumeFlag true gets false, so processing starts at once.
                boolean canShowInterstitial = (User.INSTANCE.getType() == User.Type.FREE && !adShownEarlier)
                        && (!RemoteConfigManager.getInstance().canShowRewardedAd(getContext()) || !AppPaths.resumeFlag)
                        && RemoteConfigManager.getInstance().canShowInterstitialBeforeProcessStarts(getContext());

                if (canShowInterstitial) {
                    Bundle bundle = new Bundle();
                    bundle.putString("EVENT_STATE", "Queued");
                    FirebaseAnalytics.getInstance(getContext()).logEvent("PENDING_PROCESS_EVENT", bundle);
                    AppPreferences.setProcessPendingToStart(getContext(), true);
                    // canStartProcess stays false while the start waits on the ad. The deferred action
                    // sets it back to true before executing.
                    canStartProcess = false;
                    // The action captures this processingInfo, so picks changed while the ad shows
                    // are not applied. The file is read from the selection when the action runs.
                    this.pendingStartAction = new Runnable() {
                        @Override
                        public void run() {
                            canStartProcess = true;
                            executeProcessor(ProcessorsFactory.ProcessorType.VIDEO_TO_AUDIO, (MediaItem) getSelectedFiles().get(0), processingInfo);
                        }
                    };
                    // The progress UI appears at once, even though the work waits on the ad.
                    showInterstitialAd();
                    showProcessingStarted();
                } else {
                    canStartProcess = true;
                    pendingStartAction = null;
                    // If both conditions hold, "Watched Rewarded" overwrites "Shown Earlier" in
                    // AD_STATUS. The event is logged only when at least one of them holds.
                    Bundle bundle = new Bundle();
                    bundle.putString("EVENT_STATE", "Started");
                    if (adShownEarlier) {
                        bundle.putString("AD_STATUS", "Shown Earlier");
                    }
                    if (AppPaths.resumeFlag) {
                        bundle.putString("AD_STATUS", "Watched Rewarded");
                    }
                    if (adShownEarlier || AppPaths.resumeFlag) {
                        FirebaseAnalytics.getInstance(getContext()).logEvent("PENDING_PROCESS_EVENT", bundle);
                    }
                    // resumeFlag is cleared here, so the next start is checked for an ad again.
                    AppPaths.resumeFlag = false;
                    executeProcessor(outputType, (MediaItem) this.getSelectedFiles().get(0), processingInfo);
                }

            } catch (Exception | NoClassDefFoundError | UnsatisfiedLinkError e) {
                // No dialog is shown once the activity is finishing.
                if (!isFinishing()) {
                    hideProgressDialog();
                    showErrorDialog(getString(2131952718));
                }
            }
        } else {
            hideProgressDialog();
            showToast(getString(2131952464));
        }
    }

    /**
     * Batch counterpart of the ad gating in startProcessing; keep both conditions in step. The
     * deferred work is StartProcessingTask, which calls startBatchProcessing(true).
     */
    private void startProcessingWithAds() {
        boolean adShownEarlier = AppPreferences.getProcessPendingToStart(getContext());
        boolean canShowInterstitial = (User.INSTANCE.getType() == User.Type.FREE && !adShownEarlier)
                && (!RemoteConfigManager.getInstance().canShowRewardedAd(getContext()) || !AppPaths.resumeFlag)
                && RemoteConfigManager.getInstance().canShowInterstitialBeforeProcessStarts(getContext());

        if (canShowInterstitial) {
            Bundle bundle = new Bundle();
            bundle.putString("EVENT_STATE", "Queued");
            FirebaseAnalytics.getInstance(getContext()).logEvent("PENDING_PROCESS_EVENT", bundle);
            AppPreferences.setProcessPendingToStart(getContext(), true);
            // canStartProcess stays false until StartProcessingTask runs.
            canStartProcess = false;
            this.pendingStartAction = new StartProcessingTask(this);
            showInterstitialAd();
            showProcessingStarted();
        } else {
            canStartProcess = true;
            pendingStartAction = null;
            Bundle bundle = new Bundle();
            bundle.putString("EVENT_STATE", "Started");
            if (adShownEarlier) {
                bundle.putString("AD_STATUS", "Shown Earlier");
            }
            if (AppPaths.resumeFlag) {
                bundle.putString("AD_STATUS", "Watched Rewarded");
            }
            if (adShownEarlier || AppPaths.resumeFlag) {
                FirebaseAnalytics.getInstance(getContext()).logEvent("PENDING_PROCESS_EVENT", bundle);
            }
            // resumeFlag is cleared, so the next batch start is checked for an ad again.
            AppPaths.resumeFlag = false;
            startBatchProcessing(true);
        }
    }

    /**
     * Runs on the background thread started by onOutputNameSelected. Jobs are queued here, and the
     * ad gating is posted to the main handler.
     */
    private void prepareOutputAsync(String globalName, boolean uniqueName) {
        // Jobs are queued before the ad decision, so the batch is complete whichever branch starts
        // it.
        queueBatchJobs(globalName, uniqueName);
        mainHandler.post(() -> startProcessingWithAds());
    }

    /**
     * Track picker. It opens an OptionSheet over audioStreams with title and language shown, and a
     * selection updates selectedStream and its label. While the ad cooldown is active, a tap does
     * nothing, so rapid repeat taps are ignored.
     */
    private View.OnClickListener createAudioTrackClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtils.isAdCooldownActive()) {
                    AppUtils.startAdCooldown();
                    OptionSheet fragment = new OptionSheet();
                    Bundle args = createPickerArgs(getResources().getString(2131951742));
                    args.putBoolean("showTitleAndLanguage", true);
                    args.putSerializable("data", audioStreams);
                    fragment.setArguments(args);
                    fragment.setPresenter(new OptionSheetPresenter() {
                        @Override
                        public void onSelectionsChanged(ArrayList streams) {
                            updateSelectedStream(streams);
                        }

                        @Override
                        public int checkSelections(ArrayList streams) {
                            return 1;
                        }

                        // The stream-operation hooks have no effect on this screen: checkItem
                        // returns 0, setDeleteState returns false and onItemSelected is empty. The
                        // same holds in every picker below.
                        @Override
                        public int checkItem(ProcessingInfo.StreamOperationType type) {
                            return 0;
                        }

                        @Override
                        public boolean setDeleteState(boolean isAlreadyPro) {
                            return false;
                        }

                        @Override
                        public void onItemSelected(ProcessingInfo.StreamOperationType type) {
                        }
                    });
                    // The sheet opens only while the context is alive. The sample-rate picker uses
                    // the same tag.
                    if (AppUtils.isContextAlive(getContext(), null))
                        fragment.show(getSupportFragmentManager(), "SAMPLE_RATE_FRAGMENT");
                }
            }
        };
    }

    private void setAudioTrackLabel(String name) {
        this.audioTrackLabel.setText(name);
    }

    /**
     * Bitrate picker. Its list comes from getBitrateOptions, which builds it on first use, and the
     * checked entry's name becomes selectedBitrate.
     */
    private View.OnClickListener createBitrateClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtils.isAdCooldownActive()) {
                    AppUtils.startAdCooldown();
                    OptionSheet fragment = new OptionSheet();
                    Bundle args = createPickerArgs(getResources().getString(2131951763));
                    args.putSerializable("data", getBitrateOptions());
                    fragment.setArguments(args);
                    fragment.setPresenter(new OptionSheetPresenter() {
                        @Override
                        public void onSelectionsChanged(ArrayList streams) {
                            // If nothing is checked, findSelectedItem returns a null name, which
                            // clears selectedBitrate and the label text.
                            String bitrate = (String) findSelectedItem(streams).getFirst();
                            applyBitrateSelection(streams, bitrate);
                        }

                        @Override
                        public int checkSelections(ArrayList streams) {
                            return 1;
                        }

                        @Override
                        public int checkItem(ProcessingInfo.StreamOperationType type) {
                            return 0;
                        }

                        @Override
                        public boolean setDeleteState(boolean isAlreadyPro) {
                            return false;
                        }

                        @Override
                        public void onItemSelected(ProcessingInfo.StreamOperationType type) {
                        }
                    });
                    if (AppUtils.isContextAlive(getContext(), null))
                        fragment.show(getSupportFragmentManager(), "BITRATE_FRAGMENT");
                }
            }
        };
    }

    private void setBitrateLabel(String bitrate) {
        this.bitrateLabel.setText(bitrate);
    }

    /**
     * Returns the bitrates allowed for selectedSampleRate, lowest first. A value that does not
     * parse, such as "Original" or null, leaves 0 and gets the full default table up to 320.
     */
    private int[] getBitratesForSampleRate() {
        int sampleRate = 0;
        try {
            sampleRate = Integer.parseInt(selectedSampleRate);
        } catch (Exception e) {
        }
        switch (sampleRate) {
            case 8000:
                return new int[]{32};
            case 11025:
            case 12000:
                return new int[]{32, 48};
            case 16000:
                return new int[]{32, 48, 56, 64, 80, 96};
            case 22050:
            case 24000:
                return new int[]{32, 48, 56, 64, 80};
            case 32000:
                return new int[]{32, 48, 56, 64, 80, 96, 112, 128, 160};
            case 44100:
            case 48000:
                return new int[]{32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224};
            default:
                return new int[]{32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
        }
    }

    /**
     * Showing the group also syncs the CBR and VBR sub-groups with encodingType.
     */
    private void setBitrateGroupVisible(boolean visible) {
        this.bitrateGroup.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible)
            updateEncodingGroups();
    }

    /**
     * Picks the bitrate table through the parsed FileFormat. One case defers to the sample-rate
     * table, two others extend the range past 320, and any other format gets 32 to 320.
     */
    private int[] getBitratesForFormat() {
        FileFormat format = BaseCommandBuilder.parseFileFormat(outputFormat);

        // Cases are positions of constants in FileFormat.
        switch (format.ordinal()) {
            case 26:
                return new int[]{32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 448, 640};
            case 27:
                return getBitratesForSampleRate();
            case 28:
                return new int[]{32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 448, 510};
            default:
                return new int[]{32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
        }
    }

    private void setFormatLabel(String format) {
        this.formatLabel.setText(format);
    }

    /**
     * Each presenter caps selection at 1 through checkSelections, even though "ismultiple" is
     * true.
     */
    private Bundle createPickerArgs(String title) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putBoolean("ismultiple", true);
        args.putBoolean("divider", true);
        args.putBoolean("endline", false);
        args.putBoolean("radiobutton", true);
        return args;
    }

    /**
     * SIMPLE matches neither branch, so the sub-groups keep their last visibility.
     */
    private void updateEncodingGroups() {
        if (encodingType == EncodingType.CBR) {
            cbrGroup.setVisibility(View.VISIBLE);
            vbrGroup.setVisibility(View.GONE);
        } else if (encodingType == EncodingType.VBR) {
            cbrGroup.setVisibility(View.GONE);
            vbrGroup.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Listener for metadataSwitch, which turns the encoding options on and off. Turning it on
     * forces CBR. If the CBR button is already checked, setChecked would not fire the RadioGroup
     * listener, so switchToCbrMode is called directly; otherwise checking the button leads to
     * onCheckedChanged. For flac and wav a dialog appears and the group stays hidden. Turning the
     * switch off hides the group and clears the picks.
     */
    private CompoundButton.OnCheckedChangeListener createMetadataSwitchListener() {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    if (cbrButton.isChecked()) {
                        switchToCbrMode();
                    } else {
                        cbrButton.setChecked(true);
                    }
                    if (!isEncodingModeSupported()) {
                        AppUtils.showSimpleDialog(getContext(), getContext().getString(2131951730), getContext().getString(2131951850), false, null);
                        setBitrateGroupVisible(false);
                    } else {
                        setBitrateGroupVisible(true);
                    }
                } else {
                    setBitrateGroupVisible(false);
                    clearSelections();
                }
            }
        };
    }

    /**
     * Dropping the cached list forces a rebuild for the new format, which also resets
     * selectedQuality to the first entry.
     */
    private void resetQualityOptions() {
        qualityList = null;
        getQualityOptions();
        setQualityLabel(selectedQuality);
    }

    private void setQualityLabel(String quality) {
        this.qualityLabel.setText(quality);
    }

    /**
     * Sets the defaults both paths share: SIMPLE encoding, MP3 and volume 100. With several files
     * no probe runs; metadata, sample rate and quality come from processingHandler or their
     * fallbacks, and the labels are filled directly. With one file, the list is hidden and a probe
     * starts instead.
     */
    private void initOptions() {
        encodingType = EncodingType.SIMPLE;
        setDefaultFormat();
        resetVolume();
        if (getSelectedFiles().size() > 1) {
            hideProgressDialog();
            getSupportActionBar().setTitle(getString(2131952778));
            loadMetadataModelInternal();
            resetSampleRateToOriginal();
            getQualityOptions();
            setSampleRateLabel(selectedSampleRate);
            setBitrateLabel(selectedBitrate);
            setQualityLabel(selectedQuality);
            return;
        }
        hideFileList();
        probeSelectedMedia();
    }

    /**
     * Default bitrate for MP3 at a given sample rate. For example, 22050 gives 64, and any rate
     * not listed, such as 44100, gives 128.
     */
    private int getDefaultBitrate(int sampleRate) {
        switch (sampleRate) {
            case 8000:
            case 11025:
            case 12000:
                return 32;
            case 16000:
                return 48;
            case 22050:
            case 24000:
                return 64;
            case 32000:
                return 96;
            default:
                return 128;
        }
    }

    private void setSampleRateLabel(String sampleRate) {
        this.sampleRateLabel.setText(sampleRate);
    }

    /**
     * Finds the first entry of the descending bitrateList that is not above the target, and
     * returns its index. If the source bitrate is not above the default, the target drops to one
     * below the source: a source of 128 with a default of 128 searches for 127 and lands on 112 in
     * the 32..320 table. If every entry is higher, the last and lowest one is returned.
     */
    private int findBitrateIndex() {
        int defaultBitrate = getDefaultBitrateForFormat();
        if (processingHandler != null && defaultBitrate >= processingHandler.getAudioBitrate()) {
            defaultBitrate = processingHandler.getAudioBitrate() - 1;
        }
        int lastIndex = bitrateList.size() - 1;
        // The list is ordered from the highest bitrate down.
        for (int i = 0; i < bitrateList.size(); i++) {
            if (Integer.parseInt(((StreamInfo) bitrateList.get(i)).getName()) <= defaultBitrate) {
                return i;
            }
        }
        return lastIndex;
    }

    /**
     * Checks the entry whose name equals selected, ignoring case, and unchecks all the others; an
     * entry equal to defaultValue also gets the default text. A null selected leaves the list as
     * it is. Every caller here passes a null defaultValue, so only the check marks change.
     */
    private ArrayList markSelection(ArrayList streams, String selected, String defaultValue) {
        if (streams == null) {
            return null;
        }
        if (selected != null) {
            for (int i = 0; i < streams.size(); i++) {
                String name;
                if (streams.get(i) != null) {
                    name = ((StreamInfo) streams.get(i)).getName();
                } else {
                    name = "";
                }
                ((StreamInfo) streams.get(i)).setChecked(equalsIgnoreCaseSafe(name, selected));
                if (equalsIgnoreCaseSafe(name, defaultValue)) {
                    ((StreamInfo) streams.get(i)).setExtraText(getResources().getString(2131952430));
                }
            }
        }
        return streams;
    }

    /**
     * Metadata button. Users who are neither subscribed nor holding enough credits must first
     * confirm through a promo. The reward unlocks editing for the rest of the session through
     * metadataChanged and hides the hint.
     */
    private View.OnClickListener createMetadataClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isAdCooldownActive()) {
                    return;
                }
                AppUtils.startAdCooldown();
                if (!isSubscribed() && !hasEnoughCredits() && !metadataChanged) {
                    showConfirmDialog(getString(2131952478), "edit_metadata", RemoteConfigManager.getInstance().canRewardedFeature(getContext()), new Runnable() {
                        @Override
                        public void run() {
                            metadataChanged = true;
                            secondHintView.setVisibility(View.GONE);
                            openMetadataEditor();
                        }
                    }, null);
                    return;
                }
                openMetadataEditor();
            }
        };
    }

    /**
     * Adds a percent sign, so "150" is shown as "150%".
     */
    private void setVolumeLabel(String volume) {
        this.volumeLabel.setText(String.format(Locale.US, "%s%%", volume));
    }

    /**
     * Resets progress and the failure flag before a new probe. processingHandler is assigned
     * before submitProcessing so callbacks can read it.
     */
    private void probeSelectedMedia() {
        retryCount = 0;
        probeFailed = false;
        progressGroup.setVisibility(View.VISIBLE);
        showProgressDialog(getString(2131952470), getString(2131952068));
        // Only the failure callback is overridden here. On failure it stops progress and still
        // loads streams, metadata, sample rate and quality from the handler, then fills the
        // labels.
        processingHandler = new MediaProbeTask(this, new ExecuteBinaryResponseHandler() {
            @Override
            public void onFailure(String message) {
                super.onFailure(message);
                probeFailed = true;
                stopProgressUpdates();
                hideProgressDialog();
                loadStreamStateInternal();
                loadMetadataModelInternal();
                resetSampleRateToOriginal();
                getQualityOptions();
                setSampleRateLabel(selectedSampleRate);
                setBitrateLabel(selectedBitrate);
                setQualityLabel(selectedQuality);
            }
        });
        submitProcessing();
        loadBannerAd();
    }

    /**
     * Format picker. The confirm path runs only when isFormatSwitchAllowedInternal accepts the
     * format and the format differs from outputName's extension. In that case the list is
     * re-marked at outputFormat until a reward arrives, and the reward clears the pro flags, marks
     * the picked position and applies it. Otherwise the format is applied at once.
     */
    private View.OnClickListener createFormatClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtils.isAdCooldownActive()) {
                    AppUtils.startAdCooldown();
                    OptionSheet fragment = new OptionSheet();
                    Bundle args = createPickerArgs(getResources().getString(2131952133));
                    args.putSerializable("data", getFormatOptions());
                    fragment.setArguments(args);
                    fragment.setPresenter(new OptionSheetPresenter() {
                        @Override
                        public void onSelectionsChanged(ArrayList streams) {
                            Pair selected = findSelectedItem(streams);
                            String format = (String) selected.getFirst();
                            int selectedPosition = (Integer) selected.getSecond();
                            String inputExtension = extensionOf(outputName);
                            if (isFormatSwitchAllowedInternal(format) && !format.equals(inputExtension)) {
                                markSelection(streams, outputFormat, null);
                                showConfirmDialog(getString(2131952477), "output_format", RemoteConfigManager.getInstance().canRewardedFeature(getContext()), new Runnable() {
                                    @Override
                                    public void run() {
                                        formatChanged = true;
                                        for (StreamInfo info : (ArrayList<StreamInfo>) streams) {
                                            info.setPro(false);
                                        }
                                        // selectedPosition was captured before the re-mark, so the
                                        // reward restores the user's original pick.
                                        markSelection(streams, ((StreamInfo) streams.get(selectedPosition)).getName(), null);
                                        applyFormatSelection(streams, format);
                                    }
                                }, null);
                                return;
                            }
                            applyFormatSelection(streams, format);
                        }

                        @Override
                        public int checkSelections(ArrayList streams) {
                            return 1;
                        }

                        @Override
                        public int checkItem(ProcessingInfo.StreamOperationType type) {
                            return 0;
                        }

                        @Override
                        public boolean setDeleteState(boolean isAlreadyPro) {
                            return false;
                        }

                        @Override
                        public void onItemSelected(ProcessingInfo.StreamOperationType type) {
                        }
                    });
                    if (AppUtils.isContextAlive(getContext(), null))
                        fragment.show(getSupportFragmentManager(), "FORMAT_FRAGMENT");
                }
            }
        };
    }

    /**
     * Built once from getAudioFormatList with every entry unchecked. The entry matching
     * outputFormat, ignoring case, is then checked, so "MP3" from setDefaultFormat checks an "mp3"
     * entry. With no match the first format is checked. Later calls reuse the list that
     * applyFormatSelection stores.
     */
    private ArrayList getFormatOptions() {
        if (formatList == null) {
            formatList = new ArrayList();

            for (String format : (ArrayList<String>) getAudioFormatList()) {
                formatList.add(new StreamInfo(format, false));
            }

            boolean hasDefault = false;

            for (StreamInfo info : (ArrayList<StreamInfo>) formatList) {
                if (!hasDefault && equalsIgnoreCaseSafe(outputFormat, info.getName())) {
                    info.setChecked(true);
                    hasDefault = true;
                }
            }

            if (!hasDefault)
                ((StreamInfo) formatList.get(0)).setChecked(true);
        }

        return formatList;
    }

    /**
     * Looks up every view and wires the listeners. The two hints are shown only to users who are
     * neither subscribed nor holding enough credits. The radio group and the process button report
     * to this activity's onCheckedChanged and onClick, whose cases use the same ids as the lookups
     * here.
     */
    private void bindViews() {
        outputContainer = findViewById(2131362191);
        recyclerView = findViewById(2131362910);
        formatLabel = findViewById(2131363299);
        audioTrackLabel = findViewById(2131363255);
        sampleRateLabel = findViewById(2131363355);
        volumeLabel = findViewById(2131363377);
        volumeSeekBar = findViewById(2131363439);
        bitrateLabel = findViewById(2131363259);
        qualityLabel = findViewById(2131363349);
        metadataButton = findViewById(2131363321);
        firstHintView = findViewById(2131362956);
        secondHintView = findViewById(2131362275);
        firstHintView.setVisibility(isSubscribed() || hasEnoughCredits() ? View.GONE : View.VISIBLE);
        secondHintView.setVisibility(isSubscribed() || hasEnoughCredits() ? View.GONE : View.VISIBLE);
        encodingGroup = findViewById(2131362934);
        processButton2 = findViewById(2131362156);
        cbrButton = findViewById(2131362895);
        vbrButton = findViewById(2131362904);
        progressGroup = findViewById(2131362440);
        bitrateGroup = findViewById(2131362129);
        cbrGroup = findViewById(2131361983);
        vbrGroup = findViewById(2131362876);
        metadataSwitch = findViewById(2131362131);

        formatLabel.setOnClickListener(createFormatClickListener());
        audioTrackLabel.setOnClickListener(createAudioTrackClickListener());
        sampleRateLabel.setOnClickListener(createSampleRateClickListener());
        volumeLabel.setOnClickListener(createVolumeToggleListener());
        volumeSeekBar.setOnSeekBarChangeListener(createVolumeSeekListener());
        bitrateLabel.setOnClickListener(createBitrateClickListener());
        qualityLabel.setOnClickListener(createQualityClickListener());

        metadataButton.setOnClickListener(createMetadataClickListener());
        metadataSwitch.setOnCheckedChangeListener(createMetadataSwitchListener());
        encodingGroup.setOnCheckedChangeListener(this);
        processButton2.setOnClickListener(this);

        // The title update is skipped if the call throws, for example when getSupportActionBar
        // returns null.
        try {
            getSupportActionBar().setTitle(outputName);
        } catch (Exception e) {
        }
        // viewsReady lets onResume and the user-type observer touch the hint views.
        viewsReady = true;
    }

    /**
     * Builds quality levels 0 to 9, with extra labels on 0, 5 and 9, and selects the first. When
     * outputFormat equals the string form of FileFormat.OPUS, the loop stops after its first pass,
     * so the list holds only "0". The list is built only while the cache is null.
     */
    private ArrayList getQualityOptions() {
        if (qualityList == null) {
            qualityList = new ArrayList();
            for (int i = 0; i < 10; i++) {
                if (i == 0) {
                    qualityList.add(new StreamInfo(String.valueOf(i), "", "", true, " ( " + getString(2131952159) + " )"));
                } else if (i == 5) {
                    qualityList.add(new StreamInfo(String.valueOf(i), "", "", false, " ( " + getString(2131952270) + " )"));
                } else if (i == 9) {
                    qualityList.add(new StreamInfo(String.valueOf(i), "", "", false, " ( " + getString(2131952221) + " )"));
                } else {
                    qualityList.add(new StreamInfo(String.valueOf(i)));
                }
                if (outputFormat.equalsIgnoreCase(FileFormat.OPUS.toString())) break;
            }
            selectedQuality = ((StreamInfo) qualityList.get(0)).getName();
        }

        return qualityList;
    }

    /**
     * The edited list replaces the cache, so the check mark is still there when the sheet reopens;
     * the other apply methods below do the same.
     */
    private void applyBitrateSelection(ArrayList streams, String bitrate) {
        this.bitrateList = streams;
        this.selectedBitrate = bitrate;
        setBitrateLabel(selectedBitrate);
    }

    /**
     * An empty cached list is treated as missing.
     */
    private ArrayList getSampleRateOptions() {
        if (sampleRateList == null || sampleRateList.isEmpty())
            buildSampleRateList();
        return sampleRateList;
    }

    /**
     * Quality picker over getQualityOptions; the checked entry becomes selectedQuality.
     */
    private View.OnClickListener createQualityClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtils.isAdCooldownActive()) {
                    AppUtils.startAdCooldown();
                    OptionSheet fragment = new OptionSheet();
                    Bundle args = createPickerArgs(getResources().getString(2131952521));
                    args.putSerializable("data", getQualityOptions());
                    fragment.setArguments(args);
                    fragment.setPresenter(new OptionSheetPresenter() {
                        @Override
                        public void onSelectionsChanged(ArrayList streams) {
                            String quality = (String) findSelectedItem(streams).getFirst();
                            applyQualitySelection(streams, quality);
                        }

                        @Override
                        public int checkSelections(ArrayList streams) {
                            return 1;
                        }

                        @Override
                        public int checkItem(ProcessingInfo.StreamOperationType type) {
                            return 0;
                        }

                        @Override
                        public boolean setDeleteState(boolean isAlreadyPro) {
                            return false;
                        }

                        @Override
                        public void onItemSelected(ProcessingInfo.StreamOperationType type) {
                        }
                    });
                    if (AppUtils.isContextAlive(getContext(), null))
                        fragment.show(getSupportFragmentManager(), "QUALITY_FRAGMENT");
                }
            }
        };
    }

    /**
     * Counts selected files, not audio streams, and returns 0 when nothing is loaded. It separates
     * multi-file runs from single ones and feeds the batch limit check.
     */
    private int getStreamCount() {
        if (selectedFiles != null) {
            return selectedFiles.size();
        }
        return 0;
    }

    /**
     * Hides each hint once its feature is usable: the user is subscribed, holds enough credits or
     * unlocked it this session. It does nothing until bindViews has run.
     */
    private void onUserTypeChanged(User.Type type) {
        if (viewsReady) {
            if (isSubscribed() || sampleRateChanged || hasEnoughCredits()) {
                if (firstHintView != null)
                    firstHintView.setVisibility(View.GONE);
            }
            if (isSubscribed() || metadataChanged || hasEnoughCredits()) {
                if (secondHintView != null)
                    secondHintView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns the first checked entry as (name, index). With no checked entry, or a null list, it
     * returns (null, 0), so callers must handle a null name and an index that is past the end of
     * an empty list.
     */
    private Pair findSelectedItem(ArrayList streams) {
        if (streams != null) {
            for (int i = 0; i < streams.size(); i++) {
                if (((StreamInfo) streams.get(i)).isChecked()) {
                    return new Pair<>(((StreamInfo) streams.get(i)).getName(), i);
                }
            }
        }
        return new Pair<>(null, 0);
    }

    /**
     * The editor's second flag is true only when defaults are kept and the file count is not one;
     * the third flag marks a multi-file run. Save replaces metadata and keepDefaultMetadata.
     */
    private void openMetadataEditor() {
        FirebaseAnalytics.getInstance(getContext()).logEvent("VIDEO_TO_AUDIO_EDIT_METADATA", new Bundle());

        MetadataEditFragment fragment = MetadataEditFragment.newInstance(
                metadata,
                keepDefaultMetadata && getStreamCount() != 1,
                getStreamCount() > 1);
        fragment.setListener(new MetadataEditFragment.MetadataEditListener() {
            @Override
            public void onCancelClicked() {
                fragment.dismiss();
            }

            @Override
            public void onSaveClicked(Metadata2 customMetadata, boolean hasDefaultSelected) {
                keepDefaultMetadata = hasDefaultSelected;
                metadata = customMetadata;
                fragment.dismiss();
            }
        });

        // Skipped once the fragment manager's state is saved, because showing a dialog fragment
        // then throws IllegalStateException.
        if (AppUtils.isContextAlive(getContext(), null) && !getSupportFragmentManager().isStateSaved())
            fragment.show(getSupportFragmentManager(), "METADATA_FRAGMENT");
    }

    /**
     * Returns null when the pick is the default label or the original rate. Example: with an
     * original of "44100", picking 44100 gives null and picking 22050 gives "22050".
     */
    private String getSelectedSampleRateOrNull() {
        if (equalsIgnoreCaseSafe(selectedSampleRate, getString(2131952430)) || equalsIgnoreCaseSafe(selectedSampleRate, originalSampleRate))
            return null;
        else
            return selectedSampleRate;
    }

    /**
     * Applies a new format. It stores the list and label and checks whether CBR or VBR still fits,
     * which flac and wav do not. It then rebuilds the sample rates, which rebuild the bitrates
     * under CBR, and resets quality for the new format.
     */
    private void applyFormatSelection(ArrayList streams, String format) {
        formatList = streams;
        setFormatLabel(outputFormat = format);
        if (encodingType != EncodingType.SIMPLE && !isEncodingModeSupported()) {
            AppUtils.showSimpleDialog(getContext(), getContext().getString(2131951730), getContext().getString(2131951850), false, null);
            setBitrateGroupVisible(false);
        } else if (encodingType != EncodingType.SIMPLE) {
            setBitrateGroupVisible(true);
        }
        buildSampleRateList();
        resetQualityOptions();
    }

    /**
     * Sample-rate picker. Any user may pick the default or the original rate. Other rates need a
     * subscription, enough credits or a reward earned earlier this session.
     */
    private View.OnClickListener createSampleRateClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtils.isAdCooldownActive()) {
                    AppUtils.startAdCooldown();
                    OptionSheet fragment = new OptionSheet();
                    Bundle args = createPickerArgs(getResources().getString(2131952595));
                    args.putSerializable("data", getSampleRateOptions());
                    fragment.setArguments(args);
                    fragment.setPresenter(new OptionSheetPresenter() {
                        @Override
                        public void onSelectionsChanged(ArrayList streams) {
                            Pair selected = findSelectedItem(streams);
                            String sampleRate = (String) selected.getFirst();
                            int selectedPosition = (Integer) selected.getSecond();

                            if ((isSubscribed() || hasEnoughCredits() || sampleRateChanged)
                                    || equalsIgnoreCaseSafe(sampleRate, getString(2131952430))
                                    || equalsIgnoreCaseSafe(sampleRate, originalSampleRate)) {
                                applySampleRateSelection(streams, sampleRate);
                            } else {
                                // Moves the check back to the current rate before prompting, so
                                // cancelling leaves the sheet showing the old pick.
                                markSelection(streams, selectedSampleRate, null);
                                showConfirmDialog(getString(2131952488), "audio_sample_rate", RemoteConfigManager.getInstance().canRewardedFeature(getContext()), new Runnable() {
                                    @Override
                                    public void run() {
                                        sampleRateChanged = true;
                                        firstHintView.setVisibility(View.GONE);
                                        markSelection(streams, ((StreamInfo) streams.get(selectedPosition)).getName(), null);
                                        applySampleRateSelection(streams, sampleRate);
                                    }
                                }, null);
                            }
                        }

                        @Override
                        public int checkSelections(ArrayList streams) {
                            return 1;
                        }

                        @Override
                        public int checkItem(ProcessingInfo.StreamOperationType type) {
                            return 0;
                        }

                        @Override
                        public boolean setDeleteState(boolean isAlreadyPro) {
                            return false;
                        }

                        @Override
                        public void onItemSelected(ProcessingInfo.StreamOperationType type) {
                        }
                    });
                    if (AppUtils.isContextAlive(getContext(), null))
                        fragment.show(getSupportFragmentManager(), "SAMPLE_RATE_FRAGMENT");
                }
            }
        };
    }

    /**
     * 48000 is used when selectedSampleRate does not parse. AC3 defaults to 192 and MP3 follows
     * getDefaultBitrate, so 16000 gives 48; every other format gets 128.
     */
    private int getDefaultBitrateForFormat() {
        int sampleRate = 48000;
        try {
            sampleRate = Integer.parseInt(selectedSampleRate);
        } catch (Exception e) {
        }
        FileFormat format = BaseCommandBuilder.parseFileFormat(outputFormat);
        switch (format) {
            case AC3:
                return 192;
            case MP3:
                return getDefaultBitrate(sampleRate);
            default:
                return 128;
        }
    }

    /**
     * The match on "ac3" is case-sensitive; -1 means no lower bound.
     */
    private int getMinSampleRate() {
        if (outputFormat != null && outputFormat.equals("ac3"))
            return 32000;
        return -1;
    }

    private ArrayList getBitrateOptions() {
        if (bitrateList == null || bitrateList.isEmpty())
            buildBitrateList();

        return bitrateList;
    }

    private void observeUserType() {
        // Sends user-type updates to onUserTypeChanged.
        User.INSTANCE.observeType(this, type -> onUserTypeChanged((User.Type) type));
    }

    private void applyQualitySelection(ArrayList streams, String selected) {
        qualityList = streams;
        selectedQuality = selected;
        setQualityLabel(selected);
    }

    /**
     * Bitrates are rebuilt because both their table and their default depend on the sample rate.
     */
    private void applySampleRateSelection(ArrayList streams, String selected) {
        sampleRateList = streams;
        selectedSampleRate = selected;
        setSampleRateLabel(selectedSampleRate);
        buildBitrateList();
    }

    /**
     * The bitrate list is built before the CBR group is shown, so the label already holds a valid
     * default.
     */
    private void switchToCbrMode() {
        encodingType = EncodingType.CBR;
        buildBitrateList();
        updateEncodingGroups();
    }

    /**
     * VBR starts at the first quality entry, "0".
     */
    private void switchToVbrMode() {
        encodingType = EncodingType.VBR;
        selectedQuality = ((StreamInfo) getQualityOptions().get(0)).getName();
        updateEncodingGroups();
    }

    private void setVolumeValue(String volume) {
        selectedVolume = volume;
        setVolumeLabel(selectedVolume);
    }

    /**
     * Shows or hides the volume slider. During the cooldown, repeat taps are ignored.
     */
    private View.OnClickListener createVolumeToggleListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtils.isAdCooldownActive()) {
                    AppUtils.startAdCooldown();
                    if (volumeSeekBar.getVisibility() == View.VISIBLE) {
                        volumeSeekBar.setVisibility(View.GONE);
                    } else {
                        volumeSeekBar.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
    }

    /**
     * Each progress step stores selectedVolume as a percentage string; touch start and stop do
     * nothing.
     */
    private SeekBar.OnSeekBarChangeListener createVolumeSeekListener() {
        return new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                setVolumeValue(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
    }

    private void hideOutputViewsInternal() {
        outputContainer.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Reads the probe results. Every stream is unchecked, then the first is checked so that
     * updateSelectedStream picks it. A non-null processingHandler is required.
     */
    private void loadStreamStateInternal() {
        this.hasAudioStreams = processingHandler.hasAudio();

        this.audioStreams = processingHandler.getAudioStreams();

        for (StreamInfo stream : (ArrayList<StreamInfo>) audioStreams)
            stream.setChecked(false);

        if (!audioStreams.isEmpty()) {
            ((StreamInfo) audioStreams.get(0)).setChecked(true);
        }

        updateSelectedStream(audioStreams);
    }

    /**
     * The label uses the 1-based position, so a checked second stream gives "Audio 2". For an
     * empty list, index 0 is past the end, so selectedStream becomes null and a resource label is
     * shown.
     */
    private void updateSelectedStream(ArrayList streams) {
        int position = (Integer) findSelectedItem(streams).getSecond();
        if (position < streams.size()) {
            selectedStream = (StreamInfo) streams.get(position);
        } else {
            selectedStream = null;
        }
        String label;
        if (selectedStream == null) {
            label = getString(2131952396);
        } else {
            position++;
            label = "Audio " + position;
        }
        setAudioTrackLabel(label);
    }

    private void loadMetadataModelInternal() {
        // Without a handler, a blank Metadata2 is used.
        metadata = processingHandler == null ? new Metadata2() : processingHandler.getMediaInfo();
    }

    /**
     * Both fields get the same value, so the starting pick counts as the original and
     * getSelectedSampleRateOrNull sends it as null.
     */
    private void resetSampleRateToOriginal() {
        this.originalSampleRate = this.selectedSampleRate =
                processingHandler == null ? "Original" : processingHandler.getAudioSampleRate();
    }

    /**
     * Uses the enum name "MP3"; the option lists compare it ignoring case.
     */
    private void setDefaultFormat() {
        setFormatLabel(outputFormat = FileFormat.MP3.name());
    }

    private void resetVolume() {
        selectedVolume = "100";
        setVolumeLabel("100");
    }

    /**
     * A null format counts as supported; flac and wav do not allow a choice of CBR or VBR.
     */
    private boolean isEncodingModeSupported() {
        return outputFormat == null || (!outputFormat.equalsIgnoreCase("flac") && !outputFormat.equalsIgnoreCase("wav"));
    }

    private boolean isFormatSwitchAllowedInternal(String requestedFormat) {
        return false;
    }

    /**
     * equalsIgnoreCase that accepts null: two nulls match, and null never matches a non-null
     * value.
     */
    private boolean equalsIgnoreCaseSafe(String value, String target) {
        if (value == null) {
            return target == null;
        }
        return value.equalsIgnoreCase(target);
    }

    /**
     * The processor callbacks forward to the base class. On success, onProcessingSucceeded runs
     * after the end state is set.
     */
    @Override
    public void onFinishing() {
        super.onProcessingEnded(false);
    }

    @Override
    public void onSuccess() {
        super.onProcessingEnded(true);
        this.onProcessingSucceeded();
    }

    @Override
    public void onProgress(float progress, String time, String size) {
        super.updateProgress(progress, time, size);
    }

    /**
     * Called from the background thread in prepareOutputAsync. Builds one VIDEO_TO_AUDIO job per
     * selected file using the shared picks. The base name drops only the last extension, so
     * "a.b.mp4" becomes "a.b". A job that fails to build is printed and skipped, and the remaining
     * files continue.
     */
    @Override
    protected void queueBatchJobs(String globalName, boolean uniqueName) {
        for (MediaItem item : (ArrayList<MediaItem>) getSelectedFiles()) {
            String nameWithoutExt;
            int dotPos = item.getName().lastIndexOf('.');
            nameWithoutExt = item.getName();
            if (dotPos != -1)
                nameWithoutExt = item.getName().substring(0, dotPos);
            // When uniqueName is false, every file gets the same sanitized global name, which
            // BatchManager numbers.
            String trimmedName = !uniqueName ? AppUtils.sanitizeFileName(globalName) : AppUtils.sanitizeFileName(nameWithoutExt);

            // The path comes from a formatted string resource holding the output directory, the
            // name and the lowercased format. Without persisted URI access, the music directory is
            // prefixed.
            String outputPath = getString(2131951754, AppPaths.VIDEO_TO_AUDIO_DIR, trimmedName, outputFormat.toLowerCase(Locale.US));

            if (!FileUtils.hasPersistedUriAccess(getContext())) {
                outputPath = AppPaths.MUSIC_DIR + outputPath;
            }

            // Duration is read through a cast to MediaFolders, so each selected item must be one.
            ProcessingInfo processingInfo = new ProcessingInfo(
                    Uri.parse(item.getUri()),
                    outputPath,
                    trimmedName,
                    selectedStream, selectedBitrate, selectedQuality,
                    encodingType, ProcessorsFactory.ProcessorType.VIDEO_TO_AUDIO,
                    ((MediaFolders) item).getDuration(),
                    this.processingHandler != null ? this.processingHandler.getLogOutput() : null,
                    FileUtils.getFileExtension(item.getName()));

            processingInfo.setFileSize(item.getSize());
            processingInfo.setDisplayName(getDisplayName(item));
            processingInfo.setSampleRate(getSelectedSampleRateOrNull());
            processingInfo.setVolume(this.selectedVolume);

            processingInfo.setMetadata(keepDefaultMetadata ? null : metadata);

            processingInfo.setAudioChannel(this.processingHandler == null ? AudioChannel.STEREO : this.processingHandler.getAudioChannel());

            BatchProcess.BatchJobBuilder builder = new BatchProcess.BatchJobBuilder();
            builder.addItem(item);
            builder.setProcessingInfo(processingInfo).setProcessorType(ProcessorsFactory.ProcessorType.VIDEO_TO_AUDIO);
            try {
                addBatchProcess(builder.build(this));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The results list appears only in single-file mode, which onOutputNameSelected turns off
        // for this path.
        if (singleFileMode) {
            // Posted to the main handler because this method runs off the main thread.
            mainHandler.post(() -> showResultsList());
        }
    }

    /**
     * Several files, or jobs already pending, take the batch path on a new thread. Otherwise the
     * single file is converted under its own base name, or under the sanitized global name when
     * uniqueName is false.
     */
    @Override
    protected void onOutputNameSelected(String globalName, boolean uniqueName) {
        showProgressDialog(getString(2131952470), getString(2131952491));
        if (BatchManager.getInstance().getPendingCount() > 0 || getSelectedFiles().size() > 1) {
            singleFileMode = false;
            new Thread(() -> prepareOutputAsync(globalName, uniqueName)).start();
        } else {
            if (outputName == null) {
                // "clip.mp4" gives "clip"; a name without a dot is kept whole.
                int dotPos = ((MediaItem) getSelectedFiles().get(0)).getName().lastIndexOf('.');
                if (dotPos != -1)
                    outputName = ((MediaItem) getSelectedFiles().get(0)).getName().substring(0, dotPos);
                else {
                    outputName = ((MediaItem) getSelectedFiles().get(0)).getName();
                }
            }
            String outputFileName = AppUtils.sanitizeFileName(outputName);
            convertSingleFile(!uniqueName ? AppUtils.sanitizeFileName(globalName) : outputFileName);
        }
    }

    @Override
    public void convertSingleFile(String name) {
        startProcessing(name);
    }

    @Override
    protected void reloadInput() {
        probeSelectedMedia();
    }

    @Override
    public void onStatusChanged(ProcessingStatus status) {
        this.processingStatus = status;
    }

    /**
     * Entry point for the process button. It first checks the batch limit for the file count. If
     * the limit is exceeded, a promo offers a rewarded ad and the method ends there. The two
     * remote-config checks are joined with a non-short-circuit &, so both are always evaluated.
     */
    @Override
    public void onReadyToProcess() {
        singleFileMode = true;
        if (!AppUtils.canProcessMore(this, getStreamCount())) {
            showPromo("VideoToAudio", RemoteConfigManager.getInstance().canRewardedFeature(this)
                    & RemoteConfigManager.getInstance().canRewardBatchProcess(this), true, false,
                    getString(2131952213, Integer.valueOf(BatchManager.getInstance().getPendingCount())), "",
                    "batch_processing", new AdActionCallback() {
                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onWatchAd() {
                            FirebaseAnalytics.getInstance(getContext()).logEvent("BATCH_PROCESS_REWARD_REQUESTED", new Bundle());
                            adLoader.setOnRewardEarned(new Runnable() {
                                @Override
                                public void run() {
                                    AppPaths.processingFlag = true;
                                    // The new limit is the current audio file count plus the
                                    // configured increase.
                                    AppPaths.setPendingCount(AppPaths.getAudioFileCount() + RemoteConfigManager.getInstance().getBatchLimitIncreaseFactor(getContext()));
                                    FirebaseAnalytics.getInstance(getContext()).logEvent("BATCH_PROCESS_REWARDED", new Bundle());
                                }
                            });
                            adLoader.showAd(getContext());
                        }
                    });
            return;
        }
        // A single file that has not been probed yet sets sourceUri and starts the probe. This
        // call ends there, so the name dialog needs a later tap.
        if (getSelectedFiles().size() == 1 && processingHandler == null) {
            sourceUri = Uri.parse(((MediaItem) getSelectedFiles().get(0)).getUri());
            probeSelectedMedia();
        } else {
            // A probed single file without audio is rejected with a toast; multi-file runs skip
            // this check.
            if (!hasAudioStreams && getSelectedFiles().size() <= 1) {
                showToast(getResources().getString(2131952378));
                return;
            }
            // The dialog key is the lowercased processor type name, "video_to_audio".
            String key = ProcessorsFactory.ProcessorType.VIDEO_TO_AUDIO.name().toLowerCase(Locale.US);
            sessionTracker.setSource("VideoToAudioActivity");
            showOutputNameDialog(key);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // The case values are the ids that bindViews binds to cbrButton and vbrButton.
        switch (i) {
            case 2131362895:
                switchToCbrMode();
                break;
            case 2131362904:
                switchToVbrMode();
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Only the process button's id is handled; other clicks are ignored.
        switch (view.getId()) {
            case 2131362156:
                onReadyToProcess();
                break;
        }
    }

    /**
     * Logs the screen and crash keys, sets the layout, then starts loading. Views are bound later,
     * in loadMediaInfo's success callback.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenNavigationStats.logScreenNavigation(this, "VideoToAudioActivity");
        FirebaseCrashlytics.getInstance().setCustomKey("CURRENT_ACTIVITY", "VideoToAudioActivity");
        FirebaseCrashlytics.getInstance().setCustomKey("IS_SUBSCRIBED_USER", isSubscribed());
        FirebaseCrashlytics.getInstance().setCustomKey("IS_AD_FREE_USER", isAdFree());
        ScreenEventTracker.INSTANCE.logScreenVisit(this, "VideoToAudio");
        setContentView(2131558442);

        setupToolbar();
        enableBackNavigation();
        observeUserType();
        loadMediaInfo();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(2131689476, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings page opens, and the item still falls through to the base handler.
        if (item.getItemId() == 2131361870) {
            AppUtils.showSettingsPage(this, android.R.id.content);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The ad helper follows this activity's pause and resume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        AdHelper.INSTANCE.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdHelper.INSTANCE.onResume(this);
        ScreenNavigationStats.logScreenNavigation(this, "VideoToAudioActivity");
        // Applies the same hint rule as onUserTypeChanged, since an unlock may have happened while
        // the activity was paused.
        if (viewsReady) {
            if (isSubscribed() || sampleRateChanged || hasEnoughCredits()) {
                if (firstHintView != null)
                    firstHintView.setVisibility(View.GONE);
            }
            if (isSubscribed() || metadataChanged || hasEnoughCredits()) {
                if (secondHintView != null)
                    secondHintView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Keeps the screen awake once the activity starts.
     */
    @Override
    protected void onStart() {
        super.onStart();
        AppUtils.setKeepScreenOn(this, true);
    }

    /**
     * Processor prepare and ready events become base-class state updates.
     */
    @Override
    public void onPrepared() {
        super.showProcessingStarted();
    }

    @Override
    public void onReady() {
        super.setReadyState(true);
    }
}
