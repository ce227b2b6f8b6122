/*
 * Immutable holder pairing a view with an int index and an optional tag, which the two-argument
 * constructor leaves null.
 */
package app.player.captions;

import android.view.View;

public final class ViewAnchor {
    public final View view;
    public final int index;
    public final String tag;

    public ViewAnchor(View view, int index) {
        this(view, index, null);
    }

    public ViewAnchor(View view, int index, String tag) {
        this.view = view;
        this.index = index;
        this.tag = tag;
    }
}
