/*
 * A dialog fragment where the user picks an output format, a bit rate and a file name before
 * saving a processed file. onCreateDialog reads the source bit rate, source format, processor
 * type, file name, sample rate and reward flag from the arguments. setUpViews then fills the
 * format spinner, and its FormatSelectListener calls updateForFormat, which rebuilds the bit-rate
 * spinner. The save button checks storage access, validates the name and checks asynchronously
 * whether the file exists. It then hands the name, format and bit rates to the host activity's
 * SaveListener. A RewardedAdManager is attached in onCreate and detached in onDestroy. A granted
 * reward sets rewardedForFormat, and the format list is rebuilt without pro entries.
 */
package app.billing.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.DialogFragment;

import com.draranor.audio_video_manager.R;
import com.draranor.audio_video_manager._enum.User;
import com.draranor.audio_video_manager.adController.RewardedAdManager;
import com.draranor.audio_video_manager.model.StreamInfo;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory;

import adapters.TrackSpinnerAdapter;
import app.ffmpeg.BaseCommandBuilder;
import app.util.AppUtils;
import app.util.FileUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class OutputFormatDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Set in onAttach and set to null again in onDestroyView.
     */
    Context context;
    /**
     * When the source format is known, it is the first entry, followed by the other formatNames in
     * order. Positions in this list match the spinner positions.
     */
    ArrayList<StreamInfo> formats;
    private AppCompatSpinner bitRateSpinner;
    AppCompatSpinner formatSpinner;
    private EditText fileNameInput;
    private TextView hintView;
    CompletionListener completionListener;
    RewardedAdManager rewardedAdManager;
    /**
     * The format currently chosen in the spinner. Only FormatSelectListener and
     * RewardApplyRunnable assign it, and bitRatesForFormat reads it.
     */
    String format;
    /**
     * bitRate is the spinner's choice. currentBitRate is the source bit rate and may be
     * "Original". selectedFormat is the source format. sampleRate is the source sample rate as
     * text, used only for OGG.
     */
    private String bitRate, currentBitRate, selectedFormat, sampleRate;
    /**
     * Entry 1 is the label that fixAacFormat gives to aac and m4a sources.
     */
    private final String[] formatNames = {"mp3", "aac (.m4a)", "ac3", "wav", "ogg", "flac", "mp4"};
    /**
     * One string such as "[mp3, aac (.m4a), ...]". populateFormatList tests it by substring, not
     * element by element.
     */
    private final String formatNamesLowercase = Arrays.toString(formatNames).toLowerCase(Locale.US);
    private int selectedPosition;
    private ProgressBar progressBar;
    private ProcessorsFactory.ProcessorType processorType;
    private SaveListener callback;
    /**
     * Starts true and becomes false once buildBitRateList sees a source bit rate of "Original".
     * This class never sets it back to true.
     */
    boolean originalAllowed = true;
    /**
     * Comes from the arguments or is set by RewardApplyRunnable. While it is true, needsReward
     * returns false for every format.
     */
    boolean rewardedForFormat = false;

    /**
     * Non-lossy formats (flac, wav, null or unknown names) show the hint and get a bit-rate list
     * that contains only "N/A".
     */
    void updateForFormat(String format) {
        boolean isLossy = isLossyFormat(format);
        hintView.setVisibility(isLossy ? View.GONE : View.VISIBLE);
        updateBitRates(isLossy);
    }

    /**
     * Maps an "aac" or "m4a" source to the label "aac (.m4a)". The source then matches a
     * formatNames entry, so it is listed first and not repeated.
     */
    private void fixAacFormat() {
        if (selectedFormat != null && (selectedFormat.equalsIgnoreCase("aac") || selectedFormat.equalsIgnoreCase("m4a")))
            selectedFormat = formatNames[1];
    }

    /**
     * Worked example for mp3 with currentBitRate "200": the loop adds 320, 256 and 224. At 192,
     * because 192 < 200, it adds "200" and then "192", giving 320 … 224, 200, 192 … 32. A value of
     * "128" matches a standard rate, so nothing extra is added. A null value counts as 320. A
     * source of "Original" puts the original label first and then uses 320. A rate below every
     * entry, such as 16, is appended at the end.
     */
    private ArrayList buildBitRateList(boolean enabled) {
        boolean selectedIsAdded = false;
        ArrayList bitRateList = new ArrayList();
        if (!enabled) {
            bitRateList.add("N/A");
            return bitRateList;
        }

        // This depends on the format field, not on any argument.
        int[] bitRates = bitRatesForFormat();
        if (currentBitRate != null && currentBitRate.equalsIgnoreCase("Original")) {
            originalAllowed = false;
            bitRateList.add(context.getString(R.string.original));
        }
        // When the source is "Original", originalAllowed is already false here, so the list is
        // built around 320.
        int bitRate = originalAllowed ? (currentBitRate != null ? Integer.parseInt(currentBitRate) : 320) : 320;
        // Highest first; the current bit rate is inserted in order if it is not a standard value
        for (int z = bitRates.length - 1; z >= 0; z--) {
            if (bitRates[z] != bitRate) {
                if ((bitRates[z] < bitRate) && !selectedIsAdded) {
                    bitRateList.add(String.valueOf(bitRate));
                    selectedIsAdded = true;
                }
            } else {
                selectedIsAdded = true;
            }

            bitRateList.add(String.valueOf(bitRates[z]));
        }
        if (!selectedIsAdded && originalAllowed) {
            bitRateList.add(String.valueOf(bitRate));
        }
        return bitRateList;
    }

    /**
     * AC3 adds 448 and 640 to the standard 32–320 list. OGG is limited by the source sample rate.
     * Every other format uses the standard list.
     */
    private int[] bitRatesForFormat() {
        switch (BaseCommandBuilder.parseFileFormat(format)) {
            default:
                return new int[]{32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};

            case AC3:
                return new int[]{32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 448, 640};

            case OGG:
                return bitRatesForSampleRate();
        }
    }

    // Allowed bit rates depend on the source sample rate
    private int[] bitRatesForSampleRate() {
        int rate;
        // A null or non-numeric sampleRate becomes 0 and gets the full default list. For example,
        // "22050" caps OGG at 80 and "44100" caps it at 224.
        try {
            rate = Integer.parseInt(sampleRate);
        } catch (Exception e) {
            rate = 0;
        }
        switch (rate) {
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
            case 44100:
            case 48000:
                return new int[]{32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224};
            case 32000:
                return new int[]{32, 48, 56, 64, 80, 96, 112, 128, 160};
            default:
                return new int[]{32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
        }
    }

    /**
     * Returns the first position whose name matches case-insensitively. It returns 0 when nothing
     * matches, and also when any exception is swallowed, such as with a null format.
     */
    int indexOfFormat(ArrayList list, String format) {
        try {
            StreamInfo info;
            for (int z = 0; z < list.size(); z++) {
                info = (StreamInfo) list.get(z);
                if (format.equalsIgnoreCase(info.getName())) {
                    return z;
                }
            }
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Turns the "aac (.m4a)" label into the extension m4a, but only while selectedFormat is
     * non-null. Any other label, such as "mp3", is returned unchanged.
     */
    private String toOutputFormat(String label) {
        return (selectedFormat != null && label.equalsIgnoreCase("aac (.m4a)")) ? "m4a" : label;
    }

    /**
     * Finds the position of bitRate in the list. It returns 0 when the list is disabled, when
     * originalAllowed is false (entry 0 is then the original label), or when nothing matches.
     */
    private int indexOfBitRate(ArrayList list, String bitRate, boolean enabled) {
        if (enabled) {
            if (originalAllowed) {
                for (int z = 0; z < list.size(); z++) {
                    if (((String) list.get(z)).equalsIgnoreCase(bitRate)) {
                        return z;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Returns true only for exact formatNames entries other than flac and wav. "aac (.m4a)" is
     * lossy, but a bare "m4a" or an unknown name is not.
     */
    private boolean isLossyFormat(String format) {
        if (format == null || format.equalsIgnoreCase("flac") || format.equalsIgnoreCase("wav"))
            return false;
        boolean isLossy = false;
        for (int z = 0; z < formatNames.length; z++) {
            if (format.equalsIgnoreCase(formatNames[z])) {
                isLossy = true;
            }
        }
        return isLossy;
    }

    // Non-subscribers need a reward to use formats other than the source one and the free ones
    private boolean needsReward(String f) {
        try {
            // The free list is one string tested by substring, so "mp3", "aac (.m4a)" and "m4a"
            // never need a reward. Any exception, such as a null name, also gives false. For
            // example, a non-subscriber with a wav source and no reward must earn flac, but not
            // wav.
            f = f.toLowerCase(Locale.US);
            return (User.INSTANCE.getType() != User.Type.SUBSCRIBED)
                    && !rewardedForFormat
                    && (!f.equalsIgnoreCase(selectedFormat))
                    && !"mp3 aac (.m4a) m4a".contains(f);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Builds a fresh list each time. The source format has its pro flag off, and the order is the
     * same on every call while selectedFormat is unchanged, which is what lets RewardApplyRunnable
     * reuse a saved position. The source format is passed to the adapter as its header.
     */
    void populateFormatList() {
        formats = new ArrayList();
        if (selectedFormat != null && formatNamesLowercase.contains(selectedFormat.toLowerCase(Locale.US)))
            formats.add(new StreamInfo(selectedFormat, false));
        for (int z = 0; z < formatNames.length; z++) {
            if (!formatNames[z].equalsIgnoreCase(selectedFormat)) {
                formats.add(new StreamInfo(formatNames[z], needsReward(formatNames[z])));
            }
        }
        formatSpinner.setAdapter(createFormatAdapter(formatSpinner.getContext(), formats, selectedFormat, true));
    }

    private void setUpViews() {
        // The formats must exist before the listener is attached, because the listener indexes
        // into them.
        populateFormatList();
        formatSpinner.setOnItemSelectedListener(new FormatSelectListener(this));
        updateForFormat(selectedFormat);
    }

    /**
     * Rejects an empty name, or one containing / \ ? * " or :, by showing an error on the input.
     * Otherwise it builds the output path from the name and the mapped extension, then checks on a
     * callback whether that file exists. The SecurityException catches only stop a failed error
     * display from propagating.
     */
    private void saveFile(final DialogInterface dialog, int which, SaveListener listener) {
        String name = fileNameInput.getText().toString();
        if (name == null || name.length() == 0) {
            try {
                fileNameInput.setError(getResources().getString(R.string.empty_file_name));
                fileNameInput.requestFocus();
            } catch (SecurityException e) {
            }
        } else if (name.contains("/") || name.contains("\\") || name.contains("?") || name.contains("*") || name.contains("\"") || name.contains(":")) {
            try {
                fileNameInput.setError(getResources().getString(R.string.invalid_file_name));
                fileNameInput.requestFocus();
            } catch (SecurityException e) {
            }
        } else {
            final String fileName = name;
            String fullOutputFilePath = FileUtils.getOutputPath(processorType, fileName, "." + toOutputFormat(format));
            if (progressBar != null)
                progressBar.setVisibility(View.VISIBLE);
            // The progress bar stays visible until the existence check answers. If the context is
            // no longer alive by then, the result is ignored.
            FileUtils.checkFileExists(context, fullOutputFilePath, true, new FileUtils.ExistCallback() {
                @Override
                public void onChecked(boolean exists) {
                    if (!AppUtils.isContextAlive(context, null))
                        return;
                    if (progressBar != null)
                        progressBar.setVisibility(View.GONE);
                    if (!exists) {
                        // Only a new file name leads to saving. onSave gets the sanitized name,
                        // the mapped format, the source bit rate and the chosen bit rate, and then
                        // the dialog closes.
                        final String sanitizedFileName = AppUtils.sanitizeFileName(fileName);
                        AppUtils.hideKeyboard(((Activity) context), fileNameInput.getWindowToken());
                        listener.onSave(sanitizedFileName, toOutputFormat(format), currentBitRate, bitRate);
                        dialog.dismiss();
                    } else {
                        try {
                            fileNameInput.setError(getResources().getString(R.string.file_name_already_exists_msg));
                            fileNameInput.requestFocus();
                        } catch (SecurityException e) {
                        }
                    }
                }
            });

        }
    }

    /**
     * DialogFragment needs a public no-argument constructor so the framework can recreate it.
     */
    public OutputFormatDialog() {
    }

    public TrackSpinnerAdapter createBitRateAdapter(Context context, ArrayList list, String header) {
        return new TrackSpinnerAdapter(context, 0, list, header);
    }

    public TrackSpinnerAdapter createFormatAdapter(Context context, ArrayList list, String header, boolean existsRewardedAds) {
        return new TrackSpinnerAdapter(context, 0, list, header, existsRewardedAds);
    }

    /**
     * The host activity must implement SaveListener. If it does not, the cast failure is printed
     * and callback stays null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        try {
            callback = (SaveListener) context;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NORMAL, R.style.Base_Theme_AppCompat_Light_Dialog);

        // A new manager is created for each fragment instance and detached in onDestroy.
        rewardedAdManager = new RewardedAdManager();
        rewardedAdManager.attach(getContext(), this, this);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View cview = getActivity().getLayoutInflater().inflate(R.layout.fragment_bit_rate, null, false);
        bitRateSpinner = cview.findViewById(R.id.bit_rate_sp);
        hintView = cview.findViewById(R.id.hint_view);
        fileNameInput = cview.findViewById(R.id.file_name_tv);
        formatSpinner = cview.findViewById(R.id.output_format_sp);
        progressBar = cview.findViewById(R.id.file_check_progress_bar);

        // Without arguments, every source field stays null and the lists are built from the
        // defaults.
        Bundle bundle = getArguments();
        if (bundle != null) {
            currentBitRate = bundle.getString("CURRENT_AUDIO_BIT_RATE");
            selectedFormat = bundle.getString("SELECTED_FORMAT");
            // This must run before setUpViews so that an aac or m4a source is listed first under
            // its label.
            fixAacFormat();
            processorType = (ProcessorsFactory.ProcessorType) bundle.getSerializable("PROCESSOR_TYPE");
            String fileName = bundle.getString("ORIGINAL_FILE_NAME");
            sampleRate = bundle.getString("SAMPLE_RATE");
            fileNameInput.setText(fileName);
            rewardedForFormat = bundle.getBoolean("REWARDED_FOR_FORMAT", false);
        }
        setUpViews();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Base_Theme_AppCompat_Light_Dialog);
        builder.setView(cview);
        // The empty handlers only make the builder create both buttons. onShow replaces them.
        builder.setNegativeButton(getString(R.string.global_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setPositiveButton(getString(R.string.dialog_save_caps), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        final AlertDialog alertDialog = builder.create();
        // Only the two buttons can close the dialog.
        alertDialog.setCancelable(false);
        try {
            // Opens the keyboard for the name field. A missing window is caught and logged.
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // Button listeners are set here so a click does not dismiss the dialog automatically
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                AlertDialog dialog1 = (AlertDialog) dialog;

                dialog1.getButton(AlertDialog.BUTTON_POSITIVE)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Saving goes ahead when a persisted URI grant exists or
                                // FileUtils.validate passes. Otherwise the permission settings
                                // dialog opens and the dialog stays open.
                                if (FileUtils.hasPersistedUriAccess(context) ||
                                        FileUtils.validate(true, selectedFormat)) {
                                    saveFile(dialog, AlertDialog.BUTTON_POSITIVE, callback);
                                } else {
                                    AppUtils.showPermissionSettingsDialog(getActivity());
                                }
                            }
                        });
                dialog1.getButton(AlertDialog.BUTTON_NEGATIVE)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Cancel closes the dialog without calling any listener.
                                dialog.dismiss();
                            }
                        });
            }
        });
        return alertDialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        rewardedAdManager.detach(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // References to the host are dropped with the view. onAttach sets them again.
        callback = null;
        context = null;
    }

    public void setCompletionListener(CompletionListener listener) {
        completionListener = listener;
    }

    /**
     * Rebuilds the list, works out the initial position and attaches a new listener that captures
     * this list. The adapter header is currentBitRate only while originalAllowed is true.
     */
    public void updateBitRates(final boolean enabled) {
        final ArrayList list = buildBitRateList(enabled);
        selectedPosition = indexOfBitRate(list, currentBitRate, enabled);
        TrackSpinnerAdapter adapter = createBitRateAdapter(bitRateSpinner.getContext(), list, originalAllowed ? currentBitRate : null);
        bitRateSpinner.setAdapter(adapter);
        bitRateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The chosen entry becomes bitRate. When the list is disabled, or when the
                // original label at 0 is picked (originalAllowed false), bitRate falls back to
                // currentBitRate. For example, picking "192" gives "192", and picking the original
                // label gives "Original".
                bitRate = enabled && (originalAllowed || i != 0) ? (String) list.get(i) : currentBitRate;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Restores the initial position and applies the same rule as onItemSelected.
                bitRateSpinner.setSelection(selectedPosition);
                bitRate = enabled && ((originalAllowed || selectedPosition != 0)) ? (String) list.get(selectedPosition) : currentBitRate;
            }
        });
        bitRateSpinner.setSelection(selectedPosition);
    }

    /**
     * Called after a reward has been applied to the format choice.
     */
    public interface CompletionListener {
        void onCompleted();
    }

    /**
     * Implemented by the host activity and reached through the cast in onAttach.
     */
    public interface SaveListener {
        void onSave(String newFileName, String newFormat, String currentBitRate, String newBitRate);
    }
}
