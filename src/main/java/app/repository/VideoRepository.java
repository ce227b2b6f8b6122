package app.repository;

import android.net.Uri;

import app.mediastore.MediaStoreSource2;
import media.MediaFolders;
import media.MediaQuery;
import resource.Resource;

/**
 * Finds single video files in the media store.
 */
public class VideoRepository {
    private final MediaStoreSource2 source;

    public VideoRepository(MediaStoreSource2 source) {
        this.source = source;
    }

    /**
     * By folder and file name, or by the query's URI when it has one.
     */
    public Resource<MediaFolders> findMedia(MediaQuery query) {
        return source.findVideoFile(query);
    }

    public Resource<MediaFolders> findByUri(Uri uri) {
        return source.findVideoByUri(uri);
    }
}
