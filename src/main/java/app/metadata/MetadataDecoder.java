package app.metadata;

import com.google.android.exoplayer2.metadata.Metadata;

import java.nio.ByteBuffer;

import com.google.android.exoplayer2.util.Assertions;

public abstract class MetadataDecoder implements Decoder {

    @Override
    public final Metadata decode(MetadataInputBuffer inputBuffer) {
        ByteBuffer buffer = (ByteBuffer) Assertions.checkNotNull(inputBuffer.data);
        // decodeBuffer may index buffer.array() from 0, which only matches the data when position
        // and array offset are both 0; checkArgument receives that condition.
        Assertions.checkArgument(buffer.position() == 0
                && buffer.hasArray()
                && buffer.arrayOffset() == 0);
        // Returns null without calling decodeBuffer when inputBuffer.isDecodeOnly() is true.
        return inputBuffer.isDecodeOnly() ? null : decodeBuffer(inputBuffer, buffer);
    }

    /**
     * Decodes the metadata held in the buffer.
     *
     * @param inputBuffer The input buffer being decoded.
     * @param buffer The data of the input buffer.
     */
    protected abstract Metadata decodeBuffer(MetadataInputBuffer inputBuffer, ByteBuffer buffer);
}
