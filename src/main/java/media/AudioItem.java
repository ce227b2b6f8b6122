package media;

import com.google.gson.annotations.SerializedName;

/**
 * An audio file. Its saved JSON carries "audioTitle", which MediaItemJsonAdapter reads back as
 * this type.
 */
public class AudioItem extends MediaItem {
    @SerializedName("audioTitle")
    private final String title;
    private final long duration;

    public AudioItem(String name, String path, long duration, String folder, long size) {
        super(name, path, size, folder, false);
        this.title = name;
        this.duration = duration;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public long getDuration() {
        return duration;
    }
}
