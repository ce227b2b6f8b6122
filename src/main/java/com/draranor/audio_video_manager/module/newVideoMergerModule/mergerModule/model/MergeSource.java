/*
 * Holds one pickable source for a merge: its path, title and format, plus selected and enabled
 * flags that can be changed after creation. The two-argument constructor leaves format null and
 * both flags false. Path and title have no setters, so they stay as given to the constructor.
 */
package com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.model;

import java.io.Serializable;

public class MergeSource implements Serializable {
    String path;
    String title;
    boolean selected;
    private String format;
    private boolean enabled;

    public MergeSource(String path, String title) {
        this.path = path;
        this.title = title;
    }
    public MergeSource(String path, String title, String format, boolean selected, boolean enabled) {
        this.path = path;
        this.title = title;
        this.format = format;
        this.selected = selected;
        this.enabled = enabled;
    }
    public String getFormat() {
        return format;
    }

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
