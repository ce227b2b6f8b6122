package observable;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Keeps listeners; getListeners returns a copy, so a listener may unregister while being called.
 */
public abstract class BaseObservable<T> {
    private final Set<T> listeners = Collections.synchronizedSet(new LinkedHashSet<>());

    public void addListener(T listener) {
        listeners.add(listener);
    }

    public void removeListener(T listener) {
        listeners.remove(listener);
    }

    protected Set<T> getListeners() {
        synchronized (listeners) {
            return new LinkedHashSet<>(listeners);
        }
    }
}
