/*
 * A named property that reports a ClassId and a separate property name.
 */
package app.descriptor;

public interface PropertyDescriptor extends Named {
    kotlin.reflect.jvm.internal.impl.name.ClassId getClassId();

    kotlin.reflect.jvm.internal.impl.name.Name getPropertyName();
}
