package app.empty;

/**
 * Hands back the element stored at an index.
 */
public interface IndexedAccess {
    IndexedAccess getItem(int index);
}
