package ui.selection;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Tracks selected objects; getSelection returns a read-only view that reflects later select and
 * deselect calls.
 */
public abstract class SelectionTracker extends BaseViewHolder implements Selectable {
    private Set selected = new HashSet();

    @Override
    public void select(Object object) {
        selected.add(object);
    }

    protected final Set getSelection() {
        return Collections.unmodifiableSet(selected);
    }

    public void deselect(Object object) {
        selected.remove(object);
    }
}
