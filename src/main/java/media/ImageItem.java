package media;

/**
 * An image file the media store lists.
 */
public class ImageItem extends MediaItem {
    public ImageItem(String name, String path, long size, String folder, String width, String height) {
        super(name, path, size, folder, false);
    }
}
