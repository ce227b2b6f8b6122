/*
 * A name formatter that also exposes its declaration's Kotlin Name.
 */
package app.descriptor;

public interface NamedDeclaration extends ProcessNameFormatter {
    kotlin.reflect.jvm.internal.impl.name.Name getName();
}
