package com.draranor.audio_video_manager.FolderListWithSearch;

/**
 * The kinds of list the picker shows: media files or the folders holding them.
 */
public enum ListType {
    FILES,
    FOLDERS
}
