/*
 * Binds one media entry into a list row: it sets the name, date and, for some types, the size,
 * chooses thumbnail or placeholder mode from the item's runtime type, and sends taps and menu
 * choices to the adapter's ItemCallback. The check icon and thumbnail fade are driven by observing
 * the shared selected-files LiveData, not by a value read at bind time. Each bind drops the
 * previous observer before adding a new one, so a reused row follows only its current item; the
 * adapter calls clearThumbnail on recycle to stop stale image loads.
 */
package app.picker.adapter

import com.draranor.audio_video_manager.R
import media.AudioItem
import entities.FolderItem
import media.MediaFolders
import media.MediaItem
import android.net.Uri
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import app.ui.binding.ItemListBinding
import com.bumptech.glide.Glide
import app.picker.util.ClickDebouncer
import app.picker.extensions.formatDate
import app.picker.extensions.formatSize
import app.picker.extensions.setVisible

class ListItemHolder(
    private val binding: ItemListBinding,
) : BaseItemHolder(binding.root) {

    /**
     * The observer and the LiveData it is attached to, kept from the last bind so the pair can be
     * detached on rebind.
     */
    private var selectionObserver: Observer<List<MediaItem>>? = null
    private var observedSelection: LiveData<List<MediaItem>>? = null

    private fun applySelectionState(
        item: MediaItem,
        holder: ListItemHolder,
        selectedFiles: List<MediaItem>
    ) {
        // Compares paths, not object identity, so a selected entry that is a different instance of
        // the same file still marks this row; an empty list marks it unselected.
        val isSelected = selectedFiles.any { it.path == item.path }
        // Updates the model's own flag as well, so isSelected reflects the latest emission
        // delivered to this row.
        item.isSelected = isSelected
        val icon = when {
            item.isSelected -> R.drawable.checked_icon
            else -> R.drawable.unchecked_icon
        }
        holder.binding.checkIcon.setImageResource(icon)
        // A selected row fades its thumbnail to 40% opacity.
        holder.binding.thumbnail.alpha = if (item.isSelected) 0.4f else 1.0f
    }

    private fun onItemClick(
        callback: MediaPickerAdapter.ItemCallback,
        model: MediaItem,
        view: View
    ) {
        callback.onItemClick(model)
    }

    private fun onItemLongClick(
        callback: MediaPickerAdapter.ItemCallback,
        model: MediaItem,
        view: View
    ) = callback.onItemLongClick(model)

    private fun onMoreClicked(
        holder: ListItemHolder,
        model: MediaItem,
        callback: MediaPickerAdapter.ItemCallback,
        view: View
    ) {
        holder.showMenu(holder.binding.more, model, callback)
    }

    private fun onCheckClicked(
        callback: MediaPickerAdapter.ItemCallback,
        model: MediaItem,
        view: View
    ) {
        // When ClickDebouncer reports a debounced click, the tap is ignored and onItemClick is not
        // sent again.
        if (ClickDebouncer.isDebounced()) return
        callback.onItemClick(model)
    }

    private fun showPlaceholderMode() {
        binding.thumbnailContainer.visibility = View.GONE
        binding.placeholderView.visibility = View.VISIBLE
    }

    private fun showImageMode() {
        binding.placeholderView.visibility = View.GONE
        binding.thumbnailContainer.visibility = View.VISIBLE
    }

    private fun loadThumbnail(path: String, defaultRes: Int) {
        // Any exception while setting up the Glide request is caught and ignored so binding
        // continues.
        try {
            Glide.with(binding.thumbnail)
                .load(Uri.parse(path))
                .fitCenter()
                .placeholder(defaultRes)
                .into(binding.thumbnail)
        } catch (_: Exception) {
        }
    }

    fun bind(
        selectedFiles: LiveData<List<MediaItem>>,
        lifecycleOwner: LifecycleOwner,
        callback: MediaPickerAdapter.ItemCallback,
        item: MediaItem,
        showCheckIcon: Boolean,
        showMoreButton: Boolean
    ) = with(binding) {
        // Without this removal, a recycled row would keep an observer for its old item, and later
        // emissions would repaint the row with that item's selection.
        selectionObserver?.let { observedSelection?.removeObserver(it) }
        // Inside with(binding), a plain this is the binding, so the holder is named explicitly.
        val observer = Observer<List<MediaItem>> {
            applySelectionState(item, this@ListItemHolder, it)
        }
        // Registering with the lifecycle owner means LiveData delivers the current selection right
        // away once the owner is started and stops delivery when it is destroyed.
        selectedFiles.observe(lifecycleOwner, observer)
        selectionObserver = observer
        observedSelection = selectedFiles
        checkIcon.setVisible(showCheckIcon)
        more.setVisible(showMoreButton)

        nameText.text = item.name

        // MediaFolders and AudioItem show a size, FolderItem uses the placeholder view instead of
        // the thumbnail, and other items hide the size and use the generic media placeholder.
        when (item) {
            is MediaFolders -> {
                showImageMode()
                sizeText.text = formatSize(item.size)
                sizeText.visibility = View.VISIBLE
                loadThumbnail(
                    path = item.path,
                    defaultRes = R.drawable.folder_placeholder
                )
            }

            is AudioItem -> {
                showImageMode()
                sizeText.text = formatSize(item.size)
                sizeText.visibility = View.VISIBLE
                loadThumbnail(
                    path = item.path,
                    defaultRes = R.drawable.audio_placeholder
                )
            }

            is FolderItem -> {
                showPlaceholderMode()
                loadThumbnail(
                    path = "",
                    defaultRes = R.drawable.folder_icon
                )
            }

            else -> {
                showImageMode()
                sizeText.visibility = View.GONE
                loadThumbnail(
                    path = item.path,
                    defaultRes = R.drawable.media_placeholder
                )
            }
        }

        dateText.text = formatDate(item.dateModified)

        // Click and long-click go on the whole content area and are set again on each bind so they
        // capture this item.
        contentArea.setOnClickListener {
            onItemClick(callback, item, it)
        }
        contentArea.setOnLongClickListener {
            onItemLongClick(callback, item, it)
        }

        more.setOnClickListener {
            onMoreClicked(this@ListItemHolder, item, callback, it)
        }

        // The placeholder view is tappable only in placeholder mode and goes through the debounced
        // handler.
        placeholderView.setOnClickListener {
            onCheckClicked(callback, item, it)
        }
    }

    /**
     * Cancels the pending Glide request and clears the image so the next item bound here does not
     * flash or receive this thumbnail.
     */
    fun clearThumbnail() {
        Glide.with(binding.thumbnail).clear(binding.thumbnail)
    }
}
