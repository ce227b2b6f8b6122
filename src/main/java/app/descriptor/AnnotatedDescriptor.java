package app.descriptor;

import java.util.Collection;

/**
 * getAnnotations returns a raw Collection, so callers must cast each element.
 */
public interface AnnotatedDescriptor extends ProcessNameFormatter {
    boolean isDeprecated();

    FunctionDescriptor findFunction(names.QualifiedName qualifiedName);

    Collection getAnnotations();
}
