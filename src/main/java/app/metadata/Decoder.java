package app.metadata;

import com.google.android.exoplayer2.metadata.Metadata;

/**
 * Decodes metadata from a metadata input buffer.
 */
public interface Decoder {

    /**
     * Returns the decoded metadata, or null when the buffer holds none to output.
     */
    Metadata decode(MetadataInputBuffer inputBuffer);
}
