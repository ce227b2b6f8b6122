/*
 * Callback through which decoded Metadata objects are delivered to a receiver.
 */
package app.metadata;

import com.google.android.exoplayer2.metadata.Metadata;

public interface MetadataOutput {

    void onMetadata(Metadata metadata);
}
