/*
 * RelativeLayout with only a protected constructor passing a null context.
 */
package xyz.bribeto.note.ui.widget;

import android.widget.RelativeLayout;

public class Navigator extends RelativeLayout {
    protected Navigator() {
        super(null);
    }
}
