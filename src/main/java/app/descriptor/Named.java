package app.descriptor;

/**
 * Shared by PropertyDescriptor and ElementsHolder for the member name accessor.
 */
public interface Named {
    names.MemberName getName();
}
