/*
 * Gives typed access to a FrameLayout item holding a check icon, an icon, a count and a name.
 * inflate creates the layout and passes it to bind, and bind can also wrap an existing view. bind
 * finds each child by ID and throws if any is missing, so a built instance never has a null field.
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
public final class ItemFolderInEditBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ImageView checkIcon;

    @NonNull
    public final TextView count;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final TextView name;

    /**
     * The parameters run checkIcon, icon, count, name, while the fields run checkIcon, count,
     * icon, name. Both pairs share a type, so a swapped argument still compiles.
     */
    private ItemFolderInEditBinding(@NonNull FrameLayout rootView, @NonNull ImageView checkIcon,
            @NonNull ImageView icon, @NonNull TextView count, @NonNull TextView name) {
        this.rootView = rootView;
        this.checkIcon = checkIcon;
        this.count = count;
        this.icon = icon;
        this.name = name;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemFolderInEditBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The view is added explicitly only when attachToParent is true, and that path needs a
        // non-null parent. Passing parent to the inflater keeps its layout params either way.
        View root = inflater.inflate(2131492967, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemFolderInEditBinding bind(@NonNull View rootView) {
        int id;
        // id is updated before each lookup, so a break reports the first missing child. For
        // example, if checkIcon and icon are found but count is not, the exception names the count
        // view's resource.
        missingId: {
            id = 2131296649;
            ImageView checkIcon = rootView.findViewById(2131296649);
            if (checkIcon == null) {
                break missingId;
            }

            id = 2131296651;
            ImageView icon = rootView.findViewById(2131296651);
            if (icon == null) {
                break missingId;
            }

            id = 2131297107;
            TextView count = rootView.findViewById(2131297107);
            if (count == null) {
                break missingId;
            }

            id = 2131297125;
            TextView name = rootView.findViewById(2131297125);
            if (name == null) {
                break missingId;
            }

            // A root that is not a FrameLayout throws ClassCastException here.
            return new ItemFolderInEditBinding((FrameLayout) rootView, checkIcon, icon, count, name);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
