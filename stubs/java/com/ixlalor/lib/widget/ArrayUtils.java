// Stand-in for the maker's UI library array helper, written from its callers in src/main/java.
package com.ixlalor.lib.widget;

import java.util.Collection;

public class ArrayUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
