package app.datasource

import android.net.Uri
import app.media.model.MediaQuery
import entities.FolderItem
import media.AudioItem
import media.ImageItem
import media.MediaFolders
import media.MediaItem
import resource.Resource

/**
 * Where the picker reads media: lists per type or folder for a query, or one file by its URI.
 */
interface MediaSource {
    fun getAudios(query: MediaQuery?): Resource<List<AudioItem>>

    fun getVideos(query: MediaQuery?): Resource<List<MediaFolders>>

    fun getImages(query: MediaQuery?): Resource<List<ImageItem>>

    fun getFile(uri: Uri): MediaItem

    fun getAudio(uri: Uri): AudioItem

    fun getVideo(uri: Uri): MediaFolders

    fun getImage(uri: Uri): ImageItem

    fun getFolders(query: MediaQuery?): Resource<List<FolderItem>>
}
