package com.brarazo.mediapicker.databinding;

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

import com.draranor.audio_video_manager.R;

/**
 * Binding for R.layout.nc_item_folder_list, one row of the folder list: either a folder
 * (thumbFolderBrowse: thumbnail, title, file count, date) or the browse row (browseContainer).
 */
public final class NcItemFolderListBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final LinearLayout thumbFolderBrowse;

    @NonNull
    public final ImageView thumb;

    @NonNull
    public final TextView title;

    @NonNull
    public final TextView count;

    @NonNull
    public final TextView date;

    @NonNull
    public final LinearLayout browseContainer;

    @NonNull
    public final ImageView civThumbFileBrowser;

    private NcItemFolderListBinding(
        @NonNull FrameLayout rootView,
        @NonNull LinearLayout thumbFolderBrowse,
        @NonNull ImageView thumb,
        @NonNull TextView title,
        @NonNull TextView count,
        @NonNull TextView date,
        @NonNull LinearLayout browseContainer,
        @NonNull ImageView civThumbFileBrowser
    ) {
        this.rootView = rootView;
        this.thumbFolderBrowse = thumbFolderBrowse;
        this.thumb = thumb;
        this.title = title;
        this.count = count;
        this.date = date;
        this.browseContainer = browseContainer;
        this.civThumbFileBrowser = civThumbFileBrowser;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static NcItemFolderListBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent
    ) {
        // Inflating with attach false and adding afterwards keeps root as the inflated view.
        // parent must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.nc_item_folder_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static NcItemFolderListBinding bind(@NonNull View rootView) {
        int id;
        // Lookups run in this order and stop at the first missing id, which is the only one
        // reported.
        missingId: {
            id = R.id.thumbFolderBrowse;
            LinearLayout thumbFolderBrowse = ViewBindings.findChildViewById(rootView, id);
            if (thumbFolderBrowse == null) {
                break missingId;
            }

            id = R.id.thumb;
            ImageView thumb = ViewBindings.findChildViewById(rootView, id);
            if (thumb == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            id = R.id.count;
            TextView count = ViewBindings.findChildViewById(rootView, id);
            if (count == null) {
                break missingId;
            }

            id = R.id.date;
            TextView date = ViewBindings.findChildViewById(rootView, id);
            if (date == null) {
                break missingId;
            }

            id = R.id.browseContainer;
            LinearLayout browseContainer = ViewBindings.findChildViewById(rootView, id);
            if (browseContainer == null) {
                break missingId;
            }

            id = R.id.civThumbFileBrowser;
            ImageView civThumbFileBrowser = ViewBindings.findChildViewById(rootView, id);
            if (civThumbFileBrowser == null) {
                break missingId;
            }

            return new NcItemFolderListBinding(
                (FrameLayout) rootView,
                thumbFolderBrowse,
                thumb,
                title,
                count,
                date,
                browseContainer,
                civThumbFileBrowser
            );
        }
        // getResourceName throws Resources.NotFoundException if these resources do not know the
        // id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
