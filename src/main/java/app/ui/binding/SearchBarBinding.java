/*
 * Binds a search bar whose root is a LinearLayout and holds three required children: a clear
 * button, an icon frame and a text field. inflate builds the view from Layout.searchBar and passes
 * the inflated root to bind. bind looks up the children in order and throws a NullPointerException
 * naming the first missing resource. The root is cast only when constructing, so its type is
 * checked last.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import res.Id;
import res.Layout;

public final class SearchBarBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageButton clearButton;

    @NonNull
    public final FrameLayout iconFrame;

    @NonNull
    public final EditText searchField;

    private SearchBarBinding(
        @NonNull LinearLayout rootView,
        @NonNull ImageButton clearButton,
        @NonNull FrameLayout iconFrame,
        @NonNull EditText searchField
    ) {
        this.rootView = rootView;
        this.clearButton = clearButton;
        this.iconFrame = iconFrame;
        this.searchField = searchField;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SearchBarBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent
    ) {
        // Inflating with false lets a non-null parent supply layout params. Attachment is done
        // separately, so bind receives the inflated root, not the parent.
        View root = inflater.inflate(Layout.searchBar, parent, false);
        // A true attachToParent needs a non-null parent, because addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SearchBarBinding bind(@NonNull View rootView) {
        int id;
        // Leaving this block by break skips the return and reaches the error path, where id holds
        // the ID of the lookup that failed.
        missingId: {
            id = Id.clearButton;
            ImageButton clearButton = ViewBindings.findChildViewById(rootView, id);
            if (clearButton == null) {
                break missingId;
            }

            // iconFrame is found under Id.frameContainer, an ID other bindings also use, so it
            // must sit under this root.
            id = Id.frameContainer;
            FrameLayout iconFrame = ViewBindings.findChildViewById(rootView, id);
            if (iconFrame == null) {
                break missingId;
            }

            id = Id.searchField;
            EditText searchField = ViewBindings.findChildViewById(rootView, id);
            if (searchField == null) {
                break missingId;
            }

            // The root is cast to LinearLayout only here, after all three children were found. A
            // wrong root type fails with ClassCastException at this point.
            return new SearchBarBinding(
                (LinearLayout) rootView,
                clearButton,
                iconFrame,
                searchField
            );
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
