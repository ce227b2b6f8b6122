/*
 * Shows a dialog that asks for an output file name, with optional batch select-all, merging-speed
 * and storage-location choices, and reports the outcome as an InputDialogDismissedEvent on the
 * default EventBus. newInstance packs every setting into the fragment arguments. onCreate obtains
 * the bus and a DialogManager. onCreateDialog then inflates the layout, binds the views, applies
 * the arguments and attaches the listeners. Positive and negative buttons post only after
 * isInputValid passes, while neutral posts at once with a null name; the storage choice is shared
 * with AppPreferences, written by the storage radio listeners and re-read by
 * restoreStorageSelection on creation and on every onStart.
 */
package com.draranor.audio_video_manager.module.newVideoMergerModule.screen.dialogs.inputDialog;

import org.greenrobot.eventbus.EventBus;

import org.greenrobot.eventbus.Subscribe;

import app.merger.util.FileNameUtils;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;

import app.ui.base.BaseDialogFragment;

import com.draranor.audio_video_manager.R;
import com.draranor.audio_video_manager.dialog.common.DialogEnterAnimation;
import com.draranor.audio_video_manager.module.newVideoMergerModule.screen.dialogs.promptdialog.PromptDialogDismissedEvent;

import java.io.File;

import org.greenrobot.eventbus.ThreadMode;

import app.storage.MediaUtils;

import app.analytics.Analytics;

import app.util.AppPaths;

import app.util.AppPreferences;

import app.util.AppUtils;

import com.draranor.audio_video_manager.dialog.DialogManager;

public class InputDialogFragment extends BaseDialogFragment {


    /**
     * Bundle keys written by newInstance and read back in onCreateDialog and
     * restoreSpeedSelection; both sides must use the same key for a setting to reach the dialog.
     */
    private static final String ARG_TITLE = "ARG_TITLE";
    private static final String ARG_INPUT_TEXT = "ARG_INPUT_TEXT";
    private static final String ARG_EXTENSION = "ARG_EXTENSION";
    private static final String ARG_POSITIVE_BUTTON_CAPTION = "ARG_POSITIVE_BUTTON_CAPTION";
    private static final String ARG_NEGATIVE_BUTTON_CAPTION = "ARG_NEGATIVE_BUTTON_CAPTION";
    private static final String ARG_NEUTRAL_BUTTON_CAPTION = "ARG_NEUTRAL_BUTTON_CAPTION";
    private static final String ARG_IS_FOR_BATCH = "ARG_IS_FOR_BATCH";
    /**
     * Set in onCreate, so posting requires onCreate to have run; this fragment is registered on it
     * only between onStart and onStop.
     */
    protected EventBus eventBus;
    /**
     * Created in onCreate over the activity's fragment manager; each posted event carries the tag
     * it returns for this fragment.
     */
    protected DialogManager dialogTracker;
    private static final String ARG_INITIALLY_SELECTED_SPEED_OPTIONS = "ARG_INITIALLY_SELECTED_SPEED_OPTIONS";
    private static final String ARG_IS_ENABLE_FAST_OPTION_OF_MERGING_SPEED = "ARG_IS_ENABLE_FAST_OPTION_OF_MERGING_SPEED";
    private static final String ARG_IS_ENABLE_MERGING_SPEED_OPTIONS = "ARG_IS_ENABLE_MERGING_SPEED_OPTIONS";


    private TextView titleText;
    private EditText nameInput;
    private androidx.appcompat.widget.AppCompatButton positiveButton;
    private androidx.appcompat.widget.AppCompatButton negativeButton;
    private androidx.appcompat.widget.AppCompatButton neutralButton;
    private AppCompatCheckBox selectAllCheckBox;
    private TextView speedOptionsTitle;
    private LinearLayout speedOptionsLayout;
    private LinearLayout normalSpeedLayout;
    private LinearLayout fastSpeedLayout;
    private LinearLayout fastSpeedInfoLayout;
    private RadioButton normalSpeedButton;
    private RadioButton fastSpeedButton;
    private TextView storageLabel;
    private TextView fastSpeedHint;
    /**
     * Copied from the arguments in onCreateDialog. extension is joined with the typed name to look
     * for an existing file, and the Booleans hold boxed getBoolean results, which are false when a
     * key is absent.
     */
    private String extension;
    private Boolean isForBatch;
    private Boolean fastSpeedEnabled;
    private Boolean speedOptionsEnabled;
    /**
     * Captured in onAttach and used for strings and analytics while the fragment is attached.
     */
    private Context context;
    private ImageView selectAllInfoIcon;
    private ImageView fastSpeedInfoIcon;
    private ImageView storageSettingsIcon;
    private RadioButton internalStorageButton;
    private RadioButton customStorageButton;
    private TextView fastSpeedLabel;
    private TextView internalStorageLabel;
    private TextView storagePathText;
    private TextView normalSpeedLabel;
    private TextView selectAllHint;


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventBus = EventBus.getDefault();
        dialogTracker = new DialogManager(requireActivity().getSupportFragmentManager());
    }

    @Override
    public final Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Every later getArguments read in this method relies on this check, so a fragment built
        // without arguments fails here rather than deeper in.
        if (getArguments() == null) {
            throw new IllegalStateException("arguments mustn't be null");
        }
        Dialog dialog = new Dialog(requireContext(), 2132017173);
        dialog.setContentView(2131558546);
        // Views must be bound before the restore calls and caption assignments below, since those
        // dereference the view fields.
        bindViews(dialog);

        // setChecked does not fire the click listeners, so restoring the radios here writes no
        // preference.
        restoreStorageSelection();
        titleText.setText(getArguments().getString(ARG_TITLE));
        nameInput.setText(getArguments().getString(ARG_INPUT_TEXT));
        positiveButton.setText(getArguments().getString(ARG_POSITIVE_BUTTON_CAPTION));
        neutralButton.setText(getArguments().getString(ARG_NEUTRAL_BUTTON_CAPTION));
        // A null negative caption hides that button entirely instead of showing it blank.
        if (getArguments().getString(ARG_NEGATIVE_BUTTON_CAPTION) == null) {
            negativeButton.setVisibility(View.GONE);
        } else {
            negativeButton.setText(getArguments().getString(ARG_NEGATIVE_BUTTON_CAPTION));
        }

        // Needs fastSpeedButton bound, because it compares the requested option with that button's
        // label text.
        restoreSpeedSelection();

        extension = getArguments().getString(ARG_EXTENSION);
        isForBatch = getArguments().getBoolean(ARG_IS_FOR_BATCH);
        speedOptionsEnabled = getArguments().getBoolean(ARG_IS_ENABLE_MERGING_SPEED_OPTIONS);
        // The explicit false default means a missing key leaves the fast option disabled.
        fastSpeedEnabled = getArguments().getBoolean(ARG_IS_ENABLE_FAST_OPTION_OF_MERGING_SPEED, false);
        if (!isForBatch) {
            selectAllCheckBox.setVisibility(View.GONE);
        }
        // Disabling only restyles the fast button and makes it unclickable; the surrounding
        // layouts stay clickable, which is why their handlers check fastSpeedEnabled again.
        if (!fastSpeedEnabled) {
            disableFastSpeedOption();
        }
        if (!speedOptionsEnabled) {
            speedOptionsTitle.setVisibility(View.GONE);
            speedOptionsLayout.setVisibility(View.GONE);
        }

        setupListeners();
        // The label shows the two AppPaths constants joined with no separator added here.
        fastSpeedLabel.setText(AppPaths.MOVIES_DIR + AppPaths.MERGED_VIDEO_DIR);
        return dialog;
    }

    /**
     * Applies one color resource to the fast button's text and tint and to the select-all hint and
     * normal-speed label, and drops the button's background and clickability; its checked state
     * stays as restoreSpeedSelection left it.
     */
    private void disableFastSpeedOption() {
        fastSpeedButton.setBackground(null);
        fastSpeedButton.setClickable(false);
        fastSpeedButton.setTextColor(getResources().getColor(2131099755));
        ColorStateList primaryColor = ColorStateList.valueOf(getResources().getColor(2131099755));
        fastSpeedButton.setButtonTintList(primaryColor);
        selectAllHint.setTextColor(getResources().getColor(2131099755));
        normalSpeedLabel.setTextColor(getResources().getColor(2131099755));
    }

    private void bindViews(Dialog dialog) {
        titleText = dialog.findViewById(R.id.title);
        nameInput = dialog.findViewById(R.id.name_input);
        positiveButton = dialog.findViewById(R.id.positive_button);
        negativeButton = dialog.findViewById(R.id.negative_button);
        neutralButton = dialog.findViewById(R.id.neutral_button);
        selectAllCheckBox = dialog.findViewById(R.id.selectAllCheckBox);
        speedOptionsTitle = dialog.findViewById(R.id.speed_options_title);
        speedOptionsLayout = dialog.findViewById(R.id.speed_options_layout);
        normalSpeedButton = dialog.findViewById(R.id.normal_speed_option);
        fastSpeedButton = dialog.findViewById(R.id.fast_speed_option);
        storageLabel = dialog.findViewById(R.id.storage_label);
        fastSpeedHint = dialog.findViewById(R.id.fast_speed_hintText);
        selectAllInfoIcon = dialog.findViewById(R.id.select_all_info_icon);
        fastSpeedInfoIcon = dialog.findViewById(R.id.fast_speed_info_icon);
        storageSettingsIcon = dialog.findViewById(R.id.storage_settings_icon);
        internalStorageButton = dialog.findViewById(R.id.internal_storage_option);
        customStorageButton = dialog.findViewById(R.id.custom_storage_option);
        fastSpeedLabel = dialog.findViewById(R.id.fast_speed_label);
        internalStorageLabel = dialog.findViewById(R.id.storage_options_label);
        fastSpeedLayout = dialog.findViewById(R.id.fast_speed_option_layout);
        normalSpeedLayout = dialog.findViewById(R.id.normal_speed_option_layout);
        fastSpeedInfoLayout = dialog.findViewById(R.id.fast_speed_info_layout);
        storagePathText = dialog.findViewById(R.id.custom_path_label);
        normalSpeedLabel = dialog.findViewById(R.id.normal_speed_label);
        selectAllHint = dialog.findViewById(R.id.select_all_hintText);
    }

    /**
     * Stores all settings as arguments so they are kept when the fragment manager recreates the
     * fragment; a null negativeButtonCaption hides that button, and initiallySelectedSpeedOption
     * selects fast only when it matches the fast button's text ignoring case.
     */
    public static InputDialogFragment newInstance(
            boolean isForBatch, String title, String inputText, String extension,
            String positiveButtonCaption, String negativeButtonCaption, String neutralButtonCaption, boolean isFastOptionEnabled,
            boolean isEnabledMergingSpeedOptions, String initiallySelectedSpeedOption
    ) {

        InputDialogFragment fragment = new InputDialogFragment();
        Bundle args = new Bundle(4);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_INPUT_TEXT, inputText);
        args.putString(ARG_EXTENSION, extension);
        args.putString(ARG_POSITIVE_BUTTON_CAPTION, positiveButtonCaption);
        args.putString(ARG_NEGATIVE_BUTTON_CAPTION, negativeButtonCaption);
        args.putString(ARG_NEUTRAL_BUTTON_CAPTION, neutralButtonCaption);
        args.putBoolean(ARG_IS_FOR_BATCH, isForBatch);
        args.putBoolean(ARG_IS_ENABLE_FAST_OPTION_OF_MERGING_SPEED, isFastOptionEnabled);
        args.putBoolean(ARG_IS_ENABLE_MERGING_SPEED_OPTIONS, isEnabledMergingSpeedOptions);
        args.putString(ARG_INITIALLY_SELECTED_SPEED_OPTIONS, initiallySelectedSpeedOption);
        fragment.setArguments(args);
        fragment.setEnterAnimation(DialogEnterAnimation.SLIDE_IN_FROM_RIGHT);
        return fragment;
    }

    /**
     * Neutral skips validation and posts a null name, while still reporting the checkbox, speed
     * and storage states.
     */
    private void dismissWithNeutral() {
        dismiss();

        // Send the event.
        eventBus.post(new InputDialogDismissedEvent(
                dialogTracker.getDialogTag(this),
                InputDialogDismissedEvent.ClickedButton.NEUTRAL,
                null, selectAllCheckBox.isChecked(), fastSpeedButton.isChecked(),
                getStorageType()
        ));
    }

    /**
     * Anything other than a checked internal radio counts as custom, including the case where
     * neither radio is checked.
     */
    private InputDialogDismissedEvent.StorageType getStorageType() {
        if (internalStorageButton.isChecked()) {
            return InputDialogDismissedEvent.StorageType.INTERNAL_STORAGE;
        }
        return InputDialogDismissedEvent.StorageType.CUSTOM_STORAGE;
    }


    /**
     * Fast is checked only when the requested option equals the fast button's text ignoring case,
     * so a value differing only in letter case still selects fast; a missing argument or any other
     * value selects normal. Both radios are set explicitly so exactly one ends up checked.
     */
    private void restoreSpeedSelection() {
        if (getArguments() != null && AppUtils.equalsIgnoreCaseSafe(getArguments().getString(ARG_INITIALLY_SELECTED_SPEED_OPTIONS), fastSpeedButton.getText().toString())) {
            fastSpeedButton.setChecked(true);
            normalSpeedButton.setChecked(false);
        } else {
            normalSpeedButton.setChecked(true);
            fastSpeedButton.setChecked(false);
        }
    }

    private void setupListeners() {

        // When the permission flow returns, onStart re-reads the saved path and choice.
        storageSettingsIcon.setOnClickListener(v -> {
            MediaUtils.requestFolderPermission(requireActivity());
        });

        // Checking highlights the whole name and locks the field; unchecking unlocks it but keeps
        // the text, and the name is sent with the event either way.
        selectAllCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                nameInput.selectAll();
            }
            nameInput.setEnabled(!isChecked);
        });

        // Saves the choice so restoreStorageSelection picks internal on the next pass.
        internalStorageButton.setOnClickListener(v -> {
            internalStorageButton.setChecked(true);
            customStorageButton.setChecked(false);
            AppPreferences.setLastSelectedLocationChoice(getContext(), "internal_storage");
        });

        // The custom choice is saved before the path is checked. With no saved path the radios
        // revert to internal and folder permission is requested; because the preference already
        // reads custom_storage, the next onStart selects custom if a path has been stored by then.
        customStorageButton.setOnClickListener(v -> {
            String customPath = AppPreferences.getCustomOutputDir(getContext());

            AppPreferences.setLastSelectedLocationChoice(getContext(), "custom_storage");
            if (customPath == null || customPath.isEmpty()) {
                internalStorageButton.setChecked(true);
                customStorageButton.setChecked(false);
                MediaUtils.requestFolderPermission(requireActivity());

            } else {
                fastSpeedLabel.setSelected(false);
                internalStorageLabel.setSelected(true);
                internalStorageButton.setChecked(false);
                customStorageButton.setChecked(true);
            }
        });

        // Positive and negative both validate first; a failed check leaves the dialog open with an
        // error on the field.
        positiveButton.setOnClickListener(v -> {
            if (!isInputValid()) return;
            dismissWithPositive();
        });

        negativeButton.setOnClickListener(v -> {
            if (!isInputValid()) return;
            dismissWithNegative();
        });

        neutralButton.setOnClickListener(v -> {
            dismissWithNeutral();
        });


        normalSpeedButton.setOnClickListener(v -> {
            setSpeedSelected(true);
        });

        normalSpeedLayout.setOnClickListener(v -> {
            setSpeedSelected(true);
        });

        // The fast option answers to its layout, button and info row alike; when fast is disabled
        // each of them unchecks it and toggles the disabled hint instead of selecting it.
        fastSpeedLayout.setOnClickListener(v -> {
            if (!fastSpeedEnabled) {
                deselectFastSpeed();
                return;
            }
            setSpeedSelected(false);
        });

        fastSpeedButton.setOnClickListener(v -> {
            if (!fastSpeedEnabled) {
                deselectFastSpeed();
                return;
            }
            setSpeedSelected(false);
        });

        fastSpeedInfoLayout.setOnClickListener(v -> {
            if (!fastSpeedEnabled) {
                deselectFastSpeed();
                return;
            }
            setSpeedSelected(false);
        });

        // Each tap flips the storage label between shown and hidden.
        selectAllInfoIcon.setOnClickListener(v -> {
            if (storageLabel.getVisibility() == View.VISIBLE) {
                storageLabel.setVisibility(View.GONE);
            } else {
                storageLabel.setVisibility(View.VISIBLE);
            }
        });

        // Picks the enabled or disabled text from fastSpeedEnabled; a second tap hides the hint
        // again.
        fastSpeedInfoIcon.setOnClickListener(v -> {
            updateFastSpeedHint(fastSpeedEnabled);
        });


    }

    private void deselectFastSpeed() {
        fastSpeedButton.setChecked(false);
        updateFastSpeedHint(false);
    }

    /**
     * Text follows the flag, but visibility flips on every call, so consecutive calls alternate
     * between showing and hiding the hint whichever text was set.
     */
    private void updateFastSpeedHint(boolean enabled) {
        if (enabled) {
            fastSpeedHint.setText(context.getString(2131952115));
        } else {
            fastSpeedHint.setText(context.getString(2131952244));
        }
        if (fastSpeedHint.getVisibility() == View.VISIBLE) {
            fastSpeedHint.setVisibility(View.GONE);
        } else {
            fastSpeedHint.setVisibility(View.VISIBLE);
        }
    }

    /**
     * true selects normal and false selects fast; both radios are set together so exactly one is
     * checked.
     */
    private void setSpeedSelected(boolean normalSpeed) {
        if (normalSpeed) {
            normalSpeedButton.setChecked(true);
            fastSpeedButton.setChecked(false);
        } else {
            normalSpeedButton.setChecked(false);
            fastSpeedButton.setChecked(true);
        }
    }

    /**
     * Without a custom path only internal can be chosen. With one, a missing saved choice is first
     * set to internal_storage, then custom is checked only if the saved value is exactly
     * custom_storage.
     */
    private void restoreStorageSelection() {
        String customPath = AppPreferences.getCustomOutputDir(requireContext());
        if (customPath == null || customPath.isEmpty()) {
            internalStorageButton.setChecked(true);
            customStorageButton.setChecked(false);

        } else {
            if (AppPreferences.getLastSelectedLocationChoice(getContext()) == null) {
                AppPreferences.setLastSelectedLocationChoice(getContext(), "internal_storage");
            }
            if ("custom_storage".equals(AppPreferences.getLastSelectedLocationChoice(getContext()))) {
                customStorageButton.setChecked(true);
                internalStorageButton.setChecked(false);
            } else {
                internalStorageButton.setChecked(true);
                customStorageButton.setChecked(false);
            }
        }
    }

    /**
     * Rejects an empty name or one holding a slash, backslash, question mark, asterisk, double
     * quote or colon; for example clip:1 fails on the colon. When isForBatch is false it also
     * rejects a name whose path built with the extension already exists; batch naming, or a null
     * isForBatch, skips that check.
     */
    private boolean isInputValid() {
        String name = nameInput.getText().toString();
        if (name.isEmpty() ||
                name.contains("/") ||
                name.contains("\\") ||
                name.contains("?") ||
                name.contains("*") ||
                name.contains("\"") ||
                name.contains(":")
        ) {
            nameInput.setError(requireActivity().getString(2131952189));
            return false;
        }
        if (Boolean.FALSE.equals(isForBatch) && new File(FileNameUtils.buildFilePath(name, extension)).exists()) {
            nameInput.setError(getString(2131952102));
            return false;
        }
        return true;
    }

    /**
     * The dialog is dismissed first and the event posted afterward, carrying the name as typed
     * after validation.
     */
    protected void dismissWithNegative() {
        dismiss();

        // Send the event.
        eventBus.post(new InputDialogDismissedEvent(
                dialogTracker.getDialogTag(this),
                InputDialogDismissedEvent.ClickedButton.NEGATIVE,
                nameInput.getText().toString(), selectAllCheckBox.isChecked(), fastSpeedButton.isChecked(),
                getStorageType()
        ));
    }

    /**
     * Logs a VIDEO_MERGER analytics event with the attached context before posting; this happens
     * on the positive path alone.
     */
    protected void dismissWithPositive() {
        dismiss();

        Analytics.getInstance().logEvent(context, "VIDEO_MERGER");

        // Send the event.
        eventBus.post(new InputDialogDismissedEvent(
                dialogTracker.getDialogTag(this),
                InputDialogDismissedEvent.ClickedButton.POSITIVE,
                nameInput.getText().toString(),
                selectAllCheckBox.isChecked(),
                fastSpeedButton.isChecked(),
                getStorageType()

        ));
    }

    /**
     * Re-reading the storage choice here reflects preference changes made while the dialog was
     * stopped, such as after the folder permission flow; registration pairs with the unregister in
     * onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        restoreStorageSelection();
        eventBus.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        eventBus.unregister(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PromptDialogDismissedEvent event) {
        // Always fails with a NullPointerException when delivered.
        throw null;
    }


}
