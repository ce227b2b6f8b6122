package com.draranor.audio_video_manager._enum;

import java.io.Serializable;

/**
 * A video size: width and height (empty when only the quality is known) and the resolution
 * (quality) value, the length of the short side such as "720", or a label such as "Original".
 */
public class Resolution2 implements Serializable {
    private String width;
    private String height;
    private final String resolution;
    private final boolean keepAspect;

    public Resolution2(String width, String height, String resolution) {
        this(width, height, resolution, false);
    }

    public Resolution2(String width, String height, String resolution, boolean keepAspect) {
        this.width = width;
        this.height = height;
        this.resolution = resolution;
        this.keepAspect = keepAspect;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getResolution() {
        return resolution;
    }

    public String getQuality() {
        return resolution;
    }

    public String getShortSide() {
        return resolution;
    }

    /**
     * "1280x720" when both sides are known, "720p" for a bare quality, else the label as given.
     */
    public String getLabel() {
        if (!isBlank(width) && !isBlank(height))
            return width + "x" + height;
        if (resolution != null && resolution.matches("\\d+"))
            return resolution + "p";
        return resolution;
    }

    /**
     * Same quality, and the same sides when both carry them.
     */
    public boolean isSameAs(Resolution2 other) {
        if (other == null || resolution == null || !resolution.equalsIgnoreCase(other.resolution))
            return false;
        if (isBlank(width) || isBlank(other.width))
            return true;
        return width.equalsIgnoreCase(other.width) && height != null && height.equalsIgnoreCase(other.height);
    }

    public boolean matches(Resolution2 other) {
        return isSameAs(other);
    }

    private static boolean isBlank(String s) {
        return s == null || s.isEmpty();
    }
}
