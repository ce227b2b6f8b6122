/*
 * Resolves an Object from a Source, which itself exposes a raw Object value.
 */
package app.resolve;

public interface ValueProvider {
    interface Source {
        Object getValue();
    }

    Object resolve(Source source);
}
