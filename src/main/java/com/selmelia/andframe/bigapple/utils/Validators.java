package com.selmelia.andframe.bigapple.utils;

import java.util.Collection;

/**
 * Static validation helpers (emptiness checks on strings and collections).
 */
public class Validators {

    protected Validators() {
    }

    /**
     * @return true when the string is null or has length 0 (callers trim beforehand when needed)
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * @return true when the collection is null or has no elements
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
