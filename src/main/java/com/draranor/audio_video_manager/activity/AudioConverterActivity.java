/*
 * Runs the audio conversion screen. It loads the files the user picked, probes the first one when
 * only one was picked, and lets the user choose output format, channel layout, sample rate,
 * bitrate or VBR quality, volume and metadata. Each choice lives in a string field and is rebuilt
 * into option lists for the bottom sheets. A new format rebuilds the sample-rate, channel and
 * quality lists, and a rebuilt sample-rate list rebuilds the bitrate list while CBR is active.
 * Some choices stay locked for users who are neither subscribed nor within the batch limit until a
 * rewarded ad unlocks them for this screen. Starting asks for an output name, then either queues
 * one batch job per file from a worker thread or runs one conversion through a ProcessorsFactory
 * processor, possibly behind an interstitial ad for free users.
 */
package com.draranor.audio_video_manager.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arthenica.ffmpegkit.usecase.ExecuteBinaryResponseHandler;
import com.arthenica.ffmpegkit.util.Pair;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.draranor.audio_video_manager.R;
import com.draranor.audio_video_manager._enum.AudioChannel;
import com.draranor.audio_video_manager._enum.FileFormat;
import com.draranor.audio_video_manager._enum.User;
import com.draranor.audio_video_manager.adController.AdBannerView;
import com.draranor.audio_video_manager.adController.AdHelper;
import com.draranor.audio_video_manager.adController.RemoteConfigManager;
import com.draranor.audio_video_manager.batch_processing.common.BatchManager;
import com.draranor.audio_video_manager.batch_processing.common.BatchProcess;
import com.draranor.audio_video_manager.batch_processing.usecase.BatchUseCase2;
import com.draranor.audio_video_manager.model.Metadata2;
import com.draranor.audio_video_manager.model.ProcessingInfo;
import com.draranor.audio_video_manager.model.StreamInfo;
import com.draranor.audio_video_manager.processorFactory.EncodingType;
import com.draranor.audio_video_manager.processorFactory.MediaProcessor;
import com.draranor.audio_video_manager.processorFactory.ProcessingStatus;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory;

import adapters.VideoListAdapter;
import app.analytics.ScreenEventTracker;
import base.BaseActivity;
import app.callback.AdActionCallback;
import options.OptionSheetPresenter;
import app.ffmpeg.BaseCommandBuilder;
import app.ffmpeg.MediaProbeTask;
import app.ffmpeg.MediaTask;
import media.AudioItem;
import media.MediaItem;
import app.metadata.editor.MetadataEditFragment;
import app.profile.OptionSheet;
import touch.ItemMoveCallback;
import app.util.AppPaths;
import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.DialogCallback;
import app.util.FileUtils;
import app.util.ScreenNavigationStats;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * The encoding radio group and the start button both report through this activity's own listener
 * methods. The single-file processor reports progress, success and completion through the
 * MediaProcessor.Callback methods.
 */
public class AudioConverterActivity extends BaseActivity
        implements RadioGroup.OnCheckedChangeListener,
        View.OnClickListener,
        MediaProcessor.Callback,
        VideoListAdapter.ItemActionListener {

    private Toolbar toolbar;
    private LinearLayout processingLayout;
    private RecyclerView recyclerView;
    private TextView formatText;
    private TextView channelText;
    private TextView sampleRateText;
    private TextView volumeText;
    private TextView bitrateText;
    private TextView qualityText;
    private TextView metadataText;
    private RadioGroup encodingGroup;
    private SwitchCompat advancedSwitch;
    private SeekBar volumeSeekBar;
    private Group advancedGroup;
    private RadioButton cbrButton;
    private RadioButton vbrButton;
    private Group cbrGroup;
    private Group vbrGroup;

    private ImageButton startButton;

    private TextView sampleRateLabel;
    private TextView channelLabel;
    private TextView metadataLabel;

    private ItemTouchHelper itemTouchHelper;
    private LinearLayoutManager layoutManager;
    private AdBannerView adManager;
    private View adDivider;
    private ImageView hintIcon;
    private TextView hintText;
    /**
     * The current selections are kept as the exact labels shown in the sheets. "Original" marks
     * keeping the source value, and null bitrate or quality means the encoding mode is SIMPLE.
     */
    private String quality;
    private String sampleRate;
    private String audioChannel;
    private String bitrate;
    private String volume;
    /**
     * These defaults come from the probe of a single input, or from fallbacks when there is no
     * probe. The channel, sample-rate and lock rules compare the user's choice against them.
     */
    private String defaultAudioChannel;
    private String defaultSampleRate;
    Metadata2 metadata;
    /**
     * These are cached sheet lists. A null (or, for sample rate and bitrate, empty) list is
     * rebuilt lazily by its getter. The apply methods store the list the sheet handed back, so its
     * checked state survives to the next opening.
     */
    ArrayList formatOptions, channelOptions, sampleRateOptions, bitrateOptions, qualityOptions ;
    /**
     * These are the labels offered in the format sheet. "aac (.m4a)" is turned into the m4a
     * extension wherever a file name or channel list is derived.
     */
    private final List formatNames = Arrays.asList("mp3", "aac (.m4a)", "ac3", "wav", "ogg", "opus", "flac", "mp4", "m4b");
    /**
     * Lowercased input extensions counted as convertible. Only if every input matches can several
     * files keep their own format as "Original".
     */
    private final List supportedExtensions = Arrays.asList("mp3", "aac", "m4a", "ac3", "wav", "ogg", "opus", "flac", "mp4", "m4b");
    /**
     * While true, processing gets null metadata. The editor's save callback sets it from the
     * keep-defaults choice.
     */
    boolean useDefaultMetadata = true;
    /**
     * The four override flags are set only by rewarded-ad callbacks. Once true they unlock their
     * feature until the activity is recreated, and they also hide the matching lock label in
     * onResume and onUserTypeChanged.
     */
    private boolean formatOverridden = false;
    private boolean channelOverridden = false;
    private boolean sampleRateOverridden = false;
    private boolean metadataOverridden = false;
    private MediaTask multiThreadedProcessor;
    private ProcessorsFactory processorsFactory;

    // Cleared when jobs are queued from the background thread, so the queue screen is not opened
    private boolean openQueueAfterAdding = true;
    /**
     * cbrEnabled mirrors the CBR button's tint as set by setCbrTint. When false, cbrClickListener
     * pushes the user back to VBR.
     */
    private boolean cbrEnabled = true;
    private boolean vbrEnabled = false;
    /**
     * For OGG with a 5.1 layout, CBR stays allowed only at these two sample rates (see
     * adjustVbrForSampleRate).
     */
    private String cdSampleRate = "44100";
    private String standardSampleRate = "48000";
    private String fileName;
    private EncodingType encodingType;
    /**
     * This probes the first input and is used only in the single-file path. While it is null, the
     * reset methods use fallbacks: an "Original" sample rate, the ORIGINAL channel label, an empty
     * Metadata2 and a STEREO source channel.
     */
    private MediaProbeTask processor;
    private String outputFormat;
    /**
     * These are the picked MediaItems. queueBatchJobs casts each one to AudioItem to read its
     * duration.
     */
    private ArrayList inputFiles;

    /**
     * Called once the files have loaded, so views and listeners exist only after loadSelectedFiles
     * succeeds. The setters used by refreshAllSettings write into these views, so this must run
     * first.
     */
    private void bindViews() {
        processingLayout = findViewById(R.id.processingLayout);
        recyclerView = findViewById(R.id.Videolist);
        formatText = findViewById(R.id.formateButton);
        channelText = findViewById(R.id.audioChannelButton);
        sampleRateText = findViewById(R.id.sampleRateButton);
        volumeText = findViewById(R.id.volumeButton);
        volumeSeekBar = findViewById(R.id.volumeSeekbar);
        bitrateText = findViewById(R.id.bitrateButton);
        qualityText = findViewById(R.id.qualityButton);
        metadataText = findViewById(R.id.metadataButton);
        sampleRateLabel = findViewById(R.id.sampleRateLabel);
        channelLabel = findViewById(R.id.channelLabel);

        metadataLabel = findViewById(R.id.metaDataLabel);

        // Lock labels show only for users who are neither subscribed nor able to fit these files
        // within the queued-count allowance.
        sampleRateLabel.setVisibility(isSubscribed() || isWithinBatchLimit() ? View.GONE : View.VISIBLE);
        channelLabel.setVisibility(isSubscribed() || isWithinBatchLimit() ? View.GONE : View.VISIBLE);
        metadataLabel.setVisibility(isSubscribed() || isWithinBatchLimit() ? View.GONE : View.VISIBLE);

        encodingGroup = findViewById(R.id.encodingGroup);
        startButton = findViewById(R.id.startButton);
        cbrButton = findViewById(R.id.cbrButton);
        vbrButton = findViewById(R.id.vbrButton);
        advancedGroup = findViewById(R.id.advancedGroup);
        cbrGroup = findViewById(R.id.cbrGroup);
        vbrGroup = findViewById(R.id.vbrGroup);
        advancedSwitch = findViewById(R.id.advancedSwitch);

        hintIcon = findViewById(R.id.requiredIcon);
        hintText = findViewById(R.id.requiredTV);

        formatText.setOnClickListener(formatClickListener());
        channelText.setOnClickListener(channelClickListener());
        sampleRateText.setOnClickListener(sampleRateClickListener());
        volumeText.setOnClickListener(volumeToggleListener());
        volumeSeekBar.setOnSeekBarChangeListener(volumeSeekListener());
        bitrateText.setOnClickListener(bitrateClickListener());
        qualityText.setOnClickListener(qualityClickListener());
        metadataText.setOnClickListener(metadataClickListener());
        advancedSwitch.setOnCheckedChangeListener(advancedSwitchListener());
        encodingGroup.setOnCheckedChangeListener(this);
        startButton.setOnClickListener(this);
        hintIcon.setOnClickListener(requiredDialogListener());
        hintText.setOnClickListener(hintClickListener());
        cbrButton.setOnClickListener(cbrClickListener());

        // The action bar can be absent. Any failure to set the title is ignored so that view setup
        // still finishes.
        try {
            getSupportActionBar().setTitle(fileName);
        } catch (Exception e) {

        }

        // onResume and onUserTypeChanged check this flag before touching the label fields, which
        // stay null until this point.
        viewsReady = true;
    }

    private void setVolumeText(String text) {
        // %% is the escaped percent sign, so "100" is shown as "100%".
        volumeText.setText(String.format(Locale.US, "%s%%", text));
    }

    private void resetVolume() {
        volume = "100";
        setVolumeText(volume);
    }

    /**
     * The retry runnable is posted by startProcessing with retryDelay. Each run stops the current
     * probe and calls startProcessing again, which posts the runnable anew. As a result the probe
     * is restarted at most maxRetryCount times, and never after onFailure has set probeFailed.
     */
    private void setupProgressTask() {
        adLayout = getAdContainer();
        adDivider = findViewById(R.id.ad_divider);
        retryRunnable = new Runnable() {
            @Override
            public void run() {
                if (!probeFailed && retryCount < maxRetryCount) {
                    if (processor != null) {
                        retryCount++;
                        processor.stop();
                        startProcessing();
                    }
                }
            }
        };
    }


    private Context getContext() {
        return this;
    }

    private boolean isAdFree() {
        return User.INSTANCE.getType() == User.Type.AD_FREE;
    }

    private boolean isNotLossless() {
        return !isLossless();
    }

    private boolean isLossyFormat() {
        // A null format counts as lossy, as does "Original"; only flac and wav, in any case, are
        // lossless here. Advanced CBR/VBR settings are offered only when this returns true.
        return this.outputFormat == null || !this.outputFormat.equalsIgnoreCase("flac") && !this.outputFormat.equalsIgnoreCase("wav");
    }

    private boolean isLossless() {
        // Compares the format with the string forms of the FLAC and WAV constants, ignoring case.
        return this.sameText(this.outputFormat, FileFormat.FLAC.toString()) || this.sameText(this.outputFormat, FileFormat.WAV.toString());
    }

    private boolean isM4bAvailable(String formatName) {
        // True only for "m4b", and only while the user is not subscribed, not within the batch
        // limit and has not unlocked the format. getFormatOptions uses it as the option's pro
        // flag, and formatClickListener uses it to demand a reward. Example: a free user over the
        // limit picking "m4b" gets true.
        return !this.isSubscribed() && !this.isWithinBatchLimit() && !this.formatOverridden && formatName.equalsIgnoreCase("m4b");
    }

    private boolean isItemEnabled(StreamInfo streamInfo) {
        // Returns the option's pro flag. The channel sheet needs it set before it asks for a
        // reward.
        return streamInfo.isPro();
    }

    private boolean sameText(String text1, String text2) {
        // Null-safe and case-insensitive: two nulls match, while a null on only one side never
        // matches, since equalsIgnoreCase(null) is false.
        if (text1 == null) {
            return text2 == null;
        } else {
            return text1.equalsIgnoreCase(text2);
        }
    }

    private boolean allFilesSupported() {
        if (this.inputFiles != null) {
            Iterator iterator = this.inputFiles.iterator();

            while (iterator.hasNext()) {
                MediaItem file = (MediaItem) iterator.next();
                // A name without a dot gives -1, so substring(0) checks the whole name. Example:
                // "song.MP3" gives "mp3", which is accepted, while "clip.mkv" fails the whole
                // check. A null list counts as all supported.
                int ext = file.getName().lastIndexOf(".");
                String fileExtension = file.getName().substring(ext + 1);
                if (!this.supportedExtensions.contains(fileExtension.toLowerCase(Locale.US))) {
                    return false;
                }
            }
        }

        return true;
    }

    private void onUserTypeChanged(User.Type type) {
        // Only a switch to FREE schedules a banner; scheduleAdSetup itself rechecks the type after
        // its delay.
        if (type == User.Type.FREE) {
            this.scheduleAdSetup();
        }

        if (viewsReady) {
            // Labels are only ever hidden here, never shown again, so an unlock that has been
            // granted stays visible in the UI.
            if (this.isSubscribed() || this.channelOverridden || this.isWithinBatchLimit()) {
                if (this.channelLabel != null) {
                    this.channelLabel.setVisibility(View.GONE);
                }
            }

            if (this.isSubscribed() || this.sampleRateOverridden || this.isWithinBatchLimit()) {
                if (this.sampleRateLabel != null) {
                    this.sampleRateLabel.setVisibility(View.GONE);
                }
            }


            if (this.isSubscribed() || this.metadataOverridden || this.isWithinBatchLimit()) {
                if (this.metadataLabel != null) {
                    this.metadataLabel.setVisibility(View.GONE);
                }
            }


        }

    }

    private void startProcessing() {
        // Without an input URI nothing is probed and no retry is posted.
        if (super.inputUri != null) {
            // The retry is posted before the probe starts, so a probe that stalls is restarted
            // after retryDelay. inputFiles must be non-null here because its size is read.
            this.getMainHandler().postDelayed(this.retryRunnable, this.retryDelay);
            processor.execute(new ProcessingInfo(super.inputUri, this.getInputPath(), inputFiles.size() > 0 ? FileUtils.getFileExtension(((MediaItem) inputFiles.get(0)).getName()) : null));
        }
    }

    private void startOrQueueProcessing() {
        // The stored pending flag marks that an interstitial was already shown for this start.
        // With it set, the ad branch is skipped and the start goes ahead directly.
        boolean pendingToStart = AppPreferences.getProcessPendingToStart(this.getContext());
        // The interstitial comes first only for FREE users without a pending start, and only when
        // remote config allows interstitials before processing. It is also skipped when a reward
        // just earned (resumeFlag) is allowed to replace the interstitial.
        if (User.INSTANCE.getType() == User.Type.FREE && !pendingToStart
                && (!RemoteConfigManager.getInstance().canSkipInterstitialAdForReward(this.getContext()) || !AppPaths.resumeFlag)
                && RemoteConfigManager.getInstance().canShowInterstitialBeforeProcessStarts(this.getContext())) {
            Bundle bundle = new Bundle();
            bundle.putString("EVENT_STATE", "Queued");
            FirebaseAnalytics.getInstance(this.getContext()).logEvent("PENDING_PROCESS_EVENT", bundle);
            // The pending flag is persisted before the ad shows, so the next pass through this
            // method takes the direct-start branch.
            AppPreferences.setProcessPendingToStart(this.getContext(), true);
            canStartProcess = false;
            // The deferred start is kept in pendingStartAction instead of running now, and
            // canStartProcess stays false until it runs.
            pendingStartAction = () -> {
                canStartProcess = true;
                startBatchProcessing(true);
            };
            this.setProgressVisible(false);
            this.showInterstitialAd();
        } else {
            canStartProcess = true;
            pendingStartAction = null;
            Bundle bundle = new Bundle();
            bundle.putString("EVENT_STATE", "Started");
            // The event is logged only when resuming after an earlier ad or a reward. If both
            // apply, "Watched Rewarded" overwrites "Shown Earlier" because it is put later under
            // the same key.
            if (pendingToStart) {
                bundle.putString("AD_STATUS", "Shown Earlier");
            }

            if (AppPaths.resumeFlag) {
                bundle.putString("AD_STATUS", "Watched Rewarded");
            }

            if (pendingToStart || AppPaths.resumeFlag) {
                FirebaseAnalytics.getInstance(this.getContext()).logEvent("PENDING_PROCESS_EVENT", bundle);
            }

            // The reward flag is consumed so that it affects only one start.
            AppPaths.resumeFlag = false;
            this.startBatchProcessing(true);
        }

    }

    private void initBackHandler() {
        this.registerBackCallback();
    }

    private void registerBackCallback() {
        // Back navigation returns result code -1 (RESULT_OK) with a GOING_BACK extra. The callback
        // disables itself before re-dispatching the back press, so the dispatcher falls through to
        // default handling instead of calling this callback again.
        this.getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                Intent intent = new Intent();
                intent.putExtra("GOING_BACK", 1);
                AudioConverterActivity.this.setResult(-1, intent);
                setEnabled(false);
                AudioConverterActivity.this.getOnBackPressedDispatcher().onBackPressed();
            }
        });
    }

    private View.OnClickListener channelClickListener() {
        return new View.OnClickListener() {
            public void onClick(View v) {
                // The shared cooldown drops rapid repeat taps, so one burst of taps opens only one
                // sheet. The same guard is used by every sheet opener here.
                if (!AppUtils.isAdCooldownActive()) {
                    AppUtils.startAdCooldown();
                    OptionSheet optionSheet = new OptionSheet();
                    Bundle bundle = AudioConverterActivity.this.buildDialogArgs(
                            AudioConverterActivity.this.getResources().getString(2131951733), false, "");
                    bundle.putSerializable("data", AudioConverterActivity.this.getChannelOptions());
                    optionSheet.setArguments(bundle);
                    optionSheet.setPresenter(new OptionSheetPresenter() {
                        @Override
                        public void onSelectionsChanged(ArrayList list) {
                            final Pair selected = AudioConverterActivity.this.findSelected(list);
                            final String selection = (String) selected.getFirst();
                            final int index = (Integer) selected.getSecond();
                            // A reward is needed only when the pick differs from the probed
                            // default, the option carries the pro flag, and the user is neither
                            // subscribed nor already unlocked.
                            if (!AudioConverterActivity.this.sameText(selection, defaultAudioChannel)
                                    && AudioConverterActivity.this.isItemEnabled((StreamInfo) AudioConverterActivity.this.getChannelOptions().get(index))
                                    && !AudioConverterActivity.this.isSubscribed() && !channelOverridden) {
                                // The sheet's checked state is put back on the current channel, so
                                // a cancelled prompt leaves the old selection visible.
                                AudioConverterActivity.this.applySelection(list, AudioConverterActivity.this.audioChannel, null);
                                AudioConverterActivity.this.showOverrideDialog(AudioConverterActivity.this.getString(2131952482), "audio_channel",
                                        RemoteConfigManager.getInstance().canRewardedFeature(getContext()),
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                AudioConverterActivity.this.channelOverridden = true;
                                                channelLabel.setVisibility(View.GONE);

                                                // After the reward, pro flags are cleared on every
                                                // channel option, so later picks in this list no
                                                // longer prompt.
                                                Iterator iterator = list.iterator();
                                                while (iterator.hasNext()) {
                                                    StreamInfo streaminfo = (StreamInfo) iterator.next();
                                                    streaminfo.setPro(false);
                                                }

                                                // The pick the user made before the prompt is
                                                // checked again and then applied.
                                                AudioConverterActivity.this.applySelection(list, ((StreamInfo) list.get(index)).getName(), null);
                                                AudioConverterActivity.this.applyChannel(list, selection);
                                            }
                                        },
                                        null);
                            } else {
                                AudioConverterActivity.this.applyChannel(list, selection);
                            }
                        }

                        @Override
                        public void onItemSelected(ProcessingInfo.StreamOperationType streamOperationType) {
                        }

                        @Override
                        public boolean setDeleteState(boolean isGpuSupported) {
                            return false;
                        }

                        @Override
                        public int checkItem(ProcessingInfo.StreamOperationType streamOperationType) {
                            return 0;
                        }

                        @Override
                        public int checkSelections(ArrayList arrayList) {
                            return 1;
                        }
                    });
                    // The sheet is shown only while the activity is alive, so a late tap cannot
                    // show a fragment on a dead context.
                    if (AppUtils.isContextAlive(AudioConverterActivity.this.getContext(), null)) {
                        optionSheet.show(AudioConverterActivity.this.getSupportFragmentManager(), "AUDIO_CHANNEL_FRAGMENT");
                    }

                }
            }
        };
    }

    private View.OnClickListener formatClickListener() {
        return new View.OnClickListener() {
            public void onClick(View v) {
                if (!AppUtils.isAdCooldownActive()) {
                    AppUtils.startAdCooldown();
                    OptionSheet optionSheet = new OptionSheet();
                    Bundle bundle = AudioConverterActivity.this.buildDialogArgs(
                            AudioConverterActivity.this.getResources().getString(2131952133), false, "");
                    bundle.putSerializable("data", AudioConverterActivity.this.getFormatOptions());
                    optionSheet.setArguments(bundle);
                    optionSheet.setPresenter(new OptionSheetPresenter() {
                        @Override
                        public void onSelectionsChanged(ArrayList list) {
                            final Pair selected = AudioConverterActivity.this.findSelected(list);
                            final String selection = (String) selected.getFirst();
                            final int index = (Integer) selected.getSecond();
                            String inputExtension = AudioConverterActivity.this.extensionOf(AudioConverterActivity.this.fileName);
                            // Choosing m4b prompts for a reward unless the input file already has
                            // that extension. Keeping the input's own format never needs an
                            // unlock.
                            if (AudioConverterActivity.this.isM4bAvailable(selection) && !selection.equals(inputExtension)) {
                                // The check mark goes back to the current format while the prompt
                                // is open; only the reward callback applies m4b.
                                AudioConverterActivity.this.applySelection(list, AudioConverterActivity.this.outputFormat, null);
                                AudioConverterActivity.this.showOverrideDialog(AudioConverterActivity.this.getString(2131952477), "output_format",
                                        RemoteConfigManager.getInstance().canRewardedFeature(getContext()),
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                AudioConverterActivity.this.formatOverridden = true;
                                                for (StreamInfo streamInfo : (ArrayList<StreamInfo>) list) {
                                                    streamInfo.setPro(false);
                                                }
                                                AudioConverterActivity.this.applySelection(list, ((StreamInfo) list.get(index)).getName(), null);
                                                AudioConverterActivity.this.applyFormat(list, selection);
                                            }
                                        }, null);
                            } else {
                                AudioConverterActivity.this.applyFormat(list, selection);
                            }
                        }

                        @Override
                        public void onItemSelected(ProcessingInfo.StreamOperationType streamOperationType) {
                        }

                        @Override
                        public boolean setDeleteState(boolean isGpuSupported) {
                            return false;
                        }

                        @Override
                        public int checkItem(ProcessingInfo.StreamOperationType streamOperationType) {
                            return 0;
                        }

                        @Override
                        public int checkSelections(ArrayList arrayList) {
                            return 1;
                        }
                    });
                    if (AppUtils.isContextAlive(AudioConverterActivity.this.getContext(), null)) {
                        optionSheet.show(AudioConverterActivity.this.getSupportFragmentManager(), "FORMAT_FRAGMENT");
                    }

                }
            }
        };
    }

    private View.OnClickListener qualityClickListener() {
        return new View.OnClickListener() {
            public void onClick(View v) {
                if (!AppUtils.isAdCooldownActive()) {
                    AppUtils.startAdCooldown();
                    OptionSheet optionSheet = new OptionSheet();
                    Bundle bundle = AudioConverterActivity.this.buildDialogArgs(
                            AudioConverterActivity.this.getResources().getString(2131952521), false, "");
                    bundle.putSerializable("data", AudioConverterActivity.this.getQualityOptions());
                    optionSheet.setArguments(bundle);
                    optionSheet.setPresenter(new OptionSheetPresenter() {
                        @Override
                        public void onSelectionsChanged(ArrayList list) {
                            // Quality levels carry no lock, so a pick is applied directly.
                            String selection = (String) AudioConverterActivity.this.findSelected(list).getFirst();
                            AudioConverterActivity.this.applyQuality(list, selection);
                        }

                        @Override
                        public boolean setDeleteState(boolean isGpuSupported) {
                            return false;
                        }

                        @Override
                        public void onItemSelected(ProcessingInfo.StreamOperationType streamOperationType) {
                        }

                        @Override
                        public int checkItem(ProcessingInfo.StreamOperationType streamOperationType) {
                            return 0;
                        }

                        @Override
                        public int checkSelections(ArrayList arrayList) {
                            return 1;
                        }
                    });
                    if (AppUtils.isContextAlive(AudioConverterActivity.this.getContext(), null)) {
                        optionSheet.show(AudioConverterActivity.this.getSupportFragmentManager(), "QUALITY_FRAGMENT");
                    }

                }
            }
        };
    }

    private View.OnClickListener requiredDialogListener() {
        return new View.OnClickListener() {
            public void onClick(View v) {
                if (AppUtils.isAdCooldownActive()) {
                    return;
                }
                AppUtils.startAdCooldown();
                AudioConverterActivity.this.showRequiredDialog();
            }
        };
    }

    /**
     * Builds the common argument bundle for every option sheet. Only the title differs between
     * callers, and all of them pass no delete button.
     */
    private Bundle buildDialogArgs(String title, boolean showDelete, String deleteText) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putBoolean("ismultiple", true);
        bundle.putBoolean("divider", true);
        bundle.putBoolean("endline", false);
        bundle.putBoolean("radiobutton", true);
        bundle.putBoolean("deletebutton", showDelete);
        bundle.putString("deletetext", deleteText);
        return bundle;
    }

    private void applyChannel(ArrayList list, String selection) {
        // Storing the returned list keeps the user's check mark for the next opening. setChannel
        // then rebuilds the sample-rate list (and through it, under CBR, the bitrate list), and
        // updateEncodingViews rechecks the OGG channel rules.
        this.channelOptions = list;
        audioChannel = selection;
        setChannel(selection);
        updateEncodingViews();
    }

    private void applyBitrate(ArrayList list, String selection) {
        // Unlike the other apply methods this triggers no rebuild, because nothing else is derived
        // from the bitrate.
        this.bitrateOptions = list;
        this.bitrate = selection;
        this.setBitrate(selection);
    }

    private View.OnClickListener bitrateClickListener() {
        return new View.OnClickListener() {
            public void onClick(View v) {
                if (!AppUtils.isAdCooldownActive()) {
                    AppUtils.startAdCooldown();
                    OptionSheet optionSheet = new OptionSheet();
                    Bundle bundle = AudioConverterActivity.this.buildDialogArgs(
                            AudioConverterActivity.this.getResources().getString(2131951763), false, "");
                    bundle.putSerializable("data", AudioConverterActivity.this.getBitrateOptions());
                    optionSheet.setArguments(bundle);
                    optionSheet.setPresenter(new OptionSheetPresenter() {
                        @Override
                        public void onSelectionsChanged(ArrayList list) {
                            String selection = (String) AudioConverterActivity.this.findSelected(list).getFirst();
                            AudioConverterActivity.this.applyBitrate(list, selection);
                        }

                        @Override
                        public boolean setDeleteState(boolean isGpuSupported) {
                            return false;
                        }

                        @Override
                        public void onItemSelected(ProcessingInfo.StreamOperationType streamOperationType) {
                        }

                        @Override
                        public int checkItem(ProcessingInfo.StreamOperationType streamOperationType) {
                            return 0;
                        }

                        @Override
                        public int checkSelections(ArrayList arrayList) {
                            return 1;
                        }
                    });
                    if (AppUtils.isContextAlive(AudioConverterActivity.this.getContext(), null)) {
                        optionSheet.show(AudioConverterActivity.this.getSupportFragmentManager(), "BITRATE_FRAGMENT");
                    }

                }
            }
        };
    }

    /**
     * Runs on the worker thread started by onOutputNameSelected. Job building happens off the main
     * thread, and the ad gate and start are posted back to the main thread because they touch
     * views and ads.
     */
    private void processInBackground(String outputName, boolean isFromList) {
        queueBatchJobs(outputName, isFromList);
        AudioConverterActivity activity = AudioConverterActivity.this;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                activity.startOrQueueProcessing();
            }
        });
    }

    /**
     * Default metadata is preset only for several files, when defaults are kept; one file, whose
     * keep box is hidden, always gets editable fields. Showing is skipped after state save, because
     * a fragment transaction then would throw.
     */
    private void openMetadataEditor() {
        FirebaseAnalytics.getInstance(this.getContext()).logEvent("AUDIO_CONVERT_EDIT_METADATA", new Bundle());
        MetadataEditFragment fragment = MetadataEditFragment.newInstance(this.metadata, this.useDefaultMetadata &&
                        this.getFileCount() != 1,
                this.getFileCount() > 1);
        fragment.setListener(new MetadataEditFragment.MetadataEditListener() {
            @Override
            public void onCancelClicked() {
                fragment.dismiss();
            }

            @Override
            public void onSaveClicked(Metadata2 metadata, boolean useDefaultMetadata) {
                // The edited metadata is kept either way, but buildProcessingInfo and
                // startSingleProcessing send it only when the defaults box was cleared.
                AudioConverterActivity.this.useDefaultMetadata = useDefaultMetadata;
                AudioConverterActivity.this.metadata = metadata;
                fragment.dismiss();
            }
        });
        if (AppUtils.isContextAlive(this.getContext(), null) && !this.getSupportFragmentManager().isStateSaved()) {
            fragment.show(this.getSupportFragmentManager(), "METADATA_FRAGMENT");
        }

    }

    private View.OnClickListener cbrClickListener() {
        return new View.OnClickListener() {
            public void onClick(View v) {
                // The button has already toggled and fired selectCbr through the radio group by
                // the time this click listener runs. When CBR is disabled, VBR is forced back on
                // and the reason is shown once per cooldown.
                if (!AudioConverterActivity.this.cbrEnabled) {
                    AudioConverterActivity.this.selectVbrMode();
                    if (!AppUtils.isAdCooldownActive()) {
                        AppUtils.startAdCooldown();
                        AppUtils.showSimpleDialog(AudioConverterActivity.this.getContext(), AudioConverterActivity.this.getContext().getString(2131951730), AudioConverterActivity.this.getString(2131951806), false, null);
                    }
                }

            }
        };
    }

    private void applyFormat(ArrayList list, String selection) {
        // Format drives the sample-rate, channel and quality lists, so all three are rebuilt after
        // the new format is stored.
        this.formatOptions = list;
        this.outputFormat = selection;
        this.setFormatText(selection);
        // While advanced mode is on (encoding not SIMPLE), a lossless format hides the CBR/VBR
        // controls with an explanation. A lossy format shows them again and reapplies the OGG
        // channel rules.
        if (encodingType != EncodingType.SIMPLE && !isLossyFormat()) {
            AppUtils.showSimpleDialog(getContext(), getContext().getString(2131951730), this.getContext().getString(2131951850), false, null);
            setAdvancedVisible(false);
        } else if (encodingType != EncodingType.SIMPLE) {
            setAdvancedVisible(true);
            updateEncodingViews();
        }

        this.updateSampleRateOptions();
        // resetChannelSelection calls setChannel, which rebuilds the sample-rate list once more
        // against the new channel.
        this.resetChannelSelection();
        this.refreshQualityOptions();
    }

    private CompoundButton.OnCheckedChangeListener advancedSwitchListener() {
        return new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Switching on forces CBR first, so encodingType is CBR before
                    // updateEncodingViews and setAdvancedVisible decide which group to show.
                    AudioConverterActivity.this.enableCbrMode();
                    AudioConverterActivity.this.updateEncodingViews();
                    if (!AudioConverterActivity.this.isLossyFormat()) {
                        AppUtils.showSimpleDialog(AudioConverterActivity.this.getContext(), AudioConverterActivity.this.getContext().getString(2131951730), AudioConverterActivity.this.getContext().getString(2131951850), false, null);
                        AudioConverterActivity.this.setAdvancedVisible(false);
                        AudioConverterActivity.this.setHintVisibility(8);
                    } else {
                        AudioConverterActivity.this.setAdvancedVisible(true);
                        // vbrEnabled holds whether VBR was checked when the switch was last turned
                        // off. On the next switch-on, CBR has just been forced, so the user is
                        // told and the remembered VBR choice is dropped.
                        if (AudioConverterActivity.this.vbrEnabled && AudioConverterActivity.this.cbrEnabled) {
                            AppUtils.showToast(AudioConverterActivity.this, AudioConverterActivity.this.getString(2131951807), 0);
                            AudioConverterActivity.this.vbrEnabled = false;
                        }
                    }
                } else {
                    // Turning off remembers the VBR choice and resets to SIMPLE with no bitrate or
                    // quality. A single conversion then falls back to the probed bitrate, or to
                    // "128".
                    AudioConverterActivity.this.vbrEnabled = AudioConverterActivity.this.vbrButton.isChecked();
                    AudioConverterActivity.this.setAdvancedVisible(false);
                    AudioConverterActivity.this.setHintVisibility(8);
                    AudioConverterActivity.this.resetSettings();
                }

            }
        };
    }

    private void applyQuality(ArrayList list, String selection) {
        this.qualityOptions = list;
        this.quality = selection;
        this.setQualityText(selection);
    }

    private void refreshAllSettings() {
        // The format has to be resolved first, because the channel, sample-rate and quality lists
        // built below all read outputFormat.
        this.resolveFormat();
        this.resetVolume();
        // Several files are never probed, so the defaults are set at once from the null-processor
        // fallbacks. A single file instead shows its views and starts the probe.
        if (this.getFileCount() > 1) {
            this.hideProgressDialog();
            this.getSupportActionBar().setTitle(this.getString(2131951735));
            this.resetMetadata();
            this.resetDefaultSampleRate();
            this.resetDefaultChannel();
            this.resetChannelSelection();
            // Called for its side effect: building the quality list sets quality to its first
            // level.
            this.getQualityOptions();
            this.setChannel(this.audioChannel);
            this.setSampleRate(this.sampleRate);
            this.setBitrate(this.bitrate);
            this.setQualityText(this.quality);
        } else {
            this.showSingleFileViews();
            this.initProcessor();
        }

    }

    private void applySampleRate(ArrayList list, String selection) {
        // The bitrate choices depend on the sample rate, so the bitrate list is rebuilt and its
        // pick reset.
        this.sampleRateOptions = list;
        this.sampleRate = selection;
        this.setSampleRate(selection);
        this.updateBitrateOptions();
    }

    /**
     * Gives the default bitrate for a sample rate. Example: 22050 gives 64, 32000 gives 96, and
     * 44100, 48000 or any unlisted rate gives 128.
     */
    private int mp3BitrateForSampleRate(int sampleRate) {
        if (sampleRate == 8000 || sampleRate == 11025 || sampleRate == 12000) {
            return 32;
        }
        if (sampleRate == 16000) {
            return 48;
        }
        if (sampleRate == 22050 || sampleRate == 24000) {
            return 64;
        }
        if (sampleRate == 32000) {
            return 96;
        }
        return 128;
    }

    private int[] sampleRateBitrates() {
        // Builds the bitrate list allowed for the current sample rate. A sample rate that does not
        // parse, such as "Original", leaves rate at 0 and gets the full 32–320 list.
        int rate = 0;
        try {
            rate = Integer.parseInt(this.sampleRate);
        } catch (Exception e) {
        }
        if (rate == 8000) {
            return new int[]{32};
        }
        if (rate == 11025 || rate == 12000) {
            return new int[]{32, 48};
        }
        if (rate == 16000) {
            return new int[]{32, 48, 56, 64, 80, 96};
        }
        if (rate == 22050 || rate == 24000) {
            return new int[]{32, 48, 56, 64, 80};
        }
        if (rate == 32000) {
            return new int[]{48, 56, 64, 80, 96, 112, 128, 160};
        }
        if (rate == 44100 || rate == 48000) {
            // With a 5.1 layout at 44100 or 48000, the list starts at 96 instead of 48.
            if (this.sameText(this.audioChannel, "5.1")) {
                return new int[]{96, 112, 128, 160, 192, 224};
            }
            return new int[]{48, 56, 64, 80, 96, 112, 128, 160, 192, 224};
        }
        return new int[]{32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    }

    private int[] channelBitrates() {
        // audioChannel must be non-null here. Mono tops out at 256, and any other layout can go up
        // to 510.
        if (this.audioChannel.equalsIgnoreCase(AudioChannel.MONO.getLabel())) {
            return new int[]{32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256};
        }
        return new int[]{32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 448, 510};
    }

    private int[] bitrateValues() {
        FileFormat format = BaseCommandBuilder.parseFileFormat(this.outputFormat);
        // The branches follow the enum constants' ordinal positions, so reordering or inserting
        // FileFormat constants changes which list a format gets. Any format not at one of these
        // three positions gets the 32–320 list.
        switch (format.ordinal()) {
            case 26:
                return new int[]{32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 448, 640};
            case 27:
                return this.sampleRateBitrates();
            case 28:
                return this.channelBitrates();
            default:
                return new int[]{32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
        }
    }

    private void applyVbr() {
        this.encodingType = EncodingType.VBR;
        // VBR starts at the first quality level, "0", and a level picked earlier is discarded.
        StreamInfo first = (StreamInfo) this.getQualityOptions().get(0);
        this.quality = first.getName();
        this.updateEncodingGroups();
    }

    private void selectCbr() {
        this.encodingType = EncodingType.CBR;
        // The bitrate list is rebuilt on entering CBR, because resetSettings or a format change
        // may have cleared it.
        this.updateBitrateOptions();
        this.updateEncodingGroups();
    }

    private int findBitrateIndex() {
        // The default is capped below the source bitrate, so the pick never reaches the input's
        // own rate.
        int defaultBitrate = this.defaultBitrate();
        if (this.processor != null && defaultBitrate >= this.processor.getAudioBitrate()) {
            defaultBitrate = this.processor.getAudioBitrate() - 1;
        }

        // bitrateOptions is in descending order, so the first entry at or under the target is the
        // highest allowed. When none qualifies, the last index, the lowest bitrate, is used.
        // Example: target 128 and source 96 give 95, and from 224…96, 80… the pick is 80.
        int bitIndex = this.bitrateOptions.size() - 1;

        for (int i = 0; i < this.bitrateOptions.size(); ++i) {
            int bitrate = Integer.parseInt(((StreamInfo) this.bitrateOptions.get(i)).getName());
            if (bitrate <= defaultBitrate) {
                bitIndex = i;
                break;
            }
        }

        return bitIndex;
    }

    private int defaultBitrate() {
        // If the sample rate does not parse, such as "Original", 48000 is assumed, which gives 128
        // for MP3.
        int rate = 48000;
        try {
            rate = Integer.parseInt(this.sampleRate);
        } catch (Exception e) {
        }
        FileFormat format = BaseCommandBuilder.parseFileFormat(this.outputFormat);
        switch (format) {
            case AC3:
                return 192;
            case MP3:
                return this.mp3BitrateForSampleRate(rate);
            default:
                return 128;
        }
    }

    private int minSampleRate() {
        // For ac3 no rate under 32000 is offered; -1 means no lower bound for other formats.
        if (this.outputFormat != null && this.outputFormat.equals("ac3")) {
            return 32000;
        }
        return -1;
    }


    private void setVolume(String vol) {
        this.volume = vol;
        this.setVolumeText(vol);
    }

    private View.OnClickListener metadataClickListener() {
        return new View.OnClickListener() {
            public void onClick(View v) {
                if (!AppUtils.isAdCooldownActive()) {
                    AppUtils.startAdCooldown();
                    // Editing metadata needs a reward unless the user is subscribed, within the
                    // batch limit, or has already unlocked it.
                    if (!AudioConverterActivity.this.isSubscribed() && !AudioConverterActivity.this.isWithinBatchLimit() && !AudioConverterActivity.this.metadataOverridden) {
                        AudioConverterActivity.this.showOverrideDialog(AudioConverterActivity.this.getString(2131952478), "edit_metadata",
                                RemoteConfigManager.getInstance().canRewardedFeature(getContext()),
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        AudioConverterActivity.this.metadataOverridden = true;
                                        metadataLabel.setVisibility(View.GONE);
                                        AudioConverterActivity.this.openMetadataEditor();
                                    }
                                }, null);
                    } else {
                        AudioConverterActivity.this.openMetadataEditor();
                    }
                }
            }
        };
    }

    @Override
    public void onFinishing() {
        // Reports the processor's finishing step to the base class as a run that did not succeed.
        super.onProcessingEnded(false);
    }

    private void resetSettings() {
        this.bitrate = null;
        this.quality = null;
        this.encodingType = EncodingType.SIMPLE;
    }

    private void loadSelectedFiles() {
        // The progress dialog stays up until the probe, the error handler or the multi-file path
        // hides it.
        showProgressDialog(this.getString(2131952470), this.getString(2131952068));
        BatchUseCase2 useCase = new BatchUseCase2();
        useCase.setLoadFilesCallback(new BatchUseCase2.LoadFilesCallback() {
            @Override
            public void onError(Throwable e) {
                // A load failure is recorded and shown in a dialog. Only its positive button
                // closes the screen; the negative one leaves the screen open with nothing loaded.
                FirebaseCrashlytics.getInstance().recordException(e);
                AudioConverterActivity.this.hideProgressDialog();
                AppUtils.showSimpleDialog(AudioConverterActivity.this.getContext(),
                        AudioConverterActivity.this.getString(2131951730),
                        AudioConverterActivity.this.getString(2131952381), false, new DialogCallback() {
                            @Override
                            public void onPositive() {
                                AudioConverterActivity.this.finish();
                            }

                            @Override
                            public void onNegative() {
                            }
                        });
            }

            @Override
            public void onSuccess(ArrayList list) {
                // The first file becomes the current item and the input URI. With an empty or null
                // list these keep their earlier values and fileName is left unset.
                if (list != null && !list.isEmpty()) {
                    AudioConverterActivity.this.currentItem = (MediaItem) list.get(0);
                    AudioConverterActivity.this.inputUri = Uri.parse(((MediaItem) list.get(0)).getUri());
                }
                AudioConverterActivity.this.inputFiles = list;
                if (AudioConverterActivity.this.currentItem != null) {
                    AudioConverterActivity.this.fileName = AudioConverterActivity.this.currentItem.getName();
                }
                // The order matters: views must be bound before refreshAllSettings writes option
                // labels into them, and the file list or processing layout is chosen only after
                // that.
                AudioConverterActivity.this.processorsFactory = new ProcessorsFactory(AudioConverterActivity.this.getContext(), AudioConverterActivity.this.processingCallback);
                AudioConverterActivity.this.encodingType = EncodingType.SIMPLE;
                AudioConverterActivity.this.bindViews();
                AudioConverterActivity.this.onViewsBound();
                AudioConverterActivity.this.refreshAllSettings();
                // A remote switch can hide both the single-file layout and the list; otherwise one
                // file gets the processing layout and several get the reorderable list.
                if (!RemoteConfigManager.getInstance().isFileListEnabled(AudioConverterActivity.this.getContext())) {
                    AudioConverterActivity.this.hideProcessingViews();
                    return;
                }
                if (AudioConverterActivity.this.getFileCount() == 1) {
                    AudioConverterActivity.this.setProcessingLayout();
                    return;
                }
                AudioConverterActivity.this.showFileList();
            }
        });
        useCase.loadSelectedFiles(this.getContext());
    }

    private void initProcessor() {
        // The retry state is reset so that each fresh probe, including the one from reloadInput,
        // gets the full maxRetryCount restarts.
        retryCount = 0;
        probeFailed = false;
        showProgressDialog(this.getString(2131952470), this.getString(2131952068));
        showLoading(true, loadingLabel);
        processor = new MediaProbeTask(this, new ExecuteBinaryResponseHandler() {
            @Override
            public void onFailure(String message) {
                super.onFailure(message);
                // Setting probeFailed stops further retries. The defaults are then rebuilt from
                // whatever the probe task holds, and every label is refreshed, so the screen stays
                // usable.
                AudioConverterActivity.this.probeFailed = true;
                AudioConverterActivity.this.stopProgressAnimation();
                AudioConverterActivity.this.hideProgressDialog();
                AudioConverterActivity.this.resetMetadata();
                AudioConverterActivity.this.resetDefaultSampleRate();
                AudioConverterActivity.this.resetDefaultChannel();
                AudioConverterActivity.this.getQualityOptions();
                AudioConverterActivity.this.resetChannelSelection();
                AudioConverterActivity.this.setChannel(AudioConverterActivity.this.audioChannel);
                AudioConverterActivity.this.setSampleRate(AudioConverterActivity.this.sampleRate);
                AudioConverterActivity.this.setBitrate(AudioConverterActivity.this.bitrate);
                AudioConverterActivity.this.setQualityText(AudioConverterActivity.this.quality);
            }
        });
        startProcessing();
    }

    private void enableCbrMode() {
        this.setCbrTint(true);
        // RadioGroup reports only changes, so checking an already-checked CBR button would fire
        // nothing; in that case selectCbr is called directly. Otherwise checking it fires
        // onCheckedChanged, which calls selectCbr.
        if (this.cbrButton.isChecked()) {
            this.selectCbr();
            return;
        }
        this.cbrButton.setChecked(true);
    }

    private void selectVbrMode() {
        // This mirrors enableCbrMode: the direct call is made only when the VBR button is already
        // checked, and otherwise checking the button fires applyVbr.
        if (this.vbrButton.isChecked()) {
            this.applyVbr();
            return;
        }
        this.vbrButton.setChecked(true);
    }

    private void setHintVisibility(int visibility) {
        this.hintIcon.setVisibility(visibility);
    }

    private void resetDefaultChannel() {
        // Both fields are reset to the probed layout's label, or to ORIGINAL when there is no
        // probe.
        this.audioChannel = this.defaultAudioChannel = (this.processor == null ? AudioChannel.ORIGINAL : this.processor.getAudioChannel()).getLabel();
        // The OGG channel list has no "Original" entry, so that default becomes Mono.
        if (this.sameText(this.outputFormat, FileFormat.OGG.toString()) && this.sameText(this.audioChannel, "Original")) {
            this.audioChannel = this.defaultAudioChannel = AudioChannel.MONO.getLabel();
        }
    }

    private ArrayList getChannelOptions() {
        if (this.channelOptions == null) {
            this.channelOptions = new ArrayList<>();
            boolean selected;
            // The "Original" entry leads the list when there are several files or the default is
            // "Original", except for OGG. It then counts as the selected entry, so the loop below
            // checks nothing else.
            if ((this.inputFiles != null && this.inputFiles.size() > 1 || this.sameText(this.defaultAudioChannel, "Original"))
                    && !this.sameText(this.outputFormat, FileFormat.OGG.toString())) {
                this.channelOptions.add(new StreamInfo("Original", "",
                        this.sameText("Original", this.getString(2131952430)) ? "" : this.getString(2131952430), true, ""));
                selected = true;
            } else {
                selected = false;
            }
            for (String channel : (ArrayList<String>) this.channelsForFormat(this.outputFormat)) {
                StreamInfo option = new StreamInfo(channel,
                        !this.isSubscribed() && !this.isWithinBatchLimit() && !this.channelOverridden && !this.sameText(channel, this.defaultAudioChannel));
                // Without a leading "Original", the default layout carries the extra label
                // instead.
                if (!selected && this.sameText(channel, this.defaultAudioChannel)) {
                    option.setExtraText(this.getString(2131952430));
                }
                this.channelOptions.add(option);
            }
            for (StreamInfo option : (ArrayList<StreamInfo>) this.channelOptions) {
                if (!selected && this.sameText(this.audioChannel, option.getName())) {
                    option.setChecked(true);
                    selected = true;
                }
            }
            // The fallback makes the first entry checked and free, so there is always a usable
            // selection.
            if (!selected) {
                ((StreamInfo) this.channelOptions.get(0)).setChecked(true);
                ((StreamInfo) this.channelOptions.get(0)).setPro(false);
            }
        }
        return this.channelOptions;
    }

    private void resetDefaultSampleRate() {
        String rate;
        if (this.processor == null) {
            rate = "Original";
        } else {
            // The probe's rate string becomes both the default and the current pick, and the
            // format-specific list later matches against it.
            rate = this.processor.getAudioSampleRate();
        }
        this.defaultSampleRate = rate;
        this.sampleRate = rate;
    }

    private ArrayList getBitrateOptions() {
        if (this.bitrateOptions == null || this.bitrateOptions.isEmpty()) {
            this.updateBitrateOptions();
        }
        return this.bitrateOptions;
    }

    private void resetMetadata() {
        // Without a probe, the editor starts from an empty Metadata2.
        this.metadata = this.processor == null ? new Metadata2() : this.processor.getMediaInfo();
    }

    private ArrayList getFormatOptions() {
        if (this.formatOptions == null) {
            this.formatOptions = new ArrayList<>();
            // Several files can keep their own formats only when every extension is supported.
            if (this.getFileCount() > 1 && this.allFilesSupported()) {
                this.formatOptions.add(new StreamInfo("Original", "",
                        this.sameText("Original", this.getString(2131952430)) ? "" : this.getString(2131952430), true, ""));
            }
            for (String formatName : (List<String>) this.formatNames) {
                this.formatOptions.add(new StreamInfo(formatName, this.isM4bAvailable(formatName)));
            }
            boolean selected = false;
            for (StreamInfo option : (ArrayList<StreamInfo>) this.formatOptions) {
                // The entry matching outputFormat is checked, otherwise the first. Example: a
                // single "a.m4a" resolves to "aac (.m4a)", which matches that label.
                if (!selected && this.sameText(this.outputFormat, option.getName())) {
                    option.setChecked(true);
                    selected = true;
                }
            }
            if (!selected) {
                ((StreamInfo) this.formatOptions.get(0)).setChecked(true);
            }
        }
        return this.formatOptions;
    }

    private void setupRecyclerView() {
        // The adapter is given inputFiles itself, and drag handling through ItemMoveCallback works
        // on that adapter.
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this.getContext());
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        VideoListAdapter adapter = new VideoListAdapter(this.getContext());
        adapter.setVideos(this.inputFiles);
        adapter.setListener(this);
        this.recyclerView.setAdapter(adapter);
        ItemMoveCallback callback = new ItemMoveCallback(adapter);
        this.itemTouchHelper = new ItemTouchHelper(callback);
        this.itemTouchHelper.attachToRecyclerView(this.recyclerView);
    }

    private ArrayList getQualityOptions() {
        if (this.qualityOptions == null) {
            this.qualityOptions = new ArrayList<>();
            // Builds up to ten levels, 0 through 9, with extra labels on 0, 5 and 9. outputFormat
            // must be non-null because of the OPUS check.
            for (int i = 0; i < 10; i++) {
                if (i == 0) {
                    this.qualityOptions.add(new StreamInfo(String.valueOf(i), "", "", true,
                            " ( " + this.getString(2131952159) + " )"));
                } else if (i == 5) {
                    this.qualityOptions.add(new StreamInfo(String.valueOf(i), "", "", false,
                            " ( " + this.getString(2131952270) + " )"));
                } else if (i == 9) {
                    this.qualityOptions.add(new StreamInfo(String.valueOf(i), "", "", false,
                            " ( " + this.getString(2131952221) + " )"));
                } else {
                    this.qualityOptions.add(new StreamInfo(String.valueOf(i)));
                }
                // Opus only offers the first quality level
                if (this.outputFormat.equalsIgnoreCase(FileFormat.OPUS.toString())) {
                    break;
                }
            }
            // Building the list always resets quality to the first level's name.
            this.quality = ((StreamInfo) this.qualityOptions.get(0)).getName();
        }
        return this.qualityOptions;
    }

    private void updateBitrateOptions() {
        this.bitrateOptions = new ArrayList<>();
        int[] values = this.bitrateValues();
        // The values run from low to high and are added in reverse, so the list runs from high to
        // low as findBitrateIndex expects. Example: {32, …, 320} becomes 320, 256, …, 32.
        for (int i = values.length - 1; i >= 0; i--) {
            this.bitrateOptions.add(new StreamInfo(String.valueOf(values[i])));
        }
        int index = this.findBitrateIndex();
        ((StreamInfo) this.bitrateOptions.get(index)).setChecked(true);
        // The previous bitrate is replaced by the computed default pick, which is also shown.
        this.setBitrate(this.bitrate = ((StreamInfo) this.bitrateOptions.get(index)).getName());
    }

    private ArrayList getSampleRateOptions() {
        if (this.sampleRateOptions == null || this.sampleRateOptions.isEmpty()) {
            this.updateSampleRateOptions();
        }
        return this.sampleRateOptions;
    }

    private void updateSampleRateOptions() {
        int minRate = this.minSampleRate();
        int[] rates;
        // The aac, m4a, flac and wav labels get the widest list (up to 96000), opus gets its five
        // rates, and every other format, including null or "Original", gets the 8000–48000 list.
        if (this.outputFormat != null && (this.outputFormat.equalsIgnoreCase("m4a") || this.outputFormat.equalsIgnoreCase("aac") || this.outputFormat.equalsIgnoreCase("aac (.m4a)")
                || this.outputFormat.equalsIgnoreCase("flac") || this.outputFormat.equalsIgnoreCase("wav"))) {
            rates = new int[]{96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 11025, 12000, 8000};
        } else if (this.outputFormat != null && this.outputFormat.equalsIgnoreCase("opus")) {
            rates = new int[]{48000, 24000, 16000, 12000, 8000};
        } else {
            rates = new int[]{48000, 44100, 32000, 24000, 22050, 16000, 11025, 12000, 8000};
        }
        this.sampleRateOptions = new ArrayList<>();
        boolean selected;
        // For several files (not OGG), "Original" leads the list and is taken as the pick.
        if (this.getFileCount() > 1 && !this.sameText(this.outputFormat, FileFormat.OGG.toString())) {
            this.sampleRateOptions.add(new StreamInfo("Original", "",
                    this.sameText("Original", this.getString(2131952430)) ? "" : this.getString(2131952430), true, ""));
            selected = true;
        } else {
            selected = false;
        }
        for (int rate : rates) {
            // Rates under the format's minimum are skipped; the 500000 ceiling leaves every listed
            // rate in. Example: ac3 drops 24000 and below.
            if (rate >= minRate && rate <= 500000) {
                StreamInfo option = new StreamInfo(String.valueOf(rate));
                // The rate equal to the probed default is checked, labelled and adopted, so this
                // rebuild discards any earlier pick.
                if (!selected && this.sameText(this.defaultSampleRate, String.valueOf(rate))) {
                    this.sampleRate = String.valueOf(rate);
                    option.setChecked(true);
                    option.setExtraText(this.getString(2131952430));
                    selected = true;
                }
                this.sampleRateOptions.add(option);
            }
        }
        // If the default is absent, for example 22050 for ac3, the first and highest rate is used.
        if (!selected) {
            this.sampleRate = ((StreamInfo) this.sampleRateOptions.get(0)).getName();
            ((StreamInfo) this.sampleRateOptions.get(0)).setChecked(true);
        }
        this.setSampleRate(this.sampleRate);
        // setSampleRate has already rerun updateEncodingViews. Under CBR for lossy formats, the
        // bitrate list is then rebuilt for the new rate.
        if (this.isLossyFormat() && this.encodingType == EncodingType.CBR) {
            this.updateBitrateOptions();
        }
    }

    private ProcessingInfo buildProcessingInfo(Uri uri, String inputPath, String outputPath, String outputName, long duration, String extension) {
        // This builds the per-file info for batch jobs. The sample rate is sent only when it
        // differs from the default, and the channel label is turned into a count.
        ProcessingInfo info = new ProcessingInfo(uri, inputPath, outputPath, outputName, this.bitrate, this.quality, this.encodingType,
                ProcessorsFactory.ProcessorType.AUDIO_CONVERTER, duration, this.getCustomSampleRate(), AppUtils.channelCountFromLabel(this.audioChannel),
                this.processor == null ? null : this.processor.getLogOutput(), extension);
        info.setVolume(this.volume);
        // Metadata is sent only when the user chose custom values, and the source channel falls
        // back to STEREO without a probe.
        info.setMetadata(this.useDefaultMetadata ? null : this.metadata);
        info.setSourceChannel(this.processor == null ? AudioChannel.STEREO : this.processor.getAudioChannel());
        return info;
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar = findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's up arrow goes through onToolbarBack and not through the registered
                // back callback.
                AudioConverterActivity.this.onToolbarBack();
            }
        });
    }

    private void showAdOverlay() {
        try {
            // Load failures are printed and swallowed, so the banner does not take down the
            // screen.
            this.adManager.load();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getCustomSampleRate() {
        // Returns the rate only when it was changed. Example: default 44100 and a pick of 48000
        // give "48000", while a pick of 44100 or "Original" gives null.
        if (!this.sameText(this.sampleRate, "Original") && !this.sameText(this.sampleRate, this.defaultSampleRate)) {
            return this.sampleRate;
        }
        return null;
    }

    private void showRequiredDialog() {
        AppUtils.showSimpleDialog(this.getContext(), this.getContext().getString(2131951730), this.getString(2131951806), false, null);
    }

    private ArrayList channelsForFormat(String formatName) {
        // "Original" as a format offers only Mono and Stereo.
        if (this.sameText(formatName, "Original")) {
            return new ArrayList<>(Arrays.asList("Mono", "Stereo"));
        }
        FileFormat format;
        // The "aac (.m4a)" label is mapped to M4A by hand, because valueOf on its upper-cased text
        // would throw.
        if (this.sameText(formatName, "aac (.m4a)")) {
            format = FileFormat.M4A;
        } else {
            format = null;
            try {
                format = FileFormat.valueOf(formatName.toUpperCase(Locale.US));
            } catch (Exception e) {
            }
        }
        // An unknown format name gives an empty channel list.
        if (format == null) {
            return new ArrayList();
        }
        switch (format) {
            case M4A:
            case WAV:
            case OGG:
            case FLAC:
            case OPUS:
            case M4B:
                // These formats offer up to 7.1, AC3 up to 5.1, and the rest only Mono and Stereo.
                return new ArrayList<>(Arrays.asList("Mono", "Stereo", "5.1", "7.1"));
            case AC3:
                return new ArrayList<>(Arrays.asList("Mono", "Stereo", "5.1"));
            default:
                return new ArrayList<>(Arrays.asList("Mono", "Stereo"));
        }
    }

    private void startConversion() {
        super.prepareForStart();
        this.openQueueAfterAdding = true;
        // When these files would push past the allowed count, a promo is shown and the conversion
        // is not started.
        if (!AppUtils.canProcessMore(this, this.inputFiles.size())) {
            showPromo("AudioConverter",
                    RemoteConfigManager.getInstance().canRewardedFeature(this)
                            & RemoteConfigManager.getInstance().canRewardBatchProcess(this), true, false,
                    this.getString(2131952213, Integer.valueOf(BatchManager.getInstance().getPendingCount())), "",
                    "batch_processing", new AdActionCallback() {
                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onWatchAd() {
                            FirebaseAnalytics.getInstance(AudioConverterActivity.this)
                                    .logEvent("BATCH_PROCESS_REWARD_REQUESTED", new Bundle());
                            AudioConverterActivity.this.adLoader.setOnRewardEarned(new Runnable() {
                                @Override
                                public void run() {
                                    // Earning the reward raises the allowance by the remote-config
                                    // factor over the audio file count. The user then taps start
                                    // again to proceed.
                                    AppPaths.processingFlag = true;
                                    AppPaths.setPendingCount(AppPaths.getAudioFileCount() + RemoteConfigManager.getInstance()
                                            .getBatchLimitIncreaseFactor(AudioConverterActivity.this));
                                    FirebaseAnalytics.getInstance(AudioConverterActivity.this)
                                            .logEvent("BATCH_PROCESS_REWARDED", new Bundle());
                                }
                            });
                            AudioConverterActivity.this.adLoader.showAd(AudioConverterActivity.this.getContext());
                        }
                    });
            return;
        }
        String processorName = ProcessorsFactory.ProcessorType.AUDIO_CONVERTER.name().toLowerCase(Locale.US);
        sessionTracker.setSource("AudioConverterActivity");
        // The flow continues in onOutputNameSelected once a name is chosen.
        this.showOutputNameDialog(processorName);
        lastInputPath = this.getInputPath();
    }

    private View.OnClickListener sampleRateClickListener() {
        return new View.OnClickListener() {
            public void onClick(View v) {
                if (!AppUtils.isAdCooldownActive()) {
                    AppUtils.startAdCooldown();
                    OptionSheet optionSheet = new OptionSheet();
                    Bundle bundle = AudioConverterActivity.this.buildDialogArgs(
                            AudioConverterActivity.this.getResources().getString(2131952595), false, "");
                    bundle.putSerializable("data", AudioConverterActivity.this.getSampleRateOptions());
                    optionSheet.setArguments(bundle);
                    optionSheet.setPresenter(new OptionSheetPresenter() {
                        @Override
                        public void onSelectionsChanged(ArrayList list) {
                            final Pair selected = AudioConverterActivity.this.findSelected(list);
                            final String selection = (String) selected.getFirst();
                            final int index = (Integer) selected.getSecond();
                            // A sample rate needs a reward only when it is neither "Original" nor
                            // the probed default and the user is still locked out.
                            if (!AudioConverterActivity.this.isSubscribed() && !AudioConverterActivity.this.isWithinBatchLimit() && !AudioConverterActivity.this.sampleRateOverridden && !AudioConverterActivity.this.sameText(selection, "Original") && !AudioConverterActivity.this.sameText(selection, AudioConverterActivity.this.defaultSampleRate)) {
                                // The check mark goes back to the current rate until the reward is
                                // earned.
                                AudioConverterActivity.this.applySelection(list, AudioConverterActivity.this.sampleRate, null);
                                AudioConverterActivity.this.showOverrideDialog(AudioConverterActivity.this.getString(2131952488), "audio_sample_rate",
                                        RemoteConfigManager.getInstance().canRewardedFeature(getContext()),
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                AudioConverterActivity.this.sampleRateOverridden = true;
                                                sampleRateLabel.setVisibility(View.GONE);
                                                AudioConverterActivity.this.applySelection(list, ((StreamInfo) list.get(index)).getName(), null);
                                                AudioConverterActivity.this.applySampleRate(list, selection);
                                            }
                                        }, null);
                            } else {
                                AudioConverterActivity.this.applySampleRate(list, selection);
                            }
                        }

                        @Override
                        public boolean setDeleteState(boolean isGpuSupported) {
                            return false;
                        }

                        @Override
                        public void onItemSelected(ProcessingInfo.StreamOperationType streamOperationType) {
                        }

                        @Override
                        public int checkItem(ProcessingInfo.StreamOperationType streamOperationType) {
                            return 0;
                        }

                        @Override
                        public int checkSelections(ArrayList arrayList) {
                            return 1;
                        }
                    });
                    if (AppUtils.isContextAlive(AudioConverterActivity.this.getContext(), null)) {
                        optionSheet.show(AudioConverterActivity.this.getSupportFragmentManager(), "SAMPLE_RATE_FRAGMENT");
                    }

                }
            }
        };
    }

    private void setProcessingLayout() {
        processingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFileSaved() {
        super.onOutputSaved(this.outputFilePath);
        // The saved-file count is persisted in onDestroy.
        AppPaths.audioFileCount++;
        this.showToast("File Saved");
        this.showSavedOptions();
        // The process state is reset after the save options are shown, so the screen can start
        // another conversion.
        this.resetProcessState();
    }

    private int getFileCount() {
        return this.inputFiles != null ? this.inputFiles.size() : 0;
    }

    @Override
    public void deleteOutputFile() {
        FileUtils.deleteFile(this.getContext(), this.outputFilePath, true);
    }

    private void showOverrideDialog(String actionName, String feature, boolean canRewardedFeature, Runnable onReward, Runnable onSkip) {
        showPromo("AudioConverter", canRewardedFeature, false, true, actionName, "", feature,new AdActionCallback() {
            @Override
            public void onWatchAd() {
                // The reward callback is registered before the ad is shown, so earning it runs
                // onReward.
                adLoader.setOnRewardEarned(onReward);
                adLoader.showAd(AudioConverterActivity.this.getContext());
            }
            @Override
            public void onCancel() {
                if (onSkip != null) {
                    // Every caller here passes a null onSkip, so cancelling a promo only closes
                    // it.
                    new Handler().post(onSkip);
                }
            }
        });
    }

    /**
     * Runs the single-file job with the MediaProcessor made for it; it reports to this screen
     * through MediaProcessor.Callback.
     */
    private void launchProcessing(ProcessorsFactory.ProcessorType type, MediaItem item, ProcessingInfo info) {
        multiThreadedProcessor.execute(info);
    }

    /**
     * Returns the name and index of the first checked entry. When nothing is checked, or the list
     * is null, it returns (null, 0), so callers then work with index 0.
     */
    private Pair findSelected(ArrayList list) {
        if (list != null) {
            for (int i = 0; i < list.size(); ++i) {
                if (((StreamInfo) list.get(i)).isChecked()) {
                    return new Pair(((StreamInfo) list.get(i)).getName(), i);
                }
            }
        }

        return new Pair(null, 0);
    }

    private void showFileList() {
        recyclerView.setVisibility(View.VISIBLE);
        setupRecyclerView();
    }

    @Override
    public void onSuccess() {
        // The base class is told of success first; then the file-saved flow runs.
        super.onProcessingEnded(true);
        this.onFileSaved();
    }

    @Override
    public void onProgress(float progress, String time, String size) {
        super.updateProgress(progress, time, size);
    }

    @Override
    protected void queueBatchJobs(String fileName, boolean isList) {
        Iterator iterator = this.inputFiles.iterator();
        String outputName = fileName;
        while (iterator.hasNext()) {
            MediaItem info = (MediaItem) iterator.next();
            // A name without a dot keeps "mp3" as its extension, and the whole name becomes its
            // base.
            int ext = info.getName().lastIndexOf('.');
            String extension = FileFormat.MP3.name().toLowerCase(Locale.US);
            String inputPath;
            if (ext != -1) {
                inputPath = info.getName().substring(0, ext);
                extension = info.getName().substring(ext + 1);
            } else {
                inputPath = info.getName();
            }

            // "aac (.m4a)" gives m4a, and "Original" keeps each input's own extension. Example:
            // with "Original", "a.flac" is written as flac.
            if (!this.sameText(this.outputFormat, "Original") && this.sameText(this.outputFormat, "aac (.m4a)")) {
                extension = FileFormat.M4A.name().toLowerCase(Locale.US);
            } else if (!this.sameText(this.outputFormat, "Original")) {
                extension = this.outputFormat.toLowerCase(Locale.US);
            }

            inputPath = AppUtils.sanitizeFileName(inputPath);
            outputName = AppUtils.sanitizeFileName(outputName);
            // When the name was typed and not taken from the list, every job gets that same base
            // name.
            if (!isList) {
                inputPath = outputName;
            }

            // The relative output path is formatted from a string resource with the converter
            // folder, base name and extension.
            String gap = this.getString(2131951754, AppPaths.AUDIO_CONVERTER_DIR, inputPath, extension);
            // Without persisted folder access, the path is prefixed with the movies folder when
            // the extension contains "mp4", and with the music folder otherwise.
            if (!FileUtils.hasPersistedUriAccess(this.getContext())) {
                if (!extension.toLowerCase(Locale.US).contains(FileFormat.MP4.name().toLowerCase(Locale.US))) {
                    gap = AppPaths.MUSIC_DIR + gap;
                } else {
                    gap = AppPaths.MOVIES_DIR + gap;
                }
            }
            ProcessingInfo processingInfo = this.buildProcessingInfo(Uri.parse(info.getUri()),
                    info.getFolder() == null ? info.getName() : info.getFolder() + info.getName(), gap, inputPath,
                    ((AudioItem) info).getDuration(), FileUtils.getFileExtension(info.getName()));
            processingInfo.setFileSize(info.getSize());
            // A job that fails to build is printed and skipped, so the remaining files are still
            // queued.
            try {
                this.addBatchProcess((new BatchProcess.BatchJobBuilder()).addItem(info).setProcessingInfo(processingInfo).setProcessorType(ProcessorsFactory.ProcessorType.AUDIO_CONVERTER).build(this));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // In the background flow the flag was cleared beforehand, so the queue screen opens only
        // when it stays true.
        if (this.openQueueAfterAdding) {
            mainHandler.post(this::openBatchQueue);
        }

    }


    @Override
    public void showToast(String message) {
        // On API 25 the shared toast helper is used. Elsewhere the text is centred when the
        // toast's view can be reached; getView can return null, and the exception is swallowed,
        // leaving the toast as it is.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            AppUtils.showToast(this, message, 0);
        } else {
            Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
            TextView v = null;

            try {
                v = toast.getView().findViewById(android.R.id.message);
            } catch (Exception e) {
            }

            if (v != null) {
                v.setGravity(17);
            }

            toast.show();
        }

    }

    @Override
    protected void onOutputNameSelected(String outputName, boolean isFromList) {
        showProgressDialog(this.getString(2131952470), this.getString(2131952491));
        // Batch mode is used whenever several files are picked or other jobs are already pending.
        // Jobs are then built on a worker thread.
        if (BatchManager.getInstance().getPendingCount() > 0 || this.inputFiles.size() > 1) {
            this.openQueueAfterAdding = false;
            AudioConverterActivity activity = AudioConverterActivity.this;
            (new Thread(new Runnable() {
                @Override
                public void run() {
                    activity.processInBackground(outputName, isFromList);
                }
            })).start();
            return;
        }

        String fileName = ((MediaItem) this.inputFiles.get(0)).getName();
        int ext = fileName.lastIndexOf('.');
        String inputName = ext != -1 ? fileName.substring(0, ext) : fileName;
        inputName = AppUtils.sanitizeFileName(inputName);
        String sanitizedOutputName = AppUtils.sanitizeFileName(outputName);
        // A name from the list means each file's own sanitised base name; a typed name is
        // sanitised and used as given.
        if (isFromList) {
            this.convertSingleFile(inputName);
        } else {
            this.convertSingleFile(sanitizedOutputName);
        }

    }

    @Override
    public void convertSingleFile(String outFileName) {
        this.startSingleProcessing(outFileName);
    }

    private void startSingleProcessing(String outFileName) {
        showProgressDialog(this.getString(2131952470), this.getString(2131952491));

        try {
            // Restores the input URI from the first file if it is missing, and ignores any parse
            // failure.
            if (super.inputUri == null && this.inputFiles != null && this.inputFiles.size() >= 1) {
                super.inputUri = Uri.parse(((MediaItem) this.inputFiles.get(0)).getUri());
            }
        } catch (Exception e) {
        }

        if (super.inputUri != null) {

                // For a single file resolveFormat never yields "Original". The label "aac (.m4a)"
                // becomes the m4a extension.
                String fmtName = this.outputFormat.toLowerCase(Locale.US);
                if (this.sameText(fmtName, "aac (.m4a)")) {
                    fmtName = FileFormat.M4A.name().toLowerCase(Locale.US);
                }

                this.outputFilePath = FileUtils.getOutputPath(ProcessorsFactory.ProcessorType.AUDIO_CONVERTER, outFileName, "." + fmtName);
                // Without persisted folder access, output goes under the movies folder when the
                // extension contains "mp4", and under the music folder otherwise.
                if (!FileUtils.hasPersistedUriAccess(this.getContext())) {
                    if (!fmtName.toLowerCase(Locale.US).contains(FileFormat.MP4.name().toLowerCase(Locale.US))) {
                        this.outputFilePath = AppPaths.MUSIC_DIR + this.outputFilePath;
                    } else {
                        this.outputFilePath = AppPaths.MOVIES_DIR + this.outputFilePath;
                    }
                }


            try {
                if(processorsFactory == null){
                    processorsFactory = new ProcessorsFactory(this, this.processingCallback);
                }
                // A fresh processor is created for each start; cancelProcessing later stops this
                // instance.
                multiThreadedProcessor = processorsFactory.createProcessor(ProcessorsFactory.ProcessorType.MULTI_THREADED_PROCESSOR);
                String inputPath = ((MediaItem) this.inputFiles.get(0)).getFolder() == null ? ((MediaItem) this.inputFiles.get(0)).getName() : ((MediaItem) this.inputFiles.get(0)).getFolder() + ((MediaItem) this.inputFiles.get(0)).getName();
                // The bitrate falls back from the user's pick to the probed bitrate and then to
                // "128". The duration comes from the intent and defaults to 0.
                ProcessingInfo info = new ProcessingInfo(super.inputUri, inputPath, this.outputFilePath, outFileName, bitrate != null ? bitrate : (this.processor != null ? String.valueOf(this.processor.getAudioBitrate()) : "128"), this.quality, this.encodingType, ProcessorsFactory.ProcessorType.AUDIO_CONVERTER, this.getIntent().getLongExtra("duration", 0L),this.getCustomSampleRate(),AppUtils.channelCountFromLabel(this.audioChannel),this.processor == null ? null : this.processor.getLogOutput(),!inputFiles.isEmpty() ? FileUtils.getFileExtension(((MediaItem) inputFiles.get(0)).getName()) : null);
                        info.setFileSize(((MediaItem) inputFiles.get(0)).getSize());
                        info.setVolume(this.volume);
                        info.setMetadata(this.useDefaultMetadata ? null : this.metadata);
                        info.setSourceChannel(this.processor == null ? AudioChannel.STEREO : this.processor.getAudioChannel());
                boolean pendingToStart = AppPreferences.getProcessPendingToStart(this.getContext());
                // This is the same interstitial gate as in startOrQueueProcessing, but the
                // deferred action runs this single job directly instead of the batch start.
                if (User.INSTANCE.getType() == User.Type.FREE && !pendingToStart
                        && (!RemoteConfigManager.getInstance().canSkipInterstitialAdForReward(this.getContext()) || !AppPaths.resumeFlag)
                        && RemoteConfigManager.getInstance().canShowInterstitialBeforeProcessStarts(this.getContext())) {
                    Bundle bundle = new Bundle();
                    bundle.putString("EVENT_STATE", "Queued");
                    FirebaseAnalytics.getInstance(this.getContext()).logEvent("PENDING_PROCESS_EVENT", bundle);
                    AppPreferences.setProcessPendingToStart(this.getContext(), true);
                    canStartProcess = false;
                    pendingStartAction = new Runnable() {
                        public void run() {
                            canStartProcess = true;
                            launchProcessing(ProcessorsFactory.ProcessorType.AUDIO_CONVERTER, (MediaItem) inputFiles.get(0), info);
                        }
                    };
                    this.setProgressVisible(false);
                    this.showInterstitialAd();
                } else {
                    canStartProcess = true;
                    pendingStartAction = null;
                    Bundle args = new Bundle();
                    args.putString("EVENT_STATE", "Started");
                    if (pendingToStart) {
                        args.putString("AD_STATUS", "Shown Earlier");
                    }

                    if (AppPaths.resumeFlag) {
                        args.putString("AD_STATUS", "Watched Rewarded");
                    }

                    if (pendingToStart || AppPaths.resumeFlag) {
                        FirebaseAnalytics.getInstance(this.getContext()).logEvent("PENDING_PROCESS_EVENT", args);
                    }

                    AppPaths.resumeFlag = false;
                    launchProcessing(ProcessorsFactory.ProcessorType.AUDIO_CONVERTER, (MediaItem) inputFiles.get(0), info);
                }
            } catch (Exception | NoClassDefFoundError | UnsatisfiedLinkError e) {
                e.printStackTrace();
                if (!this.isFinishing()) {
                    this.hideProgressDialog();
                    this.showErrorDialog(this.getString(2131952718));
                }
            }

        } else {
            // With no input URI nothing runs; the dialog is hidden and the user is told.
            this.hideProgressDialog();
            this.showToast(this.getString(2131952464));
        }

    }


    @Override
    protected void reloadInput() {
        // Reloading the input reruns the probe with fresh retry counters.
        this.initProcessor();
    }

    @Override
    public void onStatusChanged(ProcessingStatus status) {
        processingStatus = status;
    }

    @Override
    public void cancelProcessing() {
        // Stopping is followed by deleting the partial output and returning the state to idle.
        multiThreadedProcessor.stop();
        FileUtils.deleteFile(this.getContext(), this.outputFilePath, true);
        processingStatus = ProcessingStatus.IDEAL;
    }

    @Override
    public void onComplete(boolean isCancelled, String message) {
        // The file at outputFilePath is deleted before the outcome is passed to the base class.
        deleteOutputFile();
        super.onProcessingFinished(isCancelled, message);
    }

    private View.OnClickListener hintClickListener() {
        return new View.OnClickListener() {
            public void onClick(View v) {
                if (!AppUtils.isAdCooldownActive()) {
                    AppUtils.startAdCooldown();
                    // Taps on the hint text open the explanation only while the hint icon is
                    // shown.
                    if (AudioConverterActivity.this.hintIcon.getVisibility() == View.VISIBLE) {
                        AudioConverterActivity.this.showRequiredDialog();
                    }

                }
            }
        };
    }

    private void setChannel(String channel) {
        this.channelText.setText(channel);
        // A new channel changes the allowed bitrates (5.1 at 44.1/48 kHz). The sample-rate rebuild
        // cascades into the bitrate list under CBR, and it also resets the rate to its default.
        this.updateSampleRateOptions();
    }

    private void setBitrate(String bitrate) {
        this.bitrateText.setText(bitrate);
    }

    private View.OnClickListener volumeToggleListener() {
        return new View.OnClickListener() {
            public void onClick(View v) {
                if (!AppUtils.isAdCooldownActive()) {
                    AppUtils.startAdCooldown();
                    // Each tap toggles the volume slider between shown and hidden.
                    if (AudioConverterActivity.this.volumeSeekBar.getVisibility() == View.VISIBLE) {
                        AudioConverterActivity.this.volumeSeekBar.setVisibility(View.GONE);
                    } else {
                        AudioConverterActivity.this.volumeSeekBar.setVisibility(View.VISIBLE);
                    }

                }
            }
        };
    }

    private SeekBar.OnSeekBarChangeListener volumeSeekListener() {
        return new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every change, including one made in code, is stored as a percent string.
                AudioConverterActivity.this.setVolume(String.valueOf(progress));
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
    }

    private void setCbrTint(boolean enabled) {
        if (enabled) {
            // Both the tint and cbrEnabled are set here. The CBR click listener and the advanced
            // switch read cbrEnabled.
            this.cbrEnabled = true;
            this.cbrButton.setButtonTintList(ColorStateList.valueOf(this.getResources().getColor(2131100542)));
            this.cbrButton.setTextColor(this.getResources().getColor(2131100579));
        } else {
            this.cbrEnabled = false;
            this.cbrButton.setButtonTintList(ColorStateList.valueOf(this.getResources().getColor(2131100535)));
            this.cbrButton.setTextColor(this.getResources().getColor(2131100535));
        }

    }

    private void updateEncodingViews() {
        // The hint is hidden first, and only the OGG rules below can show it again.
        this.setHintVisibility(8);
        // In SIMPLE mode nothing changes. Lossless formats hide the advanced controls, and OGG
        // applies the per-channel CBR rules.
        if (encodingType != EncodingType.SIMPLE && !isLossyFormat()) {
            setAdvancedVisible(false);
        } else if (encodingType != EncodingType.SIMPLE) {
            setAdvancedVisible(true);
            if (this.sameText(this.outputFormat, FileFormat.OGG.toString())) {
                this.adjustForChannel();
            } else if (this.isNotLossless()) {
                this.setCbrTint(true);
            }
        }

    }

    private void resetChannelSelection() {
        // The cache is dropped so that the list is rebuilt for the current format. The channel
        // then becomes the rebuilt list's checked entry.
        this.channelOptions = null;
        Pair selected = this.findSelected(this.getChannelOptions());
        this.audioChannel = (String) selected.getFirst();
        this.setChannel(this.audioChannel);
    }

    private void adjustVbrForSampleRate() {
        // For OGG 5.1, a rate other than 44100 or 48000 forces VBR, disables CBR and shows the
        // hint. Example: 32000 switches to VBR.
        if (!this.sameText(this.sampleRate, this.cdSampleRate) && !this.sameText(this.sampleRate, this.standardSampleRate)) {
            this.selectVbrMode();
            this.setCbrTint(false);
            this.setHintVisibility(0);
        } else {
            this.setCbrTint(true);
        }

    }

    private void setAdvancedVisible(boolean visible) {
        this.advancedGroup.setVisibility(visible ? View.VISIBLE : View.GONE);
        // Showing the controls also shows the CBR or VBR group for the current mode.
        if (visible) {
            this.updateEncodingGroups();
        }

    }

    private void setFormatText(String text) {
        this.formatText.setText(text);
    }

    private void adjustForChannel() {
        // For OGG, 7.1 always forces VBR, 5.1 depends on the sample rate, and any other layout
        // re-enables CBR.
        if (this.sameText(this.audioChannel, AudioChannel.SURROUND_7_1.getLabel())) {
            this.selectVbrMode();
            this.setCbrTint(false);
            this.setHintVisibility(0);
        } else if (this.sameText(this.audioChannel, AudioChannel.SURROUND_5_1.getLabel())) {
            this.adjustVbrForSampleRate();
        } else {
            this.setCbrTint(true);
        }

    }

    private boolean isWithinBatchLimit() {
        // Counts as within the limit when pending jobs plus these files do not exceed the queued
        // allowance. Example: 2 pending plus 3 files against 5 gives true.
        return BatchManager.getInstance().getPendingCount() + this.getFileCount() <= AppPaths.getQueuedCount();
    }

    private void updateEncodingGroups() {
        // In SIMPLE mode both groups are left as they are.
        if (this.encodingType == EncodingType.CBR) {
            this.cbrGroup.setVisibility(View.VISIBLE);
            this.vbrGroup.setVisibility(View.GONE);
        } else if (this.encodingType == EncodingType.VBR) {
            this.cbrGroup.setVisibility(View.GONE);
            this.vbrGroup.setVisibility(View.VISIBLE);
        }

    }

    private void hideProcessingViews() {
        processingLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
    }

    private void refreshQualityOptions() {
        // The cache is cleared so that the opus single-level rule follows the new format; quality
        // is reset to the first level.
        this.qualityOptions = null;
        this.getQualityOptions();
        this.setQualityText(this.quality);
    }

    private void scheduleAdSetup() {
        this.getMainHandler().postDelayed(new Runnable() {
            public void run() {
                // Any previous banner is destroyed first, so repeated type changes never stack
                // banners.
                if (AudioConverterActivity.this.adManager != null) {
                    AudioConverterActivity.this.adManager.destroy();
                }

                // The type is checked again after the 250 ms delay, in case it changed in the
                // meantime.
                if (User.INSTANCE.getType() != User.Type.FREE) {
                    return;
                }
                AudioConverterActivity.this.adManager = new AdBannerView(AudioConverterActivity.this.getContext(), AudioConverterActivity.this.adLayout, AudioConverterActivity.this);
                AudioConverterActivity.this.adLayout.setVisibility(View.VISIBLE);
                AudioConverterActivity.this.adDivider.setVisibility(View.VISIBLE);
                AudioConverterActivity.this.showAdOverlay();
            }
        }, 250L);
    }

    private void setQualityText(String text) {
        this.qualityText.setText(text);
    }

    private void registerUserTypeListener() {
        User.INSTANCE.observeType(this, (type) -> {
            this.onUserTypeChanged((User.Type) type);
        });
    }

    private void setSampleRate(String text) {
        this.sampleRateText.setText(text);
        // A new sample rate can change the OGG 5.1 CBR rule, so the encoding views are updated.
        this.updateEncodingViews();
    }

    private boolean isSubscribed() {
        return User.INSTANCE.getType() == User.Type.SUBSCRIBED;
    }

    private void resolveFormat() {
        // Several supported files keep their own formats, and several with any unsupported file
        // become mp3. A single file keeps its own extension, with aac or m4a shown as "aac
        // (.m4a)", and an unsupported one becomes mp3.
        if (this.getFileCount() > 1 && this.allFilesSupported()) {
            this.outputFormat = "Original";
        } else if (this.getFileCount() > 1) {
            this.outputFormat = FileFormat.MP3.name().toLowerCase(Locale.US);
        } else if (this.allFilesSupported()) {
            this.outputFormat = extensionOf(this.fileName);
            if (this.sameText(this.outputFormat, "aac") || this.sameText(this.outputFormat, "m4a")) {
                this.outputFormat = "aac (.m4a)";
            }
        } else {
            this.outputFormat = FileFormat.MP3.name().toLowerCase(Locale.US);
        }

        this.setFormatText(this.outputFormat);
    }

    private ArrayList applySelection(ArrayList list, String value, String defaultValue) {
        if (list == null) {
            return null;
        } else {
            // Only entries whose name matches value are checked, and all others are cleared. A
            // null value leaves the list untouched, and every caller passes a null default, so no
            // extra text is added.
            if (value != null) {
                for (int i = 0; i < list.size(); ++i) {
                    String option = list.get(i) != null ? ((StreamInfo) list.get(i)).getName() : "";
                    ((StreamInfo) list.get(i)).setChecked(this.sameText(option, value));
                    if (this.sameText(option, defaultValue)) {
                        ((StreamInfo) list.get(i)).setExtraText(this.getResources().getString(2131952430));
                    }
                }
            }

            return list;
        }
    }

    @Override
    public void onReady() {
        super.setReadyState(true);
    }

    @Override
    public void onPrepared() {
        super.showProcessingStarted();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (group.getId() == R.id.encodingGroup) {
            // Skips the radio animation so that the new check shows at once.
            group.jumpDrawablesToCurrentState();
        }

        if (checkedId == R.id.cbrButton) {
            this.selectCbr();
        } else if (checkedId == R.id.vbrButton) {
            this.applyVbr();
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.startButton) {
            this.startConversion();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenNavigationStats.logScreenNavigation(this, "AudioConverterActivity");
        FirebaseCrashlytics.getInstance().setCustomKey("CURRENT_ACTIVITY", "AudioConverterActivity");
        FirebaseCrashlytics.getInstance().setCustomKey("IS_SUBSCRIBED_USER", this.isSubscribed());
        FirebaseCrashlytics.getInstance().setCustomKey("IS_AD_FREE_USER", this.isAdFree());
        FirebaseCrashlytics.getInstance().log("AudioConverterActivity onCreate(): savedInstanceState isNull? " + (savedInstanceState == null));
        ScreenEventTracker.INSTANCE.logScreenVisit(this, "AudioConverter");
        // Layout first, then the ad container and retry runnable, then the toolbar, which
        // bindViews titles later. File loading is asynchronous and finishes setup in its callback.
        this.setContentView(2131558428);
        this.setupProgressTask();
        this.setupToolbar();
        this.initBaseViews();
        this.registerUserTypeListener();
        this.loadSelectedFiles();
        this.initBackHandler();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(2131689476, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The probe may still be running, so it is stopped with the screen.
        if (processor != null) {
            this.processor.stop();
        }
        FirebaseCrashlytics.getInstance().log("AudioConverterActivity onDestroy()");
        // The count of saved files is persisted when the screen is destroyed.
        AppPreferences.setCounter(this, AppPaths.audioFileCount);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_help) {
            AppUtils.showFaqPage(this);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdHelper.INSTANCE.onPause();
        FirebaseCrashlytics.getInstance().log("AudioConverterActivity onPause()");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdHelper.INSTANCE.onResume(this);
        ScreenNavigationStats.logScreenNavigation(this.getContext(), "AudioConverterActivity");
        FirebaseCrashlytics.getInstance().setCustomKey("CURRENT_ACTIVITY", "AudioConverterActivity");
        FirebaseCrashlytics.getInstance().setCustomKey("IS_SUBSCRIBED_USER", this.isSubscribed());
        FirebaseCrashlytics.getInstance().setCustomKey("IS_AD_FREE_USER", this.isAdFree());
        // The lock labels are rechecked on every resume, so an unlock granted elsewhere hides
        // them.
        if (viewsReady) {
            if (this.isSubscribed() || this.channelOverridden || this.isWithinBatchLimit()) {
                if (this.channelLabel != null) {
                    this.channelLabel.setVisibility(View.GONE);
                }
            }

            if (this.isSubscribed() || this.sampleRateOverridden || this.isWithinBatchLimit()) {
                if (this.sampleRateLabel != null) {
                    this.sampleRateLabel.setVisibility(View.GONE);
                }
            }

            if (this.isSubscribed() || this.metadataOverridden || this.isWithinBatchLimit()) {
                if (this.metadataLabel != null) {
                    this.metadataLabel.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Keeps the screen awake while this screen is started.
        AppUtils.setKeepScreenOn(this, true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FirebaseCrashlytics.getInstance().log("AudioConverterActivity onStop():");
    }
}
