package com.draranor.audio_video_manager.activity.videoToAudioActivity;

import L4.AppUtils;
import L4.ConfirmCallback;
import L4.FileUtils;
import L4.AppConstants;
import L4.PrefsUtils;

import S3.OptionsDialogFragment;

import T3.MetadataDialogFragment;

import W3.AdListener;
import W3.OptionsSelectionListener;

import E4.CodecMapper;
import E4.ConversionSession;

import l5.AudioItem;
import l5.LocalMediaItem;

import z3.SettingsManager;

import com.draranor.audio_video_manager.R;
import com.draranor.audio_video_manager.adController.AdManager;
import com.draranor.audio_video_manager.batch_processing.common.BatchProcess;
import com.draranor.audio_video_manager.batch_processing.common.BatchManager;
import com.draranor.audio_video_manager.batch_processing.usecase.BatchLoader;
import com.draranor.audio_video_manager.common.BaseActivity;
import com.draranor.audio_video_manager.model.FormatOption;
import com.draranor.audio_video_manager.model.MetadataInfo;
import com.draranor.audio_video_manager.processorFactory.ProcessingCallbacks;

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
import com.draranor.audio_video_manager.model.ProcessingInfo;
import com.draranor.audio_video_manager.processorFactory.EncodingType;
import com.draranor.audio_video_manager.processorFactory.ProcessingStatus;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The activity is also the listener for the encoding RadioGroup and the start button (see
 * bindListeners). It receives processing status, progress and result callbacks and passes most of
 * them to the base-class handlers.
 */
public class VideoToAudioActivity extends BaseActivity implements ProcessingCallbacks.ProcessingListener {
    private LinearLayout listContainer;
    private TextView formatText, trackText, qualityText, metadataText, sampleRateText, metadataLabel;
    private ImageButton startButton;
    /**
     * Picker option lists kept between dialog openings. Each apply method replaces its list with
     * the one the dialog returned, so the next opening shows the previous choice as checked.
     */
    ArrayList<FormatOption> formatList, sampleRateList, bitrateList, channelList;

    /**
     * keepMetadata true means ProcessingInfo gets null metadata. The edited MetadataInfo is passed
     * on only after the dialog saves with keep set to false.
     */
    MetadataInfo metadata;
    boolean keepMetadata = true;
    private RadioGroup encodingGroup;
    /**
     * sampleRate holds a rate in Hz such as "44100", the source's original label, or the
     * "Original" string used for batches. volume is a percent string, "100" by default or the seek
     * bar progress.
     */
    private String sampleRate, volume;
    /**
     * Value of the chosen channel option, one of "0" to "9" as built by loadChannelList; reset to
     * null when compression is switched off.
     */
    private String channel;

    private SettingsManager settings;

    /**
     * Filled by loadAudioTracks from the analysis session. selectedTrack null stands for all
     * tracks and shows the "all" label.
     */
    private ArrayList<FormatOption> audioTracks;
    private FormatOption selectedTrack;
    private SwitchCompat compressionSwitch;
    private TextView compressionLabel;
    private TextView volumeLabel;
    private TextView volumePercentText;
    private SeekBar volumeSeekBar;
    private RadioButton cbrRadio, vbrRadio;
    private Group progressGroup, bitrateGroup, cbrGroup, vbrGroup;
    /**
     * Set by loadAudioTracks from the session. startConversion refuses a single item while this is
     * false; batches skip that check.
     */
    private boolean hasAudioTracks;
    private String bitrate;
    /**
     * The source sample rate as reported by the session, or the literal "Original" when there is
     * no session. It marks the original option in the list and tells getSampleRateForProcessing
     * that no resampling is wanted.
     */
    private String originalLabel;
    private TextView bitrateText;
    private TextView channelText;
    /**
     * Reset to true by every startConversion. onOutputNameSelected clears it before background
     * queueing so enqueueBatchItems skips onBatchQueued there, because startQueuedBatch does its
     * own ad handling.
     */
    private boolean showInterstitialAd = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // settings must exist before setupObservers and the badge code use it. The progress dialog
        // is created before loadMediaInfo, which sets its texts and whose callbacks dismiss it.
        super.onCreate(savedInstanceState);
        settings = new SettingsManager(this);
        settings.onScreenCreated("VideoToAudioActivity");
        setContentView(R.layout.activity_video_to_audio_new);

        progressDialog = createProgressDialog();
        initActionBar();
        setupObservers();
        loadMediaInfo();
    }

    private void setupObservers() {
        // Both observer callbacks return early until isLayoutInflated is set, because the views
        // are bound only after the asynchronous media load finishes.
        User.INSTANCE.observeType(this, this::onUserTypeChanged);
        settings.getUnlockStatus().g(this, this::onPresetChanged);
    }

    @Override
    protected void onResume() {
        super.onResume();
        settings.onScreenResumed("VideoToAudioActivity");
        // onResume can run before the media load has bound the views, so badges are refreshed only
        // once the layout is in place.
        if (!isLayoutInflated) return;
        refreshLabels();
    }

    @Override
    protected void onPause() {
        super.onPause();
        settings.onScreenPaused();
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppUtils.initActivityState(this, true);
    }
    private void loadMediaInfo() {
        // The load is asynchronous; everything that needs the media list or the bound views runs
        // inside onLoaded.
        setProgressDialogText(getString(R.string.please_wait), getString(R.string.canceling));
        BatchLoader batchLoader = new BatchLoader();
        batchLoader.setCallback(new BatchLoader.BatchLoadCallback() {
            @Override
            public void onError(Throwable e) {
                // A failed load leaves nothing to convert, so the error is recorded and the
                // alert's positive button closes the screen; the negative button does nothing.
                FirebaseCrashlytics.getInstance().recordException(e);
                dismissProgressDialog();
                AppUtils.showAlertDialog(getContextRef(), getContextRef().getString(R.string.alert),
                    getString(R.string.failed_to_load_media_file), false,
                    new ConfirmCallback() {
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
            public void onLoaded(ArrayList<AudioItem> audioItems) {
                // A null result keeps the previous mediaItems. An empty list leaves currentItem
                // unchanged, so only a non-empty list moves it to the first item.
                if (audioItems != null) {
                    mediaItems = audioItems;
                    if (!audioItems.isEmpty())
                        currentItem = audioItems.get(0);
                }
                // Order matters here. Views are bound before listeners are attached to them, and
                // resetDefaults writes into the bound labels and may start the single-item
                // analysis.
                VideoToAudioActivity.super.setupMediaList();
                bindViews();
                bindListeners();
                initBannerAd();
                resetDefaults();
                // With native ads disabled, both the settings container and the ad list are
                // hidden. Otherwise exactly one selected item shows the settings list and several
                // show the batch list.
                if (!AdManager.getInstance().isNativeAdEnabled(getContextRef())) {
                    hideListViews();
                } else {
                    if (getSelectedItems().size() == 1)
                        showListViews();
                    else {
                        showBatchListView();
                    }
                }
            }
        });
        batchLoader.load(this);
    }

    private void bindViews() {
        // This runs only after the media list has loaded. Any badge or label work before this
        // point would reach unassigned fields.
        listContainer = findViewById(R.id.linearLayout);
        recyclerView = findViewById(R.id.adListView);
        formatText = findViewById(R.id.format_text);
        trackText = findViewById(R.id.track_text);
        qualityText = findViewById(R.id.quality_text);
        volumePercentText = findViewById(R.id.volume_percent_text);
        volumeSeekBar = findViewById(R.id.volume_seek);
        bitrateText = findViewById(R.id.bitrate_text);
        channelText = findViewById(R.id.channel_text);
        metadataText = findViewById(R.id.metadata_text);
        sampleRateText = findViewById(R.id.sampleRate_text);
        metadataLabel = findViewById(R.id.metadata_label);
        compressionLabel = findViewById(R.id.compression_label);
        volumeLabel = findViewById(R.id.volume_label);
        encodingGroup = findViewById(R.id.encoding_group);
        startButton = findViewById(R.id.startButton);
        cbrRadio = findViewById(R.id.radio_cbr);
        vbrRadio = findViewById(R.id.radio_vbr);
        progressGroup = findViewById(R.id.progressGroup);
        bitrateGroup = findViewById(R.id.bitrateGroup);
        cbrGroup = findViewById(R.id.cbrGroup);
        vbrGroup = findViewById(R.id.vbrGroup);
        compressionSwitch = findViewById(R.id.compression_switch);
        refreshLabels();
        // getSupportActionBar can return null, and any exception while setting the title is
        // swallowed so that binding still completes.
        try {
            getSupportActionBar().v(fileName);
        }catch (Exception ignored){

        }
        // Set last, so the observers and onResume touch the badge views only after every field
        // above is assigned.
        isLayoutInflated = true;
    }

    private void bindListeners() {
        formatText.setOnClickListener(createFormatClickListener());
        trackText.setOnClickListener(createTrackClickListener());
        // qualityText opens the sample-rate picker and channelText opens the channel picker. This
        // matches setSampleRateText, which writes into qualityText.
        qualityText.setOnClickListener(createChannelClickListener());
        volumePercentText.setOnClickListener(createVolumeClickListener());
        volumeSeekBar.setOnSeekBarChangeListener(createVolumeSeekListener());
        bitrateText.setOnClickListener(createBitrateClickListener());
        channelText.setOnClickListener(createSampleRateClickListener());
        metadataText.setOnClickListener(createMetadataClickListener());
        compressionSwitch.setOnCheckedChangeListener(createCompressionListener());
        // Radio changes arrive in onCheckedChanged(RadioGroup, int), which switches between CBR
        // and VBR.
        encodingGroup.setOnCheckedChangeListener(this);
        startButton.setOnClickListener(this);
    }

    private void refreshLabels() {
        // Shows or hides the pro badge on each lockable option label according to
        // SettingsManager's current lock state. Called from bindViews, onResume and both
        // observers.
        settings.updateProBadge(sampleRateText, settings.isSampleRateLocked());
        settings.updateProBadge(metadataLabel, settings.isMetadataLocked());
        settings.updateProBadge(volumeLabel, settings.isVolumeLocked());
        settings.updateProBadge(compressionLabel, settings.isCompressionLocked());
        settings.updateProBadge(metadataLabel, settings.isMetadataBadgeVisible());
    }

    private SeekBar.OnSeekBarChangeListener createVolumeSeekListener() {
        // Every progress change, including ones not made by the user, updates volume directly. For
        // example, progress 75 gives volume "75" and the label "75%".
        return new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                applyVolume(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        };
    }

    private View.OnClickListener createMetadataClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each picker listener returns while AppUtils reports a click lock and then takes
                // the lock, so a quick double tap opens only one dialog.
                if (AppUtils.isClickLocked()) return;
                AppUtils.lockClick();
                // When metadata editing is locked, the reward dialog is shown. Only the reward
                // runnable unlocks it in settings, hides the badge and opens the editor, and
                // declining does nothing because onSkip is null.
                if (settings.isMetadataLocked()) {
                    showAdThen(getString(R.string.watch_ad_to_edit_metadata), "edit_metadata",
                        AdManager.getInstance().isRewardedAdEnabled(getContextRef()),
                        new Runnable() {
                        @Override
                        public void run() {
                            settings.setMetadataUnlocked(true);
                            metadataLabel.setVisibility(View.GONE);
                            showMetadataDialog();
                        }
                    }, null);
                } else {
                    showMetadataDialog();
                }
            }
        };
    }

    private View.OnClickListener createTrackClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isClickLocked()) return;
                AppUtils.lockClick();
                showTrackDialog();
            }
        };
    }

    private View.OnClickListener createFormatClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isClickLocked()) return;
                AppUtils.lockClick();
                showFormatDialog();
            }
        };
    }

    private View.OnClickListener createChannelClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isClickLocked()) return;
                AppUtils.lockClick();
                showSampleRateDialog();
            }
        };
    }

    private View.OnClickListener createBitrateClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isClickLocked()) return;
                AppUtils.lockClick();
                showBitrateDialog();
            }
        };
    }

    private View.OnClickListener createSampleRateClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isClickLocked()) return;
                AppUtils.lockClick();
                showChannelDialog();
            }
        };
    }

    private View.OnClickListener createVolumeClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isClickLocked()) return;
                AppUtils.lockClick();
                // The volume slider works like metadata: after a reward the unlock is stored and
                // the badge hidden, then the slider is toggled. The message is empty and the
                // rewarded flag is forced to true.
                if (settings.needsAdForVolume()) {
                    showAdThen("", "volume", true, new Runnable() {
                        @Override
                        public void run() {
                            settings.setVolumeUnlocked(true);
                            volumeLabel.setVisibility(View.GONE);
                            toggleVolumeSlider();
                        }
                    }, null);
                } else {
                    toggleVolumeSlider();
                }
            }
        };
    }

    private CompoundButton.OnCheckedChangeListener createCompressionListener() {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // If the user declines the ad, the switch is turned back off. That
                // setChecked(false) fires this listener again with false.
                if (settings.needsAdForCompression(isChecked)) {
                    showAdThen("", "compression", true, new Runnable() {
                        @Override
                        public void run() {
                            settings.setCompressionUnlocked(true);
                            compressionLabel.setVisibility(View.GONE);
                            // isChecked is the value from the original toggle, captured when the
                            // ad dialog opened, so the choice is applied as the user made it.
                            applyCompressionToggle(isChecked);
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            compressionSwitch.setChecked(false);
                        }
                    });
                } else {
                    applyCompressionToggle(isChecked);
                }
            }
        };
    }

    private void setDefaultFormat(){
        // The assignment inside the call also sets outputFormat, so the field and the label start
        // out as "MP3" together.
        setFormatText(outputFormat = FileFormat.MP3.name());
    }
    private void resetVolume() {
        volume = "100";
        setVolumeText("100");
    }

    private boolean isLossy() {
        // A null format counts as lossy. Only flac and wav, in any letter case, are treated as
        // lossless: "WAV" gives false and "opus" gives true.
        return outputFormat == null ||
            (!outputFormat.equalsIgnoreCase("flac") && !outputFormat.equalsIgnoreCase("wav"));
    }

    // ──────────────────────────────────────────────
    // UI toggles
    // ──────────────────────────────────────────────

    private void toggleVolumeSlider() {
        // Flips the seek bar between VISIBLE and GONE; an INVISIBLE bar becomes VISIBLE.
        if (volumeSeekBar.getVisibility() == View.VISIBLE) {
            volumeSeekBar.setVisibility(View.GONE);
        } else {
            volumeSeekBar.setVisibility(View.VISIBLE);
        }
    }

    // ──────────────────────────────────────────────
    // Dialog helpers
    // ──────────────────────────────────────────────
    private Context getContextRef() {
        // Returns the activity itself. It is used inside anonymous classes, where this would refer
        // to the inner object.
        return this;
    }

    private void showMetadataDialog() {
        // getAudioTrackCount counts loaded media items, not audio streams. For a single file the
        // keep flag passed is therefore false, and the multi-item flag is true only for batches.
        FirebaseAnalytics.getInstance(getContextRef()).logEvent("VIDEO_TO_AUDIO_EDIT_METADATA",
                new Bundle());
        MetadataDialogFragment metadataFragment = MetadataDialogFragment.newInstance(metadata,
                keepMetadata && getAudioTrackCount() != 1,
                getAudioTrackCount() > 1);
        metadataFragment.setListener(new MetadataDialogFragment.MetadataListener() {
            @Override
            public void onCancel() {
                metadataFragment.dismiss();
            }

            @Override
            public void onSave(MetadataInfo info, boolean keep) {
                keepMetadata = keep;
                metadata = info;
                metadataFragment.dismiss();
            }
        });
        // The dialog is shown only when AppUtils allows a dialog and the fragment manager check
        // returns false.
        if (AppUtils.canShowDialog(getContextRef(), null) && !getSupportFragmentManager().S0())
            metadataFragment.show(getSupportFragmentManager(), "METADATA_FRAGMENT");
    }

    private void showTrackDialog() {
        // Single-choice picker over the session's audio tracks. The choice only changes
        // selectedTrack and the track label.
        OptionsDialogFragment fragment = new OptionsDialogFragment();
        Bundle bundle = buildPickerArgs(getResources().getString(R.string.audio_track));
        bundle.putBoolean("showTitleAndLanguage", true);
        bundle.putSerializable("data", audioTracks);
        fragment.setArguments(bundle);
        fragment.setSelectionListener(new OptionsSelectionListener() {
            @Override
            public void onSelected(ArrayList<FormatOption> optionsList) {
                updateSelectedTrackLabel(optionsList);
            }

            @Override
            public void onOperationTypeSelected(ProcessingInfo.StreamOperationType operationType) {

            }

            @Override
            public int getMaxSelection(ArrayList<FormatOption> formats) {
                return 1;
            }

            @Override
            public int getOperationCount(ProcessingInfo.StreamOperationType operationType) {
                return 0;
            }

            @Override
            public boolean isTrackSelectionEnabled(boolean audioTrack) {
                return false;
            }
        });
        if (AppUtils.canShowDialog(getContextRef(), null))
            fragment.show(getSupportFragmentManager(), "SAMPLE_RATE_FRAGMENT");
    }

    private void showFormatDialog() {
        OptionsDialogFragment fragment = new OptionsDialogFragment();
        Bundle bundle = buildPickerArgs(getResources().getString(R.string.output_format));
        bundle.putSerializable("data", loadFormatList());
        fragment.setArguments(bundle);
        fragment.setSelectionListener(new OptionsSelectionListener() {
            @Override
            public void onSelected(final ArrayList<FormatOption> optionsList) {
                // findSelectedTrack gives the checked option's value and its index. The index is
                // used later to re-check the same option after a reward.
                Pair<String,Integer> pair = findSelectedTrack(optionsList);
                final String track = pair.getFirst();
                final int selectedIndex = pair.getSecond();
                String defFormat = getSourceFormat(fileName);
                boolean adRequired = settings.isFormatLocked(track, defFormat);
                // Before the ad, the list is re-checked on the current outputFormat, so the cached
                // list shows the old format if the reward never arrives. After a reward, every
                // option is unlocked and the chosen one is re-checked and applied.
                if (adRequired) {
                    applyStreamSelection(optionsList, outputFormat, null);
                    showAdThen(getString(R.string.watch_ad_to_change_format), "output_format",
                            AdManager.getInstance().isRewardedAdEnabled(getContextRef()),
                            new Runnable() {
                                @Override
                                public void run() {
                                    settings.setFormatUnlocked(true);
                                    for(FormatOption formatOption : optionsList){
                                        formatOption.setLocked(false);
                                    }
                                    applyStreamSelection(optionsList, optionsList.get(selectedIndex).getValue(), null);
                                    applyFormatSelection(optionsList, track);
                                }
                            }, null);
                } else {
                   applyFormatSelection(optionsList, track);
                }
            }

            @Override
            public void onOperationTypeSelected(ProcessingInfo.StreamOperationType operationType) {

            }

            @Override
            public int getMaxSelection(ArrayList<FormatOption> formats) {
                return 1;
            }

            @Override
            public int getOperationCount(ProcessingInfo.StreamOperationType operationType) {
                return 0;
            }

            @Override
            public boolean isTrackSelectionEnabled(boolean audioTrack) {
                return false;
            }
        });
        if (AppUtils.canShowDialog(getContextRef(), null))
            fragment.show(getSupportFragmentManager(), "FORMAT_FRAGMENT");
    }

    private void showChannelDialog() {
        OptionsDialogFragment fragment = new OptionsDialogFragment();
        Bundle bundle = buildPickerArgs(getResources().getString(R.string.audio_channel));
        bundle.putSerializable("data", loadChannelList());
        fragment.setArguments(bundle);
        fragment.setSelectionListener(new OptionsSelectionListener() {
            @Override
            public void onSelected(ArrayList<FormatOption> optionsList) {
                // Channel choices carry no lock, so the checked value is applied immediately.
                final String track = findSelectedTrack(optionsList).getFirst();
                applyChannelSelection(optionsList, track);
            }

            @Override
            public void onOperationTypeSelected(ProcessingInfo.StreamOperationType operationType) {

            }

            @Override
            public int getMaxSelection(ArrayList<FormatOption> formats) {
                return 1;
            }

            @Override
            public int getOperationCount(ProcessingInfo.StreamOperationType operationType) {
                return 0;
            }

            @Override
            public boolean isTrackSelectionEnabled(boolean audioTrack) {
                return false;
            }
        });
        if (AppUtils.canShowDialog(getContextRef(), null))
            fragment.show(getSupportFragmentManager(), "QUALITY_FRAGMENT");
    }

    private void showBitrateDialog() {
        OptionsDialogFragment fragment = new OptionsDialogFragment();
        Bundle bundle = buildPickerArgs(getResources().getString(R.string.bitrate));
        bundle.putSerializable("data", ensureBitrateList());
        fragment.setArguments(bundle);
        fragment.setSelectionListener(new OptionsSelectionListener() {
            @Override
            public void onSelected(ArrayList<FormatOption> optionsList) {
                final String track = findSelectedTrack(optionsList).getFirst();
                // Bitrate choices are applied directly. The list itself comes from
                // ensureBitrateList and matches the current format and sample rate.
                applyBitrateSelection(optionsList, track);
            }

            @Override
            public void onOperationTypeSelected(ProcessingInfo.StreamOperationType operationType) {

            }

            @Override
            public int getMaxSelection(ArrayList<FormatOption> formats) {
                return 1;
            }

            @Override
            public int getOperationCount(ProcessingInfo.StreamOperationType operationType) {
                return 0;
            }

            @Override
            public boolean isTrackSelectionEnabled(boolean audioTrack) {
                return false;
            }
        });
        if (AppUtils.canShowDialog(getContextRef(), null))
            fragment.show(getSupportFragmentManager(), "BITRATE_FRAGMENT");
    }

    private void showSampleRateDialog() {
        OptionsDialogFragment fragment = new OptionsDialogFragment();
        Bundle bundle = buildPickerArgs(getResources().getString(R.string.audioSampleRate));
        bundle.putSerializable("data", loadSampleRateList());
        fragment.setArguments(bundle);
        fragment.setSelectionListener(new OptionsSelectionListener() {
            @Override
            public void onSelected(final ArrayList<FormatOption> optionsList) {
                Pair<String,Integer> pair = findSelectedTrack(optionsList);
                final String track = pair.getFirst();
                final int selectedIndex = pair.getSecond();
                // A rate is locked relative to originalLabel, which is the same check used when
                // the list was built. The list first reverts to the current sampleRate, and only
                // the reward unlocks every rate, hides the badge and applies the choice.
                boolean adRequired = settings.isSampleRateOptionLocked(track, originalLabel);
                if (adRequired) {
                    applyStreamSelection(optionsList, sampleRate, null);
                    showAdThen(getString(R.string.watch_ad_to_change_sample_rate), "audio_sample_rate",
                            AdManager.getInstance().isRewardedAdEnabled(getContextRef()),
                            new Runnable() {
                                @Override
                                public void run() {
                                    settings.setSampleRateUnlocked(true);
                                    settings.setOptionsLocked(sampleRateList, false);
                                    sampleRateText.setVisibility(View.GONE);
                                    applyStreamSelection(optionsList, optionsList.get(selectedIndex).getValue(), null);
                                    applySampleRateSelection(optionsList, track);
                                }
                            }, null);
                } else {
                    applySampleRateSelection(optionsList, track);
                }
            }

            @Override
            public void onOperationTypeSelected(ProcessingInfo.StreamOperationType operationType) {

            }

            @Override
            public int getMaxSelection(ArrayList<FormatOption> formats) {
                return 1;
            }

            @Override
            public int getOperationCount(ProcessingInfo.StreamOperationType operationType) {
                return 0;
            }

            @Override
            public boolean isTrackSelectionEnabled(boolean audioTrack) {
                return false;
            }
        });
        if (AppUtils.canShowDialog(getContextRef(), null))
            fragment.show(getSupportFragmentManager(), "SAMPLE_RATE_FRAGMENT");
    }

    // ──────────────────────────────────────────────
    // State appliers
    // ──────────────────────────────────────────────

    private ArrayList<FormatOption> applyStreamSelection(ArrayList<FormatOption> trackList, String selectedSampleRate, String selectedTrack) {
        // Checks the option whose value equals selectedSampleRate and clears all the others. A
        // null selectedSampleRate leaves the list untouched. For example, [48000, 44100] with
        // "44100" ends with only 44100 checked.
        if (trackList == null) return null;
        if (selectedSampleRate != null)
            for (int i = 0; i < trackList.size(); i++) {
                String trackSampleRate = "";
                if (trackList.get(i) != null)
                    trackSampleRate = trackList.get(i).getValue();
                trackList.get(i).setSelected(AppUtils.isEqual(trackSampleRate, selectedSampleRate));
                // Options whose value matches selectedTrack also get the "original" subtitle.
                // Current callers pass null here.
                if (AppUtils.isEqual(trackSampleRate, selectedTrack))
                    trackList.get(i).setSubtitle(getResources().getString(R.string.original));
            }
        return trackList;
    }

    private void applyFormatSelection(ArrayList<FormatOption> formatList, String formatValue) {
        // The returned list replaces formatList, so the picker keeps the user's last check.
        this.formatList = formatList;
        outputFormat = formatValue;
        setFormatText(formatValue);
        // In SIMPLE mode the bitrate group is left as it is. In CBR or VBR, a lossy format shows
        // it, while flac or wav shows an alert and hides it.
        if (encodingType != EncodingType.SIMPLE && isLossy()) {
            setBitrateGroupVisible(true);
        } else if (encodingType != EncodingType.SIMPLE){
            AppUtils.showAlertDialog(getContextRef(), getContextRef().getString(R.string.alert),
                    getContextRef().getString(R.string.quality_setting_error_message),
                    false, null);
            setBitrateGroupVisible(false);
        }
        // The sample-rate set depends on the format, and channel options do too (opus allows only
        // the first). Both are rebuilt: switching to wav gives rates from 96000 down to 8000 and
        // the channel resets to "0".
        updateSampleRateList();
        resetChannelSelection();
    }

    private void applySampleRateSelection(ArrayList<FormatOption> sampleRateList, String sampleRateValue) {
        this.sampleRateList = sampleRateList;
        this.sampleRate = sampleRateValue;
        setSampleRateText(sampleRateValue);
        // MP3 bitrate options depend on the sample rate, so the bitrate list and its default are
        // recomputed after every rate change.
        updateBitrateList();
    }

    private void applyBitrateSelection(ArrayList<FormatOption> bitrateList, String bitrateValue) {
        this.bitrateList = bitrateList;
        this.bitrate = bitrateValue;
        setBitrateText(bitrateValue);
    }

    private void applyChannelSelection(ArrayList<FormatOption> channelList, String channelValue) {
        this.channelList = channelList;
        this.channel = channelValue;
        setChannelText(channelValue);
    }

    private void applyVolume(String quality) {
        this.volume = quality;
        setVolumeText(quality);
    }

    private void applyCompressionToggle(boolean enabled) {
        if (enabled) {
            // Calling setChecked(true) on a radio that is already checked fires no change, so
            // selectCbr is called directly in that case. Otherwise checking the radio reaches
            // selectCbr through the group listener.
            if (cbrRadio.isChecked()) {
                selectCbr();
            } else {
                cbrRadio.setChecked(true);
            }
            // Compression is refused visually for flac and wav: an alert is shown and the bitrate
            // group stays hidden, though the encoding type is already CBR.
            if (!isLossy()) {
                AppUtils.showAlertDialog(getContextRef(), getContextRef().getString(R.string.alert),
                        getContextRef().getString(R.string.quality_setting_error_message),
                        false, null);
                setBitrateGroupVisible(false);
            }
            else {
                setBitrateGroupVisible(true);
            }
        } else {
            // Turning compression off hides the controls, clears bitrate and channel, and returns
            // to SIMPLE encoding.
            setBitrateGroupVisible(false);
            resetEncodingSelection();
        }
    }

    // ──────────────────────────────────────────────
    // Processing
    // ──────────────────────────────────────────────
    /*
     * Starts the conversion process after performing a few basic checks
     * if everything goes well, else returns. Alert dialog is shown for
     * any faulty input
     */
    @Override
    public void startConversion() {
        // Perform all the basic input checking
        showInterstitialAd = true;
        // The check uses the number of loaded items. When processing is not allowed, a reward
        // dialog quotes the pending batch count, and a reward only sets
        // AppConstants.batchRewardGranted; the method returns either way, so the user must press
        // start again.
        if (!AppUtils.canProcessBatch(this, getAudioTrackCount())) {
            // The rewarded flag uses the non-short-circuit &, so both ad checks are evaluated
            // before the results are combined.
            showRewardDialog("VideoToAudio", AdManager.getInstance().isRewardedAdEnabled(this) & AdManager.getInstance().isRewardedAdLoaded(this), true, false, getString(R.string.throw_reward_to_process, BatchManager.getInstance().getPendingCount()),
                    "", "batch_processing", new AdListener() {
                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onWatchAd() {
                            FirebaseAnalytics.getInstance(getContextRef()).logEvent("BATCH_PROCESS_REWARD_REQUESTED", new Bundle());
                            rewardedAd.setOnRewardListener(new Runnable() {
                                @Override
                                public void run() {
                                    AppConstants.batchRewardGranted = true;
                                    FirebaseAnalytics.getInstance(getContextRef()).logEvent("BATCH_PROCESS_REWARDED", new Bundle());
                                }
                            });
                            rewardedAd.show(getContextRef());
                        }
                    });
            return;
        }

        // A single item without a session is analysed first rather than converted. startAnalysis
        // creates conversionSession, so the next press continues past this branch.
        if(getSelectedItems().size()==1 && conversionSession==null){
            inputUri = Uri.parse(getSelectedItems().get(0).getUri());
            startAnalysis();
            return;
        }

        // Only a lone item is refused for lacking audio, because hasAudioTracks comes from
        // single-file analysis.
        if (!hasAudioTracks && getSelectedItems().size()<=1) {
            showAlert(getResources().getString(R.string.no_audio_track_found));
            return;
        }
        ProcessorsFactory.ProcessorType processor = ProcessorsFactory.ProcessorType.VIDEO_TO_AUDIO;
        final String processorName = processor.name().toLowerCase(Locale.US);
        processTracker.setSource("VideoToAudioActivity");
        showOutputNameDialog(processorName);
    }

    @Override
    protected void enqueueBatchItems(String outputName, boolean useOriginalName) {
        // Every selected item gets its own job using the same current settings. The base name
        // drops only the last extension: "clip.final.mp4" becomes "clip.final".
        for (AudioItem item : getSelectedItems()) {
            int lastIndexOf = item.getFileName().lastIndexOf('.');
            String baseName = item.getFileName();
            if (lastIndexOf != -1) {
                baseName = item.getFileName().substring(0, lastIndexOf);
            }
            // When the original name is not kept, every item receives the same sanitized
            // outputName.
            String safeName = useOriginalName ? AppUtils.sanitizeFileName(baseName) : AppUtils.sanitizeFileName(outputName);
            String outputFile = getString(R.string.output_file_name_format, AppConstants.outputFolder, safeName,
                    outputFormat.toLowerCase(Locale.US));
            // Without a custom output path, the output prefix is placed in front of the built
            // name; the single-file path in startProcessing does the same.
            if (!FileUtils.isCustomPathEnabled(getContextRef())) {
                outputFile = AppConstants.outputPrefix + outputFile;
            }
            ProcessorsFactory.ProcessorType processorType = ProcessorsFactory.ProcessorType.VIDEO_TO_AUDIO;
            // Media info from the single-file analysis session is attached when a session exists;
            // a batch opened without analysis passes null.
            ProcessingInfo info = new ProcessingInfo(Uri.parse(item.getUri()), outputFile, safeName, selectedTrack,
                    bitrate, channel, encodingType, processorType, ((LocalMediaItem) item).getDuration(),
                    conversionSession != null ? conversionSession.getMediaInfo() : null,
                    FileUtils.getExtension(item.getFileName()));
            info.setInputPath(item.getFilePath());
            info.setInputFormat(getInputFormat(item));
            info.setSampleRate(getSampleRateForProcessing());
            info.setVolume(volume);
            info.setMetadata(keepMetadata ? null : metadata);
            // STEREO is the fallback when no session has analysed a source.
            info.setAudioChannel(conversionSession == null ? AudioChannel.STEREO : conversionSession.getAudioChannel());
            BatchProcess.BatchJobBuilder builder = new BatchProcess.BatchJobBuilder();
            builder.addItem(item);
            builder.setProcessingInfo(info).setProcessorType(processorType);
            // A failed build is printed and skipped, so the remaining items are still queued.
            try {
                addToBatchQueue(builder.build(this));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Only when showInterstitialAd is still true. The background path clears it first, and its
        // ad handling happens in startQueuedBatch.
        if (showInterstitialAd) {
            mainHandler.post(() -> onBatchQueued());
        }
    }

    @Override
    protected void onOutputNameSelected(String name, boolean keepOriginalName) {
        setProgressDialogText(getString(R.string.please_wait), getString(R.string.processing_video));
        // The single-file path is taken when nothing is pending and at most one item is selected.
        // A null fileName is taken from the first item without its extension: "song.mp4" becomes
        // "song".
        if (BatchManager.getInstance().getPendingCount() <= 0 && getSelectedItems().size() <= 1) {
            if (fileName == null) {
                int lastIndexOf = getSelectedItems().get(0).getFileName().lastIndexOf('.');
                if (lastIndexOf != -1) {
                    fileName = getSelectedItems().get(0).getFileName().substring(0, lastIndexOf);
                } else {
                    fileName = getSelectedItems().get(0).getFileName();
                }
            }
            String originalName = AppUtils.sanitizeFileName(fileName);
            startSingleProcess(!keepOriginalName ? AppUtils.sanitizeFileName(name) : originalName);
            return;
        }
        showInterstitialAd = false;
        // Queueing runs on a new thread. queueBatchAndStart then posts the start back to the main
        // thread through mainHandler.
        new Thread(() -> queueBatchAndStart(name, keepOriginalName)).start();
    }

    @Override
    public void startSingleProcess(String name) {
        startProcessing(name);
    }

    // Runs on a background thread; the batch is started on the main thread afterwards
    private void queueBatchAndStart(String outputName, boolean useOriginalName) {
        // Every job is added before the start is posted, so startQueuedBatch sees the whole queue.
        enqueueBatchItems(outputName, useOriginalName);
        mainHandler.post(() -> startQueuedBatch());
    }

    private void startQueuedBatch() {
        // An interstitial is put in front of the start only for free users who have not seen one
        // before. The rewarded interstitial must be disabled or no rewarded ad watched, and
        // AdManager must agree. The start is then parked in pendingTask with canStartProcess
        // false.
        boolean shownBefore = PrefsUtils.isAdShownBefore(getContextRef());
        if (User.INSTANCE.getType() == User.Type.FREE && !shownBefore && (!AdManager.getInstance().isRewardedInterstitialEnabled(getContextRef()) || !AppConstants.rewardedAdWatched) &&
            AdManager.getInstance().shouldShowInterstitial(getContextRef())) {
            Bundle bundle = new Bundle();
            bundle.putString("EVENT_STATE", "Queued");
            FirebaseAnalytics.getInstance(getContextRef()).logEvent("PENDING_PROCESS_EVENT", bundle);
            PrefsUtils.setAdShownBefore(getContextRef(), true);
            canStartProcess = false;
            pendingTask = new ProcessStartRunnable(this);
            showProcessingLayout(false);
            showPendingInterstitial();
            return;
        }
        canStartProcess = true;
        pendingTask = null;
        Bundle bundle = new Bundle();
        bundle.putString("EVENT_STATE", "Started");
        // If both conditions hold, the second putString replaces the first, so "Watched Rewarded"
        // is logged. The event is sent only when one of them is true.
        if (shownBefore)
            bundle.putString("AD_STATUS", "Shown Earlier");
        if (AppConstants.rewardedAdWatched)
            bundle.putString("AD_STATUS", "Watched Rewarded");
        if (shownBefore || AppConstants.rewardedAdWatched) {
            FirebaseAnalytics.getInstance(getContextRef()).logEvent("PENDING_PROCESS_EVENT", bundle);
        }
        // Cleared so that one rewarded ad skips the interstitial for a single start only.
        AppConstants.rewardedAdWatched = false;
        startBatchProcessing(true);
    }

    private void startAnalysis() {
        // A fresh session replaces any earlier one. The progress dialog stays up until the session
        // handler's onFailure fills the tracks, metadata, original sample rate, channel list and
        // labels.
        analysisRetryCount = 0;
        analysisFinished = false;
        progressGroup.setVisibility(View.VISIBLE);
        setProgressDialogText(getString(R.string.please_wait),getString(R.string.canceling));

        showProgressDialog(true, progressCancelListener);
        conversionSession = new ConversionSession(this, new ExecuteBinaryResponseHandler() {
            @Override
            public void onFailure(String s) {
                super.onFailure(s);
                analysisFinished = true;
                stopAnalysisTimer();
                dismissProgressDialog();
                loadAudioTracks();
                updateMetadata();
                resetSampleRateToOriginal();
                loadChannelList();
                setSampleRateText(sampleRate);
                setBitrateText(bitrate);
                setChannelText(channel);
            }
        });

        // Media information is requested after the session exists, and the timer starts last to
        // watch the analysis.
        loadMediaInformation(inputUri, getMediaInfoCallback());
        startAnalysisTimer();
    }

    private void updateMetadata(){
        // Without a session, an empty MetadataInfo is used, so batch items get no copied tags.
        metadata = conversionSession == null ? new MetadataInfo() : conversionSession.getMetadata();
    }

    /* Starts the video to audio conversion of a single file */
    private void startProcessing(String outputPath) {
        // inputUri is set by startConversion from the first selected item. Without it the dialog
        // is dismissed and an error shown before any processor is created.
        setProgressDialogText(getString(R.string.please_wait), getString(R.string.processing_video));

        if (inputUri == null) {
            dismissProgressDialog();
            showAlert(getString(R.string.uri_null_error));
            return;
        }
        prepareForProcessing();
        // complete output address
        ProcessorsFactory.ProcessorType processorType = ProcessorsFactory.ProcessorType.VIDEO_TO_AUDIO;
        // The extension is the lower-cased output format with a leading dot, e.g. ".mp3".
        outputFilePath = FileUtils.buildOutputPath(processorType, outputPath,
            "." + outputFormat.toLowerCase(Locale.US));

        if (!FileUtils.isCustomPathEnabled(getContextRef())) {
            outputFilePath = AppConstants.outputPrefix + outputFilePath;
        }
        // resetting the previous tracker
        resetProgressTracker();
        // The progress tracker is reset before a new multi-threaded processor is created, so the
        // previous run's progress does not carry over.
        processor = processorFactory.createProcessor(ProcessorsFactory.ProcessorType.MULTI_THREADED_PROCESSOR);
        try {
            // Create processing info obj parcelable, containing all the infos
            // of the conversion process
            final ProcessingInfo processingInfo = new ProcessingInfo(
                inputUri, outputFilePath, outputPath, selectedTrack, bitrate, channel, encodingType,
                processorType, inputDuration, conversionSession !=null ? conversionSession.getMediaInfo() : null,
                    !mediaItems.isEmpty() ? FileUtils.getExtension(mediaItems.get(0).getFileName()) : null);
            processingInfo
                .setInputPath(getSelectedItems().get(0).getFilePath());
            processingInfo
                .setInputFormat(getInputFormat(getSelectedItems().get(0)));
            processingInfo.setSampleRate(getSampleRateForProcessing());
            processingInfo.setVolume(volume);
            processingInfo.setAudioChannel(conversionSession ==null ? AudioChannel.STEREO : conversionSession.getAudioChannel());

            // set metadata
            processingInfo.setMetadata(keepMetadata ? null : metadata);

            // Starting the processor actually
            boolean shownBefore = PrefsUtils.isAdShownBefore(getContextRef());
            // Same ad gating as startQueuedBatch, but the parked runnable captures this
            // processingInfo and starts the processor for the first selected item.
            if (User.INSTANCE.getType() == User.Type.FREE && !shownBefore && (!AdManager.getInstance().isRewardedInterstitialEnabled(getContextRef()) || !AppConstants.rewardedAdWatched) &&
                AdManager.getInstance().shouldShowInterstitial(getContextRef())) {
                Bundle bundle = new Bundle();
                bundle.putString("EVENT_STATE", "Queued");
                FirebaseAnalytics.getInstance(getContextRef()).logEvent("PENDING_PROCESS_EVENT", bundle);
                PrefsUtils.setAdShownBefore(getContextRef(), true);
                canStartProcess = false;
                pendingTask = new Runnable() {
                    @Override
                    public void run() {
                        canStartProcess = true;
                        startProcessor(ProcessorsFactory.ProcessorType.VIDEO_TO_AUDIO, getSelectedItems().get(0),
                                processingInfo);
                    }
                };
                showProcessingLayout(false);
                showPendingInterstitial();
            } else {
                canStartProcess = true;
                pendingTask = null;
                Bundle bundle = new Bundle();
                bundle.putString("EVENT_STATE", "Started");
                if (shownBefore)
                    bundle.putString("AD_STATUS", "Shown Earlier");
                if (AppConstants.rewardedAdWatched) bundle.putString("AD_STATUS", "Watched Rewarded");
                if (shownBefore || AppConstants.rewardedAdWatched) {
                    FirebaseAnalytics.getInstance(getContextRef()).logEvent("PENDING_PROCESS_EVENT", bundle);
                }
                AppConstants.rewardedAdWatched = false;
                startProcessor(processorType, getSelectedItems().get(0),
                        processingInfo);
            }
        } catch (Exception | NoClassDefFoundError | UnsatisfiedLinkError e) {
            if (!isFinishing()) {
                dismissProgressDialog();
                showProcessingError(getString(R.string.icd_processing_error));
            }
        }
    }

    private int getAudioTrackCount() {
        // Counts loaded media items, not audio streams, and returns 0 before the load callback has
        // set mediaItems.
        if (mediaItems != null)
            return mediaItems.size();
        return 0;
    }

    private void resetDefaults() {
        // Every load starts from SIMPLE encoding, MP3 and 100% volume. A batch skips analysis and
        // fills labels from "Original" defaults; a single item is analysed.
        encodingType = EncodingType.SIMPLE;
        setDefaultFormat();
        resetVolume();
        if (getSelectedItems().size() > 1) {
            dismissProgressDialog();
            getSupportActionBar().v(getString(R.string.audio_extractor));
            updateMetadata();
            resetSampleRateToOriginal();
            loadChannelList();
            setSampleRateText(sampleRate);
            setBitrateText(bitrate);
            setChannelText(channel);

        } else {
            prepareForAnalysis();
            startAnalysis();
        }
    }

    private void resetSampleRateToOriginal() {
        // Without a session the literal "Original" is used, and getSampleRateForProcessing then
        // treats the selection as no resampling.
        originalLabel = conversionSession == null ? "Original" : conversionSession.getOriginalSampleRate();
        sampleRate = originalLabel;
    }

    private void resetEncodingSelection() {
        // Clearing bitrate and channel means ProcessingInfo gets nulls for them in SIMPLE mode.
        bitrate = null;
        channel = null;
        encodingType = EncodingType.SIMPLE;
    }

    private void updateBitrateList() {
        // The options arrive in ascending order and the list is built in reverse, highest first.
        // For MP3 at 44100 the list is 224, 192, 160, 128, … 32, and the default 128 sits at index
        // 3.
        bitrateList = new ArrayList<>();
        final int[] bitrates = getBitrateOptions();
        for (int i = bitrates.length - 1; i >= 0; i--) {
            bitrateList.add(new FormatOption(String.valueOf(bitrates[i])));
        }
        int index = findBitrateIndex();
        bitrateList.get(index).setSelected(true);
        bitrate = bitrateList.get(index).getValue();
        setBitrateText(bitrate);
    }

    private void updateSampleRateList() {
        // ac3 keeps only rates of 32000 and above, and rates above 500000 are dropped. For
        // example, ac3 uses the third set and ends with 48000, 44100 and 32000.
        int lowerSampleRateBound = getMinSampleRate();
        int[] sampleRates;
        if (outputFormat != null && (outputFormat.equalsIgnoreCase("m4a") || outputFormat.equalsIgnoreCase("aac")
            || outputFormat.equalsIgnoreCase("flac") || outputFormat.equalsIgnoreCase("wav"))) {
            sampleRates = new int[]{96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 11025, 12000,
                8000};
        } else if (outputFormat != null && outputFormat.equalsIgnoreCase("opus")) {
            sampleRates = new int[]{48000, 24000, 16000, 12000, 8000};
        } else {
            sampleRates = new int[]{48000, 44100, 32000, 24000, 22050,16000, 11025, 12000, 8000};
        }
        sampleRateList = new ArrayList<>();
        boolean sampleRateSet = false;
        // With several items an "Original" entry comes first and counts as chosen, so no numeric
        // rate is marked as original.
        if(getAudioTrackCount() > 1) {
            sampleRateSet = true;
            sampleRateList.add(new FormatOption(getString(R.string.original), "", "", true, "",false));
        }
        for (int rate : sampleRates) {
            if (rate < lowerSampleRateBound || rate > 500000)
                continue;
            String i = String.valueOf(rate);
            FormatOption formatOption = new FormatOption(i);
            // The entry matching the source rate is checked, badged and unlocked, and becomes
            // sampleRate. Every other rate takes its lock from settings relative to originalLabel.
            if (!sampleRateSet && AppUtils.isEqual(originalLabel, i)) {
                sampleRate = i;
                formatOption.setSelected(true);
                formatOption.setBadgeText(getString(R.string.original));
                formatOption.setLocked(false);
                sampleRateSet = true;
            } else {
                formatOption.setLocked(
                        settings.isSampleRateOptionLocked(i, originalLabel)
                );
            }
            sampleRateList.add(formatOption);
        }
        // When no entry matched, the first one is chosen. MP3 with a 96000 source picks 48000, and
        // a batch picks the "Original" entry.
        if (!sampleRateSet) {
            sampleRate = sampleRateList.get(0).getValue();
            sampleRateList.get(0).setSelected(true);
            sampleRateList.get(0).setLocked(false);
        }
        setSampleRateText(sampleRate);

        // In CBR mode a lossy format needs bitrates that fit the new rate, so the bitrate list is
        // rebuilt too.
        if (isLossy() && encodingType == EncodingType.CBR) {
            updateBitrateList();
        }
    }

    private void loadAudioTracks() {
        // Every track is unchecked and then the first is checked, giving the label "Audio 1". An
        // empty list leaves selectedTrack null and the label "all".
        hasAudioTracks = conversionSession.hasAudioStream();
        audioTracks = conversionSession.getAudioTracks();
        for (final FormatOption option: audioTracks) {
            option.setSelected(false);
        }
        if(!audioTracks.isEmpty()){
            audioTracks.get(0).setSelected(true);
        }
        updateSelectedTrackLabel(audioTracks);
    }

    private void loadSampleRates() {
        // Once sample rates are unlocked, the locks on an existing list are cleared. The list is
        // built only when it is missing or empty.
        if (settings.isSampleRateUnlocked()) {
            settings.setOptionsLocked(sampleRateList, false);
        }
        if (sampleRateList == null || sampleRateList.isEmpty()) {
            updateSampleRateList();
        }
    }

    // ──────────────────────────────────────────────
    // List/data loaders
    // ──────────────────────────────────────────────

    private ArrayList<FormatOption> ensureBitrateList() {
        // Built lazily from the current format and sample rate when the picker opens before any
        // CBR selection.
        if (bitrateList == null || bitrateList.isEmpty()) {
            updateBitrateList();
        }
        return bitrateList;
    }

    private ArrayList<FormatOption> loadFormatList() {
        // The format list is built once; later openings reuse it and only drop the locks after an
        // unlock. Each format is locked relative to the source file's format, and the current
        // outputFormat is checked and unlocked, with the first entry as fallback.
        if (settings.isFormatUnlocked()) {
            settings.setOptionsLocked(formatList, false);
        }
        if (formatList == null) {
            formatList = new ArrayList<>();
            for (String name : getOutputFormats()) {
                formatList.add(new FormatOption(name, settings.isFormatLocked(name, getSourceFormat(fileName))));
            }
            boolean formatSelected = false;
            for (final FormatOption format : formatList) {
                if (!formatSelected && AppUtils.isEqual(outputFormat, format.getValue())) {
                    formatSelected = true;
                    format.setSelected(true);
                    format.setLocked(false);
                }
            }
            if (!formatSelected) {
                formatList.get(0).setSelected(true);
                formatList.get(0).setLocked(false);
            }
        }
        return formatList;
    }

    private ArrayList<FormatOption> loadChannelList() {
        // Built once until resetChannelSelection clears it. Values run from "0" to "9", with
        // suffix labels on 0, 5 and 9. For opus the loop stops after the first entry, and channel
        // always resets to the first value.
        if (channelList == null) {
            channelList = new ArrayList<>();
            for (int index = 0; index < 10; index++) {
                if (index == 0)
                    channelList.add(new FormatOption(String.valueOf(index), "", "",
                            true, " ( " + getString(R.string.mono) + " )"));
                else if (index == 5)
                    channelList.add(new FormatOption(String.valueOf(index), "", "",
                            false, " ( " + getString(R.string._5_1) + " )"));
                else if (index == 9)
                    channelList.add(new FormatOption(String.valueOf(index), "", "",
                            false, " ( " + getString(R.string._9_1) + " )"));
                else
                    channelList.add(new FormatOption(String.valueOf(index)));

                // The comparison with FileFormat.OPUS ignores case, so "opus" and "OPUS" both stop
                // the loop.
                if (outputFormat.equalsIgnoreCase(FileFormat.OPUS.toString()))
                    break;
            }
            channel = channelList.get(0).getValue();
        }
        return channelList;
    }

    private ArrayList<FormatOption> loadSampleRateList() {
        loadSampleRates();
        return sampleRateList;
    }

    // ──────────────────────────────────────────────
    // Visibility helpers
    // ──────────────────────────────────────────────

    private void showListViews() {
        listContainer.setVisibility(View.VISIBLE);
    }

    private void hideListViews() {
        listContainer.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
    }

    private void setBitrateGroupVisible(boolean visible) {
        // Showing the group also switches the CBR and VBR subgroups to match the current encoding
        // type.
        bitrateGroup.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            updateEncodingGroups();
        }
    }

    private void selectCbr() {
        encodingType = EncodingType.CBR;
        // The bitrate list is rebuilt because its options and default depend on the current format
        // and sample rate.
        updateBitrateList();
        updateEncodingGroups();
    }

    private void selectVbr() {
        encodingType = EncodingType.VBR;
        // VBR starts from the first channel option, building the channel list if it does not exist
        // yet.
        channel = loadChannelList().get(0).getValue();
        updateEncodingGroups();
    }

    private void updateEncodingGroups() {
        // In SIMPLE mode neither subgroup is touched.
        if (encodingType == EncodingType.CBR) {
            cbrGroup.setVisibility(View.VISIBLE);
            vbrGroup.setVisibility(View.GONE);
        } else if (encodingType == EncodingType.VBR) {
            cbrGroup.setVisibility(View.GONE);
            vbrGroup.setVisibility(View.VISIBLE);
        }
    }

    // ──────────────────────────────────────────────
    // Parsing helpers
    // ──────────────────────────────────────────────

    private int bitrateForSampleRate(int sampleRate) {
        // Default MP3 bitrate in kbps for a sample rate: 22050 gives 64, and any rate not listed,
        // such as 44100, gives 128.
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

    private Pair<String,Integer> findSelectedTrack(ArrayList<FormatOption> optionsList) {
        // Returns the value and index of the first checked option, or (null, 0) for a null list or
        // when nothing is checked. Callers rely on index 0 as the default.
        if (optionsList != null) {
            for (int i = 0; i < optionsList.size(); i++) {
                if (optionsList.get(i).isSelected())
                    return new Pair<>(optionsList.get(i).getValue(),i);
            }
        }
        return new Pair<>(null,0);
    }

    private void resetChannelSelection() {
        // Dropping the list forces loadChannelList to rebuild it for the current format and reset
        // channel to the first value.
        channelList = null;
        loadChannelList();
        setChannelText(channel);
    }

    private void updateSelectedTrackLabel(ArrayList<FormatOption> optionsList) {
        final Pair<String,Integer> pair = findSelectedTrack(optionsList);
        final int index = pair.getSecond();

        // An index inside the list picks that track and a 1-based label; the second track gives
        // "Audio 2". An index past the end, as with an empty list, means all tracks.
        if (index < optionsList.size())
            selectedTrack = optionsList.get(index);
        else selectedTrack = null;
        String prefix;
        if (selectedTrack == null) {
            prefix = getString(R.string.all);
        } else prefix = "Audio " + (index+1);
        setTrackText(prefix);
    }

    @Override
    public void onStatusChanged(ProcessingStatus threadStatus) {
        // The status is kept for the base class's cancel and progress handling.
        this.processingStatus = threadStatus;
    }

    @Override
    public void onCancel() {
        super.handleCancel();
    }

    @Override
    public void onFailure() {
        super.finishProcessing(false);
    }

    @Override
    public void onSuccess() {
        // Processing is finished first, then the success handling runs.
        super.finishProcessing(true);
        onProcessSuccess();
    }

    @Override
    public void onProgress(float progress, String path, String speed) {
       super.updateProgress(progress, path, speed);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.more_option_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == R.id.help)
            AppUtils.showFaqPage(this);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTerminate() {
        super.handleTermination(true);
    }


    @Override
    protected void retryAnalysis() {
        // A retry runs a full new analysis, which resets the retry counter and creates a new
        // session.
        startAnalysis();
    }

    // utility methods
    private Bundle buildPickerArgs(String title) {
        // Arguments shared by every picker; each dialog adds its own "data" list and, for tracks,
        // the title-and-language flag.
        final Bundle b = new Bundle();
        b.putString("title", title);
        b.putBoolean("ismultiple", true);
        b.putBoolean("divider", true);
        b.putBoolean("endline", false);
        b.putBoolean("radiobutton", true);
        return b;
    }

    private void showAdThen(String msg,
                            String id,
                            boolean rewarded,
                            Runnable onReward,
                            Runnable onSkip) {
        // After "Watch", onReward becomes the reward listener and the ad is shown; the action runs
        // only once a reward is granted. After "Cancel", onSkip is posted on a Handler for the
        // calling thread's Looper, so it runs after the dialog callback returns.
        showRewardDialog("VideoToAudio", rewarded, false, true, msg, settings.getAdDescription(), id, new AdListener() {
            @Override
            public void onWatchAd() {
                rewardedAd.setOnRewardListener(onReward);
                rewardedAd.show(getContextRef());
            }

            @Override
            public void onCancel() {
                if (onSkip != null) {
                    new Handler().post(onSkip);
                }
            }
        });
    }

    private void setFormatText(String text) {
        formatText.setText(text);
    }

    private void setTrackText(String text) {
        trackText.setText(text);
    }

    private void setBitrateText(String value) {
        bitrateText.setText(value);
    }

    private void setChannelText(String value) {
        channelText.setText(value);
    }

    private void setSampleRateText(String value) {
        qualityText.setText(value);
    }

    private void setVolumeText(String value) {
        // Appends a percent sign with a fixed locale: "75" is shown as "75%".
        volumePercentText.setText(String.format(Locale.US, "%s%%", value));
    }

    private int[] getBitrateOptions() {
        // Bitrate options in kbps, ascending. MP3 depends on the sample rate; AC3 goes up to 640,
        // OPUS up to 510, and every other format up to 320.
        final FileFormat format = CodecMapper.getFileFormat(outputFormat);
        switch (format) {
            case MP3:
                return getBitrateOptionsForSampleRate();
            case AC3:
                return new int[]{32, 48, 56, 64, 80, 96, 112, 128,
                        160, 192, 224, 256, 320, 448, 640};
            case OPUS:
                return new int[]{32, 48, 56, 64, 80, 96, 112, 128,
                        160, 192, 224, 256, 320, 448, 510};
            default:
                return new int[]{32, 48, 56, 64, 80, 96, 112, 128,
                        160, 192, 224, 256, 320};
        }
    }

    private int[] getBitrateOptionsForSampleRate() {
        // A rate that cannot be parsed, such as "Original", leaves 0 and falls to the full list
        // from 32 to 320.
        int sampleRate = 0;
        try {
            sampleRate = Integer.parseInt(VideoToAudioActivity.this.sampleRate);
        } catch (Exception e) {
            // do nothing
        }
        switch (sampleRate) {
            case 8000:
                return new int[]{32};
            case 11025:
            case 12000:
                return new int[]{32, 48};
            case 16000:
                return new int[]{32, 48, 56, 64, 80};
            case 22050:
            case 24000:
                return new int[]{32, 48, 56, 64, 80, 96};
            case 32000:
                return new int[]{32, 48, 56, 64, 80, 96, 112, 128, 160};
            case 44100:
            case 48000:
                return new int[]{32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224};
            default:
                return new int[]{32, 48, 56, 64, 80, 96, 112, 128, 160, 192,
                        224, 256, 320};
        }
    }

    private int getMinSampleRate(){
        // Matches only lower-case "ac3"; -1 lets every rate pass the lower bound in
        // updateSampleRateList.
        if(outputFormat!=null && outputFormat.equals("ac3"))
            return 32000;
        else return -1;
    }
    private int findBitrateIndex() {
        // The default is capped just below the source bitrate, and the first list entry at or
        // under the cap is chosen. A 100 kbps source caps MP3 at 99 and picks 96; when nothing
        // fits, the last and lowest entry is chosen.
        int defValue = getDefaultBitrate();
        if(conversionSession!=null && defValue>=conversionSession.getSourceBitrate()){
            defValue = conversionSession.getSourceBitrate() - 1;
        }
        int defIndex = bitrateList.size() - 1;
        for (int i = 0; i < bitrateList.size(); i++) {
            int value = Integer.parseInt(bitrateList.get(i).getValue());
            if (value <= defValue) {
                defIndex = i;
                break;
            }
        }
        return defIndex;
    }

    private int getDefaultBitrate() {
        int sampleRate;
        String outputFormat = this.outputFormat;
        try {
            // An unparseable rate is treated as 48000, so MP3 then defaults to 128. AC3 defaults
            // to 192 and every other format to 128.
            sampleRate = Integer.parseInt(this.sampleRate);
        } catch (Exception e) {
            sampleRate = 48000;
            // do nothing
        }
        FileFormat format = CodecMapper.getFileFormat(outputFormat);
        switch (format) {
            case AC3:
                return 192;
            case MP3:
                return bitrateForSampleRate(sampleRate);
            default:
                return 128;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only the CBR and VBR radios change the encoding type; other ids are ignored.
        switch (checkedId) {
            case R.id.radio_cbr:
                selectCbr();
                break;
            case R.id.radio_vbr:
                selectVbr();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the start button is handled here.
            case R.id.startButton:
                startConversion();
                break;
        }
    }

    private String getSampleRateForProcessing() {
        // Returns null, meaning keep the source rate, when either the "Original" entry or the
        // source's own rate is chosen. With originalLabel "44100", choosing "44100" gives null and
        // "22050" gives "22050".
        if (AppUtils.isEqual(sampleRate, getString(R.string.original)) ||
                AppUtils.isEqual(sampleRate, originalLabel))
            return null;
        else
            return sampleRate;
    }

    private void onUserTypeChanged(User.Type userType) {
        // Badges depend on the user type, so they are refreshed when it changes, but only after
        // the views are bound.
        if (!isLayoutInflated) return;
        refreshLabels();
    }

    private void onPresetChanged(Boolean value) {
        // Only a true value triggers a badge refresh; false is ignored.
        if (!isLayoutInflated || !value) return;
        refreshLabels();
    }
}
