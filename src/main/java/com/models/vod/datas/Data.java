/*
 * Holds the list of Primary_label entries as one object; the list is stored and returned as given
 * and may be null until set.
 */
package com.models.vod.datas;

import java.util.List;

public class Data {

    private List<Primary_label> primary_label;

    public List<Primary_label> getPrimary_label() {
        return primary_label;
    }

    public void setPrimary_label(List<Primary_label> primary_label) {
        this.primary_label = primary_label;
    }

    @Override
    public String toString() {
        return "Data{" +
                "primary_label=" + primary_label +
                '}';
    }
}
