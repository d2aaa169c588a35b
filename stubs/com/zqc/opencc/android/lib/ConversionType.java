/*
 * Stand-in for the android-opencc library (com.github.qichuan:android-opencc), no part of the app.
 * The conversions of the stand-in ChineseConverter.
 */
package com.zqc.opencc.android.lib;

/**
 * The library also has regional conversions, such as S2TW and S2HK.
 */
public enum ConversionType {
    /** Simplified Chinese to Traditional Chinese. */
    S2T,
    /** Traditional Chinese to Simplified Chinese. */
    T2S
}
