package app.descriptor;

/**
 * Carries a separate property name alongside the name inherited from Named.
 */
public interface PropertyDescriptor extends Named {
    names.ClassId getClassId();

    names.MemberName getPropertyName();
}
