/*
 * Holds the media picker's default sort mode, sort order and layout, reachable both as static
 * fields and through the singleton's getters. It also maps between list positions and item indices
 * in a list where every tenth position is an extra slot.
 */
package mediapicker.settings;

import com.brarazo.mediapicker.domain.enums.LayoutMode;
import com.brarazo.mediapicker.domain.enums.SortMode;
import com.brarazo.mediapicker.domain.enums.SortOrder;

/**
 * Centralized default values for MediaPicker.
 */
public final class MediaPickerDefaults {

    public static final MediaPickerDefaults INSTANCE = new MediaPickerDefaults();

    public static final SortMode defaultSortMode =
            SortMode.BY_DATE_MODIFIED;

    public static final SortOrder defaultSortOrder =
            SortOrder.DESC;

    public static final LayoutMode defaultLayoutMode =
            LayoutMode.GRID;

    private MediaPickerDefaults() {}

    public final LayoutMode getDefaultLayoutMode() {
        return defaultLayoutMode;
    }

    public final SortMode getDefaultSortMode() {
        return defaultSortMode;
    }

    public final SortOrder getDefaultSortOrder() {
        return defaultSortOrder;
    }

    // Index mapping for lists with an extra slot after every nine items

    public static int toItemIndex(int position) {
        // Subtracts one for each full block of ten positions, e.g. position 10 gives 9 and
        // position 20 gives 18; an extra-slot position such as 9 maps to the same index as the
        // item after it.
        return position - position / 10;
    }

    public static int toPositionWithAds(int itemIndex) {
        // Inverse of toItemIndex: adds one slot per nine items, e.g. item 9 lands at position 10
        // and item 18 at 20.
        return itemIndex + (itemIndex / 9);
    }

    public static boolean isAdSlot(int position) {
        // True for positions 9, 19, 29 and so on, matching the gaps left by toPositionWithAds.
        return position >= 9 && position % 10 == 9;
    }
}
