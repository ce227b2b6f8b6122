/*
 * Reads audio, video, image and generic file rows from the Android MediaStore and turns them into
 * the app's item types, wrapped in Resource results. Each list call checks permission through
 * FolderLoader, then builds a regex selection from a path pattern and an extension list loaded
 * from resources. It adds an ORDER BY clause from sortClause and hands the cursor to a read*List
 * helper, which calls the matching read* for each row. Single-item calls query one content URI and
 * read its first row, and getFolders reuses the list queries and groups their items by folder.
 * Which path column is read, and how it is trimmed, depends on whether the device runs Android 10
 * (Q) or later.
 */
package app.mediastore

import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import app.datasource.MediaSource
import util.FolderLoader
import util.getInt
import util.getLong
import util.getString
import media.AudioItem
import entities.FolderItem
import media.ImageItem
import media.MediaFolders
import media.MediaItem
import app.media.model.MediaQuery
import com.draranor.audio_video_manager.R
import com.brarazo.mediapicker.data.enums.ComparisonType
import com.brarazo.mediapicker.domain.enums.MediaType
import com.brarazo.mediapicker.domain.enums.SortMode
import com.brarazo.mediapicker.domain.enums.SortOrder
import mediapicker.settings.MediaPickerDefaults
import resource.Resource
import java.util.Locale
import java.util.regex.Pattern

/**
 * MediaSource implementation that queries device media via MediaStore.
 *
 * Supports audio, video, image, and generic file queries with
 * optional name, type, and sort filtering via MediaQuery.
 */
class MediaStoreSource(private val context: Context) : MediaSource {

    companion object

    /**
     * True on API 29 and above. It picks the path column and decides whether read* must trim a
     * full file path down to its directory.
     */
    private val scopedStorage = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

    private val displayNameColumn = MediaStore.MediaColumns.DISPLAY_NAME

    /**
     * On scoped storage this is RELATIVE_PATH, a directory relative to the volume such as
     * "Music/Rock/". Before that it is DATA, the absolute path of the file itself, which the read*
     * methods cut back to its directory.
     */
    @Suppress("DEPRECATION")
    private val pathColumn = if (scopedStorage) MediaStore.MediaColumns.RELATIVE_PATH
    else MediaStore.MediaColumns.DATA

    /**
     * Each extension array is joined with "|" so it can sit inside a regex alternation group in
     * the selections below; for example, entries "mp3" and "ogg" become "mp3|ogg".
     */
    private val audioExtensions = context.resources.getStringArray(
        R.array.audiofiles,
    ).joinToString("|")
    private val imageExtensions = context.resources.getStringArray(
        R.array.imagefiles,
    ).joinToString("|")
    private val videoExtensions = context.resources.getStringArray(
        R.array.videofiles,
    ).joinToString("|")
    private val documentExtensions = context.resources.getStringArray(
        R.array.documentfiles,
    ).joinToString("|")

    /**
     * The %s is filled with the quoted folder name or ".*". The path must contain that name
     * followed by an optional slash and then no further slash up to the end, so it matches the
     * deepest folder. For example, name "Rock" matches "Music/Rock/" but name "Music" does not.
     * The display name must have at least one character before a dot and end in one of the listed
     * extensions, ignoring case.
     */
    private val audioSelection =
        "$pathColumn REGEXP '(?i)%s[\\/]?[^\\/]*$' and " +
                "$displayNameColumn REGEXP '(?i).+\\.($audioExtensions)$'"

    private val imageSelection =
        "$pathColumn REGEXP '(?i)%s[\\/]?[^\\/]*$' and " +
                "$displayNameColumn REGEXP '(?i).+\\.($imageExtensions)$'"

    private val videoSelection =
        "$pathColumn REGEXP '(?i)%s[\\/]?[^\\/]*$' and " +
                "$displayNameColumn REGEXP '(?i).+\\.($videoExtensions)$'"

    private val fileSelection =
        "$pathColumn REGEXP '(?i)%s[\\/]?[^\\/]*$' and " +
                "$displayNameColumn REGEXP '(?i).+\\.($documentExtensions)$'"

    /**
     * Returns an error before any query when permission is missing. A partial grant still queries,
     * and the message from FolderLoader rides along on the success result.
     */
    override fun getAudios(query: MediaQuery?): Resource<List<AudioItem>> {
        val (granted, partial) = FolderLoader.checkPermission(context, MediaType.AUDIO)
        if (!granted) return Resource.Error(IllegalStateException("Permission not granted"))
        val message = FolderLoader.getMessage(context, partial)
        return queryAudios(query, message)
    }

    override fun getVideos(query: MediaQuery?): Resource<List<MediaFolders>> {
        val (granted, partial) = FolderLoader.checkPermission(context, MediaType.VIDEO)
        if (!granted) return Resource.Error(IllegalStateException("Permission not granted"))
        val message = FolderLoader.getMessage(context, partial)
        return queryVideos(query, message)
    }

    override fun getImages(query: MediaQuery?): Resource<List<ImageItem>> {
        val (granted, partial) = FolderLoader.checkPermission(context, MediaType.IMAGE)
        if (!granted) return Resource.Error(IllegalStateException("Permission not granted"))
        val message = FolderLoader.getMessage(context, partial)
        return queryImages(query, message)
    }

    /**
     * Reads the whole row behind one URI. moveToNext places the cursor on its first row, and use
     * closes the cursor once the item is built. The inner return leaves the function directly, so
     * the elvis branch runs only when the resolver returns no cursor, and that case is thrown as
     * IllegalArgumentException.
     */
    override fun getFile(uri: Uri): MediaItem {
        return context.contentResolver.query(
            uri, null, null, null, null,
        )?.let { cursor ->
            cursor.moveToNext()
            return cursor.use {
                readFile(it)!!
            }
        } ?: throw IllegalArgumentException(
            "This uri data is not available at mediaStore",
        )
    }

    override fun getAudio(uri: Uri): AudioItem {
        return context.contentResolver.query(
            uri, null, null, null, null,
        )?.let { cursor ->
            cursor.moveToNext()
            return cursor.use {
                readAudio(it)!!
            }
        } ?: throw IllegalArgumentException(
            "This uri data is not available at mediaStore",
        )
    }

    override fun getVideo(uri: Uri): MediaFolders {
        return context.contentResolver.query(
            uri, null, null, null, null,
        )?.let { cursor ->
            cursor.moveToNext()
            return cursor.use {
                readVideo(it)!!
            }
        } ?: throw IllegalArgumentException(
            "This uri data is not available at mediaStore",
        )
    }

    override fun getImage(uri: Uri): ImageItem {
        return context.contentResolver.query(
            uri, null, null, null, null,
        )?.let { cursor ->
            cursor.moveToNext()
            return cursor.use {
                readImage(it)!!
            }
        } ?: throw IllegalArgumentException(
            "This uri data is not available at mediaStore",
        )
    }

    /**
     * Builds one FolderItem per distinct folder among the audio, video or image items matching the
     * query. The media type must be set on the query, because a null or other type falls into the
     * unsupported branch and returns an error.
     */
    override fun getFolders(query: MediaQuery?): Resource<List<FolderItem>> {
        // Ensure we have permission for media query
        val mediaType = query?.mediaType
        // The apply block returns an error from the whole function when permission is refused;
        // otherwise the pair is kept so the partial flag can pick the message. With no media type
        // the pair defaults to false/false, and the when below then rejects the call.
        val (granted, partialPermission) = mediaType?.let { type ->
            FolderLoader.checkPermission(context, type).apply {
                if (!first) return Resource.Error(
                    IllegalStateException("Permission not granted"),
                )
            }
        } ?: Pair(false, false)

        // Get all the items for the given media type and group them by path
        val itemResource = when (mediaType) {
            // These calls pass no permission message, because the message is built once below for
            // the folder result.
            MediaType.AUDIO -> queryAudios(query)
            MediaType.VIDEO -> queryVideos(query)
            MediaType.IMAGE -> queryImages(query)
            else -> {
                return Resource.Error(
                    IllegalStateException("Unsupported filter option."),
                    "Currently supported media types: AUDIO, IMAGE, VIDEO. " +
                            "Requested for: $mediaType, with filter option: $query",
                )
            }
        }
        // An error carries no item list, so it is passed on unchanged under the folder result
        // type.
        if (itemResource is Resource.Error) {
            @Suppress("UNCHECKED_CAST")
            return itemResource as Resource<List<FolderItem>>
        }
        @Suppress("UNCHECKED_CAST")
        val itemList = (itemResource as Resource.Success<List<MediaItem>>).data

        // Group items by folder using a map of folder name -> metadata
        val allFolders = ArrayList<String>()
        // These maps are all keyed by the item's folder value and fill in parallel within one pass
        // over the sorted item list.
        val folderSize = HashMap<String, Long>()
        val folderItemsCount = HashMap<String, Int>()
        val folderFirstItemPath = HashMap<String, String?>()
        val folderFirstItemName = HashMap<String, String>()
        val folderNames = HashMap<String, String>()

        // Folders are keyed by item.folder. Items with a null folder, or a folder that
        // parentFolderName cannot split, are skipped.
        for (item in itemList) {
            // The first of these two skips an item with no folder value. The second skips it when
            // parentFolderName finds no directory segment, for example a value with no "/".
            val folderName = item.folder ?: continue
            val folderNameFromPath = parentFolderName(item.folder) ?: continue
            allFolders.add(folderName)
            folderNames[folderName] = folderNameFromPath
            folderSize[folderName] = (folderSize[folderName] ?: 0L) + item.size
            folderItemsCount[folderName] = (folderItemsCount[folderName] ?: 0) + 1
            // The elvis keeps the first value that is not null for each folder. Since the list
            // arrives already sorted, this is the first item in the requested sort order.
            folderFirstItemPath[folderName] = folderFirstItemPath[folderName] ?: item.path
            folderFirstItemName[folderName] = folderFirstItemName[folderName] ?: item.name ?: ""
        }

        val permissionMessage = FolderLoader.getMessage(context, partialPermission)

        // Map grouped items
        return Resource.Success(
            allFolders.distinct().map { key ->
                FolderItem(
                    name = folderNames[key] ?: "-",
                    path = "",
                    size = folderSize[key] ?: 0L,
                    firstItemName = folderFirstItemName[key] ?: "",
                    firstItemPath = folderFirstItemPath[key] ?: "",
                    itemsCount = folderItemsCount[key] ?: 0,
                )
            }.toList(),
            permissionMessage
        )
    }


    /**
     * On API 29 and above this targets the external volume through getContentUri; older releases
     * use the fixed external URI.
     */
    private fun audioUri() = if (
        FolderLoader.isSdkAtLeast(Build.VERSION_CODES.Q, ComparisonType.GREATER_OR_EQUAL)
    ) MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
    else MediaStore.Audio.Media.EXTERNAL_CONTENT_URI

    /**
     * Builds the ORDER BY text handed to the resolver. For example, BY_TITLE with DESC gives
     * "LOWER(_display_name) DESC", which sorts titles without regard to case.
     */
    private fun sortClause(sortMode: SortMode, sortOrder: SortOrder): String {
        val column = when (sortMode) {
            SortMode.BY_TITLE -> "LOWER(${MediaStore.MediaColumns.DISPLAY_NAME})"
            SortMode.BY_SIZE -> MediaStore.MediaColumns.SIZE
            SortMode.BY_DATE_MODIFIED -> MediaStore.MediaColumns.DATE_MODIFIED
        }
        val order = when (sortOrder) {
            SortOrder.ASC -> "ASC"
            SortOrder.DESC -> "DESC"
        }
        return "$column $order"
    }

    private fun videoUri() = if (
        FolderLoader.isSdkAtLeast(Build.VERSION_CODES.Q, ComparisonType.GREATER_OR_EQUAL)
    ) MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
    else MediaStore.Video.Media.EXTERNAL_CONTENT_URI

    /**
     * Builds the video selection and sort order, runs the query and reads every row. Any exception
     * thrown on the way, including from the provider, comes back as Resource.Error instead of
     * propagating.
     */
    private fun queryVideos(
        query: MediaQuery?,
        permissionMessage: String? = null,
    ): Resource<List<MediaFolders>> {
        return try {
            val collection: Uri = videoUri()
            // Quote the requested name so it is matched literally inside the SQL regex
            val regexName = query?.name?.let {
                Pattern.quote(it.replace("'", "''"))
            } ?: ".*"
            val selection: String = String.format(Locale.US, videoSelection, regexName)
            val sortMode = query?.sortMode ?: MediaPickerDefaults.defaultSortMode
            val sortOrder = query?.sortOrder ?: MediaPickerDefaults.defaultSortOrder
            val sortOrderClause = sortClause(sortMode, sortOrder)

            // A null cursor is reported as an error with the text "Cursor is null". The return
            // here exits queryVideos itself, not only the try block.
            val cursor = context.contentResolver.query(
                collection,
                null,
                selection,
                null,
                sortOrderClause,
            ) ?: return Resource.Error(
                IllegalStateException(),
                "Cursor is null",
            )

            cursor.use { crs ->
                val list = readVideoList(crs)
                Resource.Success(list, permissionMessage)
            }
        } catch (e: Exception) {
            Resource.Error(e)
        }
    }

    /**
     * Follows the same steps as queryVideos, but uses the audio URI, the audio selection and
     * readAudioList.
     */
    private fun queryAudios(
        query: MediaQuery?,
        permissionMessage: String? = null,
    ): Resource<List<AudioItem>> {
        return try {
            val collection = audioUri()
            // Quote the requested name so it is matched literally inside the SQL regex
            val regexName = query?.name?.let {
                Pattern.quote(it.replace("'", "''"))
            } ?: ".*"
            val selection = String.format(Locale.US, audioSelection, regexName)
            val sortMode = query?.sortMode ?: MediaPickerDefaults.defaultSortMode
            val sortOrder = query?.sortOrder ?: MediaPickerDefaults.defaultSortOrder
            val sortOrderClause = sortClause(sortMode, sortOrder)

            val cursor = context.contentResolver.query(
                collection,
                null,
                selection,
                null,
                sortOrderClause,
            ) ?: return Resource.Error(
                IllegalStateException(),
                "Cursor is null",
            )

            cursor.use { crs ->
                val list = readAudioList(crs)
                Resource.Success(list, permissionMessage)
            }
        } catch (e: Exception) {
            Resource.Error(e)
        }
    }

    /**
     * Follows the same steps as queryVideos, but uses the images EXTERNAL_CONTENT_URI on every API
     * level rather than a version check.
     */
    private fun queryImages(
        query: MediaQuery?,
        permissionMessage: String? = null,
    ): Resource<List<ImageItem>> {
        return try {
            val collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            // Quote the requested name so it is matched literally inside the SQL regex
            val regexName = query?.name?.let {
                Pattern.quote(it.replace("'", "''"))
            } ?: ".*"
            val selection = String.format(Locale.US, imageSelection, regexName)
            val sortMode = query?.sortMode ?: MediaPickerDefaults.defaultSortMode
            val sortOrder = query?.sortOrder ?: MediaPickerDefaults.defaultSortOrder
            val sortOrderClause = sortClause(sortMode, sortOrder)

            val cursor = context.contentResolver.query(
                collection,
                null,
                selection,
                null,
                sortOrderClause,
            ) ?: return Resource.Error(
                IllegalStateException(),
                "Cursor is null",
            )

            cursor.use { crs ->
                val list = readImageList(crs)
                Resource.Success(list, permissionMessage)
            }
        } catch (e: Exception) {
            Resource.Error(e)
        }
    }

    /**
     * Missing values fall back to defaults: the name becomes "undefined.undefined", width and
     * height become "-1" (kept as strings), and size becomes 0.
     */
    @Suppress("DEPRECATION")
    private fun readImage(cursor: Cursor): ImageItem? {
        val id = cursor.getInt(MediaStore.MediaColumns._ID)
        val nameCol = cursor.getString(displayNameColumn)
        val name = nameCol ?: "undefined.undefined"
        val width = cursor.getString(MediaStore.MediaColumns.WIDTH) ?: "-1"
        val height = cursor.getString(MediaStore.MediaColumns.HEIGHT) ?: "-1"
        val size = cursor.getLong(MediaStore.MediaColumns.SIZE) ?: 0L

        // Any exception while reading the path is swallowed, and the path stays null.
        var path: String? = null
        try {
            path = cursor.getString(pathColumn)
            // Without scoped storage the column holds the full file path; keep only its directory
            if (!scopedStorage && path != null) {
                // Keeps everything up to and including the last slash. For example,
                // "/storage/emulated/0/DCIM/a.jpg" becomes "/storage/emulated/0/DCIM/". A path
                // with no slash gives lastIndexOf -1 and so an empty string.
                path = path.substring(0, path.lastIndexOf("/") + 1)
            }
        } catch (_: Exception) {
        }
        // A missing id falls back to 0 when the item URI is built.
        val uri = ContentUris.withAppendedId(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            id?.toLong() ?: 0L
        )
        return ImageItem(
            name,
            uri.toString(),
            size,
            path,
            width,
            height
        )
    }

    /**
     * Walks the cursor from its current position to the end, adding each row that reads to
     * something other than null. A null cursor yields an empty list.
     */
    private fun readImageList(cursor: Cursor?): ArrayList<ImageItem> {
        val list = ArrayList<ImageItem>()
        cursor?.let {
            while (it.moveToNext()) {
                readImage(it)?.let(list::add)
            }
        }
        return list
    }

    @Suppress("DEPRECATION")
    private fun readVideo(cursor: Cursor): MediaFolders? {
        val id = cursor.getInt(MediaStore.MediaColumns._ID)
        val name: String = cursor.getString(displayNameColumn) ?: "undefined.undefined"
        val width = cursor.getString(MediaStore.MediaColumns.WIDTH) ?: "-1"
        val height = cursor.getString(MediaStore.MediaColumns.HEIGHT) ?: "-1"
        val size = cursor.getLong(MediaStore.MediaColumns.SIZE) ?: 0L
        // Duration comes from the media DURATION column and defaults to 0 when absent.
        val duration = cursor.getLong(MediaStore.MediaColumns.DURATION) ?: 0L

        var path: String? = null
        try {
            path = cursor.getString(pathColumn)
            // Without scoped storage the column holds the full file path; keep only its directory
            if (!scopedStorage && path != null) {
                path = path.substring(0, path.lastIndexOf("/") + 1)
            }
        } catch (_: Exception) {
        }

        // Takes the text after the last dot, or the whole name when there is none; for example,
        // "clip.mkv" gives "mkv". The match against videoFormats is case-sensitive, so "clip.MKV"
        // and the fallback name "undefined.undefined" both get a Files URI instead of a Video URI.
        val nameFormat: String = name.substring(name.lastIndexOf(".") + 1)
        val uri: Uri = if (videoFormats.contains(nameFormat))
            ContentUris.withAppendedId(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                id?.toLong() ?: 0L,
            )
        else
            ContentUris.withAppendedId(
                MediaStore.Files.getContentUri("external"),
                id?.toLong() ?: 0L,
            )
        return MediaFolders(
            name,
            uri.toString(),
            duration,
            path,
            width,
            height,
            size,
        )
    }

    /**
     * Has the same loop and null handling as readImageList, applied to video rows.
     */
    private fun readVideoList(cursor: Cursor?): ArrayList<MediaFolders> {
        val list = ArrayList<MediaFolders>()
        cursor?.let {
            while (it.moveToNext()) {
                readVideo(it)?.let(list::add)
            }
        }
        return list
    }

    @Suppress("DEPRECATION")
    private fun readAudio(cursor: Cursor): AudioItem? {
        val id = cursor.getInt(MediaStore.MediaColumns._ID)
        val name: String = cursor.getString(displayNameColumn) ?: "undefined.undefined"
        val size = cursor.getLong(MediaStore.MediaColumns.SIZE) ?: 0L
        val duration = cursor.getLong(MediaStore.MediaColumns.DURATION) ?: 0L

        var path: String? = null
        try {
            path = cursor.getString(pathColumn)
            // Without scoped storage the column holds the full file path; keep only its directory
            if (!scopedStorage && path != null) {
                path = path.substring(0, path.lastIndexOf("/") + 1)
            }
        } catch (_: Exception) {
        }

        // Takes the extension the same way as in readVideo; a match in audioFormats, which is
        // case-sensitive, gives an Audio URI, and any other value gives a Files URI.
        val nameFormat: String = name.substring(name.lastIndexOf(".") + 1)

        val uri: Uri = if (audioFormats.contains(nameFormat))
            ContentUris.withAppendedId(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                id?.toLong() ?: 0L,
            )
        else
            ContentUris.withAppendedId(
                MediaStore.Files.getContentUri("external"),
                id?.toLong() ?: 0L,
            )

        return AudioItem(
            name,
            uri.toString(),
            duration,
            path,
            size
        )
    }

    /**
     * Has the same loop and null handling as readImageList, applied to audio rows.
     */
    private fun readAudioList(cursor: Cursor?): ArrayList<AudioItem> {
        val list = ArrayList<AudioItem>()
        cursor?.let {
            while (it.moveToNext()) {
                readAudio(it)?.let(list::add)
            }
        }
        return list
    }

    /**
     * Builds a generic item that always uses a Files URI on the external volume, and passes false
     * as its last argument.
     */
    @Suppress("DEPRECATION")
    private fun readFile(cursor: Cursor): MediaItem? {
        val id = cursor.getInt(MediaStore.MediaColumns._ID)
        val name: String = cursor.getString(displayNameColumn) ?: "undefined.undefined"
        val size = cursor.getLong(MediaStore.MediaColumns.SIZE) ?: 0L

        var path: String? = null
        try {
            path = cursor.getString(pathColumn)
            // Without scoped storage the column holds the full file path; keep only its directory
            if (!scopedStorage && path != null) {
                path = path.substring(0, path.lastIndexOf("/") + 1)
            }
        } catch (_: Exception) {
        }

        val uri: Uri = ContentUris.withAppendedId(
            MediaStore.Files.getContentUri("external"),
            id?.toLong() ?: 0L,
        )
        return MediaItem(
            name,
            uri.toString(),
            size,
            path,
            false,
        )
    }

    /**
     * Lowercase extensions that readAudio compares exactly against a name's suffix to choose
     * between the Audio and Files URIs.
     */
    private val audioFormats = arrayOf(
        "flac",
        "ogg",
        "aac",
        "mp3",
        "mp2",
        "wma",
        "amr",
        "wav",
        "m4a",
        "opus",
        "ac3",
    )

    /**
     * Lowercase extensions that readVideo compares exactly in the same way.
     */
    @Suppress("SpellCheckingInspection")
    private val videoFormats = arrayOf(
        "mp4",
        "mkv",
        "3gp",
        "3gpp",
        "mov",
        "flv",
        "avi",
        "mpg",
        "m4v",
        "mpeg",
        "wmv",
        "webm",
        "mts",
        "ts",
        "m2ts",
        "f4v",
    )

    /**
     * Returns the second-to-last "/"-separated segment, which is the last directory for paths
     * ending in a slash. For example, "Music/Rock/" splits into ["Music","Rock",""] and yields
     * "Rock". The value "/" yields an empty segment, which is reported as "root". A value with no
     * slash gives one segment and yields null.
     */
    private fun parentFolderName(path: String?): String? {
        if (path == null) return null
        val directories = path.split("/")
        return if (directories.size >= 2) {
            val directoryIndex1 = directories.size - 2
            val directory = directories[directoryIndex1]
            if (directory.isEmpty()) "root" else directory
        } else {
            null
        }
    }

}
