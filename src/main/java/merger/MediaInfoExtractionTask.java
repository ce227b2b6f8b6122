package merger;

import com.arthenica.ffmpegkit.usecase.ExecuteBinaryResponseHandler;
import com.arthenica.ffmpegkit.usecase.FFmpegKitUseCase;
import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.mediainfo.infoExtractor.MediaInfo;
import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.model.MediaItem;

import java.util.ArrayList;
import java.util.List;

import app.util.SafPathHelper;

/**
 * Probes the files picked for the video merger one after another with "ffmpeg -i" and parses what
 * ffmpeg prints into MediaInfo. The listener hears the progress after each file and then the whole
 * list, in the picked order.
 */
public class MediaInfoExtractionTask {
    private final FFmpegKitUseCase useCase;
    private List<MediaItem> mediaItems = new ArrayList<>();
    private final List<MediaInfo> results = new ArrayList<>();
    private Listener listener;

    public MediaInfoExtractionTask(FFmpegKitUseCase useCase) {
        this.useCase = useCase;
    }

    public void setMediaItems(List<MediaItem> mediaItems) {
        this.mediaItems = mediaItems;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void start() {
        results.clear();
        probe(0);
    }

    private void probe(int index) {
        if (index >= mediaItems.size()) {
            if (listener != null) listener.onInfoExtracted(new ArrayList<>(results));
            return;
        }
        MediaItem item = mediaItems.get(index);
        // Content URIs are handed to ffmpeg as SAF parameters; plain paths as they are.
        String input = item.getUri() != null
                ? SafPathHelper.readSafPathFromString(item.getUri(), item.getFileFormat())
                : item.getPath();
        useCase.execute(new String[]{"-hide_banner", "-i", input}, new ExecuteBinaryResponseHandler() {
            // With only an input ffmpeg prints the stream info and then fails for want of an
            // output, so the info arrives in either callback.
            @Override
            public void onSuccess(String message) {
                onProbed(index, item, message);
            }

            @Override
            public void onFailure(String message) {
                onProbed(index, item, message);
            }
        });
    }

    private void onProbed(int index, MediaItem item, String log) {
        MediaInfo info = MediaInfo.parse(log == null ? "" : log, item.getPath(), item.getTitle());
        info.setUri(item.getUri());
        results.add(info);
        if (listener != null) listener.onProgress((index + 1) * 100 / mediaItems.size(), index);
        probe(index + 1);
    }

    public interface Listener {
        void onProgress(int progressPercentage, int index);

        void onInfoExtracted(List listMediaInfo);
    }
}
