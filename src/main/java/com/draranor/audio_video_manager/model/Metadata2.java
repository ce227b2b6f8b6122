/*
 * Holds media tag values in a map keyed by tag name, along with an ordered list of four keys
 * (Title, Artist, Genre, Album) that the constructor seeds with empty strings. Values are read and
 * written by key through getValue and setValue. copy and toString both work from that map and
 * list. The class is Serializable.
 */
package com.draranor.audio_video_manager.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class Metadata2 implements Serializable {

    @SerializedName("KEY_TITLE")
    public static final String KEY_TITLE = "Title";
    @SerializedName("KEY_AUTHOR")
    public static final String KEY_AUTHOR = "Artist";
    @SerializedName("KEY_GENRE")
    public static final String KEY_GENRE = "Genre";
    @SerializedName("KEY_ALBUM")
    public static final String KEY_ALBUM = "Album";
    /**
     * Language is not among the listed keys, so it is not seeded, has no index and is left out of
     * toString. setValue can still store it, and copy carries it over.
     */
    @SerializedName("KEY_LANGUAGE")
    public static final String KEY_LANGUAGE = "Language";
    /**
     * Arrays.asList gives a fixed-size list, and getKeys returns it directly, so adding or
     * removing keys through it throws UnsupportedOperationException.
     */
    @SerializedName("metadataItems")
    private final List<String> metadataItems = Arrays.asList(
            KEY_TITLE, KEY_AUTHOR, KEY_GENRE, KEY_ALBUM
    );
    @SerializedName("metadataValues")
    private final HashMap<String, String> metadataValues = new HashMap<>();


    public Metadata2() {
        initKeys();
    }

    private void initKeys() {
        for (String key : metadataItems) {
            setValue(key, "");
        }
    }

    /**
     * Copies every key held in the values map, including keys outside the listed ones.
     */
    public Metadata2 copy() {
        // The new instance is already seeded with empty listed keys, and the loop then overwrites
        // them with this instance's values.
        Metadata2 clone = new Metadata2();
        for (String key : metadataValues.keySet()) {
            clone.setValue(key, getValue(key));
        }
        return clone;
    }


    /**
     * Indexes 0 to 3 give Title, Artist, Genre and Album; any other index throws.
     */
    public String getKey(int index) {
        return metadataItems.get(index);
    }

    public List<String> getKeys() {
        return this.metadataItems;
    }

    /**
     * Returns the live map, so changes made through it show up in this object.
     */
    public HashMap getValues() {
        return this.metadataValues;
    }

    /**
     * Listed keys return an empty string until set; keys never set return null.
     */
    public String getValue(String key) {
        return metadataValues.get(key);
    }

    public void setValue(String key, String value) {
        this.metadataValues.put(key, value);
    }

    @NonNull
    @Override
    public String toString() {
        // A new instance prints "{ Title=, Artist=, Genre=, Album=,  }", because the last ", " is
        // kept before " }".
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("{ ");
        for (int i = 0; i < this.metadataItems.size(); i++) {
            final String key = getKey(i);
            strBuilder.append(key).append("=").append(getValue(key)).append(", ");
        }
        strBuilder.append(" }");
        return strBuilder.toString();
    }
}
