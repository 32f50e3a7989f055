/*
 * A LinearLayoutManager, vertical by default, that reports every child focus request as already
 * handled.
 */
package xyz.bribeto.note.ui.widget;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Vertical list that does not scroll by itself when a child takes focus, so the editor does not
 * jump when a text block is tapped; the text view still brings its cursor into view.
 */
public class DisableScrollLayoutManager extends LinearLayoutManager {

    public DisableScrollLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean onRequestChildFocus(@NonNull RecyclerView parent, @NonNull RecyclerView.State state,
                                       @NonNull View child, @Nullable View focused) {
        // Returning true tells RecyclerView the request is handled, so it skips its own scroll to
        // the focused child. Scrolling by touch and by code is unaffected.
        return true;
    }
}
