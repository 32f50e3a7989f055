/*
 * Wraps an already inflated StatusBarView as a view binding in which getRoot and the statusBar
 * field return the same object. Instances come only from bind, because the constructor is private.
 */
package xyz.bribeto.note.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import xyz.bribeto.note.ui.widget.StatusBarView;

/**
* A view containing a {@link StatusBarView} simple root 
*/
public final class IncludeStatusbarViewBinding implements ViewBinding {
    @NonNull
    private final StatusBarView rootView;

    @NonNull
    public final StatusBarView statusBar;

    private IncludeStatusbarViewBinding(@NonNull StatusBarView rootView,
            @NonNull StatusBarView statusBar) {
        this.rootView = rootView;
        this.statusBar = statusBar;
    }

    @Override
    @NonNull
    public StatusBarView getRoot() {
        return rootView;
    }

    @NonNull
    public static IncludeStatusbarViewBinding bind(@NonNull View rootView) {
        
        // A null root fails here with a message naming the parameter, before the cast below is
        // reached.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // The root itself serves as the status bar, so any view that is not a StatusBarView throws
        // ClassCastException.
        StatusBarView statusBar = (StatusBarView) rootView;

        return new IncludeStatusbarViewBinding((StatusBarView) rootView, statusBar);
    }
}
