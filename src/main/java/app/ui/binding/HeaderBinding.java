/*
 * Wraps a view whose root must be a ConstraintLayout and exposes that root as both rootView and
 * contentLayout, plus the required LinearLayout found under Id.headerList. bind is the only way to
 * build an instance. It fails with a NullPointerException naming the resource if that child is
 * absent, so a caller never gets a binding with a null field.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import res.Id;

public final class HeaderBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final LinearLayout listLayout;

    private HeaderBinding(
        @NonNull ConstraintLayout rootView,
        @NonNull ConstraintLayout contentLayout,
        @NonNull LinearLayout listLayout
    ) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.listLayout = listLayout;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static HeaderBinding bind(@NonNull View rootView) {
        int id;
        // A break out of this labeled block skips the return and reaches the error path, where id
        // still holds Id.headerList.
        missingId: {
            // The cast happens before the lookup, so a root of the wrong type fails with
            // ClassCastException instead of the missing-view message.
            ConstraintLayout contentLayout = (ConstraintLayout) rootView;

            id = Id.headerList;
            LinearLayout listLayout = ViewBindings.findChildViewById(rootView, id);
            if (listLayout == null) {
                break missingId;
            }

            return new HeaderBinding(
                (ConstraintLayout) rootView,
                contentLayout,
                listLayout
            );
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
