/*
 * Keeps one process-wide list of selected media items behind a lazily created instance. setData
 * replaces the list, clearData drops it, and getData creates an empty list when none is set, so
 * hasData and getSize can report absence without creating one.
 */
package com.draranor.audio_video_manager.common;

import media.MediaItem;

import java.util.ArrayList;

public class SelectedFileListHolder {
    private ArrayList<MediaItem> selectedMediaModelList;

    private static SelectedFileListHolder instance;
    private SelectedFileListHolder() {

    }

    public static SelectedFileListHolder getInstance() {
        if (instance == null) {
            instance = new SelectedFileListHolder();
        }
        return instance;
    }

    public void clearData() {
        selectedMediaModelList = null;
    }

    public ArrayList<MediaItem> cloneList() {
        // Shallow copy: the returned list is new but holds the same MediaItem objects.
        return (ArrayList<MediaItem>) getData().clone();
    }

    public ArrayList<MediaItem> getData() {
        if (!hasData()) {
            selectedMediaModelList = new ArrayList<>();
        }
        return selectedMediaModelList;
    }

    public int getSize() {
        return selectedMediaModelList == null ? 0 : selectedMediaModelList.size();
    }

    public boolean hasData() {
        return selectedMediaModelList != null;
    }

    public void setData(ArrayList<MediaItem> selectedMediaModelList) {
        this.selectedMediaModelList = selectedMediaModelList;
    }
}
