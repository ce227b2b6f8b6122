package gestures;

import android.view.MotionEvent;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag handles: a finger down on a row's handle starts dragging that row with the ItemTouchHelper
 * attached to its list.
 */
public final class TouchHelper {

    private TouchHelper() {
    }

    public static void handleTouch(MotionEvent event, RecyclerView.ViewHolder holder) {
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN
                || !(holder.itemView.getParent() instanceof RecyclerView)) {
            return;
        }
        RecyclerView list = (RecyclerView) holder.itemView.getParent();
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                ((ItemTouchHelper) list.getItemDecorationAt(i)).startDrag(holder);
                return;
            }
        }
    }
}
