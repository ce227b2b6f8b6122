/*
 * Builds the merger editing screen from the fragment_merger layout and turns its widgets into
 * calls on VideoEditorListener objects. Clicks, trim-slider movement and MergerAdapter callbacks
 * all end in a loop over getSelection(), which is cast to a set of VideoEditorListener, so every
 * listener in that set gets each event. The constructor fixes the setup order: layout, widget
 * lookup with banner choice, click wiring, thumbnail list, delayed scroll, trim slider, and last
 * the user-type observer. Public setters let the caller push text, progress, trim range and
 * adapter state back into the views.
 */
package app.merger.ui;

import widget.RangeSeekBar2;

import widget.ViewUtils;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.MergerAdapter;
import drag.DragCallback;
import model.MediaItemList;
import app.storage.MediaUtils;
import app.util.AppUtils;

import com.google.android.exoplayer2.ui.PlayerView;
import com.draranor.audio_video_manager.R;
import com.draranor.audio_video_manager._enum.User;
import com.draranor.audio_video_manager.module.newVideoMergerModule.common.Event;
import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule._enum.MergeType;
import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.mediainfo.infoExtractor.MediaInfo;

import java.util.ArrayList;
import java.util.Random;
import java.util.Set;

import ui.selection.SelectionTracker;

public class MergerPanelViewHolder extends SelectionTracker implements MergerAdapter.Listener {
    androidx.appcompat.app.AppCompatActivity activity;
    RecyclerView thumbnailList;
    TextView scaleText;
    TextView resolutionText;
    TextView formatText;
    TextView frameRateText;
    TextView qualityText;
    TextView speedText;
    TextView mergeButton;
    TextView titleText;
    PlayerView videoView;
    CardView adCard;
    ImageButton cancelSelectionButton;
    ImageButton deleteButton;
    TextView infoText;
    ImageButton homeButton;

    TextView editAudioText;
    TextView mergeTypeText;
    ImageButton addMoreButton;
    TextView playModeText;
    TextView trimText;
    HorizontalScrollView scrollView;
    View topPanel;
    View rightPanel;
    View leftPanel;
    TextView startTimeText;
    TextView endTimeText;
    RangeSeekBar2 rangeSlider;
    TextView sizeText;
    TextView durationText;
    TextView bitrateText;
    ImageView rewindIcon;
    ImageView pauseIcon;
    ImageView playIcon;
    ImageView forwardIcon;
    ProgressBar progressBar;
    ProgressBar trimProgressBar;
    Button removeAdButton;
    LinearLayout optionsBar;

    private MergerAdapter adapter;

    /**
     * Each step relies on fields set by the earlier ones. bindClickListeners, setupRecyclerView
     * and scrollToEnd use views found in bindViews. observeUserType runs last so that
     * hideAdsForPremium sees the optionsBar chosen there.
     */
    public MergerPanelViewHolder(androidx.appcompat.app.AppCompatActivity activity, LayoutInflater inflater, ViewGroup container, MediaItemList mediaItemList) {
        this.activity = activity;
        this.setView( inflater.inflate(R.layout.fragment_merger, container, false));
        this.bindViews();
        this.bindClickListeners();
        this.setupRecyclerView(mediaItemList);
        this.scrollToEnd(true);
        this.setupRangeSlider(findView(R.id.rangeSlideParentFL));
        observeUserType();
    }

    // Randomly picks one of the two banner layouts
    private LinearLayout createOptionsBar() {
        // nextInt(10) yields 0 to 9. Values 0 to 4 pick largeBannerLL and 5 to 9 pick
        // mediumRectBannerLL, so each layout comes up about half the time; for example, index 3
        // gives the large banner.
        int bannerIndex = new Random().nextInt(10);
        // The same index goes to setupRemoveAdButton, so the remove-ad button is taken from the
        // banner layout that is returned.
        setupRemoveAdButton(bannerIndex);
        return bannerIndex < 5 ?  findView(R.id.largeBannerLL) : findView(R.id.mediumRectBannerLL);
    }

    private View.OnClickListener createRemoveAdListener() {
        return v -> {
            // Opens the purchase page with the "remove_ad" key and 2, both passed exactly as
            // given.
            AppUtils.showPurchasePage(activity,"remove_ad", 2);
        };
    }

    private void setupRecyclerView(MediaItemList mediaItemList) {
        // The adapter gets this object as its Listener, so stream add, change, remove and move
        // events come back through the overrides further down.
        adapter = new MergerAdapter(this, mediaItemList);
        thumbnailList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        thumbnailList.setAdapter(adapter);
        // ItemTouchHelper handles touch gestures on the thumbnail list through a DragCallback
        // built on the same adapter.
        DragCallback callback = new DragCallback(adapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(thumbnailList);
    }

    private void observeUserType() {
        // The payload is ignored further on; hideAdsForPremium reads the current type from
        // User.INSTANCE itself.
        User.INSTANCE.observeType(activity, (payload) -> {
            onUserTypeChanged((User.Type) payload);
        });
    }

    private void onUserTypeChanged(User.Type type) {
        hideAdsForPremium();
    }

    /**
     * Sends one Event to every listener in the current selection set, calling the matching
     * interface method. An Event with no case here does nothing, and an empty selection means no
     * calls at all.
     */
    private void notifyListeners(Event event) {
        for (VideoEditorListener listener : (Set<VideoEditorListener>) getSelection()) {
            switch (event) {
                case ON_SCALE_ITEM_CLICKED:
                    listener.onScaleItemClicked();
                    break;
                case ON_RESOLUTION_ITEM_CLICKED:
                    listener.onResolutionItemClicked();
                    break;
                case ON_FORMAT_ITEM_CLICKED:
                    listener.onFormatItemClicked();
                    break;
                case ON_FRAME_RATE_ITEM_CLICKED:
                    listener.onFrameRateItemClicked();
                    break;
                case ON_MERGE_ITEM_CLICKED:
                    listener.onMergeItemClicked();
                    break;
                case GRID_SELECTED_ITEM_DELETE:
                    listener.onSelectedItemDelete();
                    break;
                case GRID_SELECTION_CANCEL:
                    listener.onSelectionCancel();
                    break;
                case HOME_UO_BUTTON_CLICKED:
                    listener.onHomeButtonClicked();
                    break;
                case ON_QUALITY_ITEM_CLICKED:
                    listener.onQualityItemClicked();
                    break;
                case ON_SPEED_ITEM_CLICKED:
                    listener.onSpeedItemClicked();
                    break;
                case MERGE_TYPE_CLICKED:
                    listener.onMergeTypeClicked();
                    break;
                case EDIT_AUDIO_CLICKED:
                    listener.onEditAudioClicked();
                    break;
                case ADD_MORE_FILES_MERGE_SCREEN:
                    listener.onAddMoreFilesClicked();
                    break;
                case TRIM_VIDEO:
                    listener.onTrimVideo();
                    break;
                case CHANGE_PLAY_MODE:
                    listener.onPlayModeChanged();
                    break;
                case PICK_START_TIME:
                    listener.onStartTimeClicked();
                    break;
                case PICK_END_TIME:
                    listener.onEndTimeClicked();
                    break;
                case ON_VIDEO_PLAY_CLICKED:
                    listener.onVideoPlayClicked();
                    break;
                case ON_VIDEO_PAUSE_CLICKED:
                    listener.onVideoPauseClicked();
                    break;
                case ON_VIDEO_MOVE_BACKWARD_CLICKED:
                    listener.onRewindClicked();
                    break;
                case ON_VIDEO_MOVE_FORWARD_CLICKED:
                    listener.onForwardClicked();
                    break;
            }
        }
    }
    /**
     * Each view gets its own listener that captures its Event. The selection set is therefore read
     * at click time, not at binding time.
     */
    private void bindEvent(View view, Event event) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyListeners(event);
            }
        });
    }

    /**
     * Chooses the button id by the same under-5 rule as createOptionsBar. Any exception from the
     * lookup, the font loading or the listener setup is caught and dropped, so construction goes
     * on regardless.
     */
    private void setupRemoveAdButton(int bannerIndex) {
        int removeAdButtonId = bannerIndex<5 ? R.id.removeAdLBButton : R.id.removeAdMediumButton;
        try {
            removeAdButton = findView(removeAdButtonId);
            // Resources.getFont exists only from API 26 (O), so on older devices the button keeps
            // its default typeface.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Typeface typeface = getContext().getResources().getFont(R.font.font_family);
                removeAdButton.setTypeface(typeface);
            }
            removeAdButton.setVisibility(View.VISIBLE);
            removeAdButton.setOnClickListener(createRemoveAdListener());
        }catch (Exception e){

        }
    }

    private void setupRangeSlider(FrameLayout rangeSlideFl) {
        // The slider is created in code and attached to the rangeSlideParentFL frame, using
        // ViewUtils.dp(50f) as the size argument.
        rangeSlider = new RangeSeekBar2(getContext());
        rangeSlider.setMinProgressDiff(0.1f);
        rangeSlider.attachTo(rangeSlideFl, ViewUtils.dp(50f));
        rangeSlider.setClipToOutline(true);
        rangeSlider.setDelegate(new RangeSeekBar2.Delegate() {
            @Override
            public void onProgressChanged(float progress) {
                for(VideoEditorListener listener : (Set<VideoEditorListener>) getSelection()){
                    // The playback position is forwarded unscaled, unlike the handle positions
                    // below.
                    listener.onProgressChanged(progress);
                }
            }
            @Override
            public void onTrackingStarted() {

            }

            @Override
            public void onTrackingStopped() {
                // Hides only the trim progress bar. onTrackingStarted does nothing.
                hideTrimProgress();
            }

            @Override
            public void onRightProgressChanged(float progress) {
                for(VideoEditorListener listener : (Set<VideoEditorListener>) getSelection()){
                    // Both handle positions are sent, each multiplied by 100; for example, left
                    // 0.2 and right 0.75 become 20 and 75. The false flag marks that the right
                    // handle moved.
                    listener.onTrimRangeChanged(rangeSlider.getLeftProgress()* 100 ,rangeSlider.getRightProgress()* 100,false);
                }
            }

            @Override
            public void onLeftProgressChanged(float progress) {
                Log.d("customTag","onLeftProgressChanged: "+progress);
                for(VideoEditorListener listener : (Set<VideoEditorListener>) getSelection()){
                    // Same scaling as for the right handle, with true marking that the left handle
                    // moved.
                    listener.onTrimRangeChanged(rangeSlider.getLeftProgress()* 100 ,rangeSlider.getRightProgress()* 100,true);
                }
            }

            @Override
            public void onTrackingEnded() {
                for(VideoEditorListener listener : (Set<VideoEditorListener>) getSelection()){
                    // When a drag ends, listeners get the final range with the same times-100
                    // scaling through onTrimTouchEnded.
                    listener.onTrimTouchEnded(rangeSlider.getLeftProgress()* 100 ,rangeSlider.getRightProgress()* 100);
                }
            }
        });
    }

    /**
     * Hides the banner and the remove-ad button once the user type is anything but FREE. Nothing
     * here shows them again if the type goes back to FREE. The null check guards against findView
     * having found no banner.
     */
    private void hideAdsForPremium(){
        if(optionsBar != null && User.INSTANCE.getType() != User.Type.FREE){
            optionsBar.setVisibility(View.GONE);
            if(removeAdButton != null){
                removeAdButton.setVisibility(View.GONE);
            }
        }
    }

    public View getTopPanel() { return topPanel; }

    public View getLeftPanel() { return leftPanel; }

    public View getRightPanel() { return rightPanel; }

    public PlayerView getVideoView() { return videoView; }

    public void hideInfoText() {
       infoText.setVisibility(View.GONE);
    }

    public void hideTrimProgress(){
        trimProgressBar.setVisibility(View.GONE);
    }

    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Every field must be set here before bindClickListeners and the setters use it.
     * createOptionsBar runs last and also sets removeAdButton as a side effect.
     */
    public void bindViews(){
        thumbnailList = findView(R.id.merger_thumbnails_rv);
        scaleText = findView(R.id.scaleTextView);
        resolutionText = findView(R.id.resolutionTextView);
        formatText = findView(R.id.format_text);
        frameRateText = findView(R.id.frame_rate_text);
        qualityText = findView(R.id.quality_text);
        speedText = findView( R.id.speed_text);
        mergeButton =  findView(R.id.merge_button);
        titleText = findView(R.id.titleTV);
        videoView = findView(R.id.merger_preview_player_view);
        adCard = findView(R.id.bottomAdCV);
        cancelSelectionButton = findView(R.id.exit_button);
        deleteButton = findView(R.id.delete_button);
        infoText  = findView(R.id.infoTextView);
        homeButton = findView(R.id.home_button);
        editAudioText = findView(R.id.edit_audio_text);
        mergeTypeText = findView(R.id.mergeTypeText);
        addMoreButton = findView( R.id.add_more_button);
        playModeText = findView(R.id.playTextButton);
        trimText = findView(R.id.trimTextView);
        scrollView = findView(R.id.mergerViewHSV);
        topPanel = findView(R.id.topView);
        rightPanel= findView(R.id.bottom_view_right);
        leftPanel = findView(R.id.bottom_view_left);
        startTimeText = findView( R.id.startTimeTV);
        endTimeText = findView( R.id.endTimeTV);
        sizeText = findView(R.id.sizeTextView);
        durationText = findView( R.id.durationText);
        bitrateText = findView(R.id.bitrateText);
        rewindIcon = findView(R.id.rewindBtn);
        pauseIcon = findView(R.id.pauseBtn);
        playIcon = findView(R.id.playBtn);
        forwardIcon = findView(R.id.forwardBtn);
        progressBar = findView(R.id.p_bar);
        trimProgressBar =findView( R.id.trimProgressbar);
        optionsBar = createOptionsBar();
    }

    /**
     * Each view maps to exactly one Event. removeAdButton is wired in setupRemoveAdButton instead,
     * and thumbnail events come through MergerAdapter.
     */
    public void bindClickListeners(){
        bindEvent(scaleText, Event.ON_SCALE_ITEM_CLICKED);
        bindEvent(resolutionText, Event.ON_RESOLUTION_ITEM_CLICKED);
        bindEvent(formatText, Event.ON_FORMAT_ITEM_CLICKED);
        bindEvent(frameRateText, Event.ON_FRAME_RATE_ITEM_CLICKED);
        bindEvent(qualityText, Event.ON_QUALITY_ITEM_CLICKED);
        bindEvent(speedText, Event.ON_SPEED_ITEM_CLICKED);
        bindEvent(mergeButton, Event.ON_MERGE_ITEM_CLICKED);


        bindEvent(cancelSelectionButton, Event.GRID_SELECTION_CANCEL);
        bindEvent(deleteButton, Event.GRID_SELECTED_ITEM_DELETE);
        bindEvent(homeButton, Event.HOME_UO_BUTTON_CLICKED);

        bindEvent(editAudioText, Event.EDIT_AUDIO_CLICKED);
        bindEvent(mergeTypeText, Event.MERGE_TYPE_CLICKED);
        bindEvent(addMoreButton, Event.ADD_MORE_FILES_MERGE_SCREEN);
        bindEvent(playModeText, Event.CHANGE_PLAY_MODE);

        bindEvent(trimText, Event.TRIM_VIDEO);
        bindEvent(startTimeText, Event.PICK_START_TIME);
        bindEvent(endTimeText, Event.PICK_END_TIME);

        bindEvent(playIcon, Event.ON_VIDEO_PLAY_CLICKED);
        bindEvent(pauseIcon, Event.ON_VIDEO_PAUSE_CLICKED);
        bindEvent(rewindIcon, Event.ON_VIDEO_MOVE_BACKWARD_CLICKED);
        bindEvent(forwardIcon, Event.ON_VIDEO_MOVE_FORWARD_CLICKED);

    }

    /**
     * true scrolls to the right edge and false to the left. The scroll is posted to run 1000 ms
     * later rather than at once, so calls queue up and the one posted last runs last.
     */
    public void scrollToEnd(boolean toEnd) {
        scrollView.postDelayed(new Runnable() {
            public void run() {
                scrollView.fullScroll( toEnd ? HorizontalScrollView.FOCUS_RIGHT : HorizontalScrollView.FOCUS_LEFT);
            }
        }, 1000);
    }

    public void setVideoUri(Uri uri) {
        // The slider gets the video through its own setVideoPath.
        rangeSlider.setVideoPath(uri);
    }

    /**
     * Hiding the ad card also clears the adapter's selection; showing it leaves the selection
     * unchanged.
     */
    public void setAdContainerVisible(boolean value) {
        adCard.setVisibility(value ? View.VISIBLE : View.GONE);
        if(!value) adapter.clearSelection();
    }

    /**
     * Posts two slides on Handlers tied to the calling thread's Looper. At 1500 ms item 0 moves to
     * position 1, and at 2500 ms it moves back, so the list ends in its first order. The catch
     * covers only the scheduling, such as new Handler() on a thread with no Looper, not errors
     * inside run.
     */
    public void scheduleSlideAnimations() {
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    adapter.slideItems(0,1);
                }
            }, 1500);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    adapter.slideItems(1,0);
                }
            }, 2500);
        }catch(Exception e){

        }

    }

    public void showTrimProgress() {
        trimProgressBar.setVisibility(View.VISIBLE);
    }

    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * true shows play and hides pause; false does the reverse. INVISIBLE keeps the hidden icon's
     * space, so the other controls do not shift.
     */
    void updatePlayPauseIcon(boolean f) {
        if(f) {
            playIcon.setVisibility(View.VISIBLE);
            pauseIcon.setVisibility(View.INVISIBLE);
        }else{
            playIcon.setVisibility(View.INVISIBLE);
            pauseIcon.setVisibility(View.VISIBLE);
        }
    }

    public void setPlayModeTextVisible(boolean show) {
        playModeText.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setAdapterPosition( int position) {
        adapter.setPosition(position);

    }

    @Override
    public void onStreamAdded(MediaInfo item, int position) {
        for(VideoEditorListener listener : (Set<VideoEditorListener>) getSelection()){
            listener.onStreamAdded(item, position);
        }
    }

    /**
     * The text goes through MediaUtils.trimTimestamp. OR-ing in UNDERLINE_TEXT_FLAG keeps the
     * other paint flags and changes nothing on repeated calls.
     */
    void setEndTimeText(String time) {
        endTimeText.setText(MediaUtils.trimTimestamp(time));
        endTimeText.setPaintFlags(endTimeText.getPaintFlags() |  Paint.UNDERLINE_TEXT_FLAG);
    }

    @Override
    public void onStreamChanged(MediaInfo item, int position) {
        for(VideoEditorListener listener : (Set<VideoEditorListener>) getSelection()){
            listener.onStreamChanged(item, position);
        }
    }

    public void updateMergeType(MergeType type) {
        // A null type returns early, leaving both the icon and the label as they were.
        if(type == null) return;

        switch (type){
            case SEQUENTIAL:
                mergeTypeText.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.play_after_play_icon,0,0);
                break;
            case SIDE_BY_SIDE:
                // SIDE_BY_SIDE and TOP_BOTTOM also send CHANGE_PLAY_MODE to the listeners before
                // swapping the icon. SEQUENTIAL only swaps the icon.
                notifyListeners(Event.CHANGE_PLAY_MODE);
                mergeTypeText.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.play_side_by_side_icon,0,0);
                break;
            case TOP_BOTTOM:
                notifyListeners(Event.CHANGE_PLAY_MODE);
                mergeTypeText.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.play_top_bottom_icon,0,0);
                break;
        }

        // Both branches build the label from the type's toString with underscores turned into
        // spaces; a toString of TOP_BOTTOM, for example, shows as TOP BOTTOM.
        mergeTypeText.setText((MergeType.SIDE_BY_SIDE == type) ? MergeType.SIDE_BY_SIDE.toString().replace("_"," ") : type.toString().replace("_"," "));
    }

    @Override
    public void onStreamRemoved(MediaInfo item, int position) {
        for(VideoEditorListener listener : (Set<VideoEditorListener>) getSelection()){
            listener.onStreamRemoved(item, position);
        }
    }

    /**
     * The size string goes through trimTimestamp, the same as the time fields.
     */
    public void setSizeText(String size) {
        sizeText.setText(MediaUtils.trimTimestamp(size));
    }

    public void setTrimRange(float start, float end) {
        rangeSlider.setRange(start,end);
    }

    @Override
    public void onItemMoved(ArrayList streams,int from, int to) {
        for(VideoEditorListener listener : (Set<VideoEditorListener>) getSelection()){
            listener.onItemsSwapped(streams,from,to);
        }
    }

    public void setAdapterSelection(int position) {
        adapter.setSelection(position);
    }

    void setStartTimeText(String time) {
        startTimeText.setText(MediaUtils.trimTimestamp(time));
        startTimeText.setPaintFlags(startTimeText.getPaintFlags() |  Paint.UNDERLINE_TEXT_FLAG);
    }

    public void setCurrentProgress(float progress) {
        rangeSlider.setCurrentProgress(progress);
    }

    void setDurationText(String time) {
        durationText.setText(MediaUtils.trimTimestamp(time));
    }

    void setBitrateText(String text) {
        bitrateText.setText(MediaUtils.trimTimestamp(text));
    }

    public void setAdapterItems(ArrayList list) {
        adapter.setItems(list);
    }

    public void disableMergeButton() {
        mergeButton.setEnabled(false);
    }

    public void enableMergeButton(){
        mergeButton .setEnabled(true);
    }

    /**
     * Returns the banner layout picked at construction, which hideAdsForPremium hides for non-FREE
     * users.
     */
    public LinearLayout getOptionsBar() {
        return optionsBar;
    }
}
