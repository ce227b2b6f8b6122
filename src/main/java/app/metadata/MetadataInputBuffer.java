package app.metadata;

import com.google.android.exoplayer2.decoder.DecoderInputBuffer;

/** Input buffer for metadata decoders. */
public final class MetadataInputBuffer extends DecoderInputBuffer {

    public long timeUs;

    /**
     * MetadataDecoder.decode reads this buffer's data field as a ByteBuffer.
     */
    public MetadataInputBuffer() {
        super(1);
    }
}
