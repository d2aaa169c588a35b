/*
 * Plain data holder that TranslationEntryDao maps to one table row; the DAO moves values in and
 * out only through these getters, setters and constructors.
 */
package com.garnonix.db.datas;

/**
 * One cached translation (greenDAO entity of table TRANSLATION_ENTRY, DAO
 * com.garnonix.db.gens.TranslationEntryDao): a source text, its language, the target language and
 * the translated text. One entry per source text and target language.
 */
public class TranslationEntry {
    /**
     * Null until the row is inserted. A null id is bound as NULL so SQLite picks the key, and the
     * DAO then writes the new row id here through updateKeyAfterInsert.
     */
    private Long id;
    private String srcText;
    private String srcLang;
    private String dstLang;
    private String translationText;

    public TranslationEntry() {
    }

    /**
     * The argument order matches the column order (id, source text, source language, target
     * language, translation) that readEntity passes its cursor values in.
     */
    public TranslationEntry(Long id, String srcText, String srcLang, String dstLang, String translationText) {
        this.id = id;
        this.srcText = srcText;
        this.srcLang = srcLang;
        this.dstLang = dstLang;
        this.translationText = translationText;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSrcText() {
        return srcText;
    }

    public void setSrcText(String srcText) {
        this.srcText = srcText;
    }

    public String getSrcLang() {
        return srcLang;
    }

    public void setSrcLang(String srcLang) {
        this.srcLang = srcLang;
    }

    public String getDstLang() {
        return dstLang;
    }

    public void setDstLang(String dstLang) {
        this.dstLang = dstLang;
    }

    public String getTranslationText() {
        return translationText;
    }

    public void setTranslationText(String translationText) {
        this.translationText = translationText;
    }

    @Override
    public String toString() {
        return "TranslationEntry{" + srcText + " [" + srcLang + "->" + dstLang + "] " + translationText + "}";
    }
}
