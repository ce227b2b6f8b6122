/*
 * Wraps a view whose root must be a ConstraintLayout and exposes it both as the private rootView
 * and as contentLayout. No children are looked up, so bind only checks and casts the root.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class EmptyBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ConstraintLayout contentLayout;

    private EmptyBinding(
        @NonNull ConstraintLayout rootView,
        @NonNull ConstraintLayout contentLayout
    ) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static EmptyBinding bind(@NonNull View rootView) {
        // Casting null would succeed silently, so this check is what keeps both fields non-null. A
        // root that is not a ConstraintLayout still throws ClassCastException at the cast below.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        ConstraintLayout contentLayout = (ConstraintLayout) rootView;

        return new EmptyBinding(
            (ConstraintLayout) rootView,
            contentLayout
        );
    }
}
