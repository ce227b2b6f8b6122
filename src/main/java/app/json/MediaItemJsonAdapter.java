/*
 * Converts MediaItem values to and from Gson trees, choosing the concrete subtype on read from the
 * object's keys. Neither direction returns null: a missing context or a null result falls back to
 * an empty default object, or on write to a string primitive. Plain MediaItem instances go through
 * a fresh Gson, which has none of the context's adapters, while subclasses go through the context.
 */
package app.json;

import media.AudioItem;
import media.MediaFolders;
import media.MediaItem;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public final class MediaItemJsonAdapter implements JsonSerializer<MediaItem>, JsonDeserializer<MediaItem> {

    @Override
    public JsonElement serialize(MediaItem src, Type type, JsonSerializationContext context) {
        return createJsonElement(src, type, context);
    }

    /**
     * The subtype is chosen from the JSON object's keys. "videoTitle" gives MediaFolders and "audioTitle"
     * gives AudioItem, checked in that order; anything else is a plain MediaItem.
     */
    @Override
    public MediaItem deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        MediaItem mediaItem;

        if (json != null && json.isJsonObject() && json.getAsJsonObject().has("videoTitle")) {
            // A null context skips reading; a null result becomes a MediaFolders built from empty
            // strings, zeros and nulls.
            mediaItem = context != null ? (MediaItem) context.deserialize(json, MediaFolders.class) : null;
            if (mediaItem == null) {
                mediaItem = new MediaFolders("", "", 0L, "",
                        null, null, 0L);
            }
        } else if (json != null && json.isJsonObject() && json.getAsJsonObject().has("audioTitle")) {
            mediaItem = context != null ? (MediaItem) context.deserialize(json, AudioItem.class) : null;
            if (mediaItem == null) {
                mediaItem = new AudioItem("", "", 0L, "", -1L);
            }
        } else {
            // Covers non-objects, JSON null and objects with neither key.
            mediaItem = context != null ? new Gson().fromJson(json, MediaItem.class) : null;
            if (mediaItem == null) {
                mediaItem = new MediaItem("", "", 0L, "", false);
            }
        }

        return mediaItem;
    }

    public JsonElement createJsonElement(MediaItem src, Type type, JsonSerializationContext context) {
        JsonElement jsonElement = context == null ? null
                : src != null && src.getClass() == MediaItem.class ? new Gson().toJsonTree(src)
                : context.serialize(src);
        // With no context, or a null result, src is stringified, so a null src becomes the string
        // "null".
        if (jsonElement == null) {
            jsonElement = new JsonPrimitive(String.valueOf(src));
        }

        return jsonElement;
    }
}
