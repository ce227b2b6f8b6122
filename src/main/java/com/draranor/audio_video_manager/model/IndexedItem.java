/*
 * A name paired with an index. Only the name is set at construction, so the index stays 0 until
 * setIndex is called.
 */
package com.draranor.audio_video_manager.model;

public class IndexedItem {
    String name;
    int index;

    public IndexedItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
