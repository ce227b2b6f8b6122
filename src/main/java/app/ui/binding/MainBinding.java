/*
 * Binds the main screen layout, a ConstraintLayout root holding three included sub-layouts and
 * eleven directly referenced views. For each include, bind finds the include's root by ID and
 * delegates to ContentBinding, HeaderBinding or EmptyBinding. A failure inside a nested bind
 * therefore surfaces as that class's own exception, and the outer lookups stop there. The root is
 * exposed as both rootView and contentLayout. Both inflate overloads end in bind, and the
 * one-argument form is the parentless shortcut.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import res.Id;
import res.Layout;

public final class MainBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ContentBinding contentBinding;

    @NonNull
    public final HeaderBinding headerBinding;

    @NonNull
    public final ImageButton backButton;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final EmptyBinding emptyBinding;

    @NonNull
    public final FrameLayout mainFrame;

    @NonNull
    public final LinearLayout bottomBar;

    @NonNull
    public final MaterialButton actionButton;

    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final LinearLayout sideBar;

    @NonNull
    public final FrameLayout overlayFrame;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final ConstraintLayout panelLayout;

    @NonNull
    public final LinearLayout footerLayout;

    @NonNull
    public final Toolbar toolbar;

    private MainBinding(
        @NonNull ConstraintLayout rootView,
        @NonNull ContentBinding contentBinding,
        @NonNull HeaderBinding headerBinding,
        @NonNull ImageButton backButton,
        @NonNull TextView titleText,
        @NonNull EmptyBinding emptyBinding,
        @NonNull FrameLayout mainFrame,
        @NonNull LinearLayout bottomBar,
        @NonNull MaterialButton actionButton,
        @NonNull ConstraintLayout contentLayout,
        @NonNull LinearLayout sideBar,
        @NonNull FrameLayout overlayFrame,
        @NonNull RecyclerView recyclerView,
        @NonNull ConstraintLayout panelLayout,
        @NonNull LinearLayout footerLayout,
        @NonNull Toolbar toolbar
    ) {
        this.rootView = rootView;
        this.contentBinding = contentBinding;
        this.headerBinding = headerBinding;
        this.backButton = backButton;
        this.titleText = titleText;
        this.emptyBinding = emptyBinding;
        this.mainFrame = mainFrame;
        this.bottomBar = bottomBar;
        this.actionButton = actionButton;
        this.contentLayout = contentLayout;
        this.sideBar = sideBar;
        this.overlayFrame = overlayFrame;
        this.recyclerView = recyclerView;
        this.panelLayout = panelLayout;
        this.footerLayout = footerLayout;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MainBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent no layout params are created from a parent for the root. The root's
        // own layout attributes take effect only once it is added to a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MainBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent
    ) {
        // The root is inflated without attaching so bind always gets the inflated view and not the
        // parent. It is attached afterwards only on request.
        View root = inflater.inflate(Layout.main, parent, false);
        // A true attachToParent with a null parent throws NullPointerException at addView.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MainBinding bind(@NonNull View rootView) {
        int id;
        // Every break here leaves id holding the ID whose lookup failed. The code after the block
        // turns it into a resource name for the exception.
        missingId: {
            // The view found under Id.contentInclude becomes the root of a nested ContentBinding.
            // That nested bind requires Id.contentList beneath it and throws its own
            // NullPointerException before any later ID here is checked.
            id = Id.contentInclude;
            View contentBinding = ViewBindings.findChildViewById(rootView, id);
            if (contentBinding == null) {
                break missingId;
            }
            ContentBinding bindingOfContentBinding = ContentBinding.bind(contentBinding);

            // HeaderBinding.bind likewise needs Id.headerList under this include's root. It also
            // casts the include root to ConstraintLayout.
            id = Id.headerInclude;
            View headerBinding = ViewBindings.findChildViewById(rootView, id);
            if (headerBinding == null) {
                break missingId;
            }
            HeaderBinding bindingOfHeaderBinding = HeaderBinding.bind(headerBinding);

            id = Id.backButton;
            ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
            if (backButton == null) {
                break missingId;
            }

            id = Id.titleText;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            // EmptyBinding.bind looks up no children and only casts, so this include must itself
            // be a ConstraintLayout or a ClassCastException follows.
            id = Id.emptyInclude;
            View emptyBinding = ViewBindings.findChildViewById(rootView, id);
            if (emptyBinding == null) {
                break missingId;
            }
            EmptyBinding bindingOfEmptyBinding = EmptyBinding.bind(emptyBinding);

            // This reuses Id.frameContainer, which also names other frames in ListBinding and
            // SearchBarBinding. The search is limited to this root's subtree.
            id = Id.frameContainer;
            FrameLayout mainFrame = ViewBindings.findChildViewById(rootView, id);
            if (mainFrame == null) {
                break missingId;
            }

            id = Id.bottomBar;
            LinearLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
            if (bottomBar == null) {
                break missingId;
            }

            id = Id.actionButton;
            MaterialButton actionButton = ViewBindings.findChildViewById(rootView, id);
            if (actionButton == null) {
                break missingId;
            }

            // The root cast comes after eight lookups. A root of the wrong type is detected only
            // after those succeeded, and as ClassCastException rather than the missing-ID message.
            ConstraintLayout contentLayout = (ConstraintLayout) rootView;

            id = Id.sideBar;
            LinearLayout sideBar = ViewBindings.findChildViewById(rootView, id);
            if (sideBar == null) {
                break missingId;
            }

            id = Id.overlayFrame;
            FrameLayout overlayFrame = ViewBindings.findChildViewById(rootView, id);
            if (overlayFrame == null) {
                break missingId;
            }

            id = Id.recyclerView;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = Id.panelLayout;
            // Casting to ConstraintLayout happens on assignment, so a different view class under
            // Id.panelLayout throws ClassCastException here.
            ConstraintLayout panelLayout = ViewBindings.findChildViewById(rootView, id);
            if (panelLayout == null) {
                break missingId;
            }

            id = Id.footerLayout;
            LinearLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
            if (footerLayout == null) {
                break missingId;
            }

            id = Id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            return new MainBinding(
                (ConstraintLayout) rootView,
                bindingOfContentBinding,
                bindingOfHeaderBinding,
                backButton,
                titleText,
                bindingOfEmptyBinding,
                mainFrame,
                bottomBar,
                actionButton,
                contentLayout,
                sideBar,
                overlayFrame,
                recyclerView,
                panelLayout,
                footerLayout,
                toolbar
            );
        }
        // getResourceName throws Resources.NotFoundException for an ID absent from the resources,
        // which would replace the intended message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
