package reorder;

/**
 * An adapter whose rows can be dragged to a new place or swiped away.
 */
public interface ItemMoveListener {
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
