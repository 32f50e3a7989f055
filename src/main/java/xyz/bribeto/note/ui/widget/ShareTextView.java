package xyz.bribeto.note.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;

public class ShareTextView extends AppCompatTextView {

    private static final float CJK_PUNCTUATION_TRAIL_GAP = 20.0F;
    private static final float JUSTIFY_TAIL_THRESHOLD_RATIO = 3.0F;
    private static final String MARK_NEWLINE = String.valueOf('\u0002');
    private static final String MARK_END = String.valueOf('\u0003');
    public static final String SEPARATOR = String.valueOf('\u0001');

    private float fontSpace;
    private float indent;
    private Paint underlinePaint = new Paint(getPaint());
    private Paint highlightPaint = new Paint(getPaint());
    private String text;
    private int lineHeight;
    private int paragraphHeight;
    private int baselineOffset;
    private float underlineOffset;
    private int contentHeight;

    private ArrayList<LinePar> lines = new ArrayList<>();

    private float widthDigit = -1;

    private float widthCjk = -1;
    private float widthAhnuFJL = -1;
    private float widthBdgopqE = -1;
    private float widthCes = -1;
    private float widthF = -1;
    private float widthIjl = -1;
    private float widthKxz = -1;
    private float widthMw = -1;
    private float widthVy = -1;
    private float widthW = -1;
    private float widthAcpuv = -1;
    private float widthBkrx = -1;
    private float widthD = -1;
    private float widthGoq = -1;
    private float widthHn = -1;
    private float widthI = -1;
    private float widthRt = -1;
    private float widthStyz = -1;
    private float widthHangul = -1;

    private static class LinePar {
        public int start;
        public int end;
        public boolean justify;
        public boolean blank;
        public int gapCount;
    }

    private float measureChar(Paint paint, final String line, int start, int end) {
        char ch = line.charAt(start);

        if (ch >= 48 && ch <= 57) {
            if (widthDigit == -1) {
                widthDigit = paint.measureText(line, start, end);
            }
            return widthDigit;
        } else if (ch >= 13101 && ch <= 42559 || ch >= 63172 && ch <= 64255) {
            if (widthCjk == -1) {
                widthCjk = paint.measureText(line, start, end);
            }
            return widthCjk;
        } else if (ch >= 44032 && ch <= 55203) {
            if (widthHangul == -1) {
                widthHangul = paint.measureText(line, start, end);
            }
            return widthHangul;
        } else if (ch != 97 && ch != 104 && ch != 110 && ch != 117 && ch != 70 && ch != 74 && ch != 76) {
            if (ch != 99 && ch != 101 && ch != 115) {
                if (ch != 98 && ch != 100 && ch != 103 && ch != 111 && ch != 112 && ch != 113 && ch != 69) {
                    if (ch == 102) {
                        if (widthF == -1) {
                            widthF = paint.measureText(line, start, end);
                        }
                        return widthF;
                    } else if (ch != 105 && ch != 106 && ch != 108) {
                        if (ch != 107 && ch != 120 && ch != 122) {
                            if (ch != 109 && ch != 77 && ch != 87) {
                                if (ch != 114 && ch != 116) {
                                    if (ch != 118 && ch != 121) {
                                        if (ch == 119) {
                                            if (widthW == -1) {
                                                widthW = paint.measureText(line, start, end);
                                            }
                                            return widthW;
                                        } else if (ch != 65 && ch != 67 && ch != 80 && ch != 85 && ch != 86) {
                                            if (ch != 66 && ch != 75 && ch != 82 && ch != 88) {
                                                if (ch == 68) {
                                                    if (widthD == -1) {
                                                        widthD = paint.measureText(line, start, end);
                                                    }
                                                    return widthD;
                                                } else if (ch != 71 && ch != 79 && ch != 81) {
                                                    if (ch != 72 && ch != 78) {
                                                        if (ch == 73) {
                                                            if (widthI == -1) {
                                                                widthI = paint.measureText(line, start, end);
                                                            }
                                                            return widthI;
                                                        } else if (ch != 83 && ch != 84 && ch != 89 && ch != 90) {
                                                            return paint.measureText(line, start, end);
                                                        } else {
                                                            if (widthStyz == -1) {
                                                                widthStyz = paint.measureText(line, start, end);
                                                            }
                                                            return widthStyz;
                                                        }
                                                    } else {
                                                        if (widthHn == -1) {
                                                            widthHn = paint.measureText(line, start, end);
                                                        }
                                                        return widthHn;
                                                    }
                                                } else {
                                                    if (widthGoq == -1) {
                                                        widthGoq = paint.measureText(line, start, end);
                                                    }
                                                    return widthGoq;
                                                }
                                            } else {
                                                if (widthBkrx == -1) {
                                                    widthBkrx = paint.measureText(line, start, end);
                                                }
                                                return widthBkrx;
                                            }
                                        } else {
                                            if (widthAcpuv == -1) {
                                                widthAcpuv = paint.measureText(line, start, end);
                                            }
                                            return widthAcpuv;
                                        }
                                    } else {
                                        if (widthVy == -1) {
                                            widthVy = paint.measureText(line, start, end);
                                        }
                                        return widthVy;
                                    }
                                } else {
                                    if (widthRt == -1) {
                                        widthRt = paint.measureText(line, start, end);
                                    }
                                    return widthRt;
                                }
                            } else {
                                if (widthMw == -1) {
                                    widthMw = paint.measureText(line, start, end);
                                }
                                return widthMw;
                            }
                        } else {
                            if (widthKxz == -1) {
                                widthKxz = paint.measureText(line, start, end);
                            }
                            return widthKxz;
                        }
                    } else {
                        if (widthIjl == -1) {
                            widthIjl = paint.measureText(line, start, end);
                        }
                        return widthIjl;
                    }
                } else {
                    if (widthBdgopqE == -1) {
                        widthBdgopqE = paint.measureText(line, start, end);
                    }
                    return widthBdgopqE;
                }
            } else {
                if (widthCes == -1) {
                    widthCes = paint.measureText(line, start, end);
                }
                return widthCes;
            }
        } else {
            if (widthAhnuFJL == -1) {
                widthAhnuFJL = paint.measureText(line, start, end);
            }
            return widthAhnuFJL;
        }
    }

    private int measureLine(final String line, Paint paint, float charSpacing, boolean trailingTokenEdge, char... tailAsciiNext) {
        if (line == null || line.equals("") || paint == null) return 0;
        int length = line.length();
        int chLen;
        int[] chLength = new int[1];
        int totalWidth = 0;

        for (int i = 0; i < length; i = chLen) {
            char ch = line.charAt(i);

            nextChar(line, i, chLength);
            chLen = chLength[0];
            float charW;
            if (isMarker(ch)) {
                charW = paint.getTextSize() * 2;
            } else {
                charW = measureChar(paint, line, i, chLen);
            }
            totalWidth += (int) charW;

            int last = length - 1;
            // spacing follows every non-alphanumeric char, and an alphanumeric run ending before a non-space separator
            if ((i != last || trailingTokenEdge) && !isAsciiAlnum(ch)
                    || i == last && isAsciiAlnum(ch) && tailAsciiNext != null && tailAsciiNext.length > 0
                    && !isAsciiAlnum(tailAsciiNext[0]) && tailAsciiNext[0] != ' ') {
                totalWidth += charSpacing;
            }
        }
        return totalWidth;
    }

    private static boolean isClosingPunctuation(char ch) {
        return '，' == ch || '、' == ch || '。' == ch || '：' == ch || '！' == ch || '？' == ch ||
                '》' == ch || '〉' == ch || '〕' == ch || '］' == ch || '”' == ch || '’' == ch || '）' == ch || '】' == ch || '｝' == ch || '」' == ch || '』' == ch || '〗' == ch || '；' == ch;
    }

    private static boolean isOpeningCjkBracket(char ch) {
        return '《' == ch || '〈' == ch || '〔' == ch || '［' == ch || '“' == ch || '‘' == ch || '（' == ch || '【' == ch || '｛' == ch || '「' == ch || '『' == ch || '〖' == ch;
    }

    private static boolean isAsciiAlnum(char ch) {
        return ch >= 48 && ch <= 57 || ch >= 97 && ch <= 122 || ch >= 65 && ch <= 90;
    }

    private static boolean isCjkPunctuation(char ch) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(ch);
        return block == Character.UnicodeBlock.GENERAL_PUNCTUATION || block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION || block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
    }

    private static boolean isAsciiPunctuation(char ch) {
        return ch >= 33 && ch <= 47 || ch >= 58 && ch <= 64 || ch >= 91 && ch <= 96 || ch >= 123 && ch <= 126;
    }

    private static boolean isMarker(char ch) {
        return ch == MARK_NEWLINE.charAt(0) || ch == MARK_END.charAt(0) || ch == SEPARATOR
                .charAt(0);
    }

    private static boolean isOpeningBracket(char ch) {
        return ch == '“' || ch == '《' || ch == '（' || ch == '【' || ch == '(' || ch == '<' || ch == '[' || ch == '{' || ch == '〈' || ch == '〔' || ch == '［' || ch == '‘' || ch == '｛' || ch == '「' || ch == '『' || ch == '〖';
    }

    private static boolean isPunctuation(char ch) {
        return isAsciiPunctuation(ch) || isCjkPunctuation(ch);
    }

    private static boolean isEndMark(char ch) {
        return ch == MARK_END.charAt(0);
    }

    private static boolean isClosingBracket(char ch) {
        return ch == '”' || ch == '》' || ch == '）' || ch == '】' || ch == ')' || ch == '>' || ch == ']' || ch == '}';
    }

    private static String nextChar(final String s, int i, int[] curCharLen) {
        String curChar;
        int charLen;
        int thisIntCharLen;
        int codePoint = s.codePointAt(i);
        thisIntCharLen = Character.charCount(codePoint);
        if (thisIntCharLen == 1) {
            curChar = String.valueOf(s.charAt(i));
        } else {
            curChar = String.valueOf(Character.toChars(codePoint));
        }
        charLen = thisIntCharLen;
        if (curCharLen != null) {
            curCharLen[0] = charLen + i;
        }
        return curChar;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (text == null || text.equals("")) {
            return;
        }

        drawLines(lines, text, canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        ArrayList<LinePar> lines = splitLines(text);
        this.lines.clear();
        if (lines != null) this.lines.addAll(lines);

        lineHeight = getLineHeight();
        paragraphHeight = lineHeight;
        baselineOffset = getPaddingTop() - getPaint().getFontMetricsInt().ascent;
        underlineOffset = baselineOffset + getPaint().getFontMetrics().descent;
        contentHeight = 0;
        for (LinePar p : this.lines) {
            contentHeight += p.blank ? paragraphHeight : lineHeight;
        }

        setMeasuredDimension(getMeasuredWidth(),
                contentHeight + getPaddingBottom() + getPaddingTop());

    }

    private void addLine(int start, int end, ArrayList<LinePar> lines, boolean highlight) {
        createLine(start, end, false, lines, highlight);
    }

    private void createLine(int start, int end, boolean blank, ArrayList<LinePar> lines, boolean highlight) {
        if (lines == null) return;
        LinePar p = new LinePar();
        if (blank) {
            p.blank = true;
        } else {
            p.justify = highlight;
            p.start = start;
            p.end = end;
            float sub = Math.abs(getMeasuredWidth() - measureLine(text.substring(start, end + 1),
                    getPaint(), fontSpace, false));
            // nearly full lines get their gaps spread to fill the width
            if (sub < getTextSize() * JUSTIFY_TAIL_THRESHOLD_RATIO) {
                int trueLen = 0;
                int len = 0;
                int pos = start;
                int[] chLength = new int[1];
                while (pos < end) {
                    char c = text.charAt(pos);
                    nextChar(text, pos, chLength);
                    len = chLength[0];
                    pos = len;
                    if (!isAsciiAlnum(c)) {
                        trueLen += 1;
                    }
                }
                if (trueLen > 0) {
                    p.gapCount = trueLen;
                }
            }
        }
        lines.add(p);
    }

    private void addBlankLine(ArrayList<LinePar> lines) {
        createLine(0, 0, true, lines, false);
    }

    public ShareTextView(Context context) {
        super(context);
    }

    public ShareTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private ArrayList<LinePar> splitLines(final String text) {
        if (text == null || text.isEmpty()) return null;

        int maxWidth = getMeasuredWidth();

        ArrayList<LinePar> lines = new ArrayList<LinePar>();

        int length = text.length();
        int[] chLength = new int[1];
        boolean hasNewLine = false;
        int endIndex = -1;
        int startIndex = 0;
        boolean markLine = false;
        int i = 0;
        int width = 0;

        while (i < length) {
            char ch = text.charAt(i);
            String curChar = nextChar(text, i, chLength);
            int nextIndex = chLength[0];
            int charEnd = nextIndex - 1;
            int prevIndex = i - 1;
            boolean isLast = nextIndex == length;

            if (ch != '\n') {
                if (isMarker(ch)) {
                    hasNewLine = true;
                }

                float charWidth;
                if (isLast) {
                    charWidth = measureLine(curChar, getPaint(), fontSpace, false);
                } else {
                    charWidth = measureLine(curChar, getPaint(), fontSpace, true, text.charAt(nextIndex));
                }

                // a marked line starts at the indent
                width = (int) ((width == 0 && markLine ? (int) indent : width) + Math.ceil(charWidth));

                if (width >= maxWidth && i > startIndex) {
                    // pick the last index kept on this line, avoiding breaks inside words and around brackets
                    if (!isOpeningBracket(ch)) {
                        if (!isLast && isClosingBracket(ch)) {
                            char c = text.charAt(nextIndex);
                            if (!isPunctuation(c) || isOpeningBracket(c)) {
                                nextIndex = charEnd;
                            }
                        } else if (isPunctuation(ch)) {
                            nextIndex = charEnd;
                        } else {
                            boolean alnum = isAsciiAlnum(ch);
                            int breakIndex = -1;
                            if (alnum) {
                                for (int j = prevIndex; j >= startIndex; j--) {
                                    if (!isAsciiAlnum(text.charAt(j))) {
                                        breakIndex = j + 1;
                                        break;
                                    }
                                }
                            }
                            if (alnum && breakIndex != -1 && breakIndex < i) {
                                nextIndex = breakIndex - 1;
                            } else if (prevIndex > startIndex && isOpeningBracket(text.charAt(prevIndex))) {
                                nextIndex = prevIndex - 1;
                            } else {
                                nextIndex = prevIndex;
                            }
                        }
                    } else {
                        nextIndex = prevIndex;
                    }

                    addLine(startIndex, nextIndex, lines, markLine);
                    nextIndex++;
                    startIndex = nextIndex;
                    markLine = hasNewLine;
                    width = 0;
                }

                if (nextIndex == length && startIndex < length) {
                    addLine(startIndex, charEnd, lines, markLine);
                }
                i = nextIndex;
                endIndex = charEnd;
            } else if (!isLast && text.charAt(nextIndex) == '\n') {
                i = nextIndex;
            } else {
                int gap = i - endIndex;
                if (!isLast && gap == 1) {
                    gap = hasNewLine && isMarker(text.charAt(nextIndex)) ? 0 : 1;
                } else {
                    gap -= 1;
                }

                if ((endIndex != -1) && (endIndex >= startIndex)) {
                    addLine(startIndex, endIndex, lines, markLine);
                }

                for (int j = 0; j < gap; j++) {
                    addBlankLine(lines);
                }

                startIndex = nextIndex;
                i = startIndex;
                hasNewLine = false;
                markLine = false;
                width = 0;
            }
        }

        return lines;
    }

    private void drawLines(ArrayList<LinePar> lines, final String text, Canvas canvas) {
        Paint paint;
        int yPos = 0;
        int startIndex, endIndex;
        float posX;
        int len = lines.size();
        String curChar;
        char ch;
        boolean markLine = false;
        boolean gapOnTail;
        int gapVal;
        LinePar par;
        int chLen;
        int[] chLength = new int[1];
        for (int i = 0; i < len; i++) {
            par = lines.get(i);
            if (par.blank) {
                yPos += paragraphHeight;
                markLine = false;
            } else {
                startIndex = par.start;
                endIndex = par.end;
                gapVal = par.gapCount;
                gapOnTail = isClosingPunctuation(text.charAt(endIndex));

                posX = par.justify ? indent : 0;

                for (int pos = startIndex; pos <= endIndex; pos = chLen) {
                    ch = text.charAt(pos);
                    curChar = nextChar(text, pos, chLength);
                    chLen = chLength[0];
                    boolean lastChar = chLen > endIndex;

                    if (isMarker(ch)) {
                        markLine = isEndMark(ch);
                    } else {
                        if (pos == startIndex && isOpeningCjkBracket(text.charAt(startIndex))) {
                            posX -= CJK_PUNCTUATION_TRAIL_GAP;
                        }

                        paint = getPaint();
                        paint.setColor(getCurrentTextColor());
                        if (markLine) {
                            paint = highlightPaint;
                        }
                        canvas.drawText(curChar, posX, baselineOffset + yPos, paint);
                    }

                    if (lastChar) {
                        float measureLine = measureLine(curChar, getPaint(), fontSpace, false);

                        posX += measureLine;
                    } else {
                        float charWidth = measureLine(curChar, getPaint(), fontSpace, true, text.charAt(chLen));
                        posX += charWidth;
                        if (gapVal > 0 && !isAsciiAlnum(ch)) {
                            float measureLine = measureLine(this.text.substring(chLen, endIndex + 1), getPaint(), fontSpace, false);
                            float restGapToPxVal = (getMeasuredWidth() - measureLine - posX);

                            if (gapOnTail) {
                                restGapToPxVal += CJK_PUNCTUATION_TRAIL_GAP;
                            }

                            posX += restGapToPxVal / gapVal;
                            gapVal--;
                        }
                    }
                }

                if (markLine) {
                    float dy = yPos + underlineOffset;
                    canvas.drawLine(indent, dy, posX, dy, underlinePaint);
                }
                yPos += lineHeight;
            }
        }
    }

    public void setFontSpace(float fontSpace) {
        this.fontSpace = fontSpace;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        this.text = text.toString();
        super.setText(this.text, BufferType.NORMAL);
    }
}
