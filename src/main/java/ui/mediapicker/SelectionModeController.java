/*
 * Reports whether selection mode is active and lets a caller leave it.
 */
package ui.mediapicker;

public interface SelectionModeController {
    boolean isSelectionMode();

    void exitSelectionMode();
}
