/*
 * Binds one media entry into a grid cell: its runtime type picks thumbnail or placeholder mode and
 * the default image, the size and date lines are filled, and taps go to the adapter's
 * ItemCallback. Selection is observed rather than read once: each bind subscribes to the shared
 * selected-files LiveData, and every emission repaints the check icon and thumbnail fade for the
 * item bound at that moment. One subscription is kept per holder and is replaced on each bind;
 * clearThumbnail is called by the adapter when the view is recycled.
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
import app.ui.binding.ItemGridBinding
import com.bumptech.glide.Glide
import app.picker.util.ClickDebouncer
import app.picker.extensions.formatDate
import app.picker.extensions.formatSize
import app.picker.extensions.setVisible

class GridItemHolder(
    private val binding: ItemGridBinding,
) : BaseItemHolder(binding.root) {

    /**
     * Observer and LiveData from the last bind, kept as a pair so the next bind can unsubscribe
     * exactly that observer.
     */
    private var selectionObserver: Observer<List<MediaItem>>? = null
    private var observedFiles: LiveData<List<MediaItem>>? = null

    private fun applySelectionState(
        item: MediaItem,
        holder: GridItemHolder,
        selectedFiles: List<MediaItem>
    ) {
        // Matching by path rather than identity lets a selection list holding other instances of
        // the same file still check this cell; an empty list unchecks it.
        val isSelected = selectedFiles.any { it.path == item.path }
        // The result is written back onto the model, so isSelected follows the last emission that
        // reached this holder.
        item.isSelected = isSelected
        val icon = when {
            item.isSelected -> R.drawable.checked_icon
            else -> R.drawable.unchecked_icon
        }
        holder.binding.checkIcon.setImageResource(icon)
        holder.binding.thumbnail.alpha = if (item.isSelected) 0.4f else 1.0f
    }

    private fun onItemClick(callback: MediaPickerAdapter.ItemCallback, model: MediaItem, it: View) {
        callback.onItemClick(model)
    }

    private fun onItemLongClick(callback: MediaPickerAdapter.ItemCallback, model: MediaItem, it: View) =
        callback.onItemLongClick(model)

    private fun onMoreClicked(holder: GridItemHolder, item: MediaItem, callback: MediaPickerAdapter.ItemCallback, it: View) {
        holder.showMenu(holder.binding.more, item, callback)
    }

    private fun onCheckClicked(callback: MediaPickerAdapter.ItemCallback, model: MediaItem, it: View) {
        // A click that ClickDebouncer reports as debounced is ignored, so quick repeat taps send
        // no extra onItemClick.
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
        // Exceptions thrown while building the Glide request are caught and dropped so the rest of
        // bind still runs.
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
    ) {
        // Detaching the previous observer first keeps a reused holder from repainting itself for
        // the item it showed before.
        selectionObserver?.let { observedFiles?.removeObserver(it) }
        val observer = Observer<List<MediaItem>> { applySelectionState(item, this, it) }
        selectionObserver = observer
        observedFiles = selectedFiles
        // LiveData pushes its current value to a new observer once the owner is at least started,
        // so the cell gets its state without waiting for a change.
        selectedFiles.observe(lifecycleOwner, observer)
        binding.checkIcon.setVisible(showCheckIcon)
        binding.more.setVisible(showMoreButton)

        // MediaFolders and AudioItem get a size line, FolderItem switches to the placeholder view,
        // and any other MediaItem hides the size line and uses the generic media placeholder.
        when (item) {
            is MediaFolders -> {
                showImageMode()
                binding.sizeText.text = formatSize(item.size)
                binding.sizeText.visibility = View.VISIBLE
                loadThumbnail(
                    path = item.path,
                    defaultRes = R.drawable.folder_placeholder
                )
            }

            is AudioItem -> {
                showImageMode()
                binding.sizeText.text = formatSize(item.size)
                binding.sizeText.visibility = View.VISIBLE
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
                binding.sizeText.visibility = View.GONE
                loadThumbnail(
                    path = item.path,
                    defaultRes = R.drawable.media_placeholder
                )
            }
        }

        binding.dateText.text = formatDate(item.dateModified)

        // Listeners are reset on every bind so their lambdas capture the current item, not one
        // from an earlier bind of this reused view.
        binding.thumbnail.setOnClickListener {
            onItemClick(callback, item, it)
        }
        binding.thumbnail.setOnLongClickListener {
            onItemLongClick(callback, item, it)
        }

        binding.more.setOnClickListener {
            onMoreClicked(this, item, callback, it)
        }

        // In placeholder mode this view is the tap target, routed through the debounced handler.
        binding.placeholderView.setOnClickListener {
            onCheckClicked(callback, item, it)
        }
    }

    /**
     * Cancels any pending Glide load and clears the image so a recycled cell neither shows nor
     * later receives the previous item's thumbnail.
     */
    fun clearThumbnail() {
        Glide.with(binding.thumbnail).clear(binding.thumbnail)
    }
}
