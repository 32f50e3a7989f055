/*
 * Gives typed access to a FrameLayout menu row made of an included divider, an icon and a title.
 * Both inflate and a direct call reach bind, which resolves the children in a fixed order. Any
 * missing child stops the lookups and raises a NullPointerException that names its resource. The
 * divider is exposed as its own LineHorizontalBinding rather than as a raw view.
 */
package xyz.bribeto.note.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

/**
* A view containing a {@code FrameLayout} simple root 
*/
public final class ItemBackupFileMenuBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final LineHorizontalBinding divider;

    @NonNull
    public final ImageView menuIcon;

    @NonNull
    public final TextView menuTitle;

    private ItemBackupFileMenuBinding(@NonNull FrameLayout rootView,
            @NonNull LineHorizontalBinding divider, @NonNull ImageView menuIcon,
            @NonNull TextView menuTitle) {
        this.rootView = rootView;
        this.divider = divider;
        this.menuIcon = menuIcon;
        this.menuTitle = menuTitle;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemBackupFileMenuBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The view is attached only when attachToParent is true, which then needs a non-null
        // parent. Passing parent to the inflater still supplies layout params when nothing is
        // attached.
        View root = inflater.inflate(2131492964, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemBackupFileMenuBinding bind(@NonNull View rootView) {
        int id;
        // id is set before each lookup, so after a break it names the first view not found. For
        // example, if the divider is present but menuIcon is absent, the message reports
        // menuIcon's resource.
        missingId: {
            id = 2131296521;
            View divider = rootView.findViewById(2131296521);
            if (divider == null) {
                break missingId;
            }
            // The divider is wrapped straight after its null check, so the later lookups do not
            // depend on it. That bind only rejects null, so it never fails here.
            LineHorizontalBinding binding_divider = LineHorizontalBinding.bind(divider);

            id = 2131296655;
            ImageView menuIcon = rootView.findViewById(2131296655);
            if (menuIcon == null) {
                break missingId;
            }

            id = 2131297158;
            TextView menuTitle = rootView.findViewById(2131297158);
            if (menuTitle == null) {
                break missingId;
            }

            // The cast requires a FrameLayout root, and any other root type throws
            // ClassCastException.
            return new ItemBackupFileMenuBinding((FrameLayout) rootView, binding_divider, menuIcon,
                    menuTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
