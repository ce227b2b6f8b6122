/*
 * Holds one promoted app as read from JSON by Gson and passed between screens as a Serializable.
 * After loading, only priority can change.
 */
package promo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RecommendedApp implements Serializable {

    @SerializedName(value = "title")
    private String title;

    @SerializedName(value = "rating")
    private String rating;

    @SerializedName(value = "download")
    private String download;

    @SerializedName(value = "package_name")
    private String packageName;

    @SerializedName(value = "icon")
    private String icon;

    /**
     * Compared with the version stored on the device; any difference resets the stored count to
     * this record's priority.
     */
    @SerializedName(value = "version")
    private int version;

    /**
     * Replaced by the fragment with the locally stored count, so the JSON value only seeds that
     * count.
     */
    @SerializedName(value = "priority")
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

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
