package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import res.Layout;

/**
 * Binding for Layout.itemAdView, the empty slot row between picker items; it binds only the
 * root.
 */
public final class ItemAdViewBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    private ItemAdViewBinding(
        @NonNull FrameLayout rootView
    ) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemAdViewBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent
    ) {
        // Inflating with attach false and adding afterwards keeps root as the inflated view.
        // parent must be non-null when attachToParent is true.
        View root = inflater.inflate(Layout.itemAdView, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemAdViewBinding bind(@NonNull View rootView) {
        // Fails with the message "rootView"; a root of any other type throws ClassCastException.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new ItemAdViewBinding((FrameLayout) rootView);
    }
}
