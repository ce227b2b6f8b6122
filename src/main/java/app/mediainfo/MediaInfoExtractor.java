/*
 * Runs ffmpeg on one file through an FFmpegKitUseCase, acting as the handler for that run, and
 * turns the console text into a MediaInfo for the ResultListener. setSource picks the file and
 * startThread launches the run; the probe text arrives in onFailure, which parses it and then
 * either reports or reruns in copy mode if no duration was found. The copy run's text reaches
 * onSuccess, which fills a missing duration or bitrate before reporting.
 */
package app.mediainfo;

import android.content.Context;

import com.arthenica.ffmpegkit.usecase.ExecuteBinaryResponseHandler;
import com.arthenica.ffmpegkit.usecase.FFmpegKitUseCase;

import app.util.SafPathHelper;

public class MediaInfoExtractor extends ExecuteBinaryResponseHandler {
    private static final Object LOCK = new Object();
    private MediaInfoParser parser;
    private FFmpegKitUseCase useCase;
    private boolean running = false;
    private boolean copyMode = false;
    private String directory;
    private String fileName;
    private ResultListener listener;
    private Context context;

    public MediaInfoExtractor(FFmpegKitUseCase useCase, Context context, ResultListener listener) {
        this.useCase = useCase;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Copy mode copies every stream to ffmpeg's null muxer, so the whole file is read and time=
     * and bitrate= progress is printed.
     */
    private String[] buildArguments() {
        synchronized (LOCK) {
            if (!copyMode) {
                return new String[]{
                        "-hide_banner",
                        "-i",
                        SafPathHelper.readSafPathFromString(directory, fileName),
                };
            } else {
                return new String[]{
                        "-hide_banner",
                        "-y",
                        "-i",
                        SafPathHelper.readSafPathFromString(directory, fileName),
                        "-c",
                        "copy",
                        "-f",
                        "null",
                        "/dev/null",
                };
            }
        }
    }

    /**
     * While running is true, a call returns without starting ffmpeg; only onFailure and onSuccess
     * clear the flag.
     */
    private void runExtraction() {
        synchronized (LOCK) {
            if (running)
                return;
            running = true;
            useCase.execute(buildArguments(), this);
        }
    }

    /**
     * Resets copyMode so that each new source starts with the plain probe.
     */
    public void setSource(String directory, String fileName) {
        this.directory = directory;
        this.fileName = fileName;
        copyMode = false;
    }

    public void startThread() {
        Thread thread = new Thread(() -> runExtraction());
        thread.setName("MIExtractor");
        thread.start();
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onFailure(String message) {
        parser = new MediaInfoParser(message, directory);
        parser.parse();
        synchronized (LOCK) {
            // running is cleared before startThread so the rerun's runExtraction is not turned
            // away; the new thread then waits on LOCK until this block exits.
            running = false;
            // No duration found: run once more with a full copy pass to /dev/null
            if (parser.getDuration() <= 0 && !copyMode) {
                copyMode = true;
                startThread();
            } else {
                listener.onResult(parser.toMediaInfo());
            }
        }
    }

    @Override
    public void onProgress(String message) {

    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onSuccess(String message) {
        synchronized (LOCK) {
            running = false;
        }

        // parser is null if no onFailure ran first, and then nothing is reported; only a duration
        // or bitrate still at 0 or below is replaced with progress values.
        if (parser != null && parser.getDuration() <= 0)
            parser.parseProgressDuration(message);
        if (parser != null && parser.getBitrate() <= 0)
            parser.parseProgressBitrate(message);

        if (listener != null && parser != null)
            listener.onResult(parser.toMediaInfo());
    }

    public interface ResultListener {
        void onResult(MediaInfo result);
    }
}
