package ui.mediapicker;

import app.media.MediaItem;

import android.view.MenuItem;

import androidx.lifecycle.y_2;

import com.brarazo.mediapicker.domain.enums.LayoutMode;
import com.brarazo.mediapicker.domain.enums.MediaType;
import com.brarazo.mediapicker.domain.enums.SortMode;
import com.brarazo.mediapicker.domain.enums.SortOrder;

import java.util.List;

public interface MediaPickerView {

    y_2 getMediaItems();

    /**
     * Raw List: the element type is not fixed here, so callers and implementations must agree on
     * it.
     */
    void setItems(List items);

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

    void setSelectedItems(List items);
}
