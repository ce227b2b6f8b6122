package app.repository;

import android.net.Uri;

import app.mediastore.MediaStoreSource2;
import media.AudioItem;
import media.MediaQuery;
import resource.Resource;

/**
 * Finds single audio files in the media store.
 */
public class AudioRepository {
    private final MediaStoreSource2 source;

    public AudioRepository(MediaStoreSource2 source) {
        this.source = source;
    }

    /**
     * By folder and file name.
     */
    public Resource<AudioItem> findMedia(MediaQuery query) {
        return source.findAudioFile(query);
    }

    public Resource<AudioItem> findByUri(Uri uri) {
        return source.findAudioByUri(uri);
    }
}
