package com.melmeria.datas;

/**
 * A pinyin wildcard pattern of the similarity search ("* A B *") with the number of syllables it
 * combines. Equal when the patterns are equal.
 */
public class WordModel {
    private final String wordModel;
    private final int num;

    public WordModel(String wordModel, int num) {
        this.wordModel = wordModel;
        this.num = num;
    }

    public String getWordModel() {
        return wordModel;
    }

    public int getNum() {
        return num;
    }

    /**
     * num takes no part in equality, so two patterns with different syllable counts count as one
     * entry in a set or map.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof WordModel)) {
            return false;
        }
        String other = ((WordModel) o).wordModel;
        return wordModel == null ? other == null : wordModel.equals(other);
    }

    /**
     * Hashes only the pattern, matching equals, and gives 0 for a null pattern.
     */
    @Override
    public int hashCode() {
        return wordModel == null ? 0 : wordModel.hashCode();
    }

    @Override
    public String toString() {
        return wordModel + "(" + num + ")";
    }
}
