/*
 * Backs a RecyclerView with either a list of folders that hold media files or a list of audio or
 * video files read from a MediaStore cursor. In folder mode, setFiles starts a worker thread that
 * reads each row's file path and collects the distinct parent directories. The worker sorts them
 * by their last path segment and posts the array, plus a change notice, through a Handler. In file
 * mode the cursor itself backs the rows, and each bind moves it to the row's position. Clicks,
 * selection toggles and the popup's play action are reported to a MediaItemClickListener, which
 * also decides whether a new selection is allowed.
 */
package com.draranor.audio_video_manager.FolderListWithSearch;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.draranor.audio_video_manager.R;
import com.draranor.audio_video_manager.model.AudioFile;
import com.draranor.audio_video_manager.model.VideoFile;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class MRListAdapter extends RecyclerView.Adapter<MRListAdapter.ViewHolder> {
    private Context context;
    private MediaItemClickListener listener;
    /**
     * These three flags are fixed at construction and choose the layout, the binding path and
     * whether selection controls are shown.
     */
    boolean isFolderList;
    boolean isAudioList;
    boolean isMultiSelectEnabled;
    /**
     * Holds the cursor last given to setFiles; in file mode it is the row data, in folder mode the
     * worker reads it and closes it when done.
     */
    private Cursor myFiles;
    /**
     * Holds the sorted distinct directory paths as Strings; it is only assigned inside a runnable
     * posted to mHandler.
     */
    private Object[] folderList;
    /**
     * Holds the current folder-building worker, kept so a later setFiles call can interrupt it.
     */
    private Thread folderListMaker;
    /**
     * Returned as the view type for every position, so all rows of one adapter share one layout.
     */
    private int CONTENT_TYPE = 121;
    private int BROWSE_FILE_TYPE = 212;
    /**
     * Bound to the looper of the thread that builds the adapter; it carries results from the
     * worker thread back to that thread.
     */
    private Handler mHandler;
    private String internalStoragePath;

    public MRListAdapter(Context context, MediaItemClickListener listener, boolean isFolderList, boolean isAudioList, boolean isMultiSelectEnabled) {
        this.context = context;
        this.listener = listener;
        this.isFolderList = isFolderList;
        this.isAudioList = isAudioList;
        this.isMultiSelectEnabled = isMultiSelectEnabled;
        // Folder rows whose path does not contain this string get the SD card icon instead of the
        // folder icon.
        internalStoragePath = Environment.getExternalStorageDirectory().getPath();
        mHandler = new Handler();
    }

    /**
     * Posts the change notice and the listener's populated callback through mHandler, so it can be
     * called from the worker thread.
     */
    private void notifyDataSetChange() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onListPopulated();
                }
            }
        });
    }

    /**
     * Called when the listener refuses a new selection: it unticks the box that was just clicked
     * and asks the listener for its dialog.
     */
    private void takeActionOnInvalidSelection(CheckBox checkBox) {
        if (checkBox != null) {
            checkBox.setChecked(false);
        }
        listener.showPrePurchaseDialog();
    }

    /**
     * With no listener, every new selection counts as invalid.
     */
    private boolean isValidSelection() {
        if (listener != null) {
            return listener.isValidSelection();
        }
        return false;
    }

    /**
     * Polled for each cursor row and each sort comparison, so an interrupt from setFiles stops a
     * stale worker quickly; setFiles's runnable catches the exception.
     */
    private void checkAndThrowInterruptedException() throws InterruptedException {
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedException("Interrupeted");
        }
    }

    /**
     * Runs on the worker thread. A closed cursor only triggers a notice and leaves folderList
     * unchanged, while a null cursor skips the loop and posts an empty array.
     */
    private void updateList(Cursor cursor) throws InterruptedException {
        String tempFileName = null;
        if (cursor != null && cursor.isClosed()) {
            notifyDataSetChange();
            return;
        }
        String tempFileName1 = null;
        // Used only as a set, so files in the same directory add one entry.
        Map<String, Boolean> folderNamesLikedHashMap = new HashMap<>();
        if (cursor != null && !cursor.isClosed()) {
            // Rewinds to before the first row, because binds or an earlier pass may have left the
            // cursor anywhere.
            cursor.moveToPosition(-1);
        }
        while (cursor != null && !cursor.isClosed() && cursor.moveToNext()) {
            checkAndThrowInterruptedException();
            try {
                if (isAudioList) {
                    // Any exception while reading the path column skips the row, and so do paths
                    // whose file no longer exists on disk.
                    String audioPath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    if (audioPath == null || !new File(audioPath).exists()) {
                        continue;
                    }
                    tempFileName = audioPath;
                } else {
                    String videoPath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                    if (videoPath == null || !new File(videoPath).exists()) {
                        continue;
                    }
                    tempFileName = videoPath;
                }
            } catch (Exception ignored) {
                continue;
            }
            if (tempFileName != null) {
                try {
                    // Keeps everything before the last slash, so "/storage/emulated/0/Music/a.mp3"
                    // gives "/storage/emulated/0/Music"; a path with no slash makes substring
                    // throw, and the whole path is used.
                    tempFileName1 = tempFileName.substring(0, tempFileName.lastIndexOf('/'));
                } catch (Exception ex) {
                    ex.printStackTrace();
                    tempFileName1 = tempFileName;
                }
                if (!folderNamesLikedHashMap.containsKey(tempFileName1)) {
                    folderNamesLikedHashMap.put(tempFileName1, true);
                }
            }
            tempFileName1 = null;
        }
        Object[] list = folderNamesLikedHashMap.keySet().toArray();
        String folderName1;
        String folderName2;
        try {
            // Exchange sort: each later entry is compared with position i and swapped in when it
            // is smaller, so position i ends up holding the smallest remaining name. For example
            // "/x/Music" and "/y/alarms" compare "music" with "alarms", and "/y/alarms" comes
            // first. An exception stops the sort, and the array is posted in whatever order it
            // then has.
            for (int i = 0; i < list.length; i++) {
                for (int j = i + 1; j < list.length; j++) {
                    checkAndThrowInterruptedException();
                    folderName1 = getFolderName(list[i]);
                    folderName2 = getFolderName(list[j]);
                    if (folderName1.compareTo(folderName2) > 0) {
                        Object temp = list[i];
                        list[i] = list[j];
                        list[j] = temp;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        final Object[] sortedList = list;
        // The array is published on mHandler's thread, so folderList changes on the same thread as
        // the notice that makes the RecyclerView read it.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                folderList = sortedList;
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onListPopulated();
                }
            }
        });
        // The cursor is closed after the result is posted; in folder mode myFiles then refers to a
        // closed cursor, which only getFileListCursor hands out.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

    }

    /**
     * Lowercases the path, drops one trailing slash and returns the text after the last slash, so
     * "/x/Music/" gives "music". An empty string makes charAt throw, which is caught, and "" is
     * returned.
     */
    private String getFolderName(Object list) {
        String folderName = ((String) list).toLowerCase();
        try {
            if (folderName.charAt(folderName.length() - 1) == '/') {
                folderName = folderName.substring(0, folderName.lastIndexOf('/'));
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        folderName = folderName.substring(folderName.lastIndexOf('/') + 1, folderName.length());
        return folderName;
    }

    public Cursor getFileListCursor() {
        return myFiles;
    }

    /**
     * In folder mode the count comes from folderList, in file mode from the cursor; any exception
     * from the cursor yields 0.
     */
    @Override
    public int getItemCount() {
        try {
            if (isFolderList) {
                return (folderList != null ? folderList.length : 0);
            } else {
                return (myFiles != null ? myFiles.getCount() : 0);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return CONTENT_TYPE;
    }

    @NonNull
    @Override
    public MRListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView;
        if (isFolderList) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.folder_list_single_item, parent, false);
        } else if (isAudioList) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_selector_single_item, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_file_selector_single_item, parent, false);
        }
        MRListAdapter.ViewHolder viewHolder = new MRListAdapter.ViewHolder(itemView, listener, isFolderList, isAudioList, isMultiSelectEnabled);
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (isFolderList) {
            if (folderList != null) {
                try {
                    holder.bindModel((String) folderList[position]);
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }
        } else if (myFiles != null && !myFiles.isClosed()) {
            // All rows share one cursor, so it must be moved to this position right before the
            // holder reads it; a closed cursor leaves the holder showing its previous contents.
            myFiles.moveToPosition(position);
            holder.bindModel(context, myFiles);
        }

    }


    /**
     * Interrupts any running worker before starting a new one. myFiles is set before the new
     * thread starts, so an interrupted worker can tell whether its cursor has been replaced.
     */
    public void setFiles(final Cursor files) {
        if (isFolderList) {
            if (folderListMaker != null && folderListMaker.isAlive()) {
                folderListMaker.interrupt();
            }
        }

        myFiles = files;
        if (isFolderList) {
            folderListMaker = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        updateList(files);
                    } catch (InterruptedException interruptedEx) {
                        // An interrupted worker closes its cursor only if setFiles has replaced
                        // it, so the current cursor stays open.
                        if (files != null && files != myFiles && !files.isClosed()) {
                            files.close();
                        }
                    }
                }
            });
            folderListMaker.start();

        } else {
            // In file mode the cursor is used directly, so the notice and callback run at once on
            // the calling thread.
            notifyDataSetChanged();
            if (listener != null) {
                listener.onListPopulated();
            }
        }
    }


    /**
     * Holds one row's views, the AudioFile or VideoFile built at its last bind and copies of the
     * adapter's flags; as an inner class it also reads the adapter's context and storage path.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageButton moreBtn;
        private View itemView;
        private ImageView thumbnail;
        private CheckBox selectMediaCheckBox;
        private TextView titleTextView;
        private TextView durationTextView;
        private TextView sizeTextView;
        private MediaItemClickListener listener;
        private AudioFile selectedAudio;
        private VideoFile selectedVideo;
        private String title;
        private int selectedPosition;
        private boolean isFolderList;
        private boolean isAudioList;
        private boolean isMultiSelectEnabled;
        /**
         * Mirrors the listener's selection state for the bound file; it is reloaded on each
         * multi-select bind and flipped by toggleSelection.
         */
        private boolean isChecked = false;


        /**
         * Builds a row whose whole view reports onDefaultFilePickerSelected to the listener; no
         * child views are looked up.
         */
        private ViewHolder(View itemView, MediaItemClickListener clickListener) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.onDefaultFilePickerSelected();
                    }
                }
            });

        }


        private ViewHolder(View itemView, MediaItemClickListener clickListener, boolean isFolderList, boolean isAudioList, boolean isMultiSelectEnabled) {
            super(itemView);
            this.itemView = itemView;
            selectMediaCheckBox = itemView.findViewById(R.id.selectCheck);
            moreBtn = itemView.findViewById(R.id.more_btn);
            titleTextView = itemView.findViewById(R.id.audioNameTextView);
            durationTextView = itemView.findViewById(R.id.audioDuration);
            sizeTextView = itemView.findViewById(R.id.createdAt);
            thumbnail = itemView.findViewById(R.id.imageView);
            this.listener = clickListener;
            this.isFolderList = isFolderList;
            this.isAudioList = isAudioList;
            this.isMultiSelectEnabled = isMultiSelectEnabled;
            itemView.setOnClickListener(this);
            // The checkbox and more button are shown and wired only in multi-select mode, and only
            // when the layout has both; otherwise they keep the layout's own visibility.
            if (isMultiSelectEnabled && selectMediaCheckBox != null && moreBtn != null) {
                selectMediaCheckBox.setVisibility(View.VISIBLE);
                moreBtn.setVisibility(View.VISIBLE);
                selectMediaCheckBox.setOnClickListener(this);
                moreBtn.setOnClickListener(this);
            }

        }


        @Override
        public void onClick(View view) {

            if (view.getId() == R.id.selectCheck) {
                // Unticking is always allowed, but a new tick needs the listener's approval.
                if (isChecked || isValidSelection()) {
                        toggleSelection();
                } else {
                    takeActionOnInvalidSelection(selectMediaCheckBox);
                }
            } else if (view.getId() == R.id.more_btn) {
                showPopupMenu(view);
            } else {
                if (isFolderList) {
                    // For folder rows, title holds the full directory path that was bound, not the
                    // shortened display name.
                    listener.onSelectedFolder(this.title);
                } else {
                    if (isChecked || isValidSelection()) {
                        // In multi-select mode a row click toggles the tick like the checkbox; in
                        // single-select mode the bound file is reported straight away.
                        if (isMultiSelectEnabled) {
                            toggleSelection();
                        } else {
                            if (isAudioList) {
                                listener.onSelectedAudio(selectedAudio);
                            } else {
                                listener.onSelectedVideo(selectedVideo);
                            }
                        }
                    }else {
                        takeActionOnInvalidSelection(selectMediaCheckBox);
                    }

                }

            }

        }

        private void bindModel(Context context, Cursor cursor) {
            if (isAudioList) {
                bindAudioModel(context, cursor);
            } else {
                bindVideoModel(context, cursor);
            }

        }

        /**
         * Only the play item is handled; returning false leaves the menu event unconsumed.
         */
        private void showPopupMenu(View view) {
            // inflate menu
            Context wrapper = new ContextThemeWrapper(context, R.style.fileSelectorPopupMenuStyle);
            PopupMenu popup = new PopupMenu(wrapper, view);
            popup.inflate(R.menu.file_picker_list_item_menu);
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    int id = menuItem.getItemId();
                    if (id == R.id.action_play) {
                        playTheFile();
                    }
                    return false;
                }
            });
            popup.show();
        }

        /**
         * Plays the file from the holder's last bind, so the result depends on which row the
         * holder currently shows.
         */
        private void playTheFile() {
            if (listener != null) {
                Uri fileUri = null;
                if (isAudioList) {
                    fileUri = selectedAudio.getFileUri();
                } else {
                    fileUri = selectedVideo.getFileUri();
                }
                listener.onPlayMediaFile(fileUri, isAudioList);
            }
        }

        /**
         * Rows whose file is missing are hidden with GONE instead of being removed, so the item
         * count stays the cursor count. The title is the last segment of the path column, so
         * ".../Music/a.mp3" shows "a.mp3"; if reading it fails, the model's title is used.
         */
        private void bindAudioModel(Context context, Cursor cursor) {
            selectedAudio = new AudioFile(cursor);
            if (selectedAudio.getFilePath() != null && new File(selectedAudio.getFilePath()).exists()) {
                updateView(View.VISIBLE);
                try {
                    this.title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    setTitle(this.title.substring(this.title.lastIndexOf('/') + 1, this.title.length()));
                } catch (Exception e) {
                    this.title = selectedAudio.getTitle();
                    setTitle(this.title);
                }
                if (isMultiSelectEnabled) {
                    // The tick is read back from the listener on each bind, because recycled
                    // holders would otherwise keep another row's state.
                    isChecked = listener.isSelected(selectedAudio.getFilePath());
                    selectMediaCheckBox.setChecked(isChecked);
                }
                setDurationTextView(selectedAudio.getDuration());
                setSizeTextView(selectedAudio.getSize());

            } else {
                updateView(View.GONE);
            }
        }

        /**
         * Works like bindAudioModel, and also loads a center-cropped thumbnail from the file URI
         * with a placeholder; if Picasso throws, the placeholder is set directly.
         */
        private void bindVideoModel(Context context, Cursor cursor) {
            selectedVideo = new VideoFile(cursor);
            if (selectedVideo.getFilePath() != null && new File(selectedVideo.getFilePath()).exists()) {
                updateView(View.VISIBLE);
                try {
                    this.title = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                    setTitle(this.title.substring(this.title.lastIndexOf('/') + 1, this.title.length()));
                } catch (Exception e) {
                    this.title = selectedVideo.getTitle();
                    setTitle(this.title);
                }
                setDurationTextView(selectedVideo.getDuration());
                setSizeTextView(selectedVideo.getSize());
                if (isMultiSelectEnabled) {
                    isChecked = listener.isSelected(selectedVideo.getFilePath());
                    selectMediaCheckBox.setChecked(isChecked);
                }
                try {
                    Picasso.get()
                            .load(selectedVideo.getFileUri())
                            .fit()
                            .centerCrop()
                            .placeholder(R.drawable.avm_placeholder_video)
                            .into(thumbnail);
                } catch (Exception ex) {
                    thumbnail.setImageResource(R.drawable.avm_placeholder_video);
                }

            } else {
                updateView(View.GONE);
            }
        }

        /**
         * Flips the local state and the checkbox, then reports the bound model with its new state
         * to the listener.
         */
        private void toggleSelection() {
            isChecked = !isChecked;
            selectMediaCheckBox.setChecked(isChecked);
            if (isAudioList) {
                listener.onMediaSelectionChanged(selectedAudio, isChecked);
            } else {
                listener.onMediaSelectionChanged(selectedVideo, isChecked);
            }
        }

        private void setDurationTextView(String duration) {
            this.durationTextView.setText(duration);
        }

        private void setSizeTextView(String size) {
            this.sizeTextView.setText(size);
        }

        private void setTitle(final String title) {
            this.titleTextView.setText(title);
        }


        /**
         * The full path is kept in title for the click handler. The display drops one trailing
         * slash, so "/storage/emulated/0/Movies/" shows "Movies", with the full path in the second
         * text view.
         */
        private void bindModel(String title) {
            this.title = title;
            if (title.charAt(title.length() - 1) == '/') {
                title = title.substring(0, title.lastIndexOf('/'));
            }
            String folderName = title.substring(title.lastIndexOf('/') + 1, title.length());
            titleTextView.setText(folderName);
            durationTextView.setText(title);
            if (!title.contains(internalStoragePath)) {
                thumbnail.setImageResource(R.drawable.avm_sd_card_dir);
            } else {
                thumbnail.setImageResource(R.drawable.folder_icon);
            }
        }

        private void updateView(int visibility) {
            itemView.setVisibility(visibility);
            titleTextView.setVisibility(visibility);
            durationTextView.setVisibility(visibility);
            sizeTextView.setVisibility(visibility);
            thumbnail.setVisibility(visibility);
            // When a row is made visible outside multi-select mode, the checkbox and more button
            // are left as the layout set them; hiding a row always hides them too.
            if (visibility == View.VISIBLE && !isMultiSelectEnabled) {
                return;
            }
            selectMediaCheckBox.setVisibility(visibility);
            moreBtn.setVisibility(visibility);
        }

    }

}
