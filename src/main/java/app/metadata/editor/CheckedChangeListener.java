/*
 * Bridges check-box toggles to the edit fragment: each change forwards the fragment, its root
 * view, the button and the new state to a static handler that updates field editability and the
 * keyboard.
 */
package app.metadata.editor;

import android.view.View;
import android.widget.CompoundButton;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final MetadataEditFragment fragment;

    public final View root;

    public CheckedChangeListener(MetadataEditFragment fragment, View root) {
        this.fragment = fragment;
        this.root = root;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        MetadataEditFragment.handleCheckedChanged(this.fragment, this.root, compoundButton, b);
    }
}
