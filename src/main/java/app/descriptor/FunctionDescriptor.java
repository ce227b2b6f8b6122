/*
 * Describes a function: inline and operator flags, its ClassId-typed getFqName, arguments and
 * containing class.
 */
package app.descriptor;

import java.util.Collection;

public interface FunctionDescriptor extends ProcessNameFormatter {
    boolean isInline();

    kotlin.reflect.jvm.internal.impl.name.ClassId getFqName();

    boolean isOperator();

    Collection getArguments();

    ClassDescriptor getContainingClass();
}
