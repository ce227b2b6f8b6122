/*
 * Checks whether a type descriptor is a WrappedType whose delegate is present and which is not
 * nullable; any other type, or a null argument, yields false.
 */
package app.descriptor;

public abstract class DescriptorUtils {
    public static final boolean hasNonNullWrappedType(TypeDescriptor $this$hasNonNullWrappedType) {
        boolean result = true;
        WrappedType wrappedType = (WrappedType) ($this$hasNonNullWrappedType instanceof WrappedType ? $this$hasNonNullWrappedType : null);
        if (wrappedType == null || wrappedType.getDelegate() == null || wrappedType.isNullable()) {
            result = false;
        }

        return result;
    }
}
