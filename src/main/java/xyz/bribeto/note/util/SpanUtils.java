/*
 * The chained calls share one builder and the start offset that append moves. create returns that
 * same builder, so appending after create still changes the text already returned.
 */
package xyz.bribeto.note.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;

/**
 * Builds styled text piece by piece: each setter styles the piece appended last.
 * <pre>
 * new SpanUtils().append("a").setUnderline().append("b").create();
 * </pre>
 */
public class SpanUtils {

    private final SpannableStringBuilder builder = new SpannableStringBuilder();
    private int start;

    public SpanUtils append(CharSequence text) {
        // start is set before appending, so it is the length before this piece; an empty piece
        // makes any later span empty.
        start = builder.length();
        builder.append(text);
        return this;
    }

    public SpanUtils newLine() {
        return append("\n");
    }

    public SpanUtils setUnderline() {
        return setSpan(new UnderlineSpan());
    }

    public SpanUtils setClickSpan(ClickableSpan clickSpan) {
        return setSpan(clickSpan);
    }

    private SpanUtils setSpan(Object span) {
        // EXCLUSIVE_EXCLUSIVE keeps later appends out of this span: with "a" underlined, appending
        // "b" leaves "b" plain.
        builder.setSpan(span, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public CharSequence create() {
        return builder;
    }
}
