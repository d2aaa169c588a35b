package com.vallarex.live;

import android.text.TextUtils;

/**
 * A channel kind: name is the key its channels are kept under (the server category, or the
 * "all", favourites and decoder names), trueName the text shown in the list. Two kinds are equal
 * when their names are, so a kind is found again from a probe that carries only the name.
 */
public class Kind {

    private String name;
    private String trueName;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTrueName() {
        return trueName;
    }

    public void setTrueName(String trueName) {
        this.trueName = trueName;
    }

    @Override
    public boolean equals(Object o) {
        // trueName is ignored, so kinds with one name but different display texts are equal. Two
        // null names also match.
        return o instanceof Kind && TextUtils.equals(name, ((Kind) o).name);
    }

    @Override
    public int hashCode() {
        // Built from the name alone so that it stays consistent with equals.
        return name == null ? 0 : name.hashCode();
    }

    @Override
    public String toString() {
        return "Kind{" + name + ", " + trueName + "}";
    }
}
