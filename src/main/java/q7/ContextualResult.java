package q7;

/**
 * What ContextualQuery.getContextual returns; declares no members.
 */
public interface ContextualResult {
}
