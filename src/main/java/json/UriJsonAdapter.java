/*
 * Gson adapter that saves a Uri as a JSON string of its toString text and rebuilds it with
 * Uri.parse, so a stored Uri reads back with the same text.
 */
package json;

import android.net.Uri;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Writes a Uri as its string and reads it back with Uri.parse.
 */
public final class UriJsonAdapter implements JsonSerializer<Uri>, JsonDeserializer<Uri> {

    @Override
    public JsonElement serialize(Uri src, Type type, JsonSerializationContext context) {
        return new JsonPrimitive(src.toString());
    }

    @Override
    public Uri deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        // Expects the string element that serialize wrote.
        return Uri.parse(json.getAsString());
    }
}
