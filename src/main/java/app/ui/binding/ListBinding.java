/*
 * Binds a layout whose root is a SwipeRefreshLayout and exposes that root both privately and as
 * refreshLayout, together with nine required children found by ID. inflate builds the view from
 * Layout.list and hands it to bind. bind checks the children in a fixed order and throws on the
 * first one not found, naming its resource. A caller therefore gets either a fully populated
 * binding or an exception, never a partial one.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import res.Id;
import res.Layout;

public final class ListBinding implements ViewBinding {
    @NonNull
    private final SwipeRefreshLayout rootView;

    @NonNull
    public final FrameLayout headerFrame;

    @NonNull
    public final FrameLayout contentFrame;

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

    @NonNull
    public final Button retryButton;

    @NonNull
    public final TextView tvGoToSettings;

    private ListBinding(
        @NonNull SwipeRefreshLayout rootView,
        @NonNull FrameLayout headerFrame,
        @NonNull FrameLayout contentFrame,
        @NonNull TextView emptyText,
        @NonNull ProgressBar loadingBar,
        @NonNull RecyclerView listView,
        @NonNull ImageView emptyIcon,
        @NonNull SwipeRefreshLayout refreshLayout,
        @NonNull TextView statusText,
        @NonNull Button retryButton,
        @NonNull TextView tvGoToSettings
    ) {
        this.rootView = rootView;
        this.headerFrame = headerFrame;
        this.contentFrame = contentFrame;
        this.emptyText = emptyText;
        this.loadingBar = loadingBar;
        this.listView = listView;
        this.emptyIcon = emptyIcon;
        this.refreshLayout = refreshLayout;
        this.statusText = statusText;
        this.retryButton = retryButton;
        this.tvGoToSettings = tvGoToSettings;
    }

    @Override
    @NonNull
    public SwipeRefreshLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ListBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent
    ) {
        // Passing false still lets a non-null parent supply layout params for the root. Attaching
        // is done separately below, so bind always receives the inflated root and not the parent.
        View root = inflater.inflate(Layout.list, parent, false);
        // When attachToParent is true the parent must be non-null, because addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ListBinding bind(@NonNull View rootView) {
        int id;
        // If, for example, emptyText is absent, id equals Id.emptyText at the break, and the
        // exception message carries that resource's name. Children after it are never looked up.
        missingId: {
            id = Id.headerFrame;
            // findChildViewById is generic, so a view of another class registered under this ID
            // fails with ClassCastException at the assignment, not with the missing-ID message.
            FrameLayout headerFrame = ViewBindings.findChildViewById(rootView, id);
            if (headerFrame == null) {
                break missingId;
            }

            // contentFrame is found under Id.frameContainer, the same ID that MainBinding uses for
            // mainFrame and SearchBarBinding uses for iconFrame. Each lookup searches only beneath
            // its own root.
            id = Id.frameContainer;
            FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
            if (contentFrame == null) {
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

            // The root is cast in the middle of the sequence. A root that is not a
            // SwipeRefreshLayout is reported as ClassCastException only after the first six
            // children were found, and a missing earlier child is reported instead.
            SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) rootView;

            id = Id.statusText;
            TextView statusText = ViewBindings.findChildViewById(rootView, id);
            if (statusText == null) {
                break missingId;
            }

            id = Id.retryButton;
            Button retryButton = ViewBindings.findChildViewById(rootView, id);
            if (retryButton == null) {
                break missingId;
            }

            id = Id.tvGoToSettings;
            TextView tvGoToSettings = ViewBindings.findChildViewById(rootView, id);
            if (tvGoToSettings == null) {
                break missingId;
            }

            return new ListBinding(
                (SwipeRefreshLayout) rootView,
                headerFrame,
                contentFrame,
                emptyText,
                loadingBar,
                listView,
                emptyIcon,
                refreshLayout,
                statusText,
                retryButton,
                tvGoToSettings
            );
        }
        // getResourceName throws Resources.NotFoundException for an ID the resources do not know.
        // In that case that exception replaces the message built below.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
