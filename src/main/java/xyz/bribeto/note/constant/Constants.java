/*
 * Holds shared constants. Its static initializer compares a fixed package name character by
 * character against an int code table and stores the result in packageMatches.
 */
package xyz.bribeto.note.constant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import xyz.bribeto.note.annotation.ProguardKeep;

public class Constants {

    @ProguardKeep
    private final static String warning = "警告！根据网络安全法，破解、盗版、编译重打包应用属于违法行为，已经有多起相关的犯罪案例，切勿以身犯险！！！";

    /**
     * U+200B zero-width space, boxed as a Character.
     */
    public static final Character zeroWidthSpace = (char) 0x200B;
    public static final Character ideographicSpace = (char) 12288;// 中文全角空格

    private static final int[] packageNameCodes = {
            120,
            121,
            122,
            46,
            104,
            97,
            110,
            107,
            115,
            46,
            110,
            111,
            116,
            101,
            46,
            112,
            114,
            111
    };
    public static boolean packageMatches = false;
    public static boolean extraFlag = false;

    static {
        String packageName = "xyz.bribeto.note";
        char[] chars = packageName.toCharArray();
        int i = 0;
        int match = 0;
        // The loop runs only when both lengths are equal; otherwise match stays 0 and
        // packageMatches ends false.
        while (packageNameCodes.length == chars.length && i < chars.length) {
            if (chars[i] == packageNameCodes[i]) {
                match++;
            }
            i++;
        }
        // True only if every position matched; one differing character leaves match short of the
        // table length.
        packageMatches = match == packageNameCodes.length;
    }

    /**
     * These nested classes and the annotation declare no members here.
     */
    public static class Actions {
    }

    public static class SP {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface NoteViewType {
    }

    public static class Extras {
    }

    public static class FabTag {
    }

    public static class Url {
    }

    public static class WebDav {
    }
}
