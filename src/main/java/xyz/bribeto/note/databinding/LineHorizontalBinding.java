/*
 * Wraps a plain View with no child fields as a binding, so other bindings can expose an included
 * line as a typed object.
 */
package xyz.bribeto.note.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
* A view containing a {@code View} simple root 
*/
public final class LineHorizontalBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    private LineHorizontalBinding(@NonNull View rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static LineHorizontalBinding bind(@NonNull View rootView) {
        
        // Only null is rejected, with a message naming the parameter. Any other view is wrapped as
        // is, with no ID lookup or cast.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new LineHorizontalBinding(rootView);
    }
}
