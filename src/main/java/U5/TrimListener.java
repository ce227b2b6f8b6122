package U5;

/**
 * Passed to ContextualQuery.getContextual; declares no members.
 */
public interface TrimListener {
}
