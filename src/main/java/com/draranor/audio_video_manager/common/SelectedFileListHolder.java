package com.draranor.audio_video_manager.common;

import com.brarazo.mediapicker.domain.entities.MediaModel;

import java.util.ArrayList;

public class SelectedFileListHolder {
    private ArrayList<MediaModel> selectedMediaModelList;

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

    public ArrayList<MediaModel> cloneList() {
        // Shallow copy; both lists share the same MediaModel objects.
        return (ArrayList<MediaModel>) getData().clone();
    }

    public ArrayList<MediaModel> getData() {
        // After this, hasData returns true even when the list is empty.
        if (!hasData()) {
            selectedMediaModelList = new ArrayList<>();
        }
        return selectedMediaModelList;
    }

    public int getSize() {
        // Unlike getData, does not create the list.
        return selectedMediaModelList == null ? 0 : selectedMediaModelList.size();
    }

    public boolean hasData() {
        return selectedMediaModelList != null;
    }

    public void setData(ArrayList<MediaModel> selectedMediaModelList) {
        // Stores the caller's list itself, not a copy.
        this.selectedMediaModelList = selectedMediaModelList;
    }
}
