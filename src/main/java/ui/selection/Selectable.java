/*
 * A view-backed object that accepts items being marked as selected.
 */
package ui.selection;

public interface Selectable extends HasView {
    void select(Object object);
}
