/*
 * Base for the picker's item holders that adds a themed popup menu; each choice from it is passed
 * to the adapter's ItemCallback together with the item the menu was opened for.
 */
package app.picker.adapter

import com.draranor.audio_video_manager.R
import media.MediaItem
import android.view.ContextThemeWrapper
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView

abstract class BaseItemHolder(
    view: View
) : RecyclerView.ViewHolder(view) {

    private fun handleMenuItem(
        callback: MediaPickerAdapter.ItemCallback,
        model: MediaItem,
        item: MenuItem
    ): Boolean = callback.onMenuItemSelected(model, item)

    fun showMenu(view: View, model: MediaItem, callback: MediaPickerAdapter.ItemCallback) {
        // Wrapping the context in PopupTheme styles only the popup, not the host view.
        val context = ContextThemeWrapper(view.context, R.style.PopupTheme)
        PopupMenu(context, view).apply {
            menuInflater.inflate(R.menu.item_menu, menu)
            setOnMenuItemClickListener {
                handleMenuItem(callback, model, it)
            }
        }.show()
    }

}
