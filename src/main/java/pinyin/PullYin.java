package pinyin;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;

/**
 * Hanyu pinyin of Chinese text through pinyin4j. The speech search passes the shared output format
 * of utils.DensityHelper (upper case, no tone marks, "ü" written as "V": 中国 gives "ZHONG GUO").
 */
public final class PullYin {

    private PullYin() {
    }

    /**
     * Pinyin of str: each Chinese character becomes its first reading, separated by separator;
     * other characters are kept when retain is true. Returns str unchanged if pinyin4j refuses the
     * format, and "" for null.
     */
    public static String toPinyin(String str, HanyuPinyinOutputFormat format, String separator, boolean retain) {
        if (str == null) {
            return "";
        }
        try {
            return PinyinHelper.toHanYuPinyinString(str, format, separator, retain);
        } catch (Exception e) {
            return str;
        }
    }
}
