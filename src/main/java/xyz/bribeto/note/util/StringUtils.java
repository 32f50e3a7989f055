/*
 * String helpers for display width, emptiness checks, URL prefix detection, MD5 hex digests and
 * trimming a newline or zero-width space at either end. getDisplayWidth counts a character from
 * the listed CJK and punctuation blocks as two columns and any other character as one. isBlank and
 * stripTrailingNewline both treat U+200B as an empty placeholder.
 */
package xyz.bribeto.note.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import xyz.bribeto.note.annotation.ProguardKeep;

public class StringUtils {
    @ProguardKeep
    private static final String warning = "警告！根据网络安全法，破解、盗版、编译重打包应用属于违法行为，已经有多起相关的犯罪案例，切勿以身犯险！！！";

    /**
     * 获得实际的字符宽度，中文是英文的两个宽度
     */
    public static int getDisplayWidth(String s) {
        if (isEmpty(s)) {
            return 0;
        }
        int length = 0;
        for (int i = 0; i < s.length(); i++) {
            // Counts each UTF-16 unit: "ab中" gives 1 + 1 + 2 = 4.
            length += isWideChar(s.charAt(i)) ? 2 : 1;
        }
        return length;
    }


    /**
     * 根据条件判断是否是宽字符
     */
    private static boolean isWideChar(char ch) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(ch);
        // General punctuation such as dashes and curly quotes counts as wide, along with the CJK
        // blocks.
        if (block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
                || block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
                || block == Character.UnicodeBlock.GENERAL_PUNCTUATION) {
            return true;
        }
        return false;
    }


    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isHttpUrl(String str) {
        // Case-sensitive prefix test, so an upper-case scheme returns false.
        return str != null && (str.startsWith("http://") || str.startsWith("https://"));
    }


    public static boolean isBlank(String content) {
        // trim removes only characters up to U+0020, so a zero-width space needs its own check,
        // and it counts as blank only when it is the whole string.
        return (content == null || content.trim().length() == 0
                || "\u200B".equals(content));
    }

    public static String md5(String message) {
        if (message == null) message = "";
        String digest = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, UTF-8 on Android, so the digest depends
            // on that encoding.
            md.update(message.getBytes());
            byte[] bytes = md.digest();
            StringBuffer sb = new StringBuffer("");

            for (int offset = 0; offset < bytes.length; ++offset) {
                // Bytes are signed: adding 256 maps -1 to 255 ("ff"), and the padding turns 10
                // into "0a", giving 32 lowercase hex characters in all.
                int i = bytes[offset];
                if (i < 0) {
                    i += 256;
                }

                if (i < 16) {
                    sb.append("0");
                }

                sb.append(Integer.toHexString(i));
            }

            digest = sb.toString();
        } catch (NoSuchAlgorithmException ignored) {
        }

        // Returns the empty string if MD5 is unavailable.
        return digest;
    }

    public static String stripTrailingNewline(String s) {
        // Removes at most one final character, a newline or a zero-width space: "a\n\n" becomes
        // "a\n".
        return !isEmpty(s) && (s.endsWith("\n") || s.endsWith("\u200B")) ? s.substring(0, s.length() - 1) : s;
    }


    /**
     * 去掉头部换行
     */
    public static String trimLeadingNewlines(String toTrim) {
        int index = 0;
        // Only '\n' is skipped; toTrim must not be null, and a string made only of newlines
        // becomes empty.
        while (index < toTrim.length() && '\n' == toTrim.charAt(index)) {
            index++;
        }
        return toTrim.substring(index);
    }
}
