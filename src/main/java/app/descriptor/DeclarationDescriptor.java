package app.descriptor;

/**
 * A declaration that a type can refer to: a class or a type parameter.
 */
public interface DeclarationDescriptor extends ProcessNameFormatter {
}
