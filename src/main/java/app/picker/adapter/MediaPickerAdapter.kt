/*
 * Adapter for the media picker that mixes list rows, grid cells and, when sectioned, ad slots,
 * with an optional header row showing selectedItem at position 0. Positions are translated in
 * layers: the header offset is removed first, then in sectioned mode MediaPickerDefaults maps
 * between adapter positions and item indices around the ad slots. Row holders share the selection
 * LiveData, lifecycle owner and ItemCallback given here, and each setter stores a flag or the list
 * and calls notifyDataSetChanged.
 */
package app.picker.adapter

import media.MediaItem
import app.ui.binding.ItemAdViewBinding
import app.ui.binding.ItemGridBinding
import app.ui.binding.ItemListBinding
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView
import com.brarazo.mediapicker.domain.enums.LayoutMode
import mediapicker.settings.MediaPickerDefaults

class MediaPickerAdapter(
    private val selectedFile: LiveData<List<MediaItem>>,
    private val lifecycleOwner: LifecycleOwner,
    private val callback: ItemCallback,
) : RecyclerView.Adapter<BaseItemHolder>() {

    private val items = mutableListOf<MediaItem>()
    private var selectedItem: MediaItem? = null
    private var headerVisible = true
    private var layoutMode: LayoutMode = MediaPickerDefaults.defaultLayoutMode
    private var layoutInflater: LayoutInflater? = null
    private var checkIconVisible = true
    private var sectioned = false
    private var moreVisible = false

    /**
     * Returns the backing list itself, so later setItems calls change what a caller holding it
     * sees.
     */
    fun getItems(): List<MediaItem> = items

    // 0 = list row, 1 = grid cell, 2 = ad slot
    override fun getItemViewType(position: Int): Int {
        // Example: with a visible header, selectedItem set and sectioning on, position 3 checks
        // isAdSlot(2), and position 0 is never an ad.
        val hasHeader = headerVisible && selectedItem != null
        return when {
            sectioned && !(hasHeader && position == 0) &&
                MediaPickerDefaults.isAdSlot(if (hasHeader) position - 1 else position) -> 2
            // Outside ad slots, the layout mode alone picks grid or list, and this includes the
            // header row.
            layoutMode == LayoutMode.GRID -> 1
            else -> 0
        }
    }

    /**
     * Callers pass the view type they already know, so ad slots give null and every other position
     * gives a model.
     */
    private fun getItemForPosition(position: Int, viewType: Int): MediaItem? {
        if (viewType == 2) {
            return null
        }
        if (headerVisible && selectedItem != null && position == 0) {
            return selectedItem
        }
        val index = if (headerVisible && selectedItem != null) position - 1 else position
        // In sectioned mode the header-adjusted position still counts ad slots, so toItemIndex
        // converts it into an index into items.
        return if (sectioned) items[MediaPickerDefaults.toItemIndex(index)] else items[index]
    }

    override fun onViewRecycled(holder: BaseItemHolder) {
        super.onViewRecycled(holder)
        // Only the grid and list holders load thumbnails; ad holders need no cleanup.
        when (holder) {
            is GridItemHolder -> holder.clearThumbnail()
            is ListItemHolder -> holder.clearThumbnail()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseItemHolder {
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(parent.context)
        }
        return when (viewType) {
            1 -> GridItemHolder(ItemGridBinding.inflate(layoutInflater!!, parent, false))
            0 -> ListItemHolder(ItemListBinding.inflate(layoutInflater!!, parent, false))
            else -> AdViewHolder(ItemAdViewBinding.inflate(layoutInflater!!, parent, false))
        }
    }

    override fun onBindViewHolder(holder: BaseItemHolder, position: Int) {
        when (holder) {
            is GridItemHolder -> {
                val item = getItemForPosition(position, 1)
                // The !! holds because a grid or list view type never yields null from
                // getItemForPosition.
                holder.bind(selectedFile, lifecycleOwner, callback, item!!, checkIconVisible, moreVisible)
            }
            is ListItemHolder -> {
                val item = getItemForPosition(position, 0)
                holder.bind(selectedFile, lifecycleOwner, callback, item!!, checkIconVisible, moreVisible)
            }
            else -> {}
        }
    }

    override fun getItemCount(): Int = run {
        val selectedCount = if (headerVisible && selectedItem != null) 1 else 0
        // Example: 10 items with the header shown and sectioning off gives 11; sectioned, the
        // count is toPositionWithAds(10) plus 1.
        if (sectioned) MediaPickerDefaults.toPositionWithAds(items.size) + selectedCount
        else items.size + selectedCount
    }

    /**
     * Receives taps, long presses and popup choices from the row holders; the Boolean results go
     * back to the long-click and menu listeners.
     */
    interface ItemCallback {
        fun onItemClick(item: MediaItem)
        fun onItemLongClick(item: MediaItem): Boolean
        fun onMenuItemSelected(item: MediaItem, menuItem: MenuItem): Boolean
    }

    fun setSectioned(enabled: Boolean) {
        sectioned = enabled
        notifyDataSetChanged()
    }

    fun setMoreVisible(visible: Boolean) {
        moreVisible = visible
        notifyDataSetChanged()
    }

    /**
     * Shown as the header row while header visibility is on.
     */
    fun setSelectedItem(item: MediaItem) {
        selectedItem = item
        notifyDataSetChanged()
    }

    fun setHeaderVisible(visible: Boolean) {
        // Skips the full refresh when the value does not change.
        if (headerVisible != visible) {
            headerVisible = visible
            notifyDataSetChanged()
        }
    }

    fun setLayoutMode(value: LayoutMode) {
        layoutMode = value
        notifyDataSetChanged()
    }

    fun setCheckIconVisible(value: Boolean) {
        checkIconVisible = value
        notifyDataSetChanged()
    }

    fun setItems(value: List<MediaItem>?) {
        items.clear()
        value?.let { items.addAll(it) }
        notifyDataSetChanged()
    }

    companion object
}
