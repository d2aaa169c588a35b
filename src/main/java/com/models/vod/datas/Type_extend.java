/*
 * Holds the filter attributes of a category as strings plus two lists, filled through setters or
 * fastjson. The JSON key "class" cannot be a Java field name, so @JSONField maps it onto label,
 * and setClass writes the same field.
 */
package com.models.vod.datas;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

// 对应表的属性条件
public class Type_extend {
    /**
     * Without this annotation fastjson would look for a key named label. With it, {"class": "..."}
     * fills this field.
     */
    @JSONField(name = "class")
    private String label;
    private String area;
    private String director;
    private String lang;
    private String star;
    private String state;
    private String version;
    private String year;
    private List<Area_all> area_all;
    private List<Class_all> class_all;
    public Type_extend() {
    }

    public String getArea() {
        return area;
    }

    public List<Area_all> getArea_all() {
        return area_all;
    }

    public List<Class_all> getClass_all() {
        return class_all;
    }

    public String getDirector() {
        return director;
    }

    public String getLabel() {
        return label;
    }

    public String getLang() {
        return lang;
    }

    public String getStar() {
        return star;
    }

    public String getState() {
        return state;
    }

    public String getVersion() {
        return version;
    }

    public String getYear() {
        return year;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setArea_all(List<Area_all> area_all) {
        this.area_all = area_all;
    }

    /**
     * Named after the JSON key rather than the field, so setter-based mapping of "class" also
     * reaches label; getLabel reads it back.
     */
    public void setClass(String type_class) {
        this.label = type_class;
    }

    public void setClass_all(List<Class_all> class_all) {
        this.class_all = class_all;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setStar(String star) {
        this.star = star;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setYear(String year) {
        this.year = year;
    }

    /**
     * Prints only label, area and area_all. area_all appears in quotes as the list's own toString,
     * or as null.
     */
    @Override
    public String toString() {
        return "Type_extend{" +
                "label='" + label + '\'' +
                ", area='" + area + '\'' +
                ", area_all='" + area_all + '\'' +
                '}';
    }
}
