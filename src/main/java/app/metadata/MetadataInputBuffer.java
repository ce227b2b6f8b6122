package app.metadata;

import y1.f_2;

/** Input buffer for metadata decoders. */
public final class MetadataInputBuffer extends f_2 {

    public long timeUs;

    /**
     * MetadataDecoder.decode reads this buffer's o field as a ByteBuffer.
     */
    public MetadataInputBuffer() {
        super(1);
    }
}
