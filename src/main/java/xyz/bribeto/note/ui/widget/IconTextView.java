/*
 * Inflates layout_icon_text into itself and reads src and text from the layout attributes. setIcon
 * records the resource, sets the image and tints it with the label's current text colour. The text
 * calls go straight to the TextView.
 */
package xyz.bribeto.note.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import xyz.bribeto.note.R;

/**
 * An icon above a label (layout_icon_text). In a layout both are given with android:src and
 * android:text; the icon takes the label's colour.
 */
public class IconTextView extends LinearLayout {

    // obtainStyledAttributes needs the attribute ids in ascending order
    private static final int[] ATTRS = {android.R.attr.src, android.R.attr.text};

    private ImageView iconView;
    private TextView textView;
    private int icon;

    public IconTextView(Context context) {
        this(context, null);
    }

    public IconTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.layout_icon_text, this);
        iconView = findViewById(R.id.iv_icon);
        textView = findViewById(R.id.tv_text);
        // Indices 0 and 1 follow the order of ATTRS. The TypedArray is recycled as soon as the two
        // values are read.
        TypedArray ta = context.obtainStyledAttributes(attrs, ATTRS);
        int res = ta.getResourceId(0, 0);
        CharSequence text = ta.getText(1);
        ta.recycle();
        // A missing src gives 0, which leaves the icon as inflated.
        if (res != 0) {
            setIcon(res);
        }
        if (text != null) {
            setText(text);
        }
    }

    public void setIcon(@DrawableRes int res) {
        // Stored because the ImageView cannot report which resource it shows.
        icon = res;
        iconView.setImageResource(res);
        // The tint is taken at this moment, so a later change of text colour does not re-tint the
        // icon.
        iconView.setColorFilter(textView.getCurrentTextColor());
    }

    /**
     * The drawable resource last given to setIcon, or 0.
     */
    public int getIcon() {
        return icon;
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public CharSequence getText() {
        return textView.getText();
    }
}
