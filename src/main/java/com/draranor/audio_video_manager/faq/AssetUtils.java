/*
 * Reads files packaged in the app's assets. One method decodes an asset into a Drawable, and the
 * other reads an asset as UTF-8 text and has Gson turn it into a list of FaqQuestion. Both open
 * the asset through openAsset. On a read failure each prints the stack trace and falls back to
 * null or an empty list.
 */
package com.draranor.audio_video_manager.faq;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;

public abstract class AssetUtils {

    /**
     * Catches every exception, including a missing asset or bad image data, and returns null, so
     * callers get null rather than an error.
     */
    public static Drawable loadDrawable(Context context, String name) {
        Drawable drawable;
        try {
            InputStream stream = openAsset(context, name);
            drawable = Drawable.createFromStream(stream, null);
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return drawable;
    }

    private static InputStream openAsset(Context context, String name) throws IOException {
        return context.getAssets().open(name);
    }

    /**
     * An unreadable asset gives an empty list. Otherwise Gson builds an ArrayList for the
     * Collection type, and the cast relies on that.
     */
    public static ArrayList loadFaqs(Context context, String fileName) {
        String json = readAssetText(context, fileName);

        if (json == null)
            return new ArrayList();

        return (ArrayList) new Gson().fromJson(json, new TypeToken<Collection<FaqQuestion>>() {
        }.getType());
    }

    /**
     * Lines are joined with no separator, so "[{" and "}]" on two lines become "[{}]". JSON still
     * parses, but line breaks inside text values are lost. Returns null on IOException.
     */
    private static String readAssetText(Context context, String fileName) {
        BufferedReader reader;
        String text;

        try {
            reader = new BufferedReader(
                    new InputStreamReader(openAsset(context, fileName), StandardCharsets.UTF_8));

            StringBuilder builder = new StringBuilder();
            String line;

            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }

            text = builder.toString();
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return text;
    }
}
