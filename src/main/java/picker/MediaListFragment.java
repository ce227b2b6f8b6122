package picker;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brarazo.mediapicker.domain.enums.LayoutMode;
import com.brarazo.mediapicker.domain.enums.MediaType;
import com.brarazo.mediapicker.domain.enums.SelectionModeStatus;
import com.brarazo.mediapicker.domain.enums.SortMode;
import com.brarazo.mediapicker.domain.enums.SortOrder;
import com.draranor.audio_video_manager.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.mediastore.MediaStoreSource2;
import media.MediaItem;
import media.MediaQuery;
import resource.Resource;
import ui.mediapicker.MediaPickerView;

/**
 * Lists the device's audio or video files from the media store, for the folders named in
 * EXTRA_OPTIONS (all files when there are none). With SHOW_FOLDERS it first lists the folders and
 * opens one on a tap. The host (the parent fragment or the activity, a MediaPickerView) keeps the
 * selection and gives the sort and layout. A posted SortMode reloads the list.
 */
public class MediaListFragment extends Fragment {
    public static final String EXTRA_OPTIONS = "EXTRA_OPTIONS";
    public static final String MEDIA_TYPE = "MEDIA_TYPE";
    public static final String LAYOUT_MODE = "LAYOUT_MODE";
    public static final String SHOW_FOLDERS = "SHOW_FOLDERS";
    public static final String SHOW_MENU = "SHOW_MENU";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MediaPickerView host;
    private MediaItemAdapter adapter;
    private RecyclerView recyclerView;
    protected SwipeRefreshLayout refreshLayout;
    private ProgressBar progressBar;
    private TextView emptyView;
    private List<MediaItem> loadedItems = new ArrayList<>();
    private List<MediaItem> shownItems = new ArrayList<>();
    private String filter = "";
    private boolean showFolders;
    private String openFolder;
    private boolean loading;
    private OnBackPressedCallback folderBackCallback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (host == null) {
            host = getParentFragment() instanceof MediaPickerView
                    ? (MediaPickerView) getParentFragment() : (MediaPickerView) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_media_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        showFolders = args.getBoolean(SHOW_FOLDERS, false);
        recyclerView = view.findViewById(R.id.picker_list);
        refreshLayout = view.findViewById(R.id.picker_refresh);
        progressBar = view.findViewById(R.id.picker_progress);
        emptyView = view.findViewById(R.id.picker_empty);

        adapter = new MediaItemAdapter(host, args.getBoolean(SHOW_MENU, false), this::openFolder);
        recyclerView.setAdapter(adapter);
        String layoutMode = args.getString(LAYOUT_MODE);
        setLayoutMode(layoutMode != null ? LayoutMode.valueOf(layoutMode) : host.getLayoutMode());

        refreshLayout.setOnRefreshListener(() -> {
            refreshLayout.setRefreshing(false);
            host.refresh();
        });
        // The check marks follow the host's selection.
        host.getMediaItems().observe(getViewLifecycleOwner(), selected -> adapter.notifyDataSetChanged());

        // Back inside an opened folder returns to the folder list.
        folderBackCallback = new OnBackPressedCallback(false) {
            @Override
            public void handleOnBackPressed() {
                openFolder(null);
            }
        };
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), folderBackCallback);
        reload();
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSortModeChanged(SortMode sortMode) {
        reload();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectionModeChanged(SelectionModeStatus status) {
        adapter.notifyDataSetChanged();
    }

    /**
     * Reads the files again on a worker thread; the list is refreshed on the main thread.
     */
    public void reload() {
        if (getContext() == null) return;
        loading = true;
        progressBar.setVisibility(View.VISIBLE);
        Context context = requireContext().getApplicationContext();
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        List<MediaQuery> queries = args.getSerializable(EXTRA_OPTIONS) != null
                ? (List<MediaQuery>) args.getSerializable(EXTRA_OPTIONS) : new ArrayList<>();
        MediaType mediaType = args.getString(MEDIA_TYPE) != null
                ? MediaType.valueOf(args.getString(MEDIA_TYPE)) : host.getMediaType();
        Thread thread = new Thread(() -> {
            MediaStoreSource2 source = new MediaStoreSource2(context);
            Resource result = mediaType == MediaType.AUDIO ? source.loadFolderFileAudio(queries)
                    : mediaType == MediaType.IMAGE ? source.loadFolderFileImages(queries)
                    : source.loadFolderFileVideo(queries);
            List<MediaItem> items = result instanceof Resource.Success && ((Resource.Success) result).getData() != null
                    ? new ArrayList<>((List<MediaItem>) ((Resource.Success) result).getData()) : new ArrayList<>();
            mainHandler.post(() -> {
                loading = false;
                loadedItems = items;
                if (getView() != null) show();
            });
        });
        thread.setName("MediaListLoad");
        thread.start();
    }

    /**
     * Filters by the search text and the open folder, sorts by the host's sort, and shows either
     * the items or, in the folder view with no folder open, the folders.
     */
    private void show() {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        List<MediaItem> items = new ArrayList<>();
        String query = filter.toLowerCase(Locale.US);
        for (MediaItem item : loadedItems) {
            if (!item.getName().toLowerCase(Locale.US).contains(query)) continue;
            if (openFolder != null && !openFolder.equals(item.getFolder() == null ? "" : item.getFolder())) continue;
            items.add(item);
        }
        sort(items);
        shownItems = items;
        folderBackCallback.setEnabled(openFolder != null);
        if (showFolders && openFolder == null) {
            Map<String, Integer> counts = new LinkedHashMap<>();
            for (MediaItem item : items) {
                String folder = item.getFolder() == null ? "" : item.getFolder();
                counts.put(folder, counts.containsKey(folder) ? counts.get(folder) + 1 : 1);
            }
            List<MediaItemAdapter.Folder> folders = new ArrayList<>();
            for (Map.Entry<String, Integer> entry : counts.entrySet()) {
                folders.add(new MediaItemAdapter.Folder(entry.getKey(), entry.getValue()));
            }
            adapter.setRows(folders);
            emptyView.setVisibility(!loading && folders.isEmpty() ? View.VISIBLE : View.GONE);
            return;
        }
        adapter.setRows(items);
        emptyView.setVisibility(!loading && items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Title and size sort ascending first; the media store already returns the newest first. The
     * list is reversed when the host's order is the other way.
     */
    private void sort(List<MediaItem> items) {
        SortMode mode = host.getSortMode();
        if (mode == SortMode.BY_TITLE) {
            Collections.sort(items, Comparator.comparing(item -> item.getName().toLowerCase(Locale.US)));
        } else if (mode == SortMode.BY_SIZE) {
            Collections.sort(items, Comparator.comparingLong(MediaItem::getSize));
        }
        boolean ascending = mode != SortMode.BY_DATE_MODIFIED;
        if ((host.getSortOrder() == SortOrder.ASC) != ascending) {
            Collections.reverse(items);
        }
    }

    private void openFolder(String folder) {
        openFolder = folder;
        show();
    }

    /**
     * The items shown now (after search and folder), e.g. for select all.
     */
    public List<MediaItem> getItems() {
        return new ArrayList<>(shownItems);
    }

    /**
     * Whether this list may show the section that leads to the app's settings; true unless the
     * arguments' CAN_SHOW_GOTO_SETTING_SECTION says otherwise.
     */
    public boolean canShowGotoSetting() {
        return getArguments() == null || getArguments().getBoolean("CAN_SHOW_GOTO_SETTING_SECTION", true);
    }

    /**
     * The host that keeps the selection, in place of the one found on attach.
     */
    public void setCallback(MediaPickerView callback) {
        host = callback;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setFilter(String filter) {
        this.filter = filter == null ? "" : filter;
        if (adapter != null) show();
    }

    public void setLayoutMode(LayoutMode layoutMode) {
        recyclerView.setLayoutManager(layoutMode == LayoutMode.GRID
                ? new GridLayoutManager(getContext(), 3) : new LinearLayoutManager(getContext()));
        adapter.setLayoutMode(layoutMode);
    }
}
