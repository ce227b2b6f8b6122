package datasource

import media.AudioItem
import media.ImageItem
import media.MediaFolders
import media.MediaQuery
import resource.Resource

/**
 * Where media files are looked up: lists for a set of folders, or one file by folder and name.
 */
interface MediaDataSource {
    fun loadFolderFileAudio(outputFilterOptionList: List<MediaQuery>): Resource<MutableList<AudioItem>>

    fun loadFolderFileImages(outputFilterOptionList: List<MediaQuery>): Resource<MutableList<ImageItem>>

    fun loadFolderFileVideo(outputFilterOptionList: List<MediaQuery>): Resource<MutableList<MediaFolders>>

    fun findVideoFile(params: MediaQuery): Resource<MediaFolders?>

    fun findAudioFile(params: MediaQuery): Resource<AudioItem?>
}
