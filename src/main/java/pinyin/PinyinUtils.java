package pinyin;

import java.util.HashMap;
import java.util.Map;

import speech.search.ChineseNumerals;

/** Number words for the speech search. */
public final class PinyinUtils {
    private static final String[] DIGITS = new String[10];
    private static final String[] UNITS = new String[]{"", "十", "百", "千"};
    private static final String TEN_THOUSAND;

    static {
        // Digit words come from the shared numeral table (value -> character).
        Map<Integer, String> words = new HashMap<>();
        // The table maps word to value and is inverted here. A value with several words keeps
        // whichever word is iterated last.
        for (Object key : ChineseNumerals.chineseNumerals.keySet()) {
            words.put((Integer) ChineseNumerals.chineseNumerals.get(key), (String) key);
        }
        for (int i = 0; i < 10; i++) {
            // A digit missing from the table leaves null, which a StringBuilder appends as "null".
            DIGITS[i] = words.get(i);
        }
        UNITS[1] = words.get(10);
        UNITS[2] = words.get(100);
        UNITS[3] = words.get(1000);
        TEN_THOUSAND = words.get(10000);
    }

    private PinyinUtils() {
    }

    /**
     * Digits as Chinese number words: "5" gives 五, "12" 十二, "20" 二十, "105" 一百零五,
     * "1080" 一千零八十, "0" 零. Leading zeros are dropped ("007" gives 七). Numbers of nine or
     * more digits, and text that is not all ASCII digits, are read digit by digit.
     */
    public static String numberToText(String digits) {
        // Null or empty input gives "".
        if (digits == null || digits.isEmpty()) {
            return "";
        }
        for (int i = 0; i < digits.length(); i++) {
            char c = digits.charAt(i);
            if (c < '0' || c > '9') {
                return readDigits(digits);
            }
        }
        // "007" becomes "7". An all-zero input becomes "" and is read as 零.
        String trimmed = digits.replaceFirst("^0+", "");
        if (trimmed.isEmpty()) {
            return DIGITS[0];
        }
        // Eight digits is at most 99,999,999. That fits an int and needs no unit above 万.
        if (trimmed.length() > 8) {
            return readDigits(trimmed);
        }
        int value = Integer.parseInt(trimmed);
        int high = value / 10000;
        int low = value % 10000;
        StringBuilder sb = new StringBuilder();
        if (high > 0) {
            sb.append(readBelowTenThousand(high, true)).append(TEN_THOUSAND);
            if (low > 0) {
                // A low part under 1000 needs 零 after 万. 10005 gives 一万零五, and 10500 gives 一万零五百.
                if (low < 1000) {
                    sb.append(DIGITS[0]);
                }
                // Here 十 keeps its 一. 100010 gives 十万零一十.
                sb.append(readBelowTenThousand(low, false));
            }
        } else {
            sb.append(readBelowTenThousand(low, true));
        }
        return sb.toString();
    }

    /** 1..9999; a leading 一十 is said 十 only at the very start of the number. */
    private static String readBelowTenThousand(int value, boolean atStart) {
        StringBuilder sb = new StringBuilder();
        boolean zeroPending = false;
        for (int unit = 3; unit >= 0; unit--) {
            // The place values are 1000, 100, 10 and 1.
            int pow = (int) Math.pow(10, unit);
            int digit = value / pow % 10;
            if (digit == 0) {
                // Leading zeros are silent. A run of inner zeros gives one 零, and trailing zeros
                // give none, so 1000 gives 一千.
                if (sb.length() > 0) {
                    zeroPending = true;
                }
                continue;
            }
            if (zeroPending) {
                sb.append(DIGITS[0]);
                zeroPending = false;
            }
            // Only a number starting with 1x drops the 一. 12 gives 十二, but 112 gives 一百一十二.
            if (!(unit == 1 && digit == 1 && sb.length() == 0 && atStart)) {
                sb.append(DIGITS[digit]);
            }
            sb.append(UNITS[unit]);
        }
        return sb.toString();
    }

    private static String readDigits(String text) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Non-digits are kept as they are. "A3" gives "A三".
            sb.append(c >= '0' && c <= '9' ? DIGITS[c - '0'] : String.valueOf(c));
        }
        return sb.toString();
    }
}
