/*
 * Runs one VideoConverter on an AsyncTask background thread, then tells the MediaApiTaskQueue
 * singleton it is done so the next queued task can start. Anything start() throws is caught,
 * logged with the converter's settings and sent to Crashlytics, so the task still ends normally.
 */
package com.draranor.audio_video_manager.module.mediaApiVideoConverter;

import android.media.MediaCodec;
import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class ConverterTask extends AsyncTask<Void,Boolean,Void> {

    private final VideoConverter converter;

    public ConverterTask(VideoConverter videoConverterWithMediaApi) {
        this.converter = videoConverterWithMediaApi;
    }

    /**
     * Forwards to VideoConverter.cancel(), which acts only once start() has assigned a request id.
     */
    public void cancelConversion() {
        if (converter != null) {
            converter.cancel();
        }
    }


    @Override
    protected Void doInBackground(Void... voids) {
        try {
            Log.d("MediaApiConverterTask", "doInBackground: "+converter);
            converter.start();
        }
        // log the failure and report it to Crashlytics
        catch (Throwable th) {
            th.printStackTrace();
            Log.e("MediaApiConverterTask", "doInBackground: ", th);
            FirebaseCrashlytics.getInstance().log("videoConverterWithMediaApi: "+ converter.toString());
            // Codec failures also add their diagnostic info to the crash log.
            if(th instanceof MediaCodec.CodecException) {
                FirebaseCrashlytics.getInstance().log(((MediaCodec.CodecException) th).getDiagnosticInfo());
            }
            FirebaseCrashlytics.getInstance().recordException(th);
        }
        return null;
    }

    /**
     * Runs on the main thread after doInBackground returns, whether or not it failed.
     */
    @Override
    protected void onPostExecute(Void result) {
        MediaApiTaskQueue.getInstance().taskFinished();
    }



}
