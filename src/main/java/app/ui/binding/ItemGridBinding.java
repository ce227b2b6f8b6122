/*
 * Ties the views of one inflated grid cell to typed fields. inflate inflates the cell and passes
 * it to bind. bind looks up each child by id, then either builds the binding or throws with the
 * first id it could not find. The binding only holds references and sets no content or listeners.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import res.Id;
import res.Layout;

/**
 * Binding for Layout.itemGrid, one picker grid cell: the thumbnail (or a placeholder in its
 * place), the check and more icons, and the size and date texts.
 */
public final class ItemGridBinding implements ViewBinding {
    /**
     * The inflated cell itself, returned by getRoot.
     */
    @NonNull
    private final FrameLayout rootView;

    /**
     * Parent of the thumbnail and the placeholder that takes its place.
     */
    @NonNull
    public final FrameLayout thumbnailContainer;

    @NonNull
    public final ImageView thumbnail;

    @NonNull
    public final ImageView placeholderView;

    @NonNull
    public final ImageView checkIcon;

    @NonNull
    public final ImageView more;

    @NonNull
    public final TextView sizeText;

    @NonNull
    public final TextView dateText;

    /**
     * Only bind creates instances, and only after every lookup succeeded, so no field is ever
     * null.
     */
    private ItemGridBinding(
        @NonNull FrameLayout rootView,
        @NonNull FrameLayout thumbnailContainer,
        @NonNull ImageView thumbnail,
        @NonNull ImageView placeholderView,
        @NonNull ImageView checkIcon,
        @NonNull ImageView more,
        @NonNull TextView sizeText,
        @NonNull TextView dateText
    ) {
        this.rootView = rootView;
        this.thumbnailContainer = thumbnailContainer;
        this.thumbnail = thumbnail;
        this.placeholderView = placeholderView;
        this.checkIcon = checkIcon;
        this.more = more;
        this.sizeText = sizeText;
        this.dateText = dateText;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemGridBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent
    ) {
        // Inflating with attach false and adding afterwards keeps root as the inflated view.
        // parent must be non-null when attachToParent is true.
        View root = inflater.inflate(Layout.itemGrid, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // A freshly inflated cell also goes through bind, so a layout lacking one of the ids fails
        // right here.
        return bind(root);
    }

    @NonNull
    public static ItemGridBinding bind(@NonNull View rootView) {
        // Holds the id of the lookup in progress, so after a break it names the view that was
        // missing.
        int id;
        // Lookups run in this order and stop at the first missing id, which is the only one
        // reported.
        missingId: {
            id = Id.thumbnailContainer;
            // findChildViewById searches the root's descendants, not the root itself; a root that
            // is not a ViewGroup fails at this first lookup.
            FrameLayout thumbnailContainer = ViewBindings.findChildViewById(rootView, id);
            if (thumbnailContainer == null) {
                break missingId;
            }

            id = Id.thumbnail;
            ImageView thumbnail = ViewBindings.findChildViewById(rootView, id);
            if (thumbnail == null) {
                break missingId;
            }

            id = Id.placeholderView;
            ImageView placeholderView = ViewBindings.findChildViewById(rootView, id);
            if (placeholderView == null) {
                break missingId;
            }

            id = Id.checkIcon;
            ImageView checkIcon = ViewBindings.findChildViewById(rootView, id);
            if (checkIcon == null) {
                break missingId;
            }

            id = Id.more;
            ImageView more = ViewBindings.findChildViewById(rootView, id);
            if (more == null) {
                break missingId;
            }

            id = Id.sizeText;
            TextView sizeText = ViewBindings.findChildViewById(rootView, id);
            if (sizeText == null) {
                break missingId;
            }

            id = Id.dateText;
            TextView dateText = ViewBindings.findChildViewById(rootView, id);
            if (dateText == null) {
                break missingId;
            }

            // The root is cast only now. A root of the wrong type that has every child still gets
            // past the lookups and then throws ClassCastException, not the missing-id error.
            return new ItemGridBinding(
                (FrameLayout) rootView,
                thumbnailContainer,
                thumbnail,
                placeholderView,
                checkIcon,
                more,
                sizeText,
                dateText
            );
        }
        // getResourceName throws Resources.NotFoundException if these resources do not know the
        // id.
        String missingId = rootView.getResources().getResourceName(id);
        // The message carries the full resource name, for example one ending in id/dateText when
        // the date text is absent.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
