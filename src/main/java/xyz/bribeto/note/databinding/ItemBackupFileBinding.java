/*
 * Gives typed access to a FrameLayout item that holds two image views and two text views. The
 * binding comes either from inflate, which creates the layout and then calls bind, or from bind on
 * an existing view. bind looks up each child by ID and throws if any is absent, so every public
 * field is non-null once construction succeeds.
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
public final class ItemBackupFileBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ImageView menuIcon;

    @NonNull
    public final TextView summary;

    @NonNull
    public final ImageView thumbnail;

    @NonNull
    public final TextView title;

    /**
     * The parameter order differs from the field order. Two parameters are ImageViews and two are
     * TextViews, so swapping a pair still compiles and binds the wrong views.
     */
    private ItemBackupFileBinding(@NonNull FrameLayout rootView, @NonNull ImageView menuIcon,
            @NonNull ImageView thumbnail, @NonNull TextView summary, @NonNull TextView title) {
        this.rootView = rootView;
        this.menuIcon = menuIcon;
        this.summary = summary;
        this.thumbnail = thumbnail;
        this.title = title;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemBackupFileBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent while attachToParent is false lets the inflater build layout params from
        // parent without adding the view. The view is then added explicitly, which needs a
        // non-null parent, or addView throws NullPointerException.
        View root = inflater.inflate(2131492963, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemBackupFileBinding bind(@NonNull View rootView) {
        int id;
        // Each step stores its ID in id before the lookup. A break therefore leaves id pointing at
        // the first missing view: if menuIcon and thumbnail are found but summary is not, the
        // message names the summary view's resource.
        missingId: {
            id = 2131296609;
            ImageView menuIcon = rootView.findViewById(2131296609);
            if (menuIcon == null) {
                break missingId;
            }

            id = 2131296636;
            ImageView thumbnail = rootView.findViewById(2131296636);
            if (thumbnail == null) {
                break missingId;
            }

            id = 2131297122;
            TextView summary = rootView.findViewById(2131297122);
            if (summary == null) {
                break missingId;
            }

            id = 2131297123;
            TextView title = rootView.findViewById(2131297123);
            if (title == null) {
                break missingId;
            }

            // The cast requires the root to be a FrameLayout, and any other root type throws
            // ClassCastException.
            return new ItemBackupFileBinding((FrameLayout) rootView, menuIcon, thumbnail, summary,
                    title);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
