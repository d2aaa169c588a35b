package com.garnonix.db.interfaces;

import java.util.Map;

/** A text translator. */
public interface Translationer {
    /** Frees what the translator holds; it needs setting up again afterwards. */
    void release();

    /**
     * Translates sourceText (lines separated by separator) from srcLang (empty: detect) to
     * targetLang; returns source line to translated line, empty when nothing was translated.
     */
    Map<String, String> translation(String sourceText, String srcLang, String targetLang, String separator);
}
