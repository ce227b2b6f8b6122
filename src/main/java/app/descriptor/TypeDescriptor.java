package app.descriptor;

/**
 * Base of the type interfaces (simple, wrapped and array-like types).
 */
public interface TypeDescriptor extends ProcessNameFormatter {
}
