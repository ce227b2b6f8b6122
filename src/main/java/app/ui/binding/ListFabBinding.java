/*
 * Binds a layout whose root is a SwipeRefreshLayout, exposed both privately and as refreshLayout,
 * with seven required children including a floating action button and an overlay view. inflate
 * builds the view from Layout.listFab and passes it to bind. bind looks up the children in a fixed
 * order and throws on the first one missing, naming its resource. The result is either a complete
 * binding or an exception.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import res.Id;
import res.Layout;

public final class ListFabBinding implements ViewBinding {
    @NonNull
    private final SwipeRefreshLayout rootView;

    /**
     * Typed as a plain View, so any widget class registered under Id.overlayView satisfies the
     * lookup.
     */
    @NonNull
    public final View overlayView;

    @NonNull
    public final FloatingActionButton fab;

    @NonNull
    public final TextView emptyText;

    @NonNull
    public final ProgressBar loadingBar;

    @NonNull
    public final RecyclerView listView;

    @NonNull
    public final ImageView emptyIcon;

    @NonNull
    public final SwipeRefreshLayout refreshLayout;

    @NonNull
    public final TextView statusText;

    private ListFabBinding(
        @NonNull SwipeRefreshLayout rootView,
        @NonNull View overlayView,
        @NonNull FloatingActionButton fab,
        @NonNull TextView emptyText,
        @NonNull ProgressBar loadingBar,
        @NonNull RecyclerView listView,
        @NonNull ImageView emptyIcon,
        @NonNull SwipeRefreshLayout refreshLayout,
        @NonNull TextView statusText
    ) {
        this.rootView = rootView;
        this.overlayView = overlayView;
        this.fab = fab;
        this.emptyText = emptyText;
        this.loadingBar = loadingBar;
        this.listView = listView;
        this.emptyIcon = emptyIcon;
        this.refreshLayout = refreshLayout;
        this.statusText = statusText;
    }

    @Override
    @NonNull
    public SwipeRefreshLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ListFabBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent
    ) {
        // Passing false lets the parent supply layout params without attaching. bind then receives
        // the inflated root rather than the parent.
        View root = inflater.inflate(Layout.listFab, parent, false);
        // A true attachToParent requires a non-null parent, since addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ListFabBinding bind(@NonNull View rootView) {
        int id;
        // Each failed lookup breaks out of this block with id set to the ID just tried. The error
        // path then reports that ID, so a missing Id.fab produces a message naming that resource.
        missingId: {
            id = Id.overlayView;
            View overlayView = ViewBindings.findChildViewById(rootView, id);
            if (overlayView == null) {
                break missingId;
            }

            id = Id.fab;
            // The generic lookup is cast to FloatingActionButton on assignment, so a different
            // view class under this ID throws ClassCastException instead of the missing-view
            // error.
            FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
            if (fab == null) {
                break missingId;
            }

            id = Id.emptyText;
            TextView emptyText = ViewBindings.findChildViewById(rootView, id);
            if (emptyText == null) {
                break missingId;
            }

            id = Id.loadingBar;
            ProgressBar loadingBar = ViewBindings.findChildViewById(rootView, id);
            if (loadingBar == null) {
                break missingId;
            }

            id = Id.listView;
            RecyclerView listView = ViewBindings.findChildViewById(rootView, id);
            if (listView == null) {
                break missingId;
            }

            id = Id.emptyIcon;
            ImageView emptyIcon = ViewBindings.findChildViewById(rootView, id);
            if (emptyIcon == null) {
                break missingId;
            }

            // The root cast sits after six lookups. A wrong root type surfaces only once those
            // children were found, and an earlier missing child is reported first.
            SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) rootView;

            id = Id.statusText;
            TextView statusText = ViewBindings.findChildViewById(rootView, id);
            if (statusText == null) {
                break missingId;
            }

            return new ListFabBinding(
                (SwipeRefreshLayout) rootView,
                overlayView,
                fab,
                emptyText,
                loadingBar,
                listView,
                emptyIcon,
                refreshLayout,
                statusText
            );
        }
        // If the ID is unknown to the resources, getResourceName throws
        // Resources.NotFoundException before the message below is built.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
