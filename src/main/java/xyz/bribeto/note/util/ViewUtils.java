/*
 * Wrappers around View.setBackground that tolerate null. setBackgroundDrawable forwards to the
 * same path, so it also skips a null view.
 */
package xyz.bribeto.note.util;

import android.graphics.drawable.Drawable;
import android.view.View;

public class ViewUtils {

    /**
     * A null view is left alone.
     */
    public static void setBackground(View view, Drawable background) {
        if (view != null) {
            view.setBackground(background);
        }
    }

    public static void setBackgroundDrawable(View view, Drawable background) {
        setBackground(view, background);
    }
}
