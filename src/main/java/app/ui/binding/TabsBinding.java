/*
 * Binds a tabbed screen whose root is a LinearLayout and holds a title, a TabLayout and a
 * ViewPager2, each required. inflate builds the view from Layout.tabs and passes it to bind. bind
 * checks the three children in order and throws a NullPointerException that names the first
 * missing resource. The root's type is checked only when the binding is constructed.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import res.Id;
import res.Layout;

public final class TabsBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TabLayout tabLayout;

    @NonNull
    public final ViewPager2 pager;

    private TabsBinding(
        @NonNull LinearLayout rootView,
        @NonNull TextView titleText,
        @NonNull TabLayout tabLayout,
        @NonNull ViewPager2 pager
    ) {
        this.rootView = rootView;
        this.titleText = titleText;
        this.tabLayout = tabLayout;
        this.pager = pager;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TabsBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent
    ) {
        // Passing false lets a non-null parent provide layout params without attaching. bind then
        // gets the inflated root rather than the parent.
        View root = inflater.inflate(Layout.tabs, parent, false);
        // A true attachToParent requires a non-null parent, since addView is invoked on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TabsBinding bind(@NonNull View rootView) {
        int id;
        // Each failed lookup breaks out here with id set to the ID just tried. If the pager is
        // missing, for example, the message names Id.pager's resource.
        missingId: {
            // The title is found under Id.tabsTitleText, not the Id.titleText that MainBinding
            // uses.
            id = Id.tabsTitleText;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = Id.tabLayout;
            TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
            if (tabLayout == null) {
                break missingId;
            }

            id = Id.pager;
            ViewPager2 pager = ViewBindings.findChildViewById(rootView, id);
            if (pager == null) {
                break missingId;
            }

            // The cast to LinearLayout runs only after all three lookups succeeded, so a wrong
            // root type surfaces here as ClassCastException.
            return new TabsBinding((LinearLayout) rootView, titleText, tabLayout, pager);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
