/*
 * When true, EasyAdapter logs create and bind durations in nanoseconds.
 */
package pub.hanks.easyadapter;

public class Debug {
    public static boolean enabled = false;
}
