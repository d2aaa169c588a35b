/*
 * Three category constants, CATEGORY_FAV, CATEGORY_HISTORY and CATEGORY_OTH, in ordinal order.
 */
package speech.search;

public enum CategoryType {
    CATEGORY_FAV,
    CATEGORY_HISTORY,
    CATEGORY_OTH
}
