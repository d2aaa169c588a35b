/*
 * Holds a word with its pinyin and first-letter forms. A shared table maps each single Chinese
 * numeral character to its value: the digits zero to nine and the multipliers ten, hundred,
 * thousand and ten thousand.
 */
package speech.search;

import java.util.HashMap;

public final class ChineseNumerals {
    public String word;
    public String pinyin;
    public String firstLetters;

    /**
     * Raw map filled once at class load. Lookups return Object, so callers must cast to Integer,
     * and a character not in the table gives null.
     */
    public static HashMap chineseNumerals;

    static {
        chineseNumerals = new HashMap();
        chineseNumerals.put("零",0);
        chineseNumerals.put("一",1);
        chineseNumerals.put("二",2);
        chineseNumerals.put("三",3);
        chineseNumerals.put("四",4);
        chineseNumerals.put("五",5);
        chineseNumerals.put("六",6);
        chineseNumerals.put("七",7);
        chineseNumerals.put("八",8);
        chineseNumerals.put("九",9);
        chineseNumerals.put("十",10);
        chineseNumerals.put("百",100);
        chineseNumerals.put("千",1000);
        chineseNumerals.put("万",10000);
    }

    public ChineseNumerals(String word, String pinyin, String firstLetters) {
        this.word = word;
        this.pinyin = pinyin;
        this.firstLetters = firstLetters;
    }
}
