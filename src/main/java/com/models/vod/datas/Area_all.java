/*
 * Value holder for one area label in three texts, zh, en and ms, with getters, setters and a
 * toString that prints all three.
 */
package com.models.vod.datas;

public class Area_all {
    private String en;
    private String ms;
    private String zh;


    /**
     * Arguments go in zh, en, ms order, unlike the field declarations, so callers must pass them
     * in this order.
     */
    public Area_all(String zh, String en, String ms) {
        this.zh = zh;
        this.en = en;
        this.ms = ms;
    }

    public String getZh() {
        return zh;
    }

    public void setZh(String zh) {
        this.zh = zh;
    }

    public String getEn() {
        return en;
    }

    public void setEn(String en) {
        this.en = en;
    }

    public String getMs() {
        return ms;
    }

    public void setMs(String ms) {
        this.ms = ms;
    }

    @Override
    public String toString() {
        return "Area_all{" +
                "zh='" + zh + '\'' +
                ", en='" + en + '\'' +
                ", ms='" + ms + '\'' +
                '}';
    }

    public Area_all() {
    }


}
