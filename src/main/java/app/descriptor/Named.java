/*
 * The minimal contract for anything that exposes a Kotlin Name.
 */
package app.descriptor;

public interface Named {
    kotlin.reflect.jvm.internal.impl.name.Name getName();
}
