/*
 * Exposes the Kotlin reflection annotations collection that an owner carries.
 */
package annotations;

import kotlin.reflect.jvm.internal.impl.descriptors.annotations.Annotations;

public interface AnnotationOwner {
    Annotations getAnnotations();
}
