package media;

import com.google.gson.annotations.SerializedName;

/**
 * A video file, with its duration and the width and height the media store gives (strings, null
 * when unknown). Its saved JSON carries "videoTitle", which MediaItemJsonAdapter reads back as
 * this type.
 */
public class MediaFolders extends MediaItem {
    @SerializedName("videoTitle")
    private final String title;
    private final long duration;
    private final String width;
    private final String height;

    public MediaFolders(String name, String path, long duration, String folder, String width,
                        String height, long size) {
        super(name, path, size, folder, false);
        this.title = name;
        this.duration = duration;
        this.width = width;
        this.height = height;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public long getDuration() {
        return duration;
    }

    public String getWidth() {
        return width;
    }

    public String getHeight() {
        return height;
    }
}
