/*
 * A type descriptor with a nullability flag and a delegate type;
 * DescriptorUtils.hasNonNullWrappedType reads both.
 */
package app.descriptor;

public interface WrappedType extends TypeDescriptor {
    boolean isNullable();

    TypeDescriptor getDelegate();
}
