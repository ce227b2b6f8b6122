/*
 * A type descriptor that exposes an underlying base type descriptor.
 */
package app.descriptor;

public interface TypeWrapper extends TypeDescriptor {
    TypeDescriptor getBaseType();
}
