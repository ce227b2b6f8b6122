/*
 * Declares untyped conversions between strings, boxed values and names, plus a default value and a
 * value for each PrimitiveType.
 */
package app.metadata2;

import kotlin.reflect.jvm.internal.impl.builtins.PrimitiveType;

public interface ValueConverter {
    public Object parse(String value);

    public Object fromString(String value);

    public Object toBoxed(Object value);

    public String toName(Object value);

    public Object getDefault();

    public Object getArrayType(PrimitiveType type);


}
