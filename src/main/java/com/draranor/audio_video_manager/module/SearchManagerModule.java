/*
 * Turns options-menu events into calls on abstract hooks that the subclass implements for
 * searching, folder listing, sorting and reordering. Which menu items show depends on two flags
 * read in onPrepareOptionsMenu, so any change to them must be followed by invalidateOptionsMenu to
 * take effect. The sort direction is kept here, flipped on each tap and then passed to
 * updateOrder.
 */
package com.draranor.audio_video_manager.module;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SearchView;

import com.brarazo.mediapicker.domain.enums.SortOrder;
import com.draranor.audio_video_manager.FolderListWithSearch.ListType;
import com.draranor.audio_video_manager.R;
import com.draranor.audio_video_manager.activity.BaseActivity;

/**
 * Base of the older file picker: the options menu with search, the folder switch and the sort and
 * order choices, the hand-over to the system file picker (request code 111 for audio, 222 for
 * video), and the state the picker keeps about its current page.
 */
public abstract class SearchManagerModule extends BaseActivity {
    protected LinearLayout adHolder;
    protected Button removeAdBtn;
    protected int currentFragmentPos = 0;
    protected String currentFragmentTitle = "";
    protected boolean showingFolderList = true;
    /**
     * Starts false, so the folder item stays hidden until a subclass sets this and invalidates the
     * menu.
     */
    protected boolean showFolderMenuIcon = false;
    private boolean showSortAndOrderMenu = true;
    /**
     * Starts at DESC, so the first tap on the order item switches to ASC.
     */
    private SortOrder order = SortOrder.DESC;

    /**
     * Chooses both the MIME filter and the request code in openDefaultPicker.
     */
    protected abstract boolean isAudioMode();

    /**
     * Called on every text change and again on submit, so one query can arrive twice.
     */
    public abstract void performSearch(String searchTerm);

    public abstract void reload(String folderName, SortOrder order, String searchTerm);

    public abstract void showList(ListType listType);

    /**
     * Receives the MediaStore column name to sort by: TITLE, SIZE or DATE_ADDED.
     */
    public abstract void sortIn(String sortParam);

    public abstract void updateOrder(SortOrder order);

    protected void hideSortAndOrderOptionMenu() {
        showSortAndOrderMenu = false;
        // Makes onPrepareOptionsMenu run again, so the sort item's visibility follows the flag.
        invalidateOptionsMenu();
    }

    protected void resetOptionMenu() {
        showSortAndOrderMenu = true;
        invalidateOptionsMenu();
    }

    protected void updatePickerTitle(int titleRes) {
        setTitle(titleRes);
    }

    /**
     * Opens the system picker for the current media type; the picked items come back in
     * onActivityResult.
     */
    protected void openDefaultPicker(boolean allowMultiple) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // CATEGORY_OPENABLE limits results to items that can be opened as a stream.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(isAudioMode() ? "audio/*" : "video/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple);
        startActivityForResult(intent, isAudioMode() ? 111 : 222);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.file_picker_search_menu, menu);
        // The cast needs the search item's action view to be an androidx SearchView.
        SearchView searchView = (SearchView) menu.findItem(R.id.picker_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                performSearch(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                performSearch(newText);
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.picker_sort).setVisible(showSortAndOrderMenu);
        menu.findItem(R.id.picker_folders).setVisible(showFolderMenuIcon);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.picker_folders) {
            showList(ListType.FOLDERS);
        } else if (id == R.id.picker_sort_title) {
            sortIn(MediaStore.MediaColumns.TITLE);
        } else if (id == R.id.picker_sort_size) {
            sortIn(MediaStore.MediaColumns.SIZE);
        } else if (id == R.id.picker_sort_date) {
            sortIn(MediaStore.MediaColumns.DATE_ADDED);
        } else if (id == R.id.picker_sort_order) {
            // Each tap flips the direction: starting from DESC, taps give ASC, DESC, ASC.
            order = order == SortOrder.DESC ? SortOrder.ASC : SortOrder.DESC;
            updateOrder(order);
        } else {
            // Unknown ids go to the superclass and return its answer; handled ids fall through to
            // true.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
