/*
 * Gives every item half the given size on each side and pads the list by the same half, so gaps
 * between items and at the edges both equal the full size.
 */
package app.trim.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public SpaceItemDecoration(int size) {
        // Integer division: size 16 gives 8, which is 8 + 8 between items and 8 padding + 8 offset
        // at an edge; size 15 gives 7.
        spacing = size / 2;
    }




    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        int padding = parent.getPaddingLeft();

        // Only the left padding is checked, so once it matches the padding is not reset on later
        // calls. clipToPadding false lets items draw into the padding while scrolling.
        if (padding != spacing) {
            parent.setPadding(spacing, spacing, spacing,spacing);
            parent.setClipToPadding(false);
        }

        outRect.top = spacing;
        outRect.bottom = spacing;

        outRect.left = spacing;
        outRect.right = spacing;

    }
}
