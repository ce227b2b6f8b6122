/*
 * Shows a list of batch media jobs in a RecyclerView, one row per BatchProcess, and passes row
 * actions to a BatchItemListener supplied by the host. setItems stores the list and redraws it.
 * onBindViewHolder hands each position to bindProcess, which fills the row's file list, status
 * colours and texts, the panels shown only for a successful job, the ad slot, and the codec,
 * duration, bitrate, size and resolution details. The adapter-level selectedPosition is read by
 * every holder: only the row whose position matches it asks the listener to fill its ad slot, and
 * setSelectedPosition rebinds the old and new rows so the slot moves between them. Each holder
 * handles its own clicks in onClick, which switches on the clicked view's id.
 */
package com.draranor.audio_video_manager.batch_processing.batchlistscreen;

import static android.view.View.GONE;

import media.MediaItem;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.ffmpeg2.CommandBuilder;
import app.ffmpeg2.VideoCommandBuilder;
import app.util.AppUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.draranor.audio_video_manager.R;
import com.draranor.audio_video_manager._enum.Codec;
import com.draranor.audio_video_manager.adController.RemoteConfigManager;
import com.draranor.audio_video_manager.batch_processing.common.BatchProcess;
import com.draranor.audio_video_manager.model.ProcessingInfo;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * Raw adapter over a raw List. Each element is cast to BatchProcess when bound, so the list must
 * hold only BatchProcess objects or binding throws ClassCastException.
 */
public class BatchListAdapter extends RecyclerView.Adapter {
    /**
     * Used for resources, the layout inflater and dialogs. showInfoDialog casts it to
     * AppCompatActivity, so codec detail dialogs only work when the adapter is built with such an
     * activity.
     */
    private Context context;
    /**
     * May be null. onClick then ignores every click, and showAdIfSelected leaves the ad slot
     * unfilled.
     */
    private BatchItemListener listener;

    /**
     * Stays null until setItems is called. getItemCount reports 0 and indexOfProcess reports -1
     * while it is null.
     */
    private List items;
    /**
     * Starts at 0, so the first row is the one that requests an ad until setSelectedPosition moves
     * the selection.
     */
    private int selectedPosition = 0;

    /**
     * Returns -1 when no list has been set or when the process is not in it. The lookup goes
     * through List.indexOf, so it relies on BatchProcess equality.
     */
    public int indexOfProcess(BatchProcess batchProcess) {
        if (items == null) {
            return -1;
        }
        return items.indexOf(batchProcess);
    }

    /**
     * Rebinds every visible row, for example after job statuses have changed in the list the
     * adapter already holds.
     */
    public void refresh() {
        notifyDataSetChanged();
    }


    /**
     * Callbacks for row actions. onPanelExpand receives the row's ad slot so the host can fill it;
     * the others receive the bound process or its ProcessingInfo.
     */
    public interface BatchItemListener {
        void onPanelExpand(LinearLayout adContainer);

        void onSettingsClick();

        void onActionButton();

        void onOpenItem(BatchProcess batchProcess);

        void onInfoClick(BatchProcess process);

        void onShareClick(ProcessingInfo processingInfo);

        void onEditProcessor(ProcessingInfo processingInfo, ProcessorsFactory.ProcessorType processorType);

        void onConvertClick(ProcessingInfo processingInfo, ProcessorsFactory.ProcessorType processorType);

        void onDeleteClick(BatchProcess process);

        void onRemoveItem(@NonNull BatchProcess process);

    }

    /**
     * Only stores the context and listener; items stay null, so the list shows nothing until
     * setItems is called.
     */
    public BatchListAdapter(Context ctx, BatchItemListener onCLickLister) {
        this.context = ctx;
        this.listener = onCLickLister;
    }

    /**
     * The position is passed through so bindStatus can compare it with selectedPosition when
     * deciding whether this row shows the ad slot.
     */
    public void bindItem(@NonNull BatchProcessViewHolder holder, int position) {
        holder.bindProcess(context, (BatchProcess) this.items.get(position), position);
    }

    @NonNull
    @Override
    public BatchProcessViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent so layout params are resolved, but not attached, because
        // RecyclerView attaches item views itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(2131558658, parent, false);
        return new BatchProcessViewHolder(view);
    }


    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((BatchProcessViewHolder) holder, position);
    }

    public class BatchProcessViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private BatchProcess process;

        private ConstraintLayout infoPanel, actionPanel;
        private LinearLayout detailsRow, openRow, adRow;
        private TextView inputLabel, outputLabel, inputValue, outputValue;
        private TextView secondaryLabel, secondaryValue;
        private TextView bitrateLabel, bitrateValue;
        private TextView durationLabel, durationValue;
        private TextView fileSizeValue, outputSizeValue;
        private TextView inputResolution, outputResolution;
        private TextView hiddenLabel, resultText;
        private ImageView inputIcon, outputIcon, statusIcon;

        private TextView statusText, statusLabel;
        private LinearLayout progressRow;
        private TextView runningText;

        private LinearLayout fileListContainer;
        private ImageButton removeButton;

        private ImageButton playButton, convertButton, editButton, deleteButton, shareButton;

        private Button adButton;
        private LinearLayout adSlot;

        /**
         * Looks up every child view once per holder. The optional sections are hidden here and
         * only bindStatus makes them visible for SUCCESSFUL rows.
         */
        public BatchProcessViewHolder(View itemView) {
            super(itemView);

            openRow = itemView.findViewById(R.id.layout_open_row);
            adRow = itemView.findViewById(2131362040);

            detailsRow = itemView.findViewById(R.id.layout_details_row);

            statusText = itemView.findViewById(R.id.status_text);
            statusIcon = itemView.findViewById(R.id.status_icon);

            infoPanel = itemView.findViewById(R.id.full_info_panel);
            actionPanel = itemView.findViewById(R.id.action_buttons);

            inputLabel = itemView.findViewById(R.id.txt_input_label);
            inputValue = itemView.findViewById(R.id.txt_input_value);
            outputLabel = itemView.findViewById(R.id.txt_output_label);
            outputValue = itemView.findViewById(R.id.txt_output_value);
            secondaryLabel = itemView.findViewById(R.id.txt_secondary_label);
            secondaryValue = itemView.findViewById(R.id.txt_secondary_value);
            bitrateLabel = itemView.findViewById(R.id.txt_bitrate_label);
            bitrateValue = itemView.findViewById(R.id.txt_bitrate_value);
            durationLabel = itemView.findViewById(R.id.txt_duration_label);
            durationValue = itemView.findViewById(R.id.txt_duration_value);
            fileSizeValue = itemView.findViewById(R.id.txt_filesize_value);
            outputSizeValue = itemView.findViewById(R.id.txt_output_filesize_value);
            inputResolution = itemView.findViewById(R.id.txt_input_resolution_value);
            outputResolution = itemView.findViewById(R.id.txt_output_resolution_value);
            inputIcon = itemView.findViewById(R.id.input_file_icon);
            outputIcon = itemView.findViewById(R.id.output_file_icon);
            removeButton = itemView.findViewById(R.id.remove_button);
            fileListContainer = itemView.findViewById(R.id.file_list_container);

            statusLabel = itemView.findViewById(R.id.status_label);
            progressRow = itemView.findViewById(R.id.layout_progress_row);

            playButton = itemView.findViewById(R.id.play_icon);
            convertButton = itemView.findViewById(R.id.convert_button);
            editButton = itemView.findViewById(2131362772);
            deleteButton = itemView.findViewById(2131362771);
            shareButton = itemView.findViewById(2131362373);

            hiddenLabel = itemView.findViewById(R.id.hidden_file_label);
            // Set to GONE here; nothing in this adapter makes it visible again.
            hiddenLabel.setVisibility(GONE);

            resultText = itemView.findViewById(2131362795);
            // Starts hidden; bindStatus shows it only for SUCCESSFUL jobs.
            resultText.setVisibility(GONE);

            adSlot = itemView.findViewById(2131361895);
            adButton = itemView.findViewById(2131362041);

            runningText = itemView.findViewById(R.id.running_pattern_label);

            // Initial collapsed state. bindStatus sets each of these again on every bind, so a
            // recycled holder never keeps a previous row's visibility.
            infoPanel.setVisibility(GONE);
            actionPanel.setVisibility(GONE);
            openRow.setVisibility(GONE);
            detailsRow.setVisibility(GONE);
            adRow.setVisibility(GONE);

            // The ad button gets its icon once per holder, and the ad row is hidden from the start
            // when the remote config flag asks for it.
            AppUtils.applyIconToButton(context, adButton);
            hideAdIfAdFree();
        }


        /**
         * Binds one job into this holder. Storing the process first matters because onClick reads
         * this.process, so clicks always act on the job most recently bound here.
         */
        public void bindProcess(Context ctx, BatchProcess process, int position) {
            this.process = process;
            // Turns the enum name into words, then capitalizes the first letter of each word. For
            // example, AUDIO_CONVERTER becomes "audio converter" and then "Audio Converter" in
            // capitalizedWord.
            String processName =
                    process.getProcessorType().name().replace("_", " ").toLowerCase(Locale.US);
            StringBuilder capitalizedWord = new StringBuilder();
            for (int i = 0; i < processName.length(); i++) {
                if (i == 0 || processName.charAt(i - 1) == ' ') {

                    capitalizedWord.append(Character.toUpperCase(processName.charAt(i)));
                } else {
                    capitalizedWord.append(processName.charAt(i));
                }
            }
            // Two image resources: the first is shown while a flag on the process is active and
            // the second otherwise, for the play button and the status icon alike.
            Integer playIcon = 2131231415;
            Integer playIconInverse = 2131231267;

            // Rebuilds the file entries before anything else so the row lists this job's media
            // items.
            populateFiles(process);

            removeButton.setOnClickListener(this);

            // Glide loads the chosen resource into the button and fits it inside the view's bounds
            // when the flag is active.
            if (process.isPlayActive()) {
                RequestBuilder requestBuilder1 = Glide.with(playButton).load(playIcon)
                        .fitCenter();
                ((RequestBuilder) requestBuilder1).into(playButton);
            } else {
                Glide.with(playButton).load(playIconInverse).into(playButton);
            }
            if (process.isStatusActive()) {
                RequestBuilder requestBuilder2 = Glide.with(statusIcon).load(playIcon)
                        .fitCenter();
                ((RequestBuilder) requestBuilder2).into(statusIcon);
            } else {
                RequestBuilder requestBuilder2 = Glide.with(statusIcon).load(playIconInverse)
                        .fitCenter();
                ((RequestBuilder) requestBuilder2).into(statusIcon);
            }

            // Result codes 1 and -1 share one colour and disable the open row but show different
            // strings. Any other code uses a second colour and enables the open row.
            if (process.getResultCode() == 1) {
                statusIcon.setColorFilter(ctx.getResources().getColor(2131100498));
                statusText.setTextColor(ctx.getResources().getColor(2131100498));
                statusText.setText(ctx.getString(2131952432));
                openRow.setEnabled(false);
            } else if (process.getResultCode() == -1) {
                statusIcon.setColorFilter(ctx.getResources().getColor(2131100498));
                statusText.setTextColor(ctx.getResources().getColor(2131100498));
                statusText.setText(ctx.getString(2131951923));
                openRow.setEnabled(false);
            } else {
                statusIcon.setColorFilter(ctx.getResources().getColor(2131100574));
                statusText.setTextColor(ctx.getResources().getColor(2131100574));
                statusText.setText(ctx.getString(2131951927));
                openRow.setEnabled(true);
            }
            // The status label is a formatted string resource with the process's status text
            // inserted as its argument.
            statusLabel.setText(ctx.getString(2131952682, process.getStatusText()));
            String msg = null;
            // The output path is read only when ProcessingInfo has one. resultText shows it only
            // for a SUCCESSFUL job; otherwise only its colour is changed.
            if (process.getProcessingInfo().getOutputPath() != null) {
                msg = process.getProcessingInfo().getOutputPath();
            }
            if (process.getStatusCode() == BatchProcess.StatusCode.SUCCESSFUL && msg != null) {
                resultText.setText(msg);
            } else {
                resultText.setTextColor(ctx.getResources().getColor(2131100498));
            }
            // The extra running label appears only for hardware-encoded jobs, with one text while
            // RUNNING and another once SUCCESSFUL. Every other case hides it.
            if (process.getStatusCode() == BatchProcess.StatusCode.RUNNING
                    && process.getProcessingInfo().isHardwareEncoding()) {
                runningText.setText(2131952574);
                runningText.setVisibility(View.VISIBLE);
            } else if (process.getStatusCode() == BatchProcess.StatusCode.SUCCESSFUL
                    && process.getProcessingInfo().isHardwareEncoding()) {
                runningText.setText(2131952571);
                runningText.setVisibility(View.VISIBLE);
            } else {
                runningText.setVisibility(GONE);
            }
            // Sets label colours, section visibility and the ad slot after the texts above have
            // been filled.
            bindStatus(process, position);

            // The holder itself is the listener for every button and row; onClick tells them apart
            // by view id.
            convertButton.setOnClickListener(this);
            editButton.setOnClickListener(this);
            deleteButton.setOnClickListener(this);
            playButton.setOnClickListener(this);
            shareButton.setOnClickListener(this);
            openRow.setOnClickListener(this);
            adRow.setOnClickListener(this);
            adButton.setOnClickListener(this);

            // Filled last; this also makes the info panel visible for every status.
            bindDetails(process);
        }

        /**
         * Inflates one file entry and appends it to fileListContainer. With a null parent, the
         * entry's root layout attributes are not turned into layout params, so addView gives it
         * the container's default params.
         */
        private void addFileEntry(boolean isAudioFile, String fileName, Uri itemUri) {
            LayoutInflater inflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View itemView = inflater.inflate(R.layout.item_file_entry, null, false);

            TextView nameView = itemView.findViewById(R.id.input_file_name_label);
            TextView pathView = itemView.findViewById(R.id.input_file_path_label);
            ImageView iconView = itemView.findViewById(R.id.input_file_thumbnail);

            // The name shown is the text after the last '/'. With no slash, lastIndexOf returns
            // -1, so the substring starts at 0 and shows the whole string; for example
            // "Music/a.mp3" shows "a.mp3".
            nameView.setText(fileName.substring(fileName.lastIndexOf('/') + 1));
            pathView.setText(fileName);

            // Video and image entries get a centre-cropped thumbnail loaded from the item's Uri.
            // Audio entries get only a background colour.
            if (!isAudioFile) {
                // The catch covers exceptions thrown while the Glide request is being set up,
                // falling back to the same resource used as the placeholder.
                try {
                    Glide.with(iconView)
                            .load(itemUri)
                            .centerCrop()
                            .placeholder(2131231503)
                            .into(iconView);
                } catch (Exception e) {
                    iconView.setImageResource(2131231503);
                }
            } else {
                iconView.setBackgroundColor(context
                        .getResources().getColor(2131100493));
            }

            fileListContainer.addView(itemView);
        }


        /**
         * Clears old entries first because holders are recycled; without this, a rebound row would
         * keep the previous job's files.
         */
        private void populateFiles(BatchProcess batchProcess) {

            fileListContainer.removeAllViews();

            // Decided once per job, so every entry in the row is treated the same way.
            boolean isProcessAudioOnly =
                    isAudioProcessor(batchProcess.getProcessorType());

            // Folder and name are joined with no separator added, so folder "Movies/" and name
            // "clip.mp4" give "Movies/clip.mp4".
            for (MediaItem mediaItem : (List<MediaItem>) batchProcess.getMediaItems()) {
                StringBuilder itemName = new StringBuilder();
                if (mediaItem.getFolder() != null) {
                    itemName.append(mediaItem.getFolder());
                }
                itemName.append(mediaItem.getName());
                Uri itemUri = Uri.parse(mediaItem.getUri());

                addFileEntry(isProcessAudioOnly, itemName.toString(), itemUri);
            }
        }

        /**
         * Only AUDIO_CONVERTER and AUDIO_MERGER count as audio; every other type gets thumbnails.
         */
        private boolean isAudioProcessor(ProcessorsFactory.ProcessorType processorType) {
            switch (processorType) {
                case AUDIO_CONVERTER:
                case AUDIO_MERGER:
                    return true;
                default:
                    return false;
            }
        }

        /**
         * The first switch only picks the status label colour; every branch also makes the label
         * visible. The second switch shows the result sections for SUCCESSFUL and hides them for
         * every other status.
         */
        private void bindStatus(BatchProcess process, int position) {
            switch (process.getStatusCode()) {
                case RUNNING: {
                    statusLabel.setVisibility(View.VISIBLE);
                    statusLabel.setTextColor(context.getResources().getColor(2131100570));
                    break;
                }
                case SUCCESSFUL: {
                    statusLabel.setVisibility(View.VISIBLE);
                    statusLabel.setTextColor(Color.GREEN);
                    break;
                }
                case FAILED:
                case RETRYABLE: {
                    statusLabel.setVisibility(View.VISIBLE);
                    statusLabel.setTextColor(Color.RED);
                    break;
                }
                default: {
                    statusLabel.setVisibility(View.VISIBLE);
                    statusLabel.setTextColor(Color.LTGRAY);
                }
            }

            switch (process.getStatusCode()) {
                case SUCCESSFUL: {
                    actionPanel.setVisibility(View.VISIBLE);
                    resultText.setVisibility(View.VISIBLE);
                    progressRow.setVisibility(View.VISIBLE);
                    detailsRow.setVisibility(View.VISIBLE);
                    // Uses the same remote flag as hideAdIfAdFree: the ad row appears for a
                    // successful job unless that flag is true.
                    adRow.setVisibility(RemoteConfigManager.getInstance()
                            .canRemoveNoiseReducerButton(context) ? GONE : View.VISIBLE);
                    // AUDIO_MERGER jobs never show the open row, even when successful.
                    if (process.getProcessorType() != ProcessorsFactory.ProcessorType.AUDIO_MERGER) {
                        openRow.setVisibility(View.VISIBLE);
                    } else {
                        openRow.setVisibility(View.GONE);
                    }
                    break;
                }
                default: {
                    detailsRow.setVisibility(GONE);
                    actionPanel.setVisibility(View.GONE);
                    resultText.setVisibility(View.GONE);
                    progressRow.setVisibility(View.GONE);
                    openRow.setVisibility(View.GONE);
                    adRow.setVisibility(View.GONE);
                }
            }
            // Only the selected row hands its ad slot to the listener. Other rows hide the slot
            // and its button and empty the native ad container, so an ad does not stay on a
            // recycled row. Any exception here is dropped so the rest of the bind still completes.
            try {
                if (position == selectedPosition) {
                    showAdIfSelected(position);
                } else {
                    adSlot.setVisibility(GONE);
                    adButton.setVisibility(GONE);
                    FrameLayout container =
                            adSlot.findViewById(R.id.native_ad_container);
                    container.removeAllViews();
                }
            } catch (Exception ignored) {
            }
        }

        /**
         * Each of these four handlers opens the details dialog only when codec details were built;
         * when details is null, the click does nothing.
         */
        private void onInputIconClick(String detailsString, View v) {
            if (detailsString != null) {
                showInfoDialog(detailsString);
            }
        }

        private void onInputLabelClick(String detailsString, View v) {
            if (detailsString != null) {
                showInfoDialog(detailsString);
            }
        }

        private void onOutputIconClick(String detailsString, View v) {
            if (detailsString != null) {
                showInfoDialog(detailsString);
            }
        }

        private void onOutputLabelClick(String detailsString, View v) {
            if (detailsString != null) {
                showInfoDialog(detailsString);
            }
        }

        /**
         * Gives the ad slot to the listener, which decides what to put in it.
         */
        private void showAdIfSelected(int position) {
            if (listener != null) {
                listener.onPanelExpand(adSlot);
            }
        }


        /**
         * Hides the ad row when the remote config flag is true. bindStatus checks the same flag
         * before showing adRow for SUCCESSFUL rows.
         */
        private void hideAdIfAdFree() {
            if (RemoteConfigManager.getInstance()
                    .canRemoveNoiseReducerButton(context)) {
                adRow.setVisibility(GONE);
            }
        }

        /**
         * Opens a simple dialog whose title comes from a string resource and whose body is the
         * codec details text.
         */
        private void showInfoDialog(String text) {
            AppUtils.showSimpleDialog(((AppCompatActivity) context),
                    context.getResources()
                            .getString(2131951826), text, false, null);

        }

        /**
         * Fills the info panel from the job's ProcessingInfo. Each detail is shown only when its
         * value is present; otherwise its label and value are hidden together.
         */
        private void bindDetails(BatchProcess process) {
            infoPanel.setVisibility(View.VISIBLE);
            String compactDetailLabel;

            ProcessingInfo pi = process.getProcessingInfo();

            // One shared builder supplies the codec titles and display names for both the video
            // and the audio rows.
            CommandBuilder commandBuilder = VideoCommandBuilder.getInstance();

            if (pi.getInputFormat() != null) {
                inputValue.setText(pi.getInputFormat());
                inputLabel.setVisibility(View.VISIBLE);
                inputValue.setVisibility(View.VISIBLE);
            } else {
                inputLabel.setVisibility(GONE);
                inputValue.setVisibility(GONE);
            }

            // When the video codec is FAST, titles are looked up by that codec's name instead of
            // the output codec string. The two titles become a details text, for example {"A","B"}
            // gives "+   A\n\n-    B\n", with empty or null entries left out.
            if (pi.getOutputVideoCodec() != null) {
                String outputLabelText = pi.getOutputVideoCodec();
                String details;
                try {
                    String what = pi.getOutputVideoCodec();
                    if (pi.getVideoCodec() != null && pi.getVideoCodec() == Codec.FAST) {
                        what = pi.getVideoCodec().toString();
                    }
                    String[] addits = commandBuilder
                            .getVideoCodecTitles(context,
                                    what,
                                    0);
                    details = "";
                    details +=
                            ((addits[0] != null && addits[0].length() > 0) ?
                                    ("+   " + addits[0] + "\n\n" )
                                    : "");
                    details +=
                            (addits[1] != null && addits[1].length() > 0 ?
                                    "-    " + addits[1] + "\n" : "");


                } catch (Exception e) {
                    // If anything in the lookup throws, details becomes null. The label then falls
                    // back to the plain codec string, and clicks open no dialog.
                    details = null;
                }
                // When details exist and the display name differs from the output codec ignoring
                // case, the label becomes "X (Y)" for output codec X and display name Y; otherwise
                // it is just X.
                compactDetailLabel = details != null && commandBuilder.codecDisplayName(pi.getVideoCodec()) != null &&
                        !outputLabelText.equalsIgnoreCase(commandBuilder.codecDisplayName(pi.getVideoCodec())) ?
                        outputLabelText + " (" + commandBuilder.codecDisplayName(pi.getVideoCodec()) + ")" : outputLabelText;
                // Copied into an effectively final local so the click lambdas can capture it. The
                // input icon and the output value both open the video codec details.
                String codecDetails = details;
                inputIcon.setOnClickListener((v) -> onInputIconClick(codecDetails, v));

                outputValue.setOnClickListener((v) -> onInputLabelClick(codecDetails, v));
                outputValue.setText(compactDetailLabel);
                outputLabel.setVisibility(View.VISIBLE);
                outputValue.setVisibility(View.VISIBLE);

                inputIcon.setVisibility(View.VISIBLE);
            } else {
                inputIcon.setVisibility(GONE);
                outputLabel.setVisibility(GONE);
                outputValue.setVisibility(GONE);
            }
            // Same steps as the video branch for the audio codec. details starts as null, so a
            // failed lookup leaves it null and the output icon and secondary value clicks do
            // nothing.
            if (pi.getOutputAudioCodec() != null) {
                String secondaryLabelText = pi.getOutputAudioCodec();
                String details = null;
                try {
                    String what = pi.getOutputAudioCodec();
                    if (pi.getAudioCodec() != null && pi.getAudioCodec() == Codec.FAST) {
                        what = pi.getAudioCodec().toString();
                    }
                    String[] addits = commandBuilder.getAudioCodecTitles(context, what, 0);
                    String built = "";
                    built +=
                            ((addits[0] != null && addits[0].length() > 0) ?
                                    ("+   " + addits[0] + "\n\n") : "");
                    built +=
                            (addits[1] != null && addits[1].length() > 0 ?
                                    ("-    " + addits[1] + "\n") : "");
                    details = built;
                } catch (Exception ignored) {

                }
                compactDetailLabel =
                        (details != null && commandBuilder.codecDisplayName(pi.getAudioCodec()) != null && !secondaryLabelText
                                .equalsIgnoreCase(commandBuilder.codecDisplayName(pi.getAudioCodec())) ?
                                secondaryLabelText + " (" + commandBuilder.codecDisplayName(pi.getAudioCodec()) + ")" : secondaryLabelText);
                String codecDetails = details;

                outputIcon
                        .setOnClickListener((v) -> onOutputIconClick(codecDetails, v));

                secondaryValue
                        .setOnClickListener((v) -> onOutputLabelClick(codecDetails, v));

                secondaryValue.setText(compactDetailLabel);
                secondaryLabel.setVisibility(View.VISIBLE);
                secondaryValue.setVisibility(View.VISIBLE);

                outputIcon.setVisibility(View.VISIBLE);
            } else {
                outputIcon.setVisibility(GONE);
                secondaryLabel.setVisibility(GONE);
                secondaryValue.setVisibility(GONE);
            }

            // Shown only for positive durations; a duration of zero or less hides both views.
            if (pi.getDuration() > 0) {
                durationValue.setText(AppUtils.formatDurationPrecise(pi.getDuration(), false));
                durationValue.setVisibility(View.VISIBLE);
                durationLabel.setVisibility(View.VISIBLE);
            } else {
                durationLabel.setVisibility(GONE);
                durationValue.setVisibility(GONE);
            }

            // A value starting with a digit and without '%' gets "K" appended, so "128" becomes
            // "128K" and "80%" stays as it is. A value starting with '-' hides the bitrate.
            if (pi.getBitrate() != null) {
                String bubr = pi.getBitrate();
                if (Character.isDigit(bubr.charAt(0)) && !bubr.contains("%")) {
                    bubr = bubr + "K";
                }
                if (bubr.charAt(0) != '-') {
                    bitrateValue.setText(bubr);
                    bitrateLabel.setVisibility(View.VISIBLE);
                    bitrateValue.setVisibility(View.VISIBLE);
                } else {
                    bitrateLabel.setVisibility(GONE);
                    bitrateValue.setVisibility(GONE);
                }
            } else {
                bitrateLabel.setVisibility(GONE);
                bitrateValue.setVisibility(GONE);
            }
            long outputFileSize;
            // The output size is read from the file on disk at each bind and is 0 when there is no
            // output path; File.length also returns 0 for a missing file.
            outputFileSize = pi.getOutputPath() != null ? new File(pi.getOutputPath()).length() : 0;
            String inputFileSizeStr = AppUtils.formatFileSize(pi.getFileSize());
            String outputFileSizeStr = AppUtils.formatFileSize(outputFileSize);

            fileSizeValue.setText(inputFileSizeStr);
            outputSizeValue.setText(outputFileSizeStr);
            // compactDetailLabel is reused here to hold the input resolution text.
            compactDetailLabel = null;
            if (pi.getInputResolution() != null && pi.getInputResolution().getWidth() != null
                    && pi.getInputResolution().getHeight() != null &&
                    !pi.getInputResolution().getWidth().trim().isEmpty()
                    && !pi.getInputResolution().getHeight().trim().isEmpty()) {
                // Any rotation other than 0 or 180 swaps the two values, so width 1920 and height
                // 1080 with rotation 90 show as "1080x1920".
                if (pi.getRotation() != 0 && pi.getRotation() != 180) {
                    compactDetailLabel =
                            pi.getInputResolution().getHeight() + "x" + pi.getInputResolution().getWidth();
                } else {
                    compactDetailLabel =
                            pi.getInputResolution().getWidth() + "x" + pi.getInputResolution().getHeight();
                }
            }
            String outputResolutionLabel = null;
            if (pi.getOutputResolution() != null && pi.getOutputResolution().getWidth() != null
                    && pi.getOutputResolution().getHeight() != null &&
                    !pi.getOutputResolution().getWidth().trim().isEmpty()
                    && !pi.getOutputResolution().getHeight().trim().isEmpty()) {
                if (pi.getRotation() != 0 && pi.getRotation() != 180) {
                    outputResolutionLabel =
                            pi.getOutputResolution().getHeight() + "x" + pi.getOutputResolution().getWidth();
                } else {
                    outputResolutionLabel =
                            pi.getOutputResolution().getWidth() + "x" + pi.getOutputResolution().getHeight();
                }
            }

            // Resolutions appear only as a pair. If either the input or the output resolution is
            // missing or blank, both are hidden.
            if (compactDetailLabel != null && outputResolutionLabel != null) {
                inputResolution.setText(compactDetailLabel);
                inputResolution.setVisibility(View.VISIBLE);

                outputResolution.setText(outputResolutionLabel);
                outputResolution.setVisibility(View.VISIBLE);
            } else {
                inputResolution.setVisibility(GONE);
                outputResolution.setVisibility(GONE);
            }
        }

        /**
         * Dispatches by view id to the matching listener callback, passing the process stored by
         * the latest bindProcess.
         */
        @Override
        public void onClick(View view) {
            if (listener == null) {
                return;
            }
            switch (view.getId()) {
                case R.id.layout_open_row: {
                    listener.onOpenItem(this.process);
                    break;
                }
                // The play icon opens job info through onInfoClick rather than starting playback.
                case R.id.play_icon: {
                    listener.onInfoClick(this.process);
                    break;
                }
                case R.id.batch_process_ad_row: {
                    listener.onSettingsClick();
                    break;
                }
                case R.id.batch_ad_action_button: {
                    listener.onActionButton();
                    break;
                }
                case 2131362772: {
                    ProcessingInfo pi = this.process.getProcessingInfo();
                    listener.onEditProcessor(pi, this.process.getProcessorType());
                    break;
                }
                case R.id.convert_button: {
                    ProcessingInfo pi = this.process.getProcessingInfo();
                    listener.onConvertClick(pi, this.process.getProcessorType());
                    break;
                }
                case 2131362771: {
                    listener.onDeleteClick(this.process);
                    break;
                }
                case 2131362373: {
                    ProcessingInfo pi = this.process.getProcessingInfo();
                    listener.onShareClick(pi);
                    break;
                }
                case R.id.remove_button: {
                    listener.onRemoveItem(this.process);
                }

            }

        }
    }

    /**
     * Keeps the given list object itself, not a copy, and redraws every row.
     */
    public void setItems(List batchProcess) {
        this.items = batchProcess;
        notifyDataSetChanged();
    }

    /**
     * Rebinds the previously selected row so it drops its ad slot, and rebinds the new row so it
     * requests one; rows outside the list are skipped. For example, moving from 0 to 3 in a
     * five-item list notifies row 0 and then row 3, while setting the same value again only
     * rebinds that row.
     */
    public void setSelectedPosition(int selectedPosition) {
        int previousPosition = this.selectedPosition;
        this.selectedPosition = selectedPosition;
        if (previousPosition != selectedPosition && previousPosition >= 0 && items != null
                && previousPosition < items.size()) {
            notifyItemChanged(previousPosition);
        }
        if (selectedPosition >= 0 && items != null && selectedPosition < items.size()) {
            notifyItemChanged(selectedPosition);
        }
    }
}
