/*
 * Saves the current media selection as a JSON list in selectedFiles.json, in the app's private
 * files directory, and loads it back. Each save or load starts its own background thread. The
 * result is posted to the registered callback on the main thread after 500 ms; with no callback
 * set it is dropped. Both directions register the same MediaItem and Uri Gson adapters, so saved
 * data can be read back.
 */
package com.draranor.audio_video_manager.batch_processing.usecase;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import app.json.MediaItemJsonAdapter;
import json.UriJsonAdapter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Locale;

import media.MediaItem;

public class BatchUseCase2 {
    private LoadFilesCallback loadCallback;
    private SaveCallback saveCallback;
    private Handler handler;

    /**
     * Created on first use and bound to the main looper, so callbacks run on the UI thread
     * whichever worker posts them.
     */
    private Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }

        return handler;
    }

    /**
     * Each call starts a new named thread, so a save and a load started close together run with no
     * ordering between them.
     */
    private void runOnBackgroundThread(Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.setName("FileSelectionUC");
        thread.start();
    }

    /**
     * Only builds the path; it neither creates nor checks the file.
     */
    public File getSelectionFile(Context context) {
        File file = new File(context.getFilesDir().getAbsolutePath(), "selectedFiles.json");
        return file;
    }


    /**
     * Reads the whole file, deserializes it into ArrayList<MediaItem> and reports success. An
     * empty list, a parse failure or an I/O error goes to onError, and a missing file gets its own
     * FileNotFoundException.
     */
    public void loadSelectedFiles(final Context context) {
        runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                final File file = getSelectionFile(context);

                if (file.exists()) {
                    FileReader fileReader = null;
                    try {
                        fileReader = new FileReader(file.getAbsoluteFile());
                        BufferedReader bufferedReader = new BufferedReader(fileReader);
                        StringBuffer stringBuffer = new StringBuffer();

                        String line = null;
                        while ((line = bufferedReader.readLine()) != null) {
                            // readLine strips line endings, so each line gets a newline back
                            // before the JSON is parsed.
                            stringBuffer.append(String.format(Locale.US, "%s\n", line));
                        }

                        bufferedReader.close();
                        fileReader.close();

                        String jsonString = stringBuffer.toString();
                        GsonBuilder gson = new GsonBuilder();
                        gson.registerTypeAdapter(MediaItem.class, new MediaItemJsonAdapter());
                        gson.registerTypeAdapter(Uri.class, new UriJsonAdapter());
                        final ArrayList<MediaItem> selectedMediaItems = gson.create()
                                .fromJson(jsonString, new TypeToken<ArrayList<MediaItem>>() {
                                }.getType());

                        // An empty saved list is treated as a failure, so onSuccess always
                        // receives at least one item.
                        if (selectedMediaItems.isEmpty()) {
                            throw new Exception("Empty selection list");
                        }

                        if (loadCallback != null) {
                            // The callback field is checked on the worker thread and read again
                            // when the delayed task runs on the main thread.
                            getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadCallback.onSuccess(selectedMediaItems);
                                }
                            }, 500);
                        }

                    } catch (final Exception ex) {
                        if (loadCallback != null) {
                            getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadCallback.onError(ex);
                                }
                            }, 500);
                        }
                    }

                } else {

                    // A missing file is reported as an error rather than as an empty selection.
                    if (loadCallback != null) {
                        getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadCallback.onError(new FileNotFoundException("selectedFiles.json, File does not exist"));
                            }
                        }, 500);
                    }

                }

            }
        });
    }


    /**
     * Serializes the given list on a background thread and writes it to the selection file, then
     * reports success or the caught exception.
     */
    public void saveSelectedFiles(final Context context, final ArrayList<MediaItem> items) {
        runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                final GsonBuilder builder = new GsonBuilder();
                builder.registerTypeAdapter(MediaItem.class, new MediaItemJsonAdapter());
                builder.registerTypeAdapter(Uri.class, new UriJsonAdapter());
                Gson gson = builder.excludeFieldsWithModifiers(128).create();
                String jsonString = gson.toJson(items);
                File file = getSelectionFile(context);


                try {
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    // FileWriter without append truncates the file, so it holds only the latest
                    // list.
                    FileWriter fileWriter = new FileWriter(file.getAbsoluteFile());
                    BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
                    bufferedWriter.write(jsonString);
                    bufferedWriter.close();
                    fileWriter.close();
                    if (saveCallback != null) {
                        getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                saveCallback.onSuccess();
                            }
                        }, 500);
                    }
                } catch (final Exception ex) {
                    if (saveCallback != null) {
                        getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                saveCallback.onError(ex);
                            }
                        }, 500);
                    }

                }


            }
        });

    }


    /**
     * Set this before calling loadSelectedFiles, or the load result is dropped.
     */
    public void setLoadFilesCallback(LoadFilesCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    /**
     * Set this before calling saveSelectedFiles, or the save result is dropped.
     */
    public void setSaveCallback(SaveCallback saveCallback) {
        this.saveCallback = saveCallback;
    }


    /**
     * Both methods are called on the main thread.
     */
    public interface LoadFilesCallback {
        void onSuccess(ArrayList<MediaItem> selectedItems);

        void onError(Throwable tr);
    }

    /**
     * Both methods are called on the main thread.
     */
    public interface SaveCallback {
        void onSuccess();

        void onError(Throwable tr);
    }
}
