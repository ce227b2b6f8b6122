/*
 * An annotated descriptor with a name, a type and a mutability flag.
 */
package app.descriptor;

public interface VariableDescriptor extends AnnotatedDescriptor {
    boolean isMutable();

    kotlin.reflect.jvm.internal.impl.name.Name getName();

    TypeDescriptor getType();
}
