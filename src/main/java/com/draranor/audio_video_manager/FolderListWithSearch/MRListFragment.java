/*
 * Reads one picker list from the MediaStore and relays its rows' events to the host. onCreateView
 * takes the list settings from the arguments, builds the adapter and starts loadFiles. loadFiles
 * queries on a worker thread and posts the cursor back through the handler; the adapter then calls
 * onListPopulated, which hides the progress bar and refreshes the select-all check. Search, sort,
 * order and reload change the query fields and call loadFiles again, and loadGeneration lets only
 * the newest query reach the adapter. Select-all, unselect-all and the select-all check walk the
 * adapter's cursor and keep the selection in the listener.
 */
package com.draranor.audio_video_manager.FolderListWithSearch;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brarazo.mediapicker.domain.enums.SortOrder;
import com.draranor.audio_video_manager.R;
import com.draranor.audio_video_manager.model.AudioFile;
import com.draranor.audio_video_manager.model.MediaFile;
import com.draranor.audio_video_manager.model.VideoFile;

import java.io.File;
import java.util.ArrayList;

/**
 * One list of the picker, read from the MediaStore: either the folders that hold audio or video
 * files (IS_FOLDER), or the files directly inside FOLDER_NAME ("" for all files), filtered by
 * SEARCH_TERM. Clicks and selection changes go to the FragmentOnItemClickListener, which is the
 * host activity unless setTakeListenerfromCOntext(false) was called.
 */
public class MRListFragment extends Fragment implements MediaItemClickListener {

    public interface FragmentOnItemClickListener {
        void onFolderClicked(String folderPath);

        void onAudioSelected(MediaFile audioFile);

        void onVideoSelected(MediaFile videoFile);

        boolean isMergingAudio();

        void onMediaSelectionChanged(MediaFile mediaFile, boolean isSelected);

        void onMediaSelectionChanged(VideoFile mediaFile, boolean isSelected);

        boolean isValidSelection();

        int getTotalSelectionCount();

        int getSelectionCount(String folderName);

        boolean isMediaSelected(String path);

        void updateSelectAllCheck(boolean isSelected);

        void showAllSelectionCheck();

        void hideAllSelectionCheck();

        void updateLanviTecVisibility(boolean canShow);

        void onDefaultFilePickerSelected();

        void updateFilePickerModeTitle(int titleRes);

        void showGlobalSearchList(String terms);

        void showPrePurchaseDialog();

        void hideSortAndOrderMenu();

        void showSortAndOrderMenu();

        void updateFolderOptionMenu(int id);
    }

    private FragmentOnItemClickListener listener;
    /**
     * While this is true, onAttach replaces listener with the context, so
     * setTakeListenerfromCOntext(false) must come before attach for a listener given through
     * setFragmentOnItemClickListener to be kept.
     */
    private boolean takeListenerFromContext = true;
    private boolean isFolder;
    private boolean isAudioList;
    private boolean isMultiSelection;
    private String folderName = "";
    private String searchTerm = "";
    private int fragmentId;
    private String sortParam = MediaStore.MediaColumns.DATE_ADDED;
    private SortOrder order = SortOrder.DESC;
    private MRListAdapter adapter;
    private ProgressBar progressBar;
    private final Handler handler = new Handler();
    /**
     * True from the start of loadFiles until the newest query's cursor reaches the adapter;
     * onResume checks it so it does not start a second read while one is running.
     */
    private boolean isLoading;
    /**
     * Raised by each loadFiles call; a posted result whose captured generation differs from it
     * belongs to a superseded query and is closed instead of shown.
     */
    private int loadGeneration;

    public void setTakeListenerfromCOntext(boolean takeListenerFromContext) {
        this.takeListenerFromContext = takeListenerFromContext;
    }

    public void setFragmentOnItemClickListener(FragmentOnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (takeListenerFromContext) {
            // The host activity must implement FragmentOnItemClickListener; any other context
            // makes this cast throw ClassCastException.
            listener = (FragmentOnItemClickListener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mr_list_fragment, container, false);
        Bundle args = getArguments();
        // Without arguments the fields keep their defaults: a video file list (IS_AUDIO_LIST
        // false), single selection, no folder and no search term.
        if (args != null) {
            isFolder = args.getBoolean("IS_FOLDER", false);
            isAudioList = args.getBoolean("IS_AUDIO_LIST", false);
            isMultiSelection = args.getBoolean("IS_MULTI_SELECTION", false);
            folderName = args.getString("FOLDER_NAME", "");
            searchTerm = args.getString("SEARCH_TERM", "");
            fragmentId = args.getInt("FRAGMENT_ID", 0);
        }
        progressBar = view.findViewById(R.id.list_progress_bar);
        RecyclerView recyclerView = view.findViewById(R.id.media_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter has to exist before loadFiles runs, because the posted query result is
        // handed straight to it.
        adapter = new MRListAdapter(getContext(), this, isFolder, isAudioList, isMultiSelection);
        recyclerView.setAdapter(adapter);
        loadFiles();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A list that came back empty (e.g. read before the storage permission was granted) is
        // read again.
        if (adapter != null && !isLoading && adapter.getItemCount() == 0) {
            loadFiles();
        }
        // Menu updates need the host, so a fragment without a listener only reloads. Folder lists
        // hide the sort menu and file lists show it.
        if (listener == null) return;
        listener.updateFolderOptionMenu(fragmentId);
        if (isFolder) {
            listener.hideSortAndOrderMenu();
        } else {
            listener.showSortAndOrderMenu();
        }
    }

    /**
     * Queries on a worker thread and hands the cursor to the adapter on the main thread.
     */
    private void loadFiles() {
        // The bar is shown before the context check, so a call while detached returns with the bar
        // visible and nothing queried.
        showProgressBar();
        final Context context = getContext();
        if (context == null) return;
        isLoading = true;
        // Example: two quick calls take generations 1 and 2; when the first cursor is posted,
        // loadGeneration is already 2, so that cursor is closed and only the second is shown.
        final int generation = ++loadGeneration;
        final Uri contentUri = isAudioList ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI :
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        final ArrayList<String> selectionArgs = new ArrayList<>();
        final StringBuilder selection = new StringBuilder();
        if (folderName != null && !folderName.isEmpty()) {
            // Only files directly inside the folder, not in its subfolders.
            selection.append(MediaStore.MediaColumns.DATA).append(" LIKE ? AND ")
                    .append(MediaStore.MediaColumns.DATA).append(" NOT LIKE ?");
            // For folderName "/sdcard/Music/" the arguments are "/sdcard/Music/%" and
            // "/sdcard/Music/%/%": "/sdcard/Music/a.mp3" matches the first but not the second,
            // while "/sdcard/Music/sub/b.mp3" matches both and is excluded.
            selectionArgs.add(folderName + "%");
            selectionArgs.add(folderName + "%/%");
        }
        if (searchTerm != null && !searchTerm.isEmpty()) {
            if (selection.length() > 0) selection.append(" AND ");
            selection.append(MediaStore.MediaColumns.DISPLAY_NAME).append(" LIKE ?");
            // The term is wrapped in % so it matches anywhere in the display name; a % or _ inside
            // the term also acts as a LIKE wildcard.
            selectionArgs.add("%" + searchTerm + "%");
        }
        // With the defaults this is "date_added DESC", newest first.
        final String sortOrder = sortParam + " " + order.name();
        // The query runs off the main thread. contentUri, selection, selectionArgs and sortOrder
        // are captured now, so field changes made while it runs do not alter it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Cursor result = null;
                try {
                    // A null projection asks for every column. With no folder and no search, the
                    // selection is null and the argument array is empty, so the whole collection
                    // is returned.
                    result = context.getContentResolver().query(contentUri, null,
                            selection.length() > 0 ? selection.toString() : null,
                            selectionArgs.toArray(new String[0]), sortOrder);
                } catch (Exception e) {
                    // Without the storage permission the query throws; the list stays empty.
                    e.printStackTrace();
                }
                final Cursor cursor = result;
                // The result is posted to the looper of the thread that created the handler, and
                // loadGeneration and the adapter are read and written there.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (generation != loadGeneration) {
                            if (cursor != null) {
                                cursor.close();
                            }
                            return;
                        }
                        // A failed query posts a null cursor, which still clears isLoading and
                        // goes to the adapter, so onResume can try again if the list then counts
                        // no items.
                        isLoading = false;
                        if (adapter != null) {
                            adapter.setFiles(cursor);
                        }
                    }
                });
            }
        }).start();
    }

    private MediaFile getMediaFile(Cursor cursor) {
        // Builds the file from the cursor's current row, so the cursor must already be moved to
        // that row.
        return isAudioList ? new AudioFile(cursor) : new VideoFile(cursor);
    }

    private void changeSelection(MediaFile mediaFile, boolean isSelected) {
        // Overloads are picked by static type, so a VideoFile is cast to reach the listener's
        // VideoFile overload; other files go to the MediaFile one.
        if (mediaFile instanceof VideoFile) {
            listener.onMediaSelectionChanged((VideoFile) mediaFile, isSelected);
        } else {
            listener.onMediaSelectionChanged(mediaFile, isSelected);
        }
    }

    /**
     * Shows the select-all check for a non-empty file list in multi-selection mode, checked when
     * every existing file of the list is selected.
     */
    public void checkAndShowSelectAllCheck() {
        if (listener == null) return;
        Cursor cursor = adapter != null ? adapter.getFileListCursor() : null;
        // Folder lists, single selection, and an empty, closed or missing cursor get no select-all
        // check.
        if (isFolder || !isMultiSelection || cursor == null || cursor.isClosed()
                || cursor.getCount() == 0) {
            listener.hideAllSelectionCheck();
            return;
        }
        boolean allSelected = true;
        // Moving to -1 first lets moveToNext visit every row from the first, wherever the shared
        // cursor was left.
        for (cursor.moveToPosition(-1); cursor.moveToNext(); ) {
            MediaFile mediaFile = getMediaFile(cursor);
            // Rows without a path, or whose file no longer exists, are skipped. Example: three
            // rows, one deleted from disk and unselected and the other two selected, give
            // allSelected true.
            if (mediaFile.getFilePath() != null && new File(mediaFile.getFilePath()).exists()
                    && !listener.isMediaSelected(mediaFile.getFilePath())) {
                allSelected = false;
                break;
            }
        }
        listener.showAllSelectionCheck();
        listener.updateSelectAllCheck(allSelected);
    }

    /**
     * Selects the existing files of the list one by one until the selection limit is reached.
     */
    public void selectAllMediaFiles() {
        Cursor cursor = adapter != null ? adapter.getFileListCursor() : null;
        if (listener == null || cursor == null || cursor.isClosed()) return;
        for (cursor.moveToPosition(-1); cursor.moveToNext(); ) {
            MediaFile mediaFile = getMediaFile(cursor);
            if (mediaFile.getFilePath() == null || !new File(mediaFile.getFilePath()).exists()
                    || listener.isMediaSelected(mediaFile.getFilePath())) {
                continue;
            }
            // The limit is checked before each new file. When it is reached, the dialog is shown
            // once and the loop stops, and the files already added stay selected.
            if (!listener.isValidSelection()) {
                listener.showPrePurchaseDialog();
                break;
            }
            changeSelection(mediaFile, true);
        }
        // Redraws the rows' checks, then recomputes the select-all check from the new selection.
        adapter.notifyDataSetChanged();
        checkAndShowSelectAllCheck();
    }

    /**
     * Deselects every selected row of the list, audio or video, through changeSelection. Unlike
     * selectAllMediaFiles it does not check that the file exists, so rows for deleted files are
     * deselected too.
     */
    public void unSelectAllAudioFile() {
        Cursor cursor = adapter != null ? adapter.getFileListCursor() : null;
        if (listener == null || cursor == null || cursor.isClosed()) return;
        for (cursor.moveToPosition(-1); cursor.moveToNext(); ) {
            MediaFile mediaFile = getMediaFile(cursor);
            if (mediaFile.getFilePath() != null && listener.isMediaSelected(mediaFile.getFilePath())) {
                changeSelection(mediaFile, false);
            }
        }
        adapter.notifyDataSetChanged();
        checkAndShowSelectAllCheck();
    }

    /**
     * Redraws the rows after the selection was cleared elsewhere.
     */
    public void notifySelectionRemoved() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        checkAndShowSelectAllCheck();
    }

    public void showProgressBar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgressBar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    public void performSearch(String searchTerm) {
        this.searchTerm = searchTerm;
        loadFiles();
    }

    /**
     * Sets folder, order and search together, so one query replaces what three separate calls
     * would start.
     */
    public void reload(String folderName, SortOrder order, String searchTerm) {
        this.folderName = folderName;
        this.order = order;
        this.searchTerm = searchTerm;
        loadFiles();
    }

    /**
     * sortIn, orderBy and performSearch each start a new query at once; an older query still
     * running is dropped by the generation check.
     */
    public void sortIn(String sortParam) {
        this.sortParam = sortParam;
        loadFiles();
    }

    public void orderBy(SortOrder order) {
        this.order = order;
        loadFiles();
    }

    @Override
    public void onSelectedFolder(String folderPath) {
        if (listener != null) {
            listener.onFolderClicked(folderPath);
        }
    }

    @Override
    public void onSelectedAudio(AudioFile audioFile) {
        if (listener != null) {
            listener.onAudioSelected(audioFile);
        }
    }

    @Override
    public void onSelectedVideo(VideoFile videoFile) {
        if (listener != null) {
            listener.onVideoSelected(videoFile);
        }
    }

    @Override
    public void onPlayMediaFile(Uri fileUri, boolean isAudio) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(fileUri, isAudio ? "audio/*" : "video/*");
        // Lets the viewer app read the content Uri. An exception from startActivity, such as no
        // app handling the type, is caught so the list keeps running.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMediaSelectionChanged(MediaFile mediaFile, boolean isSelected) {
        if (listener != null) {
            listener.onMediaSelectionChanged(mediaFile, isSelected);
        }
        checkAndShowSelectAllCheck();
    }

    @Override
    public void onMediaSelectionChanged(VideoFile videoFile, boolean isSelected) {
        if (listener != null) {
            listener.onMediaSelectionChanged(videoFile, isSelected);
        }
        checkAndShowSelectAllCheck();
    }

    @Override
    public boolean isSelected(String filePath) {
        return listener != null && listener.isMediaSelected(filePath);
    }

    @Override
    public boolean isValidSelection() {
        return listener != null && listener.isValidSelection();
    }

    @Override
    public void showPrePurchaseDialog() {
        if (listener != null) {
            listener.showPrePurchaseDialog();
        }
    }

    @Override
    public void onDefaultFilePickerSelected() {
        if (listener != null) {
            listener.onDefaultFilePickerSelected();
        }
    }

    @Override
    public void onListPopulated() {
        hideProgressBar();
        // Pages the pager is not showing keep their menu hidden; they leave the check alone.
        if (isMenuVisible()) {
            checkAndShowSelectAllCheck();
        }
    }
}
