/*
 * Stand-in for the android-opencc library (com.github.qichuan:android-opencc, OpenCC through JNI),
 * no part of the app. Hands the text on to opencc4j (com.github.houbb:opencc4j), which needs no
 * native library or data files: T2S -> ZhConverterUtil.toSimple, S2T -> ZhConverterUtil.toTraditional.
 */
package com.zqc.opencc.android.lib;

import android.content.Context;

import com.github.houbb.opencc4j.util.ZhConverterUtil;

public class ChineseConverter {
    private ChineseConverter() {
    }

    /** Converts text; context is not needed by opencc4j. Null or empty text comes back as it is. */
    public static String convert(String text, ConversionType conversionType, Context context) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        return conversionType == ConversionType.S2T
                ? ZhConverterUtil.toTraditional(text)
                : ZhConverterUtil.toSimple(text);
    }
}
