package usecase

import app.datasource.MediaSource
import app.media.model.MediaQuery
import entities.FolderItem
import resource.Resource

/**
 * The folders holding media of the query's type, from the given source.
 */
class GetFoldersUseCase(private val source: MediaSource) {
    fun execute(query: MediaQuery): Resource<List<FolderItem>> = source.getFolders(query)
}
