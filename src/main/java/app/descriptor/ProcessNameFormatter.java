package app.descriptor;

/**
 * Common base of the descriptor interfaces; declares no members.
 */
public interface ProcessNameFormatter {
}
