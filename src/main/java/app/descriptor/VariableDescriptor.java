package app.descriptor;

/**
 * Declares getName itself instead of extending Named.
 */
public interface VariableDescriptor extends AnnotatedDescriptor {
    boolean isMutable();

    names.MemberName getName();

    TypeDescriptor getType();
}
