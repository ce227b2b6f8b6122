/*
 * Lets the user create or edit a video output profile: container format, resolution, frame rate,
 * video and audio codec, quality level, rotation and flip, plus a name and a default flag. The
 * profile arrives serialized in the fragment arguments. restoreFromArguments copies its fields
 * into the selection fields and fills any gaps from the default row of each option list, then
 * bindViews pushes those values through the apply methods that update the labels. Each value row
 * opens an OptionSheet picker whose presenter hands the checked row back to an apply method, and
 * several apply methods move the video codec off copy when a setting needs re-encoding. Saving
 * writes the fields back into the same profile object and reports it to a listener found among the
 * parent fragments or the activity.
 */
package app.profile;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.ffmpeg.BaseCommandBuilder;
import app.ffmpeg2.VideoCommandBuilder;
import options.OptionSheetPresenter;
import app.util.AppUtils;
import app.util.ScreenNavigationStats;

import com.arthenica.ffmpegkit.util.Pair;
import com.draranor.audio_video_manager.R;
import com.draranor.audio_video_manager._enum.Codec;
import com.draranor.audio_video_manager._enum.Resolution2;
import com.draranor.audio_video_manager._enum.VideoFlip;
import com.draranor.audio_video_manager.model.OutputFormat;
import com.draranor.audio_video_manager.model.ProcessingInfo;
import com.draranor.audio_video_manager.model.StreamInfo;

import java.util.ArrayList;
import java.util.Arrays;

public class VideoProfileEditorFragment extends Fragment {

   
    /**
     * Callback for the result of saveProfile: onProfileCreated fires when the fragment was opened
     * in creation mode, onProfileUpdated otherwise, and both receive the same mutated profile
     * instance.
     */
    public interface ProfileEditorListener {
        void onProfileUpdated(OutputFormat updatedProfile);

        void onProfileCreated(OutputFormat newProfile);
    }

   
    /**
     * Resolved in onAttach and possibly left null; saveProfile checks for null, so with no
     * listener a valid save changes the profile object but notifies nobody.
     */
    private ProfileEditorListener listener;

    /**
     * Argument keys shared by newInstance and restoreFromArguments; KEY_IS_CREATING is also reused
     * as a saved-state key.
     */
    private static final String KEY_PROFILE = "KEY_PROFILE";
    private static final String KEY_IS_CREATING = "KEY_IS_CREATING";

    private Button saveButton;
    private EditText nameEditText;
    private CheckBox optionCheckBox;

    /**
     * dispatchRotationClick is the flip value label (R.id.flipValue), and dispatchQualityClick is
     * the view that tintLabels colours along with qualityText.
     */
    private TextView titleText, nameLabel, advancedText, formatText,
            resolutionText, fpsText, videoCodecText, audioCodecText,
            qualityText, rotationText, dispatchRotationClick;
    private TextView dispatchQualityClick;

    /**
     * Chooses both the title text and which listener callback saveProfile invokes.
     */
    private boolean isCreating;
    /**
     * The profile being edited; saveProfile mutates this same object rather than building a new
     * one, and restore and bind code dereference it without a null check.
     */
    private OutputFormat profile;

    /**
     * Option lists for the pickers. Format, resolution, fps, quality, rotation and flip are built
     * once and then reused, so their checked flags reflect the selection at first build. The video
     * and audio codec lists are rebuilt on every request because they depend on the current format
     * and copy mode.
     */
    private ArrayList formatOptions;
    private ArrayList resolutionOptions;
    private ArrayList fpsOptions;
    private ArrayList videoCodecOptions;
    private ArrayList audioCodecOptions;
    private ArrayList qualityOptions;
    private ArrayList rotationOptions;
    private ArrayList flipOptions;
    /**
     * Set by applyRotation and applyFlip; isCopyMode needs both false before the copy codec is
     * offered.
     */
    private boolean hasRotation = false, hasFlip = false;
    /**
     * True when the current video codec is one of the groups listed in refreshCodecDependentState.
     * It blocks the quality picker and switches the label tint to the warning colour.
     */
    private boolean isH264 = false;
    /**
     * Set at the end of bindViews; onViewStateRestored refreshes labels only when it is true,
     * because the label setters dereference the bound views.
     */
    private boolean viewsReady = false;

    /**
     * audioCodec holds the selected audio codec and dispatchAudioCodecClick the selected video
     * codec. Codec.FAST stands for the copy row and Codec.RECOMMENDED for the recommended row, as
     * applyVideoCodec and applyAudioCodec assign them.
     */
    private Codec audioCodec, dispatchAudioCodecClick;

    private Resolution2 resolution;
    /**
     * Selected values as strings: dispatchFormatClick is the frame rate, dispatchResolutionClick
     * the quality level, dispatchOptionRowClick the rotation and dispatchOptionCheckClick the
     * container format. Each is saved and read back under the matching SELECTED_* key.
     */
    private String dispatchFormatClick, dispatchResolutionClick, dispatchOptionRowClick,
            dispatchOptionCheckClick;
    private VideoFlip flip;

    /**
     * Container choices for the format picker. Row 0, "Original", is the one checked when no
     * format is set, and several methods compare against that literal to detect the keep-source
     * case.
     */
    private final String[] formatNames = {"Original", "mp4", "3gp",
            "mov", "flv", "mkv", "avi", "mpg", "mpeg", "ts", "mts",
            "m4v", "vob", "f4v", "webm", "wmv"};

    
    /**
     * The profile goes into the arguments by serialization, so the fragment edits its own
     * deserialized copy. A non-null profile is required because restoreFromArguments reads its
     * fields directly.
     */
    public static VideoProfileEditorFragment newInstance(
            OutputFormat profile, boolean isProfileCreation) {
        Bundle args = new Bundle();
        args.putSerializable(KEY_PROFILE, profile);
        args.putBoolean(KEY_IS_CREATING, isProfileCreation);
        VideoProfileEditorFragment fragment = new VideoProfileEditorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    
    /**
     * The listener lookup walks up the parent-fragment chain and takes the first ancestor that
     * implements ProfileEditorListener. The activity is used only when no ancestor matches. Any
     * exception during the lookup is swallowed and listener stays as it was.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
           
            // The loop exits either on a matching ancestor or with parent null after passing the
            // top fragment, so the non-null check below also means a match was found.
            Fragment parent = getParentFragment();
            while (parent != null) {
                if (parent instanceof ProfileEditorListener) break;
                parent = parent.getParentFragment();
            }
            if (parent != null) {
                listener = (ProfileEditorListener) parent;
            }
           
            if (parent == null && getActivity() instanceof ProfileEditorListener) {
                listener = (ProfileEditorListener) getActivity();
            }
        } catch (Exception e) {
           
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same screen name is logged again in onResume, so a first display records it twice.
        ScreenNavigationStats.logScreenNavigation(getContext(),"VidConvPrflEdtFragment");
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_profile_editor2, container, false);
    }

   
    @Override
    public void onResume() {
        super.onResume();
        ScreenNavigationStats.logScreenNavigation(getContext(),"VidConvPrflEdtFragment");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
       
        // Arguments are re-read on every view creation. Saved-state values, if any, overwrite
        // these fields afterwards in onViewStateRestored, which the fragment framework calls after
        // onViewCreated.
        restoreFromArguments(getArguments());
        bindViews(view);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // With no saved state, the argument values and labels set in bindViews stay in place.
        if (savedInstanceState == null) return;

        // The keys are read with the same field pairing that onSaveInstanceState writes; renaming
        // a key means changing both methods.
        isCreating = savedInstanceState.getBoolean(KEY_IS_CREATING);
        dispatchOptionCheckClick = savedInstanceState.getString("SELECTED_FORMAT");
        resolution = (Resolution2) savedInstanceState.getSerializable("SELECTED_RESOLUTION");
        dispatchFormatClick = savedInstanceState.getString("SELECTED_FPS");
        dispatchAudioCodecClick = (Codec) savedInstanceState.getSerializable("SELECTED_VIDEO_CODEC");
        audioCodec = (Codec) savedInstanceState.getSerializable("SELECTED_AUDIO_CODEC");
        dispatchResolutionClick = savedInstanceState.getString("SELECTED_VIDEO_QUALITY");
        dispatchOptionRowClick = savedInstanceState.getString("SELECTED_ROTATION");
        flip = (VideoFlip) savedInstanceState.getSerializable("SELECTED_FLIP");

        // Labels are set directly instead of through the apply methods, so only rotation and flip
        // recompute hasRotation and hasFlip and may move the codec off copy. The video codec
        // setter still refreshes the warning tint and the minimum frame rate.
        if (viewsReady) {
            setFormatLabel(dispatchOptionCheckClick);
            setResolutionLabel(resolution);
            setFpsLabel(dispatchFormatClick);
            setVideoCodecLabel(codecToString(dispatchAudioCodecClick));
            setAudioCodecLabel(codecToString(audioCodec));
            setQualityLabel(dispatchResolutionClick);
            applyRotation(dispatchOptionRowClick);
            applyFlip(flip);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the current selections, not the profile object. The profile itself is rebuilt
        // from the arguments on recreation and then overlaid with these values.
        outState.putBoolean(KEY_IS_CREATING, isCreating);
        outState.putString("SELECTED_FORMAT", dispatchOptionCheckClick);
        outState.putSerializable("SELECTED_RESOLUTION", resolution);
        outState.putString("SELECTED_FPS", dispatchFormatClick);
        outState.putSerializable("SELECTED_VIDEO_CODEC", dispatchAudioCodecClick);
        outState.putSerializable("SELECTED_AUDIO_CODEC", audioCodec);
        outState.putString("SELECTED_VIDEO_QUALITY", dispatchResolutionClick);
        outState.putString("SELECTED_ROTATION", dispatchOptionRowClick);
        outState.putSerializable("SELECTED_FLIP", flip);
    }

   
    /**
     * For each field the profile's value wins. A null value is replaced by the name of the checked
     * row of a freshly built option list, so the default is whatever that list checks first. For
     * example, a null format builds the format list with "Original" checked at row 0, and the
     * pair's first element yields "Original".
     */
    private void restoreFromArguments(@Nullable Bundle args) {
        if (args == null) return;
        isCreating = args.getBoolean(KEY_IS_CREATING);
        profile = (OutputFormat) args.getSerializable(KEY_PROFILE);

       
        // These create calls run while the fields are still null, so the lists get their default
        // checked rows and stay cached with those flags.
        dispatchOptionCheckClick = profile.getFormat();
        if (dispatchOptionCheckClick == null) {
            createFormatOptions();
            Pair p = findSelectedPair(formatOptions);
            dispatchOptionCheckClick = (String) p.getFirst();
        }
        // findSelectedResolution falls back to row 0, "Original", if no row reports a match.
        resolution = profile.getResolution();
        if (resolution == null) {
            createResolutionOptions();
            resolution = findSelectedResolution(resolutionOptions);
        }
        // A null fps checks the "Original" row in createFpsOptions, so the fallback is "Original".
        dispatchFormatClick = profile.getFps();
        if (dispatchFormatClick == null) {
            createFpsOptions();
            Pair p = findSelectedPair(fpsOptions);
            dispatchFormatClick = (String) p.getFirst();
        }
        // A null quality checks row "3" in createQualityOptions, so that becomes the stored
        // quality.
        dispatchResolutionClick = profile.getVideoQuality();
        if (dispatchResolutionClick == null) {
            createQualityOptions();
            Pair p = findSelectedPair(qualityOptions);
            dispatchResolutionClick = (String) p.getFirst();
        }
        // A null rotation checks the first row, "0".
        dispatchOptionRowClick = profile.getRotation();
        if (dispatchOptionRowClick == null) {
            createRotationOptions();
            Pair p = findSelectedPair(rotationOptions);
            dispatchOptionRowClick = (String) p.getFirst();
        }
        // A stored flip string goes straight to VideoFlip.valueOf, so it must equal a constant
        // name; saveProfile writes flip.getFlipType(), and the list path turns spaces back into
        // underscores before the lookup.
        if (profile.getFlip() == null) {
            createFlipOptions();
            flip = findFlipFromList(flipOptions);
        } else {
            flip = VideoFlip.valueOf(profile.getFlip());
        }
        
    }

    /**
     * Besides binding views, this wires every click handler and replays the current selections in
     * a fixed order: format first, which resets both codecs to copy or recommended, then
     * resolution, fps, rotation and flip, which may move a copy video codec to recommended.
     * refreshCodecs runs last so a codec stored in the profile overrides those resets.
     */
    private void bindViews(@NonNull View v) {
        saveButton = v.findViewById(R.id.variableButton);
        nameEditText = v.findViewById(R.id.nameEditText);
        optionCheckBox = v.findViewById(R.id.checkBox);
        titleText = v.findViewById(R.id.title);
        nameLabel = v.findViewById(R.id.naming);
        advancedText = v.findViewById(R.id.advancedText);
        formatText = v.findViewById(R.id.formatValue);
        resolutionText = v.findViewById(R.id.resolutionValue);
        fpsText = v.findViewById(R.id.fpsValue);
        videoCodecText = v.findViewById(R.id.vCodecValue);
        audioCodecText = v.findViewById(R.id.aCodecValue);
        qualityText = v.findViewById(R.id.qualityValue);
        rotationText = v.findViewById(R.id.rotationValue);
        // The flip value label is kept in dispatchRotationClick and receives the flip picker click
        // below.
        dispatchRotationClick = v.findViewById(R.id.flipValue);
        // Only used as a tint target in tintLabels.
        dispatchQualityClick = v.findViewById(R.id.vCodecSE);

        // The name field is filled only when the profile already has a non-empty name, so a new
        // profile shows the empty field.
        titleText.setText(isCreating ? getString(R.string.create_profile) : getString(R.string.adjust_profile));
        if (profile.getName() != null && !profile.getName().isEmpty()) {
            nameEditText.setText(profile.getName());
        }
        optionCheckBox.setChecked(profile.isDefault());

        // Listeners
        saveButton.setOnClickListener(view -> saveProfile(view));
        // Tapping either the name label or the advanced text toggles the default checkbox.
        nameLabel.setOnClickListener(view -> onOptionRowClick(view));
        advancedText.setOnClickListener(view -> onOptionCheckClick(view));
        formatText.setOnClickListener(view -> onFormatClick(view));
        resolutionText.setOnClickListener(view -> onResolutionClick(view));
        fpsText.setOnClickListener(view -> onFpsClick(view));
        videoCodecText.setOnClickListener(view -> onVideoCodecClick(view));
        audioCodecText.setOnClickListener(view -> onAudioCodecClick(view));
        qualityText.setOnClickListener(view -> onQualityClick(view));
        rotationText.setOnClickListener(view -> onRotationClick(view));
        dispatchRotationClick.setOnClickListener(view -> onFlipClick(view));

        // Apply current values
        applyFormat(dispatchOptionCheckClick);
        applyResolution(resolution);
        applyFps(dispatchFormatClick);
        setVideoCodecLabel(codecToString(dispatchAudioCodecClick));
        setAudioCodecLabel(codecToString(audioCodec));
        applyQuality(dispatchResolutionClick);
        applyRotation(dispatchOptionRowClick);
        applyFlip(flip);
        // In bindViews applyFormat has already set both codecs to non-null values, so
        // refreshCodecs takes the profile's stored codecs whenever the profile has them.
        refreshCodecs();
        // Marks the views as bound so onViewStateRestored may touch the labels.
        viewsReady = true;


    }

    /**
     * Saves only when the name is non-blank after trimming. The untrimmed text is stored, and
     * every current selection is written into the profile through its chained setters.
     */
    private void saveProfile(View view) {
        // A blank or whitespace-only name falls to the else branch, which focuses the field and
        // shows an error instead of saving.
        if (nameEditText.getText() != null && !nameEditText.getText().toString().trim().isEmpty()) {
            // The codecs are stored as display strings via codecToString, and the flip as its
            // flip-type string; restoreFromArguments and refreshCodecs parse these same forms
            // back.
            profile.setName(nameEditText.getText().toString())
                    .setDefault(optionCheckBox.isChecked())
                    .setFormat(dispatchOptionCheckClick)
                    .setResolution(resolution)
                    .setFps(dispatchFormatClick)
                    .setVideoCodec(codecToString(dispatchAudioCodecClick))
                    .setAudioCodec(codecToString(audioCodec))
                    .setVideoQuality(dispatchResolutionClick)
                    .setRotation(dispatchOptionRowClick)
                    .setFlip(flip.getFlipType());
            // The mode flag picks the callback; with a null listener neither branch runs.
            if (isCreating && listener != null) {
                listener.onProfileCreated(profile);
            } else if (!isCreating && listener != null) {
                listener.onProfileUpdated(profile);
            }
        } else {
            // A SecurityException from focusing or setting the error is ignored, leaving the
            // profile unsaved.
            try {
                nameEditText.requestFocus();
                nameEditText.setError(getString(R.string.information_missing));
            } catch (SecurityException ignored) {
            }
        }
    }

    private void onFormatClick(View view) {
        // A tap is dropped while AppUtils reports an active cooldown, and each accepted tap starts
        // a new one, so rapid taps on any value row open at most one picker. The same guard
        // appears in every picker click handler below.
        if (AppUtils.isAdCooldownActive()) return;
        AppUtils.startAdCooldown();
        openFormatPicker();
    }

    private void onResolutionClick(View view) {
        if (AppUtils.isAdCooldownActive()) return;
        AppUtils.startAdCooldown();
        openResolutionPicker();
    }

    private void onFpsClick(View view) {
        if (AppUtils.isAdCooldownActive()) return;
        AppUtils.startAdCooldown();
        openFpsPicker();
    }

    private void onVideoCodecClick(View view) {
        if (AppUtils.isAdCooldownActive()) return;
        AppUtils.startAdCooldown();
        openVideoCodecPicker();
    }

    private void onAudioCodecClick(View view) {
        if (AppUtils.isAdCooldownActive()) return;
        AppUtils.startAdCooldown();
        openAudioCodecPicker();
    }

    private void onQualityClick(View view) {
        if (AppUtils.isAdCooldownActive()) return;
        AppUtils.startAdCooldown();
        openQualityPicker();
    }

    private void onRotationClick(View view) {
        if (AppUtils.isAdCooldownActive()) return;
        AppUtils.startAdCooldown();
        openRotationPicker();
    }

    private void onFlipClick(View view) {
        if (AppUtils.isAdCooldownActive()) return;
        AppUtils.startAdCooldown();
        openFlipPicker();
    }

    /**
     * No cooldown here: toggling the checkbox opens no sheet.
     */
    private void onOptionRowClick(View view) {
        toggleOptionCheckBox();
    }

    private void onOptionCheckClick(View view) {
        toggleOptionCheckBox();
    }


    /**
     * Resolves both codecs. Each one is parsed from the profile's stored string only when the
     * profile has one and a codec is already selected. Otherwise the codec list for the current
     * format is rebuilt and its checked row, or row 0 (recommended), is parsed. Both labels are
     * then refreshed, which also updates the warning tint and the minimum frame rate.
     */
    private void refreshCodecs() {
        if (profile.getVideoCodec() != null && dispatchAudioCodecClick != null) {
            dispatchAudioCodecClick = BaseCommandBuilder.parseVideoCodec(profile.getVideoCodec());
        } else {
            createVideoCodecOptions(dispatchOptionCheckClick);
            dispatchAudioCodecClick = findCodecForList(videoCodecOptions, true);
        }

        // Same rule for audio; on the fallback path the copy row is checked when audioCodec is
        // null, since createAudioCodecOptions checks copy for a null codec.
        if (profile.getAudioCodec() != null && audioCodec != null) {
            audioCodec = BaseCommandBuilder.parseAudioCodec(profile.getAudioCodec());
        } else {
            createAudioCodecOptions(dispatchOptionCheckClick);
            audioCodec = findCodecForList(audioCodecOptions, false);
        }
        setVideoCodecLabel(codecToString(dispatchAudioCodecClick));
        setAudioCodecLabel(codecToString(audioCodec));
    }

    /**
     * Copy is only possible when resolution and fps are both "Original" and there is no rotation
     * or flip; the container format is not part of this test. Callers must have a non-null
     * resolution, because its label is read directly.
     */
    private boolean isCopyMode() {
        return stringsMatch(resolution.getLabel(), "Original") &&
                stringsMatch(dispatchFormatClick, "Original") &&
                !hasRotation && !hasFlip;
    }

    private void toggleOptionCheckBox() {
        optionCheckBox.setChecked(!optionCheckBox.isChecked());
    }

  
    /**
     * mpeg1video is not allowed below 23 fps: such an fps is raised to 23.98 through applyFps,
     * which accepts it because 23.98 is not below 23. For example, fps "15" becomes "23.98". A
     * non-numeric fps such as "Original" throws in parseDouble and is left alone.
     */
    private void enforceMinFrameRate() {
        try {
            if (dispatchAudioCodecClick == Codec.mpeg1video &&
                    Double.parseDouble(dispatchFormatClick) < 23) {
                applyFps("23.98");
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The format sheet receives the cached format list; the chosen name is passed to applyFormat,
     * which also resets both codecs.
     */
    private void openFormatPicker() {
        Bundle args = createPickerArgs(this.getString(R.string.output_format));
        args.putSerializable("data", createFormatOptions());

        // Only onSelectionsChanged carries the result; the other presenter methods return fixed
        // values in every picker here.
        showPicker("FRAGMENT_FORMAT", args, new OptionSheetPresenter() {
            @Override
            public void onSelectionsChanged(ArrayList checkList) {
                // If no row is checked, the pair is (null, 0) and a null format is applied.
                Pair pair = findSelectedPair(checkList);
                String key = (String) pair.getFirst();
                applyFormat(key);
            }

            @Override
            public void onItemSelected(ProcessingInfo.StreamOperationType operationType) {
            }

            @Override
            public int checkSelections(ArrayList checkList) {
                return 1;
            }

            @Override
            public int checkItem(ProcessingInfo.StreamOperationType operationType) {
                return 0;
            }

            @Override
            public boolean setDeleteState(boolean isForceClose) {
                return false;
            }
        });
    }

    /**
     * Resolution accepts custom entries, so the list returned by the sheet replaces
     * resolutionOptions to keep any added row for the next opening.
     */
    private void openResolutionPicker() {
        Bundle args = createPickerArgs(getString(R.string.resolution));
        args.putSerializable("data", createResolutionOptions());
        args.putBoolean("canAddCustomValue", true);
        args.putBoolean("requestForResolution", true);
        args.putSerializable("original_resolution", null);
        args.putBoolean("is_batch_process", true);

        showPicker("FRAGMENT_RESOLUTION", args, new OptionSheetPresenter() {
            @Override
            public void onSelectionsChanged(ArrayList checkList) {
                // Stored before reading the selection so a custom resolution survives; the pair's
                // second element is the checked row index, or 0 if none is checked.
                resolutionOptions = checkList;
                Pair pair = findSelectedPair(checkList);
                // The row's Resolution2 is applied instead of its name, so a custom entry keeps
                // its full resolution data.
                StreamInfo info = (StreamInfo) checkList.get((int) pair.getSecond());
                Resolution2 description = info.getResolution();
                applyResolution(description);
            }

            @Override
            public void onItemSelected(ProcessingInfo.StreamOperationType operationType) {
            }

            @Override
            public int checkSelections(ArrayList checkList) {
                return 1;
            }

            @Override
            public int checkItem(ProcessingInfo.StreamOperationType operationType) {
                return 1;
            }

            @Override
            public boolean setDeleteState(boolean isForceClose) {
                return false;
            }
        });
    }

    /**
     * Fps also accepts custom values, and the returned list replaces fpsOptions for the same
     * reason as resolution.
     */
    private void openFpsPicker() {
        Bundle args = createPickerArgs(getString(R.string.output_format));
        args.putSerializable("data", createFpsOptions());
        args.putBoolean("canAddCustomValue", true);
        args.putBoolean("requestForResolution", false);

        showPicker("FRAGMENT_FPS", args, new OptionSheetPresenter() {
            @Override
            public void onSelectionsChanged(ArrayList checkList) {
                // The applied key can be refused by applyFps when the video codec is mpeg1video
                // and the value is below 23; the list then still holds the new check while the
                // field keeps the old value.
                fpsOptions = checkList;
                Pair pair = findSelectedPair(checkList);
                String key = (String) pair.getFirst();
                applyFps(key);
            }

            @Override
            public void onItemSelected(ProcessingInfo.StreamOperationType operationType) {
            }

            @Override
            public int checkSelections(ArrayList checkList) {
                return 1;
            }

            @Override
            public int checkItem(ProcessingInfo.StreamOperationType operationType) {
                return 0;
            }

            @Override
            public boolean setDeleteState(boolean isForceClose) {
                return false;
            }
        });
    }

    /**
     * The list is rebuilt for the current format, so its rows and their positions depend on format
     * and copy mode; computeSelectionIndex relies on that layout.
     */
    private void openVideoCodecPicker() {
        Bundle args = createPickerArgs(getString(R.string.video_codec));
        args.putSerializable("data", createVideoCodecOptions(dispatchOptionCheckClick));

        showPicker("FRAGMENT_VIDEO_CODEC", args, new OptionSheetPresenter() {
            @Override
            public void onSelectionsChanged(ArrayList checkList) {
                Pair pair = findSelectedPair(checkList);
                // The row index becomes a codec mode before applying. For example, row 0 is
                // recommended (mode 2), and row 1 is copy (mode 1) in copy mode, otherwise the
                // container's default codec (mode 0).
                int index = computeSelectionIndex((Integer) pair.getSecond(), true);
                applyVideoCodec((String) pair.getFirst(), index);
            }

            @Override
            public void onItemSelected(ProcessingInfo.StreamOperationType operationType) {
            }

            @Override
            public int checkSelections(ArrayList checkList) {
                return 1;
            }

            @Override
            public int checkItem(ProcessingInfo.StreamOperationType operationType) {
                return 1;
            }

            @Override
            public boolean setDeleteState(boolean isForceClose) {
                return false;
            }
        });
    }

    /**
     * Audio lists always start with recommended then copy, so computeSelectionIndex maps row 1 to
     * copy for audio regardless of copy mode.
     */
    private void openAudioCodecPicker() {
        Bundle args = createPickerArgs(getString(R.string.audio_codec));
        args.putInt("default", 0);
        args.putSerializable("data", createAudioCodecOptions(dispatchOptionCheckClick));

        showPicker("FRAGMENT_AUDIO_CODEC", args, new OptionSheetPresenter() {
            @Override
            public void onSelectionsChanged(ArrayList checkList) {
                Pair pair = findSelectedPair(checkList);
                int index = computeSelectionIndex((Integer) pair.getSecond(), false);
                applyAudioCodec((String) pair.getFirst(), index);
            }

            @Override
            public void onItemSelected(ProcessingInfo.StreamOperationType operationType) {
            }

            @Override
            public int checkSelections(ArrayList checkList) {
                return 1;
            }

            @Override
            public int checkItem(ProcessingInfo.StreamOperationType operationType) {
                return 1;
            }

            @Override
            public boolean setDeleteState(boolean isForceClose) {
                return false;
            }
        });
    }

    /**
     * For codecs flagged by isH264 the picker never opens: an informational dialog listing quality
     * side effects is shown instead and the method returns.
     */
    private void openQualityPicker() {
        if (isH264) {
            String msg = getString(R.string.do_you_really_want_to_adjust_this_value) + "\n" +
                    "\n\t\t\u2022 " + getString(R.string.video_will_be_blur) + "\n" +
                    "\n\t\t\u2022 " + getString(R.string.video_artifact_could_be_seen) + "\n" +
                    "\n\t\t\u2022 " + getString(R.string.video_contain_less_detail) + "\n" +
                    "\n\t\t\u2022 " + getString(R.string.video_motion_may_be_affected) + "\n" +
                    "\n\t\t\u2022 " + getString(R.string.video_color_may_be_affected);

            // The dialog is given a null callback, so dismissing it leaves the quality unchanged.
            AppUtils.showSimpleDialog(getContext(), getResources().getString(R.string.confirmation), msg, false, null);
            return;
        }

        // Quality sheets carry a warning text and radio buttons in addition to the common picker
        // arguments.
        Bundle args = createPickerArgs(getString(R.string.quality));
        args.putSerializable("data", createQualityOptions());
        args.putBoolean("showWarningMessage", true);
        args.putString("warningMessage", getString(R.string.quality_option_message));
        args.putBoolean("radiobutton", true);

        showPicker("FRAGMENT_VIDEO_QUALITY", args, new OptionSheetPresenter() {
            @Override
            public void onSelectionsChanged(ArrayList checkList) {
                Pair pair = findSelectedPair(checkList);
                String key = (String) pair.getFirst();
                applyQuality(key);
            }

            @Override
            public void onItemSelected(ProcessingInfo.StreamOperationType operationType) {
            }

            @Override
            public int checkSelections(ArrayList checkList) {
                return 1;
            }

            @Override
            public int checkItem(ProcessingInfo.StreamOperationType operationType) {
                return 0;
            }

            @Override
            public boolean setDeleteState(boolean isForceClose) {
                return false;
            }
        });
    }

    /**
     * Rotation rows are named "0", "90", "-90" and "180"; applyRotation parses the chosen name to
     * decide whether rotation is active.
     */
    private void openRotationPicker() {
        Bundle args = createPickerArgs(getString(R.string.rotation));
        args.putSerializable("data", createRotationOptions());

        showPicker("FRAGMENT_ROTATION", args, new OptionSheetPresenter() {
            @Override
            public void onSelectionsChanged(ArrayList checkList) {
                Pair pair = findSelectedPair(checkList);
                String key = (String) pair.getFirst();
                applyRotation(key);
            }

            @Override
            public void onItemSelected(ProcessingInfo.StreamOperationType operationType) {
            }

            @Override
            public int checkSelections(ArrayList checkList) {
                return 1;
            }

            @Override
            public int checkItem(ProcessingInfo.StreamOperationType operationType) {
                return 0;
            }

            @Override
            public boolean setDeleteState(boolean isForceClose) {
                return false;
            }
        });
    }

    /**
     * Flip rows show the flip type with underscores replaced by spaces.
     */
    private void openFlipPicker() {
        Bundle args = createPickerArgs(getString(R.string.flip));
        args.putSerializable("data", createFlipOptions());

        showPicker("FRAGMENT_FLIP", args, new OptionSheetPresenter() {
            @Override
            public void onSelectionsChanged(ArrayList checkList) {
                Pair pair = findSelectedPair(checkList);
                String key = (String) pair.getFirst();
                // Spaces are turned back into underscores so the display name can be looked up as
                // a VideoFlip constant name.
                applyFlip(VideoFlip.valueOf(key.replaceAll(" ", "_")));
            }

            @Override
            public void onItemSelected(ProcessingInfo.StreamOperationType operationType) {
            }

            @Override
            public int checkSelections(ArrayList checkList) {
                return 1;
            }

            @Override
            public int checkItem(ProcessingInfo.StreamOperationType operationType) {
                return 0;
            }

            @Override
            public boolean setDeleteState(boolean isForceClose) {
                return false;
            }
        });
    }

    /**
     * Base arguments every picker starts from; callers add the "data" list and any picker-specific
     * flags on top.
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
     * The sheet is a child of this fragment, so it is tied to this fragment's lifecycle, and the
     * tag tells the pickers apart.
     */
    private void showPicker(String tag, Bundle args, OptionSheetPresenter presenter) {
        OptionSheet sheet = new OptionSheet();
        sheet.setArguments(args);
        sheet.setPresenter(presenter);
        // When AppUtils reports the context as not alive the sheet is built but never shown.
        if (AppUtils.isContextAlive(getContext(), this))
            sheet.show(getChildFragmentManager(), tag);
    }

    /**
     * Changing the format resets both codecs. The video codec becomes copy (FAST) when isCopyMode
     * holds and recommended otherwise, and the audio codec always becomes copy. Example:
     * resolution "Original", fps "Original", no rotation or flip gives video copy; any of those
     * changed gives video recommended.
     */
    private void applyFormat(String key) {
        dispatchOptionCheckClick = key;
        setFormatLabel(key);

        // Mode 1 maps to Codec.FAST and mode 2 to Codec.RECOMMENDED in applyVideoCodec; the string
        // is only the label.
        if (isCopyMode()) {
            applyVideoCodec(getString(R.string.copy), 1);
        } else {
            applyVideoCodec(this.getString(R.string.recommended), 2);
        }
        applyAudioCodec(getString(R.string.copy), 1);
       
    }

    /**
     * Rejects frame rates below 23 while mpeg1video is selected by showing a dialog and keeping
     * the old value. A non-numeric key such as "Original" throws in parseDouble, is caught, and is
     * accepted.
     */
    private void applyFps(String key) {

        try {
            if (dispatchAudioCodecClick == Codec.mpeg1video &&
                    Double.parseDouble(key) < 23) {
                AppUtils.showSimpleDialog(getContext(), getString(R.string.confirmation),
                        getString(R.string.fps_value_of_validation), false, null);
                return;
            }
        } catch (Exception ignored) {
        }
        // Any fps other than "Original" rules out copy, so a copy video codec is moved to
        // recommended; explicit codecs are kept.
        dispatchFormatClick = key;
        setFpsLabel(key);
        if (!stringsMatch(dispatchFormatClick, "Original")) {
            if (dispatchAudioCodecClick == Codec.FAST) {
                applyVideoCodec(getString(R.string.recommended), 2);
            }
        }
    }


    // Maps the picked row to a codec mode: 0 = explicit codec, 1 = copy, 2 = recommended
    private int computeSelectionIndex(int index, boolean isVideoCodec) {
        // Rows past the first two are always explicit codec names in both lists.
        if (index > 1) return 0;
        if (index == 0) return 2;
        // The video list includes a copy row only in copy mode. Otherwise row 1 is the container's
        // default codec and must be parsed like any named codec.
        if (index == 1 && isVideoCodec) {
            if (isCopyMode()) {
                return 1;
            } else {
                return 0;
            }
        } else if (index == 1 && !isVideoCodec) {
            // Audio lists always put copy at row 1.
            return 1;
        }
        return 0;
    }

    /**
     * A resolution other than "Original" rules out copy, so a copy video codec becomes
     * recommended. The description must be non-null because its label is read.
     */
    private void applyResolution(Resolution2 description) {
        resolution = description;
        setResolutionLabel(description);

        if (!stringsMatch(description.getLabel(), "Original")) {
            if (dispatchAudioCodecClick == Codec.FAST) {
                applyVideoCodec(getString(R.string.recommended), 2);
            }
        }
    }

    /**
     * Mode 0 parses the shown name into a Codec; modes 1 and 2 ignore the name and store FAST or
     * RECOMMENDED. The label setter then recomputes the warning tint and enforces the mpeg1video
     * frame rate floor.
     */
    private void applyVideoCodec(String key, int index) {
        dispatchAudioCodecClick = (index == 0)
                ? BaseCommandBuilder.parseVideoCodec(key)
                : (index == 1) ? Codec.FAST : Codec.RECOMMENDED;
        setVideoCodecLabel(key);
       
    }

    /**
     * Same mode mapping as applyVideoCodec, for audio. The audio label setter has no tint or frame
     * rate side effects.
     */
    private void applyAudioCodec(String key, int index) {
        audioCodec = (index == 0)
                ? BaseCommandBuilder.parseAudioCodec(key)
                : (index == 1) ? Codec.FAST : Codec.RECOMMENDED;
        setAudioCodecLabel(key);
    }

    /**
     * Quality is only stored and labelled; it does not influence the codec.
     */
    private void applyQuality(String key) {
        dispatchResolutionClick = key;
        setQualityLabel(key);
        
    }

    /**
     * The rotation string is labelled and then parsed. If parsing fails rotateVal stays 0, which
     * counts as no rotation. Example: "90" or "-90" sets hasRotation and moves a copy codec to
     * recommended, while "0" clears it.
     */
    private void applyRotation(String key) {
        dispatchOptionRowClick = key;
        setRotationLabel(key);
        int rotateVal = 0;
        try {
            // Characters outside the kept set are stripped before parsing.
            rotateVal = Integer.parseInt(key.replaceAll("[^\\d-+.]", ""));
        } catch (NumberFormatException ignored) {
        }
        // Stored for isCopyMode; a non-zero rotation disables copy until it is set back to 0.
        hasRotation = rotateVal != 0;
        if (hasRotation) {
            if (dispatchAudioCodecClick == Codec.FAST) {
                applyVideoCodec(getString(R.string.recommended), 2);
            }
        }
    }

    /**
     * Any flip other than NO_FLIP sets hasFlip, which rules out copy, and moves a copy video codec
     * to recommended. The description must be non-null because setFlipLabel reads its flip type.
     */
    private void applyFlip(VideoFlip description) {
        flip = description;
        setFlipLabel(description);
        hasFlip = flip != VideoFlip.NO_FLIP;
        if (hasFlip) {
            if (dispatchAudioCodecClick == Codec.FAST) {
                applyVideoCodec(getString(R.string.recommended), 2);
            }
        }
    }

    /**
     * Built once from formatNames. A row is checked when its name matches the current format
     * case-insensitively, or when it is row 0 and no format is set.
     */
    private ArrayList createFormatOptions() {
        if (formatOptions == null) {
            formatOptions = new ArrayList();

            ArrayList data = new ArrayList(Arrays.asList(formatNames));
            for (int i = 0; i < data.size(); i++) {
                String str = (String) data.get(i);
                StreamInfo stream = new StreamInfo(str);

                if (dispatchOptionCheckClick == null && i == 0) {
                    stream.setChecked(true);
                }
                if (stringsMatch(str, dispatchOptionCheckClick)) {
                    stream.setChecked(true);
                }
                formatOptions.add(stream);
            }
        }
        return formatOptions;
    }

    /**
     * Rows run "Original" then 1080 down to 144. When the current resolution matches none of them,
     * it is inserted checked at row 0, so a custom value stays selectable. isExist records whether
     * any built-in row matched.
     */
    private ArrayList createResolutionOptions() {
        if (resolutionOptions == null) {
            boolean isExist = false;

            resolutionOptions = new ArrayList();
            // Matching against the current resolution is delegated to Resolution2.matches, which
            // also decides the checked flag of each row.
            Resolution2 description = new Resolution2("", "", "Original");
            resolutionOptions.add(new StreamInfo(
                    description, "",
                    description.matches(resolution)));
            isExist |= description.matches(resolution);

            final int[] values_to_load = {144, 240, 320, 360, 480, 640, 720, 960, 1080};

            // The loop runs backwards over the ascending array so the list shows higher
            // resolutions first.
            for (int i = values_to_load.length - 1; i >= 0; i--) {
                description = new Resolution2("", "", String.valueOf(values_to_load[i]));

                isExist |= description.matches(resolution);

                resolutionOptions.add(new StreamInfo(
                        description, "",
                        description.matches(resolution)));
            }
            if (!isExist && resolution != null) {
                resolutionOptions.add(0, new StreamInfo(
                        resolution, "", true));
            }
        }
        return resolutionOptions;
    }

    /**
     * Rows are "Original" plus eleven preset rates, with the current fps checked. A value matching
     * none of them is inserted checked at row 0. Labels come from String.valueOf(double), so 24
     * appears as "24.0"; a stored fps of "24" does not match that row and is added as its own
     * entry.
     */
    private ArrayList createFpsOptions() {
        if (fpsOptions == null) {
            boolean isExist = false;

            fpsOptions = new ArrayList();
            fpsOptions.add(new StreamInfo("Original", "",
                    dispatchFormatClick == null
                            || stringsMatch(dispatchFormatClick, "Original")));
            isExist = dispatchFormatClick == null
                    || stringsMatch(dispatchFormatClick, "Original");
            // These preset rates are shown in this order after "Original".
            final double[] values_to_load = {23.98, 24, 25, 29.97, 30,
                    50, 60, 72, 120, 240, 300};
            for (double value : values_to_load) {
                fpsOptions.add(new StreamInfo(String.valueOf(value), "",
                        stringsMatch(dispatchFormatClick, String.valueOf(value))));
                isExist |= stringsMatch(dispatchFormatClick, String.valueOf(value));
            }
            // A null fps already matched the "Original" row, so only a non-null unmatched value is
            // added.
            if (!isExist && dispatchFormatClick != null) {
                fpsOptions.add(0, new StreamInfo(dispatchFormatClick, "", true));
            }
        }
        return fpsOptions;
    }

    /**
     * Rebuilt on every call. Row 0 is always recommended. Copy follows only in copy mode. For a
     * container other than "Original", the container's default codec comes next, then the codecs
     * the container allows that pass the filters below. Each row is checked when its label equals
     * the current codec's display string, and copy is also checked when no codec is set.
     */
    private ArrayList createVideoCodecOptions(String containerFormat) {
        videoCodecOptions = new ArrayList();
        String name = getString(R.string.recommended);
        videoCodecOptions.add(new StreamInfo(name, "", "", dispatchAudioCodecClick != null
                && stringsMatch(codecToString(dispatchAudioCodecClick), getString(R.string.recommended)), "",
                buildVideoCodecSummary("recommended", 2)
        ));
        // The copy row is present only while isCopyMode holds, which shifts every later row by
        // one; computeSelectionIndex depends on this.
        if (isCopyMode()) {
            name = getString(R.string.copy);
            videoCodecOptions.add(new StreamInfo(name, "", "", dispatchAudioCodecClick == null
                    || stringsMatch(codecToString(dispatchAudioCodecClick), getString(R.string.copy)), "",
                    buildVideoCodecSummary("fast", 1)
            ));
        }
        // For "Original" only recommended and copy are offered.
        if (!stringsMatch(containerFormat, "Original")) {

            name = codecToString(getDefaultVideoCodec());
            // Appending " h264" makes the skip test below also drop any allowed codec whose name
            // occurs in "h264", so plain h264 entries never appear beside the default row.
            String s264 = name + " h264";

            // Codecs are filtered by substring search in this string, so a name contained in any
            // listed entry is left out.
            String unsupportedCodecs = VideoCommandBuilder.getInstance().getUnsupportedCodecs();
            videoCodecOptions.add(new StreamInfo(name, "", "", dispatchAudioCodecClick != null
                    && stringsMatch(codecToString(dispatchAudioCodecClick), name), "",
                    buildVideoCodecSummary(name, 0)
            ));

            String[] allowedVideoCodecs = getSupportedVideoCodecs(containerFormat);
            if (allowedVideoCodecs != null) {
                for (String allowedCodec : allowedVideoCodecs) {
                    // A codec is skipped if its name occurs in the default-codec string or in the
                    // unsupported list; this also keeps the default from appearing twice.
                    if (!s264.contains(allowedCodec)
                            && !unsupportedCodecs.contains(allowedCodec)) {
                        videoCodecOptions.add(new StreamInfo(allowedCodec, "", "",
                                dispatchAudioCodecClick != null
                                        && stringsMatch(codecToString(dispatchAudioCodecClick),
                                        allowedCodec), "", buildVideoCodecSummary(allowedCodec, 0)
                        ));
                    }
                }
            }
        }
        return videoCodecOptions;
    }

    /**
     * Rebuilt on every call. Recommended and copy are always rows 0 and 1. For a container other
     * than "Original", the default audio codec and the allowed, supported codecs follow. Copy is
     * checked when no audio codec is set.
     */
    private ArrayList createAudioCodecOptions(String containerFormat) {
        audioCodecOptions = new ArrayList();
        String name = getString(R.string.recommended);
        audioCodecOptions.add(new StreamInfo(name, "", "", audioCodec != null
                && stringsMatch(codecToString(audioCodec), getString(R.string.recommended)), "",
                buildAudioCodecSummary("recommended", 2)
        ));

        name = getString(R.string.copy);
        audioCodecOptions.add(new StreamInfo(name, "", "", audioCodec == null
                || stringsMatch(codecToString(audioCodec), getString(R.string.copy)), "",
                buildAudioCodecSummary("fast", 1)
        ));
        // The container comparison ignores case; containerFormat must be non-null here.
        if (!containerFormat.equalsIgnoreCase("Original")) {
            name = codecToString(getDefaultAudioCodec());
            String unsupportedCodecs = VideoCommandBuilder.getInstance().getUnsupportedCodecs();
            audioCodecOptions.add(new StreamInfo(name, "", "", audioCodec != null
                    && stringsMatch(codecToString(audioCodec), name), "",
                    buildAudioCodecSummary(name, 0)
            ));
           
            String[] allowedAudioCodecs = getSupportedAudioCodecs(containerFormat);
            if (allowedAudioCodecs != null) {
                for (String allowedCodec : allowedAudioCodecs) {
                    // Codecs whose name occurs in the default codec's name or in the unsupported
                    // list are skipped, so the default row is not repeated.
                    if (!name.contains(allowedCodec) && !unsupportedCodecs.contains(allowedCodec)) {
                        audioCodecOptions.add(new StreamInfo(allowedCodec, "", "",
                                audioCodec != null && stringsMatch(codecToString(audioCodec),
                                        allowedCodec), "", buildAudioCodecSummary(allowedCodec, 0)));
                    }
                }
            }
        }
        return audioCodecOptions;
    }

    /**
     * Builds levels 1 to 5 once, with notes on 1 (highest) and 5 (lossless) and level 3 checked
     * when no quality is set. The level names are plain digit strings and are stored as the
     * quality value.
     */
    private ArrayList createQualityOptions() {
        if (qualityOptions == null) {
            qualityOptions = new ArrayList();

            // quality option #1
            qualityOptions.add(new StreamInfo(
                    String.valueOf(1), "",
                    "",
                    stringsMatch(dispatchResolutionClick, String.valueOf(1)),
                    " ( " + getString(R.string.highest) + " )"
            ));
            // quality option #2
            qualityOptions.add(new StreamInfo(
                    String.valueOf(2), "",
                    "",
                    stringsMatch(dispatchResolutionClick, String.valueOf(2))
            ));
            // quality option #3
            // selected by default when dispatchResolutionClick is null
            qualityOptions.add(new StreamInfo(
                    String.valueOf(3), "",
                    "",
                    dispatchResolutionClick == null || stringsMatch(dispatchResolutionClick, String.valueOf(3)),
                    " ( " + getString(2131952270) + " )"
            ));

            // quality option #4
            qualityOptions.add(new StreamInfo(
                    String.valueOf(4), "",
                    "",
                    stringsMatch(dispatchResolutionClick, String.valueOf(4))
            ));

            // quality option #5
            qualityOptions.add(new StreamInfo(
                    String.valueOf(5), "",
                    "",
                    stringsMatch(dispatchResolutionClick, String.valueOf(5)),
                    " ( " + getString(R.string.lossless) + " )"
            ));

        }

        return qualityOptions;
    }

    /**
     * Four fixed rotations, each with an icon and a description. The first row, "0", is checked
     * when no rotation is set, and the others are checked by exact string match.
     */
    private ArrayList createRotationOptions() {
        if (rotationOptions == null) {
            rotationOptions = new ArrayList();

            // These values, the icons and the descriptions are matched by index, so all three
            // arrays must keep the same length and order.
            final int[] values_to_load = {0, 90, -90, 180};
            final int[] iconIds = {
                    R.drawable.ic_rotate_0_90_old,
                    R.drawable.ic_rotate_90,
                    R.drawable.ic_rotate_minus_90,
                    R.drawable.ic_rotate_0_270_180_old
            };
            String[] descriptions = {
                    getString(R.string.follow_source),
                    getString(R.string.follow_source),
                    getString(R.string.may_blur),
                    getString(R.string.follow_source)
            };
            for (int i = 0; i < values_to_load.length; i++) {

                StreamInfo streamInfo = new StreamInfo(
                        String.valueOf(values_to_load[i]),
                        "", "",
                        dispatchOptionRowClick == null && i == 0
                                || stringsMatch(dispatchOptionRowClick, String.valueOf(values_to_load[i])),
                        descriptions[i]);
                streamInfo.setHaveImageIcon(true);
                streamInfo.setImageIconId(iconIds[i]);

                rotationOptions.add(streamInfo);
            }
        }
        return rotationOptions;
    }

    /**
     * NO_FLIP comes first, checked when no flip is set or flip is NO_FLIP; the horizontal and
     * vertical rows follow with icons. Names use spaces in place of underscores, which
     * findFlipFromList and openFlipPicker reverse.
     */
    private ArrayList createFlipOptions() {
        if (flipOptions == null) {
            flipOptions = new ArrayList();

            final VideoFlip[] values_to_load = {
                    VideoFlip.FLIP_HORIZONTAL,
                    VideoFlip.FLIP_VERTICAL};

            final int[] iconIds = {
                    R.drawable.ic_flip_horizontal,
                    R.drawable.ic_flip_vertical,
            };

            // The NO_FLIP row has no icon, so the icon array only covers the two rows in the loop.
            flipOptions.add(new StreamInfo(
                    VideoFlip.NO_FLIP.getFlipType().replaceAll("_", " "),
                    "", "",
                    flip == null || flip == VideoFlip.NO_FLIP));
            for (int i = 0; i < values_to_load.length; i++) {
                StreamInfo streamInfo = new StreamInfo(
                        values_to_load[i].getFlipType().replaceAll("_", " "),
                        "", "",
                        flip == values_to_load[i]);
                streamInfo.setHaveImageIcon(true);
                streamInfo.setImageIconId(iconIds[i]);

                flipOptions.add(streamInfo);
            }
        }
        return flipOptions;
    }

    private void setFormatLabel(String name) {
        formatText.setText(name);
    }

    /**
     * Shows the resolution's label; a null description is not handled.
     */
    private void setResolutionLabel(Resolution2 description) {
        resolutionText.setText(description.getLabel());
    }

    private void setFpsLabel(String name) {
        fpsText.setText(name);
    }

    /**
     * Every video codec change goes through here, so the isH264 warning state and the mpeg1video
     * frame rate floor are recomputed on each change. enforceMinFrameRate may call applyFps, which
     * can in turn change the video codec.
     */
    private void setVideoCodecLabel(String name) {
        videoCodecText.setText(name);
        // Runs after the label is set so the tint matches the codec just shown.
        refreshCodecDependentState();
        enforceMinFrameRate();
    }

    private void setAudioCodecLabel(String name) {
        audioCodecText.setText(name);
    }

    private void setQualityLabel(String name) {
        qualityText.setText(name);
    }

    private void setRotationLabel(String name) {
        rotationText.setText(name);
    }

    /**
     * The flip label uses spaces in place of underscores, matching the picker rows.
     */
    private void setFlipLabel(VideoFlip description) {
        dispatchRotationClick.setText(description.getFlipType().replaceAll("_", " "));
    }

    /**
     * Looks up the codecs allowed for a container extension through VideoCommandBuilder after
     * parsing it into a container format; a null result means the picker lists none beyond the
     * default.
     */
    private String[] getSupportedVideoCodecs(String fileExtension) {
        return VideoCommandBuilder.getInstance().videoCodecsFor(
                BaseCommandBuilder.parseContainerFormat(fileExtension));
    }

    private String[] getSupportedAudioCodecs(String fileExtension) {
        return VideoCommandBuilder.getInstance().audioCodecsFor(
                BaseCommandBuilder.parseContainerFormat(fileExtension));
    }

    /**
     * The default video and audio codecs are based on the current format field rather than on any
     * argument.
     */
    private Codec getDefaultVideoCodec() {
        return VideoCommandBuilder.getInstance().defaultVideoCodec(
                BaseCommandBuilder.parseContainerFormat(dispatchOptionCheckClick));
    }

    private Codec getDefaultAudioCodec() {
        return VideoCommandBuilder.getInstance().defaultAudioCodec(
                BaseCommandBuilder.parseContainerFormat(dispatchOptionCheckClick));
    }

    /**
     * Null-safe, case-insensitive equality: (null, null) is true, (null, "x") is false, and
     * ("original", "Original") is true.
     */
    private boolean stringsMatch(String s1, String s2) {
        if (s1 == null) {
            return s2 == null;
        }

        return s1.equalsIgnoreCase(s2);
    }

    /**
     * Returns the resolution of the first checked row, or of row 0 when none is checked; an empty
     * list would throw.
     */
    private Resolution2 findSelectedResolution(ArrayList checkList) {
        for (int i = 0; i < checkList.size(); i++) {
            StreamInfo streamInfo = (StreamInfo) checkList.get(i);
            if (streamInfo.isChecked()) {
                return streamInfo.getResolution();
            }
        }
        return ((StreamInfo) checkList.get(0)).getResolution();
    }

    /**
     * Converts the first checked row's name back to a VideoFlip by swapping spaces for
     * underscores, falling back to row 0 (NO_FLIP in lists from createFlipOptions).
     */
    private VideoFlip findFlipFromList(ArrayList checkList) {
        for (int i = 0; i < checkList.size(); i++) {
            StreamInfo streamInfo = (StreamInfo) checkList.get(i);
            if (streamInfo.isChecked()) {
                return VideoFlip.valueOf(streamInfo.getName().replaceAll(" ", "_"));
            }
        }
        return VideoFlip.valueOf(((StreamInfo) checkList.get(0)).getName().replaceAll(" ", "_"));
    }

    /**
     * Returns (name, index) of the first checked row. A null list or a list with nothing checked
     * yields (null, 0), so callers that cast the first element get null and index 0.
     */
    private Pair findSelectedPair(ArrayList checkList) {
        if (checkList != null) {
            for (int i = 0; i < checkList.size(); i++) {
                StreamInfo streamInfo = (StreamInfo) checkList.get(i);
                if (streamInfo.isChecked()) {
                    return new Pair(
                            ((StreamInfo) checkList.get(i)).getName(), i);
                }
            }
        }
        return new Pair(null, 0);
    }

    /**
     * Parses the first checked row's name as a video or audio codec, depending on the flag, and
     * falls back to row 0, the recommended row in lists from the codec builders.
     */
    private Codec findCodecForList(ArrayList checkList, boolean isVideoCodec) {
        for (int i = 0; i < checkList.size(); i++) {
            StreamInfo streamInfo = (StreamInfo) checkList.get(i);
            if (streamInfo.isChecked() && isVideoCodec) {
                return BaseCommandBuilder.parseVideoCodec(((StreamInfo) checkList.get(i)).getName());
            } else if (streamInfo.isChecked() && !isVideoCodec) {
                return BaseCommandBuilder.parseAudioCodec(((StreamInfo) checkList.get(i)).getName());
            }
        }
        if (isVideoCodec) {
            return BaseCommandBuilder.parseVideoCodec(((StreamInfo) checkList.get(0)).getName());
        } else {
            return BaseCommandBuilder.parseAudioCodec(((StreamInfo) checkList.get(0)).getName());
        }
    }

    /**
     * Converts a codec to the display text used in labels, list rows and the saved profile; codecs
     * without a case here use their enum name. Null maps to null, so unset codecs show and save as
     * null.
     */
    private String codecToString(Codec codec) {
        if (codec == null) return null;
        switch (codec) {
            case mpeg1video:
                return "mpeg1";
            case mpeg2video:
                return "mpeg2";
            case libxvid:
                return "xvid";
            case libdivx:
                return "divx";
            case libx265:
                return "x265 (hevc)";
            case h264baseline:
                return "h264 (baseline)";
            case h264high:
                return "h264 (high)";
            case h264main:
                return "h264 (main)";
            case h264high_l4:
                return "h264 (high) level 4.2";
            default:
                return codec.toString();
        }
    }

    /**
     * Decides whether the video codec counts as a warning codec for quality changes. It does for
     * h264 variants, h265/libx265/hevc, av1, copy (FAST), and recommended when the container's
     * default is h264baseline. The result drives tintLabels and openQualityPicker.
     */
    private void refreshCodecDependentState() {
        Codec codec = dispatchAudioCodecClick;
        isH264 = codec == Codec.h264baseline
                || codec == Codec.h264high
                || codec == Codec.h264main
                || codec == Codec.h264high_l4;
        // The default-codec lookup runs only when the codec is RECOMMENDED, because the right side
        // of && is evaluated only then.
        isH264 = isH264 | (codec == Codec.RECOMMENDED
                && getDefaultVideoCodec() == Codec.h264baseline);
        isH264 = isH264 || codec == Codec.h265
                || codec == Codec.libx265
                || codec == Codec.hevc;
        isH264 = isH264 || codec == Codec.av1;
        isH264 = isH264 || codec == Codec.FAST;
        // The tint is refreshed on every video codec change, including the replays in bindViews
        // and onViewStateRestored.
        tintLabels(isH264);
    }

    /**
     * Returns the two description lines shown for a video codec option in the picker.
     */
    private String[] getVideoCodecDescriptions(String codecName, int index) {
        return VideoCommandBuilder.getInstance().getVideoCodecTitles(getContext(), codecName, index);
    }

    /**
     * Fetches the two description lines for an audio codec row, as getVideoCodecDescriptions does
     * for video.
     */
    private String[] getCodecDescriptions(String codecName, int index) {
        return VideoCommandBuilder.getInstance().getAudioCodecTitles(getContext(), codecName, index);
    }

    /**
     * Joins the two description lines as a "+" line and a "-" line separated by a blank line,
     * omitting any empty part. Example: {"A", ""} gives "+\tA", and {"", "B"} gives "\n\n-\tB".
     */
    private String buildVideoCodecSummary(String codecName, int index) {
        String[] info = getVideoCodecDescriptions(codecName, index);
        String result = "";
        if (!info[0].equals("")) {
            result += "+\t" + info[0];
        }
        if (!info[1].equals("")) {
            result += "\n\n-\t" + info[1];
        }
        return result;
    }

    /**
     * Unlike the video version, both parts are always included, even when empty.
     */
    private String buildAudioCodecSummary(String codecName, int index) {
        String[] info = getCodecDescriptions(codecName, index);
        return "+\t" + info[0] + "\n\n-\t" + info[1];
    }

    /**
     * Switches the quality-related labels between the warning colour and the dull colour, and
     * tints their compound drawables the same way with SRC_IN so the icons follow the text colour.
     */
    private void tintLabels(boolean isWarning) {
        TextView warningLabel = dispatchQualityClick;
        warningLabel.setTextColor(isWarning
                ? getResources().getColor(R.color.warning_text_600)
                : getResources().getColor(R.color.dull_text));

        qualityText.setTextColor(isWarning
                ? getResources().getColor(R.color.warning_text_600)
                : getResources().getColor(R.color.dull_text));

        // Any failure while tinting the drawables is ignored, leaving the text colours already
        // set.
        try {
            for (Drawable drawable : warningLabel.getCompoundDrawables()) {
                if (drawable != null) {
                    drawable.setColorFilter(new PorterDuffColorFilter(isWarning
                            ? getResources().getColor(R.color.warning_text_600)
                            : getResources().getColor(R.color.dull_text), PorterDuff.Mode.SRC_IN));
                }
            }

            for (Drawable drawable : qualityText.getCompoundDrawables()) {
                if (drawable != null) {
                    drawable.setColorFilter(new PorterDuffColorFilter(isWarning
                            ? getResources().getColor(R.color.warning_text_600)
                            : getResources().getColor(R.color.dull_text), PorterDuff.Mode.SRC_IN));
                }
            }
        } catch (Exception ignored) {
        }
    }
}
