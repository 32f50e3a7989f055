/*
 * Builds keyword-highlighted snippets for display: highlightKeyword escapes the keyword with
 * escapeRegex so it matches literally and case-insensitively, shortens long text to start near the
 * first hit, and colours every hit with a ForegroundColorSpan.
 */
package xyz.bribeto.note.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import xyz.bribeto.note.annotation.ProguardKeep;

public class KeywordUtil {

    @ProguardKeep
    private static final String warning = "警告！根据网络安全法，破解、盗版、编译重打包应用属于违法行为，已经有多起相关的犯罪案例，切勿以身犯险！！！";

    /**
     * Returns the text unchanged when nothing matches or any step throws. Example: a first match
     * at index 20 cuts the text to substring(15), keeping five characters before it; a first match
     * at index 10 or less keeps the whole text.
     */
    public static CharSequence highlightKeyword(int color, String text, String keyword) {
        keyword = escapeRegex(keyword);
        try {
            Pattern pattern = Pattern.compile(keyword, Pattern.CASE_INSENSITIVE);
            Matcher highlightMatcher = pattern.matcher(text);
            if (highlightMatcher.find()) {
                int fromKeyword = highlightMatcher.start();
                if (fromKeyword > 10) {
                    // 只保留关键字前面的少量内容
                    text = text.substring(fromKeyword - 5);
                }
                SpannableString highlighted = new SpannableString(text.trim());
                // Matching runs again on the trimmed copy because the cut and the trim both shift
                // offsets, and the spans must use positions in the returned string.
                Matcher matcher = pattern.matcher(highlighted);
                int from = -1;
                while (matcher.find()) {
                    int start = matcher.start();
                    if (from < 0) {
                        from = start;
                    }
                    int end = matcher.end();
                    highlighted.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                return highlighted;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    public static String escapeRegex(String regex) {

        if (!TextUtils.isEmpty(regex)) {
            // The backslash comes first so the backslashes added for later characters are not
            // escaped again; for example "a.b" becomes "a\.b". Null or empty input is returned as
            // is.
            String[] specialChars = {
                    "\\",
                    "$",
                    "(",
                    ")",
                    "*",
                    "+",
                    ".",
                    "[",
                    "]",
                    "?",
                    "^",
                    "{",
                    "}",
                    "|"
            };
            for (String key : specialChars) {
                if (regex.contains(key)) {
                    regex = regex.replace(key, "\\" + key);
                }
            }
        }
        return regex;
    }


}
