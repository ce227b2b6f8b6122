/*
 * Ties the views of one inflated list row to typed fields. inflate inflates the row and passes it
 * to bind. bind looks up ten child views by id, from the content area down to the more icon, then
 * either builds the binding or throws with the first id it could not find. The binding only holds
 * references; filling the texts and images and attaching listeners is left to whoever holds it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import res.Id;
import res.Layout;

/**
 * Binding for Layout.itemList, one picker list row: contentArea holds the thumbnail (or a
 * placeholder in its place) and the name, size and date texts; the check and more icons sit
 * beside it.
 */
public final class ItemListBinding implements ViewBinding {
    /**
     * The inflated row itself, returned by getRoot.
     */
    @NonNull
    private final FrameLayout rootView;

    /**
     * Container of the thumbnail and the three texts, separate from the icons.
     */
    @NonNull
    public final LinearLayout contentArea;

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
    public final TextView nameText;

    @NonNull
    public final TextView sizeText;

    @NonNull
    public final TextView dateText;

    @NonNull
    public final ImageView checkIcon;

    @NonNull
    public final ImageView more;

    /**
     * Only bind creates instances, and only after all lookups succeeded, so every field is
     * non-null.
     */
    private ItemListBinding(
        @NonNull FrameLayout rootView,
        @NonNull LinearLayout contentArea,
        @NonNull FrameLayout thumbnailContainer,
        @NonNull ImageView thumbnail,
        @NonNull ImageView placeholderView,
        @NonNull TextView nameText,
        @NonNull TextView sizeText,
        @NonNull TextView dateText,
        @NonNull ImageView checkIcon,
        @NonNull ImageView more
    ) {
        this.rootView = rootView;
        this.contentArea = contentArea;
        this.thumbnailContainer = thumbnailContainer;
        this.thumbnail = thumbnail;
        this.placeholderView = placeholderView;
        this.nameText = nameText;
        this.sizeText = sizeText;
        this.dateText = dateText;
        this.checkIcon = checkIcon;
        this.more = more;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemListBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent
    ) {
        // Inflating with attach false and adding afterwards keeps root as the inflated view.
        // parent must be non-null when attachToParent is true.
        View root = inflater.inflate(Layout.itemList, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // A freshly inflated row also goes through bind, so a layout lacking one of the ids fails
        // here, at inflation time.
        return bind(root);
    }

    @NonNull
    public static ItemListBinding bind(@NonNull View rootView) {
        // Holds the id of the lookup in progress, so after a break it names the view that was
        // missing.
        int id;
        // Lookups run in this order and stop at the first missing id, which is the only one
        // reported.
        missingId: {
            id = Id.contentArea;
            // findChildViewById searches the root's descendants, not the root itself; if the root
            // is not a ViewGroup, this first lookup already fails.
            LinearLayout contentArea = ViewBindings.findChildViewById(rootView, id);
            if (contentArea == null) {
                break missingId;
            }

            id = Id.thumbnailContainer;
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

            id = Id.nameText;
            // nameText is the only text this row has beyond what a grid cell binds.
            TextView nameText = ViewBindings.findChildViewById(rootView, id);
            if (nameText == null) {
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

            // The root is cast only now. A root of the wrong type that holds every child throws
            // ClassCastException here, not the missing-id error.
            return new ItemListBinding(
                (FrameLayout) rootView,
                contentArea,
                thumbnailContainer,
                thumbnail,
                placeholderView,
                nameText,
                sizeText,
                dateText,
                checkIcon,
                more
            );
        }
        // getResourceName throws Resources.NotFoundException if these resources do not know the
        // id.
        String missingId = rootView.getResources().getResourceName(id);
        // The message carries the full resource name, for example one ending in id/contentArea
        // when the content area is absent.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
