package merger;

import android.content.Context;

import com.arthenica.ffmpegkit.usecase.FFmpegKitUseCase;
import com.draranor.audio_video_manager.module.audioMergerModule.model.MergeMediaItem;

import java.util.ArrayList;
import java.util.List;

import app.mediainfo.MediaInfo;
import app.mediainfo.MediaInfoExtractor;

/**
 * Reads the stream info of the files to merge, one after another, with MediaInfoExtractor. The
 * listener hears each finished file and then the whole list, in the order of the items, on the
 * main thread.
 */
public class AudioMergeTask {
    private final Context context;
    private final FFmpegKitUseCase useCase;
    private List<MergeMediaItem> mediaItems = new ArrayList<>();
    private final List<MediaInfo> results = new ArrayList<>();
    private MergeListener listener;
    /** Counts the runs; results of a cancelled run are dropped. */
    private int run;

    public AudioMergeTask(Context context, FFmpegKitUseCase useCase) {
        this.context = context;
        this.useCase = useCase;
    }

    public void setMediaItems(List<MergeMediaItem> mediaItems) {
        this.mediaItems = mediaItems;
    }

    public void setListener(MergeListener listener) {
        this.listener = listener;
    }

    /**
     * Starts reading from the first item; a running read is dropped.
     */
    public void start() {
        run++;
        results.clear();
        listener.onMergeStarted();
        if (mediaItems.isEmpty()) {
            listener.onMergeComplete(new ArrayList<>(results));
        } else {
            probeNext(run);
        }
    }

    private void probeNext(final int thisRun) {
        MergeMediaItem item = mediaItems.get(results.size());
        MediaInfoExtractor extractor = new MediaInfoExtractor(useCase, context, new MediaInfoExtractor.ResultListener() {
            @Override
            public void onResult(MediaInfo result) {
                // The parser names the file after the Uri it read; messages name the item as listed.
                result.setPath(item.getTitle());
                onProbed(thisRun, result);
            }
        });
        // The title carries the file's name, whose extension tells the format of the Uri's data.
        extractor.setSource(item.getMediaUri(), item.getTitle());
        extractor.startThread();
    }

    private void onProbed(int thisRun, MediaInfo result) {
        if (thisRun != run) return;
        results.add(result);
        listener.onProgress(results.size(), mediaItems.size());
        if (results.size() < mediaItems.size()) {
            probeNext(thisRun);
        } else {
            listener.onMergeComplete(new ArrayList<>(results));
        }
    }

    public void cancel() {
        run++;
        listener.onCanceled();
    }

    public interface MergeListener {
        void onProgress(int merged, int total);

        void onMergeComplete(List<MediaInfo> mergedMediaInfo);

        void onMergeStarted();

        void onCanceled();
    }
}
