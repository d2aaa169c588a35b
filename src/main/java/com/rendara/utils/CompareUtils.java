package com.rendara.utils;

import java.io.File;

/**
 * The comparisons SortComparator uses for its file and string kinds.
 */
public final class CompareUtils {
    private CompareUtils() {
    }

    /** Natural string order, nulls first. */
    public static int compareStrings(String a, String b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        // The comparison is case-sensitive, so "B" sorts before "a".
        return a.compareTo(b);
    }

    /** Files by name, nulls first. */
    public static int compareFiles(File a, File b) {
        // Only names are compared, so files with the same name in different folders compare equal.
        return compareStrings(a == null ? null : a.getName(), b == null ? null : b.getName());
    }
}
