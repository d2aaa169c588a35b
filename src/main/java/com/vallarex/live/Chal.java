package com.vallarex.live;

import android.text.TextUtils;

/**
 * One live channel of the list reply (1-1-4): its number (1..n in reply order), name, stream url,
 * icon and server category. Two channels are equal when their names are: the list code finds a
 * channel again from a probe that carries only the name (favourites, last channel, voice).
 */
public class Chal {

    private int id;
    private String name;
    private String url;
    private String icon;
    private String category;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    @Override
    public boolean equals(Object o) {
        // Only the name counts: two channels with one name but different urls or categories are
        // one channel in sets, maps and indexOf. Two null names are also equal.
        return o instanceof Chal && TextUtils.equals(name, ((Chal) o).name);
    }

    @Override
    public int hashCode() {
        // Built from the name alone so that it stays consistent with equals.
        return name == null ? 0 : name.hashCode();
    }

    @Override
    public String toString() {
        return "Chal{" + id + ", " + name + ", " + url + "}";
    }
}
