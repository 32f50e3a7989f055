/*
 * Edit text laid out as a stack of fixed-height rows: a line spacing of itemHeight with a zero
 * multiplier gives every line exactly that height, and vertical padding centers the text in the
 * first row. The layout is applied on the first draw and again on every text change. Through
 * reflection the cursor drawables are replaced by LineSpaceCursorDrawable instances sized from the
 * editor font size, and a single internal watcher forwards text events to an optional external
 * TextWatcher.
 */
package xyz.bribeto.note.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import xyz.bribeto.note.R;
import xyz.bribeto.note.ui.editor.LineSpaceCursorDrawable;
import xyz.bribeto.note.util.ColorUtils;
import xyz.bribeto.note.util.NoteUtils;
import xyz.bribeto.note.util.ScreenUtils;

public class LineTextView extends AppCompatEditText {
    private final int textPadding;

    public interface TextWatcher {
        void afterTextChanged(Editable s);

        void beforeTextChanged(CharSequence s, int start, int count, int after);

        void onTextChanged(CharSequence s, int start, int before, int count);
    }

    boolean initialized = false;

    private float itemHeight = 125f;

    public LineTextView(Context context) {
        this(context, null);
    }

    public LineTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHighlightColor(ColorUtils.INSTANCE.withAlpha(ColorUtils.INSTANCE.getAccentColor(context), 0x60000000));


        applyLineCursor();
        // The dimension resource replaces the 125 px default before any layout uses it.
        itemHeight = (int) getResources().getDimension(R.dimen.note_detail_item_height);
        textPadding = (int) getResources().getDimension(R.dimen.text_padding);

        attachTextWatcher();
    }


    /**
     * Reflection handles shared by every instance, so each lookup is only paid once.
     */
    private static Method createEditorMethod = null;
    private static Field editorField = null;
    private static Field cursorDrawableField = null;

    /**
     * Forces the hidden editor to exist, then writes a new drawable into slots 0 and 1 of its
     * cursor drawable array. Any exception, such as a missing member on a given platform version,
     * is swallowed and the default cursor stays.
     */
    private void applyLineCursor() {
        try {
            if (createEditorMethod == null) {
                createEditorMethod = TextView.class.getDeclaredMethod("createEditorIfNeeded");
            }
            if (createEditorMethod != null) {
                createEditorMethod.setAccessible(true);
                createEditorMethod.invoke(this);
            } else {
                return;
            }
            if (editorField == null) {
                editorField = TextView.class.getDeclaredField("mEditor");
            }
            if (editorField != null) {
                editorField.setAccessible(true);
            } else {
                return;
            }

            if (cursorDrawableField == null) {
                cursorDrawableField = Class.forName("android.widget.Editor").getDeclaredField("mCursorDrawable");
            }
            if (cursorDrawableField != null) {
                cursorDrawableField.setAccessible(true);
            } else {
                return;
            }

            int lineHeight = ScreenUtils.dpToPx(NoteUtils.getEditorFontSize() * 1.11f);
            Array.set(cursorDrawableField.get(editorField.get(this)), 0, new LineSpaceCursorDrawable(getContext(), lineHeight));
            Array.set(cursorDrawableField.get(editorField.get(this)), 1, new LineSpaceCursorDrawable(getContext(), lineHeight));
        } catch (Exception ignored) {
        }
    }

    TextWatcher externalWatcher;

    private android.text.TextWatcher internalWatcher;

    public void attachTextWatcher() {
        if (internalWatcher == null) {
            internalWatcher = new android.text.TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    if (externalWatcher != null) {
                        externalWatcher.beforeTextChanged(s, start, count, after);
                    }
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        // Setting different values first makes the following call count as a
                        // change, since TextView only rebuilds its layout when the spacing values
                        // differ.
                        setLineSpacing(0, 1.0f);
                        setLineSpacing(itemHeight, 0);
                        setIncludeFontPadding(false);
                        setGravity(Gravity.CENTER_VERTICAL);
                        // With itemHeight 125 and text size 45, top padding is 40 and bottom
                        // padding is 40 minus textPadding.
                        int padding = (int) (((itemHeight - getTextSize())) * 0.5f);
                        setPadding(getPaddingLeft(), padding, getPaddingRight(), padding - textPadding);

                        if (externalWatcher != null) {
                            externalWatcher.onTextChanged(s, start, before, count);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (externalWatcher != null) {
                        externalWatcher.afterTextChanged(s);
                    }
                }
            };
        }
        // Reuses the same internal watcher object, so detachTextWatcher can remove exactly what
        // was added.
        addTextChangedListener(internalWatcher);
    }

    /**
     * Only swaps the target that events are forwarded to; registration is unchanged.
     */
    public void setTextWatcher(TextWatcher watcher) {
        this.externalWatcher = watcher;
    }

    public void detachTextWatcher() {
        if (internalWatcher != null) {
            removeTextChangedListener(internalWatcher);
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Runs once per view, after the first draw, so the row layout applies even before any text
        // change; requestLayout and invalidate then measure and draw again with it.
        if (!initialized) {
            initialized = true;
            setIncludeFontPadding(false);
            setGravity(Gravity.CENTER_VERTICAL);
            setLineSpacing(itemHeight, 0);
            int padding = (int) (((itemHeight - getTextSize())) * 0.5f);
            setPadding(getPaddingLeft(), padding, getPaddingRight(), padding - textPadding);
            requestLayout();
            invalidate();
        }

    }

    /**
     * The new height is used at the next text change, since the one-time setup in onDraw has
     * usually run already.
     */
    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
        applyLineCursor();
    }
}
