package app.merger.core;

import android.os.Handler;
import android.os.Looper;

import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.mediainfo.infoExtractor.MediaInfo;

import java.util.ArrayList;
import java.util.List;

import scan.ScanDataSource;
import scan.ScanRepository;

/**
 * The clips of the merger screen: the list the media picker scanned, written back while the
 * screen is in the background so a re-created screen finds its edits.
 */
public class MergerSession {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Hands the clips to the listener on the main thread, after the caller's current work.
     */
    public void register(PlayerControlCallbacks.PlayerControlListener listener) {
        List<MediaInfo> items = new ScanRepository().load(new ScanDataSource());
        mainHandler.post(() -> {
            if (items == null) listener.onRetrieveFailed();
            else listener.onMediaRetrieved(new ArrayList<>(items));
        });
    }

    public void storeMediaItems(ArrayList<MediaInfo> items) {
        if (items != null) new ScanRepository().save(new ScanDataSource(), items);
    }
}
