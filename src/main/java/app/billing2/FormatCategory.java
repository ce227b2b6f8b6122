/*
 * Models one row of the format list and builds the fixed row lists for the audio, video and other
 * sections from a flat string array. Each builder reads the array as title and description pairs,
 * so row k takes indices 2k and 2k+1. The row's position decides whether it becomes a plain
 * FormatCategory or a FormatGroup filled with entries by one of the three private helpers. The
 * Gson SerializedName annotations give each field its JSON key, and CategoryAdapter toggles
 * expanded at run time.
 */
package app.billing2;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FormatCategory {

    /**
     * Every row starts collapsed; CategoryAdapter flips this when the row is tapped.
     */
    @SerializedName("expanded")
    public boolean expanded = false;

    /**
     * Neither the constructor nor the builders here set this, so it stays 0.
     */
    @SerializedName("image")
    public int imageRes;

    @SerializedName("title")
    public String title;

    @SerializedName("descriptions")
    public String descriptions;

    public FormatCategory(String title, String description) {
        this.title = title;
        this.descriptions = description;
    }

    /**
     * MP3 and AAC use the one-argument entry constructor and so keep enabled false, while the next
     * five follow the flag. With the flag false, an enabled M4B entry is added, giving 8 entries
     * instead of 7. The newline in the AAC label puts the extension on a second line of its grid
     * cell.
     */
    private static FormatCategory audioFormatGroup(boolean enabled, String title, String description) {
        FormatGroup group = new FormatGroup(title, description);
        group.addEntry(new FormatGroup.FormatEntry("MP3"));
        group.addEntry(new FormatGroup.FormatEntry("AAC\n(.M4A)"));
        group.addEntry(new FormatGroup.FormatEntry("AC3", enabled));
        group.addEntry(new FormatGroup.FormatEntry("FLAC", enabled));
        group.addEntry(new FormatGroup.FormatEntry("OGG", enabled));
        group.addEntry(new FormatGroup.FormatEntry("WAV", enabled));
        group.addEntry(new FormatGroup.FormatEntry("MP4", enabled));
        if (!enabled) {
            group.addEntry(new FormatGroup.FormatEntry("M4B", true));
        }
        return group;
    }

    /**
     * Ten codec entries: only X265 passes true, and the other nine keep the default false.
     */
    private static FormatCategory videoCodecGroup(String title, String description) {
        FormatGroup group = new FormatGroup(title, description);
        group.addEntry(new FormatGroup.FormatEntry("H264"));
        group.addEntry(new FormatGroup.FormatEntry("MPEG4"));
        group.addEntry(new FormatGroup.FormatEntry("MPEG1"));
        group.addEntry(new FormatGroup.FormatEntry("MPEG2"));
        group.addEntry(new FormatGroup.FormatEntry("FLV1"));
        group.addEntry(new FormatGroup.FormatEntry("VP8"));
        group.addEntry(new FormatGroup.FormatEntry("VP9"));
        group.addEntry(new FormatGroup.FormatEntry("WMV1"));
        group.addEntry(new FormatGroup.FormatEntry("WMV2"));
        group.addEntry(new FormatGroup.FormatEntry("X265\n(HEVC)", true));
        return group;
    }

    /**
     * The first twelve containers follow the flag and the last ten are always enabled. With the
     * flag false, that gives 22 entries of which 10 are enabled.
     */
    private static FormatCategory containerFormatGroup(boolean enabled, String title, String description) {
        FormatGroup group = new FormatGroup(title, description);
        group.addEntry(new FormatGroup.FormatEntry("MP4", enabled));
        group.addEntry(new FormatGroup.FormatEntry("AVI", enabled));
        group.addEntry(new FormatGroup.FormatEntry("FLV", enabled));
        group.addEntry(new FormatGroup.FormatEntry("M4V", enabled));
        group.addEntry(new FormatGroup.FormatEntry("MKV", enabled));
        group.addEntry(new FormatGroup.FormatEntry("MOV", enabled));
        group.addEntry(new FormatGroup.FormatEntry("3GP", enabled));
        group.addEntry(new FormatGroup.FormatEntry("MPEG", enabled));
        group.addEntry(new FormatGroup.FormatEntry("MPG", enabled));
        group.addEntry(new FormatGroup.FormatEntry("MTS", enabled));
        group.addEntry(new FormatGroup.FormatEntry("TS", enabled));
        group.addEntry(new FormatGroup.FormatEntry("VOB", enabled));
        group.addEntry(new FormatGroup.FormatEntry("F4V", true));
        group.addEntry(new FormatGroup.FormatEntry("WEBM", true));
        group.addEntry(new FormatGroup.FormatEntry("WMV", true));
        group.addEntry(new FormatGroup.FormatEntry("DAV", true));
        group.addEntry(new FormatGroup.FormatEntry("DAT", true));
        group.addEntry(new FormatGroup.FormatEntry("MOD", true));
        group.addEntry(new FormatGroup.FormatEntry("MOVIE", true));
        group.addEntry(new FormatGroup.FormatEntry("LVF", true));
        group.addEntry(new FormatGroup.FormatEntry("MXF", true));
        group.addEntry(new FormatGroup.FormatEntry("H264", true));
        return group;
    }

    /**
     * A null array gives an empty list. Otherwise at least 14 strings are needed, or indexing
     * throws ArrayIndexOutOfBoundsException. Rows 0 and 1 are audio groups with the flag true and
     * then false, and rows 2 to 6 are plain categories.
     */
    public static ArrayList buildAudioCategories(String[] items) {

        ArrayList list = new ArrayList();

        if (null != items) {
            list.add(audioFormatGroup(true, items[0], items[1]));
            list.add(audioFormatGroup(false, items[2], items[3]));
            list.add(new FormatCategory(items[4], items[5]));
            list.add(new FormatCategory(items[6], items[7]));
            list.add(new FormatCategory(items[8], items[9]));
            list.add(new FormatCategory(items[10], items[11]));
            list.add(new FormatCategory(items[12], items[13]));
        }
        return list;
    }

    /**
     * Needs at least 18 strings for nine rows: a container group with its flag true, two audio
     * groups, then six plain categories.
     */
    public static ArrayList buildVideoCategories(String[] items) {
        ArrayList list = new ArrayList();
        if (null == items)
            return list;
        list.add(containerFormatGroup(true,items[0],items[1]));
        list.add(audioFormatGroup(true,items[2],items[3]));
        list.add(audioFormatGroup(false,items[4],items[5]));
        list.add(new FormatCategory(items[6],items[7]));
        list.add(new FormatCategory(items[8],items[9]));
        list.add(new FormatCategory(items[10],items[11]));
        list.add(new FormatCategory(items[12],items[13]));
        list.add(new FormatCategory(items[14],items[15]));
        list.add(new FormatCategory(items[16],items[17]));
        return list;
    }

    /**
     * Needs at least 22 strings for eleven rows. The container group comes first with its flag
     * false, and the codec group is row 5, built from indices 10 and 11.
     */
    public static ArrayList buildOtherCategories(String[] items) {
        ArrayList list = new ArrayList();
        if (null != items) {
            list.add(containerFormatGroup(false, items[0], items[1]));
            list.add(new FormatCategory(items[2], items[3]));
            list.add(new FormatCategory(items[4], items[5]));
            list.add(new FormatCategory(items[6], items[7]));
            list.add(new FormatCategory(items[8], items[9]));
            list.add(videoCodecGroup(items[10], items[11]));
            list.add(new FormatCategory(items[12], items[13]));
            list.add(new FormatCategory(items[14], items[15]));
            list.add(new FormatCategory(items[16], items[17]));
            list.add(new FormatCategory(items[18], items[19]));
            list.add(new FormatCategory(items[20], items[21]));
        }
        return list;
    }

}
