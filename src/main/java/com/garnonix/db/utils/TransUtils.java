package com.garnonix.db.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import java.util.Locale;

/** Language and text checks of the translation. */
public final class TransUtils {
    private TransUtils() {
    }

    /**
     * The translation target language: the language of the context's configuration as a Google
     * code ("en", "ms", "zh-CN", "zh-TW"...), or defLang when it has none.
     */
    public static String getDstLang(Context context, String defLang) {
        // Without a context, or when the configuration has no locales, the process default locale
        // is used.
        Locale locale = Locale.getDefault();
        if (context != null) {
            Configuration config = context.getResources().getConfiguration();
            if (!config.getLocales().isEmpty()) {
                locale = config.getLocales().get(0);
            }
        }
        String language = locale.getLanguage();
        if (TextUtils.isEmpty(language)) {
            return defLang;
        }
        // Only Chinese needs the script or region; other languages are returned as the bare
        // language code.
        if (!"zh".equals(language)) {
            return language;
        }
        String country = locale.getCountry();
        // Traditional when the script is Hant or the region is Taiwan, Hong Kong or Macau. Every
        // other zh locale, including zh with no region, gives zh-CN.
        boolean traditional = "Hant".equals(locale.getScript()) || "TW".equals(country) || "HK".equals(country)
                || "MO".equals(country);
        return traditional ? "zh-TW" : "zh-CN";
    }

    /** True when the text has a CJK unified ideograph. */
    public static boolean isContainChinese(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // The range is U+4E00 to U+9FA5 only, so extension ideographs and CJK punctuation do
            // not count.
            if (c >= '\u4e00' && c <= '\u9fa5') {
                return true;
            }
        }
        return false;
    }

    /** True when the text has a lower-case letter. */
    public static boolean isContainLowerCase(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (Character.isLowerCase(text.charAt(i))) {
                return true;
            }
        }
        return false;
    }
}
