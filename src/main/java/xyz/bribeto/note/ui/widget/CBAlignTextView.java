/*
 * Justifies text in a TextView by inserting extra spaces. Each wrapped line gets spaces after its
 * punctuation and one space at its break point, so lines fill the width. setText keeps the
 * caller's text as realText and shows the spaced alignedText instead. refreshText builds
 * alignedText once the view has a width, and spaceIndexes records where spaces went so the copy
 * action can strip them before text reaches the clipboard. The ignoreChange flag tells setText
 * that a call came from refreshText and must not be aligned again.
 */
package xyz.bribeto.note.ui.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class CBAlignTextView extends AppCompatTextView {

    private static final String TAG = CBAlignTextView.class.getSimpleName();
    /**
     * Positions of inserted spaces within alignedText, in increasing order. The list is cleared on
     * each refresh.
     */
    private List<Integer> spaceIndexes = new ArrayList<>();
    /**
     * Characters after which spare spaces may be inserted: ASCII and full-width sentence
     * punctuation, plus closing brackets.
     */
    private static List<Character> punctuations = new ArrayList<>();

    static {
        punctuations.clear();
        punctuations.add(',');
        punctuations.add('.');
        punctuations.add('?');
        punctuations.add('!');
        punctuations.add(';');
        punctuations.add('\uFF0C');
        punctuations.add('\u3002');
        punctuations.add('\uff1F');
        punctuations.add('\uff01');
        punctuations.add('\uff1B');
        punctuations.add('\uff09');
        punctuations.add('\u3011');
        punctuations.add(')');
        punctuations.add(']');
        punctuations.add('}');
    }

    private String alignText(Paint paint, String str, int cn) {
        if (str == null || str.length() == 0) {
            return "";
        }
        String[] oneText = str.split("\\n");
        StringBuilder sb = new StringBuilder();
        for (String oneStr : oneText) {
            // Each hard line is aligned on its own. The offset argument is evaluated after the
            // newline is appended, so it equals that line's start in the final string once the
            // leading newline is deleted. It is 0 for the first line, and 11 for a second line
            // that follows a 10-character first line.
            sb.append('\n').append(alignLine(paint, oneStr, cn, sb.length() - 1));
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(0);
        }
        return sb.toString();
    }

    // Pads each wrapped line with spaces so it fills the available width; inserted positions are recorded in spaceIndexes
    private String alignLine(Paint paint, String str, int cn, int offset) {
        if (str == null || str.length() == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder(str);
        float cm = paint.measureText("中");
        float rm = paint.measureText(" ");
        // The width of a wide CJK glyph gives a lower bound on characters per line, so the scan
        // starts at oneLineCn instead of measuring from the first character. A width that holds
        // fewer than two such glyphs yields an empty line.
        int oneLineCn = (int) (cn / cm) - 1;
        int startPosition = 0;
        if (oneLineCn <= 0) {
            return "";
        }
        for (int endPosition = oneLineCn; endPosition < sb.length(); endPosition++) {
            float lineWidth = paint.measureText(sb.substring(startPosition, endPosition + 1));
            // One space width is held back so the space appended at the break still fits on the
            // line.
            if (lineWidth > cn - rm) {
                float remain = (cn - rm) - paint.measureText(sb.substring(startPosition, endPosition));
                List<Integer> punctuationPositions = new ArrayList<>();
                for (int i = startPosition; i < endPosition; i++) {
                    char c = sb.charAt(i);
                    if (punctuations.contains(c)) {
                        punctuationPositions.add(i + 1);
                    }
                }
                // Spare spaces are shared among the punctuation positions. With 5 spaces and 2
                // positions, the first position gets 5/2 = 2 and the second gets 3/1 = 3. deltaPS
                // shifts later positions by the number of spaces already inserted.
                int remainCn = (int) (remain / rm);
                int deltaPS = 0;
                if (punctuationPositions.size() > 0) {
                    for (int i = 0; i < punctuationPositions.size() && remainCn > 0; i++) {
                        int insertCount = remainCn / (punctuationPositions.size() - i);
                        int insertPs = punctuationPositions.get(i) + deltaPS;
                        for (int j = 0; j < insertCount; j++) {
                            int p = insertPs + j;
                            sb.insert(p, ' ');
                            deltaPS++;
                            spaceIndexes.add(p + offset);
                            remainCn--;
                        }
                    }
                }
                // The break space goes after the last character that fit. The next line starts
                // after that space, and the scan jumps ahead by the minimum line length.
                int insertPosition = endPosition + deltaPS;
                sb.insert(insertPosition, ' ');
                spaceIndexes.add(insertPosition + offset);
                endPosition = insertPosition + oneLineCn;
                startPosition = insertPosition + 1;
            }
        }
        return sb.toString();
    }

    /**
     * Maps full-width punctuation, CJK brackets and curly double quotes to their ASCII
     * equivalents.
     */
    public static String normalizePunctuation(String s) {
        return s.replace('\uFF0C', ',')
                .replace('\u3002', '.')
                .replace('\u3010', '[')
                .replace('\u3011', ']')
                .replace('\uff1F', '?')
                .replace('\uff01', '!')
                .replace('\uff08', '(')
                .replace('\uff09', ')')
                .replace('\u201c', '\"')
                .replace('\u201d', '\"');
    }

    private CharSequence realText;
    private CharSequence alignedText;
    private boolean paddingApplied;
    private boolean punctuationConvert;
    private boolean ignoreChange;

    private void refreshText(boolean forceChange) {
        if (realText == null) {
            realText = "";
        }
        // Nothing is aligned while the view is hidden or while a self-issued setText is pending.
        if (ignoreChange || getVisibility() != View.VISIBLE) {
            return;
        }

        spaceIndexes.clear();
        if (punctuationConvert) {
            realText = normalizePunctuation(realText.toString());
        }

        // With no width yet, alignment is retried after layout through post with forceChange, so
        // the result is set directly.
        if (getWidth() == 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    refreshText(true);
                }
            });
            return;
        }

        // On the first pass only, the text width shrinks by one space and the left padding grows
        // by the same amount. paddingApplied guards this so it happens once.
        if (!paddingApplied) {
            int spaceWidth = (int) getPaint().measureText(" ");
            alignedText = alignText(getPaint(), realText.toString(), getWidth() - getPaddingLeft() - getPaddingRight() - spaceWidth);
            setPadding(getPaddingLeft() + spaceWidth, getPaddingTop(), getPaddingRight(), getPaddingBottom());
            paddingApplied = true;
        } else {
            alignedText = alignText(getPaint(), realText.toString(), getWidth() - getPaddingLeft() - getPaddingRight());
        }
        // When forced, marks the next setText call as ours, so the aligned text is set without
        // being aligned again.
        ignoreChange = forceChange;
        if (forceChange) {
            setText(alignedText);
        }
    }

    private void copyText(String str) {
        ClipboardManager manager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // The selection is located by its first occurrence in alignedText. Inserted spaces inside
        // that range are removed from last to first, so earlier deletions do not shift positions
        // still to be removed.
        int startPosition = alignedText.toString().indexOf(str);
        int endPosition = startPosition + str.length();
        StringBuilder sb = new StringBuilder(str);
        for (int i = spaceIndexes.size() - 1; i >= 0; i--) {
            int p = spaceIndexes.get(i);
            if (p >= endPosition || p < startPosition) {
                continue;
            }
            sb.deleteCharAt(p - startPosition);
        }
        try {
            manager.setPrimaryClip(ClipData.newPlainText(null, sb.toString()));
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public CharSequence getRealText() {
        return realText;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // Copy is taken over here. The selected text is read through TextView's hidden
        // getTransformedText by reflection, cleaned and copied. The selection mode is then closed
        // with the hidden method whose name matches the API level. Copy is reported as handled
        // even when the view is not focused.
        if (id == android.R.id.copy) {
            if (this.isFocused()) {
                int selStart = this.getSelectionStart();
                int selEnd = this.getSelectionEnd();
                int min = Math.max(0, Math.min(selStart, selEnd));
                int max = Math.max(0, Math.max(selStart, selEnd));
                try {
                    Class superClass = TextView.class;
                    Method method = superClass.getDeclaredMethod("getTransformedText", int.class, int.class);
                    method.setAccessible(true);
                    CharSequence selectedText = (CharSequence) method.invoke(this, min, max);
                    copyText(selectedText.toString());
                    Method stopEditMode;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        stopEditMode = superClass.getDeclaredMethod("stopSelectionActionMode");
                    } else {
                        stopEditMode = superClass.getDeclaredMethod("stopTextActionMode");
                    }
                    stopEditMode.setAccessible(true);
                    stopEditMode.invoke(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return true;
        } else {
            return super.onTextContextMenuItem(id);
        }
    }

    public void setPunctuationConvert(boolean punctuationConvert) {
        this.punctuationConvert = punctuationConvert;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // spaceIndexes is still null when the superclass constructor calls setText, because field
        // initializers run after that constructor. Text set at that point passes through
        // unaligned.
        if (spaceIndexes == null) {
            super.setText(text, type);
            return;
        }
        // Text equal to alignedText, or flagged by ignoreChange, is shown as is and clears the
        // flag. Any other text becomes realText and is replaced by its aligned form.
        if (ignoreChange || text == null || text.equals(alignedText)) {
            ignoreChange = false;
        } else {
            realText = text;
            refreshText(false);
            text = alignedText;
        }
        super.setText(text, type);
    }

    public CBAlignTextView(Context context) {
        super(context);
    }

    public CBAlignTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
