package media;

/**
 * An image file with the width and height the media store gives.
 */
public class ImageItem extends MediaItem {
    private final String width;
    private final String height;

    public ImageItem(String name, String path, long size, String folder, String width, String height) {
        super(name, path, size, folder, false);
        this.width = width;
        this.height = height;
    }

    public String getWidth() {
        return width;
    }

    public String getHeight() {
        return height;
    }
}
