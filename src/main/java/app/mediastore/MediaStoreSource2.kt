/*
 * Reads audio, image and video entries from the Android MediaStore through the ContentResolver and
 * returns them wrapped in Resource.Success or Resource.Error. The list loaders first ask
 * FolderLoader for permission. They then build one REGEXP selection with a clause per MediaQuery
 * folder, joined with OR, take the sort settings from the last filter that sets them, and map each
 * cursor row to an item through the Cursor extensions. The find methods look up one file by folder
 * and name pattern, or for video by a given uri, and retry with "Download" when the folder
 * contains "Downloads". The folder column depends on the API level: RELATIVE_PATH on Android 10
 * and later, DATA before that, and the mappers cut DATA down to its folder.
 */
package app.mediastore

import media.AudioItem
import media.ImageItem
import media.MediaQuery
import media.MediaFolders as VideoItem
import datasource.MediaDataSource
import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import com.brarazo.mediapicker.domain.enums.MediaType
import com.brarazo.mediapicker.domain.enums.SortMode
import com.brarazo.mediapicker.domain.enums.SortOrder
import mediapicker.settings.MediaPickerDefaults
import com.draranor.audio_video_manager.R
import resource.Resource
import util.FolderLoader
import util.getInt
import util.getLong
import util.getString
import java.util.Locale
import java.util.regex.Pattern

class MediaStoreSource2(
    private val context: Context
) : MediaDataSource {

    companion object

    /**
     * True on API 29 (Q) and later. It selects the folder column and decides whether the mappers
     * trim an absolute path down to its folder.
     */
    private val useScopedStorage = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
    /**
     * On Q and later the column holds a relative folder such as "Music/". Before Q it holds the
     * absolute file path, so the same regex has to match both shapes.
     */
    private val folderPathData = if (useScopedStorage) MediaStore.MediaColumns.RELATIVE_PATH else MediaStore.MediaColumns.DATA
    /**
     * Holds the DISPLAY_NAME column name, so the selections match the extension against the file
     * name.
     */
    private val mimeType = MediaStore.MediaColumns.DISPLAY_NAME

    /**
     * Each resource array is joined with "|" into a regex alternation. An array holding mp3 and
     * ogg gives "mp3|ogg", which the selection wraps as "\\.(mp3|ogg)$".
     */
    private val audioFormat = context.resources.getStringArray(R.array.audiofiles).joinToString("|")
    private val imageFormat = context.resources.getStringArray(R.array.imagefiles).joinToString("|")
    private val documentsFormat = context.resources.getStringArray(R.array.documentfiles).joinToString("|")
    private val videoFormat = context.resources.getStringArray(R.array.videofiles).joinToString("|")
    /**
     * %s is filled with the quoted folder pattern. The column must end in that folder, optionally
     * followed by one "/" and a last segment with no "/". For folder Music, "Music/" matches, and
     * so does "/storage/emulated/0/Music/a.mp3". "/Music/x/a.mp3" does not match. (?i) makes both
     * tests ignore case.
     */
    private val selectionAudio = "$folderPathData REGEXP '(?i).*%s[\\/]?[^\\/]*$' and $mimeType REGEXP '(?i).+\\.($audioFormat)$'"
    private val selectionImage = "$folderPathData REGEXP '(?i).*%s[\\/]?[^\\/]*$' and $mimeType REGEXP '(?i).+\\.($imageFormat)$'"
    private val selectionDocument = "$folderPathData REGEXP '(?i).*%s[\\/]?[^\\/]*$' and $mimeType REGEXP '(?i).+\\.($documentsFormat)$'"
    private val selectionVideo = "$folderPathData REGEXP '(?i).*%s[\\/]?[^\\/]*$' and $mimeType REGEXP '(?i).+\\.($videoFormat)$'"
    /**
     * toVideoEntity compares the name's extension against this list, ignoring case, to decide
     * whether a row becomes an item.
     */
    private val videoExtensions = arrayOf("mp4", "mkv", "3gp", "3gpp", "mov", "flv", "avi", "mpg", "m4v", "mpeg", "wmv", "webm", "mts", "ts", "m2ts", "f4v")

    /**
     * Any exception from the permission check, the query or the mapping comes back as
     * Resource.Error with the fixed message instead of propagating.
     */
    override fun loadFolderFileAudio(outputFilterOptionList: List<MediaQuery>): Resource<MutableList<AudioItem>> {
        return try {
            loadAudio(outputFilterOptionList)
        } catch (e: Exception) {
            Resource.Error(e, "Exception ")
        }
    }

    override fun loadFolderFileImages(outputFilterOptionList: List<MediaQuery>): Resource<MutableList<ImageItem>> {
        return try {
            loadImages(outputFilterOptionList)
        } catch (e: Exception) {
            Resource.Error(e, "Exception ")
        }
    }

    override fun loadFolderFileVideo(outputFilterOptionList: List<MediaQuery>): Resource<MutableList<VideoItem>> {
        return try {
            loadVideos(outputFilterOptionList)
        } catch (e: Exception) {
            Resource.Error(e, "Exception ")
        }
    }

    /**
     * With no file name it returns an error before any query. A given uri is queried directly with
     * no selection. Otherwise the files collection is searched by folder and name pattern, newest
     * DATE_MODIFIED first.
     */
    override fun findVideoFile(params: MediaQuery): Resource<VideoItem?> {

        if (params.file == null){
            return Resource.Error(IllegalArgumentException("please provide file name"))
        }

        try {
            val uri = params.uri?.let { Uri.parse(it) }

            // Without a folder, ".*" lets any path match. Quotes are doubled for the SQL literal,
            // and Pattern.quote makes characters such as "." and "(" in a name like "it's (1).mp4"
            // match literally.
            var directory = ".*"
            var fileName = "nullnull"
            params.folder?.let { directory = Pattern.quote(it.replace("'", "''")) }
            params.file?.let { fileName = Pattern.quote(it.replace("'", "''")) }
            val selection = "$folderPathData REGEXP '(?i).*$directory[\\/]?[^\\/]*$' and $mimeType REGEXP '(?i)$fileName'"
            // The returned value is a Cursor. The descending sort puts the most recently modified
            // match first.
            val contentResolver = context.contentResolver.query(uri ?: MediaStore.Files.getContentUri("external") , null, if(uri != null) null else selection, null, MediaStore.Video.Media.DATE_MODIFIED + " DESC")
            // Positions the cursor on the first row, so the mapper reads the newest match.
            contentResolver?.moveToFirst()
            // use closes the cursor even when the mapper throws. A null cursor, and a null from
            // toVideoEntity through !!, both end in the catch below.
            val item = contentResolver.use {
                if (it != null){
                    it.toVideoEntity()!!
                }else{
                    throw IllegalArgumentException("This uri data is not available at mediaStore")
                }
            }
            return Resource.Success(item)
        }catch (e: Exception){
            // Retry with "Download" when the folder was given as "Downloads"
            params.folder?.let {
                // The rewrite is stored back into params, so the caller's MediaQuery keeps it. For
                // example, "Downloads/Clips" becomes "Download/Clips" and the whole search runs
                // again.
                if (it.contains("Downloads")){
                    params.folder = it.replace("Downloads", "Download")
                    return findVideoFile(params = params)
                }
            }

            return Resource.Error(e)
        }
    }

    /**
     * Same search as findVideoFile, but always in the audio collection. There is no uri branch.
     */
    override fun findAudioFile(params: MediaQuery): Resource<AudioItem?> {
        if (params.file == null){
            return Resource.Error(IllegalArgumentException("please provide file name"))
        }

        try {
            var directory = ".*"
            var fileName = "nullnull"
            params.folder?.let { directory = Pattern.quote(it.replace("'", "''")) }
            params.file?.let { fileName = Pattern.quote(it.replace("'", "''")) }
            val selection = "$folderPathData REGEXP '(?i).*$directory[\\/]?[^\\/]*$' and $mimeType REGEXP '(?i)$fileName'"
            val contentResolver = context.contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, selection, null, MediaStore.Audio.Media.DATE_MODIFIED + " DESC")
            contentResolver?.moveToFirst()
            val item = contentResolver.use {
                if (it != null){
                    // toAudioEntity never returns null, so a cursor that maps without throwing
                    // gives Success.
                    it.toAudioEntity()
                }else{
                    throw IllegalArgumentException("This uri data is not available at mediaStore")
                }
            }
            return Resource.Success(item)
        }catch (e: Exception){
            // Retry with "Download" when the folder was given as "Downloads"
            params.folder?.let {
                if (it.contains("Downloads")){
                    params.folder = it.replace("Downloads", "Download")
                    return findAudioFile(params = params)
                }
            }

            return Resource.Error(e)
        }
    }

    /**
     * One audio file by its content URI. MediaStore rows fill every field; other providers give at
     * least the name and size.
     */
    fun findAudioByUri(uri: Uri): Resource<AudioItem?> {
        // use closes the cursor. A null or empty cursor throws, and the catch turns that into
        // Resource.Error.
        return try {
            context.contentResolver.query(uri, null, null, null, null).use {
                if (it == null || !it.moveToFirst()) throw IllegalArgumentException("This uri data is not available")
                Resource.Success(it.toAudioEntity())
            }
        } catch (e: Exception) {
            Resource.Error(e)
        }
    }

    /**
     * One video file by its content URI; an error when its name has no known video extension.
     */
    fun findVideoByUri(uri: Uri): Resource<VideoItem?> {
        return try {
            context.contentResolver.query(uri, null, null, null, null).use {
                if (it == null || !it.moveToFirst()) throw IllegalArgumentException("This uri data is not available")
                Resource.Success(it.toVideoEntity()!!)
            }
        } catch (e: Exception) {
            Resource.Error(e)
        }
    }

    /**
     * Each filter adds one parenthesized clause. Folders Music and Podcasts give "(…Music…) OR
     * (…Podcasts…)". A later filter's orderBy and order replace earlier ones, starting from
     * MediaPickerDefaults. An empty list leaves selection null, so the query has no WHERE filter
     * and returns the whole audio collection.
     */
    private fun queryAudioItems(loaderList: List<MediaQuery>): ArrayList<AudioItem> {
        try {
            val uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            var orderBy: SortMode? = MediaPickerDefaults.INSTANCE.defaultSortMode
            var order: SortOrder? = MediaPickerDefaults.INSTANCE.defaultSortOrder
            var selection: String? = null
            loaderList.forEach { fileFilter ->
                var directory = ".*"
                fileFilter.folder?.let { directory = Pattern.quote(it.replace("'", "''")) }
                // Locale.US keeps String.format from applying locale-specific formatting when it
                // fills %s.
                selection = if (selection == null) String.format(Locale.US, "($selectionAudio)", directory) else selection + String.format(
                    Locale.US,
                    " OR ($selectionAudio)", directory
                )
                fileFilter.orderBy?.let { orderBy = it }
                fileFilter.order?.let { order = it }
            }
            // A null cursor gives an empty list. The catch below passes any other failure on to
            // the caller.
            val contentResolver = context.contentResolver.query(uri, null, selection, null, buildSortOrder(orderBy!!, order!!)) ?: return arrayListOf()

            return contentResolver.use { cursor ->
                readAudioItems(cursor)
            }
        }catch (e: Exception){
            throw e
        }
    }

    /**
     * Same flow as queryAudioItems, using the images collection and selectionImage.
     */
    private fun queryImageItems(loaderList: List<MediaQuery>): ArrayList<ImageItem> {
        try {
            val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            var orderBy: SortMode? = MediaPickerDefaults.INSTANCE.defaultSortMode
            var order: SortOrder? = MediaPickerDefaults.INSTANCE.defaultSortOrder
            var selection: String? = null
            loaderList.forEach { fileFilter ->
                var directory = ".*"
                fileFilter.folder?.let { directory = Pattern.quote(it.replace("'", "''")) }
                selection = if (selection == null) String.format(Locale.US, "($selectionImage)", directory) else selection + String.format(
                    Locale.US,
                    " OR ($selectionImage)", directory
                )
                fileFilter.orderBy?.let { orderBy = it }
                fileFilter.order?.let { order = it }
            }

            val contentResolver = context.contentResolver.query(uri, null, selection, null, buildSortOrder(orderBy!!, order!!)) ?: return arrayListOf()

            return contentResolver.use { cursor ->
                readImageItems(cursor)
            }
        }catch (e: Exception){
            throw e
        }
    }

    /**
     * Queries the files collection rather than the video one, so any row whose name ends in a
     * listed video extension matches. readVideoItems then drops rows that toVideoEntity rejects.
     */
    private fun queryVideoItems(loaderList: List<MediaQuery>): ArrayList<VideoItem> {
        try {
            val uri = MediaStore.Files.getContentUri("external")
            var orderBy: SortMode? = MediaPickerDefaults.INSTANCE.defaultSortMode
            var order: SortOrder? = MediaPickerDefaults.INSTANCE.defaultSortOrder
            var selection: String? = null
            loaderList.forEach { fileFilter ->
                var directory = ".*"
                fileFilter.folder?.let { directory = Pattern.quote(it.replace("'", "''")) }
                selection = if (selection == null) String.format(Locale.US, "($selectionVideo)", directory) else selection + String.format(
                    Locale.US,
                    " OR ($selectionVideo)", directory
                )
                fileFilter.orderBy?.let { orderBy = it }
                fileFilter.order?.let { order = it }
            }

            val contentResolver = context.contentResolver.query(uri, null, selection, null, buildSortOrder(orderBy!!, order!!)) ?: return arrayListOf()

            return contentResolver.use { cursor ->
                readVideoItems(cursor)
            }
        }catch (e: Exception){
            throw e
        }
    }


    /**
     * checkPermission returns a pair. first is the granted flag, and second goes to getMessage,
     * whose text rides along with Success. Without permission, no query runs.
     */
    private fun loadAudio(getFilter: List<MediaQuery>): Resource<MutableList<AudioItem>> {
        val permissions = FolderLoader.checkPermission(context, MediaType.AUDIO)

        if (!permissions.first) return Resource.Error(IllegalStateException("Permission not granted"))
        val message = FolderLoader.getMessage(context, permissions.second)
        return Resource.Success(queryAudioItems(getFilter), message)
    }

    private fun loadImages(getFilter: List<MediaQuery>): Resource<MutableList<ImageItem>> {
        val permissions = FolderLoader.checkPermission(context, MediaType.IMAGE)

        if (!permissions.first) return Resource.Error(IllegalStateException("Permission not granted"))
        val message = FolderLoader.getMessage(context, permissions.second)
        return Resource.Success(queryImageItems(getFilter), message)
    }

    /**
     * Builds the ORDER BY text. For example, BY_SIZE with DESC gives "_size DESC".
     */
    private fun buildSortOrder(orderBy: SortMode, order: SortOrder): String {
        val sortField = when (orderBy) {
            SortMode.BY_TITLE -> MediaStore.MediaColumns.TITLE
            SortMode.BY_SIZE -> MediaStore.MediaColumns.SIZE
            SortMode.BY_DATE_MODIFIED -> MediaStore.MediaColumns.DATE_MODIFIED
        }

        val sortDirection = when (order) {
            SortOrder.ASC -> " ASC"
            SortOrder.DESC -> " DESC"
        }

        return sortField + sortDirection
    }

    private fun loadVideos(getFilter: List<MediaQuery>): Resource<MutableList<VideoItem>> {
        val permissions = FolderLoader.checkPermission(context, MediaType.VIDEO)

        if (!permissions.first) return Resource.Error(IllegalStateException("Permission not granted"))
        val message = FolderLoader.getMessage(context, permissions.second)
        return Resource.Success(queryVideoItems(getFilter), message)
    }

    /**
     * A fresh query cursor sits before the first row, so moveToNext visits every row once. A null
     * cursor gives an empty list.
     */
    private fun readAudioItems(cursor: Cursor?): ArrayList<AudioItem> {
        val items = ArrayList<AudioItem>()
        cursor?.let {
            while (it.moveToNext()) {
                items.add(it.toAudioEntity())
            }
        }
        return items
    }

    private fun readImageItems(cursor: Cursor?): ArrayList<ImageItem> {
        val items = ArrayList<ImageItem>()
        cursor?.let {
            while (it.moveToNext()) {
                items.add(it.toImageEntity())
            }
        }
        return items
    }

    /**
     * Rows that toVideoEntity maps to null, such as non-video extensions, are skipped.
     */
    private fun readVideoItems(cursor: Cursor?): ArrayList<VideoItem> {
        val items = ArrayList<VideoItem>()
        cursor?.let {
            while (it.moveToNext()) {
                val v = it.toVideoEntity()
                if (v != null) {
                    items.add(v)
                }
            }
        }
        return items
    }

    /**
     * The util getters take column names and return nullable values. A missing name becomes
     * "undefined.undefined", and a missing size or duration becomes 0. The _ID is appended to the
     * audio collection URI, so id 42 gives ".../audio/media/42", and a null id gives 0.
     */
    private fun Cursor.toAudioEntity(): AudioItem {
        val id = getInt(MediaStore.Audio.Media._ID)
        val displayName = getString(MediaStore.Audio.Media.DISPLAY_NAME) ?: "undefined.undefined"
        val sizeByte = getLong(MediaStore.Audio.Media.SIZE) ?: 0L
        val duration = getLong(MediaStore.Audio.Media.DURATION) ?: 0L

        // Android 10+ gives a relative path; older versions give the absolute path, cut down to its folder
        var directoryPath: String? = null
        try {
            directoryPath = getString(folderPathData)
            // "/storage/emulated/0/Music/a.mp3" becomes "/storage/emulated/0/Music/". A value with
            // no "/" becomes "" because lastIndexOf gives -1. Any exception while reading leaves
            // directoryPath null.
            directoryPath?.let { if (!useScopedStorage) directoryPath = it.substring(0, it.lastIndexOf("/") + 1) }
        } catch (e: Exception) {
        }

        val contentUri =
            ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, (id ?: 0).toLong())

        return AudioItem(displayName, contentUri.toString(), duration, directoryPath, sizeByte)
    }

    private fun Cursor.toImageEntity(): ImageItem {
        val displayName = getString(MediaStore.MediaColumns.DISPLAY_NAME) ?: "undefined.undefined"
        // Width and height are kept as strings, and a missing value becomes "-1".
        val w = getString(MediaStore.MediaColumns.WIDTH) ?: "-1"
        val h = getString(MediaStore.MediaColumns.HEIGHT) ?: "-1"
        val id = getInt(MediaStore.MediaColumns._ID)
        val sizeByte = getLong(MediaStore.MediaColumns.SIZE) ?: 0L

        // Android 10+ gives a relative path; older versions give the absolute path, cut down to its folder
        var directoryPath: String? = null
        try {
            directoryPath = getString(folderPathData)
            directoryPath?.let { if (!useScopedStorage) directoryPath = it.substring(0, it.lastIndexOf("/") + 1) }
        } catch (e: Exception) {
        }

        // Images are addressed in the images collection by _ID, with a null id mapped to 0.
        val contentUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, (id ?: 0).toLong())
        return ImageItem(displayName, contentUri.toString(), sizeByte, directoryPath, w, h)
    }

    private fun Cursor.toVideoEntity(): VideoItem? {

        val displayName = getString(MediaStore.MediaColumns.DISPLAY_NAME) ?: "undefined.undefined"
        val w = getString(MediaStore.MediaColumns.WIDTH) ?: "-1"
        val h = getString(MediaStore.MediaColumns.HEIGHT) ?: "-1"
        val id = getInt(MediaStore.MediaColumns._ID)
        val sizeByte = getLong(MediaStore.MediaColumns.SIZE) ?: 0L
        val duration = getLong(MediaStore.Video.Media.DURATION) ?: 0L
        // The text after the last dot, e.g. "clip.mp4" gives "mp4". A name without a dot yields
        // the whole name. The list lookup ignores case, so "MP4" is found.
        val exten = displayName.subSequence(displayName.lastIndexOf(".") + 1, displayName.length).toString()
        var directoryPath: String? = null
        try {
            val data = getString(folderPathData)
            // Below Q the absolute path is cut after its last "/". On Q and later the relative
            // path is kept as it is.
            directoryPath = if (!useScopedStorage) data?.subSequence(0, data.lastIndexOf("/") + 1)?.toString() else data
        } catch (e: Exception) {}


        // On Android 10+ .vob files are addressed through the files collection; other files need a known video extension
        var contentUri: Uri? = null

         // On API 29 and later, "clip.VOB" gets a files-collection URI and "clip.mkv" gets a video
         // URI. "notes.txt" gets neither.
         if (useScopedStorage && displayName.endsWith(".vob", true)){
             contentUri = ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), (id ?: 0).toLong())
         }else if(videoExtensions.any { it.equals(exten, ignoreCase = true) }){
             contentUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, (id ?: 0).toLong())
         }

        // Only a row that received a content URI becomes an item. Otherwise null goes back to the
        // caller, which skips the row or turns it into an error.
        contentUri?.let {
            return VideoItem(displayName, it.toString(), duration, directoryPath, w, h, sizeByte)
        }
        return null
    }
}
