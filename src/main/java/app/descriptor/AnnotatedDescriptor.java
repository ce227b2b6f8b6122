/*
 * Adds deprecation, raw annotations and function lookup by FqName to the name formatter contract.
 */
package app.descriptor;

import java.util.Collection;

public interface AnnotatedDescriptor extends ProcessNameFormatter {
    boolean isDeprecated();

    FunctionDescriptor findFunction(kotlin.reflect.jvm.internal.impl.name.FqName qualifiedName);

    Collection getAnnotations();
}
