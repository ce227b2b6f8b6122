/*
 * Base activity for the video conversion screens. setUpView installs the toolbar, the format
 * spinner and, for a single file, the music player. Users who are neither subscribed nor ad-free
 * get a delayed banner ad. The convert button debounces the tap, pauses playback, checks the file
 * list and the batch limit, then works out the duration before handing off to the subclass's
 * onConvertVideo. After a save, the output is opened, the shared file counter is raised and that
 * counter is written to preferences in onDestroy. getSelectedFiles refreshes the single-file name
 * fields, so those fields are only current after it runs.
 */
package com.draranor.audio_video_manager.activity;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import touch.ItemMoveCallback;
import com.draranor.audio_video_manager.R;
import com.draranor.audio_video_manager._enum.FileFormat;
import com.draranor.audio_video_manager._enum.User;
import com.draranor.audio_video_manager.adController.AdBannerView;
import com.draranor.audio_video_manager.adController.RemoteConfigManager;
import adapters.TrackSpinnerAdapter;
import com.draranor.audio_video_manager.adapter.MRRecyclerAdapter;
import com.draranor.audio_video_manager.batch_processing.common.BatchManager;
import app.billing.ui.SpeedOptionsDialog;
import com.draranor.audio_video_manager.interfaces.PurchaseOrRewardedDialogListener;
import com.draranor.audio_video_manager.module.MusicPlayerModule;
import com.draranor.audio_video_manager.processorFactory.EncodingType;
import app.ffmpeg.MediaProbeTask;
import com.draranor.audio_video_manager.processorFactory.ProcessingStatus;
import app.ffmpeg.MediaTask;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory;
import app.util.AppPaths;
import com.draranor.audio_video_manager.utilities.MetaData;
import com.draranor.audio_video_manager.utilities.SharedPref;
import com.draranor.audio_video_manager.utilities.Utilities;
import media.MediaItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Abstract screen that subclasses finish by implementing onConvertVideo and, as needed, overriding
 * the empty hooks setOutputFormat, onFormatSelected, publishResult and setDuration.
 */
public abstract class VideoSharedMethod extends MusicPlayerModule implements RadioGroup.OnCheckedChangeListener, View.OnClickListener, MRRecyclerAdapter.OnStartDragListener {
    public ProcessorsFactory processorsFactory;
    public MediaTask processor;
    public EncodingType encodingType;
    /**
     * Index of the spinner entry that setupFormatSelector last selected programmatically.
     */
    public int selectedFormatpos = 0;
    /**
     * Holds only the first line of a spinner entry, so the entry "mp3\n(Fastest)" is stored as
     * "mp3".
     */
    public String selectedOutputFormat;
    /**
     * Set to AppPaths.ORIGINAL_LABEL only when getVideoToVideoFormats offers keeping the source
     * format for several files.
     */
    public String originalFormat;
    public String selectedFileName;
    public String selectedFileNameWithExtension;
    protected LinearLayoutManager layoutManager;
    protected RecyclerView recyclerView;
    public MediaProbeTask fileFormatExtractor;
    protected ItemTouchHelper itemTouchHelper;
    /**
     * Source extensions that can be kept as the output format only by subscribed users (see
     * getVideoToVideoFormats).
     */
    protected List<String> restrictedFormats =  Arrays.asList("webm", "wmv", "f4v");
    protected String defaultQualityLevel = "3";
    /**
     * A newline, two tabs and a bullet character, used to start a bulleted line of text.
     */
    protected String bulletPrefix = "\n\t\t\u2022";
    public ImageButton convertBtn;
    private Toolbar toolbar;
    private AppCompatSpinner formatSelector;

    protected String defaultVideoCodec = "x265 (hevc)";
    protected String defaultFrameRate = "25";
    protected String encodingPreset = "fast";
    protected ArrayList<MediaItem> selectedFiles;
    /**
     * Source format of the input; getVideoToAudioFormats uses it to tag the matching entry as
     * fastest.
     */
    private String defaultFormat;

    private AdBannerView adLoader;


    /**
     * Base list for getVideoToVideoFormats; a source extension missing from it rules out the
     * "original" option.
     */
    private String[] videoFormats = {"mp4","3gp","mov","flv","mkv","avi","mpg","mpeg","ts","mts","m4v","vob","f4v","webm","wmv"};
    private String[] audioFormats = {"m4a","mp3","aac","ac3","wav","ogg","flac"};


    private void initAdLoader() {
        // The banner is set up after AppPaths.UPDATE_THROTTLE_MS, using the container fetched
        // before this is posted.
        getMainHandler().postDelayed(() -> {
            // adLayout here is the container that setUpView picked just before posting this task.
            adLoader = new AdBannerView(this, adLayout, this);
            adLayout.setVisibility(View.VISIBLE);
            removeAdsButton.setVisibility(View.VISIBLE);
            showBannerAd();
        }, AppPaths.UPDATE_THROTTLE_MS);
    }

    /**
     * Order matters: setupToolBar must run before initView, because initView sets the title
     * through getSupportActionBar. convertBtn only exists after initView, which is why the click
     * listener is attached last.
     */
    public void setUpView() {
        setupToolBar();

        // The player is only set up when there are zero or one selected files.
        if (getSelectedFiles().size() <= 1)
            setUpMusicPlayer();
        initView();
        // The two user-type checks are exclusive for a single type value, so only users who are
        // neither subscribed nor ad-free get a banner.
        if (!isSubscribedUser() && !isAdFreeUser()) {
            adLayout = getRandomAdContainer();
            initAdLoader();
        }
        if (this.convertBtn != null)
            this.convertBtn.setOnClickListener(this);
    }

    private void initView() {
        initformatSpinner();
        convertBtn = findViewById(R.id.convert_btn);
        // Creates the processor factory on the first call only.
        getProcessingFactory();
        // selectedFileNameWithExtension is fresh here because the size check just called
        // getSelectedFiles.
        if(getSelectedFiles().size() <= 1) getSupportActionBar().setTitle(this.selectedFileNameWithExtension);
    }

    public void setDefaultFormat(String format){
        this.defaultFormat = format;
    }


    /**
     * The adapter receives the full entries, including any label after a newline. The listener
     * stores only the format part in selectedOutputFormat, but passes the whole entry to
     * onFormatSelected.
     */
    public void setupFormatSelector(ArrayList<String> formats, String defaultFormat) {
        formatSelector.setAdapter(getAdapter(formats, defaultFormat));
        int selectedIndex = 0;
        // The default is lowercased before the lookup, so it only matches lowercase entries; for
        // example, "MP4" finds "mp4".
        if (defaultFormat != null) selectedIndex = formats.indexOf(defaultFormat.toLowerCase());
        formatSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            private String getSelectedFormat(String format){
                return format.split("\n")[0];
            }

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedOutputFormat = getSelectedFormat(formats.get(position));
                onFormatSelected(formats.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                selectedOutputFormat = getSelectedFormat(formats.get(0));
            }
        });
        // setOutputFormat is only called when no output format has been chosen yet, so a later
        // call keeps the earlier choice.
        if(selectedOutputFormat == null){
            setOutputFormat(formats.get(selectedIndex));
        }
        selectedFormatpos = selectedIndex;
        formatSelector.setSelection(selectedIndex);
    }


    /**
     * Clears the title and routes the toolbar's up arrow to onBackPressed.
     */
    public void setupToolBar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VideoSharedMethod.this.onBackPressed();
            }
        });
    }

    /**
     * Both size checks go through getSelectedFiles, which also refreshes the single-file fields.
     */
    protected boolean hasSingleFile(){
        return getSelectedFiles().size() <= 1;
    }

    protected boolean hasMultipleFiles(){
        return getSelectedFiles().size() > 1;
    }

    /**
     * Reads selectedFileNameWithExtension, which getSelectedFiles only sets when exactly one file
     * is selected.
     */
    protected String getInputFormat(){
        return Utilities.getInputFormat(this.selectedFileNameWithExtension);
    }

    /**
     * Shows the purchase prompt with both flags false (no rewarded-ad offer) and no listener.
     */
    protected void onProSpeedSelection(){
        Utilities.createAndShowPrePurchaseDialog(this, getRootViewId() , false, false, getString(R.string.pro_speed_msg), null);

    }

    protected void onMaxTimeDefaultSpeedUsed() {
        Utilities.createAndShowPrePurchaseDialog(
                this,
                getRootViewId() ,
                false,
                false,
                getString(R.string.subscribe_to_use_4x_speed), null
        );
    }

    /**
     * Any exception thrown by load is printed and swallowed, so a failed banner does not affect
     * the screen.
     */
    private void showBannerAd() {
        try {
            adLoader.load();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFileNameSaved(String file_name) {

    }

    public void publishResult() {

    }

    public void updateHint(String hint) {
        TextView txt = findViewById(R.id.compressOrConvert);
        txt.setText(hint);
    }

    public void updateBtnHint(String btnHint) {
        TextView txt = findViewById(R.id.btnHint);
        txt.setText(btnHint);
    }
    public boolean isAdFreeUser() {

        // Reads the process-wide User singleton each time, so a change of plan shows up on the
        // next check.
        return User.INSTANCE.getType() == User.Type.AD_FREE;

    }
    public boolean isSubscribedUser() {

        return User.INSTANCE.getType() == User.Type.SUBSCRIBED;

    }

    /**
     * The dropdown height is capped at 200 dp, and the offset passed to the base class is that
     * height negated. If any step throws, the error is printed and the spinner setup is skipped.
     */
    public void initformatSpinner() {
        try {
            formatSelector = findViewById(R.id.format_selector);
            formatSelector.setVisibility(View.VISIBLE);
            int spinnerDropDownMaxHeight =  Utilities.dpToPx(200);
            int offSet = spinnerDropDownMaxHeight * -1;
            super.setSpinnerSelection(formatSelector, formatSelector, spinnerDropDownMaxHeight, offSet);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onFormatSelected(String fomat) {

    }

    /**
     * Prefers the duration from the media probe task and falls back to the base class value when
     * no probe exists.
     */
    protected long getInputDuration() {
        if (fileFormatExtractor != null)
            return fileFormatExtractor.getDuration();

        return getMediaDuration();
    }

    public void setOutputFormat(String format) {

    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {

    }

    public TrackSpinnerAdapter getAdapter(ArrayList<String> videoFormats, String selectedFormat) {
        // Passes 0 as the layout resource argument and tells the adapter which entry to mark as
        // selected.
        return new TrackSpinnerAdapter(this, 0, videoFormats, selectedFormat);
    }

    @Override
    public void setDuration() {

    }

    /**
     * Called last in the convert flow, after the duration field has been set.
     */
    public abstract void onConvertVideo();

    /**
     * Lazily creates an empty list, and with exactly one file it refreshes inputUri,
     * selectedFileNameWithExtension and selectedFileName on every call, so callers read those
     * fields only after calling this. For a title "clip.v2.mp4" the name becomes "clip.v2", since
     * only the last dot counts.
     */
    protected ArrayList<MediaItem> getSelectedFiles() {
        if (selectedFiles == null){
            selectedFiles = new ArrayList<>();
        }
        if(selectedFiles.size() == 1){
            inputUri = Uri.parse(selectedFiles.get(0).getUri());
            selectedFileNameWithExtension = selectedFiles.get(0).getTitle();
            int extPosition =selectedFileNameWithExtension.lastIndexOf('.');
            if (extPosition == -1){ // no extension
                // Using the full length makes the substring below return the whole title, so
                // "clip" stays "clip".
                extPosition = selectedFileNameWithExtension.length();
                // A title without a dot is logged to Crashlytics and recorded as a non-fatal
                // exception, but processing continues.
                FirebaseCrashlytics.getInstance().log("selected file title: " + selectedFileNameWithExtension);
                FirebaseCrashlytics.getInstance().recordException(new IllegalArgumentException());
            }
            selectedFileName = selectedFileNameWithExtension.substring(0, extPosition);
        }
        return selectedFiles;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.convert_btn){
            onConvertButtonPressed();
        }
    }

    /**
     * Runs only through onClick when the tap is on the convert button.
     */
    private void onConvertButtonPressed() {

        // Debounce: a tap while a click is in progress is ignored, and handleDoubleClick starts
        // the next guard window.
        if (Utilities.isClickInProgress()) return;
        Utilities.handleDoubleClick();

        // Playback is paused before any dialog or processing starts, including when the method
        // then returns early.
        super.pausePlayer();

        if(getSelectedFiles().isEmpty()){
            showToast(getString(R.string.please_select_file));
            return;
        }
        // before performing any task, check if batch limit has crossed
        if(!Utilities.canAddToBatchProcess(this, getSelectedFiles().size())){
            // The non-short-circuit & evaluates both remote config checks, and a rewarded ad is
            // offered only when both allow it.
            boolean isAdRewardAvailable = RemoteConfigManager.getInstance().canRewardedFeature(this)
                    & RemoteConfigManager.getInstance().canRewardBatchProcess(this);
            Utilities.createAndShowPrePurchaseDialog(
                    this,
                    getRootViewId() ,
                    isAdRewardAvailable,
                    true,
                    getString(R.string.limit_crossed_msg, BatchManager.getInstance().getPendingCount()),
                    new PurchaseOrRewardedDialogListener() {
                        @Override
                        public void onPurchaseClick() {}

                        @Override
                        public void onWatchAdClick() {
                            FirebaseAnalytics.getInstance(VideoSharedMethod.this).logEvent("BATCH_PROCESS_REWARD_REQUESTED", new Bundle());
                            // The reward task raises the pending limit to the current saved-file
                            // count plus the configured factor. For example, a count of 5 and a
                            // factor of 3 sets it to 8.
                            rewardedAdManager.setPendingTask(() -> {
                                rewardedAdManager.dismissProgressDialog();
                                AppPaths.setPendingCount(
                                        AppPaths.getAudioFileCount() +
                                                RemoteConfigManager.getInstance().getBatchLimitIncreaseFactor(
                                                        VideoSharedMethod.this
                                                )
                                );
                                FirebaseAnalytics.getInstance(VideoSharedMethod.this).logEvent("BATCH_PROCESS_REWARDED", new Bundle());
                            });
                            rewardedAdManager.checkNetworkAndShowRewardedAd();
                        }

                        @Override
                        public void onCancelClick() {}
                    }
            );
            return;
        }
        // The duration is the larger of the probed value and the player's value. For example, a
        // player duration of 0 and a probe of 120000 gives 120000.
        long sumOfFileDurations = 0L;
        if(fileFormatExtractor != null){
            sumOfFileDurations =  fileFormatExtractor.getDuration();
        }
        if (player != null) {
            duration = Math.max(player.getDuration(), sumOfFileDurations);

        }
        else
            duration = Math.max(Long.parseLong("" + getIntent().getIntExtra("duration", 0)), sumOfFileDurations);

        onConvertVideo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(shouldRefreshOnResume) {
        }
    }

    /**
     * Deletes the partial output through onProcessFailedUi before the base class handles the
     * failure.
     */
    public void onMProcessFailed(boolean isLongProcess, String info) {
        Log.d("debugging", "error message " + info);
        onProcessFailedUi();
        super.handleProcessFailure(isLongProcess, info);
    }

    @Override
    public void onProcessFailedUi() {

        Log.d("debugging", "error  deleting file ");

        Utilities.deleteFile(outputFilePath);
    }

    /**
     * Stops the running processor and removes its output before resetting the status to IDEAL;
     * processor must already be assigned.
     */
    @Override
    public void startProcessing() {
        processor.stop();
        Utilities.deleteFile(outputFilePath);
        processingStatus = ProcessingStatus.IDEAL;
    }

    @Override
    public void onFileSaved() {
        super.openFileWithChooser(outputFilePath);
        AppPaths.audioFileCount++;
        showToast(getString(R.string.file_saved));
        publishResult();
        Log.e("PROCESSING_START", "file saved shared");
        markRewardedPending();
        markInterstitialPending();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saves the in-memory file counter that onFileSaved increments.
        SharedPref.updateCounter(this, AppPaths.audioFileCount);
    }

    /**
     * Lazy: the factory is built once with this activity and binaryResponseHandler, then reused.
     */
    public void getProcessingFactory() {
        if (processorsFactory == null)
            processorsFactory = new ProcessorsFactory(this, binaryResponseHandler);
    }

    /**
     * Entries are uppercase enum names such as "MP4".
     */
    public ArrayList<String> getVideoMergerOutputFormats() {
        ArrayList<String> formats = new ArrayList<>();
        formats.add(FileFormat.MP4.name());
        formats.add(FileFormat.MKV.name());
        formats.add(FileFormat.MOV.name());
        formats.add(FileFormat.AVI.name());
        return formats;
    }

    /**
     * && binds tighter than ||, so an entry is tagged when it equals the default, or when the
     * default is "aac" and the entry is "m4a". With the default "aac", both "m4a" and "aac" get
     * "\n(Fastest)".
     */
    public ArrayList<String> getVideoToAudioFormats() {
        ArrayList<String> formats = new ArrayList<>();
        for (String format : audioFormats) {
            // mark the source format as the fastest option
            if (defaultFormat != null && (format.equalsIgnoreCase(defaultFormat)
                    || defaultFormat.equalsIgnoreCase("aac") && format.equalsIgnoreCase("m4a"))) {
                format = format + "\n(Fastest)";
            }
            formats.add(format);
        }
        return formats;
    }

    public ArrayList<String> getVideoToVideoFormats() {
        ArrayList<String> formats = new ArrayList<>(Arrays.asList(videoFormats));
        boolean canKeepOriginalFormat = true;
        // Any file whose extension is unknown, or restricted for a non-subscriber, rules out
        // keeping the original format. For example, .mp4 plus .webm for a free user gives no
        // "original" entry.
        for (int index = 0; index < getSelectedFiles().size(); index++) {
            String format = extensionOf(selectedFiles.get(index).getTitle());
            if (format != null && (!formats.contains(format.toLowerCase())
                    || restrictedFormats.contains(format.toLowerCase()) && !isSubscribedUser())) {
                canKeepOriginalFormat = false;
            }
        }
        // The "original" entry is only offered for more than one file and, when offered, it goes
        // first in the list.
        if (getSelectedFiles().size() > 1 && canKeepOriginalFormat) {
            formats.add(0, AppPaths.ORIGINAL_LABEL);
            originalFormat = AppPaths.ORIGINAL_LABEL;
        }
        return formats;
    }

    protected void hideMusicPlayer() {
        findViewById(R.id.cutterUi).setVisibility(View.GONE);
    }

    public void showVideoController(
            String fileName,
            String selectedFormat, ProcessorsFactory.ProcessorType processorType,
            int bitrate, boolean canShowSpeedOption, int fileCount, boolean canKeepMetadata
    ) {

        FragmentManager fragManger = getSupportFragmentManager();
        SpeedOptionsDialog dialog = new SpeedOptionsDialog();
        Bundle bundle = new Bundle();

        bundle.putString("AUTO_GENERATED_FILE_NAME", processorType.name().toLowerCase() + "_");
        bundle.putString("ORIGINAL_FILE_NAME", fileName);
        bundle.putInt("CURRENT_AUDIO_BIT_RATE", bitrate);
        bundle.putInt("SELECTED_FILE_COUNT", fileCount);
        bundle.putBoolean("CAN_SHOW_SPEED_OPTION", canShowSpeedOption);
        bundle.putBoolean("CAN_KEEP_METADATA", canKeepMetadata);
        bundle.putSerializable("PROCESSOR_TYPE", processorType);
        bundle.putString("SELECTED_FORMAT", selectedFormat);
        dialog.setArguments(bundle);

        // After the state is saved, show would throw, so in that case the dialog is simply not
        // shown.
        if (!fragManger.isStateSaved()) {
            dialog.show(fragManger, "controllerDialog");
        }
    }

    @Override
    public void showToast(String msg) {
        // API 25 uses the Utilities toast. Elsewhere the message text is centered; the try block
        // covers platforms where a text toast has no view.
        if (Build.VERSION.SDK_INT == 25) {
            Utilities.showToast(this, msg, Toast.LENGTH_SHORT);
        } else {
            Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
            try {
                TextView v = toast.getView().findViewById(android.R.id.message);
                if (v != null) v.setGravity(Gravity.CENTER);
            } catch (Exception ignored) {

            }
            toast.show();
        }
    }

    /**
     * Wires the adapter to the selected files and to this activity as the drag listener. It also
     * creates itemTouchHelper, which onStartDrag depends on.
     */
    private void setUpRecyclerView() {
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        final MRRecyclerAdapter adapter = new MRRecyclerAdapter(this);
        adapter.setFiles(getSelectedFiles());
        adapter.registerListener(this);

        recyclerView.setAdapter(adapter);
        ItemTouchHelper.Callback callback = new ItemMoveCallback(adapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Must run before any drag starts, because it is what creates itemTouchHelper.
     */
    public void showSelectedFileList(){
        recyclerView   =  findViewById(R.id.recyclerView);
        recyclerView.setVisibility(View.VISIBLE);
        setUpRecyclerView();
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Starts a manual drag for the row whose handle the adapter reported.
        itemTouchHelper.startDrag(viewHolder);
    }

    @Override
    protected int getRootViewId() {
        return R.id.root;
    }

}
