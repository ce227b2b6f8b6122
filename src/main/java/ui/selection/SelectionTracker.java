/*
 * Records selected items in a hash set, so selecting the same item twice keeps one entry, and
 * hands out a read-only view that reflects later select and deselect calls.
 */
package ui.selection;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public abstract class SelectionTracker<T> extends BaseViewHolder implements Selectable {
    private Set<T> selected = new HashSet<>();

    @Override
    public void select(Object object) {
        selected.add((T) object);
    }

    protected final Set<T> getSelection() {
        return Collections.unmodifiableSet(selected);
    }

    public void deselect(Object object) {
        selected.remove(object);
    }
}
