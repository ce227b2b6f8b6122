package promo;

import W2.c_2;

import java.io.Serializable;

/**
 * Serializable because newInstance stores the list in the fragment's argument bundle.
 */
public class RecommendedApp implements Serializable {

    @c_2(value = "title")
    private String title;

    @c_2(value = "rating")
    private String rating;

    @c_2(value = "download")
    private String download;

    @c_2(value = "package_name")
    private String packageName;

    @c_2(value = "icon")
    private String icon;

    @c_2(value = "version")
    private int version;

    @c_2(value = "priority")
    private int priority;

    public String getDownload() {
        return download;
    }

    public String getIcon() {
        return icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getPriority() {
        return priority;
    }

    public String getRating() {
        return rating;
    }

    public String getTitle() {
        return title;
    }

    public int getVersion() {
        return version;
    }

    /**
     * The fragment overwrites priority with the locally stored value before sorting; the received
     * value only seeds it when the version changes.
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }
}
