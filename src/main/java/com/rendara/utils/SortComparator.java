/*
 * One Comparator class whose kind picks the comparison. Kind 0 compares File objects and kind 1
 * compares Strings through CompareUtils. Any other kind compares TitleData by the length of
 * getSrcText, shorter first, so kinds 2 and 3 order identically. As a raw Comparator it casts its
 * arguments, so values of the wrong type throw ClassCastException.
 */
package com.rendara.utils;

import com.melmeria.db.datas.TitleData;

import java.io.File;
import java.util.Comparator;

public final class SortComparator implements Comparator {

    public static final SortComparator FILE_COMPARATOR;
    public static final SortComparator STRING_COMPARATOR;
    public static final SortComparator TITLE_LENGTH_COMPARATOR;
    public static final SortComparator TITLE_LENGTH_COMPARATOR_ALT;

    private final int kind;

    @Override
    public final int compare(Object a, Object b) {
        int k = kind;
        // Length example: source texts "abc" and "abcde" give 3 - 5 = -2, so the shorter one sorts
        // first; equal lengths give 0.
        return k != 0? k != 1?
                ((TitleData) a).getSrcText().length() - ((TitleData) b).getSrcText().length() :
            CompareUtils.compareStrings((String) a, (String) b) :
        CompareUtils.compareFiles((File) a, (File) b);
    }

    static {
        FILE_COMPARATOR = new SortComparator(0);
        STRING_COMPARATOR = new SortComparator(1);
        TITLE_LENGTH_COMPARATOR = new SortComparator(2);
        TITLE_LENGTH_COMPARATOR_ALT = new SortComparator(3);
    }

    public SortComparator(final int kind) {
        this.kind = kind;
    }
}
