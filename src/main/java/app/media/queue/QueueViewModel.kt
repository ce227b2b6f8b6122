/*
 * Keeps a queue of MediaItem values that observers follow through LiveData. Each add or remove
 * launches a coroutine on the main thread that copies the current list, changes the copy and
 * publishes it as a new list. clear() sets the value directly and getItems() exposes the same
 * LiveData without copying.
 */
package app.media.queue

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import util.FolderLoader
import media.MediaItem

class QueueViewModel : ViewModel() {

    private val items = MutableLiveData<List<MediaItem>>(mutableListOf())

    init {
        items.value = mutableListOf()
    }

    // When keepExisting is false the queue is replaced by the single item.
    fun addItem(mediaModel: MediaItem, keepExisting: Boolean) {
        // setValue here runs on the caller's thread, so these methods must be called on the main
        // thread, as LiveData rejects setValue elsewhere.
        if (items.value == null)
            items.value = mutableListOf()

        // Dispatchers.Main comes last, so it replaces any dispatcher carried by the loader context.
        viewModelScope.launch(FolderLoader.loaderContext() + Dispatchers.Main) {
            // Read when the coroutine runs, not at call time, so a change made by clear() in
            // between is kept and built upon.
            val newList = items.value!!.toMutableList()

            if (!keepExisting)
                newList.clear()
            newList.add(mediaModel)
            // On the main thread, so setValue applies it at once; the copy is published read-only.
            items.value = newList.toList()
        }
    }

    fun addItems(list: List<MediaItem>) {
        if (items.value == null)
            items.value = mutableListOf()

        viewModelScope.launch(FolderLoader.loaderContext() + Dispatchers.Main) {
            val newList = items.value!!.toMutableList()

            newList.addAll(list)
            items.value = newList.toList()
        }
    }

    /**
     * Applies at once, ahead of any launched change still waiting to run, which then works on the
     * empty list.
     */
    fun clear() { items.value = mutableListOf() }

    fun getItems(): LiveData<List<MediaItem>> = items

    fun removeItem(mediaModel: MediaItem) {
        if (items.value == null)
            items.value = mutableListOf()

        viewModelScope.launch(FolderLoader.loaderContext() + Dispatchers.Main) {
            val newList = items.value!!.toMutableList()

            // Removes only the first element equal to mediaModel; duplicates stay.
            newList.remove(mediaModel)
            items.value = newList
        }
    }

    fun removeItems(list: List<MediaItem>) {
        if (items.value == null)
            items.value = mutableListOf()

        viewModelScope.launch(FolderLoader.loaderContext() + Dispatchers.Main) {
            val newList = getItems().value!!.toMutableList()

            // Removes every element equal to any entry of list, so a queue [A, B, A] with list [A]
            // becomes [B].
            newList.removeAll(list)
            items.value = newList
        }
    }
}
