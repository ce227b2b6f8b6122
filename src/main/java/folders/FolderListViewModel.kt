/*
 * Keeps a folder list, loaded through GetFoldersUseCase, as LiveData along with the media type,
 * sort mode, sort order and the message of the last successful load. A media type change refetches
 * on the loader context plus IO. A sort mode or order change re-sorts the list already held in
 * memory, except date-modified mode, which refetches because that order comes from the query.
 * Background work posts with postValue, while the setters write with value. Each fetch or sort is
 * launched into refreshJob, which cancels the previous launch first.
 */
package folders

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brarazo.mediapicker.domain.enums.MediaType
import com.brarazo.mediapicker.domain.enums.SortMode
import com.brarazo.mediapicker.domain.enums.SortOrder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import util.FolderLoader
import entities.FolderItem
import app.media.model.MediaQuery
import resource.Resource
import mediapicker.settings.MediaPickerDefaults
import usecase.GetFoldersUseCase

class FolderListViewModel(private val getFoldersUserCase: GetFoldersUseCase) : ViewModel() {

    /**
     * Starts as Idle and goes to Progress while fetching or sorting. It then ends as Success or as
     * whatever non-success Resource the use case returned.
     */
    private val foldersState = MutableLiveData<Resource<List<FolderItem>>>(
        Resource.Idle("Idle")
    )
    private val sortModeState = MutableLiveData(MediaPickerDefaults.defaultSortMode)
    private val sortOrderState = MutableLiveData(MediaPickerDefaults.defaultSortOrder)
    private val mediaTypeState = MutableLiveData<MediaType>()
    /**
     * Message of the last successful use case result; null until one arrives.
     */
    private val sortBy = MutableLiveData<String?>(null)
    private var refreshJob: Job? = null

    fun getFoldersState(): LiveData<Resource<List<FolderItem>>> = foldersState
    fun getMediaTypeState(): LiveData<MediaType> = mediaTypeState
    fun getSortModeState(): LiveData<SortMode> = sortModeState
    fun getSortOrderState(): LiveData<SortOrder> = sortOrderState
    fun getSortByState(): LiveData<String?> = sortBy

    /**
     * Idle, Progress and failed states all give an empty list.
     */
    private fun currentFolders(): List<FolderItem> {
        if (foldersState.value is Resource.Success) {
            return (foldersState.value as Resource.Success<List<FolderItem>>).data
        }
        return emptyList()
    }

    private fun hasFolders(): Boolean {
        return getFoldersState().value is Resource.Success
    }

    /**
     * The media type can still be null here if setMediaType was never called. A date-modified
     * result is posted as is because the query already ordered it. Other sort modes go through
     * sortFolders, and a non-success result is posted unchanged.
     */
    private suspend fun fetchFolders() {
        withContext(FolderLoader.loaderContext() + Dispatchers.IO) {
            foldersState.postValue(Resource.Progress(true))

            val result = getFoldersUserCase.execute(
                MediaQuery(
                    getMediaTypeState().value,
                    sortMode = getSortModeState().value,
                    sortOrder = getSortOrderState().value
                )
            )

            if (result is Resource.Success) {
                sortBy.postValue(result.message)

                if (getSortModeState().value != SortMode.BY_DATE_MODIFIED) {
                    sortFolders(result.data)
                } else {
                    foldersState.postValue(Resource.Success(result.data))
                }
            } else {
                foldersState.postValue(result)
            }
        }
    }

    private suspend fun sortFolders(folders: List<FolderItem>) {
        withContext(FolderLoader.loaderContext() + Dispatchers.IO) {
            foldersState.postValue(Resource.Progress(true))
            // The null branch is needed because the LiveData value is nullable.
            val sortedFolders = when (sortModeState.value) {
                // Date order comes with the query, so fetch again instead of sorting here
                SortMode.BY_DATE_MODIFIED -> {
                    refresh(true)
                    return@withContext
                }

                SortMode.BY_TITLE -> {
                    if (getSortOrderState().value == SortOrder.ASC) {
                        // Lowercasing keeps case from splitting the order; for example, "Banana"
                        // and "apple" sort ascending as apple, Banana.
                        folders.sortedBy { it.title.lowercase() }
                    } else {
                        folders.sortedByDescending { it.title.lowercase() }
                    }
                }

                SortMode.BY_SIZE -> {
                    if (getSortOrderState().value == SortOrder.ASC) {
                        folders.sortedBy { it.size }
                    } else {
                        folders.sortedByDescending { it.size }
                    }
                }

                // With no sort mode, the list is published in the order it arrived.
                null -> {
                    foldersState.postValue(Resource.Success(folders))
                    return@withContext
                }
            }
            foldersState.postValue(Resource.Success(sortedFolders))
        }
    }

    fun refresh(force: Boolean) {
        val currentState = getFoldersState().value
        // A non-forced call during a fetch or sort does nothing; every caller shown here passes
        // true.
        if (currentState is Resource.Progress && !force) return
        refreshJob?.cancel()
        refreshJob = viewModelScope.launch { fetchFolders() }
    }

    fun setMediaType(mediaType: MediaType?) {
        Log.d("FolderListViewModel", "setMediaTypeAndRefresh: $mediaType")
        // Writing with value instead of postValue requires the caller to be on the main thread.
        mediaTypeState.value = mediaType
        refresh(true)
    }

    fun setSortMode(mode: SortMode) {
        sortModeState.value = mode
        if (getSortModeState().value == SortMode.BY_DATE_MODIFIED) {
            refresh(true)
            return
        }

        // Sorting only happens once a Success list exists. Otherwise the new mode is applied by
        // the next fetch.
        if (hasFolders()) {
            refreshJob?.cancel()
            refreshJob = viewModelScope.launch { sortFolders(currentFolders()) }
        }
    }

    fun setSortOrder(order: SortOrder) {
        sortOrderState.value = order
        if (getSortModeState().value == SortMode.BY_DATE_MODIFIED) {
            refresh(true)
            return
        }
        // Same rule as setSortMode: re-sort only a loaded list.
        if (hasFolders()) {
            refreshJob?.cancel()
            refreshJob = viewModelScope.launch { sortFolders(currentFolders()) }
        }
    }

    override fun onCleared() {
        // Stops any running fetch or sort before the ViewModel goes away.
        refreshJob?.cancel()
        super.onCleared()
    }

    companion object
}
