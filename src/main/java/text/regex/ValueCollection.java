/*
 * A raw Collection tagged with Kotlin's mapped-collection marker for interop.
 */
package text.regex;

import kotlin.jvm.internal.markers.KMappedMarker;

import java.util.Collection;

public interface ValueCollection extends Collection, KMappedMarker {
}
