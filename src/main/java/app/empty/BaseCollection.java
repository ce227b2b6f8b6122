package app.empty;

/**
 * Base of AbstractEmptyIterable; declares no members.
 */
public abstract class BaseCollection {
}
