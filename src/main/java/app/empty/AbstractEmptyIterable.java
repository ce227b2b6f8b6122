/*
 * Declares an abstract subclass of BaseCollection with no members of its own.
 */
package app.empty;

public abstract class AbstractEmptyIterable extends BaseCollection {
}
