// Stand-in for the obfuscator helper that the state loops of three bindings call.
package com.efs.sdk.pa.a;

public final class _u6e7u6e1u6e2u6df {
    /**
     * Gives the state string's hash code; the bindings' switch labels are these hash codes.
     */
    public static int _ۧۧ۟ۦ_3(String state) {
        return state.hashCode();
    }
}
