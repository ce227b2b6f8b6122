package ui.mediapicker;

import media.MediaItem;

import android.view.MenuItem;

import androidx.lifecycle.LiveData;

import com.brarazo.mediapicker.domain.enums.LayoutMode;
import com.brarazo.mediapicker.domain.enums.MediaType;
import com.brarazo.mediapicker.domain.enums.SortMode;
import com.brarazo.mediapicker.domain.enums.SortOrder;

import java.util.List;

/**
 * The host of picker lists (MediaListFragment): it keeps the selection and acts on taps. A tap
 * opens an item, or toggles it while something is selected; a long press toggles it.
 */
public interface MediaPickerView {

    /**
     * The selected items.
     */
    LiveData<List<MediaItem>> getMediaItems();

    /**
     * Raw List of MediaItem: these items leave the selection.
     */
    void deselectItems(List items);

    /**
     * hasSelectedItems and isAllSelected are separate queries; a partial selection satisfies only
     * the first.
     */
    boolean hasSelectedItems();

    boolean isAllSelected();

    LayoutMode getLayoutMode();

    SortMode getSortMode();

    SortOrder getSortOrder();

    boolean onItemMenuClick(MediaItem item, MenuItem menuItem);

    boolean isEmpty();

    boolean isLoading();

    void refresh();

    void openItem(MediaItem item);

    MediaType getMediaType();

    void toggleItemSelection(MediaItem item);

    boolean isItemSelected(MediaItem item);

    void selectAll();


    void clearSelection();

    /**
     * Raw List of MediaItem: these items join the selection.
     */
    void setSelectedItems(List items);
}
