package media;

import java.io.Serializable;

/**
 * One file from the device's media store: display name, content-URI string (path), size in bytes,
 * its folder and whether the picker has it selected.
 */
public class MediaItem implements Serializable {
    private final String name;
    private final String path;
    private final long size;
    private final String folder;
    private boolean selected;
    /**
     * Last change, in seconds since 1970 as the media store gives it; 0 when not read.
     */
    private long dateModified;

    public MediaItem(String name, String path, long size, String folder, boolean selected) {
        this.name = name;
        this.path = path;
        this.size = size;
        this.folder = folder;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getUri() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public String getFolder() {
        return folder;
    }

    public long getDateModified() {
        return dateModified;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Items are the same file when their URIs match.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof MediaItem && path != null && path.equals(((MediaItem) o).path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
