/*
 * Adds an FqName, constructors, and contributed descriptors, fetched with a Function1 argument, to
 * the annotated descriptor.
 */
package app.descriptor;

import java.util.Collection;

public interface ClassContainer extends AnnotatedDescriptor, ProcessNameFormatter {
    kotlin.reflect.jvm.internal.impl.name.FqName getFqName();

    Collection getContributedDescriptors(kotlin.jvm.functions.Function1 successCallback);

    Collection getConstructors();
}
