/*
 * Lets the merger strip be reordered by dragging an item left or right, passing each step of a
 * drag to MergerAdapter.moveItem; swiping is off.
 */
package drag;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import adapter.MergerAdapter;

/**
 * Lets the merger strip be reordered by long-press dragging an item left or right.
 */
public class DragCallback extends ItemTouchHelper.Callback {
    private final MergerAdapter adapter;

    public DragCallback(MergerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Swipe flags are 0, so ItemTouchHelper never calls onSwiped.
        return makeMovementFlags(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // ItemTouchHelper calls this for each position the dragged row passes; returning true
        // tells it the adapter moved the item.
        adapter.moveItem(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
