package base

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.mediastore.MediaStoreSource
import folders.FolderListViewModel
import usecase.GetFoldersUseCase

/**
 * Makes the picker's view model that reads the media store's folders (FolderListViewModel).
 */
class MediaViewModelFactory(private val context: Context) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        FolderListViewModel(GetFoldersUseCase(MediaStoreSource(context))) as T
}
