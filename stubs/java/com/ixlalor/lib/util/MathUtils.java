// Stand-in for the maker's UI library math helper, written from its callers in src/main/java.
package com.ixlalor.lib.util;

public class MathUtils {

    public static float pow(float a, float b) {
        return (float) Math.pow(a, b);
    }
}
